/*
 * Bukkit event carrying an online player, their streak data and the milestone number reached.
 * getHandlers and the static getHandlerList return one shared HandlerList, which Bukkit needs in
 * order to register listeners for this class. The event cannot be cancelled.
 */
package com.zenronix.events;

import com.zenronix.models.StreakPlayerData;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public final class PlayerMilestoneReachEvent extends PlayerEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    private final StreakPlayerData data;
    private final int milestone;

    public PlayerMilestoneReachEvent(Player player, StreakPlayerData data, int milestone) {
        super(player);
        this.data = data;
        this.milestone = milestone;
    }

    public StreakPlayerData data() {
        return data;
    }

    public int milestone() {
        return milestone;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
