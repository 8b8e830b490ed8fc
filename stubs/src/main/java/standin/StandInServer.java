// Stand-in for the Minecraft server (host): loads the plug-in named by plugin.yml on the class path and runs
// console verbs (one a line), usable as a program (main) or in-process (start, run, output, stop).
// Output lines: log records "[INFO] msg" / "[WARNING] msg" / "[SEVERE] msg" (stack trace below),
// messages to a player or the console "[Name] text" / "[CONSOLE] text" (colours stripped), verb replies plain.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

import com.massivecraft.factions.FPlayers;
import com.massivecraft.factions.Faction;
import com.massivecraft.factions.Factions;

import net.milkbowl.vault.economy.Economy;

public class StandInServer extends Server {
	/** A mistake in a console line: printed as "Error: ..." without a stack trace. */
	private static class Bad extends RuntimeException {
		Bad(String message) { super(message); }
	}

	private final Bank bank = new Bank();
	private final Handler printer = new Handler() {
		@Override
		public void publish(LogRecord r) {
			print("[" + r.getLevel().getName() + "] " + new SimpleFormatter().formatMessage(r));
			if (r.getThrown() != null) print(trace(r.getThrown()));
		}
		@Override
		public void flush() {}
		@Override
		public void close() {}
	};
	private final CommandSender console = new CommandSender() {
		@Override
		public void sendMessage(String m) { print("[CONSOLE] " + ChatColor.stripColor(m)); }
		@Override
		public String getName() { return "CONSOLE"; }
		@Override
		public boolean isOp() { return true; }
		@Override
		public boolean hasPermission(String permission) { return true; }
	};
	private Handler[] rootHandlers;
	private JavaPlugin plugin;

	private StandInServer(String ip, int port) { super(ip, port); }

	/** Sets up the server, the world, the economy, Factions and Vault entries, then loads and enables the plug-in. */
	public static StandInServer start(int port, String ip) {
		StandInServer s = new StandInServer(ip, port);
		Bukkit.setServer(s);
		Logger root = Logger.getLogger("");
		s.rootHandlers = root.getHandlers();
		for (Handler h : s.rootHandlers) root.removeHandler(h);
		root.addHandler(s.printer);
		new File("plugins").mkdirs();
		Factions.i = new Factions();
		FPlayers.i = new FPlayers();
		s.getServicesManager().register(Economy.class, s.bank);
		for (String name : new String[] {"Factions", "Vault"})
			s.load(new JavaPlugin() {}, new PluginDescriptionFile(name, "1.0")).setEnabled(true);
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			PluginDescriptionFile d = new PluginDescriptionFile(in);
			s.plugin = s.load((JavaPlugin) Class.forName(d.getMain(), true, loader).getDeclaredConstructor().newInstance(), d);
			d.getCommands().forEach((name, props) -> {
				Object usage = props == null ? null : props.get("usage");
				s.commands.put(name.toLowerCase(), new PluginCommand(name, usage == null ? "/<command>" : usage.toString()));
			});
			s.log.info("Enabling " + d.getName() + " v" + d.getVersion());
			s.plugin.setEnabled(true);
		} catch (Throwable e) {
			// An exception while loading or enabling is only printed here, and startup still goes
			// on to print Done. Bukkit would log it and disable the plug-in. Here setEnabled has
			// already marked the plug-in enabled before onEnable threw, so it stays enabled.
			s.print(trace(e));
		}
		s.log.info("Done: stand-in server on " + ip + ":" + port);
		return s;
	}

	private JavaPlugin load(JavaPlugin p, PluginDescriptionFile d) {
		p.init(d);
		getPluginManager().addPlugin(p);
		return p;
	}

	/** Disables the plug-in (it saves), cancels its tasks and clears Bukkit's server for a new start(). */
	public void stop() {
		log.info("Stopping server");
		try {
			if (plugin != null) plugin.setEnabled(false);
		} catch (Throwable e) {
			print(trace(e));
		}
		getScheduler().cancelTasks(plugin);
		Logger root = Logger.getLogger("");
		root.removeHandler(printer);
		for (Handler h : rootHandlers) root.addHandler(h);
		Bukkit.setServer(null);
	}

	/** Runs one console verb; returns the lines printed meanwhile. */
	public List<String> run(String line) {
		int from = output().size();
		try {
			verb(line.trim().split("\\s+"));
		} catch (Bad e) {
			print("Error: " + e.getMessage());
		} catch (Throwable e) {
			print(trace(e));
		}
		List<String> all = output();
		return all.subList(Math.min(from, all.size()), all.size());
	}

	public static void main(String[] args) throws IOException {
		int port = 25565;
		String ip = "127.0.0.1";
		for (int i = 0; i + 1 < args.length; i += 2)
			if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("--ip")) ip = args[i + 1];
		StandInServer s = start(port, ip);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine())
			s.run(line);
		s.run("stop");
		System.exit(0);
	}

	private void verb(String[] w) {
		if (w[0].isEmpty()) return;
		if (w.length > 1 && w[1].startsWith("/")) {
			command(w[0].equals("console") ? console : player(w[0]), w[1].substring(1), Arrays.copyOfRange(w, 2, w.length));
			return;
		}
		switch (w[0]) {
		case "join" -> {
			if (getPlayerExact(w[1]) != null) throw new Bad(w[1] + " is already online");
			// A joining player appears at the given coordinates or at 0, 64, 0 in the first world.
			// A real server uses the player's saved or spawn position instead.
			Player p = new Player(w[1], w.length > 4 ? location(w, 2) : new Location(world(), 0, 64, 0));
			online.add(p);
			print(p.getName() + " joined the game as entity " + p.getEntityId());
			getPluginManager().callEvent(new PlayerJoinEvent(p));
		}
		case "quit" -> {
			Player p = player(w[1]);
			p.closeInventory();
			getPluginManager().callEvent(new PlayerQuitEvent(p));
			online.remove(p);
			p.remove();
			print(p.getName() + " left the game");
		}
		case "op" -> {
			player(w[1]).setOp(true);
			print("Opped " + w[1]);
		}
		case "rightclick" -> getPluginManager().callEvent(new PlayerInteractEntityEvent(player(w[1]), entity(w[2])));
		case "click" -> click(player(w[1]), Integer.parseInt(w[2]), w.length > 3 ? w[3] : "left");
		case "close" -> player(w[1]).closeInventory();
		case "inv" -> inv(player(w[1]));
		case "give" -> {
			Material m = Material.getMaterial(w[2].toUpperCase());
			if (m == null || m == Material.AIR) throw new Bad("Unknown material " + w[2]);
			int n = w.length > 3 ? Integer.parseInt(w[3]) : 1;
			ItemStack left = player(w[1]).getInventory().addItem(new ItemStack(m, n)).get(0);
			print("Gave " + w[1] + " " + m + " x" + n + (left == null ? "" : " (" + left.getAmount() + " did not fit)"));
		}
		case "money" -> {
			if (w.length > 2) bank.depositPlayer(w[1], Double.parseDouble(w[2]));
			print(w[1] + " has " + bank.format(bank.getBalance(w[1])));
		}
		case "faction" -> {
			Faction f = Factions.i.getOrCreate(w[2]);
			FPlayers.i.get(w[1]).setFaction(f);
			print(w[1] + " is in faction " + f.getTag() + " (id " + f.getId() + ")");
		}
		case "spawn" -> {
			EntityType t = EntityType.fromName(w[1]);
			for (EntityType e : EntityType.values())
				if (e.name().equalsIgnoreCase(w[1])) t = e;
			if (t == null || t == EntityType.PLAYER) throw new Bad("Cannot spawn " + w[1]);
			Entity e = world().spawnEntity(location(w, 2), t);
			if (w.length > 5 && e instanceof Creature c) c.setTarget((LivingEntity) entity(w[5]));
			print("Spawned " + t + " as entity " + e.getEntityId());
		}
		case "damage" -> {
			Entity e = entity(w[1]);
			((LivingEntity) e).damage(Double.parseDouble(w[2]));
			print(describe(e));
		}
		case "list" -> world().getEntities().forEach(e -> print(describe(e)));
		case "tick" -> {
			for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--)
				getScheduler().tick();
		}
		case "stop" -> stop();
		default -> throw new Bad("Unknown verb " + w[0]);
		}
	}

	private void command(CommandSender sender, String label, String[] args) {
		PluginCommand c = getPluginCommand(label);
		if (c == null) sender.sendMessage("Unknown command. Type \"help\" for help.");
		else c.execute(sender, label, args);
	}

	/**
	 * Fires InventoryClickEvent; unless a listener denied or cancelled it, applies the click to the slot as it is
	 * after the listeners: left swaps cursor and slot or merges the cursor into a same-type stack, right picks up
	 * half or places one, shift moves the stack to the other inventory; outside (-999) drops the cursor (one on right).
	 */
	private void click(Player p, int raw, String how) {
		boolean right = how.equals("right"), shift = how.equals("shift");
		InventoryView v = p.getOpenInventory();
		int top = v.getTopInventory().getSize();
		if (raw != -999 && (raw < 0 || raw >= top + 36)) throw new Bad("No raw slot " + raw);
		SlotType type = raw == -999 ? SlotType.OUTSIDE : raw >= top && raw - top < 9 ? SlotType.QUICKBAR : SlotType.CONTAINER;
		InventoryClickEvent event = new InventoryClickEvent(v, type, raw, right, shift);
		getPluginManager().callEvent(event);
		if (event.getResult() == Event.Result.DENY) return;
		ItemStack cursor = Inventory.norm(v.getCursor());
		// Dropping outside the window only prints a line and shrinks the cursor. Unlike on a real
		// server, no item entity is spawned in the world.
		if (raw == -999) {
			if (cursor == null) return;
			int n = right ? 1 : cursor.getAmount();
			print(p.getName() + " dropped " + cursor.getType() + " x" + n);
			cursor.setAmount(cursor.getAmount() - n);
			v.setCursor(cursor);
			return;
		}
		Inventory inv = raw < top ? v.getTopInventory() : v.getBottomInventory();
		int slot = v.convertSlot(raw);
		ItemStack it = inv.getItem(slot);
		if (shift) {
			if (it != null) inv.setItem(slot, (raw < top ? v.getBottomInventory() : v.getTopInventory()).addItem(it).get(0));
		} else if (cursor == null) {
			if (it == null) return;
			ItemStack taken = it.clone();
			taken.setAmount(right ? (it.getAmount() + 1) / 2 : it.getAmount());
			it.setAmount(it.getAmount() - taken.getAmount());
			inv.setItem(slot, it);
			v.setCursor(taken);
		} else if (it == null || it.getType() == cursor.getType()) {
			int have = it == null ? 0 : it.getAmount();
			int n = Math.max(0, Math.min(right ? 1 : cursor.getAmount(), cursor.getMaxStackSize() - have));
			ItemStack placed = cursor.clone();
			placed.setAmount(have + n);
			inv.setItem(slot, placed);
			cursor.setAmount(cursor.getAmount() - n);
			v.setCursor(cursor);
		} else {
			inv.setItem(slot, cursor);
			v.setCursor(it);
		}
	}

	private void inv(Player p) {
		InventoryView v = p.getOpenInventory();
		int top = v.getTopInventory().getSize();
		print(p.getName() + " sees " + (top > 0 ? v.getTitle() + " (" + top + " slots) over " : "") + "the inventory (36 slots)");
		for (int raw = 0; raw < top + 36; raw++)
			if (v.getItem(raw) != null) print("raw " + raw + ": " + v.getItem(raw).getType() + " x" + v.getItem(raw).getAmount());
		ItemStack c = Inventory.norm(v.getCursor());
		print("cursor: " + (c == null ? "empty" : c.getType() + " x" + c.getAmount()));
	}

	private static String describe(Entity e) {
		Location l = e.getLocation();
		String s = e.getEntityId() + " " + e.getType() + " " + (e instanceof HumanEntity h ? h.getName() : e.getType().getName())
				+ " at " + l.getWorld().getName() + " " + l.getX() + " " + l.getY() + " " + l.getZ();
		if (e instanceof LivingEntity le) s += " health " + le.getHealth();
		return e.isDead() ? s + " dead" : s;
	}

	private World world() { return getWorlds().get(0); }

	private Location location(String[] w, int from) {
		return new Location(world(), Double.parseDouble(w[from]), Double.parseDouble(w[from + 1]), Double.parseDouble(w[from + 2]));
	}

	private Player player(String name) {
		Player p = getPlayerExact(name);
		if (p == null) throw new Bad("Unknown player " + name);
		return p;
	}

	private Entity entity(String id) {
		for (Entity e : world().getEntities())
			if (String.valueOf(e.getEntityId()).equals(id)) return e;
		throw new Bad("Unknown entity " + id);
	}

	private static String trace(Throwable e) {
		StringWriter w = new StringWriter();
		e.printStackTrace(new PrintWriter(w));
		return w.toString().stripTrailing();
	}
}
