// Stand-in for Factions (outside plug-in): a faction; ids are sequential numbers ("0" is the Wilderness).
package com.massivecraft.factions;

public class Faction {
	private final String id, tag;

	public Faction(String id, String tag) {
		this.id = id;
		this.tag = tag;
	}

	public String getId() { return id; }
	public String getTag() { return tag; }
}
