// Stand-in for Factions (outside plug-in): a player's membership (the Wilderness until set).
package com.massivecraft.factions;

public class FPlayer {
	private Faction faction = Factions.i.getByTag("Wilderness");

	public Faction getFaction() { return faction; }
	public void setFaction(Faction f) { faction = f; }
}
