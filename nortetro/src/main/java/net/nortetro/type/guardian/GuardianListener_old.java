package net.nortetro.type.guardian;

import java.util.List;

import net.nortetro.NPCData;
import net.nortetro.NPCTypeManager;
import net.nortetro.NorteTro;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

/**
 * About every 50 ms until the plugin is disabled, its own thread has a task on the main server
 * thread poll every guardian. Within 5 blocks it walks toward flagged entity types, and once closer
 * than 2 blocks it deals 2 damage.
 */
public class GuardianListener_old extends Thread {

	NorteTro plugin;

	public GuardianListener_old(NorteTro instance) {
		plugin = instance;
	}

	public void run() {
		while (plugin.isEnabled()) {

			// Each pass moves and damages entities, so it runs as a task on the main server thread.
			plugin.getServer().getScheduler().runTask(plugin, new Runnable() {
				public void run() {
					NPCData[] npcs = plugin.npcs;
					for (int i = 0; i < npcs.length; i++) {
						if (!NPCTypeManager.isGuardian(npcs[i])) {
							continue;
						}
						GuardianNPCData npc = (GuardianNPCData) npcs[i];
						Entity npcEntity = npc.npc.getBukkitEntity();
						List<Entity> entities = npcEntity.getNearbyEntities(5D, 5D, 5D);
						if (entities.size() > 0) {
							for (Entity entity : entities) {
								if (npc.shouldAttack(entity.getType())) {
									if (getDistance(npc.npc.getBukkitEntity(), entity) < 2D) {
										npc.npc.walkTo(entity.getLocation());
										LivingEntity living = (LivingEntity) entity;
										living.damage(2D, npc.npc.getBukkitEntity());
										if (living.isDead() || living.getHealth() <= 0D) {
											npc.npc.walkTo(npc.getLocation());
										}
									}
									else {
										npc.npc.walkTo(entity.getLocation());
									}
								}
							}
						}
					}
				}
			});

			try {
				Thread.sleep(50);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Straight-line 3D distance. For example, dx 3 and dz 4 give a horizontal 5, and with dy 12
	 * the result is 13.
	 */
	public double getDistance(Entity first, Entity second) {
		Location l1 = first.getLocation();
		Location l2 = second.getLocation();
		double hor = Math.sqrt(Math.pow(Math.abs(l1.getX() - l2.getX()), 2) + Math.pow(Math.abs(l1.getZ() - l2.getZ()), 2));
		double ver = Math.abs(l1.getY() - l2.getY());
		return Math.sqrt(Math.pow(hor, 2) + Math.pow(ver, 2)); //thanks Pythagorus
	}
}
