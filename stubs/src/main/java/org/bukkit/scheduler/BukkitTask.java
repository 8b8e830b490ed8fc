// Stand-in for the Bukkit API (host): a scheduled task.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {
	final int id;
	final Plugin owner;
	final Runnable body;
	final long period;
	long next;
	boolean cancelled;

	BukkitTask(int id, Plugin owner, Runnable body, long next, long period) {
		this.id = id;
		this.owner = owner;
		this.body = body;
		this.next = next;
		this.period = period;
	}

	public void cancel() { cancelled = true; }
}
