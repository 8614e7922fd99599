/*
 * Stores reward commands for each streak day in rewards.yml in the plugin's data folder, and runs
 * them through the console. A day with its own list uses it; otherwise the default entry applies.
 * Commands are expanded by PlaceholderService before they are dispatched. Each add, set or remove
 * edits the in-memory YAML and then writes the whole file back straight away. reload replaces the
 * in-memory copy with whatever is on disk.
 */
package com.zenronix.rewards;

import com.zenronix.config.ConfigManager;
import com.zenronix.models.StreakPlayerData;
import com.zenronix.services.DateService;
import com.zenronix.services.PlaceholderService;
import com.zenronix.utils.DebugLogger;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class RewardManager {
    private final JavaPlugin plugin;
    private final ConfigManager configManager;
    private final DebugLogger logger;
    private final File file;
    /**
     * Replaced as a whole by reload; every read and edit afterwards goes through the current copy.
     */
    private FileConfiguration rewards;

    public RewardManager(JavaPlugin plugin, ConfigManager configManager, DebugLogger logger) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.logger = logger;
        this.file = new File(plugin.getDataFolder(), "rewards.yml");
        reload();
    }

    public void reload() { this.rewards = YamlConfiguration.loadConfiguration(file); }

    /**
     * Reads rewards.<day>.commands first; an empty or absent list falls back to
     * rewards.default.commands, so day 7 with no entry of its own gets the default list. The
     * result is empty when neither entry exists.
     */
    public List<String> commandsFor(int day) {
        List<String> exact = rewards.getStringList("rewards." + day + ".commands");
        if (!exact.isEmpty()) return exact;
        return rewards.getStringList("rewards.default.commands");
    }

    /**
     * Chooses commands by the data's current streak, so callers must update the streak before
     * calling. The date comes from DateService, so placeholder dates follow the configured reset
     * hour.
     */
    public void execute(Player player, StreakPlayerData data) {
        LocalDate today = new DateService(configManager).today();
        PlaceholderService placeholders = new PlaceholderService(configManager);
        for (String command : commandsFor(data.currentStreak())) {
            String parsed = placeholders.apply(command, player, data, today);
            // Dispatched as the console sender, so the commands are not limited by the player's
            // own permissions.
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), parsed);
            logger.debug("Executed reward command for " + player.getName() + ": " + parsed);
        }
    }

    public void add(int day, String command) {
        // Copied into a fresh ArrayList so that appending does not depend on the list type the
        // configuration returns.
        List<String> commands = new ArrayList<>(rewards.getStringList(path(day)));
        commands.add(command);
        rewards.set(path(day), commands);
        save();
    }

    /**
     * Replaces the day's entire list with this single command.
     */
    public void set(int day, String command) {
        rewards.set(path(day), List.of(command));
        save();
    }

    /**
     * Takes the 1-based position shown to users. Index 0, or one past the end (for example 3 on a
     * two-command list), returns false without saving.
     */
    public boolean remove(int day, int oneBasedIndex) {
        List<String> commands = new ArrayList<>(rewards.getStringList(path(day)));
        int index = oneBasedIndex - 1;
        if (index < 0 || index >= commands.size()) return false;
        commands.remove(index);
        rewards.set(path(day), commands);
        save();
        return true;
    }

    /**
     * LinkedHashMap keeps the section's key order, including the default key. A missing rewards
     * section yields an empty map.
     */
    public Map<String, List<String>> allRewards() {
        Map<String, List<String>> result = new LinkedHashMap<>();
        ConfigurationSection section = rewards.getConfigurationSection("rewards");
        if (section == null) return result;
        for (String key : section.getKeys(false)) result.put(key, rewards.getStringList("rewards." + key + ".commands"));
        return result;
    }

    /**
     * Returns the smallest numeric day strictly above the current streak, skipping default. With
     * keys 3, 7 and default, a streak of 3 gives "7" and a streak of 7 gives "default".
     */
    public String nextRewardDay(int currentStreak) {
        return allRewards().keySet().stream().filter(key -> !key.equalsIgnoreCase("default")).map(Integer::parseInt).filter(day -> day > currentStreak).sorted().findFirst().map(String::valueOf).orElse("default");
    }

    private String path(int day) { return "rewards." + day + ".commands"; }

    /**
     * Write failures are logged rather than thrown, so the in-memory change stays even if the file
     * was not updated.
     */
    private void save() {
        try {
            rewards.save(file);
        } catch (IOException exception) {
            logger.error("Unable to save rewards.yml.", exception);
        }
    }
}
