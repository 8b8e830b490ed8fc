// Stand-in for the Bukkit API (host): a human with a 36-slot inventory, a cursor and an open inventory view.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends LivingEntity implements InventoryHolder {
	private String name;
	private final PlayerInventory inventory = new PlayerInventory(this);
	private InventoryView view;
	private ItemStack cursor;

	public HumanEntity(String name, Location l) {
		super(EntityType.PLAYER, l);
		this.name = name;
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	@Override
	public PlayerInventory getInventory() { return inventory; }
	/** Never null: an empty cursor is AIR x0. */
	public ItemStack getItemOnCursor() { return cursor == null ? new ItemStack(Material.AIR, 0) : cursor; }
	public void setItemOnCursor(ItemStack s) { cursor = Inventory.norm(s); }

	/** The open view; with none open, a view of an empty 0-slot top over the player's own inventory. */
	public InventoryView getOpenInventory() {
		return view != null ? view : new InventoryView(new Inventory(this, 0, "container.crafting"), inventory, this);
	}

	public InventoryView openInventory(Inventory inv) {
		closeInventory();
		return view = new InventoryView(inv, inventory, this);
	}

	/** Fires InventoryCloseEvent for an open view, then puts any cursor item back into the inventory. */
	public void closeInventory() {
		InventoryView v = view;
		view = null;
		if (v != null) Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(v));
		if (cursor != null) inventory.addItem(cursor);
		cursor = null;
	}
}
