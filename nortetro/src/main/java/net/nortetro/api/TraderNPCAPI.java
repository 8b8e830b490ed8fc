package net.nortetro.api;

import net.nortetro.NorteTro;
import net.nortetro.type.trader.TraderNPCData;
import net.nortetro.type.trader.TraderTask;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.Plugin;

/**
 * API class to interact with Trader NPCs, for other plugins
 */
public class TraderNPCAPI {
   
   /**
    * Stays null when the plugin can't be found or null was passed in; wasInitiatedSuccessfully
    * reports exactly this.
    */
   private NorteTro plugin;
   
   public TraderNPCAPI() {
      // Looks the plugin up by its registered name, so this returns early and leaves the field
      // null if no plugin by that name is loaded.
      Plugin plugin = Bukkit.getPluginManager().getPlugin("NorteTro");
      if(plugin == null)
         return;
      this.plugin = (NorteTro)plugin;
   }
   
   /**
    * Use this constructor if you can get a reference to the plugin from the onEnable() method
    * instead of relying on the built-in method
    * @param plugin The plugin reference
    */
   public TraderNPCAPI(NorteTro plugin) {
      if(plugin == null)
         return;
      this.plugin = plugin;
   }
   
   /**
    * Check whether the trader api was initiated successfully
    * @return True if the trader API was initiated
    */
   public boolean wasInitiatedSuccessfully() {
      return this.plugin != null;
   }
   
   /**
    * Gets the player interacting with a trader NPC
    * @param npc The NPC data to check
    * @return The player interacting with the NPC or null if no one is
    */
   public Player getPlayerTradingWithNPC(TraderNPCData npc) {
      // The task lookups are static on TraderTask and never touch the plugin field, so these
      // getters run even when initiation failed. A null task means no trade is in progress.
      return TraderTask.getNpcsTask(npc) == null ? null : TraderTask.getNpcsTask(npc).getPlayer();
   }
   
   /**
    * Gets the NPC, if any, currently interacting with a player
    * @param player The player to check
    * @return The NPC trading with the player or null if there is none
    */
   public TraderNPCData getNPCTradingWithPlayer(Player player) {
      return TraderTask.getPlayerTask(player) == null ? null : TraderTask.getPlayerTask(player).getTrader();
   }
   
   /**
    * Gets the inventory view of the trading inventory associated to a player interacting with a trader NPC
    * @param player The player to check
    * @return The view of the trading inventory or null if there wasn't one
    */
   public InventoryView getTradeInventoryView(Player player) {
      return TraderTask.getPlayerTask(player) == null ? null : TraderTask.getPlayerTask(player).getInventoryView();
   }
   
   /**
    * Gets the inventory view of a the trading inventory of a trader NPC
    * @param npc The trader NPC
    * @return The view of the trading iventory or null if it couldn't find the trading task for that NPC
    */
   public InventoryView getTradeInventoryView(TraderNPCData npc) {
      return TraderTask.getNpcsTask(npc) == null ? null : TraderTask.getNpcsTask(npc).getInventoryView();
   }
   
}
