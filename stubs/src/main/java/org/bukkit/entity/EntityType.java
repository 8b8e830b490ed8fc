// Stand-in for the Bukkit API (host): entity types, with Minecraft 1.6's entity save names.
package org.bukkit.entity;

/**
 * Only some of Bukkit's entity types are here; fromName gives null for the others.
 */
public enum EntityType {
	PLAYER(null), BAT("Bat"), BLAZE("Blaze"), CAVE_SPIDER("CaveSpider"), CHICKEN("Chicken"), COW("Cow"),
	CREEPER("Creeper"), ENDER_DRAGON("EnderDragon"), ENDERMAN("Enderman"), GHAST("Ghast"), GIANT("Giant"),
	IRON_GOLEM("VillagerGolem"), MAGMA_CUBE("LavaSlime"), MUSHROOM_COW("MushroomCow"), OCELOT("Ozelot"), PIG("Pig"),
	PIG_ZOMBIE("PigZombie"), SHEEP("Sheep"), SILVERFISH("Silverfish"), SKELETON("Skeleton"), SLIME("Slime"),
	SNOWMAN("SnowMan"), SPIDER("Spider"), SQUID("Squid"), VILLAGER("Villager"), WITHER("WitherBoss"), WOLF("Wolf"),
	ZOMBIE("Zombie");

	private final String name;

	EntityType(String name) { this.name = name; }

	public String getName() { return name; }

	public static EntityType fromName(String name) {
		for (EntityType t : values())
			if (t.name != null && t.name.equalsIgnoreCase(name)) return t;
		return null;
	}
}
