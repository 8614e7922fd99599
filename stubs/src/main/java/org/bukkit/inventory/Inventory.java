// Stand-in for Paper's Inventory: a titled row of item slots.
package org.bukkit.inventory;

import java.util.Arrays;

import net.kyori.adventure.text.Component;

/**
 * Unlike Bukkit, where Inventory is an interface obtained through Bukkit.createInventory, this
 * stub is a class built directly around a plain item array.
 */
public final class Inventory {
    private final InventoryHolder holder;
    private final Component title;
    private final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public Component title() {
        return title;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    public void clear() {
        Arrays.fill(items, null);
    }
}
