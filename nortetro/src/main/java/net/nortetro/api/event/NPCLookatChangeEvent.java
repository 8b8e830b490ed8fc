package net.nortetro.api.event;

import net.nortetro.NPCData;

/**
 * Called whenever an NPC's lookatPlayer status (whether they look at a player's
 * location near them) is changed
 */
public class NPCLookatChangeEvent extends NPCEvent {
   
   /**
    * Only the new value is stored, so this event can only describe a flip of the lookat status.
    */
   private boolean look;
   
   /**
    * Called whenever an NPC's lookat status changes (whether or not they follow
    * the closest player's line of sight)
    * @param data The data of the NPC whose LOS was changed
    * @param look Whether they now look or not. False means they will not look
    */
   public NPCLookatChangeEvent(NPCData data, boolean look) {
      super(data);
      this.look = look;
   }
   
   /**
    * Gets the old LOS look status of the NPC
    * @return True if they used to look, false if they didn't
    */
   public boolean getOldLookatValue() {
      // Derived as the negation of the new value rather than stored. For example, look = true
      // gives false here.
      return !this.look;
   }
   
   /**
    * Gets the new LOS look status, whether the just now start or not
    * @return True if the now just look, false if they don't
    */
   public boolean getNewLookatValue() {
      return this.look;
   }
   
}
