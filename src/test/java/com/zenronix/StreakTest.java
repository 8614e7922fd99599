/*
 * Plays sessions on the test server, with a database file in each test's folder, and checks what
 * the plugin stores, prints and answers through placeholders. The tests cover one completion per
 * day with its reward, grace days that keep or restart a streak, the session minimum, and
 * placeholders inside configured messages. Rows for earlier days are seeded with storeRow before
 * anyone joins.
 */
package com.zenronix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StreakTest {
    /**
     * Seeded dates are ISO strings counted back from today's UTC date.
     */
    private static final LocalDate TODAY = LocalDate.now(ZoneOffset.UTC);

    @Test
    void playingTheMinimumCompletesTheDayOnce(@TempDir Path root) throws Exception {
        TestServer test = new TestServer(root, "minimum-playtime-minutes: 1");
        Player alice = test.join("Alice");
        test.server.tick(200);
        // 200 ticks show as 10s, so 20 ticks make a second; the 1400 ticks in all pass the
        // 60-second minimum.
        assertEquals("10s", PlaceholderAPI.setPlaceholders(alice, "%dailystreak_today_playtime%"));
        test.server.tick(1200);

        assertTrue(test.printed("[server command] give Alice diamond 1"));
        assertTrue(test.printed("[Alice] [DailyStreak] You received the reward for day 1."));
        assertTrue(test.printed("[Alice] [DailyStreak] You completed today! Your streak is now 1 day(s)."));
        test.server.quit("Alice");
        // A completed day earns no more playtime.
        test.tickUntil(() -> test.stored("Alice", "today_playtime_seconds") == 60);
        assertEquals(1, test.stored("Alice", "current_streak"));

        // The second session must not pay the day-one reward again; the count below checks that
        // the give line appears once.
        alice = test.join("Alice");
        test.server.tick(100);
        assertEquals("1 true", PlaceholderAPI.setPlaceholders(alice, "%dailystreak_streak% %dailystreak_completed_today%"));
        assertEquals(1, test.server.output().stream().filter("[server command] give Alice diamond 1"::equals).count());
        test.stop();
    }

    @Test
    void streakGrowsWithinGraceDaysAndStartsAgainAfter(@TempDir Path root) throws Exception {
        TestServer test = new TestServer(root, """
                minimum-playtime-minutes: 1
                grace-days: 1
                broadcasts:
                  milestones: [5]
                """);
        // With one grace day, Alice completed yesterday and goes from 4 to 5. Carol missed one
        // day, within grace, and goes from 2 to 3. Bob missed two days and starts again at 1,
        // while his best stays 3.
        test.storeRow("Alice", 4, 4, TODAY.minusDays(1).toString());
        test.storeRow("Bob", 3, 3, TODAY.minusDays(3).toString());
        test.storeRow("Carol", 2, 2, TODAY.minusDays(2).toString());
        test.join("Alice");
        test.join("Bob");
        test.join("Carol");
        test.server.tick(1300);

        assertEquals(5, test.stored("Alice", "current_streak"));
        assertEquals(1, test.stored("Bob", "current_streak"));
        assertEquals(3, test.stored("Bob", "highest_streak"));
        assertEquals(3, test.stored("Carol", "current_streak"));
        assertTrue(test.printed("[Bob] [DailyStreak] You missed a day, so your streak starts again."));
        assertFalse(test.printed("[Carol] [DailyStreak] You missed a day, so your streak starts again."));
        // Day 5 has no rewards of its own, so the default ones run.
        assertTrue(test.printed("[server command] give Alice iron_ingot 4"));
        // Only Alice reaches milestone 5, so the broadcast reaches the console and Bob, and no one
        // else's streak is announced.
        assertTrue(test.printed("[console] [DailyStreak] Alice reached a streak of 5 days!"));
        assertTrue(test.printed("[Bob] [DailyStreak] Alice reached a streak of 5 days!"));
        assertFalse(test.server.output().stream().anyMatch(line -> line.contains("Bob reached")));
        test.stop();
    }

    @Test
    void minimumSessionsHoldCompletionBackUntilReached(@TempDir Path root) throws Exception {
        TestServer test = new TestServer(root, """
                minimum-playtime-minutes: 1
                minimum-sessions:
                  enabled: true
                  sessions: 2
                """);
        test.join("Alice");
        // 65 seconds of play meet the time but give only one session, so the streak stays 0 after
        // the quit.
        test.server.tick(1300);
        test.server.quit("Alice");
        test.tickUntil(() -> test.stored("Alice", "today_playtime_seconds") != null);
        assertEquals(0, test.stored("Alice", "current_streak"));

        test.join("Alice");
        // Joining again counts the second session, which completes the day without more play.
        test.tickUntil(() -> test.stored("Alice", "current_streak") == 1);
        test.stop();
    }

    @Test
    void placeholdersResolveThroughPlaceholderApiAndInTheMessages(@TempDir Path root) throws Exception {
        // messages.yml is written before the plugin loads and mixes a PlaceholderAPI placeholder
        // with the plugin's own %streak%.
        Files.createDirectories(root.resolve("plugins/DailyStreak"));
        Files.writeString(root.resolve("plugins/DailyStreak/messages.yml"), "completed: 'Best %dailystreak_highest_streak% of %streak%'\n");
        TestServer test = new TestServer(root, "minimum-playtime-minutes: 1");
        // Completing today turns streak 3 into 4 and leaves best at 8, giving "Best 8 of 4".
        test.storeRow("Alice", 3, 8, TODAY.minusDays(1).toString());
        Player alice = test.join("Alice");
        test.server.tick(1300);

        assertTrue(test.printed("[Alice] Best 8 of 4"));
        // A completed day has 0s left, and an unknown placeholder is left as written.
        assertEquals("4 8 0s true %dailystreak_unknown%", PlaceholderAPI.setPlaceholders(alice,
                "%dailystreak_streak% %dailystreak_highest_streak% %dailystreak_remaining_playtime% %dailystreak_completed_today% %dailystreak_unknown%"));
        test.stop();
    }
}
