// Stand-in for Paper's AsyncChatEvent: fired by the console's chat line.
package io.papermc.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public final class AsyncChatEvent extends PlayerEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    public AsyncChatEvent(Player player) {
        super(player);
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
