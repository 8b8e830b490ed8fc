// Stand-in for the Bukkit API (host): base of all events.
package org.bukkit.event;

public abstract class Event {
	public abstract HandlerList getHandlers();

	public enum Result { DENY, DEFAULT, ALLOW }
}
