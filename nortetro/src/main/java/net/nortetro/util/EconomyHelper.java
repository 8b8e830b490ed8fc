/*
 * Withdraws a price from a player's economy balance, returning false when the balance falls short.
 */
package net.nortetro.util;

import net.nortetro.ConfigFile;
import net.nortetro.NorteTro;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class EconomyHelper {
	
	public static boolean chargePlayer(NorteTro plugin, Player p, double price) {
		if(ConfigFile.useVault) {
			if(price>0.0 && NorteTro.useEconomy) {
				double balance = plugin.economy.getBalance(p.getName());
				if(balance-price<0.0) {
					// A balance of 3 and a price of 10 report a shortfall of 7.
					p.sendMessage(ChatColor.RED+"You need "+plugin.economy.format(Math.abs((balance-price)))+" more to do that");
					return false;
				}else{
					//Transaction - charge the player.
					plugin.economy.withdrawPlayer(p.getName(), price);
				}
			}
		}
		// A disabled economy or a non-positive price counts as success.
		return true;
	}

}
