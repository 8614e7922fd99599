// Stand-in for Paper's InventoryDragEvent: fired by the console's drag line.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;

public final class InventoryDragEvent extends InventoryInteractEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    public InventoryDragEvent(Inventory inventory) {
        super(inventory);
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
