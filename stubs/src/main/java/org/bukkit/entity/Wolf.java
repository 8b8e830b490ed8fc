// Stand-in for the Bukkit API (host): a wolf.
package org.bukkit.entity;

import org.bukkit.Location;

public class Wolf extends Creature {
	public Wolf(EntityType type, Location l) { super(type, l); }
}
