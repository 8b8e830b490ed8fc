// Stand-in for the Bukkit API (host): base of the entity events.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public abstract class EntityEvent extends Event {
	private static final HandlerList handlers = new HandlerList();
	protected final Entity entity;

	public EntityEvent(Entity entity) { this.entity = entity; }

	public Entity getEntity() { return entity; }
	@Override
	public HandlerList getHandlers() { return handlers; }
}
