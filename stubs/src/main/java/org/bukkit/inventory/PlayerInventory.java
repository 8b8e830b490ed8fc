// Stand-in for the Bukkit API (host): a human's 36 slots (0-8 the hotbar, 0 the hand) and its 4 armor slots.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;

public class PlayerInventory extends Inventory {
	private final ItemStack[] armor = new ItemStack[4]; // boots, leggings, chestplate, helmet

	public PlayerInventory(HumanEntity owner) { super(owner, 36, "container.inventory"); }

	/** Never null: an empty hand is AIR x0. */
	public ItemStack getItemInHand() { return getItem(0) == null ? new ItemStack(Material.AIR, 0) : getItem(0); }
	public void setItemInHand(ItemStack s) { setItem(0, s); }
	/** Boots, leggings, chestplate, helmet; null where empty. */
	public ItemStack[] getArmorContents() { return armor.clone(); }
	public ItemStack getBoots() { return armor[0]; }
	public ItemStack getLeggings() { return armor[1]; }
	public ItemStack getChestplate() { return armor[2]; }
	public ItemStack getHelmet() { return armor[3]; }
	public void setBoots(ItemStack s) { armor[0] = norm(s); }
	public void setLeggings(ItemStack s) { armor[1] = norm(s); }
	public void setChestplate(ItemStack s) { armor[2] = norm(s); }
	public void setHelmet(ItemStack s) { armor[3] = norm(s); }

	public void setArmorContents(ItemStack[] a) {
		for (int i = 0; i < 4; i++)
			armor[i] = norm(a[i]);
	}
}
