// Stand-in for Paper's Material: the item types the plugin names.
package org.bukkit;

public enum Material {
    GRAY_STAINED_GLASS_PANE,
    CLOCK,
    NETHER_STAR,
    EXPERIENCE_BOTTLE,
    REDSTONE,
    CHEST,
    ENDER_CHEST,
    LIME_DYE,
    GRAY_DYE,
    BOOK
}
