/*
 * Bukkit event for a streak increase. As a PlayerEvent it needs an online Player, unlike
 * PlayerStreakChangeEvent. It carries the streak data and the previousStreak value unchanged.
 * getHandlers and getHandlerList return the same static HandlerList so Bukkit can register
 * listeners.
 */
package com.zenronix.events;

import com.zenronix.models.StreakPlayerData;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public final class PlayerStreakIncreaseEvent extends PlayerEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    private final StreakPlayerData data;
    private final int previousStreak;

    public PlayerStreakIncreaseEvent(Player player, StreakPlayerData data, int previousStreak) {
        super(player);
        this.data = data;
        this.previousStreak = previousStreak;
    }

    public StreakPlayerData data() {
        return data;
    }

    public int previousStreak() {
        return previousStreak;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
