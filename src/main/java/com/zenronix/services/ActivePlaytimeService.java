/*
 * Counts active playtime for online players in one-second steps and passes each gain to the streak
 * service. A repeating main-thread task, begun by start and cancelled by stop, adds a second to
 * each player with cached data. It skips a player who has already completed today, counts as AFK,
 * or whose PlayerDailyProgressEvent is cancelled by a listener. Activity times are set by
 * markActivity and startSession, removed by endSession, and decide AFK status. startSession also
 * loads data asynchronously, then returns to the main thread to record a session and check
 * completion.
 */
package com.zenronix.services;

import com.zenronix.config.ConfigManager;
import com.zenronix.events.PlayerDailyProgressEvent;
import com.zenronix.managers.PlayerDataManager;
import com.zenronix.models.StreakPlayerData;
import com.zenronix.utils.DebugLogger;

import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class ActivePlaytimeService {
    private final JavaPlugin plugin;
    private final ConfigManager configManager;
    private final PlayerDataManager playerDataManager;
    private final DailyStreakService streakService;
    private final DebugLogger logger;
    /**
     * Concurrent map of last activity per player; a player with no entry is treated as active,
     * never AFK.
     */
    private final Map<UUID, Instant> lastActivity = new ConcurrentHashMap<>();
    private BukkitTask task;

    public ActivePlaytimeService(JavaPlugin plugin, ConfigManager configManager, PlayerDataManager playerDataManager, DailyStreakService streakService, DebugLogger logger) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.playerDataManager = playerDataManager;
        this.streakService = streakService;
        this.logger = logger;
    }

    public void start() {
        // A 20-tick delay and period, about one second at the normal tick rate, matching the
        // one-second increment in tick.
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 20L, 20L);
    }

    public void stop() {
        if (task != null) task.cancel();
    }

    public void reload() {
        logger.debug("Active playtime settings reloaded.");
    }

    public void markActivity(Player player) { lastActivity.put(player.getUniqueId(), Instant.now()); }

    public void startSession(Player player) {
        markActivity(player);
        // The load future may complete off the main thread, so the session count and completion
        // check are rescheduled onto it, as tryComplete requires.
        playerDataManager.loadPlayer(player).thenAccept(data -> Bukkit.getScheduler().runTask(plugin, () -> {
            data.addSession(new DateService(configManager).today());
            streakService.tryComplete(player, data);
        }));
    }

    public void endSession(Player player) { lastActivity.remove(player.getUniqueId()); }

    private void tick() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            UUID uuid = player.getUniqueId();
            // Only already-cached data is used; a player whose load has not finished earns nothing
            // this tick.
            StreakPlayerData data = playerDataManager.cached(uuid).orElse(null);
            if (data == null || data.completedToday() || isAfk(uuid)) continue;
            PlayerDailyProgressEvent progress = new PlayerDailyProgressEvent(player, data, 1L);
            Bukkit.getPluginManager().callEvent(progress);
            if (progress.isCancelled()) continue;
            data.addPlaytime(1L);
            streakService.tryComplete(player, data);
            streakService.refreshPlayer(player, data);
        }
    }

    private boolean isAfk(UUID uuid) {
        if (!configManager.settings().afkEnabled()) return false;
        Instant last = lastActivity.get(uuid);
        if (last == null) return false;
        // toMinutes truncates, so with a 5-minute timeout a player idle for 4 minutes 59 seconds
        // still earns time.
        return Duration.between(last, Instant.now()).toMinutes() >= configManager.settings().afkTimeoutMinutes();
    }
}
