/*
 * A cancellable Bukkit event that offers listeners a player's streak data and the number of active
 * seconds about to be counted. Listeners can read the amount but not change it. Bukkit finds the
 * handlers through the static getHandlerList, and getHandlers serves them during dispatch.
 */
package com.zenronix.events;

import com.zenronix.models.StreakPlayerData;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/**
 * Fired before active playtime is added. Cancelling it drops only those seconds, and both
 * accessors share one HANDLERS list.
 */
public final class PlayerDailyProgressEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    private final StreakPlayerData data;
    /**
     * Set once in the constructor; no setter exists, so a listener can only accept or cancel the
     * whole amount.
     */
    private final long seconds;
    /**
     * Starts false, so the seconds are counted unless a listener cancels.
     */
    private boolean cancelled;

    public PlayerDailyProgressEvent(Player player, StreakPlayerData data, long seconds) {
        super(player);
        this.data = data;
        this.seconds = seconds;
    }

    public StreakPlayerData data() {
        return data;
    }

    public long seconds() {
        return seconds;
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
