/*
 * Ties connection events to playtime tracking and the player data cache. A join opens an
 * active-playtime session. A quit closes that session, then saves the player's record and removes
 * it from the cache.
 */
package com.zenronix.listeners;

import com.zenronix.managers.PlayerDataManager;
import com.zenronix.services.ActivePlaytimeService;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class PlayerConnectionListener implements Listener {

    private final PlayerDataManager playerDataManager;
    private final ActivePlaytimeService activePlaytimeService;

    public PlayerConnectionListener(PlayerDataManager playerDataManager,
                                    ActivePlaytimeService activePlaytimeService) {
        this.playerDataManager = playerDataManager;
        this.activePlaytimeService = activePlaytimeService;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        activePlaytimeService.startSession(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // saveAndForget removes the cached record, so the session is closed first, while the
        // record is still in the cache.
        activePlaytimeService.endSession(event.getPlayer());
        playerDataManager.saveAndForget(event.getPlayer().getUniqueId());
    }
}
