/*
 * Mutable per-player streak record holding the current and best streak, the last completed date,
 * and counters that belong to a single calendar day. Every accessor and mutator synchronizes on
 * the instance, so the main thread and database threads see consistent values. Mutators set a
 * dirty flag, which the repository clears after a successful write.
 */
package com.zenronix.models;

import java.time.LocalDate;
import java.util.UUID;

public final class StreakPlayerData {

    private final UUID uuid;
    private String username;
    private int currentStreak;
    private int highestStreak;
    private LocalDate lastCompletedDate;
    /**
     * The day that the playtime, session and completedToday values describe; if it is not today,
     * those values are stale.
     */
    private LocalDate playtimeDate;
    private long todayPlaytimeSeconds;
    private boolean completedToday;
    private int todaySessions;
    /**
     * Starts false for every constructed record, including fresh ones that have never been stored.
     */
    private boolean dirty;

    public StreakPlayerData(UUID uuid,
                            String username,
                            int currentStreak,
                            int highestStreak,
                            LocalDate lastCompletedDate,
                            LocalDate playtimeDate,
                            long todayPlaytimeSeconds,
                            boolean completedToday,
                            int todaySessions) {
        this.uuid = uuid;
        this.username = username;
        this.currentStreak = currentStreak;
        this.highestStreak = highestStreak;
        this.lastCompletedDate = lastCompletedDate;
        this.playtimeDate = playtimeDate;
        this.todayPlaytimeSeconds = todayPlaytimeSeconds;
        this.completedToday = completedToday;
        this.todaySessions = todaySessions;
    }

    /**
     * New player: both streaks are zero, there is no completion date, and the daily counters are
     * dated today.
     */
    public static StreakPlayerData fresh(UUID uuid, String username, LocalDate today) {
        return new StreakPlayerData(uuid, username, 0, 0, null, today, 0L, false, 0);
    }

    public synchronized UUID uuid() {
        return uuid;
    }

    public synchronized String username() {
        return username;
    }

    public synchronized int currentStreak() {
        return currentStreak;
    }

    public synchronized int highestStreak() {
        return highestStreak;
    }

    public synchronized LocalDate lastCompletedDate() {
        return lastCompletedDate;
    }

    public synchronized LocalDate playtimeDate() {
        return playtimeDate;
    }

    public synchronized long todayPlaytimeSeconds() {
        return todayPlaytimeSeconds;
    }

    public synchronized boolean completedToday() {
        return completedToday;
    }

    public synchronized int todaySessions() {
        return todaySessions;
    }

    public synchronized boolean dirty() {
        return dirty;
    }

    public synchronized void username(String username) {
        this.username = username;
        dirty = true;
    }

    /**
     * On a new day the counters reset. For example, 3600 seconds and 2 sessions from yesterday
     * become 0 and 0, and completedToday is true only if lastCompletedDate is already today. On
     * the same day the flag can be set but never cleared, and the record is not marked dirty.
     */
    public synchronized void ensureToday(LocalDate today) {
        if (!today.equals(playtimeDate)) {
            playtimeDate = today;
            todayPlaytimeSeconds = 0L;
            completedToday = today.equals(lastCompletedDate);
            todaySessions = 0;
            dirty = true;
            return;
        }
        completedToday = today.equals(lastCompletedDate) || completedToday;
    }

    public synchronized void addSession(LocalDate today) {
        // Rolls the day over first, so a session that starts after midnight counts toward the new
        // day.
        ensureToday(today);
        todaySessions++;
        dirty = true;
    }

    public synchronized void addPlaytime(long seconds) {
        // Negative amounts are clamped to zero, so today's playtime never decreases here.
        todayPlaytimeSeconds += Math.max(0L, seconds);
        dirty = true;
    }

    /**
     * The streak takes the supplied value, and the best streak rises only when exceeded. For
     * example, best 7 with updated 8 gives 8, while updated 3 keeps 7. Both dates move to today,
     * but the playtime and session counters are left as they are.
     */
    public synchronized void completeToday(LocalDate today, int updatedStreak) {
        currentStreak = updatedStreak;
        highestStreak = Math.max(highestStreak, updatedStreak);
        lastCompletedDate = today;
        playtimeDate = today;
        completedToday = true;
        dirty = true;
    }

    /**
     * Override path: a negative streak becomes 0 and the best streak can only rise. The date and
     * flag are stored as given, with no check that they agree.
     */
    public synchronized void setStreak(int streak, LocalDate completionDate, boolean completed) {
        currentStreak = Math.max(0, streak);
        highestStreak = Math.max(highestStreak, currentStreak);
        lastCompletedDate = completionDate;
        completedToday = completed;
        dirty = true;
    }

    /**
     * Clears the current streak and today's counters but keeps highestStreak.
     */
    public synchronized void reset(LocalDate today) {
        currentStreak = 0;
        lastCompletedDate = null;
        playtimeDate = today;
        todayPlaytimeSeconds = 0L;
        completedToday = false;
        todaySessions = 0;
        dirty = true;
    }

    public synchronized void markClean() {
        dirty = false;
    }
}
