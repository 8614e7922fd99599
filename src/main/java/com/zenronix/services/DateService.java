/*
 * Works out the current streak day in the configured zone, where a day starts at the configured
 * reset hour rather than midnight; with reset hour 4, 03:30 still counts as the previous date.
 */
package com.zenronix.services;

import com.zenronix.config.ConfigManager;

import java.time.LocalDate;
import java.time.LocalDateTime;

public final class DateService {
    private final ConfigManager configManager;

    public DateService(ConfigManager configManager) {
        this.configManager = configManager;
    }

    public LocalDate today() {
        LocalDateTime now = LocalDateTime.now(configManager.settings().zoneId());
        if (now.getHour() < configManager.settings().resetHour()) {
            return now.toLocalDate().minusDays(1);
        }
        return now.toLocalDate();
    }
}
