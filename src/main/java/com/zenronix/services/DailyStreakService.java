/*
 * Decides when a player has met today's requirement, advances or restarts their streak, fires the
 * plugin's events, runs rewards and messages, and serves the same data through the asynchronous
 * API. tryComplete is the completion path. It checks the playtime and session thresholds and lets
 * listeners cancel. It then works out the new streak from the last completion date and the grace
 * days. Change, increase, reset, reward and milestone events follow in that order, then the data
 * is saved and the GUI refreshed. Admin changes go through changeStreak, which saves first and
 * fires events on the main thread afterwards.
 */
package com.zenronix.services;

import com.zenronix.DailyStreakPlugin;
import com.zenronix.api.DailyStreakApi;
import com.zenronix.config.ConfigManager;
import com.zenronix.events.PlayerDailyCompletionEvent;
import com.zenronix.events.PlayerMilestoneReachEvent;
import com.zenronix.events.PlayerRewardClaimEvent;
import com.zenronix.events.PlayerStreakChangeEvent;
import com.zenronix.events.PlayerStreakIncreaseEvent;
import com.zenronix.events.PlayerStreakResetEvent;
import com.zenronix.managers.PlayerDataManager;
import com.zenronix.models.StreakPlayerData;
import com.zenronix.rewards.RewardManager;
import com.zenronix.utils.DebugLogger;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class DailyStreakService implements DailyStreakApi {
    private final JavaPlugin plugin;
    private final ConfigManager configManager;
    private final DateService dateService;
    private final PlayerDataManager playerDataManager;
    private final RewardManager rewardManager;
    private final MessageService messageService;
    private final PlaceholderService placeholderService;
    private final DebugLogger logger;

    public DailyStreakService(JavaPlugin plugin, ConfigManager configManager, DateService dateService, PlayerDataManager playerDataManager, RewardManager rewardManager, MessageService messageService, PlaceholderService placeholderService, DebugLogger logger) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.dateService = dateService;
        this.playerDataManager = playerDataManager;
        this.rewardManager = rewardManager;
        this.messageService = messageService;
        this.placeholderService = placeholderService;
        this.logger = logger;
    }

    /**
     * Every caller runs this on the main thread, because it fires Bukkit events and
     * dispatches commands.
     */
    public void tryComplete(Player player, StreakPlayerData data) {
        // Hands the current streak day to the data before any check, so the counters read below
        // belong to today.
        data.ensureToday(dateService.today());
        if (data.completedToday()) return;
        if (data.todayPlaytimeSeconds() < configManager.requiredPlaytimeSeconds()) return;
        // The session minimum is enforced only when enabled in settings; otherwise playtime alone
        // decides.
        if (configManager.settings().minimumSessionsEnabled() && data.todaySessions() < configManager.settings().minimumSessions()) return;

        PlayerDailyCompletionEvent completion = new PlayerDailyCompletionEvent(player, data);
        Bukkit.getPluginManager().callEvent(completion);
        // A cancelled completion leaves the data unchanged, so a later tick or call tries again.
        if (completion.isCancelled()) return;

        LocalDate today = dateService.today();
        // Captured before completeToday so the events and the reset test can compare old and new
        // values.
        int previousStreak = data.currentStreak();
        int newStreak = calculateNextStreak(data, today);
        data.completeToday(today, newStreak);

        Bukkit.getPluginManager().callEvent(new PlayerStreakChangeEvent(player, data, previousStreak));
        // The increase event fires on every completion, even one that restarts at 1. The reset
        // event and message are added only when a positive streak drops to 1, for example 5 to 1.
        Bukkit.getPluginManager().callEvent(new PlayerStreakIncreaseEvent(player, data, previousStreak));
        if (previousStreak > 0 && newStreak == 1) {
            Bukkit.getPluginManager().callEvent(new PlayerStreakResetEvent(player, data, previousStreak));
            messageService.send(player, "streak-reset", player, data, today);
        }

        // Listeners see the commands for the new streak day; execute looks them up again from the
        // updated data, so both refer to the same day.
        PlayerRewardClaimEvent reward = new PlayerRewardClaimEvent(player, data, rewardManager.commandsFor(newStreak));
        Bukkit.getPluginManager().callEvent(reward);
        if (!reward.isCancelled()) {
            rewardManager.execute(player, data);
            messageService.send(player, "reward-claimed", player, data, today);
        }

        messageService.send(player, "completed", player, data, today);
        if (configManager.milestones().contains(newStreak)) {
            Bukkit.getPluginManager().callEvent(new PlayerMilestoneReachEvent(player, data, newStreak));
            // Broadcast to the server: the raw message gets %prefix% first, then this player's
            // placeholders, before MiniMessage parsing.
            Bukkit.broadcast(miniMessage().deserialize(placeholderService.apply(messageService.plain("milestone-broadcast"), player, data, today)));
        }
        playerDataManager.save(player.getUniqueId());
        refreshRuntime(player, data);
        logger.debug("Completed streak for " + player.getName() + " at day " + newStreak);
    }

    @Override public CompletableFuture<Integer> getCurrentStreak(UUID playerId) { return load(playerId).thenApply(StreakPlayerData::currentStreak); }
    @Override public CompletableFuture<Integer> getHighestStreak(UUID playerId) { return load(playerId).thenApply(StreakPlayerData::highestStreak); }
    /**
     * Clamped at zero, so a player past the requirement reports 0 instead of a negative number.
     */
    @Override public CompletableFuture<Long> getRemainingPlaytime(UUID playerId) { return load(playerId).thenApply(d -> Math.max(0L, configManager.requiredPlaytimeSeconds() - d.todayPlaytimeSeconds())); }
    @Override public CompletableFuture<Long> getTodaysPlaytime(UUID playerId) { return load(playerId).thenApply(StreakPlayerData::todayPlaytimeSeconds); }
    @Override public CompletableFuture<Boolean> hasCompletedToday(UUID playerId) { return load(playerId).thenApply(StreakPlayerData::completedToday); }
    /**
     * Adds the time and saves without waiting. For an online player the completion check and GUI
     * refresh are scheduled on the main thread; an offline player gets no completion check here.
     */
    @Override public CompletableFuture<Void> addPlaytime(UUID playerId, long seconds) { return load(playerId).thenCompose(data -> { data.ensureToday(dateService.today()); data.addPlaytime(seconds); Player online = Bukkit.getPlayer(playerId); if (online != null) Bukkit.getScheduler().runTask(plugin, () -> { tryComplete(online, data); refreshRuntime(online, data); }); return playerDataManager.saveData(data); }); }
    /**
     * Negative inputs are clamped to 0, so addStreak with -3 changes nothing but still saves and
     * fires events.
     */
    @Override public CompletableFuture<Void> addStreak(UUID playerId, int days) { return changeStreak(Bukkit.getOfflinePlayer(playerId), Math.max(0, days), StreakMutation.ADD_AND_REWARD); }
    @Override public CompletableFuture<Void> resetStreak(UUID playerId) { return changeStreak(Bukkit.getOfflinePlayer(playerId), 0, StreakMutation.RESET); }
    @Override public CompletableFuture<Void> setStreak(UUID playerId, int streak) { return changeStreak(Bukkit.getOfflinePlayer(playerId), Math.max(0, streak), StreakMutation.SET); }

    /**
     * Prefers loading for the online player, then cached data, and only then an offline load.
     */
    public CompletableFuture<StreakPlayerData> load(UUID playerId) {
        Player online = Bukkit.getPlayer(playerId);
        if (online != null) return playerDataManager.loadPlayer(online);
        return playerDataManager.cached(playerId).map(CompletableFuture::completedFuture).orElseGet(() -> playerDataManager.loadOffline(Bukkit.getOfflinePlayer(playerId)));
    }

    public void refreshOnlinePlayers() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Each player's load completes asynchronously; the day rollover, completion retry and
            // GUI refresh then run on the main thread.
            playerDataManager.loadPlayer(player).thenAccept(data -> Bukkit.getScheduler().runTask(plugin, () -> { data.ensureToday(dateService.today()); tryComplete(player, data); refreshRuntime(player, data); }));
        }
    }

    public void refreshPlayer(Player player, StreakPlayerData data) { refreshRuntime(player, data); }

    private CompletableFuture<Void> changeStreak(OfflinePlayer target, int value, StreakMutation mutation) {
        return load(target.getUniqueId()).thenCompose(data -> {
            int previous = data.currentStreak();
            LocalDate today = dateService.today();
            // SET stamps today only for a positive value and passes value > 0 as the last
            // argument, so SET 0 passes null and false. ADD always stamps today, so 4 plus 2
            // becomes 6.
            if (mutation == StreakMutation.RESET) data.reset(today);
            else if (mutation == StreakMutation.SET) data.setStreak(value, value > 0 ? today : null, value > 0);
            else data.setStreak(data.currentStreak() + value, today, true);
            // Events wait until the save future completes and then hop to the main thread, so
            // listeners see data that has already been written.
            CompletableFuture<Void> save = playerDataManager.saveData(data);
            Player online = Bukkit.getPlayer(target.getUniqueId());
            return save.thenRun(() -> Bukkit.getScheduler().runTask(plugin, () -> {
                Bukkit.getPluginManager().callEvent(new PlayerStreakChangeEvent(target, data, previous));
                // An offline target gets only the change event; the reset or increase event,
                // rewards and GUI refresh need an online player.
                if (online != null) {
                    if (mutation == StreakMutation.RESET) Bukkit.getPluginManager().callEvent(new PlayerStreakResetEvent(online, data, previous));
                    else Bukkit.getPluginManager().callEvent(new PlayerStreakIncreaseEvent(online, data, previous));
                    if (mutation == StreakMutation.ADD_AND_REWARD) {
                        PlayerRewardClaimEvent reward = new PlayerRewardClaimEvent(online, data, rewardManager.commandsFor(data.currentStreak()));
                        Bukkit.getPluginManager().callEvent(reward);
                        if (!reward.isCancelled()) { rewardManager.execute(online, data); messageService.send(online, "reward-claimed", online, data, today); }
                    }
                    refreshRuntime(online, data);
                }
            }));
        });
    }

    /**
     * Counts whole days since the last completion. None gives 1; zero or negative keeps the
     * current streak; up to graceDays + 1 extends it; longer restarts at 1. With graceDays 1, a
     * gap of 2 turns 4 into 5, while a gap of 3 resets to 1.
     */
    private int calculateNextStreak(StreakPlayerData data, LocalDate today) {
        LocalDate last = data.lastCompletedDate();
        if (last == null) return 1;
        long days = ChronoUnit.DAYS.between(last, today);
        if (days <= 0) return data.currentStreak();
        if (days <= configManager.settings().graceDays() + 1L) return data.currentStreak() + 1;
        return 1;
    }

    private void refreshRuntime(Player player, StreakPlayerData data) {
        // Always deferred to a later main-thread tick, and the GUI is refreshed only when the
        // plugin is a DailyStreakPlugin.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            if (plugin instanceof DailyStreakPlugin streakPlugin) streakPlugin.streakGui().refresh(player, data, dateService.today());
        });
    }

    private enum StreakMutation { SET, ADD_AND_REWARD, RESET }
    private MiniMessage miniMessage() { return MiniMessage.miniMessage(); }
}
