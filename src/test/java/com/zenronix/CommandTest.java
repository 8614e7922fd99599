/*
 * Runs /streak and its sub-commands on a test server and checks what players and the console see.
 * The tests cover the menu's slots and live redraw, cancelled clicks and drags limited to that
 * menu, menu sizes rounded to whole rows, and leaderboard size and order. They also check that
 * reward edits need admin rights and persist to rewards.yml. Finally, a reload must apply new
 * config, reward and message files to players already online.
 */
package com.zenronix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandTest {

    @Test
    void streakOpensTheMenuWhoseClicksAndDragsAreCancelled(@TempDir Path root) throws Exception {
        TestServer test = new TestServer(root, "");
        // Alice starts with a current streak of 2 and a highest of 6, the values the menu must
        // show.
        test.storeRow("Alice", 2, 6, null);
        Player alice = test.join("Alice");
        test.server.consoleLine("Alice /streak");
        test.server.tick(1);
        assertTrue(test.printed("[Alice] menu: Daily Streak"));
        assertTrue(test.printed("  10 CLOCK Current Streak | 2 day(s)"));
        assertTrue(test.printed("  12 NETHER_STAR Highest Streak | 6 day(s)"));
        // With a streak of 2, today's reward slot shows day 2's command, unexpanded.
        assertTrue(test.printed("  28 CHEST Today's Reward | give %player% iron_ingot 4"));
        assertTrue(test.printed("  30 ENDER_CHEST Next Reward | Day 7"));

        // The open menu is redrawn as playtime grows.
        test.server.tick(40);
        test.server.consoleLine("view Alice");
        assertTrue(test.server.output().stream().anyMatch(line -> line.startsWith("  14 EXPERIENCE_BOTTLE") && line.endsWith(" | 2s / 30m")));
        test.server.consoleLine("click Alice 10");
        test.server.consoleLine("drag Alice 12");
        assertTrue(test.printed("[Alice] click 10 cancelled"));
        assertTrue(test.printed("[Alice] drag 12 cancelled"));

        // A different inventory replaces the menu, so a click there must not be cancelled.
        alice.openInventory(Bukkit.createInventory(null, 9, Component.text("Chest")));
        test.server.consoleLine("click Alice 3");
        assertTrue(test.printed("[Alice] click 3 not cancelled"));
        // A line without a player name runs as the console, which gets the player-only reply.
        test.server.consoleLine("/streak");
        assertTrue(test.printed("[console] [DailyStreak] Only players can open the streak menu."));
        test.stop();
    }

    @Test
    void menuSizeIsKeptToWholeRowsThatHoldItsSlots(@TempDir Path root) throws Exception {
        // 31 is not a multiple of nine; the fewest whole rows covering it are four, giving 36
        // slots.
        TestServer test = new TestServer(root, "gui:\n  size: 31");
        Player alice = test.join("Alice");
        test.server.consoleLine("Alice /streak");
        test.server.tick(1);
        assertTrue(test.printed("[Alice] menu: Daily Streak"));
        assertEquals(36, alice.getOpenInventory().getTopInventory().getSize());
        test.stop();
    }

    @Test
    void topListsTheBestStreaksFirst(@TempDir Path root) throws Exception {
        // A size of 2 cuts the three stored rows down to two, so Carol is left out.
        TestServer test = new TestServer(root, "leaderboard:\n  size: 2");
        test.storeRow("Carol", 1, 1, null);
        test.storeRow("Bob", 2, 5, null);
        test.storeRow("Alice", 5, 5, null);
        test.server.consoleLine("/streak top");
        // Waits for the header plus two entries, since top replies once the database query
        // finishes.
        test.tickUntil(() -> test.server.output().size() >= 3);
        // Alice and Bob share a best of 5; Alice, with the higher current streak, must come first.
        assertEquals(List.of("[console] [DailyStreak] Top streaks", "[console] #1 Alice: best 5, current 5", "[console] #2 Bob: best 5, current 2"),
                test.server.output());
        test.stop();
    }

    @Test
    void rewardsAreListedAndEditedByAdminsOnly(@TempDir Path root) throws Exception {
        TestServer test = new TestServer(root, "");
        test.join("Bob");
        // Bob is not yet an op, so the edit is refused and nothing changes.
        test.server.consoleLine("Bob /streak rewards add 2 say hi %player%");
        assertTrue(test.printed("[Bob] [DailyStreak] You do not have permission to do that."));

        test.server.consoleLine("op Bob");
        test.server.consoleLine("Bob /streak rewards add 2 say hi %player%");
        test.server.consoleLine("/streak rewards add 2 say bye");
        test.server.consoleLine("/streak rewards set 7 say week %player%");
        test.server.consoleLine("/streak rewards remove 2 1");
        test.server.consoleLine("/streak rewards remove 2 5");
        test.server.consoleLine("/streak rewards remove x 1");
        test.server.consoleLine("/streak rewards");
        assertTrue(test.printed("[Bob] [DailyStreak] Added to day 2: say hi %player%"));
        // Day 2 has no fifth command, so that remove reports not-found.
        assertTrue(test.printed("[console] [DailyStreak] Day 2 has no reward #5."));
        // A non-numeric day stops the command before any edit.
        assertTrue(test.printed("[console] [DailyStreak] 'x' is not a number."));
        assertTrue(test.printed("[console] Day 2 #1: say bye"));
        assertTrue(test.printed("[console] Day 7 #1: say week %player%"));

        // The edits are read back from disk, which shows that they were written to rewards.yml.
        // Day 1's reward, which was never edited, must be unchanged.
        YamlConfiguration rewards = YamlConfiguration.loadConfiguration(new File(test.folder, "rewards.yml"));
        assertEquals(List.of("say bye"), rewards.getStringList("rewards.2.commands"));
        assertEquals(List.of("say week %player%"), rewards.getStringList("rewards.7.commands"));
        assertEquals(List.of("give %player% diamond 1"), rewards.getStringList("rewards.1.commands"));
        test.stop();
    }

    @Test
    void reloadTakesNewSettingsAndRechecksOnlinePlayers(@TempDir Path root) throws Exception {
        TestServer test = new TestServer(root, "");
        test.join("Alice");
        // About 65 seconds falls far short of the default 30 minutes, so no completion happens
        // yet.
        test.server.tick(1300);
        assertFalse(test.server.output().stream().anyMatch(line -> line.contains("completed today")));

        // The files are rewritten on disk without telling the plugin; only the reload below picks
        // them up.
        test.write("config.yml", "minimum-playtime-minutes: 1\ngui:\n  enabled: false\n");
        test.write("rewards.yml", "rewards:\n  1:\n    commands: ['say reloaded %player%']\n");
        test.write("messages.yml", "info: 'Streak of %player%: %streak%'\n");
        test.server.consoleLine("/streak reload");
        // After reload, Alice's playtime already meets the new one-minute minimum, so the recheck
        // completes her day with the reloaded reward.
        test.server.tick(2);
        assertTrue(test.printed("[server command] say reloaded Alice"));

        test.server.consoleLine("Alice /streak");
        test.server.tick(1);
        // With the GUI turned off, /streak sends the reloaded info message, showing her new streak
        // of 1.
        assertTrue(test.printed("[Alice] Streak of Alice: 1"));
        test.stop();
    }
}
