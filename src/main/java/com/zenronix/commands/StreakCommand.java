/*
 * Routes /streak by its first argument. With no argument it loads the sender's data and shows
 * either the menu or an info message. "top" prints the leaderboard from the database, while
 * "reload" and "rewards" first pass a permission check. Any other word gets the usage reply. Every
 * reply goes through reply, which takes the raw messages.yml text, swaps in pairs of placeholder
 * values and parses the result as MiniMessage. onCommand always returns true, so Bukkit never
 * prints the plugin.yml usage line.
 */
package com.zenronix.commands;

import com.zenronix.config.ConfigManager;
import com.zenronix.gui.StreakGui;
import com.zenronix.managers.PlayerDataManager;
import com.zenronix.models.LeaderboardEntry;
import com.zenronix.repositories.StreakRepository;
import com.zenronix.rewards.RewardManager;
import com.zenronix.services.ActivePlaytimeService;
import com.zenronix.services.DailyStreakService;
import com.zenronix.services.DateService;
import com.zenronix.services.MessageService;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * /streak opens the menu; top, reload and rewards are its sub-commands. Every reply is a
 * messages.yml key, so each text can be changed there.
 */
public final class StreakCommand implements CommandExecutor {
    /**
     * Only reload and rewards check this permission; opening the menu and top are open to
     * everyone.
     */
    private static final String ADMIN_PERMISSION = "dailystreak.admin";

    private final JavaPlugin plugin;
    private final ConfigManager configManager;
    private final DateService dateService;
    private final PlayerDataManager playerDataManager;
    private final StreakRepository repository;
    private final MessageService messageService;
    private final RewardManager rewardManager;
    private final DailyStreakService dailyStreakService;
    private final StreakGui streakGui;
    private final ActivePlaytimeService activePlaytimeService;
    /**
     * One parser instance serves every reply.
     */
    private final MiniMessage miniMessage = MiniMessage.miniMessage();

    public StreakCommand(JavaPlugin plugin, ConfigManager configManager, DateService dateService, PlayerDataManager playerDataManager, StreakRepository repository, MessageService messageService, RewardManager rewardManager, DailyStreakService dailyStreakService, StreakGui streakGui, ActivePlaytimeService activePlaytimeService) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.dateService = dateService;
        this.playerDataManager = playerDataManager;
        this.repository = repository;
        this.messageService = messageService;
        this.rewardManager = rewardManager;
        this.dailyStreakService = dailyStreakService;
        this.streakGui = streakGui;
        this.activePlaytimeService = activePlaytimeService;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            open(sender);
            return true;
        }
        // The sub-command is lower-cased, so "TOP" and "Top" reach the same branch.
        switch (args[0].toLowerCase()) {
            case "top" -> top(sender);
            case "reload" -> {
                // Without the permission, admin has already sent the no-permission reply, so
                // nothing more is done here.
                if (admin(sender)) reload(sender);
            }
            case "rewards" -> {
                if (admin(sender)) rewards(sender, args);
            }
            default -> reply(sender, "usage");
        }
        return true;
    }

    private void open(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            reply(sender, "player-only");
            return;
        }
        // The load may finish off the main thread, so the menu is opened back on it.
        playerDataManager.loadPlayer(player).thenAccept(data -> Bukkit.getScheduler().runTask(plugin, () -> {
            // The date is read when the task runs, not when the command arrived, so a load that
            // crosses midnight shows the new day.
            LocalDate today = dateService.today();
            // The GUI flag is read on each open, so after a reload that disables the menu the same
            // command sends the info message instead.
            if (configManager.settings().guiEnabled()) streakGui.open(player, data, today);
            else messageService.send(player, "info", player, data, today);
        }));
    }

    /**
     * Rows come from the database, so online players count as of their last save. Sending chat
     * is safe off the main thread.
     */
    private void top(CommandSender sender) {
        // The configured size limits how many rows are asked for. With a size of 2, only the first
        // two rows the repository returns are printed.
        repository.top(configManager.settings().leaderboardSize()).thenAccept(entries -> {
            reply(sender, "leaderboard-header");
            // Numbering follows the order of the returned rows and starts at 1.
            int position = 1;
            for (LeaderboardEntry entry : entries) {
                reply(sender, "leaderboard-entry", "%position%", String.valueOf(position++), "%player%", entry.username(),
                        "%highest_streak%", String.valueOf(entry.highestStreak()), "%streak%", String.valueOf(entry.currentStreak()));
            }
        });
    }

    private void reload(CommandSender sender) {
        // Bukkit's cached config.yml is re-read first, then the plugin's own managers reload their
        // files.
        plugin.reloadConfig();
        configManager.reload();
        messageService.reload();
        rewardManager.reload();
        activePlaytimeService.reload();
        // The autosave timer is restarted so that a changed interval takes effect without a server
        // restart.
        playerDataManager.restartAutosave(configManager.settings().autosaveMinutes());
        // Runs after all settings are in place, so online players are checked against the new
        // thresholds; a lowered minimum can complete a day right away.
        dailyStreakService.refreshOnlinePlayers();
        reply(sender, "reloaded");
    }

    /**
     * Lists every day's commands with the one-based index that remove takes, or edits one day.
     */
    private void rewards(CommandSender sender, String[] args) {
        if (args.length == 1) {
            reply(sender, "rewards-header");
            // Day keys are used as the replacement text as they stand. Each day's commands are
            // numbered from 1, the same index that remove accepts.
            rewardManager.allRewards().forEach((day, commands) -> {
                for (int i = 0; i < commands.size(); i++) {
                    reply(sender, "rewards-entry", "%day%", day, "%index%", String.valueOf(i + 1), "%command%", commands.get(i));
                }
            });
            return;
        }
        String action = args[1].toLowerCase();
        // Every action needs a day plus at least one more word. For example, "rewards add 2" has
        // only three arguments and gets the usage reply.
        if (args.length < 4 || !List.of("add", "set", "remove").contains(action)) {
            reply(sender, "usage");
            return;
        }
        // A day that is not a whole number ends the command here; number has already told the
        // sender.
        Integer day = number(sender, args[2]);
        if (day == null) return;
        // All words from the fourth on are joined with single spaces. For example, "add 2 say hi
        // %player%" gives "say hi %player%".
        String rewardCommand = String.join(" ", Arrays.copyOfRange(args, 3, args.length));
        switch (action) {
            case "add" -> {
                rewardManager.add(day, rewardCommand);
                reply(sender, "reward-added", "%day%", String.valueOf(day), "%command%", rewardCommand);
            }
            case "set" -> {
                rewardManager.set(day, rewardCommand);
                reply(sender, "reward-set", "%day%", String.valueOf(day), "%command%", rewardCommand);
            }
            default -> {
                // For remove, the fourth argument is the one-based index; any words after it are
                // ignored.
                Integer index = number(sender, args[3]);
                if (index == null) return;
                // remove reports whether the index existed. For instance, asking for #5 on a day
                // with fewer commands gives the reward-not-found reply.
                if (rewardManager.remove(day, index)) reply(sender, "reward-removed", "%day%", String.valueOf(day), "%index%", String.valueOf(index));
                else reply(sender, "reward-not-found", "%day%", String.valueOf(day), "%index%", String.valueOf(index));
            }
        }
    }

    private boolean admin(CommandSender sender) {
        // Ops and the console pass this check under Bukkit's default permissions.
        if (sender.hasPermission(ADMIN_PERMISSION)) return true;
        reply(sender, "no-permission");
        return false;
    }

    /**
     * Null, after telling the sender, when the text is not a whole number.
     */
    private Integer number(CommandSender sender, String text) {
        try {
            // parseInt rejects decimals, empty text and values outside the int range, which all
            // lead to the invalid-number reply.
            return Integer.parseInt(text);
        } catch (NumberFormatException exception) {
            reply(sender, "invalid-number", "%value%", text);
            return null;
        }
    }

    /**
     * The message gets %prefix% first, then each placeholder name is replaced by the value after it.
     */
    private void reply(CommandSender sender, String key, String... replacements) {
        String text = messageService.plain(key);
        // Names and values come in pairs. The loop stops before an unpaired last name. Each
        // replace changes every occurrence, so ("%day%", "2") fills all %day% spots.
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            text = text.replace(replacements[i], replacements[i + 1]);
        }
        // Placeholders are filled into the MiniMessage source before it is parsed into a
        // component.
        sender.sendMessage(miniMessage.deserialize(text));
    }
}
