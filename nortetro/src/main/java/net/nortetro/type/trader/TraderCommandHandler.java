/*
 * Handles the /trader command for the player's selected NPC: onCommand runs runCommand and prints
 * a usage hint whenever it returns false. runCommand first requires a player sender and, except
 * for help, a selected NPC; toggle converts that NPC to a trader, and every later subcommand needs
 * it to already be one. The rest edit the trader's buy or sell stock, flip its unlimited stock or
 * money flags, or move money between the player's economy account and the trader's balance.
 */
package net.nortetro.type.trader;

import java.util.ArrayList;
import java.util.logging.Logger;

import net.nortetro.NPCData;
import net.nortetro.NPCTypeManager;
import net.nortetro.NorteTro;
import net.nortetro.util.EconomyHelper;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TraderCommandHandler implements CommandExecutor {

	private Logger log = Logger.getLogger("Minecraft");
	private NorteTro plugin;
	/**
	 * Static list, reset to a new empty list by every constructor call.
	 */
	public static ArrayList<Player> invs;
	
	public TraderCommandHandler(NorteTro plugin){
		this.plugin = plugin;
		invs = new ArrayList<Player>();
	}
	
	
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if(!runCommand(sender, command, label, args)){
			sender.sendMessage("Invalid command usage! Use "+ChatColor.GREEN+"/trader help"+ChatColor.WHITE+" for help");
		}
	    // Always true, so Bukkit never adds its own usage text; the hint above takes its place.
	    return true; 
	}
	
	/**
	 * Returns false only for malformed arguments, which onCommand turns into the usage hint; every
	 * case that already sent its own message returns true.
	 */
	public boolean runCommand(CommandSender sender, Command command, String label, String[] args){
		Player p = null;
		
		// A non-player sender fails the cast, gets a console log line and returns true, so no
		// usage hint is sent.
		try{
			p = (Player) sender;
		} catch(Exception e){
			log.info("[NorteTro] You have to be a player to access that command!");
			return true;
		}
		
		if(args.length == 0) return false;
		
		if(args[0].equalsIgnoreCase("help")){
			showHelp(p);
			return true;
		}
		
		// Help is handled above so it works without a selected NPC.
		if(plugin.getPlayersSelectedNpc(p) == null){
			p.sendMessage(ChatColor.RED+"You need to select an NPC first!");
			return true;
		}
		
		NPCData data = plugin.getNpcInfo(plugin.getPlayersSelectedNpc(p));
		
		// Toggle comes before the trader test because it is what makes the NPC a trader.
		if(args[0].equalsIgnoreCase("toggle")){
			NPCTypeManager.convertToTrader(data);
			p.sendMessage(ChatColor.YELLOW+data.getName() + ChatColor.GREEN +" is now a trader!");
			return true;
		}
				
		if(!NPCTypeManager.isTrader(data)){
			p.sendMessage(ChatColor.RED + "That NPC is not a trader!");
			return true;
		}
		
		TraderNPCData trader = (TraderNPCData) data;
		
		// Expects buy or sell, a Material name and a price; for example "/trader add sell DIAMOND
		// 10" gives item DIAMOND, price 10.0 and type false.
		if(args[0].equalsIgnoreCase("add")){
			if(args.length < 4) return false;
			Material item = Material.getMaterial(args[2]);
			if(item == null){
				p.sendMessage(ChatColor.RED+"Invalid item name");
				return true;
			}
			double price;
			try{
				price = Double.parseDouble(args[3]);
			} catch(Exception e){return false;}
			// true = buying, false = selling
			boolean type;
			if(args[1].equalsIgnoreCase("buy")){
				type = true;
			} else if(args[1].equalsIgnoreCase("sell")){
				type = false;
			} else return false;
			
			if(!trader.addToStock(item, price, type)){
				// The item name is lowercased with underscores dropped, so DIAMOND_SWORD is shown
				// as diamondsword.
				p.sendMessage(ChatColor.RED+"That NPC is already "+args[1]+"ing "+item.name().toLowerCase().replaceAll("\\_", ""));
			} else{
				p.sendMessage(ChatColor.YELLOW + data.getName() + ChatColor.GREEN + " is now "+args[1] +"ing "+ChatColor.YELLOW+item.name().toLowerCase().replaceAll("\\_", "")+ChatColor.GREEN+" for "+ChatColor.YELLOW+plugin.economy.format(price));
			}
		} else if(args[0].equalsIgnoreCase("rem")){
			// Removal needs no price, so three arguments are enough.
			if(args.length < 3) return false;
			Material item = Material.getMaterial(args[2]);
			if(item == null){
				p.sendMessage(ChatColor.RED+"Invalid item name");
				return true;
			}
			boolean type;
			if(args[1].equalsIgnoreCase("buy")){
				type = true;
			} else if(args[1].equalsIgnoreCase("sell")){
				type = false;
			} else return false;
			
			if(!trader.removeFromStock(item, type)){
				p.sendMessage(ChatColor.RED+"That NPC is not "+args[1]+"ing "+item.name().toLowerCase().replaceAll("\\_", ""));
			} else{
				p.sendMessage(ChatColor.YELLOW + data.getName() + ChatColor.GREEN + " is no longer "+args[1] +"ing "+ChatColor.YELLOW+item.name().toLowerCase().replaceAll("\\_", ""));
			}
		} else if(args[0].equalsIgnoreCase("unlimitedstock")){
			// Reads the current flag and stores its opposite, so each call flips it.
			boolean newValue = !trader.isStockUnlimited();
			trader.setUnlimitedStock(newValue);
			p.sendMessage(ChatColor.YELLOW + data.getName() + ChatColor.GREEN + " "+(newValue? "now has" : "no longer has")+" unlimited stock");
		} else if(args[0].equalsIgnoreCase("unlimitedmoney")){
			boolean newValue = !trader.isMoneyUnlimited();
			trader.setUnlimitedMoney(newValue);
			p.sendMessage(ChatColor.YELLOW + data.getName() + ChatColor.GREEN + " "+(newValue? "now has" : "no longer has")+" unlimited money");
		} else if(args[0].equalsIgnoreCase("money")){
			// Every money action needs a second argument; show needs no amount.
			if(args.length < 2) return false;
			
			if(args[1].equalsIgnoreCase("show")){
				p.sendMessage(ChatColor.YELLOW + data.getName() + ChatColor.GREEN + " has "+ChatColor.YELLOW+plugin.economy.format(trader.getMoney()));
			} else if(args[1].equalsIgnoreCase("give")){
				if(args.length < 3) return false;
				double amount;
				try{
					amount = Double.parseDouble(args[2]);
				} catch(Exception e){
					return false;
				}
				// Zero and negative amounts count as misuse.
				if(amount <= 0) return false;
				// The trader is credited only after chargePlayer succeeds; on failure the command
				// ends here with no further message.
				if(!EconomyHelper.chargePlayer(plugin, p, amount)) return true;
				
				trader.setMoney(amount + trader.getMoney());
				p.sendMessage(ChatColor.GREEN +"Gave "+ChatColor.YELLOW+plugin.economy.format(amount)+ChatColor.GREEN+" to "+ChatColor.YELLOW+data.getName());
			} else if(args[1].equalsIgnoreCase("take")){
				if(args.length < 3) return false;
				double amount;
				try{
					amount = Double.parseDouble(args[2]);
				} catch(Exception e){
					return false;
				}
				if(amount <= 0) return false;
				// Only take checks ownership; any player may give.
				if(!trader.getOwner().equals(p.getName())){
					p.sendMessage(ChatColor.RED + "Only the owner of the npc can take its money");
					return true;
				}
				// Taking exactly the whole balance passes this check and leaves the trader at 0.
				if(amount > trader.getMoney()){
					p.sendMessage(ChatColor.GRAY + "- The Trader Does Not Have Enough Money -");
					return true;
				}
				
				// The trader is debited first, then the same amount is deposited to the player.
				trader.setMoney(trader.getMoney() - amount);
				plugin.economy.depositPlayer(p.getName(), amount);
				p.sendMessage(ChatColor.GREEN +"Took "+ChatColor.YELLOW+plugin.economy.format(amount)+ChatColor.GREEN+" from "+ChatColor.YELLOW+data.getName());
			}
		} else{ 
		  return false;
		}
		
		return true;
	}
	
	/**
	 * Prints the command list, colour-coded by role: gold frame, yellow syntax, green description.
	 */
	private void showHelp(Player p){
		ChatColor g = ChatColor.GREEN;
		ChatColor d = ChatColor.GOLD;
		ChatColor y = ChatColor.YELLOW;
		ChatColor b = ChatColor.BLUE;
		
		p.sendMessage(d+ "===== NorteTro Trader Help =====");
		p.sendMessage(b+ "[] are required, <> are optional");
		p.sendMessage(y + "/trader help -- "+ g+ "Shows this help page");
		p.sendMessage(y + "/trader toggle -- "+ g+ "Makes the NPC a trader");
		p.sendMessage(y + "/trader add [buy|sell] [item name] [price] -- "+g+"Adds the item to the list of items the trader is buying/selling");
		p.sendMessage(y + "/trader rem [buy|sell] [item name] -- "+g+"Removes the item from the list of items the trader is buying/selling");
		p.sendMessage(y+"/trader unlimitedstock -- "+g+"Toggles whether the trader has unlimited stock");
		p.sendMessage(y+"/trader unlimitedmoney -- "+g+"Toggles whether the trader has unlimited money");
		p.sendMessage(y+"/trader money [give|take] [amount] -- "+g+"Gives/Takes money to/from the trader");
		p.sendMessage(y+"/trader money show -- "+g+"Shows the trader's balance");
		
		p.sendMessage(g+ "The owner of the npc can stock the NPC by right clicking it");
		
		p.sendMessage(d+ "====================================");
	}

}
