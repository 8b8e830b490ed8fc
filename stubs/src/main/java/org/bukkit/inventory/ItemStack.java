// Stand-in for the Bukkit API (host): a stack of items of one type.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;

/**
 * Unlike Bukkit's, holds no durability, data or meta; equals compares only type and amount.
 */
public class ItemStack {
	private final Material type;
	private int amount;

	public ItemStack(Material type) { this(type, 1); }
	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public Material getType() { return type; }
	public int getAmount() { return amount; }
	public void setAmount(int amount) { this.amount = amount; }
	public int getMaxStackSize() { return type.getMaxStackSize(); }

	@Override
	public ItemStack clone() { return new ItemStack(type, amount); }
	@Override
	public boolean equals(Object o) { return o instanceof ItemStack s && s.type == type && s.amount == amount; }
	@Override
	public int hashCode() { return Objects.hash(type, amount); }
	@Override
	public String toString() { return "ItemStack{" + type + " x " + amount + "}"; }
}
