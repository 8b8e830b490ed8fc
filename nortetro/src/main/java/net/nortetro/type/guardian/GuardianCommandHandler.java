/*
 * Runs the /guardian subcommands for whichever NPC the sending player has selected: help, toggle,
 * addflag, remflag, flags, allflags and aggro. Each NPC-specific branch resolves the selection
 * through the plugin, checks the guardian type with NPCTypeManager before casting to
 * GuardianNPCData, and then edits or reports that NPC's flags. Flags take three forms: p:name for
 * a player, f:tag for a faction and a bare EntityType name, and addflag and remflag parse them the
 * same way. Returning false lets Bukkit print the command usage; every other path returns true.
 */
package net.nortetro.type.guardian;

import com.massivecraft.factions.Faction;
import com.massivecraft.factions.Factions;

import java.util.logging.Logger;

import net.nortetro.ConfigFile;
import net.nortetro.NPCData;
import net.nortetro.NPCTypeManager;
import net.nortetro.NorteTro;
import net.nortetro.util.EconomyHelper;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

/**
 * Handles commands for guardian based NPCs.
 */
public class GuardianCommandHandler implements CommandExecutor {

	/**
	 * Warnings for non-player senders go to this server logger, not to the sender.
	 */
	private Logger log = Logger.getLogger("Minecraft");
	private NorteTro plugin;

	/**
	 * The plugin is kept to reach the player's selected NPC and its data on every command.
	 */
	public GuardianCommandHandler(NorteTro plugin) {
		this.plugin = plugin;
	}

	/**
	 * Dispatches on the first argument, ignoring case; an empty argument list returns false so
	 * Bukkit shows the usage text.
	 */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

		// get player
		Player player = null;
		// A console or command block sender makes the cast throw, which is caught below so the
		// command ends with true and no usage text.
		try {
			player = (Player)sender;
		}
		catch (Exception e) {
			log.warning("[NorteTro] Only players can do that!");
			return true;
		}

		// bad command
		if (args.length < 1)
			return false;

		if (args[0].equalsIgnoreCase("help")) { // help
			showHelp(player);
		}
		
		else if (args[0].equalsIgnoreCase("toggle")) { // toggle guardian
			
			// null check
			if (plugin.getPlayersSelectedNpc(player) == null) {
				player.sendMessage(ChatColor.RED + "You need to select an NPC first!");
				return true;
			}
			
			// get npcdata
			NPCData data = plugin.getNpcInfo(plugin.getPlayersSelectedNpc(player));
			
			// already guardian
			if (NPCTypeManager.isGuardian(data)) {
				player.sendMessage(ChatColor.RED + "That NPC is already a guardian!");
				return true;
			}
			
			// payment
			if (!EconomyHelper.chargePlayer(plugin, player, ConfigFile.toggleGuardian))
				return true;
			
			// success
			NPCTypeManager.convertToGuardian(data);
			// Reached only after the selection and type checks pass and chargePlayer returns true,
			// so a refused charge leaves the NPC unchanged.
			player.sendMessage(ChatColor.YELLOW + data.getName() + ChatColor.GREEN + " is now a guardian!");
		}
		
		else if (args[0].equalsIgnoreCase("addflag")) { // Add flag
			// addflag needs a flag argument; without one it returns false for the usage message.
			if (args.length < 2)
				return false;
			
			// null check
			if (plugin.getPlayersSelectedNpc(player) == null) {
				player.sendMessage(ChatColor.RED + "You need to select an NPC first!");
				return true;
			}
			
			// get npcdata
			NPCData data = plugin.getNpcInfo(plugin.getPlayersSelectedNpc(player));
			if (!NPCTypeManager.isGuardian(data)) {
				player.sendMessage(ChatColor.RED + "That NPC is not a guardian");
				return true;
			}
			// The cast holds only because the isGuardian check above returned true for this data.
			GuardianNPCData guard = (GuardianNPCData) data;
			
			EntityType type = null;
			String flag = null;
			
			// check for player or faction
			if (args[1].startsWith("p:") || args[1].startsWith("f:")) {
				
				// player
				if (args[1].startsWith("p:")) {
					// replace removes every p: in the argument, so p:Alex becomes Alex before the
					// online player lookup; an offline or unknown name is rejected.
					args[1] = args[1].replace("p:", "");
					Player plyr = Bukkit.getPlayer(args[1]);
					if (plyr == null) {
						player.sendMessage(ChatColor.RED + "Player not found");
						return true;
					}
					// addPlayerFlag receives the Player object, while the confirmation echoes the
					// typed name with its prefix put back.
					guard.addPlayerFlag(plyr);
					flag = "p:" + args[1];
				}
				
				// faction
				else {
					args[1] = args[1].replace("f:", "");
					
					// The f: prefix is stripped the same way and the rest is looked up as a
					// faction tag, so f:Guards looks up Guards.
					Faction faction = Factions.i.getByTag(args[1]);
					if (faction == null) {
						player.sendMessage(ChatColor.RED + "Faction not found");
						return true;
					}
					guard.addFactionFlag(faction);
					flag = "f:" + args[1];
				}
				
			}
			
			// entity
			else {
				// Bare flags are upper-cased to match EntityType constant names, so zombie
				// resolves to ZOMBIE; unknown names throw IllegalArgumentException and are
				// reported.
				args[1] = args[1].toUpperCase();
				try {
					type = EntityType.valueOf(args[1]);
				}
				catch (IllegalArgumentException ex) {
					player.sendMessage(ChatColor.RED + "Invalid Flag");
					return true;
				}
				
				// not a valid flag
				if (type == null || !GuardianNPCData.isValidEntityFlag(type) || guard.shouldAttack(type)) {
					// Rejected here are types that isValidEntityFlag refuses and types the
					// guardian already attacks, so an entity flag cannot be added twice.
					player.sendMessage(ChatColor.RED + "Invalid Flag!");
					log.info("invalid");
					return true;
				}
				
				// success
				guard.addEntityFlag(type);
				// The confirmation uses the enum name, so the player sees the normalised form such
				// as ZOMBIE.
				flag = type.name();
			}
			
			player.sendMessage(ChatColor.GREEN + "The flag " + ChatColor.YELLOW + flag + ChatColor.GREEN + " has been added to " + ChatColor.YELLOW + data.getName());
		}
		
		else if (args[0].equalsIgnoreCase("remflag")) { // remove flag
			// remflag likewise returns false for usage when no flag is given.
			if (args.length < 2)
				return false;
			
			// null check
			if (plugin.getPlayersSelectedNpc(player) == null) {
				player.sendMessage(ChatColor.RED + "You need to select an NPC first!");
				return true;
			}
			
			// get npcdata
			NPCData data = plugin.getNpcInfo(plugin.getPlayersSelectedNpc(player));
			if (!NPCTypeManager.isGuardian(data)) {
				player.sendMessage(ChatColor.RED + "That NPC is not a guardian");
				return true;
			}
			GuardianNPCData guard = (GuardianNPCData)data;
			
			EntityType type = null;
			String flag = null;
			
			// Check if flag is player or faction
			if (args[1].startsWith("p:") || args[1].startsWith("f:")) {
				
				// player
				if (args[1].startsWith("p:")) {
					args[1] = args[1].replace("p:", "");
					// Player flags are checked and removed by name only, so unlike addflag the
					// player need not be online, but the name must already be flagged.
					if (!guard.shouldAttackPlayer(args[1])) {
						player.sendMessage(ChatColor.RED + "Invalid Flag");
						return true;
					}
					guard.removePlayerFlag(args[1]);
					flag = "p:" + args[1];
				}
				
				// faction
				else { 
					args[1] = args[1].replace("f:", "");
					// Faction flags hold the faction's id, so the tag is looked up first.
					Faction faction = Factions.i.getByTag(args[1]);
					// A tag that matches no faction, or a faction not flagged on this guardian, is
					// reported as an invalid flag.
					if (faction == null || !guard.shouldAttack(faction)) {
						player.sendMessage(ChatColor.RED + "Invalid Flag");
						return true;
					}
					guard.removeFactionFlag(faction);
					flag = "f:" + args[1];
				}
				
			}
			
			// entity
			else { 
				args[1] = args[1].toUpperCase();
				try {
					type = EntityType.valueOf(args[1]);
				}
				catch (IllegalArgumentException ex) {
					player.sendMessage(ChatColor.RED + "Invalid Flag");
					return true;
				}
				
				// not a valid type
				if (type == null || !GuardianNPCData.isValidEntityFlag(type) || !guard.shouldAttack(type)) {
					// Removal mirrors addflag in reverse: the type must be a valid entity flag and
					// already be attacked by this guardian.
					player.sendMessage(ChatColor.RED + "Invalid Flag");
					return true;
				}
				
				// success
				guard.removeEntityFlag(type);
				flag = type.name();
			}
			
			player.sendMessage(ChatColor.GREEN + "The flag " + ChatColor.YELLOW + flag + ChatColor.GREEN + " has been removed from " + ChatColor.YELLOW + data.getName());
		}
		
		else if (args[0].equalsIgnoreCase("flags")) { // Show flags
			
			// null check
			if (plugin.getPlayersSelectedNpc(player) == null) {
				player.sendMessage(ChatColor.RED + "You need to select an NPC first!");
				return true;
			}
			
			// get npcdata
			NPCData data = plugin.getNpcInfo(plugin.getPlayersSelectedNpc(player));
			if (!NPCTypeManager.isGuardian(data)) {
				player.sendMessage(ChatColor.RED + "That NPC is not a guardian");
				return true;
			}
			
			GuardianNPCData guard = (GuardianNPCData) data;
			// Listing is handed to the NPC data, which writes to the given player.
			guard.listFlags(player);
		}
		
		else if (args[0].equalsIgnoreCase("allflags")) { // List all guardian flags
			// allflags lists the available flags and needs no selected NPC or guardian check.
			GuardianNPCData.listAllFlags(player);
		}
		
		else if (args[0].equalsIgnoreCase("aggro")) { // Toggle aggro
			
			// null check
			if (plugin.getPlayersSelectedNpc(player) == null) {
				player.sendMessage(ChatColor.RED + "You need to select an NPC first!");
				return true;
			}
			
			// get npcdata
			NPCData data = plugin.getNpcInfo(plugin.getPlayersSelectedNpc(player));
			if (!NPCTypeManager.isGuardian(data)) {
				player.sendMessage(ChatColor.RED + "That NPC is not a guardian");
				return true;
			}
			GuardianNPCData guard = (GuardianNPCData)data;
			
			// toggle and success
			boolean aggro = guard.aggro();
			// aggro() flips the guardian's aggression, and its returned boolean is shown as the
			// new setting.
			player.sendMessage(ChatColor.GREEN + "Set " + ChatColor.YELLOW + data.getName() + "'s" + ChatColor.GREEN + " aggessivness to " + ChatColor.YELLOW + aggro);
		}

		// Unrecognised first arguments also reach here and return true, so they produce no usage
		// message.
		return true;
	}

	/**
	 * Sends the fixed help page as separate chat lines; it only reads the player, so it can be
	 * called on its own.
	 */
	public void showHelp(Player player) {

		ChatColor green = ChatColor.GREEN;
		ChatColor gold = ChatColor.GOLD;
		ChatColor yellow = ChatColor.YELLOW;
		ChatColor blue = ChatColor.BLUE;

		player.sendMessage(gold + "===== NorteTro Guardian Help =====");
		player.sendMessage(blue + "[] are required, <> are optional");
		player.sendMessage(yellow + "/guardian help " + "-- " + green + "Shows this help page");
		player.sendMessage(yellow + "/guardian toggle " + "-- " + green + "Converts the selected NPC into a guardian");
		player.sendMessage(yellow + "/guardian flags " + "-- " + green + "Shows all of the NPC's flags");
		player.sendMessage(yellow + "/guardian addflag [flag] " + "-- " + green + "Adds a flag to an NPC");
		player.sendMessage(yellow + "/guardian remflag [flag] " + "-- " + green + "Removes a flag from an NPC");
		player.sendMessage(yellow + "/guardian allflags " + "-- " + green + "Show a list of all available flags");
		player.sendMessage(yellow + "/guardian aggro " + "-- " + green + "Toggles the NPC's agressivness");
		player.sendMessage(gold + "======================================");
	}

}
