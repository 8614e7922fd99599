/*
 * Loads messages.yml from the plugin data folder and turns its entries into MiniMessage components
 * or plain strings. A key may hold one string or a list of lines, and a missing key renders as the
 * key text itself. Each line first gets %prefix% replaced. When a target player is given, it then
 * gets the streak placeholders from PlaceholderService.
 */
package com.zenronix.services;

import com.zenronix.config.ConfigManager;
import com.zenronix.models.StreakPlayerData;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class MessageService {
    private final JavaPlugin plugin;
    private final ConfigManager configManager;
    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    private FileConfiguration messages;

    public MessageService(JavaPlugin plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        reload();
    }

    public void reload() {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        this.messages = YamlConfiguration.loadConfiguration(file);
    }

    public void send(CommandSender sender, String key, OfflinePlayer target, StreakPlayerData data, LocalDate today) {
        for (String line : lines(key)) {
            sender.sendMessage(miniMessage.deserialize(apply(line, target, data, today)));
        }
    }

    public String plain(String key) {
        // No target is passed, so only %prefix% is replaced here. The date is the plain calendar
        // date in the zone, not the reset-hour day.
        return apply(messages.getString(key, key), null, null, LocalDate.now(configManager.settings().zoneId()));
    }

    public void save(FileConfiguration configuration, File file) throws IOException {
        configuration.save(file);
    }

    private List<String> lines(String key) {
        if (messages.isList(key)) return messages.getStringList(key);
        // A missing key falls back to the key itself, so a wrong key shows up as raw text instead
        // of nothing.
        return List.of(messages.getString(key, key));
    }

    public List<String> renderedLines(String key, OfflinePlayer target, StreakPlayerData data, LocalDate today) {
        List<String> rendered = new ArrayList<>();
        for (String line : lines(key)) rendered.add(apply(line, target, data, today));
        return rendered;
    }

    private String apply(String input, OfflinePlayer target, StreakPlayerData data, LocalDate today) {
        // An absent prefix entry is replaced with an empty string.
        String value = input.replace("%prefix%", messages.getString("prefix", ""));
        if (target == null) return value;
        return new PlaceholderService(configManager).apply(value, target, data, today);
    }
}
