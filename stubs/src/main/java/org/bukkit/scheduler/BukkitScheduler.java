// Stand-in for the Bukkit/Spigot server API, written from the plug-in's calls.
// A task runs when the server's tick count reaches it; advance moves the count on. Any thread may schedule a task.
package org.bukkit.scheduler;

import java.util.Comparator;
import java.util.PriorityQueue;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private record Task(long tick, Runnable task) {
    }

    private final PriorityQueue<Task> tasks = new PriorityQueue<>(Comparator.comparingLong(Task::tick));
    private long tick;

    /**
     * Unlike Bukkit, returns no BukkitTask; tasks cannot be cancelled.
     */
    public synchronized void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        tasks.add(new Task(tick + delay, task));
    }

    public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
        runTaskLater(plugin, task, delay);
    }

    public synchronized void advance(long ticks) {
        tick += ticks;
        while (!tasks.isEmpty() && tasks.peek().tick() <= tick) {
            tasks.poll().task().run();
        }
    }
}
