/*
 * Caches streak records by player UUID and writes them back through the repository. Online players
 * are loaded into the cache and rolled forward to the current date on every load. Offline lookups
 * read through to the repository without caching the result. Saves run asynchronously in four
 * cases: on an autosave timer for online players, on quit (which also evicts the record), on
 * demand for one player, and as a blocking flush of the whole cache.
 */
package com.zenronix.managers;

import com.zenronix.models.StreakPlayerData;
import com.zenronix.repositories.StreakRepository;
import com.zenronix.services.DateService;
import com.zenronix.utils.DebugLogger;

import java.time.LocalDate;
import java.util.Collection;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class PlayerDataManager {

    private final JavaPlugin plugin;
    private final StreakRepository repository;
    private final DateService dateService;
    private final DebugLogger logger;
    /**
     * This is a concurrent map because repository callbacks and the async autosave task touch it
     * off the main thread.
     */
    private final ConcurrentMap<UUID, StreakPlayerData> cache = new ConcurrentHashMap<>();
    /**
     * Null until startAutosave runs; each restart replaces it.
     */
    private BukkitTask autosaveTask;

    public PlayerDataManager(JavaPlugin plugin,
                             StreakRepository repository,
                             DateService dateService,
                             DebugLogger logger) {
        this.plugin = plugin;
        this.repository = repository;
        this.dateService = dateService;
        this.logger = logger;
    }

    /**
     * A cache hit completes at once. Otherwise the stored record is fetched, or a fresh one with
     * zero streaks is created if none exists. The record is then refreshed and cached on the
     * thread that completes the repository future. Setting the name always marks the record dirty,
     * so the next save writes it even if nothing else changed.
     */
    public CompletableFuture<StreakPlayerData> loadPlayer(Player player) {
        UUID uuid = player.getUniqueId();
        StreakPlayerData cached = cache.get(uuid);
        if (cached != null) {
            cached.username(player.getName());
            cached.ensureToday(dateService.today());
            return CompletableFuture.completedFuture(cached);
        }
        return repository.find(uuid).thenApply(existing -> {
            LocalDate today = dateService.today();
            StreakPlayerData data = existing.orElseGet(() -> StreakPlayerData.fresh(uuid, player.getName(), today));
            data.username(player.getName());
            data.ensureToday(today);
            cache.put(uuid, data);
            logger.debug("Loaded player data for " + player.getName());
            return data;
        });
    }

    /**
     * Works like loadPlayer, except a fetched record is never cached, so each call for an uncached
     * player queries the database again. A null server name becomes "Unknown", and a cache hit
     * keeps its stored name.
     */
    public CompletableFuture<StreakPlayerData> loadOffline(OfflinePlayer offlinePlayer) {
        UUID uuid = offlinePlayer.getUniqueId();
        StreakPlayerData cached = cache.get(uuid);
        if (cached != null) {
            cached.ensureToday(dateService.today());
            return CompletableFuture.completedFuture(cached);
        }
        return repository.find(uuid).thenApply(existing -> {
            LocalDate today = dateService.today();
            String name = offlinePlayer.getName() == null ? "Unknown" : offlinePlayer.getName();
            StreakPlayerData data = existing.orElseGet(() -> StreakPlayerData.fresh(uuid, name, today));
            data.username(name);
            data.ensureToday(today);
            return data;
        });
    }

    public Optional<StreakPlayerData> cached(UUID uuid) {
        return Optional.ofNullable(cache.get(uuid));
    }

    /**
     * Returns the live view of the map, not a copy, so later loads and evictions show through it.
     */
    public Collection<StreakPlayerData> cachedPlayers() {
        return cache.values();
    }

    public CompletableFuture<Void> save(UUID uuid) {
        StreakPlayerData data = cache.get(uuid);
        // Skips the repository when the player is not cached or the record has no unsaved change,
        // and returns an already completed future.
        if (data == null || !data.dirty()) {
            return CompletableFuture.completedFuture(null);
        }
        return repository.save(data);
    }

    public CompletableFuture<Void> saveData(StreakPlayerData data) {
        // Saves unconditionally, whether or not the record is dirty or cached.
        return repository.save(data);
    }

    public void saveAndForget(UUID uuid) {
        // The record is removed before saving, and the save is not awaited. A record with no
        // changes is written anyway.
        StreakPlayerData data = cache.remove(uuid);
        if (data != null) {
            repository.save(data);
        }
    }

    public void saveAllNow() {
        // Blocks the caller until each cached record is written, one after another. Clean records
        // are written too, and nothing is evicted.
        for (StreakPlayerData data : cache.values()) {
            repository.save(data).join();
        }
    }

    public void startAutosave(int intervalMinutes) {
        // Minutes to server ticks (20 ticks per second), at least one minute
        long ticks = Math.max(1L, intervalMinutes) * 60L * 20L;
        // Runs off the main thread, first after one full interval. For example, 5 minutes gives 5
        // × 60 × 20 = 6000 ticks. Each run saves dirty records of online players only.
        autosaveTask = Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                save(player.getUniqueId());
            }
        }, ticks, ticks);
    }

    public void restartAutosave(int intervalMinutes) {
        // Cancels the old timer first so a restart does not leave it running alongside the new
        // one.
        if (autosaveTask != null) {
            autosaveTask.cancel();
        }
        startAutosave(intervalMinutes);
    }

    public int cacheSize() {
        return cache.size();
    }
}
