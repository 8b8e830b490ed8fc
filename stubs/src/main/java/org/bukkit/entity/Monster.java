// Stand-in for the Bukkit API (host): a hostile mob.
package org.bukkit.entity;

import org.bukkit.Location;

public class Monster extends Creature {
	public Monster(EntityType type, Location l) { super(type, l); }
}
