// Stand-in for the Bukkit API (host): a row of slots. Empty slots hold null; setItem stores a copy and
// getItem returns the stored stack itself, so changing it changes the slot.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class Inventory {
	private final ItemStack[] items;
	private final InventoryHolder holder;
	private final String title;

	public Inventory(InventoryHolder holder, int size, String title) {
		items = new ItemStack[size];
		this.holder = holder;
		this.title = title;
	}

	/** Stand-in glue: null for an empty stack (null, AIR or amount under 1), else the stack. */
	public static ItemStack norm(ItemStack s) {
		return s == null || s.getType() == Material.AIR || s.getAmount() < 1 ? null : s;
	}

	public int getSize() { return items.length; }
	public String getTitle() { return title; }
	public InventoryHolder getHolder() { return holder; }
	public ItemStack getItem(int i) { return items[i]; }
	public ItemStack[] getContents() { return items.clone(); }

	public void setItem(int i, ItemStack s) {
		s = norm(s);
		items[i] = s == null ? null : s.clone();
	}

	public void setContents(ItemStack[] c) {
		for (int i = 0; i < items.length; i++)
			setItem(i, i < c.length ? c[i] : null);
	}

	/** Fills partial stacks of the same type first, then empty slots; returns what did not fit, by argument index. */
	public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
		HashMap<Integer, ItemStack> left = new HashMap<>();
		for (int n = 0; n < stacks.length; n++) {
			ItemStack s = stacks[n];
			int rest = norm(s) == null ? 0 : s.getAmount(), max = s.getMaxStackSize();
			for (int pass = 0; pass < 2; pass++)
				for (int i = 0; i < items.length && rest > 0; i++) {
					ItemStack it = items[i];
					if (pass == 0 ? it == null || it.getType() != s.getType() : it != null) continue;
					int have = it == null ? 0 : it.getAmount(), put = Math.max(0, Math.min(rest, max - have));
					if (it == null) items[i] = new ItemStack(s.getType(), put);
					else it.setAmount(have + put);
					rest -= put;
				}
			if (rest > 0) left.put(n, new ItemStack(s.getType(), rest));
		}
		return left;
	}
}
