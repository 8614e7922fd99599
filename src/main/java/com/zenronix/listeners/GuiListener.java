/*
 * Cancels every inventory click and drag made while the streak GUI is open, so items in that menu
 * cannot be taken, moved or placed.
 */
package com.zenronix.listeners;

import com.zenronix.gui.StreakGui;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

public final class GuiListener implements Listener {

    private final StreakGui streakGui;

    public GuiListener(StreakGui streakGui) {
        this.streakGui = streakGui;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // getInventory() returns the top inventory of the open view, so a click in the player's
        // own inventory below the GUI is also cancelled.
        if (streakGui.isGui(event.getInventory())) {
            event.setCancelled(true);
        }
    }

    /**
     * Dragging across slots fires InventoryDragEvent instead of a click event, so without this
     * handler items could still be spread into the GUI.
     */
    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (streakGui.isGui(event.getInventory())) {
            event.setCancelled(true);
        }
    }
}
