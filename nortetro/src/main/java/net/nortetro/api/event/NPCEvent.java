package net.nortetro.api.event;

import net.nortetro.NPCData;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Base of every NPC event: the data of the NPC it is about.
 */
public class NPCEvent extends Event {

	private static final HandlerList handlers = new HandlerList();

	private NPCData data;

	public NPCEvent(NPCData data) {
		this.data = data;
	}

	/**
	 * Gets the data of the NPC this event is about
	 * @return The NPC's data
	 */
	public NPCData getNPCData() {
		return this.data;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}

}
