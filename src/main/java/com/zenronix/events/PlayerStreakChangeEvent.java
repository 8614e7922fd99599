/*
 * Bukkit event for a streak change. It extends Event with an OfflinePlayer rather than
 * PlayerEvent, so it can be built for someone who is not online. It stores the data and
 * previousStreak as given, without checking them against each other. One static HandlerList serves
 * both getHandlers and getHandlerList, as Bukkit requires.
 */
package com.zenronix.events;

import com.zenronix.models.StreakPlayerData;

import org.bukkit.OfflinePlayer;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public final class PlayerStreakChangeEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    private final OfflinePlayer player;
    private final StreakPlayerData data;
    private final int previousStreak;

    public PlayerStreakChangeEvent(OfflinePlayer player, StreakPlayerData data, int previousStreak) {
        this.player = player;
        this.data = data;
        this.previousStreak = previousStreak;
    }

    public OfflinePlayer player() {
        return player;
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
