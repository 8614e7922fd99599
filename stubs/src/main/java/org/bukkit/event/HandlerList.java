// Stand-in for Paper's HandlerList: the stand-in finds handlers by parameter type, so it holds nothing.
package org.bukkit.event;

public final class HandlerList {
}
