// Stand-in for Paper's BukkitScheduler, driven by the stand-in server's ticks (20 ticks = 1 s).
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

/**
 * Callable from any thread: database callbacks schedule work here. Sync tasks run on the ticking
 * thread, async ones on a pool thread.
 */
public final class BukkitScheduler {
    private final List<BukkitTask> tasks = new CopyOnWriteArrayList<>();
    private volatile long currentTick;

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 1L, 0L, false);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period, false);
    }

    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period, true);
    }

    public void cancelTasks(Plugin plugin) {
        for (BukkitTask task : tasks) {
            if (task.owner == plugin) task.cancel();
        }
    }

    /** Runs one tick: every task that is due, in the order they were scheduled. */
    public void tick() {
        currentTick++;
        for (BukkitTask task : tasks) {
            if (task.isCancelled()) {
                tasks.remove(task);
                continue;
            }
            if (task.nextTick > currentTick) continue;
            if (task.period > 0) task.nextTick += task.period;
            else tasks.remove(task);
            if (task.async) CompletableFuture.runAsync(() -> run(task));
            else run(task);
        }
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period, boolean async) {
        BukkitTask task = new BukkitTask(plugin, runnable, currentTick + Math.max(1L, delay), period, async);
        tasks.add(task);
        return task;
    }

    private void run(BukkitTask task) {
        try {
            task.runnable.run();
        } catch (RuntimeException exception) {
            Logger.getLogger("Server").log(Level.SEVERE, "Task of " + task.owner.getName() + " failed", exception);
        }
    }
}
