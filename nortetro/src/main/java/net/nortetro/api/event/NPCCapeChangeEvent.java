package net.nortetro.api.event;

import net.nortetro.NPCData;

/**
 * Called whenever an NPC's cape (the URL of the cape) is changed
 */
public class NPCCapeChangeEvent extends NPCEvent {
   
   /**
    * Both URLs are stored exactly as passed. Nothing here checks that they differ or that either
    * is non-null.
    */
   private String oldUrl;
   private String newUrl;
   
   /**
    * Called whenever an NPC's cape is changed (URL-wise)
    * @param data The data of the NPC whose cape was changed
    * @param oldUrl The old cape that was previously on
    * @param newUrl The new URL that's been set
    */
   public NPCCapeChangeEvent(NPCData data, String oldUrl, String newUrl) {
      super(data);
      this.oldUrl = oldUrl;
      this.newUrl = newUrl;
   }
   
   /**
    * Gets the old cape that was on
    * @return The old URL that was being used
    */
   public String getOldURL() {
      return this.oldUrl;
   }
   
   /**
    * Gets the URL of the new cape that was set 
    * @return The new URL that was set
    */
   public String getNewURL() {
      return this.newUrl;
   }
   
}
