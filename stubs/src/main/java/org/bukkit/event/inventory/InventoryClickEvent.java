// Stand-in for Paper's InventoryClickEvent: fired by the console's click line.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;

public final class InventoryClickEvent extends InventoryInteractEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    public InventoryClickEvent(Inventory inventory) {
        super(inventory);
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
