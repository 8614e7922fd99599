// Stand-in for Paper's Server interface: what the plugin reaches through JavaPlugin#getServer.
package org.bukkit;

import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    BukkitScheduler getScheduler();
}
