package net.nortetro.type.miner;

import com.topcat.npclib.entity.HumanNPC;

import net.nortetro.NPCData;

import org.bukkit.Location;

/**
 * Data of miner NPCs (type "miner" in npcs.yml); it adds no state of its own.
 */
public class MinerNPCData extends NPCData {

	public MinerNPCData(HumanNPC npc, String[] message, int id, Location location, String owner, String chatFormat) {
		super(npc, message, id, location, owner, chatFormat);
	}

}
