// Stand-in for the Bukkit API (host): base of the inventory events.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryEvent extends Event {
	private static final HandlerList handlers = new HandlerList();
	protected final InventoryView view;

	public InventoryEvent(InventoryView view) { this.view = view; }

	public InventoryView getView() { return view; }
	@Override
	public HandlerList getHandlers() { return handlers; }
}
