/*
 * Each run takes a fresh snapshot of the plugin's npcs. It sends idle guardians back to base and
 * passes the first flagged living entity within each guardian's radius to GuardianNPCData.target,
 * which starts the repeating attack task. Players match by name flag or, with factions on, their
 * faction's flag; other entities match by type.
 */
package net.nortetro.type.guardian;

import com.massivecraft.factions.FPlayers;

import java.util.Arrays;
import java.util.List;

import net.nortetro.NPCData;
import net.nortetro.NPCTypeManager;
import net.nortetro.NorteTro;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class GuardianTicker implements Runnable {

	private NorteTro	plugin;
	private NPCData[]		npcs;

	public GuardianTicker(NorteTro plugin) {
		this.plugin = plugin;
		this.npcs = plugin.npcs.clone();
	}

	@Override
	public void run() {
		// The array is cloned again on every run, so npcs added since construction are seen.
		this.npcs = plugin.npcs.clone();
		for (int n = 0; n < npcs.length; n++) {
			NPCData npc = npcs[n];
			if (npcs[n] == null || npc.npc.getBukkitEntity().isDead() || !NPCTypeManager.isGuardian(npc)) continue;
			GuardianNPCData gnpc = (GuardianNPCData) npc;
			List<Entity> entities = gnpc.npc.getBukkitEntity().getNearbyEntities(gnpc.getRadius(), gnpc.getRadius(), gnpc.getRadius());
			// A squared distance above 1 means more than one block from base; attacking guardians
			// are left to their attack task.
			if (!gnpc.isAttacking() && gnpc.getLocation().distanceSquared(gnpc.getBaseLocation()) > 1) {
				gnpc.npc.walkTo(gnpc.getBaseLocation());
			}
			if (entities.size() > 0) {
				Entity[] ents = Arrays.copyOf(entities.toArray(), entities.size(), Entity[].class);
				for (int i = 0; i < ents.length; i++) {
					Entity e = ents[i];
					if (!(e instanceof LivingEntity)) continue;
					LivingEntity le = (LivingEntity) e;
					if (le.getType().equals(EntityType.PLAYER)) {
						Player pl = (Player) le;
						if (!gnpc.shouldAttack(pl)) {
							if (!NorteTro.useFactions || !gnpc.shouldAttack(FPlayers.i.get(pl).getFaction())) continue;
						}
					}
					else if (!gnpc.shouldAttack(le.getType())) {
						continue;
					}
					// Once one target starts an attack, isAttacking is true, so later matches in
					// this pass are skipped.
					if (!gnpc.isAttacking()) {
						gnpc.target(le);
					}
				}
			}
		}
	}
}
