/*
 * Asynchronous storage contract for streak records: create the storage, look up one player, upsert
 * one record, and fetch a ranked leaderboard of limited size.
 */
package com.zenronix.repositories;

import com.zenronix.models.LeaderboardEntry;
import com.zenronix.models.StreakPlayerData;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public interface StreakRepository extends AutoCloseable {

    CompletableFuture<Void> initialize();

    CompletableFuture<Optional<StreakPlayerData>> find(UUID uuid);

    CompletableFuture<Void> save(StreakPlayerData data);

    CompletableFuture<List<LeaderboardEntry>> top(int limit);

    /**
     * Redeclared without a throws clause so callers of close need no checked-exception handling.
     */
    @Override
    void close();
}
