/*
 * Holds, with no setters, where an item came from: its trader task, its slot and raw slot, and
 * which inventory held it.
 */
package net.nortetro.type.trader;

public class ItemOrigin {

	private TraderTask task;
	private int slot;
	private int rawSlot;
	private int inventory;
	
	
	/**
	 * Values for the inventory field.
	 */
	public static final int UPPER_INVENTORY = 0, LOWER_INVENTORY = 1;

	public ItemOrigin(TraderTask task, int slot, int rawSlot, int inventory) {
		super();
		this.task = task;
		this.slot = slot;
		this.rawSlot = rawSlot;
		this.inventory = inventory;
	}

	public TraderTask getTask() {
		return task;
	}

	public int getSlot() {
		return slot;
	}

	public int getRawSlot() {
		return rawSlot;
	}

	public int getInventory() {
		return inventory;
	}
	
}
