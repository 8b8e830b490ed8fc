package net.nortetro.type.guardian;

import com.massivecraft.factions.Faction;
import com.topcat.npclib.entity.HumanNPC;

import java.util.ArrayList;
import java.util.logging.Logger;

import net.nortetro.NPCData;
import net.nortetro.NPCTypeManager;
import net.nortetro.NorteTro;
import net.nortetro.NorteTroException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.scheduler.BukkitTask;

public class GuardianNPCData extends NPCData {

	/**
	 * One slot per valid type, with null marking an empty slot. AVAILABLE_ENTITY_FLAGS is static, so
	 * it is already filled when this instance field is sized.
	 */
	private EntityType[]			entityFlags	= new EntityType[AVAILABLE_ENTITY_FLAGS.length];
	private ArrayList<String>		playerFlags	= new ArrayList<String>();
	private ArrayList<String>		factionFlags	= new ArrayList<String>();

	public static final EntityType[] AVAILABLE_ENTITY_FLAGS = new EntityType[] {
		EntityType.BAT, EntityType.BLAZE, EntityType.CAVE_SPIDER, EntityType.CHICKEN, EntityType.COW, EntityType.CREEPER, EntityType.ENDER_DRAGON, EntityType.ENDERMAN, EntityType.GHAST, EntityType.GIANT,
		EntityType.IRON_GOLEM, EntityType.MAGMA_CUBE, EntityType.MUSHROOM_COW, EntityType.OCELOT, EntityType.PIG, EntityType.PIG_ZOMBIE, EntityType.SHEEP, EntityType.SILVERFISH, EntityType.SKELETON,
		EntityType.SLIME, EntityType.SNOWMAN, EntityType.SPIDER, EntityType.SQUID, EntityType.VILLAGER, EntityType.WITHER, EntityType.WOLF, EntityType.ZOMBIE
	};

	private int					radius;
	private Location				base;
	public LivingEntity			target;
	private boolean				aggro		= false;
	private boolean				attacking		= false;
	private BukkitTask			attackTask;
	private boolean				runAttackLoop	= true;

	private static final boolean	DEBUG_ATTACK	= false;
	private static final Logger	log			= Logger.getLogger("Minecraft");

	public GuardianNPCData(HumanNPC npc, String[] message, int id, Location location, String owner, String chatFormat, int radius) {
		super(npc, message, id, location, owner, chatFormat);

		target = null;

		this.radius = radius;
		// The base is read from the live entity at construction, not from the location argument.
		this.base = npc.getBukkitEntity().getLocation();
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public int getRadius() {
		return radius;
	}

	public boolean getAggro() { return aggro; }

	/**
	 * Toggles aggro and returns the new value.
	 */
	public boolean aggro() { return (aggro = !aggro); }

	public boolean shouldAttack(EntityType e) {
		// Types outside AVAILABLE_ENTITY_FLAGS never match, even if setFlags stored them.
		if (!isValidEntityFlag(e)) return false;
		for (int i = 0; i < entityFlags.length; i++)
			if (entityFlags[i] != null && entityFlags[i].equals(e))
				return true;
		return false;
	}

	public boolean shouldAttack(Player player) {
		return playerFlags.contains(player.getName());
	}

	public boolean shouldAttackPlayer(String player) {
		return playerFlags.contains(player);
	}

	public boolean shouldAttack(Faction faction) {
		return factionFlags.contains(faction.getId());
	}

	public boolean shouldAttackFaction(String faction) {
		return factionFlags.contains(faction);
	}

	/**
	 * The location the npc walks back to after it is done attacking an entity.
	 * 
	 * @return the location the npc had when it was created
	 */
	public Location getBaseLocation() {
		return base;
	}

	public boolean isAttacking() { return attacking; }

	/**
	 * Causes the npc to target and start attacking the given entity.
	 * Only works if the entity's type is flagged for this npc.
	 * 
	 * @param target
	 *           the target
	 */
	public void attack(LivingEntity target) {
		//If the npc should not attack the entity based on the npc's flag list, return. Players are
		//checked against the player and faction flags by the caller.
		if (!(target instanceof Player) && !shouldAttack(target.getType())) return;
		attacking = true;
		this.target = target;
		final int npcId = this.getId();
		// The first run is after 1 tick, then every 20 ticks, on the main thread, since it moves
		// and damages entities. Each run looks the npc up again by id rather than using this
		// instance.
		attackTask = Bukkit.getScheduler().runTaskTimer(NorteTro.getNorteTro(), new Runnable() {

			public void run() {
				NorteTro plugin = NorteTro.getNorteTro();
				NPCData npc = plugin.getNpcInfo((HumanNPC) plugin.manager.getNPC(String.valueOf(npcId)));
				if (npc == null || npc.npc.getBukkitEntity().isDead() || ((LivingEntity) npc.npc.getBukkitEntity()).getHealth() <= 0D)
				{
					cancelTask();
					return;
				}

				if (!NPCTypeManager.isGuardian(npc)) try {
					throw new NorteTroException("The NPC was not a guardian! Non-Guardian NPCs cannot attack! ID: " + npcId);
				}
				catch (NorteTroException e) {
					e.printStackTrace();
				}

				GuardianNPCData gnpc = (GuardianNPCData) npc;
				// After the target dies, runAttackLoop stays false, so later runs only wait for the
				// npc to be back within a block of its base, then cancel the task, which resets it.
				if (!gnpc.runAttackLoop) {
					if (gnpc.getLocation().distanceSquared(gnpc.base) <= 1) gnpc.cancelTask();
					return;
				}
				if (!gnpc.isAttacking()) {
					return;
				}
				Location npcLoc = gnpc.getLocation();
				Location targetLoc = gnpc.target.getLocation();
				// throws if the npc and the target are in different worlds
				npcLoc.distanceSquared(targetLoc);

				// When npc and target share a block, the npc tries x-1, x+1, z-1 and z+1 in turn,
				// each needing air at feet and head. If all four are blocked, the last step puts
				// retreat back on the npc's own block.
				if (npcLoc.getBlockX() == targetLoc.getBlockX() && npcLoc.getBlockY() == targetLoc.getBlockY() && npcLoc.getBlockZ() == targetLoc.getBlockZ()) {
					//npc and target are on the same block. Step aside to a free neighbouring block first.
					Location retreat = npcLoc.clone();
					retreat.setX(retreat.getX() - 1);
					Location retreatLevel2 = retreat.clone();
					retreatLevel2.setY(retreatLevel2.getY() + 1);
					if (!retreat.getBlock().getType().equals(Material.AIR) || !retreatLevel2.getBlock().getType().equals(Material.AIR)) {
						retreat.setX(retreat.getX() + 2);
						retreatLevel2 = retreat.clone();
						retreatLevel2.setY(retreatLevel2.getY() + 1);
						if (!retreat.getBlock().getType().equals(Material.AIR) || !retreatLevel2.getBlock().getType().equals(Material.AIR)) {
							retreat.setX(retreat.getX() - 1);
							retreat.setZ(retreat.getZ() - 1);
							retreatLevel2 = retreat.clone();
							retreatLevel2.setY(retreatLevel2.getY() + 1);
							if (!retreat.getBlock().getType().equals(Material.AIR) || !retreatLevel2.getBlock().getType().equals(Material.AIR)) {
								retreat.setZ(retreat.getZ() + 2);
								retreatLevel2 = retreat.clone();
								retreatLevel2.setY(retreatLevel2.getY() + 1);
								if (!retreat.getBlock().getType().equals(Material.AIR) || !retreatLevel2.getBlock().getType().equals(Material.AIR)) {
									retreat.setZ(retreat.getZ() - 1);
								}
							}
						}
					}
					gnpc.npc.walkTo(retreat);
					if (DEBUG_ATTACK) log.info("[NorteTro] Guardian Attack Task [" + gnpc.getId() + "] walking to: " + retreat.getX() + "," + retreat.getY() + "," + retreat.getZ());
				}

				// This is the squared horizontal distance, so 9 means 3 blocks; ydiff is plain
				// blocks.
				double distToTarget = getDistance(npcLoc, targetLoc, true);
				double ydiff = getDistance(npcLoc, targetLoc, false);
				// Closes in when more than 3 blocks away horizontally or 9 blocks vertically, and hits
				// only within 5 blocks horizontally and 25 vertically.
				if (distToTarget >= 9 || ydiff >= 9) {
					gnpc.npc.walkTo(gnpc.target.getLocation());
					if (DEBUG_ATTACK) log.info("[NorteTro] Guardian Attack Task [" + gnpc.getId() + "] walking to: " + gnpc.target.getLocation().getX() + "," + gnpc.target.getLocation().getY() + "," + gnpc.target.getLocation().getZ());
				}

				gnpc.npc.lookAtPoint(gnpc.target.getEyeLocation());
				if (distToTarget <= 25 && ydiff <= 25) {
					gnpc.target.damage(1D, gnpc.npc.getBukkitEntity());
					if (DEBUG_ATTACK) log.info("[NorteTro] Guardian Attack Task [" + gnpc.getId() + "] dealt 1 damage to entity ID: " + gnpc.target.getEntityId());
					gnpc.npc.animateArmSwing();
					// Announces the hit to other listeners as an ENTITY_ATTACK by the npc for 1
					// damage.
					EntityDamageByEntityEvent attackEvent = new EntityDamageByEntityEvent(gnpc.npc.getBukkitEntity(), gnpc.target, EntityDamageEvent.DamageCause.ENTITY_ATTACK, 1D);
					Bukkit.getPluginManager().callEvent(attackEvent);
				}

				// After a kill, further runs stop attacking and the npc is sent back to base; a later
				// run cancels the task once it is there.
				if (gnpc.target.isDead() || gnpc.target.getHealth() <= 0D) {
					gnpc.runAttackLoop = false;
					gnpc.npc.walkTo(gnpc.base);
					if (DEBUG_ATTACK) log.info("[NorteTro] Guardian Attack Task [" + gnpc.getId() + "] walking to base location: " + gnpc.base.getX() + "," + gnpc.base.getY() + "," + gnpc.base.getZ());
				}
			}

			/**
			 * Returns the squared horizontal distance if horizontal is true, otherwise the vertical difference.
			 */
			private double getDistance(Location p1, Location p2, boolean horizontal) {
				double x1 = p1.getX();
				double x2 = p2.getX();
				double y1 = p1.getY();
				double y2 = p2.getY();
				double z1 = p1.getZ();
				double z2 = p2.getZ();

				double dx = Math.abs(x1 - x2);
				double dy = Math.abs(y1 - y2);
				double dz = Math.abs(z1 - z2);

				// This is not square-rooted: dx 3 and dz 4 give 25, not 5.
				double distanceXZ = Math.pow(dx, 2) + Math.pow(dz, 2);
				return horizontal ? distanceXZ : dy;
			}
		}, 1, 20);
	}

	/**
	 * Cancels the task for attacking and resets the attacking state.
	 */
	public void cancelTask() {
		// Does nothing before any attack has started. It re-arms runAttackLoop so the next
		// attack's task will run.
		if (attackTask == null) return;
		attackTask.cancel();
		attacking = false;
		runAttackLoop = true;
	}

	/**
	 * Sets the target and starts attacking it, unless the npc is already attacking.
	 * 
	 * @param target
	 *           the target
	 */
	public void target(LivingEntity target) {
		// Only one target at a time; calls are ignored until cancelTask clears attacking.
		if (attacking) return;
		this.target = target;
		attack(this.target);
		if (DEBUG_ATTACK) log.info("[NorteTro] Guardian [" + getId() + "] with attacking task [" + attackTask + "] is set to attack entity ID: " + target.getEntityId());
	}

	public EntityType[] getFlags() { return entityFlags; }
	/**
	 * Replaces the whole array. A shorter array limits how many types addEntityFlag can hold.
	 */
	public void setFlags(EntityType[] flags) { this.entityFlags = flags; }
	public void addEntityFlag(EntityType e) {
		if (!isValidEntityFlag(e))
			return;
		for (int i = 0; i < entityFlags.length; i++)
			if (entityFlags[i] != null && entityFlags[i].equals(e))
				return;

		// Takes the first empty slot; if none is free, the type is silently not added.
		for (int i = 0; i < entityFlags.length; i++)
			if (entityFlags[i] == null) {
				entityFlags[i] = e;
				return;
			}
	}

	public void addFactionFlag(Faction f) {
		// Faction flags are stored by faction id, and player flags by player name.
		if (factionFlags.contains(f.getId()))
			return;
		factionFlags.add(f.getId());
	}

	public void addPlayerFlag(Player p) {
		if (playerFlags.contains(p.getName()))
			return;
		playerFlags.add(p.getName());
	}

	public void removeEntityFlag(EntityType e) {
		if (!isValidEntityFlag(e))
			return;
		// Clears every slot holding this type, not just the first.
		for (int i = 0; i < entityFlags.length; i++)
			if (entityFlags[i] != null && entityFlags[i].equals(e))
				entityFlags[i] = null;
	}

	public void removeFactionFlag(Faction f) {
		if (factionFlags.contains(f.getId()))
			factionFlags.remove(f.getId());
	}

	public void removePlayerFlag(Player p) {
		if (playerFlags.contains(p.getName()))
			playerFlags.remove(p.getName());
	}

	public void removeFactionFlag(String f) {
		if (factionFlags.contains(f))
			factionFlags.remove(f);
	}

	public void removePlayerFlag(String p) {
		if (playerFlags.contains(p))
			playerFlags.remove(p);
	}

	public void listFlags(Player p) {
		p.sendMessage(ChatColor.BLACK + "=== " + ChatColor.GRAY + getName() + "'s " + ChatColor.BLACK + "entityFlags ===");
		String s = "";
		for (int i = 0; i < entityFlags.length; i++)
			if (entityFlags[i] != null)
				s += entityFlags[i].name() + ", ";
		for (int i = 0; i < factionFlags.size(); i++)
			s += factionFlags.get(i) + " Faction, ";
		for (int i = 0; i < playerFlags.size(); i++)
			s += "Player " + playerFlags.get(i) + ", ";
		p.sendMessage(ChatColor.DARK_AQUA + s);
	}

	public static void listAllFlags(Player p) {
		p.sendMessage(ChatColor.BLACK + "=== All Flags ===");
		String s = "";
		for (int i = 0; i < AVAILABLE_ENTITY_FLAGS.length; i++)
			if (AVAILABLE_ENTITY_FLAGS[i] != null)
				s += AVAILABLE_ENTITY_FLAGS[i].name() + ", ";
		p.sendMessage(ChatColor.DARK_AQUA + s);
		p.sendMessage(ChatColor.AQUA + "In addition, you can flag players and factions using the flag " + ChatColor.BLUE + "p:[name]" + ChatColor.AQUA + " and " + ChatColor.BLUE + "f:[name]");
	}

	/**
	 * A null type returns false, because every listed entry is non-null.
	 */
	public static boolean isValidEntityFlag(EntityType e) {
		for (int i = 0; i < AVAILABLE_ENTITY_FLAGS.length; i++)
			if (AVAILABLE_ENTITY_FLAGS[i].equals(e))
				return true;
		return false;
	}
}
