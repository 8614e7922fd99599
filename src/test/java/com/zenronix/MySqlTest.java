/*
 * Runs the plugin against a local MariaDB server: it seeds one player's row, plays two sessions
 * for another, checks the stored counters after each quit, then checks the `/streak top` ranking.
 */
package com.zenronix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Needs the MariaDB server that .ci/mariadb starts on this machine. */
class MySqlTest {
    private static final String URL = "jdbc:mysql://localhost:3306/dailystreak";

    @Test
    void streaksAreStoredUpdatedAndRankedInMariaDb(@TempDir Path root) throws Exception {
        try (Connection connection = DriverManager.getConnection(URL, "dailystreak", "dailystreak")) {
            connection.createStatement().executeUpdate("DROP TABLE IF EXISTS dailystreak_players");
        }
        TestServer test = new TestServer(root, """
                minimum-playtime-minutes: 1
                database:
                  type: MYSQL
                  mysql:
                    host: localhost
                    port: 3306
                    database: dailystreak
                    username: dailystreak
                    password: dailystreak
                """, URL);
        // Bob never joins; his seeded row only has to appear in the ranking.
        test.storeRow("Bob", 2, 3, null);
        test.join("Alice");
        // 1300 ticks is 65 seconds, past the one-minute minimum.
        test.server.tick(1300);
        test.server.quit("Alice");
        // stored is null only while no row exists, so this waits for the quit's write.
        test.tickUntil(() -> test.stored("Alice", "today_sessions") != null);
        assertEquals(1, test.stored("Alice", "current_streak"));
        assertEquals(1, test.stored("Alice", "completed_today"));

        test.join("Alice");
        test.server.quit("Alice");
        // The empty second session makes the count 2 but, the day being done, leaves the streak at
        // 1.
        test.tickUntil(() -> test.stored("Alice", "today_sessions") == 2);
        assertEquals(1, test.stored("Alice", "current_streak"));

        int before = test.server.output().size();
        test.server.consoleLine("/streak top");
        // Of the three new console lines, the two after the first hold the ranking.
        test.tickUntil(() -> test.server.output().size() >= before + 3);
        assertEquals(List.of("[console] #1 Bob: best 3, current 2", "[console] #2 Alice: best 1, current 1"),
                test.server.output().subList(before + 1, before + 3));
        test.stop();
    }
}
