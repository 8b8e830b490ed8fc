// Stand-in for the Bukkit API (host): what a player sees: a top inventory over the player's own.
// Raw slots count the top inventory first, then the player's 36 slots (raw = top size + slot).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class InventoryView {
	private final Inventory top, bottom;
	private final HumanEntity player;

	public InventoryView(Inventory top, Inventory bottom, HumanEntity player) {
		this.top = top;
		this.bottom = bottom;
		this.player = player;
	}

	public Inventory getTopInventory() { return top; }
	public Inventory getBottomInventory() { return bottom; }
	public HumanEntity getPlayer() { return player; }
	public String getTitle() { return top.getTitle(); }
	/** Never null: an empty cursor is AIR x0. */
	public ItemStack getCursor() { return player.getItemOnCursor(); }
	public void setCursor(ItemStack s) { player.setItemOnCursor(s); }
	/** The slot's index within its own inventory. */
	public int convertSlot(int raw) { return raw < top.getSize() ? raw : raw - top.getSize(); }
	public ItemStack getItem(int raw) { return (raw < top.getSize() ? top : bottom).getItem(convertSlot(raw)); }
	public void setItem(int raw, ItemStack s) { (raw < top.getSize() ? top : bottom).setItem(convertSlot(raw), s); }
}
