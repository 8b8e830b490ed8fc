// Stand-in for the Bukkit API (host): a block of the flat empty world, always air.
package org.bukkit.block;

import org.bukkit.Material;

public class Block {
	public Material getType() { return Material.AIR; }
}
