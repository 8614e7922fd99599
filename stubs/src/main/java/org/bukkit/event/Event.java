// Stand-in for Paper's Event: what PluginManager#callEvent hands to listeners.
package org.bukkit.event;

public abstract class Event {
    public abstract HandlerList getHandlers();
}
