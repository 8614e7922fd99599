/*
 * Builds every component in dependency order when the server enables the plugin, hands the shared
 * instances to the listeners and the /streak command, and then starts the timed work. The config
 * files are copied before ConfigManager reads them. The table is created before PlayerDataManager
 * can load anyone. Counting and autosave start only once every listener is registered. onDisable
 * undoes this in reverse: it stops counting, saves, then closes the database. Other plugins reach
 * the menu and the streak API through the two accessors.
 */
package com.zenronix;

import com.zenronix.api.DailyStreakApi;
import com.zenronix.commands.StreakCommand;
import com.zenronix.config.ConfigManager;
import com.zenronix.gui.StreakGui;
import com.zenronix.listeners.GuiListener;
import com.zenronix.listeners.PlayerActivityListener;
import com.zenronix.listeners.PlayerConnectionListener;
import com.zenronix.managers.PlayerDataManager;
import com.zenronix.placeholders.DailyStreakExpansion;
import com.zenronix.repositories.JdbcStreakRepository;
import com.zenronix.rewards.RewardManager;
import com.zenronix.services.ActivePlaytimeService;
import com.zenronix.services.DailyStreakService;
import com.zenronix.services.DateService;
import com.zenronix.services.MessageService;
import com.zenronix.services.PlaceholderService;
import com.zenronix.utils.DebugLogger;

import java.io.File;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Creates and joins the parts. The server makes this class, so it alone has no constructor
 * injection.
 */
public final class DailyStreakPlugin extends JavaPlugin {
    /**
     * These five are fields rather than locals because onDisable or the accessors need them after
     * onEnable returns.
     */
    private JdbcStreakRepository repository;
    private PlayerDataManager playerDataManager;
    private DailyStreakService dailyStreakService;
    private StreakGui streakGui;
    private ActivePlaytimeService activePlaytimeService;

    @Override
    public void onEnable() {
        // Bukkit writes config.yml only when it is absent, so an edited config survives a restart.
        saveDefaultConfig();
        // Paper warns when saveResource meets an existing file, so only missing files are copied.
        for (String name : List.of("messages.yml", "rewards.yml")) {
            if (!new File(getDataFolder(), name).exists()) saveResource(name, false);
        }
        // Made only after the default files are on disk, so a first start reads the bundled
        // defaults.
        ConfigManager configManager = new ConfigManager(this);
        // The logger takes ConfigManager rather than a flag, so it reads the debug setting on each
        // call.
        DebugLogger logger = new DebugLogger(this, configManager);
        DateService dateService = new DateService(configManager);
        repository = new JdbcStreakRepository(this, configManager.databaseSettings(), logger);
        // Waits for the table, so no player load can run before it exists.
        repository.initialize().join();
        playerDataManager = new PlayerDataManager(this, repository, dateService, logger);
        MessageService messageService = new MessageService(this, configManager);
        PlaceholderService placeholderService = new PlaceholderService(configManager);
        RewardManager rewardManager = new RewardManager(this, configManager, logger);
        // Built after the repository, the player cache and the reward, message and placeholder
        // services, because it takes all of them.
        dailyStreakService = new DailyStreakService(this, configManager, dateService, playerDataManager, rewardManager, messageService, placeholderService, logger);
        streakGui = new StreakGui(this, configManager, rewardManager, messageService, placeholderService);
        // Depends on DailyStreakService, so it must come after it.
        activePlaytimeService = new ActivePlaytimeService(this, configManager, playerDataManager, dailyStreakService, logger);

        PluginManager pluginManager = Bukkit.getPluginManager();
        // Every listener and the command get the same service instances, so a reload through the
        // command affects what the listeners use.
        pluginManager.registerEvents(new PlayerConnectionListener(playerDataManager, activePlaytimeService), this);
        pluginManager.registerEvents(new PlayerActivityListener(activePlaytimeService), this);
        pluginManager.registerEvents(new GuiListener(streakGui), this);
        getCommand("streak").setExecutor(new StreakCommand(this, configManager, dateService, playerDataManager, repository, messageService, rewardManager, dailyStreakService, streakGui, activePlaytimeService));
        // PlaceholderAPI is a soft dependency: without it the built-in placeholders still work.
        if (pluginManager.getPlugin("PlaceholderAPI") != null) {
            new DailyStreakExpansion(dailyStreakService).register();
        }

        // The timers start only after the listeners are in place, so activity seen from the first
        // tick is counted.
        activePlaytimeService.start();
        playerDataManager.startAutosave(configManager.settings().autosaveMinutes());
        // Players already online, as after a server reload, are loaded and checked again.
        dailyStreakService.refreshOnlinePlayers();
    }

    @Override
    public void onDisable() {
        // Counting stops first, so no seconds are added after the final save has been written.
        activePlaytimeService.stop();
        playerDataManager.saveAllNow();
        // Closed last, because saveAllNow still writes through the repository.
        repository.close();
    }

    public StreakGui streakGui() {
        return streakGui;
    }

    /**
     * The streak service itself serves as the public API, so API calls and in-game play act on the
     * same cache.
     */
    public DailyStreakApi api() {
        return dailyStreakService;
    }
}
