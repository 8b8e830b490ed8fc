// Stand-in for the Bukkit API (host): the item and block types (1.6.2 names and ids) that the project and its users name.
package org.bukkit;

/**
 * Holds only a few of Bukkit's materials, so getMaterial gives null for the ids and names of the
 * rest, where Bukkit would return them.
 */
public enum Material {
	AIR(0), STONE(1), GRASS(2), DIRT(3), COBBLESTONE(4), WOOD(5), LOG(17), GLASS(20), WOOL(35), GOLD_BLOCK(41),
	IRON_BLOCK(42), TORCH(50), CHEST(54), DIAMOND_BLOCK(57), APPLE(260), BOW(261, 1), ARROW(262), COAL(263),
	DIAMOND(264), IRON_INGOT(265), GOLD_INGOT(266), IRON_SWORD(267, 1), WOOD_SWORD(268, 1), STONE_SWORD(272, 1),
	DIAMOND_SWORD(276, 1), STICK(280), GOLD_SWORD(283, 1), BREAD(297),
	LEATHER_HELMET(298, 1), LEATHER_CHESTPLATE(299, 1), LEATHER_LEGGINGS(300, 1), LEATHER_BOOTS(301, 1),
	CHAINMAIL_HELMET(302, 1), CHAINMAIL_CHESTPLATE(303, 1), CHAINMAIL_LEGGINGS(304, 1), CHAINMAIL_BOOTS(305, 1),
	IRON_HELMET(306, 1), IRON_CHESTPLATE(307, 1), IRON_LEGGINGS(308, 1), IRON_BOOTS(309, 1),
	DIAMOND_HELMET(310, 1), DIAMOND_CHESTPLATE(311, 1), DIAMOND_LEGGINGS(312, 1), DIAMOND_BOOTS(313, 1),
	GOLD_HELMET(314, 1), GOLD_CHESTPLATE(315, 1), GOLD_LEGGINGS(316, 1), GOLD_BOOTS(317, 1),
	PAPER(339), BOOK(340), EMERALD(388);

	private final int id, maxStack;

	Material(int id) { this(id, 64); }
	Material(int id, int maxStack) {
		this.id = id;
		this.maxStack = maxStack;
	}

	public int getId() { return id; }
	public int getMaxStackSize() { return maxStack; }

	public static Material getMaterial(int id) {
		for (Material m : values())
			if (m.id == id) return m;
		return null;
	}

	/** Exact name, or null. */
	public static Material getMaterial(String name) {
		for (Material m : values())
			if (m.name().equals(name)) return m;
		return null;
	}
}
