// Stand-in for Paper's Bukkit facade: static calls handed to the running stand-in server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandInServer;

public final class Bukkit {
    private static StandInServer server;

    private Bukkit() {
    }

    public static void setServer(StandInServer server) {
        Bukkit.server = server;
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static PluginManager getPluginManager() {
        return server.pluginManager();
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.onlinePlayers();
    }

    public static Player getPlayer(UUID uuid) {
        return server.player(uuid);
    }

    public static OfflinePlayer getOfflinePlayer(UUID uuid) {
        return server.offlinePlayer(uuid);
    }

    public static void broadcast(Component message) {
        server.broadcast(message);
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return server.dispatchCommand(sender, commandLine);
    }

    public static CommandSender getConsoleSender() {
        return server.console();
    }

    /**
     * Any size is accepted here; Paper throws IllegalArgumentException for a size that is not a
     * multiple of 9.
     */
    public static Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return new Inventory(holder, size, title);
    }
}
