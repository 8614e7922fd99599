package com.zenronix.utils;

public final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * Hours, minutes and seconds, leaving out the zero parts: 3725 gives "1h 2m 5s", 1800 gives
     * "30m", and 0 gives "0s".
     */
    public static String compact(long seconds) {
        long hours = seconds / 3600L;
        long minutes = seconds % 3600L / 60L;
        long rest = seconds % 60L;
        StringBuilder builder = new StringBuilder();
        if (hours > 0) builder.append(hours).append("h ");
        if (minutes > 0) builder.append(minutes).append("m ");
        if (rest > 0 || builder.isEmpty()) builder.append(rest).append("s");
        return builder.toString().trim();
    }
}
