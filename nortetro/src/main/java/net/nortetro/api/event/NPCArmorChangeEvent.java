package net.nortetro.api.event;

import net.nortetro.NPCData;

import org.bukkit.inventory.ItemStack;

/**
 * Called whenever an NPC's armor is changed
 */
public class NPCArmorChangeEvent extends NPCEvent {

	/**
	 * Only set by the single-slot constructor, so it stays null when all four slots are cleared.
	 */
	private ItemStack oldArmor;
	private ItemStack newArmor;
	/**
	 * Non-null only for a full clear, which is exactly what wasCleared tests.
	 */
	private ItemStack[] cleared;
	private int slot;
   
   /**
    * Called when one of the armor slots are changed
    * @param data The data of the NPC whose armor was changed
    * @param oldArmor The old armor item previously in the slot
    * @param newArmor The new item put in the armor slot (can be null)
    * @param slot The slot that was change. Can be a value between 0 and 3, with 0 being boots and 3 being helmets
    */
   public NPCArmorChangeEvent(NPCData data, ItemStack oldArmor, ItemStack newArmor, int slot) {
      super(data);
      this.oldArmor = oldArmor;
      this.newArmor = newArmor;
      this.slot = slot;
      // Set to null so wasCleared returns false for a single-slot change.
      this.cleared = null;
   }
   
   /**
    * Called when all four armor slots are cleared at once
    * @param data The data of the NPC whose armor was changed
    * @param cleared An array of ItemStacks that was in the armor slots, between 0 and 3, with 0 being boots and 3 being helmets
    */
   public NPCArmorChangeEvent(NPCData data, ItemStack[] cleared) {
      super(data);
      this.cleared = cleared;
      // -1 marks a full clear. oldArmor and newArmor are left null on this path, so their getters
      // return null.
      this.slot = -1;
   }
   
   /**
    * Gets the armor slot that was changed
    * @return The slot changed. Between 0 and 3, with 0 being boots and 3 being helmets. This
    * returns -1 if the entire armor was cleared
    */
   public int getSlot() {
      return this.slot;
   }
   
   /**
    * Gets whether the slots were cleared or a single slot was changed
    * @return True if all slots were cleared, false if a single slot was changed
    */
   public boolean wasCleared() {
      return this.cleared != null;
   }
   
   /**
    * Gets the old item in the armor slot
    * @return The previous item or null if all slots were cleared
    */
   public ItemStack getOldArmor() {
      return this.oldArmor;
   }
   
   /**
    * Gets whatever was in the armor slots when they were all cleared
    * @return An array of items from armor slots between 0 and 3 previously equipping them, with 0 being boots and 3 being helmets. This value is null if a single slot was changed instead
    */
   public ItemStack[] getClearedArmor() {
      return this.cleared;
   }
   
   /**
    * Gets the new item put in the armor slot
    * @return The equipped item or null if the armor was cleared
    */
   public ItemStack getNewArmor() {
      return this.newArmor;
   }
   
}
