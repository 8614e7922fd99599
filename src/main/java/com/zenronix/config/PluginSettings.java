/*
 * Holds the gameplay, GUI, AFK, autosave and debug options. The record enforces no bounds itself;
 * ConfigManager.reload applies them before building it.
 */
package com.zenronix.config;

import java.time.ZoneId;
import java.util.List;

public record PluginSettings(
        ZoneId zoneId,
        int resetHour,
        int graceDays,
        int minimumPlaytimeMinutes,
        int leaderboardSize,
        boolean guiEnabled,
        List<Integer> milestones,
        boolean afkEnabled,
        int afkTimeoutMinutes,
        boolean minimumSessionsEnabled,
        int minimumSessions,
        int autosaveMinutes,
        boolean debug
) {
}
