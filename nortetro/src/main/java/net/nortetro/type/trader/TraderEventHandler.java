/*
 * Responds to a right click on a trader NPC by trying to assign it a TraderTask. The owner gets a
 * stocking task and anyone else a transaction. When assignTask refuses, the player is told someone
 * else is trading. configure stores the plugin statically, and isConfigured reports whether that
 * has happened.
 */
package net.nortetro.type.trader;

import net.nortetro.NorteTro;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class TraderEventHandler {

	private static NorteTro plugin = null;
	
	public static void configure(NorteTro plugin){
		TraderEventHandler.plugin = plugin;
	}
	
	public static void onRightClick(TraderNPCData npc, Player p){
		if(npc.getOwner().equals(p.getName())){
			if(!npc.assignTask(new TraderTask(p, npc, true))){
				p.sendMessage(ChatColor.RED+"Another player is trading with that NPC right now");
			}
			else{
				p.sendMessage(ChatColor.BLUE +"Stocking "+npc.getName());
				p.sendMessage(ChatColor.BLUE +"==================================");
			}
		} else{
			if(!npc.assignTask(new TraderTask(p, npc, false))){
				p.sendMessage(ChatColor.RED+"Another player is trading with that NPC right now");
			} else{
				p.sendMessage(ChatColor.BLUE +"Transaction with "+npc.getName());
				p.sendMessage(ChatColor.BLUE +"==================================");
			}
		}
	}

	public static boolean isConfigured(){
		return plugin != null;
	}
	
}
