// Stand-in for the Bukkit API (host): a mob that can hold a target (it neither moves nor attacks here).
package org.bukkit.entity;

import org.bukkit.Location;

public class Creature extends LivingEntity {
	private LivingEntity target;

	public Creature(EntityType type, Location l) { super(type, l); }

	public LivingEntity getTarget() { return target; }
	public void setTarget(LivingEntity t) { target = t; }
}
