/*
 * PlaceholderAPI expansion that exposes a player's streak values under the "dailystreak"
 * identifier. Each request takes only what the service has already finished loading, so values
 * render empty until the player's record is available.
 */
package com.zenronix.placeholders;

import com.zenronix.models.StreakPlayerData;
import com.zenronix.services.DailyStreakService;
import com.zenronix.utils.TimeFormatter;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DailyStreakExpansion extends PlaceholderExpansion {

    private final DailyStreakService service;

    public DailyStreakExpansion(DailyStreakService service) {
        this.service = service;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "dailystreak";
    }

    @Override
    public @NotNull String getAuthor() {
        return "DailyStreak";
    }

    @Override
    public @NotNull String getVersion() {
        return "1.0.0";
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads.
        return true;
    }

    @Override
    public @Nullable String onRequest(OfflinePlayer player, @NotNull String params) {
        if (player == null) {
            return "";
        }
        // getNow(null) does not wait. If loading is still pending the result is null, and the
        // placeholder renders as an empty string.
        StreakPlayerData data = service.load(player.getUniqueId()).getNow(null);
        if (data == null) {
            return "";
        }
        // Names are matched after lowercasing, so "Highest_Streak" equals "highest_streak". An
        // unknown name yields null, which tells PlaceholderAPI the placeholder is not handled
        // here.
        return switch (params.toLowerCase()) {
            case "streak", "current_streak" -> String.valueOf(data.currentStreak());
            case "highest_streak" -> String.valueOf(data.highestStreak());
            case "today_playtime" -> TimeFormatter.compact(data.todayPlaytimeSeconds());
            // Falls back to 0 seconds while the remaining-playtime future is still pending.
            case "remaining_playtime" -> TimeFormatter.compact(service.getRemainingPlaytime(player.getUniqueId()).getNow(0L));
            case "completed_today" -> String.valueOf(data.completedToday());
            default -> null;
        };
    }
}
