package com.zenronix.utils;

import com.zenronix.config.ConfigManager;

import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Debug lines follow the config's debug flag on every call, so a reload switches them at once.
 * Errors are always logged.
 */
public final class DebugLogger {
    private final JavaPlugin plugin;
    private final ConfigManager configManager;

    public DebugLogger(JavaPlugin plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }

    public void debug(String message) {
        if (configManager.settings().debug()) {
            plugin.getLogger().info("[Debug] " + message);
        }
    }

    public void error(String message, Throwable throwable) {
        plugin.getLogger().log(Level.SEVERE, message, throwable);
    }
}
