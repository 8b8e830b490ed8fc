// Stand-in for the Bukkit API (host): a player; also the body of an NPC (then never online).
// Messages to it are printed as "[Name] text" with colours stripped.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player extends HumanEntity implements CommandSender {
	private boolean op;

	public Player(String name, Location l) { super(name, l); }

	@Override
	public void sendMessage(String message) { Bukkit.getServer().print("[" + getName() + "] " + ChatColor.stripColor(message)); }
	@Override
	public boolean isOp() { return op; }
	public void setOp(boolean op) { this.op = op; }
	@Override
	public boolean hasPermission(String permission) { return op; }
	public void updateInventory() {}
}
