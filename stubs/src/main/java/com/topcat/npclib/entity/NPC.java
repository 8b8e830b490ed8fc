// Stand-in for NPCLib (outside library): an NPC and its Bukkit entity.
package com.topcat.npclib.entity;

import org.bukkit.entity.Entity;

public class NPC {
	private final Entity entity;

	public NPC(Entity entity) { this.entity = entity; }

	public Entity getBukkitEntity() { return entity; }
}
