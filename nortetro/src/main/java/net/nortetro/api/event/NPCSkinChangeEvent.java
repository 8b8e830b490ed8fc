package net.nortetro.api.event;

import net.nortetro.NPCData;

/**
 * Called whenever an NPC's skin URL is changed
 */
public class NPCSkinChangeEvent extends NPCEvent {
   
   /**
    * Both URLs are kept as passed. The event doesn't check that the new URL differs from the old
    * one or is non-null.
    */
   private String oldUrl;
   private String newUrl;
   
   /**
    * Called whenever an NPC's skin is changed (URL-wise)
    * @param data The data of the NPC whose skin was changed
    * @param oldUrl The old skin that was previously on
    * @param newUrl The new URL that's been set
    */
   public NPCSkinChangeEvent(NPCData data, String oldUrl, String newUrl) {
      super(data);
      this.oldUrl = oldUrl;
      this.newUrl = newUrl;
   }
   
   /**
    * Gets the old skin that was on
    * @return The old URL that was being used
    */
   public String getOldURL() {
      return this.oldUrl;
   }
   
   /**
    * Gets the URL of the new skin that was set 
    * @return The new URL that was set
    */
   public String getNewURL() {
      return this.newUrl;
   }
   
}
