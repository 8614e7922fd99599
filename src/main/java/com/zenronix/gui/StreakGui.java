/*
 * Builds and redraws a chest menu showing one player's streak, today's playtime against the
 * requirement, reward commands and a status text. open creates a fresh inventory tagged with a
 * DailyStreakHolder. refresh redraws in place only when isGui accepts the player's top inventory.
 * Layout options under gui.* are read from plugin.getConfig() on every call, while the playtime
 * requirement comes from ConfigManager.
 */
package com.zenronix.gui;

import com.zenronix.config.ConfigManager;
import com.zenronix.models.StreakPlayerData;
import com.zenronix.rewards.RewardManager;
import com.zenronix.services.MessageService;
import com.zenronix.services.PlaceholderService;
import com.zenronix.utils.TimeFormatter;

import java.time.LocalDate;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public final class StreakGui {
    private final JavaPlugin plugin;
    private final ConfigManager configManager;
    private final RewardManager rewardManager;
    private final MessageService messageService;
    private final PlaceholderService placeholderService;
    private final MiniMessage miniMessage = MiniMessage.miniMessage();

    public StreakGui(
            JavaPlugin plugin,
            ConfigManager configManager,
            RewardManager rewardManager,
            MessageService messageService,
            PlaceholderService placeholderService
    ) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.rewardManager = rewardManager;
        this.messageService = messageService;
        this.placeholderService = placeholderService;
    }

    public void open(Player player, StreakPlayerData data, LocalDate today) {
        // Clamped to 36..54 and cut to whole rows: chests take multiples of nine, and the fixed
        // slots reach 34, in the fourth row.
        int size = Math.max(36, Math.min(54, plugin.getConfig().getInt("gui.size", 54))) / 9 * 9;
        String title = plugin.getConfig().getString("gui.title", "Daily Streak");
        // The title is parsed as MiniMessage text. The holder is what later lets isGui recognize
        // this inventory.
        Inventory inventory = Bukkit.createInventory(new DailyStreakHolder(), size, miniMessage.deserialize(title));
        render(inventory, player, data, today);
        player.openInventory(inventory);
    }

    public void refresh(Player player, StreakPlayerData data, LocalDate today) {
        // Only the top inventory of the current view is checked, so a player looking at another
        // menu, or only at their own inventory, is left alone.
        Inventory inventory = player.getOpenInventory().getTopInventory();
        if (!isGui(inventory)) {
            return;
        }
        render(inventory, player, data, today);
        player.updateInventory();
    }

    private void render(Inventory inventory, Player player, StreakPlayerData data, LocalDate today) {
        // Every slot is rewritten, so nothing from an earlier render survives. fill gives the
        // panes an empty name, so they show no label on hover.
        inventory.clear();
        fill(inventory, Material.GRAY_STAINED_GLASS_PANE, Component.empty());

        inventory.setItem(10, item(Material.CLOCK, "<aqua>Current Streak", List.of(
                "<white>" + data.currentStreak() + " day(s)"
        )));
        inventory.setItem(12, item(Material.NETHER_STAR, "<gold>Highest Streak", List.of(
                "<white>" + data.highestStreak() + " day(s)"
        )));
        inventory.setItem(14, item(Material.EXPERIENCE_BOTTLE, "<green>Today's Progress", List.of(
                progressBar(data),
                "<gray>" + TimeFormatter.compact(data.todayPlaytimeSeconds()) + " / " + TimeFormatter.compact(configManager.requiredPlaytimeSeconds())
        )));
        inventory.setItem(16, item(Material.REDSTONE, "<red>Remaining Playtime", List.of(
                "<white>" + TimeFormatter.compact(Math.max(0L, configManager.requiredPlaytimeSeconds() - data.todayPlaytimeSeconds()))
        )));
        // Shows the rewards for the day being worked on. With a streak of 4 and today not
        // completed it asks for day 5, and after completion for day 4. max keeps the day at 1 when
        // the streak is 0 and today is done.
        inventory.setItem(28, item(Material.CHEST, "<yellow>Today's Reward", rewardManager.commandsFor(Math.max(1, data.currentStreak() + (data.completedToday() ? 0 : 1))).stream()
                .map(command -> "<gray>" + command).toList()));
        inventory.setItem(30, item(Material.ENDER_CHEST, "<light_purple>Next Reward", List.of(
                "<white>Day " + rewardManager.nextRewardDay(data.currentStreak())
        )));
        inventory.setItem(32, item(data.completedToday() ? Material.LIME_DYE : Material.GRAY_DYE, data.completedToday() ? "<green>Claimed Today" : "<gray>Locked Today", List.of(
                data.completedToday() ? "<white>Come back tomorrow." : "<white>Keep playing actively."
        )));
        inventory.setItem(34, item(Material.BOOK, "<aqua>Status", messageService.renderedLines("info", player, data, today)));
    }

    public boolean isGui(Inventory inventory) {
        // Only the holder's type matters, and a null inventory returns false.
        return inventory != null && inventory.getHolder() instanceof DailyStreakHolder;
    }

    private void fill(Inventory inventory, Material material, Component name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(name);
        item.setItemMeta(meta);
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            inventory.setItem(slot, item);
        }
    }

    private ItemStack item(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // The name and each lore line are parsed as MiniMessage; an empty lore list gives an item
        // without lore.
        meta.displayName(miniMessage.deserialize(name));
        meta.lore(lore.stream().map(miniMessage::deserialize).toList());
        item.setItemMeta(meta);
        return item;
    }

    private String progressBar(StreakPlayerData data) {
        int length = plugin.getConfig().getInt("gui.progress-bar.length", 20);
        String complete = plugin.getConfig().getString("gui.progress-bar.complete-symbol", "|");
        String incomplete = plugin.getConfig().getString("gui.progress-bar.incomplete-symbol", "|");
        String completeColor = plugin.getConfig().getString("gui.progress-bar.complete-color", "<green>");
        String incompleteColor = plugin.getConfig().getString("gui.progress-bar.incomplete-color", "<dark_gray>");

        // The divisor is at least 60, because ConfigManager keeps the minutes at 1 or more.
        // Capping at 1 stops extra playtime from overfilling the bar.
        double ratio = Math.min(1.0D, (double) data.todayPlaytimeSeconds() / configManager.requiredPlaytimeSeconds());
        // Example with a length of 20: 900 of 1800 s gives 0.5 and 10 filled, and 2700 s caps at
        // 1.0 and fills all 20. Both symbols default to "|", so by default only the colors tell
        // the two parts apart.
        int filled = (int) Math.round(length * ratio);
        return completeColor + complete.repeat(filled) + incompleteColor + incomplete.repeat(Math.max(0, length - filled));
    }
}
