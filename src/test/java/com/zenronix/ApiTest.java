/*
 * Drives the public API the way another plugin would. Streak events are recorded as short strings
 * by a listener, and the test then checks stored rows, recorded events and the server's printed
 * output. The first test covers set, add, reset and added playtime for an offline and an online
 * player. The second cancels the reward claim and expects the completion message with no reward
 * command.
 */
package com.zenronix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenronix.api.DailyStreakApi;
import com.zenronix.events.PlayerRewardClaimEvent;
import com.zenronix.events.PlayerStreakChangeEvent;
import com.zenronix.events.PlayerStreakIncreaseEvent;
import com.zenronix.events.PlayerStreakResetEvent;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApiTest {
    /**
     * Events may be recorded from threads other than the test's, so a thread-safe list is used.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /** What another plugin would listen to. */
    private final Listener listener = new Listener() {
        @EventHandler
        void onChange(PlayerStreakChangeEvent event) {
            // Recorded as "change Name previous>current"; for example, setting Bob from 0 to 5
            // gives "change Bob 0>5".
            events.add("change " + event.player().getName() + " " + event.previousStreak() + ">" + event.data().currentStreak());
        }

        @EventHandler
        void onIncrease(PlayerStreakIncreaseEvent event) {
            events.add("increase " + event.getPlayer().getName());
        }

        @EventHandler
        void onReset(PlayerStreakResetEvent event) {
            events.add("reset " + event.getPlayer().getName());
        }
    };

    @Test
    void changesAreSavedAndFireTheEvents(@TempDir Path root) throws Exception {
        TestServer test = new TestServer(root, "");
        Bukkit.getPluginManager().registerEvents(listener, test.plugin);
        DailyStreakApi api = test.plugin.api();
        UUID alice = test.join("Alice").getUniqueId();
        UUID bob = test.join("Bob").getUniqueId();
        // Bob quits, so the API has to work on a player who is not online. The wait ensures his
        // row exists before it is changed.
        test.server.quit("Bob");
        test.tickUntil(() -> test.stored("Bob", "current_streak") != null);

        api.setStreak(bob, 5).join();
        // Two ticks let any main-thread work scheduled by the call finish before the row is
        // checked.
        test.server.tick(2);
        assertEquals(5, test.stored("Bob", "current_streak"));
        // An exact list, so setting a streak must fire only the change event, with no increase or
        // reset.
        assertEquals(List.of("change Bob 0>5"), events);

        // Raising Alice from 0 to 2 lands on day 2, whose reward gives 4 iron ingots and sends the
        // reward message.
        api.addStreak(alice, 2).join();
        test.server.tick(2);
        assertEquals(2, test.stored("Alice", "current_streak"));
        // containsAll leaves the order of the change and increase events unchecked.
        assertTrue(events.containsAll(List.of("change Alice 0>2", "increase Alice")));
        assertTrue(test.printed("[server command] give Alice iron_ingot 4"));
        assertTrue(test.printed("[Alice] [DailyStreak] You received the reward for day 2."));

        api.resetStreak(alice).join();
        test.server.tick(2);
        assertEquals(0, test.stored("Alice", "current_streak"));
        // A reset clears only the current streak; the highest stays at 2.
        assertEquals(2, test.stored("Alice", "highest_streak"));
        assertTrue(events.containsAll(List.of("change Alice 2>0", "reset Alice")));

        // Enough playtime completes the day for an online player.
        api.addPlaytime(alice, 1800).join();
        test.tickUntil(() -> test.stored("Alice", "current_streak") == 1);
        assertTrue(test.printed("[server command] give Alice diamond 1"));
        assertEquals(1800L, api.getTodaysPlaytime(alice).join());
        assertTrue(api.hasCompletedToday(alice).join());
        test.stop();
    }

    @Test
    void aCancelledRewardClaimKeepsTheCompletionButRunsNoCommands(@TempDir Path root) throws Exception {
        // A one-minute minimum lets the day complete after about 60 seconds of ticks.
        TestServer test = new TestServer(root, "minimum-playtime-minutes: 1");
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            void onClaim(PlayerRewardClaimEvent event) {
                events.add("claim " + event.commands());
                event.setCancelled(true);
            }
        }, test.plugin);
        test.join("Alice");
        // 1300 ticks at 20 per second is 65 seconds, past the one-minute minimum.
        test.server.tick(1300);
        // The event carries the command before %player% is replaced.
        assertEquals(List.of("claim [give %player% diamond 1]"), events);
        assertFalse(test.server.output().stream().anyMatch(line -> line.startsWith("[server command]")));
        // Cancelling the claim skips only the reward; the completion and its message still happen.
        assertTrue(test.printed("[Alice] [DailyStreak] You completed today! Your streak is now 1 day(s)."));
        test.stop();
    }
}
