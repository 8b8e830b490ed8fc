// Stand-in for the Bukkit API (host): the server's state (one world "world", online players, plug-ins,
// commands, scheduler, services) and the console printer that every output line goes through.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	protected final Logger log = Logger.getLogger("Minecraft");
	protected final List<Player> online = new CopyOnWriteArrayList<>();
	protected final Map<String, PluginCommand> commands = new HashMap<>();
	private final List<String> out = Collections.synchronizedList(new ArrayList<>());
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final ServicesManager services = new ServicesManager();
	private final World world = new World("world");
	private final String ip;
	private final int port;
	private int lastEntityId;

	public Server(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	/** Prints each line of the text to stdout and keeps it for output(). */
	public void print(String text) {
		for (String line : text.split("\n")) {
			out.add(line);
			System.out.println(line);
		}
	}

	/** Every line printed since the server started. */
	public List<String> output() {
		synchronized (out) {
			return new ArrayList<>(out);
		}
	}

	public synchronized int nextEntityId() { return ++lastEntityId; }
	public PluginManager getPluginManager() { return pluginManager; }
	public BukkitScheduler getScheduler() { return scheduler; }
	public ServicesManager getServicesManager() { return services; }
	public String getIp() { return ip; }
	public int getPort() { return port; }
	public File getUpdateFolderFile() { return new File("plugins", "update"); }
	public Player[] getOnlinePlayers() { return online.toArray(new Player[0]); }
	public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
	public List<World> getWorlds() { return List.of(world); }
	public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

	public Player getPlayerExact(String name) {
		for (Player p : online)
			if (p.getName().equalsIgnoreCase(name)) return p;
		return null;
	}

	/** The online player of that name, else the one with the shortest name starting with it. */
	public Player getPlayer(String name) {
		Player best = getPlayerExact(name);
		for (Player p : online)
			if (best == null || p.getName().length() < best.getName().length())
				if (p.getName().toLowerCase().startsWith(name.toLowerCase())) best = p;
		return best;
	}

	public Inventory createInventory(InventoryHolder holder, int size, String title) {
		return new Inventory(holder, size, title);
	}
}
