// Stand-in for the Bukkit API (host): a click in an inventory view, fired before the click acts.
// Empty slots and an empty cursor are AIR x0, never null; outside the window the slots are -999.
package org.bukkit.event.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
	private final InventoryType.SlotType slotType;
	private final int rawSlot;
	private final boolean right, shift;
	private Result result = Result.DEFAULT;

	public InventoryClickEvent(InventoryView view, InventoryType.SlotType slotType, int rawSlot, boolean right, boolean shift) {
		super(view);
		this.slotType = slotType;
		this.rawSlot = rawSlot;
		this.right = right;
		this.shift = shift;
	}

	public InventoryType.SlotType getSlotType() { return slotType; }
	public int getRawSlot() { return rawSlot; }
	public int getSlot() { return rawSlot < 0 ? rawSlot : view.convertSlot(rawSlot); }
	public HumanEntity getWhoClicked() { return view.getPlayer(); }
	public ItemStack getCursor() { return view.getCursor(); }
	public boolean isLeftClick() { return !right; }
	public boolean isShiftClick() { return shift; }
	public Result getResult() { return result; }
	public void setResult(Result r) { result = r; }
	@Override
	public boolean isCancelled() { return result == Result.DENY; }
	@Override
	public void setCancelled(boolean cancel) { result = cancel ? Result.DENY : Result.ALLOW; }

	/** The stack in the clicked slot itself (changing it changes the slot), or AIR x0. */
	public ItemStack getCurrentItem() {
		ItemStack s = rawSlot < 0 ? null : view.getItem(rawSlot);
		return s == null ? new ItemStack(Material.AIR, 0) : s;
	}
}
