// Stand-in for Paper's Plugin: a loaded plugin, known by its name.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
