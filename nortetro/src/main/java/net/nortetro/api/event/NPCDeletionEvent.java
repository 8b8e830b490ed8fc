package net.nortetro.api.event;

import net.nortetro.NPCData;

import org.bukkit.entity.Player;

/**
 * Called whenever an NPC is deleted
 */
public class NPCDeletionEvent extends NPCEvent {
	
	/**
	 * Stored as passed. Apart from the NPC data held by NPCEvent, this is the event's only detail.
	 */
	private Player player;
   
   /**
    * Called whenever an NPC is deleted
    * @param data The data of the NPC being deleted
    * @param player The player who deleted the NPC
    */
   public NPCDeletionEvent(NPCData data, Player player) {
      super(data);
      this.player = player;
   }
   
   /**
    * Gets the player who deleted an NPC
    * @return The player who deleted the NPC
    */
   public Player getPlayer() {
      return this.player;
   }
   
}
