// Stand-in for Factions (outside plug-in): the faction players by name.
package com.massivecraft.factions;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public class FPlayers {
	public static FPlayers i = new FPlayers();
	private final Map<String, FPlayer> players = new HashMap<>();

	public FPlayer get(Player p) { return get(p.getName()); }
	public FPlayer get(String name) { return players.computeIfAbsent(name, n -> new FPlayer()); }
}
