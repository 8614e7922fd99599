/*
 * Checks that idle players stop earning playtime once the AFK timeout passes, and that moving or
 * chatting makes them earn again. Three players join with a one-minute timeout and wait past it.
 * Their playtime placeholders must then stay the same over 100 ticks. Alice then moves and Bob
 * chats, after which only their values may change while Carol's stays the same.
 */
package com.zenronix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AfkTest {

    /** The timeout is counted in real minutes, so this test waits one. */
    @Test
    void idlePlayersEarnNothingUntilTheyMoveOrChat(@TempDir Path root) throws Exception {
        TestServer test = new TestServer(root, """
                afk:
                  timeout-minutes: 1
                """);
        Player alice = test.join("Alice");
        Player bob = test.join("Bob");
        Player carol = test.join("Carol");
        // 61 seconds is one second past the timeout, so all three are idle by now.
        Thread.sleep(61_000L);
        List<String> idle = playtimes(alice, bob, carol);
        test.server.tick(100);
        // Equal text before and after 100 ticks shows that no seconds were added while idle.
        assertEquals(idle, playtimes(alice, bob, carol));

        test.server.consoleLine("move Alice");
        test.server.consoleLine("chat Bob hi");
        test.server.tick(100);
        List<String> active = playtimes(alice, bob, carol);
        assertNotEquals(idle.get(0), active.get(0));
        assertNotEquals(idle.get(1), active.get(1));
        // Carol did nothing, so she stays AFK and her playtime does not change.
        assertEquals(idle.get(2), active.get(2));
        test.stop();
    }

    private static List<String> playtimes(Player... players) {
        // The formatted placeholder text is compared rather than a raw number; any added second
        // changes it.
        return Stream.of(players).map(player -> PlaceholderAPI.setPlaceholders(player, "%dailystreak_today_playtime%")).toList();
    }
}
