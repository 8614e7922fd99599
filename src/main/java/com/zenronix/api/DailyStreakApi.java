package com.zenronix.api;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * What other plugins reach through DailyStreakPlugin#api(). Every call may load the player from
 * the database, so each answers with a future; changes are saved and fire the streak events.
 */
public interface DailyStreakApi {

    CompletableFuture<Integer> getCurrentStreak(UUID playerId);

    CompletableFuture<Integer> getHighestStreak(UUID playerId);

    CompletableFuture<Long> getRemainingPlaytime(UUID playerId);

    CompletableFuture<Long> getTodaysPlaytime(UUID playerId);

    CompletableFuture<Boolean> hasCompletedToday(UUID playerId);

    CompletableFuture<Void> addPlaytime(UUID playerId, long seconds);

    CompletableFuture<Void> addStreak(UUID playerId, int days);

    CompletableFuture<Void> resetStreak(UUID playerId);

    CompletableFuture<Void> setStreak(UUID playerId, int streak);
}
