// Stand-in for Paper's BukkitTask: one scheduled run or timer, due at a tick.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public final class BukkitTask {
    final Plugin owner;
    final Runnable runnable;
    final long period;
    final boolean async;
    long nextTick;
    private volatile boolean cancelled;

    BukkitTask(Plugin owner, Runnable runnable, long nextTick, long period, boolean async) {
        this.owner = owner;
        this.runnable = runnable;
        this.nextTick = nextTick;
        this.period = period;
        this.async = async;
    }

    public void cancel() {
        cancelled = true;
    }

    boolean isCancelled() {
        return cancelled;
    }
}
