/*
 * Marker holder: StreakGui.isGui recognizes its menus by this type alone, so getInventory returns
 * null.
 */
package com.zenronix.gui;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class DailyStreakHolder implements InventoryHolder {
    @Override
    public Inventory getInventory() {
        return null;
    }
}
