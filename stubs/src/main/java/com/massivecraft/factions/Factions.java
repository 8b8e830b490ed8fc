// Stand-in for Factions (outside plug-in): the factions by tag, starting with the Wilderness (id "0").
package com.massivecraft.factions;

import java.util.LinkedHashMap;
import java.util.Map;

public class Factions {
	public static Factions i = new Factions();
	private final Map<String, Faction> byTag = new LinkedHashMap<>();

	public Factions() { byTag.put("Wilderness", new Faction("0", "Wilderness")); }

	/** Exact tag, or null. */
	public Faction getByTag(String tag) { return byTag.get(tag); }

	// Stand-in glue: the faction of that tag, made with the next id when missing.
	public Faction getOrCreate(String tag) { return byTag.computeIfAbsent(tag, t -> new Faction(String.valueOf(byTag.size()), t)); }
}
