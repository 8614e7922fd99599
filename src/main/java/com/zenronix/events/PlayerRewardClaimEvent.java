package com.zenronix.events;

import com.zenronix.models.StreakPlayerData;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/**
 * Carries the reward commands the player is about to receive. Cancelling it skips the commands
 * and the reward message, and both accessors share one HANDLERS list.
 */
public final class PlayerRewardClaimEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    private final StreakPlayerData data;
    private final List<String> commands;
    private boolean cancelled;

    public PlayerRewardClaimEvent(Player player, StreakPlayerData data, List<String> commands) {
        super(player);
        this.data = data;
        this.commands = commands;
    }

    public StreakPlayerData data() {
        return data;
    }

    public List<String> commands() {
        return commands;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
