// Stand-in for the Bukkit API (host): a flat, empty world (every block is air) holding its entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Wolf;

import static org.bukkit.entity.EntityType.*;

public class World {
	private static final EnumSet<EntityType> HOSTILE = EnumSet.of(BLAZE, CAVE_SPIDER, CREEPER, ENDERMAN, GIANT,
			PIG_ZOMBIE, SILVERFISH, SKELETON, SPIDER, WITHER, ZOMBIE);
	private final String name;
	private final List<Entity> entities = new CopyOnWriteArrayList<>();

	public World(String name) { this.name = name; }

	public String getName() { return name; }
	public List<Entity> getEntities() { return new ArrayList<>(entities); }
	public Block getBlockAt(Location l) { return new Block(); }

	// Stand-in glue: entities add themselves when made and leave when removed or dead.
	public void addEntity(Entity e) { entities.add(e); }
	public void removeEntity(Entity e) { entities.remove(e); }

	public List<LivingEntity> getLivingEntities() {
		List<LivingEntity> r = new ArrayList<>();
		for (Entity e : entities)
			if (e instanceof LivingEntity l) r.add(l);
		return r;
	}

	/** Hostile types become Monsters, WOLF a Wolf, the rest plain living entities (none moves by itself). */
	public Entity spawnEntity(Location l, EntityType type) {
		return type == WOLF ? new Wolf(type, l) : HOSTILE.contains(type) ? new Monster(type, l) : new LivingEntity(type, l);
	}

	@Override
	public String toString() { return "World{name=" + name + "}"; }
}
