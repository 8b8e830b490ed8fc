// Stand-in for the Bukkit API (host): an entity with health (20 for every type); at 0 it dies once,
// firing EntityDeathEvent, and leaves the world.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.entity.EntityDeathEvent;

public class LivingEntity extends Entity {
	private double health = 20;

	public LivingEntity(EntityType type, Location l) { super(type, l); }

	public double getHealth() { return health; }
	public void damage(double amount) { setHealth(health - amount); }
	public void damage(double amount, Entity source) { damage(amount); }

	public void setHealth(double h) {
		health = Math.max(0, Math.min(h, 20));
		if (health == 0 && !dead) {
			dead = true;
			Bukkit.getPluginManager().callEvent(new EntityDeathEvent(this));
			getWorld().removeEntity(this);
		}
	}

	/** 1.62 blocks above the feet. */
	public Location getEyeLocation() {
		Location l = getLocation();
		l.setY(l.getY() + 1.62);
		return l;
	}
}
