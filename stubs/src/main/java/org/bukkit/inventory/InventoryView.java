// Stand-in for Paper's InventoryView: what a player has open.
package org.bukkit.inventory;

public final class InventoryView {
    private final Inventory topInventory;

    public InventoryView(Inventory topInventory) {
        this.topInventory = topInventory;
    }

    public Inventory getTopInventory() {
        return topInventory;
    }
}
