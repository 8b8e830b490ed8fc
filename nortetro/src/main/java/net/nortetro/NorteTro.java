/*
 * Bukkit plug-in entry point that builds the NPC system when enabled and saves it when disabled.
 * onEnable sets the static instance first, reads config, and detects a Vault economy and Factions.
 * It then loads the NPCs into the npcs array before the MailMan data, which attaches to those
 * entries. After that it registers commands, listeners and repeating tasks, and checks for
 * updates. Other classes reach the shared npcs array and the selected map through getNorteTro(),
 * and onDisable writes the NPC, trader and MailMan data back out.
 */
package net.nortetro;

import com.topcat.npclib.NPCManager;
import com.topcat.npclib.entity.HumanNPC;

import java.util.HashMap;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.nortetro.type.guardian.GuardianCommandHandler;
import net.nortetro.type.guardian.GuardianEventListener;
import net.nortetro.type.guardian.GuardianTicker;
import net.nortetro.type.mailman.MailManCommandHandler;
import net.nortetro.type.mailman.MailManNPCData;
import net.nortetro.type.mailman.MailManNPCDataFile;
import net.nortetro.type.trader.TraderCommandHandler;
import net.nortetro.type.trader.TraderDataFile;
import net.nortetro.type.trader.TraderEventHandler;
import net.nortetro.type.trader.TraderInventoryListener;
import net.nortetro.util.HB;
import net.nortetro.util.Language;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.json.JSONException;

/**
 * The plug-in: it loads the NPCs and joins the NPC types' commands, listeners and tasks.
 */
public class NorteTro extends JavaPlugin {

	private static NorteTro instance;

	public static boolean useFactions = false;
	public static boolean useEconomy = false;
	public static String ip;

	/**
	 * Every NPC, indexed by its id.
	 */
	public NPCData[] npcs = new NPCData[1000];
	public NPCManager manager;
	public Economy economy;
	public Logger log = Logger.getLogger("Minecraft");
	/**
	 * Kept in a field because the asynchronous mail check reaches it through getNorteTro() to
	 * number new letters.
	 */
	public MailManCommandHandler mailmanCommandHandler;

	/**
	 * The NPC each player selected last, by player name.
	 */
	public HashMap<String, HumanNPC> selected = new HashMap<String, HumanNPC>();

	private NPCFile npcFile;
	private TraderDataFile traderDataFile;
	private MailManNPCDataFile mailmanDataFile;

	public static NorteTro getNorteTro() {
		return instance;
	}

	@Override
	public void onEnable() {
		// Set before anything else, because code run later in this method, such as MailMan
		// scheduling, and NPCTypeManager.replace reach the plug-in through getNorteTro().
		instance = this;
		ip = getServer().getIp();
		getDataFolder().mkdirs();
		new ConfigFile().configCheck();

		if (ConfigFile.useVault) {
			RegisteredServiceProvider<Economy> provider = getServer().getServicesManager().getRegistration(Economy.class);
			// With no registered economy provider, economy stays null and useEconomy below becomes
			// false.
			economy = provider == null ? null : provider.getProvider();
		}
		useEconomy = economy != null;
		log.info(Language.getString(useEconomy ? "log.economy.found" : "log.economy.none"));
		useFactions = getServer().getPluginManager().getPlugin("Factions") != null;
		if (useFactions) log.info(Language.getString("log.factions"));

		manager = new NPCManager(this);
		npcFile = new NPCFile(this);
		NPCData[] loaded = npcFile.onEnable(true);
		// Only a non-null result replaces the empty 1000-slot array, so npcs is never left null.
		if (loaded != null) npcs = loaded;
		traderDataFile = new TraderDataFile(this);
		traderDataFile.configCheck();
		mailmanDataFile = new MailManNPCDataFile(this);
		// Must come after the NPC load, because each saved line is matched by id to a MailMan
		// already in npcs; run earlier, it would find none.
		mailmanDataFile.loadAllMailManData();

		NPCCommandHandler npcCommandHandler = new NPCCommandHandler(this);
		mailmanCommandHandler = new MailManCommandHandler(this);
		getCommand("npc").setExecutor(npcCommandHandler);
		getCommand("trader").setExecutor(new TraderCommandHandler(this));
		getCommand("guardian").setExecutor(new GuardianCommandHandler(this));
		getCommand("mailman").setExecutor(mailmanCommandHandler);

		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(npcCommandHandler, this);
		pm.registerEvents(new TraderInventoryListener(this), this);
		pm.registerEvents(new GuardianEventListener(this), this);
		TraderEventHandler.configure(this);

		// Delays and periods are in server ticks: the command handler runs every 5 ticks and the
		// guardian ticker every 20, each starting after its own period.
		getServer().getScheduler().runTaskTimer(this, npcCommandHandler, 5, 5);
		getServer().getScheduler().runTaskTimer(this, new GuardianTicker(this), 20, 20);
		MailManNPCData.beginMailCheckScript();
		MailManNPCData.beginLinkCheckScript();

		UpdateManager.configure(this);
		HashMap<String, String> vars = new HashMap<String, String>();
		UpdateManager.Channel channel = UpdateManager.Channel.get(ConfigFile.updateChannel);
		try {
			// When Channel.get gives null for the configured name, no update check is made and the
			// unknown name is only logged.
			if (channel != null) {
				UpdateManager.checkForUpdate(channel);
			} else {
				new HB(vars).add("%channel%", ConfigFile.updateChannel);
				log.info(Language.getString("log.update.channel", vars));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new HB(vars).add("%version%", getDescription().getVersion());
		log.info(Language.getString("log.enabled", vars));
	}

	@Override
	public void onDisable() {
		npcFile.onDisable();
		traderDataFile.saveData();
		mailmanDataFile.saveAllMailManData();
		log.info(Language.getString("log.disabled"));
	}

	public static boolean playerHasPermission(Player player, String permission) {
		return player.hasPermission(permission);
	}

	public HumanNPC getPlayersSelectedNpc(Player player) {
		return selected.get(player.getName());
	}

	/**
	 * The data of the NPC, or null when it has none (or npc is null).
	 */
	public NPCData getNpcInfo(HumanNPC npc) {
		// Scans every slot and compares by reference, so only the exact HumanNPC object held in
		// some data matches.
		for (NPCData data : npcs) {
			if (npc != null && data != null && data.npc == npc) return data;
		}
		return null;
	}

}
