// Stand-in for NPCLib (outside library): spawns human NPCs into the world under string ids and finds them again.
package com.topcat.npclib;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import com.topcat.npclib.entity.HumanNPC;
import com.topcat.npclib.entity.NPC;

public class NPCManager {
	private final Map<String, NPC> npcs = new LinkedHashMap<>();

	public NPCManager(JavaPlugin plugin) {}

	/** The NPC's body is a Player in the world that is never online; an NPC already under the id is despawned first. */
	public NPC spawnHumanNPC(String name, Location l, String id) {
		despawnById(id);
		NPC npc = new HumanNPC(new Player(name, l));
		npcs.put(id, npc);
		return npc;
	}

	public NPC getNPC(String id) { return npcs.get(id); }
	public boolean isNPC(Entity e) { return getNPCIdFromEntity(e) != null; }

	public String getNPCIdFromEntity(Entity e) {
		for (Map.Entry<String, NPC> n : npcs.entrySet())
			if (n.getValue().getBukkitEntity() == e) return n.getKey();
		return null;
	}

	public void despawnById(String id) {
		NPC npc = npcs.remove(id);
		if (npc != null) npc.getBukkitEntity().remove();
	}

	public void despawnAll() {
		for (NPC npc : npcs.values())
			npc.getBukkitEntity().remove();
		npcs.clear();
	}
}
