package com.zenronix.events;

import com.zenronix.models.StreakPlayerData;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/**
 * Fired once the day's requirements are met, before the streak changes. Cancelling it leaves the
 * data untouched, and both accessors share one HANDLERS list.
 */
public final class PlayerDailyCompletionEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    private final StreakPlayerData data;
    private boolean cancelled;

    public PlayerDailyCompletionEvent(Player player, StreakPlayerData data) {
        super(player);
        this.data = data;
    }

    public StreakPlayerData data() {
        return data;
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
