package net.nortetro.api.event;

import net.nortetro.NPCData;

/**
 * Called whenever an NPC is renamed
 */
public class NPCRenameEvent extends NPCEvent {
   
   /**
    * Both names are stored exactly as given. Nothing here checks that they differ or are
    * non-empty.
    */
   private String oldName;
   private String newName;
   
   /**
    * Called whenever an NPC is renamed
    * @param data The data of the NPC whose name changed
    * @param oldName The old name of the NPC
    * @param newName The new name being applied
    */
   public NPCRenameEvent(NPCData data, String oldName, String newName) {
      super(data);
      this.oldName = oldName;
      this.newName = newName;
   }
   
   /**
    * Gets the old name that the NPC used to have
    * @return The old name
    */
   public String getOldName() {
      return this.oldName;
   }
   
   /**
    * Gets the new name the NPC has
    * @return The new name
    */
   public String getNewName() {
      return this.newName;
   }
   
}
