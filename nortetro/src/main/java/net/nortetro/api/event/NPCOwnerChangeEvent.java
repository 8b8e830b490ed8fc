package net.nortetro.api.event;

import net.nortetro.NPCData;

/**
 * Called whenever the owner of an NPC changes
 */
public class NPCOwnerChangeEvent extends NPCEvent {
   
   /**
    * Owners are kept as names rather than Player objects, so they stay readable after the player
    * logs off. A null old owner means the NPC was unclaimed, and a null new owner means it was
    * disowned.
    */
   private String oldOwner;
   private String newOwner;
   
   /**
    * Called whenever the owner of an NPC changes, whether through a transfer, first 
    * claim, or a ownership steal
    * @param data The data of the NPC whose owner changed
    * @param oldOwner The old owner of the NPC or null if there wasn't one
    * @param newOwner The new owner of the NPC or null if it was just disowned or unclaimed
    */
   public NPCOwnerChangeEvent(NPCData data, String oldOwner, String newOwner) {
      super(data);
      this.oldOwner = oldOwner;
      this.newOwner = newOwner;
   }
   
   /**
    * Gets the name of the old owner of the NPC
    * @return The name of the old owner, not the owner themself because they may have logged off.
    */
   public String getOldOwner() {
      return this.oldOwner;
   }
   
   /**
    * Gets the name of the new owner of the NPC
    * @return The name of the new owner, not the owner themself because they may have logged off.
    * If the new owner is null, then the NPC was disowned
    */
   public String getNewOwner() {
      return this.newOwner;
   }
   
}
