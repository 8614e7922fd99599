/*
 * Persists streak records in one table, in MySQL or in a local SQLite file depending on the
 * configured database type. All work runs on a single daemon thread, so statements execute one at
 * a time in submission order, and callers block only if they join. Every call opens and closes its
 * own JDBC connection. Errors are logged; load, save and leaderboard calls then complete normally
 * with an empty or null result, while initialization completes exceptionally.
 */
package com.zenronix.repositories;

import com.zenronix.database.DatabaseSettings;
import com.zenronix.database.DatabaseType;
import com.zenronix.models.LeaderboardEntry;
import com.zenronix.models.StreakPlayerData;
import com.zenronix.utils.DebugLogger;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.plugin.java.JavaPlugin;

public final class JdbcStreakRepository implements StreakRepository {

    /**
     * Concatenated into the SQL because JDBC parameters cannot stand for a table name.
     */
    private static final String TABLE = "dailystreak_players";

    private final JavaPlugin plugin;
    private final DatabaseSettings settings;
    private final DebugLogger logger;
    /**
     * One worker thread serializes every query and write from this class. As a daemon it does not
     * keep the JVM alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DailyStreak-Database");
        thread.setDaemon(true);
        return thread;
    });

    public JdbcStreakRepository(JavaPlugin plugin, DatabaseSettings settings, DebugLogger logger) {
        this.plugin = plugin;
        this.settings = settings;
        this.logger = logger;
    }

    @Override
    public CompletableFuture<Void> initialize() {
        return CompletableFuture.runAsync(() -> {
            try (Connection connection = connection(); Statement statement = connection.createStatement()) {
                // Dates are stored as 10-character ISO text (yyyy-MM-dd) from LocalDate.toString,
                // and the username column holds at most 16 characters.
                statement.executeUpdate("""
                        CREATE TABLE IF NOT EXISTS %s (
                            uuid VARCHAR(36) PRIMARY KEY,
                            username VARCHAR(16) NOT NULL,
                            current_streak INT NOT NULL DEFAULT 0,
                            highest_streak INT NOT NULL DEFAULT 0,
                            last_completed_date VARCHAR(10),
                            playtime_date VARCHAR(10),
                            today_playtime_seconds BIGINT NOT NULL DEFAULT 0,
                            completed_today BOOLEAN NOT NULL DEFAULT FALSE,
                            today_sessions INT NOT NULL DEFAULT 0
                        )
                        """.formatted(TABLE));
                logger.debug("Database schema verified.");
            } catch (SQLException exception) {
                throw new IllegalStateException("Unable to initialize DailyStreak database", exception);
            }
        }, executor).exceptionally(throwable -> {
            // Logs the failure, then throws again so the returned future still completes
            // exceptionally for whoever waits on setup.
            logger.error("Database initialization failed.", throwable);
            throw new IllegalStateException(throwable);
        });
    }

    @Override
    public CompletableFuture<Optional<StreakPlayerData>> find(UUID uuid) {
        return CompletableFuture.<Optional<StreakPlayerData>>supplyAsync(() -> {
            String sql = "SELECT * FROM " + TABLE + " WHERE uuid = ?";
            try (Connection connection = connection(); PreparedStatement statement = connection.prepareStatement(sql)) {
                statement.setString(1, uuid.toString());
                try (ResultSet result = statement.executeQuery()) {
                    // No row means the player was never saved; the caller then builds a fresh
                    // record.
                    if (!result.next()) {
                        return Optional.empty();
                    }
                    return Optional.of(read(result));
                }
            } catch (SQLException exception) {
                throw new IllegalStateException("Unable to load streak data for " + uuid, exception);
            }
        }, executor).exceptionally(throwable -> {
            // A failed query is reported as empty, so the caller treats the player as new.
            logger.error("Database load failed for " + uuid + ".", throwable);
            return Optional.empty();
        });
    }

    @Override
    public CompletableFuture<Void> save(StreakPlayerData data) {
        return CompletableFuture.runAsync(() -> {
            // Each dialect has its own upsert. MySQL uses ON DUPLICATE KEY UPDATE with VALUES(),
            // and SQLite uses ON CONFLICT(uuid) with the excluded row. Both insert a new row or
            // overwrite every column of the row with that uuid. The else branch covers every
            // non-MySQL type, matching connection(), which opens SQLite for anything other than
            // MySQL.
            String sql = settings.type() == DatabaseType.MYSQL
                    ? "INSERT INTO " + TABLE + " (uuid, username, current_streak, highest_streak, last_completed_date, playtime_date, today_playtime_seconds, completed_today, today_sessions) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?) " +
                    "ON DUPLICATE KEY UPDATE username=VALUES(username), current_streak=VALUES(current_streak), highest_streak=VALUES(highest_streak), " +
                    "last_completed_date=VALUES(last_completed_date), playtime_date=VALUES(playtime_date), today_playtime_seconds=VALUES(today_playtime_seconds), " +
                    "completed_today=VALUES(completed_today), today_sessions=VALUES(today_sessions)"
                    : "INSERT INTO " + TABLE + " (uuid, username, current_streak, highest_streak, last_completed_date, playtime_date, today_playtime_seconds, completed_today, today_sessions) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?) " +
                    "ON CONFLICT(uuid) DO UPDATE SET username=excluded.username, current_streak=excluded.current_streak, highest_streak=excluded.highest_streak, " +
                    "last_completed_date=excluded.last_completed_date, playtime_date=excluded.playtime_date, today_playtime_seconds=excluded.today_playtime_seconds, " +
                    "completed_today=excluded.completed_today, today_sessions=excluded.today_sessions";
            try (Connection connection = connection(); PreparedStatement statement = connection.prepareStatement(sql)) {
                bind(statement, data);
                statement.executeUpdate();
                // The flag is cleared only after executeUpdate returns, so a failed write leaves
                // the record dirty and a later dirty-only save picks it up again.
                data.markClean();
            } catch (SQLException exception) {
                throw new IllegalStateException("Unable to save streak data for " + data.uuid(), exception);
            }
        }, executor).exceptionally(throwable -> {
            // The failure is logged and swallowed, and the future completes with null, so join()
            // in a bulk flush does not throw.
            logger.error("Database save failed for " + data.uuid() + ".", throwable);
            return null;
        });
    }

    @Override
    public CompletableFuture<List<LeaderboardEntry>> top(int limit) {
        return CompletableFuture.supplyAsync(() -> {
            List<LeaderboardEntry> entries = new ArrayList<>();
            // Ranks by best streak, then by current streak. For example, best 10 / current 2 ranks
            // above 10 / 1, which ranks above 9 / 9.
            String sql = "SELECT uuid, username, highest_streak, current_streak FROM " + TABLE +
                    " ORDER BY highest_streak DESC, current_streak DESC LIMIT ?";
            try (Connection connection = connection(); PreparedStatement statement = connection.prepareStatement(sql)) {
                // The limit is bound as a parameter; a limit of 0 returns no rows.
                statement.setInt(1, limit);
                try (ResultSet result = statement.executeQuery()) {
                    while (result.next()) {
                        entries.add(new LeaderboardEntry(
                                UUID.fromString(result.getString("uuid")),
                                result.getString("username"),
                                result.getInt("highest_streak"),
                                result.getInt("current_streak")
                        ));
                    }
                }
            } catch (SQLException exception) {
                throw new IllegalStateException("Unable to load leaderboard", exception);
            }
            return entries;
        }, executor).exceptionally(throwable -> {
            logger.error("Leaderboard query failed.", throwable);
            return List.of();
        });
    }

    @Override
    public void close() {
        // Stops accepting new work. Tasks already queued still run, but this call does not wait
        // for them.
        executor.shutdown();
    }

    private Connection connection() throws SQLException {
        if (settings.type() == DatabaseType.MYSQL) {
            String url = "jdbc:mysql://" + settings.host() + ":" + settings.port() + "/" + settings.database() +
                    "?useSSL=" + settings.useSsl() + "&characterEncoding=utf8";
            return DriverManager.getConnection(url, settings.username(), settings.password());
        }
        File file = new File(plugin.getDataFolder(), "dailystreak.db");
        // Creates the plugin data folder if needed before SQLite opens or creates the database
        // file inside it.
        file.getParentFile().mkdirs();
        return DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
    }

    private StreakPlayerData read(ResultSet result) throws SQLException {
        // Rebuilds the record in constructor order; the result starts out not dirty.
        return new StreakPlayerData(
                UUID.fromString(result.getString("uuid")),
                result.getString("username"),
                result.getInt("current_streak"),
                result.getInt("highest_streak"),
                parseDate(result.getString("last_completed_date")),
                parseDate(result.getString("playtime_date")),
                result.getLong("today_playtime_seconds"),
                result.getBoolean("completed_today"),
                result.getInt("today_sessions")
        );
    }

    private LocalDate parseDate(String value) {
        // A null or blank value means the date is unset, for example when no day has ever been
        // completed. Any other text must be ISO form, or LocalDate.parse throws, and the calling
        // query reports failure through its exceptionally handler.
        return value == null || value.isBlank() ? null : LocalDate.parse(value);
    }

    private void bind(PreparedStatement statement, StreakPlayerData data) throws SQLException {
        // Binds the nine columns in the order both upsert statements list them. Dates are written
        // as ISO text, or SQL null when unset.
        statement.setString(1, data.uuid().toString());
        statement.setString(2, data.username());
        statement.setInt(3, data.currentStreak());
        statement.setInt(4, data.highestStreak());
        statement.setString(5, data.lastCompletedDate() == null ? null : data.lastCompletedDate().toString());
        statement.setString(6, data.playtimeDate() == null ? null : data.playtimeDate().toString());
        statement.setLong(7, data.todayPlaytimeSeconds());
        statement.setBoolean(8, data.completedToday());
        statement.setInt(9, data.todaySessions());
    }
}
