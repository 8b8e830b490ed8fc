package net.nortetro.type.guardian;

import com.topcat.npclib.entity.HumanNPC;

import net.nortetro.NPCData;
import net.nortetro.NPCTypeManager;
import net.nortetro.NorteTro;

import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Wolf;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;

/**
 * Event Listener class used to catch guardian type events
 */
public class GuardianEventListener implements Listener {
	
	private NorteTro plugin;
	
	public GuardianEventListener(NorteTro plugin) {
		this.plugin = plugin;
	}
	
	/**
	 * Checks for when a guardian NPC dies so it can stop the repeating attack task
	 * and clear the targets of entities attacking it
	 * @param event The death event
	 */
	@EventHandler
	public void onEntityDeath(EntityDeathEvent event) {
		
		// npc check
		LivingEntity entity = event.getEntity();
		// Ignores deaths of entities that aren't NPCs, and of NPCs that aren't guardians.
		if (!plugin.manager.isNPC(entity))
			return;
		
		// npc get check
		HumanNPC npc = (HumanNPC) plugin.manager.getNPC(plugin.manager.getNPCIdFromEntity(entity));
		NPCData data = plugin.getNpcInfo(npc);
		if (!NPCTypeManager.isGuardian(data))
			return;
		GuardianNPCData guard = (GuardianNPCData)data;
		
		// cancel task that may be attacking repeatedly
		if (guard.isAttacking())
			guard.cancelTask();
		
		// clear wolves and monsters that are attacking them
		World world = data.npc.getBukkitEntity().getLocation().getWorld();
		
		// Scans only the NPC's own world. Only wolves and monsters have their target cleared, and
		// only when that target matches the dead NPC by unique id; all other mobs are left as they
		// are.
		for(LivingEntity ent : world.getLivingEntities()) {
			if (ent instanceof Wolf) {
				Wolf wolf = (Wolf) ent;
				if (wolf.getTarget() != null && wolf.getTarget().getUniqueId().equals(data.npc.getBukkitEntity().getUniqueId()))
					wolf.setTarget(null);
			}
			else if (ent instanceof Monster) {
				Monster monster = (Monster) ent;
				if (monster.getTarget() != null && monster.getTarget().getUniqueId().equals(data.npc.getBukkitEntity().getUniqueId()))
					monster.setTarget(null);
			}
		}
	}

}
