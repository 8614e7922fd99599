/*
 * Swaps the plugin's own %name% tokens for values taken from a player and their streak data. When
 * PlaceholderAPI is installed and the player is online, the result is then passed to it for
 * further expansion.
 */
package com.zenronix.services;

import com.zenronix.config.ConfigManager;
import com.zenronix.models.StreakPlayerData;
import com.zenronix.utils.TimeFormatter;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public final class PlaceholderService {
    private final ConfigManager configManager;

    public PlaceholderService(ConfigManager configManager) {
        this.configManager = configManager;
    }

    public String apply(String input, OfflinePlayer player, StreakPlayerData data, LocalDate today) {
        String output = input;
        for (Map.Entry<String, String> entry : values(player, data, today).entrySet()) {
            // Plain text replacement, not pattern matching; HashMap order is unspecified, so the
            // order in which tokens are replaced is too.
            output = output.replace(entry.getKey(), entry.getValue());
        }
        if (player instanceof Player online && Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            output = PlaceholderAPI.setPlaceholders(online, output);
        }
        return output;
    }

    /**
     * Null data yields zeros and false, but player and today must not be null. Remaining time is
     * clamped at zero, so 4000 s done against 3600 s required gives 0.
     */
    public Map<String, String> values(OfflinePlayer player, StreakPlayerData data, LocalDate today) {
        long required = configManager.requiredPlaytimeSeconds();
        long completed = data == null ? 0L : data.todayPlaytimeSeconds();
        Map<String, String> values = new HashMap<>();
        // An offline player's name can be null, which is shown as Unknown.
        values.put("%player%", player.getName() == null ? "Unknown" : player.getName());
        values.put("%uuid%", player.getUniqueId().toString());
        values.put("%streak%", String.valueOf(data == null ? 0 : data.currentStreak()));
        values.put("%highest_streak%", String.valueOf(data == null ? 0 : data.highestStreak()));
        values.put("%today%", today.toString());
        values.put("%today_playtime%", TimeFormatter.compact(completed));
        values.put("%required_playtime%", TimeFormatter.compact(required));
        values.put("%remaining_playtime%", TimeFormatter.compact(Math.max(0L, required - completed)));
        values.put("%completed_today%", String.valueOf(data != null && data.completedToday()));
        return values;
    }
}
