// Stand-in for Paper's PlayerMoveEvent: fired by the console's move line.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public final class PlayerMoveEvent extends PlayerEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    public PlayerMoveEvent(Player player) {
        super(player);
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
