/*
 * Runs the /npc command, keeps track of each player's selected NPC and turns NPCs towards players.
 * Every NPC lives in plugin.npcs at an index equal to its id, and the NPC manager knows it by that
 * same id as a string. Creation and deletion keep the array, the manager and the selection map in
 * step. Right-clicking an NPC stores it as the player's selection, and most subcommands act on
 * that selection. Each change fires the matching NPC event after it is applied, so listeners see
 * the new state. As a Runnable, run makes every NPC with lookat on face the nearest player.
 */
package net.nortetro;

import com.topcat.npclib.entity.HumanNPC;

import java.util.Arrays;

import net.nortetro.api.event.NPCArmorChangeEvent;
import net.nortetro.api.event.NPCCapeChangeEvent;
import net.nortetro.api.event.NPCCreationEvent;
import net.nortetro.api.event.NPCDeletionEvent;
import net.nortetro.api.event.NPCItemChangeEvent;
import net.nortetro.api.event.NPCLookatChangeEvent;
import net.nortetro.api.event.NPCOwnerChangeEvent;
import net.nortetro.api.event.NPCRenameEvent;
import net.nortetro.api.event.NPCSkinChangeEvent;
import net.nortetro.type.mailman.MailManNPCData;
import net.nortetro.type.trader.TraderEventHandler;
import net.nortetro.type.trader.TraderNPCData;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.json.JSONException;

/**
 * /npc: creates NPCs and changes the selected one, firing the NPC events after each change.
 * Right-clicking an NPC selects it; as a task it turns NPCs with lookat on to the nearest player.
 */
public class NPCCommandHandler implements CommandExecutor, Listener, Runnable {

	private NorteTro plugin;

	public NPCCommandHandler(NorteTro plugin) {
		this.plugin = plugin;
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// The console has no location or selection, so every subcommand needs a player.
		if (!(sender instanceof Player)) {
			plugin.log.info("[NorteTro] You have to be a player to do that!");
			return true;
		}
		Player p = (Player) sender;
		ChatColor g = ChatColor.GREEN;
		ChatColor y = ChatColor.YELLOW;

		if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
			showHelp(p);
			return true;
		}
		String sub = args[0].toLowerCase();
		// Only delete and lookat work without a value; for example, "/npc rename" on its own gets
		// the usage line.
		if (args.length < 2 && !sub.equals("delete") && !sub.equals("lookat")) {
			p.sendMessage(ChatColor.RED + "Usage: /npc " + sub + " [value]. Use " + g + "/npc help" + ChatColor.RED + " for help");
			return true;
		}

		if (sub.equals("create")) {
			// Looks for the first empty slot. The slot index becomes the NPC's id, which is what
			// lets delete clear plugin.npcs[data.getId()].
			int id = 0;
			while (id < plugin.npcs.length && plugin.npcs[id] != null) id++;
			if (id == plugin.npcs.length) {
				p.sendMessage(ChatColor.RED + "There is no free NPC id left");
				return true;
			}
			Location l = p.getLocation();
			// The manager id is the same index as a string, which despawnById looks up again on
			// delete.
			NPCData data = new NPCData((HumanNPC) plugin.manager.spawnHumanNPC(args[1], l, String.valueOf(id)), new String[0], id, l, p.getName());
			plugin.npcs[id] = data;
			p.sendMessage(y + args[1] + g + " was created with the id " + y + id);
			// The event fires only after the NPC is stored, so listeners can already find it by
			// id.
			call(new NPCCreationEvent(data, p, false));
			return true;
		}

		// All subcommands except create act on the NPC this player last right-clicked.
		NPCData data = plugin.getNpcInfo(plugin.getPlayersSelectedNpc(p));
		if (data == null) {
			p.sendMessage(ChatColor.RED + "You need to select an NPC first!");
			return true;
		}
		PlayerInventory inv = data.npc.getInventory();

		if (sub.equals("delete")) {
			// A registered mailman is unregistered at the relay before it is removed. A JSON
			// failure is only printed, and the deletion still goes ahead.
			if (NPCTypeManager.isMailMan(data) && ((MailManNPCData) data).isRegistered()) {
				try {
					((MailManNPCData) data).unregister();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			plugin.manager.despawnById(String.valueOf(data.getId()));
			plugin.npcs[data.getId()] = null;
			// Drops every player's selection of this NPC, compared by identity, so later commands
			// cannot act on the deleted NPC.
			plugin.selected.values().removeIf(npc -> npc == data.npc);
			p.sendMessage(y + data.getName() + g + " was deleted");
			call(new NPCDeletionEvent(data, p));
		} else if (sub.equals("rename")) {
			String old = data.getName();
			data.npc.setName(args[1]);
			p.sendMessage(y + old + g + " is now called " + y + args[1]);
			call(new NPCRenameEvent(data, old, args[1]));
		} else if (sub.equals("owner")) {
			String old = data.getOwner();
			data.setOwner(args[1]);
			p.sendMessage(y + args[1] + g + " now owns " + y + data.getName());
			call(new NPCOwnerChangeEvent(data, old, args[1]));
		} else if (sub.equals("lookat")) {
			data.setLookat(!data.getLookAt());
			p.sendMessage(y + data.getName() + g + (data.getLookAt() ? " now looks at players" : " no longer looks at players"));
			call(new NPCLookatChangeEvent(data, data.getLookAt()));
		} else if (sub.equals("item")) {
			// "none" becomes AIR, which empties the hand. Any other name is upper-cased, so
			// "diamond_sword" looks up DIAMOND_SWORD; an unknown name gives null.
			Material item = args[1].equalsIgnoreCase("none") ? Material.AIR : Material.getMaterial(args[1].toUpperCase());
			if (item == null) {
				p.sendMessage(ChatColor.RED + "Invalid item name");
				return true;
			}
			ItemStack old = inv.getItemInHand();
			data.npc.setItemInHand(item);
			p.sendMessage(y + data.getName() + g + " now holds " + y + item.name().toLowerCase());
			// An empty hand is passed to the event as null, for both the old and the new item.
			call(new NPCItemChangeEvent(data, old == null || old.getType() == Material.AIR ? null : old, item == Material.AIR ? null : inv.getItemInHand()));
		} else if (sub.equals("armor")) {
			ItemStack[] armor = inv.getArmorContents();
			if (args[1].equalsIgnoreCase("clear")) {
				// Four empty slots remove all armor at once; this event form gets only the armor
				// array taken before the change.
				inv.setArmorContents(new ItemStack[4]);
				data.npc.updateEquipment();
				p.sendMessage(y + data.getName() + g + "'s armor was cleared");
				call(new NPCArmorChangeEvent(data, armor));
				return true;
			}
			Material piece = Material.getMaterial(args[1].toUpperCase());
			// getArmorContents orders the slots boots, leggings, chestplate, helmet
			int slot = piece == null ? -1 : piece.name().endsWith("_BOOTS") ? 0 : piece.name().endsWith("_LEGGINGS") ? 1 : piece.name().endsWith("_CHESTPLATE") ? 2 : piece.name().endsWith("_HELMET") ? 3 : -1;
			if (slot == -1) {
				p.sendMessage(ChatColor.RED + "Invalid armor name");
				return true;
			}
			ItemStack old = armor[slot];
			armor[slot] = new ItemStack(piece);
			inv.setArmorContents(armor);
			data.npc.updateEquipment();
			p.sendMessage(y + data.getName() + g + " now wears " + y + piece.name().toLowerCase());
			// The event carries the piece that was replaced, the new one and the slot index.
			call(new NPCArmorChangeEvent(data, old, armor[slot], slot));
		} else if (sub.equals("skin")) {
			String old = data.getSkinURL();
			data.setSkinURL(args[1]);
			p.sendMessage(y + data.getName() + g + "'s skin is now " + y + args[1]);
			call(new NPCSkinChangeEvent(data, old, args[1]));
		} else if (sub.equals("cape")) {
			String old = data.getCapeURL();
			data.setCapeURL(args[1]);
			p.sendMessage(y + data.getName() + g + "'s cape is now " + y + args[1]);
			call(new NPCCapeChangeEvent(data, old, args[1]));
		} else if (sub.equals("message")) {
			// Every argument after the subcommand is joined with spaces, so "/npc message hi
			// there" sets "hi there" as the only line.
			String message = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
			data.getMessageManager().setMessage(new String[] { message });
			p.sendMessage(y + data.getName() + g + " now says " + y + message);
		} else {
			p.sendMessage(ChatColor.RED + "Unknown command. Use " + g + "/npc help" + ChatColor.RED + " for help");
		}
		return true;
	}

	private void call(Event event) {
		Bukkit.getPluginManager().callEvent(event);
	}

	private void showHelp(Player p) {
		ChatColor g = ChatColor.GREEN;
		ChatColor y = ChatColor.YELLOW;
		p.sendMessage(ChatColor.GOLD + "===== NorteTro NPC Help =====");
		p.sendMessage(ChatColor.BLUE + "[] are required; right-click an NPC to select it");
		p.sendMessage(y + "/npc help -- " + g + "Shows this help page");
		p.sendMessage(y + "/npc create [name] -- " + g + "Creates an NPC where you stand");
		p.sendMessage(y + "/npc delete -- " + g + "Deletes the selected NPC");
		p.sendMessage(y + "/npc rename [name] -- " + g + "Renames the selected NPC");
		p.sendMessage(y + "/npc owner [player] -- " + g + "Gives the selected NPC to a player");
		p.sendMessage(y + "/npc lookat -- " + g + "Toggles whether the NPC looks at the nearest player");
		p.sendMessage(y + "/npc item [item|none] -- " + g + "Sets the item in the NPC's hand");
		p.sendMessage(y + "/npc armor [armor|clear] -- " + g + "Puts on an armor piece, or clears all four");
		p.sendMessage(y + "/npc skin [url] -- " + g + "Sets the NPC's skin");
		p.sendMessage(y + "/npc cape [url] -- " + g + "Sets the NPC's cape");
		p.sendMessage(y + "/npc message [text] -- " + g + "Sets what the NPC says when right-clicked");
		p.sendMessage(ChatColor.GOLD + "====================================");
	}

	/**
	 * Selects the NPC for the player; a trader starts a trade, any other NPC says its message.
	 */
	@EventHandler
	public void onRightClick(PlayerInteractEntityEvent event) {
		// Clicks on entities that are not NPCs are ignored.
		if (!plugin.manager.isNPC(event.getRightClicked())) return;
		HumanNPC npc = (HumanNPC) plugin.manager.getNPC(plugin.manager.getNPCIdFromEntity(event.getRightClicked()));
		NPCData data = plugin.getNpcInfo(npc);
		Player p = event.getPlayer();
		// The selection is keyed by player name and replaces any earlier one.
		plugin.selected.put(p.getName(), npc);
		p.sendMessage(ChatColor.GREEN + "Selected " + ChatColor.YELLOW + data.getName() + ChatColor.GREEN + " (id " + data.getId() + ")");
		// Traders open a trade instead of speaking their message.
		if (NPCTypeManager.isTrader(data)) {
			TraderEventHandler.onRightClick((TraderNPCData) data, p);
			return;
		}
		for (String line : data.getMessageManager().getMessage()) {
			// Each message line is sent on its own, with %name% and %message% filled into the
			// NPC's chat format.
			p.sendMessage(data.getMessageManager().getFormat().replace("%name%", data.getName()).replace("%message%", line));
		}
	}

	/**
	 * Turns every NPC with lookat on to the nearest online player in its world.
	 */
	public void run() {
		for (NPCData data : plugin.npcs) {
			// Empty slots, NPCs with lookat off and dead entities are skipped.
			if (data == null || !data.getLookAt() || data.npc.getBukkitEntity().isDead()) continue;
			Location l = data.getLocation();
			Player nearest = null;
			for (Player p : Bukkit.getOnlinePlayers()) {
				// The world check comes first because Bukkit's distanceSquared throws for
				// locations in different worlds. Squared distances keep the ordering without a
				// square root.
				if (p.getWorld() == l.getWorld() && (nearest == null || p.getLocation().distanceSquared(l) < nearest.getLocation().distanceSquared(l))) nearest = p;
			}
			// When no player is in the NPC's world, the NPC keeps its current facing.
			if (nearest != null) data.npc.lookAtPoint(nearest.getEyeLocation());
		}
	}

}
