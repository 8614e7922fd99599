/*
 * Checks what the plugin does on disk and in the database across start, join, quit, autosave and
 * stop. Start must write the three default files and the table. A join counts one session, a quit
 * saves the player and drops them from the cache, and stop saves anyone still cached. Autosave
 * must write online players once the configured interval has passed.
 */
package com.zenronix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LifecycleTest {

    @Test
    void startWritesTheFilesAndTableAndStopSavesCachedPlayers(@TempDir Path root) throws Exception {
        TestServer test = new TestServer(root, null);
        for (String file : List.of("config.yml", "messages.yml", "rewards.yml")) {
            assertTrue(new File(test.folder, file).isFile(), file);
        }
        assertTrue(Files.readString(new File(test.folder, "config.yml").toPath()).contains("minimum-playtime-minutes: 30"));
        // The table exists but holds no row for Alice before she joins.
        assertNull(test.stored("Alice", "today_sessions"));

        test.server.join("Alice");
        test.server.tick(50);
        // Stopping before any quit or autosave shows that the session count was saved by shutdown.
        test.stop();
        assertEquals(1, test.stored("Alice", "today_sessions"));
    }

    @Test
    void joinCountsASessionAndQuitSavesAndForgets(@TempDir Path root) throws Exception {
        TestServer test = new TestServer(root, "");
        test.join("Alice");
        test.server.quit("Alice");
        test.tickUntil(() -> test.stored("Alice", "today_sessions") != null);
        assertEquals(1, test.stored("Alice", "today_sessions"));

        // Forgotten on quit, so the next join reads the row again.
        try (var connection = test.connect()) {
            // Changes the row directly, behind the plugin's back; the next join only sees 3 if the
            // cached copy was dropped on quit.
            connection.createStatement().executeUpdate("UPDATE dailystreak_players SET current_streak = 3");
        }
        Player alice = test.join("Alice");
        assertEquals("3", PlaceholderAPI.setPlaceholders(alice, "%dailystreak_streak%"));
        test.server.quit("Alice");
        // The second join adds a second session to the same row.
        test.tickUntil(() -> test.stored("Alice", "today_sessions") == 2);
        test.stop();
    }

    @Test
    void autosaveWritesOnlinePlayersEveryInterval(@TempDir Path root) throws Exception {
        TestServer test = new TestServer(root, "autosave-minutes: 1");
        test.join("Alice");
        test.server.tick(1100);
        // 1100 ticks is 55 seconds, short of the one-minute interval, so nothing has been written
        // yet.
        assertNull(test.stored("Alice", "today_playtime_seconds"));
        test.tickUntil(() -> test.stored("Alice", "today_playtime_seconds") != null);
        // By the first autosave Alice has been online at least the 55 seconds already ticked.
        assertTrue(test.stored("Alice", "today_playtime_seconds") >= 55);
        test.stop();
    }
}
