// Stand-in for Paper's Player: an online player whose messages and menus the stand-in server prints.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

import standin.StandInServer;

public class Player extends OfflinePlayer implements CommandSender {
    private final StandInServer server;
    // Shown as the top inventory while no menu is open.
    private final Inventory ownInventory;
    private volatile Inventory openInventory;

    public Player(StandInServer server, UUID uuid, String name) {
        super(uuid, name);
        this.server = server;
        this.ownInventory = new Inventory(null, 36, Component.text(name));
        this.openInventory = ownInventory;
    }

    @Override
    public void sendMessage(Component message) {
        server.print("[" + getName() + "] " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.hasPermission(this, permission);
    }

    public InventoryView getOpenInventory() {
        return new InventoryView(openInventory);
    }

    public InventoryView openInventory(Inventory inventory) {
        openInventory = inventory;
        server.printInventory(this);
        return getOpenInventory();
    }

    /** The stand-in has no client to resend items to; view prints the current contents. */
    public void updateInventory() {
    }
}
