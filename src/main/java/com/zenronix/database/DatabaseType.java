/*
 * Lists the storage backends. from maps null or unrecognized text to SQLITE, so " mysql " gives
 * MYSQL but "postgres" gives SQLITE.
 */
package com.zenronix.database;

public enum DatabaseType {
    SQLITE,
    MYSQL;

    public static DatabaseType from(String value) {
        if (value == null) {
            return SQLITE;
        }
        try {
            return DatabaseType.valueOf(value.trim().toUpperCase());
        } catch (IllegalArgumentException ignored) {
            return SQLITE;
        }
    }
}
