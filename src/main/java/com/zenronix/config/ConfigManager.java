/*
 * Turns the plugin's configuration into two snapshots, a PluginSettings record and a
 * DatabaseSettings record, and rebuilds both each time reload runs; the constructor runs it once.
 * Numbers outside their range are clamped rather than rejected, and an unknown timezone falls back
 * to UTC with a warning. Callers read the current snapshots through the accessors, so a snapshot
 * fetched before a reload keeps the old values.
 */
package com.zenronix.config;

import com.zenronix.database.DatabaseSettings;
import com.zenronix.database.DatabaseType;

import java.time.DateTimeException;
import java.time.ZoneId;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class ConfigManager {
    private final JavaPlugin plugin;
    private PluginSettings settings;
    private DatabaseSettings databaseSettings;

    public ConfigManager(JavaPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    /**
     * Builds from what plugin.getConfig() holds at this moment and replaces both fields outright
     * instead of changing them in place.
     */
    public void reload() {
        FileConfiguration config = plugin.getConfig();
        ZoneId zoneId = parseZone(config.getString("timezone", "UTC"));

        // The bounds protect later arithmetic. A reset-hour of 30 becomes 23 and -2 becomes 0. The
        // minimum playtime stays at 1 or more, so requiredPlaytimeSeconds is never zero.
        settings = new PluginSettings(
                zoneId,
                clamp(config.getInt("reset-hour", 0), 0, 23),
                Math.max(0, config.getInt("grace-days", 0)),
                Math.max(1, config.getInt("minimum-playtime-minutes", 30)),
                Math.max(1, config.getInt("leaderboard.size", 10)),
                config.getBoolean("gui.enabled", true),
                config.getIntegerList("broadcasts.milestones"),
                config.getBoolean("afk.enabled", true),
                Math.max(1, config.getInt("afk.timeout-minutes", 5)),
                config.getBoolean("minimum-sessions.enabled", false),
                Math.max(1, config.getInt("minimum-sessions.sessions", 1)),
                Math.max(1, config.getInt("autosave-minutes", 5)),
                config.getBoolean("debug", false)
        );

        databaseSettings = new DatabaseSettings(
                DatabaseType.from(config.getString("database.type", "SQLITE")),
                config.getString("database.mysql.host", "localhost"),
                config.getInt("database.mysql.port", 3306),
                config.getString("database.mysql.database", "minecraft"),
                config.getString("database.mysql.username", "root"),
                config.getString("database.mysql.password", ""),
                config.getBoolean("database.mysql.use-ssl", false)
        );
    }

    public PluginSettings settings() {
        return settings;
    }

    public DatabaseSettings databaseSettings() {
        return databaseSettings;
    }

    /**
     * Example: 30 minutes gives 1800; the 60L literal makes the product a long.
     */
    public long requiredPlaytimeSeconds() {
        return settings.minimumPlaytimeMinutes() * 60L;
    }

    public List<Integer> milestones() {
        return settings.milestones();
    }

    /**
     * An id such as "Mars/Base" throws DateTimeException and yields UTC.
     */
    private ZoneId parseZone(String zone) {
        try {
            return ZoneId.of(zone);
        } catch (DateTimeException exception) {
            plugin.getLogger().warning("Invalid timezone '" + zone + "', using UTC.");
            return ZoneId.of("UTC");
        }
    }

    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
