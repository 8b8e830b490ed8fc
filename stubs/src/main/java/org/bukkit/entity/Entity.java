// Stand-in for the Bukkit API (host): an entity; it joins its location's world when made.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
	private final int id = Bukkit.getServer().nextEntityId();
	private final UUID uuid = UUID.randomUUID();
	private final EntityType type;
	private Location location;
	protected boolean dead;

	public Entity(EntityType type, Location l) {
		this.type = type;
		location = l.clone();
		l.getWorld().addEntity(this);
	}

	public Location getLocation() { return location.clone(); }
	public World getWorld() { return location.getWorld(); }
	public EntityType getType() { return type; }
	public int getEntityId() { return id; }
	public UUID getUniqueId() { return uuid; }
	public boolean isDead() { return dead; }

	public boolean teleport(Location l) {
		location = l.clone();
		return true;
	}

	public void remove() {
		dead = true;
		getWorld().removeEntity(this);
	}

	/** Entities of the same world within the box of half-sizes x, y, z around this one, itself excluded. */
	public List<Entity> getNearbyEntities(double x, double y, double z) {
		List<Entity> r = new ArrayList<>();
		for (Entity e : getWorld().getEntities())
			if (e != this && Math.abs(e.location.getX() - location.getX()) <= x
					&& Math.abs(e.location.getY() - location.getY()) <= y && Math.abs(e.location.getZ() - location.getZ()) <= z)
				r.add(e);
		return r;
	}
}
