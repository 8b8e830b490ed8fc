/*
 * Runs the /mailman command for players. Most subcommands take the NPC the player has selected
 * through the plugin, check a permission and the mailman's link and registration state, and then
 * act on it. Registering, unregistering and sending call MailManNPCData methods that return JSON
 * replies, and the "error" and "response" keys in those replies decide what the player is told.
 * Received letters are kept in the static mail map, keyed by player name and mailman ID. The check
 * subcommand lists a box, read shows one letter, and getNextLetterID takes the next index from the
 * box size. Toggle and send charge the player through EconomyHelper before anything changes.
 */
package net.nortetro.type.mailman;

import com.topcat.npclib.entity.HumanNPC;

import java.util.HashMap;
import java.util.Map;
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
import org.bukkit.entity.Player;
import org.json.JSONException;
import org.json.JSONObject;

public class MailManCommandHandler implements CommandExecutor {

	private NorteTro plugin;

	/**
	 * This variable stores every piece of mail sent to every player at every
	 * connected mail man
	 * String: (player name)|(connected mailman ID)
	 * Letter[]
	 */
	public static Map<String, Letter[]> mail;
	/**
	 * Shared server logger; error replies from the remote side are written here together with the
	 * command name and subcommand.
	 */
	private static final Logger log = Logger.getLogger("Minecraft");

	public MailManCommandHandler(NorteTro plugin) {
		this.plugin = plugin;

		// The map is static, so constructing a new handler replaces the mailboxes for all code
		// that reads this field; it starts empty, and a missing key means no letters.
		mail = new HashMap<String, Letter[]>();
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// runCommand returns false only when the subcommand or its required arguments are missing;
		// those cases get the syntax hint here. This method always returns true, so Bukkit never
		// prints its own usage text.
		if (runCommand(sender, command, label, args)) {
			return true;
		}
		sender.sendMessage(ChatColor.RED + "Invalid command syntax! Use " + ChatColor.BLACK + "/mailman help" + ChatColor.RED + " for help.");
		return true;
	}

	private boolean runCommand(CommandSender sender, Command command, String label, String[] args) {

		Player player = null;
		// If the sender is not a Player the cast throws, and only a console line is logged.
		try {
			player = (Player) sender;
		}
		catch (Exception e) {
			Logger.getLogger("Minecraft").info("[NorteTro] You have to be a player to do that!");
			return true;
		}

		// A command with no subcommand gets the syntax hint. An unknown subcommand matches no
		// branch and reaches the final return true, so the player sees nothing.
		if (args.length < 1) {
			return false;
		}
		if (args[0].equalsIgnoreCase("info")) {

			// Each subcommand except help checks its own permission node under NorteTro.mailman
			// before it looks at the selected NPC.
			if (!NorteTro.playerHasPermission(player, "NorteTro.mailman.info")) {
				player.sendMessage(ChatColor.RED + "You do not have permission to do that");
				return true;
			}

			HumanNPC npc = plugin.getPlayersSelectedNpc(player);
			if (npc == null) {
				player.sendMessage(ChatColor.RED + "You need to select an NPC first");
				return true;
			}

			NPCData npcdata = plugin.getNpcInfo(npc);
			if (!NPCTypeManager.isMailMan(npcdata)) {
				player.sendMessage(ChatColor.RED + "That NPC is not a mailman!");
				return true;
			}

			MailManNPCData mdata = (MailManNPCData) npcdata;

			// A mailman that is linked but not registered is refused first. An unlinked mailman
			// then gets the link-delay notice, whether or not it is registered.
			if (mdata.isLinked() && !mdata.isRegistered()) {
				player.sendMessage(ChatColor.RED + "That NPC is not registered!");
				return true;
			}

			if (!mdata.isLinked()) {
				player.sendMessage(ChatColor.RED + "That mailman is not linked! Remember, it may take up to 2 minutes for your link to take effect.");
				return true;
			}

			player.sendMessage(mdata.getName());
			player.sendMessage("=================");
			player.sendMessage("MMID: " + mdata.getMMID());
			player.sendMessage("NPCID: " + mdata.getId());
			player.sendMessage("ENPCID: " + mdata.getExternalNPCID());
			player.sendMessage("ESID: " + mdata.getServer());

		}
		// This test is not chained to the info branch, so after info runs, args[0] is tested again
		// here and down the else-if chain. Nothing matches "info", so control reaches the final
		// return.
		if (args[0].equalsIgnoreCase("help")) {
			showHelp(player);
			return true;
		}
		else if (args[0].equalsIgnoreCase("getip")) {

			if (!NorteTro.playerHasPermission(player, "NorteTro.mailman.getip")) {
				player.sendMessage(ChatColor.RED + "You do not have permission to do that");
				return true;
			}

			String ip = NorteTro.ip;
			String port = "";
			// The port is shown only when it differs from the default 25565; a server on port
			// 25570 prints the IP followed by ":25570".
			if (Bukkit.getPort() != 25565) {
				port = ":" + Bukkit.getPort();
			}
			player.sendMessage(ChatColor.GREEN + "Your server's IP is " + ChatColor.YELLOW + ip + port);

		}
		else if (args[0].equalsIgnoreCase("toggle")) {

			if (!NorteTro.playerHasPermission(player, "NorteTro.mailman.toggle")) {
				player.sendMessage(ChatColor.RED + "You do not have permission to do that");
				return true;
			}

			HumanNPC npc = plugin.getPlayersSelectedNpc(player);
			if (npc == null) {
				player.sendMessage(ChatColor.RED + "You need to select an NPC first");
				return true;
			}

			NPCData npcdata = plugin.getNpcInfo(npc);
			// Toggle only converts NPCs that are not mailmen yet. The conversion happens only
			// after chargePlayer succeeds; when it returns false, this handler sends no further
			// message.
			if (NPCTypeManager.isMailMan(npcdata)) {
				player.sendMessage(ChatColor.RED + "That NPC is already a mailman!");
				return true;
			}

			if (!EconomyHelper.chargePlayer(plugin, player, ConfigFile.toggleMailman)) {
				return true;
			}

			NPCTypeManager.convertToMailMan(npcdata);
			player.sendMessage(ChatColor.YELLOW + npcdata.getName() + ChatColor.GREEN + " is now a " + ChatColor.YELLOW + "MailMan");

		}
		else if (args[0].equalsIgnoreCase("register")) {

			// The argument count is checked before permission, so a short register command gets
			// the syntax hint even from a player without the node.
			if (args.length < 3) {
				return false;
			}

			String remoteIP = args[1];
			String remoteID = args[2];

			if (!NorteTro.playerHasPermission(player, "NorteTro.mailman.register")) {
				player.sendMessage(ChatColor.RED + "You do not have permission to do that");
				return true;
			}

			HumanNPC npc = plugin.getPlayersSelectedNpc(player);
			if (npc == null) {
				player.sendMessage(ChatColor.RED + "You need to select an NPC first");
				return true;
			}

			NPCData npcdata = plugin.getNpcInfo(npc);
			if (!NPCTypeManager.isMailMan(npcdata)) {
				player.sendMessage(ChatColor.RED + "That NPC is not a mailman!");
				return true;
			}

			MailManNPCData mdata = (MailManNPCData) npcdata;

			if (mdata.isRegistered()) {
				player.sendMessage(ChatColor.RED + "That NPC is already registered!");
				return true;
			}

			String ip = "";
			String port = "";
			if (remoteIP.split(":").length > 1) {
				ip = remoteIP.split(":")[0];
				port = remoteIP.split(":")[1];
			}
			else {
				ip = remoteIP;
				port = "25565";
			}

			JSONObject json = null;
			String error = null;
			try {

				// A null reply counts as success. Any error other than ALREADY_REGISTERED is
				// logged to the console and ends the command with a generic message to the player.
				json = mdata.register(remoteID, ip, port);

				if (json != null) {

					if (json.has("error") && !json.getString("error").equals("ALREADY_REGISTERED")) {
						player.sendMessage(ChatColor.RED + "An error has occurred in performing your command. Please check the server console for details.");
						log.info("[NorteTro] An error has occurred when performing the command '/" + command.getName() + " " + args[0] + "': " + json.getString("error"));
						return true;
					}

					// A reply is returned only with an "error" key; here it is ALREADY_REGISTERED.
					error = json.getString("error");

				}

			}
			catch (JSONException e) {
				// A non-null reply without an "error" key makes getString throw, so that case also
				// ends here with the generic message.
				player.sendMessage(ChatColor.RED + "An error has occurred in performing your command. Please check the server console for details.");
				e.printStackTrace();
				return true;
			}

			// error stays null only when register returned null, and that case is reported as a
			// successful link to the given NPC ID and address.
			if (error == null) {
				player.sendMessage(ChatColor.YELLOW + npcdata.getName() + ChatColor.GREEN + " is now registered to the NPC with the id " + ChatColor.YELLOW + remoteID + ChatColor.GREEN + " on " + ChatColor.YELLOW + remoteIP);
				return true;
			}

			if (error.equals("INVALID_IP_ADDRESS")) {
				player.sendMessage(ChatColor.RED + "Invalid IP address");
				return true;
			}

			// ALREADY_REGISTERED is reported to the player as a restored registration, not as a
			// failure.
			if (error.equals("ALREADY_REGISTERED")) {
				player.sendMessage(ChatColor.RED + "That MailMan was already registered, but the local data was lost. The data was downloaded to your server, and your MailMan's data was successfully restored.");
				return true;
			}

		}
		else if (args[0].equalsIgnoreCase("unregister")) {

			if (!NorteTro.playerHasPermission(player, "NorteTro.mailman.unregister")) {
				player.sendMessage(ChatColor.RED + "You do not have permission to do that");
				return true;
			}

			HumanNPC npc = plugin.getPlayersSelectedNpc(player);
			if (npc == null) {
				player.sendMessage(ChatColor.RED + "You need to select an NPC first");
				return true;
			}

			NPCData npcdata = plugin.getNpcInfo(npc);
			if (!NPCTypeManager.isMailMan(npcdata)) {
				player.sendMessage(ChatColor.RED + "That NPC is not a mailman!");
				return true;
			}

			MailManNPCData mdata = (MailManNPCData) npcdata;

			// Unlike info, check and read, unregister does not require the mailman to be linked;
			// only the linked-but-unregistered case is refused.
			if (mdata.isLinked() && !mdata.isRegistered()) {
				player.sendMessage(ChatColor.RED + "That NPC is not registered!");
				return true;
			}

			try {

				JSONObject json = mdata.unregister();
				if (json.has("error")) {
					player.sendMessage(ChatColor.RED + "An error has occurred in performing your command. Please check the server console for details.");
					log.info("[NorteTro] An error has occurred when performing the command '/" + command.getName() + " " + args[0] + "': " + json.getString("error"));
					return true;
				}

			}
			catch (JSONException e) {
				// A JSON error while reading the reply is only printed, and the success message
				// below is still sent.
				e.printStackTrace();
			}

			player.sendMessage(ChatColor.YELLOW + npcdata.getName() + ChatColor.GREEN + " is now unregistered. The MailMan that " + ChatColor.YELLOW + npcdata.getName() + ChatColor.GREEN + " was connected to will be unregsitered aswell.");

		}
		else if (args[0].equalsIgnoreCase("send")) {
			if (args.length < 3) {
				return false;
			}

			String playerTo = args[1];
			String message = "";
			// Every word after the recipient gets a trailing space, so "/mailman send Bob hi
			// there" gives "hi there " with one space at the end. The check previews later cut off
			// that last character.
			for (int i = 2; i < args.length; i++) {
				message += args[i] + " ";
			}

			if (!NorteTro.playerHasPermission(player, "NorteTro.mailman.send")) {
				player.sendMessage(ChatColor.RED + "You do not have permission to do that");
				return true;
			}

			HumanNPC npc = plugin.getPlayersSelectedNpc(player);
			if (npc == null) {
				player.sendMessage(ChatColor.RED + "You need to select an NPC first");
				return true;
			}

			NPCData npcdata = plugin.getNpcInfo(npc);
			if (!NPCTypeManager.isMailMan(npcdata)) {
				player.sendMessage(ChatColor.RED + "That NPC is not a mailman!");
				return true;
			}

			MailManNPCData mdata = (MailManNPCData) npcdata;

			// Sending needs both registration and a link, checked in that order, and the player is
			// charged only after both checks pass.
			if (!mdata.isRegistered()) {
				player.sendMessage(ChatColor.RED + "That mailman is not registered");
				return true;
			}

			if (!mdata.isLinked()) {
				player.sendMessage(ChatColor.RED + "That mailman is not linked! Remember, it may take up to 2 minutes for your link to take effect.");
				return true;
			}

			if (!EconomyHelper.chargePlayer(plugin, player, ConfigFile.sendMail)) {
				return true;
			}

			// The letter goes out with status "unread", ID 0, the sender's name and the mailman's
			// server. The reply is checked for "error" first, and only then for "response".
			JSONObject json = mdata.sendMail(new Letter(message, playerTo, player.getName(), mdata.getServer(), "unread", 0, mdata));

			if (json.has("error")) {
				player.sendMessage(ChatColor.RED + "An error has occurred in performing your command. Please check the server console for details.");
				try {
					log.info("[NorteTro] An error has occurred when performing the command '/" + command.getName() + " " + args[0] + "': " + json.getString("error"));
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
				return true;
			}

			String response = null;
			try {
				// A missing "response" key throws; the exception is printed and response stays
				// null.
				response = json.getString("response");
			}
			catch (JSONException e) {
				e.printStackTrace();
			}

			// Only "SENT" and "INVALID_MMID" produce a reply; any other response, or none, is silent.
			if ("SENT".equals(response)) {
				player.sendMessage(ChatColor.GREEN + "Message sent!");
			}
			else if ("INVALID_MMID".equals(response)) {
				player.sendMessage(ChatColor.RED + "Error in sending message (Error Code 101)");
			}

		}
		else if (args[0].equalsIgnoreCase("check")) {

			if (!NorteTro.playerHasPermission(player, "NorteTro.mailman.check")) {
				player.sendMessage(ChatColor.RED + "You do not have permission to do that");
				return true;
			}

			HumanNPC npc = plugin.getPlayersSelectedNpc(player);
			if (npc == null) {
				player.sendMessage(ChatColor.RED + "You need to select an NPC first");
				return true;
			}

			NPCData npcdata = plugin.getNpcInfo(npc);
			if (!NPCTypeManager.isMailMan(npcdata)) {
				player.sendMessage(ChatColor.RED + "That NPC is not a mailman!");
				return true;
			}

			MailManNPCData mdata = (MailManNPCData) npcdata;

			if (mdata.isLinked() && !mdata.isRegistered()) {
				player.sendMessage(ChatColor.RED + "That NPC is not registered!");
				return true;
			}

			if (!mdata.isLinked()) {
				player.sendMessage(ChatColor.RED + "That mailman is not linked! Remember, it may take up to 2 minutes for your link to take effect.");
				return true;
			}

			player.sendMessage(ChatColor.BLUE + player.getName() + "'s Mailbox");
			player.sendMessage(ChatColor.BLUE + "===================================");
			// Boxes are keyed by player name, a pipe and the selected mailman's getId(), for
			// example "Bob|4". Putting the looked-up array back stores a null value for a player
			// who has no box.
			Letter[] boxarray = mail.get(player.getName() + "|" + mdata.getId());
			mail.put(player.getName() + "|" + mdata.getId(), boxarray);
			if (boxarray == null) {
				player.sendMessage(ChatColor.GRAY + "Mailbox Empty");
			}
			else {

				// Null slots are skipped. Each letter is listed by ID, sender and server, in white
				// while its status is "unread" and in gray otherwise.
				for (int i = 0; i < boxarray.length; i++) {
					Letter letter = boxarray[i];
					if (!(letter == null)) {
						ChatColor color = ChatColor.GRAY;
						if (letter.getStatus().equals("unread")) {
							color = ChatColor.WHITE;
						}

						// Previews show the first 11 characters. Shorter messages drop only their
						// last character, which is the trailing space that send adds: "hi there "
						// (9 characters) shows as "hi there".
						int length = 11;
						if (letter.getMessage().toCharArray().length < 12) {
							length = letter.getMessage().toCharArray().length - 1;
						}

						player.sendMessage(color + "" + letter.getID() + "> " + letter.getPlayerFrom() + " (" + letter.getServerFrom() + "): " + letter.getMessage().substring(0, length) + "...");

					}

				}

			}
		}
		else if (args[0].equalsIgnoreCase("read")) {
			if (args.length < 2) {
				return false;
			}

			if (!NorteTro.playerHasPermission(player, "NorteTro.mailman.read")) {
				player.sendMessage(ChatColor.RED + "You do not have permission to do that");
				return true;
			}

			HumanNPC npc = plugin.getPlayersSelectedNpc(player);
			if (npc == null) {
				player.sendMessage(ChatColor.RED + "You need to select an NPC first");
				return true;
			}

			NPCData npcdata = plugin.getNpcInfo(npc);
			if (!NPCTypeManager.isMailMan(npcdata)) {
				player.sendMessage(ChatColor.RED + "That NPC is not a mailman!");
				return true;
			}

			MailManNPCData mdata = (MailManNPCData) npcdata;

			if (mdata.isLinked() && !mdata.isRegistered()) {
				player.sendMessage(ChatColor.RED + "That NPC is not registered!");
				return true;
			}

			if (!mdata.isLinked()) {
				player.sendMessage(ChatColor.RED + "That mailman is not linked! Remember, it may take up to 2 minutes for your link to take effect.");
				return true;
			}

			// Read uses the same name|getId() key as check, so only letters in the reader's own
			// box at this mailman can be found.
			Letter[] boxarray = mail.get(player.getName() + "|" + mdata.getId());
			if (boxarray == null) {
				player.sendMessage(ChatColor.RED + "Invalid Message ID");
				return true;
			}

			Letter found = null;
			boolean foundit = false;
			// IDs are compared as text, so "5" matches ID 5 but "05" does not. foundit keeps the
			// first match when two letters share an ID.
			for (int i = 0; i < boxarray.length; i++) {
				if (boxarray[i] == null) continue;
				if (String.valueOf(boxarray[i].getID()).equals(args[1]) && !foundit) {
					found = boxarray[i];
					foundit = true;
				}
			}

			if (found == null) {
				player.sendMessage(ChatColor.RED + "Invalid message ID");
				return true;
			}

			// The letter is sent to its recipient, looked up by name among online players; the
			// boolean result is not used here.
			displayMessage(found);

		}

		return true;
	}

	/**
	 * Lists each subcommand with its arguments, in the same order as the branches in runCommand.
	 */
	private void showHelp(Player player) {
		ChatColor GREEN = ChatColor.GREEN;
		ChatColor GOLD = ChatColor.GOLD;
		ChatColor YELLOW = ChatColor.YELLOW;
		ChatColor BLUE = ChatColor.BLUE;
		player.sendMessage(GOLD + "===== NorteTro MailMan Help =====");
		player.sendMessage(BLUE + "[] are required, <> are optional");
		player.sendMessage(YELLOW + "/mailman help -- " + GREEN + "Shows this help page");
		player.sendMessage(YELLOW + "/mailman getip -- " + GREEN + "Shows you your server's ip (to use in the register command)");
		player.sendMessage(YELLOW + "/mailman toggle -- " + GREEN + "Converts the selected NPC into a mailman");
		player.sendMessage(YELLOW + "/mailman register [Server IP] [NPC ID] -- " + GREEN + "Links the mailman with the specified remote mailman (enter in your own IP for a mailman in your server). IPs MAY NOT be domain names. They MUST be xx.xxx.xx.xxx (not mc.myserver.com)");
		player.sendMessage(YELLOW + "/mailman unregister -- " + GREEN + "Unregisters the mailman (to change remote mailman or delete NPC). The mailman will unregister automatically upon deletion");
		player.sendMessage(YELLOW + "/mailman send [player] [message] -- " + GREEN + "Sends a message to the specified player");
		player.sendMessage(YELLOW + "/mailman check -- " + GREEN + "Checks for new mail");
		player.sendMessage(YELLOW + "/mailman read [#] -- " + GREEN + "Displays the specified message");
		player.sendMessage(GOLD + "====================================");
	}

	private boolean displayMessage(Letter message) {

		// Only an online player with exactly this name receives the text. If the recipient is
		// offline, nothing is sent and false is returned.
		Player target = Bukkit.getPlayerExact(message.getPlayerTo());
		if (target == null) {
			return false;
		}

		ChatColor GREEN = ChatColor.GREEN;
		ChatColor BLUE = ChatColor.BLUE;
		target.sendMessage(GREEN + "Message: " + message.getID());
		target.sendMessage(GREEN + "From: " + message.getPlayerFrom() + " on " + message.getServerFrom());
		target.sendMessage(BLUE + "==============================================");
		target.sendMessage(GREEN + message.getMessage());

		return true;
	}

	/**
	 * Returns the current box size as the next ID, counting null slots too: no box gives 0, and a
	 * box of 3 slots gives 3. The player name and mailman must match the name|getId() key used by
	 * check and read.
	 */
	public int getNextLetterID(String player, MailManNPCData mdata) {
		Letter[] array = mail.get(player + "|" + mdata.getId());
		if (array == null) {
			return 0;
		}
		return array.length;
	}

}
