package com.zenronix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.entity.Player;

import standin.StandInServer;

/**
 * Loads the plugin into the stand-in server as Paper would, in a fresh folder, with debug on so a
 * test can wait for a player's data to load, and reads the rows it stores.
 */
final class TestServer {
    final StandInServer server;
    final DailyStreakPlugin plugin;
    final File folder;
    private final String url;
    private final Logger logger = Logger.getLogger("DailyStreak");
    private final List<String> logs = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            logs.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    /** A null config leaves config.yml to the plugin's default. */
    TestServer(Path root, String config) throws IOException, ReflectiveOperationException {
        this(root, config, null);
    }

    TestServer(Path root, String config, String url) throws IOException, ReflectiveOperationException {
        folder = root.resolve("plugins/DailyStreak").toFile();
        if (config != null) write("config.yml", config + "\ndebug: true\n");
        this.url = url != null ? url : "jdbc:sqlite:" + new File(folder, "dailystreak.db").getAbsolutePath();
        logger.addHandler(handler);
        server = new StandInServer(root.toFile());
        plugin = (DailyStreakPlugin) server.load(TestServer.class.getClassLoader());
    }

    void write(String file, String text) throws IOException {
        folder.mkdirs();
        Files.writeString(new File(folder, file).toPath(), text);
    }

    /** Joins and ticks until the plugin has loaded the player and counted the session. */
    Player join(String name) {
        logs.clear();
        Player player = server.join(name);
        tickUntil(() -> logs.contains("[Debug] Loaded player data for " + name));
        // The load's follow-up schedules the session count just after that line; a lookup queued
        // behind it on the same database thread ends only once it has.
        plugin.api().getCurrentStreak(UUID.randomUUID()).join();
        server.tick(2);
        return player;
    }

    /** Ticks until the condition holds, for at most 5000 ticks. */
    void tickUntil(BooleanSupplier condition) {
        for (int i = 0; i < 5000 && !condition.getAsBoolean(); i++) {
            server.tick(1);
        }
        assertTrue(condition.getAsBoolean(), "condition not met within 5000 ticks");
    }

    boolean printed(String line) {
        return server.output().contains(line);
    }

    /** A column of the player's stored row as a number, or null while no row is stored. */
    Integer stored(String name, String column) {
        try (Connection connection = connect();
             PreparedStatement statement = connection.prepareStatement("SELECT * FROM dailystreak_players WHERE username = ?")) {
            statement.setString(1, name);
            try (ResultSet result = statement.executeQuery()) {
                return result.next() ? result.getInt(column) : null;
            }
        } catch (SQLException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /** Stores a row as another server session would have left it. */
    void storeRow(String name, int streak, int highest, String lastCompleted) throws SQLException {
        try (Connection connection = connect();
             PreparedStatement statement = connection.prepareStatement("INSERT INTO dailystreak_players "
                     + "(uuid, username, current_streak, highest_streak, last_completed_date, playtime_date) VALUES (?, ?, ?, ?, ?, ?)")) {
            statement.setString(1, StandInServer.uuidOf(name).toString());
            statement.setString(2, name);
            statement.setInt(3, streak);
            statement.setInt(4, highest);
            statement.setString(5, lastCompleted);
            statement.setString(6, lastCompleted);
            statement.executeUpdate();
        }
    }

    Connection connect() throws SQLException {
        return DriverManager.getConnection(url, "dailystreak", "dailystreak");
    }

    void stop() {
        server.stop();
        logger.removeHandler(handler);
    }
}
