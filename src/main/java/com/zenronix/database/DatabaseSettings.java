/*
 * Connection values for the chosen backend, with defaults filled in by ConfigManager.reload.
 */
package com.zenronix.database;

public record DatabaseSettings(
        DatabaseType type,
        String host,
        int port,
        String database,
        String username,
        String password,
        boolean useSsl
) {
}
