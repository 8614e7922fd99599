/*
 * Immutable leaderboard row: a player's id, name, best streak and current streak.
 */
package com.zenronix.models;

import java.util.UUID;

public record LeaderboardEntry(UUID uuid, String username, int highestStreak, int currentStreak) {
}
