package com.zenronix.listeners;

import com.zenronix.services.ActivePlaytimeService;

import io.papermc.paper.event.player.AsyncChatEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Moving and chatting count as activity, so only idle players turn AFK.
 */
public final class PlayerActivityListener implements Listener {

    private final ActivePlaytimeService activePlaytimeService;

    public PlayerActivityListener(ActivePlaytimeService activePlaytimeService) {
        this.activePlaytimeService = activePlaytimeService;
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        activePlaytimeService.markActivity(event.getPlayer());
    }

    /**
     * Runs off the main thread; markActivity only writes a concurrent map.
     */
    @EventHandler
    public void onChat(AsyncChatEvent event) {
        activePlaytimeService.markActivity(event.getPlayer());
    }
}
