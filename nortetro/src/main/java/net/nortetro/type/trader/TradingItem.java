/*
 * Holds a material and a count for a trade, built from a material alone (count 1) or read from an
 * item stack, and turned back into a stack by generateItemStack.
 */
package net.nortetro.type.trader;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class TradingItem {
	private Material type;
	private int amount;

	
	public TradingItem(Material type) {
		this(type, 1);
	}
	
	public TradingItem(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}
	
	public TradingItem(ItemStack item) {
		this.type = item.getType();
		this.amount = item.getAmount();
	}
	
	public Material getType() {
		return this.type;
	}
	
	
	public int getAmount() { 
		return this.amount;
	}
	
	
	public void setAmount(int amount) {
		this.amount = amount;
	}
	
	/**
	 * Builds a new stack on each call, so changing the returned stack never changes this object's
	 * amount.
	 */
	public ItemStack generateItemStack() {
		return new ItemStack(this.type, this.amount);
	}
	
	
	
	
	@Override
	public String toString() {
		return "TradingItem{" + type.name() + " x " + amount + "}";
	}
}
