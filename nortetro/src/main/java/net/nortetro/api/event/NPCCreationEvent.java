package net.nortetro.api.event;

import net.nortetro.NPCData;

import org.bukkit.entity.Player;

/**
 * Called whenever an NPC is created
 */
public class NPCCreationEvent extends NPCEvent {
	
	private Player player;
	/**
	 * True for /npc craft and false for /npc create. Both paths record the player who created the
	 * NPC.
	 */
	private boolean crafted;
   
   /**
    * Called whenever a player creates an NPC
    * @param data The data of the created NPC
    * @param player The player that created the NPC
    * @param crafted Whether the NPC was crafted using /npc craft or /npc create
    */
   public NPCCreationEvent(NPCData data, Player player, boolean crafted) {
      super(data);
      this.player = player;
      this.crafted = crafted;
   }
   
   /**
    * Gets the player that created this NPC
    * @return The player who created the NPC
    */
   public Player getPlayer() {
      return this.player;
   }
   
   /**
    * Gets whether the NPC was /npc crafted or /npc created
    * @return True if the NPC was created from a craft event, false if it was a /npc create
    */
   public boolean wasCrafted() {
      return this.crafted;
   }
   
}
