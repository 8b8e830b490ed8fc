// Stand-in for the Bukkit API (host): the scheduler. Tasks run only when the console clock ticks (verb
// `tick`), in the order they were scheduled; "async" tasks run on that same ticking thread too, so runs are
// deterministic. A task with delay d first runs d ticks later (at least 1), then every period (once if period <= 0).
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private final List<BukkitTask> tasks = new CopyOnWriteArrayList<>();
	private long clock;
	private int lastId;

	public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
		BukkitTask t = new BukkitTask(++lastId, plugin, task, clock + Math.max(1, delay), period);
		tasks.add(t);
		return t;
	}

	public BukkitTask runTask(Plugin plugin, Runnable task) {
		return runTaskTimer(plugin, task, 0, 0);
	}

	public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
		return runTaskTimer(plugin, task, delay, period);
	}

	public void cancelTasks(Plugin plugin) {
		for (BukkitTask t : tasks)
			if (t.owner == plugin) t.cancel();
	}

	/** Stand-in glue: advances the clock one tick and runs the tasks due; a task's exception is logged. */
	public void tick() {
		clock++;
		for (BukkitTask t : tasks) {
			if (t.cancelled || t.next != clock) continue;
			if (t.period > 0) t.next += t.period;
			else t.cancel();
			try {
				t.body.run();
			} catch (Throwable e) {
				Logger.getLogger("Minecraft").log(Level.WARNING, "Task #" + t.id + " for " + t.owner.getName() + " generated an exception", e);
			}
		}
		tasks.removeIf(t -> t.cancelled);
	}
}
