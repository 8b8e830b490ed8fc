// Stand-in for the Bukkit API (host): kinds of inventories and of slots.
package org.bukkit.event.inventory;

public enum InventoryType {
	CHEST;

	public enum SlotType { RESULT, CRAFTING, ARMOR, CONTAINER, QUICKBAR, OUTSIDE }
}
