// Stand-in for the Bukkit API (host): a position with yaw and pitch in a world.
package org.bukkit;

import java.util.Objects;

import org.bukkit.block.Block;

public class Location {
	private World world;
	private double x, y, z;
	private float yaw, pitch;

	public Location(World world, double x, double y, double z) { this(world, x, y, z, 0, 0); }

	public Location(World world, double x, double y, double z, float yaw, float pitch) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
		this.yaw = yaw;
		this.pitch = pitch;
	}

	public World getWorld() { return world; }
	public double getX() { return x; }
	public void setX(double v) { x = v; }
	public double getY() { return y; }
	public void setY(double v) { y = v; }
	public double getZ() { return z; }
	public void setZ(double v) { z = v; }
	public float getYaw() { return yaw; }
	public void setYaw(float v) { yaw = v; }
	public float getPitch() { return pitch; }
	public void setPitch(float v) { pitch = v; }
	public int getBlockX() { return (int) Math.floor(x); }
	public int getBlockY() { return (int) Math.floor(y); }
	public int getBlockZ() { return (int) Math.floor(z); }
	public Block getBlock() { return world.getBlockAt(this); }

	/**
	 * Two null worlds give a distance here, while Bukkit throws IllegalArgumentException for a
	 * null world.
	 */
	public double distanceSquared(Location o) {
		if (o.world != world) throw new IllegalArgumentException("Cannot measure distance between " + world + " and " + o.world);
		return (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z);
	}

	@Override
	public Location clone() { return new Location(world, x, y, z, yaw, pitch); }

	/**
	 * Uses ==, so 0.0 matches -0.0 here, while Bukkit compares bit patterns, where they differ.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Location l && l.world == world && l.x == x && l.y == y && l.z == z && l.yaw == yaw && l.pitch == pitch;
	}

	@Override
	public int hashCode() { return Objects.hash(world, x, y, z, yaw, pitch); }

	@Override
	public String toString() {
		return "Location{world=" + world + ",x=" + x + ",y=" + y + ",z=" + z + ",pitch=" + pitch + ",yaw=" + yaw + "}";
	}
}
