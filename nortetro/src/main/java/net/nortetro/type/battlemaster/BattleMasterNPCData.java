/*
 * Holds a BattleMaster NPC's data, passing the NPC, message lines, id, location, owner and chat
 * format straight to NPCData with nothing added.
 */
package net.nortetro.type.battlemaster;

import com.topcat.npclib.entity.HumanNPC;

import net.nortetro.NPCData;

import org.bukkit.Location;

/**
 * Stores the configuration data for BattleMaster NPCs
 */
public class BattleMasterNPCData extends NPCData {
   
   public BattleMasterNPCData(HumanNPC npc, String[] message, int id, Location location, String owner, String chatFormat) {
      super(npc, message, id, location, owner, chatFormat);
   }

}
