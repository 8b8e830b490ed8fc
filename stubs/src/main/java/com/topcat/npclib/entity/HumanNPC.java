// Stand-in for NPCLib (outside library): a human NPC; it moves at once, and arm swings and equipment
// updates show nothing.
package com.topcat.npclib.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class HumanNPC extends NPC {
	public HumanNPC(Player body) { super(body); }

	private Player body() { return (Player) getBukkitEntity(); }

	public String getName() { return body().getName(); }
	public void setName(String name) { body().setName(name); }
	public PlayerInventory getInventory() { return body().getInventory(); }
	public void setItemInHand(Material m) { getInventory().setItemInHand(new ItemStack(m)); }
	public void updateEquipment() {}
	public void animateArmSwing() {}
	/** Its location becomes exactly the target's. */
	public void walkTo(Location l) { body().teleport(l); }

	/** Turns the eyes (1.62 above the feet) toward the point: yaw 0 faces +z, 90 faces -x; negative pitch looks up. */
	public void lookAtPoint(Location point) {
		Location l = body().getLocation();
		double dx = point.getX() - l.getX(), dy = point.getY() - l.getY() - 1.62, dz = point.getZ() - l.getZ();
		l.setYaw((float) Math.toDegrees(Math.atan2(-dx, dz)));
		l.setPitch((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
		body().teleport(l);
	}
}
