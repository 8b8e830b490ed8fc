package net.nortetro.api.event;

import net.nortetro.NPCData;

import org.bukkit.inventory.ItemStack;

/**
 * Called whenever an NPC's item in hand is changed
 */
public class NPCItemChangeEvent extends NPCEvent {
   
   /**
    * Either item may be null. A null old item means the hand was empty, and a null new item means
    * the NPC was idled with nothing in hand.
    */
   private ItemStack oldItem;
   private ItemStack newItem;
   
   /**
    * Called whenever an NPC's item in hand is changed
    * @param data The data of the NPC whose item was changed
    * @param oldItem The item previously in the NPC's hand or null if there was none
    * @param newItem The new item put in the NPC's hand or null if they idled the item
    */
   public NPCItemChangeEvent(NPCData data, ItemStack oldItem, ItemStack newItem) {
      super(data);
      this.oldItem = oldItem;
      this.newItem = newItem;
   }
   
   /**
    * Gets the old item that was in an NPC's hand
    * @return The old items or null if there was none
    */
   public ItemStack getOldItem() {
      return this.oldItem;
   }
   
   /**
    * Gets the new item put in an NPC's hand
    * @return The new item or null if they were idled (no item in hand)
    */
   public ItemStack getNewItem() {
      return this.newItem;
   }
   
}
