/*
 * Drives guardian NPCs through PluginTest's scripted server. Steve creates and selects NPC G, pays
 * for /guardian toggle and adds target flags, and each test then reads the GuardianNPCData back
 * from plugin().npcs. Replies are searched in the text that run returns, while health, targets and
 * locations are read from the live entities after a given number of ticks.
 */
package net.nortetro.type.guardian;

import static org.bukkit.entity.EntityType.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import com.massivecraft.factions.Factions;

import net.nortetro.PluginTest;

public class GuardianJobsTest extends PluginTest {

	@Rule // a guardian that never gets home hangs the attack task
	public Timeout timeout = Timeout.seconds(20);

	/**
	 * Steve gets $1000, far above the $100 toggle price that toggleIsChargedOnce pins down, so the
	 * toggle succeeds and money is left for a second guardian; each flag is added as its own
	 * command.
	 */
	private GuardianNPCData guardian(String... flags) {
		createAndSelect("Steve", "G");
		run("money Steve 1000", "Steve /guardian toggle");
		for (String f : flags) run("Steve /guardian addflag " + f);
		return g(0);
	}

	private GuardianNPCData g(int id) {
		return (GuardianNPCData) plugin().npcs[id];
	}

	private LivingEntity spawn(String args) {
		// With (?s) the pattern spans newlines, and the greedy lead keeps the digits after the
		// last "entity " in the reply. When nothing matches, replaceAll returns the whole reply,
		// no entity id equals it, and the AssertionError carries that text.
		String id = run("spawn " + args).replaceAll("(?s).*entity (\\d+).*", "$1");
		for (Entity e : Bukkit.getWorld("world").getEntities())
			if (String.valueOf(e.getEntityId()).equals(id)) return (LivingEntity) e;
		throw new AssertionError(id);
	}

	private static LivingEntity p(String name) {
		return Bukkit.getPlayerExact(name);
	}

	@Test // 1
	public void helpAndAllFlags() {
		String out = run("join Steve", "Steve /guardian help", "Steve /guardian allflags");
		assertTrue(out, out.contains("/guardian addflag [flag]") && out.contains("/guardian aggro"));
		assertTrue(out, out.contains("IRON_GOLEM, MAGMA_CUBE") && out.contains("p:[name] and f:[name]"));
	}

	@Test // 2
	public void toggleIsChargedOnce() {
		createAndSelect("Steve", "G");
		// Worked number: $60 leaves "$40.00 more", so the toggle costs $100. Adding $40 makes
		// exactly $100, and ending at $0.00 shows the second toggle charged nothing.
		String out = run("money Steve 60", "Steve /guardian toggle");
		assertTrue(out, out.contains("You need $40.00 more"));
		assertFalse(plugin().npcs[0] instanceof GuardianNPCData);
		out = run("money Steve 40", "Steve /guardian toggle", "Steve /guardian toggle", "money Steve");
		assertTrue(out, out.contains("G is now a guardian!") && out.contains("That NPC is already a guardian!"));
		assertTrue(out, out.endsWith("Steve has $0.00\n"));
	}

	@Test // 3
	public void addListAndRemoveFlags() {
		createAndSelect("Steve", "G");
		assertTrue(run("Steve /guardian flags").contains("That NPC is not a guardian"));
		run("money Steve 100", "Steve /guardian toggle", "join Alex", "faction Bob Reds");
		String out = run("Steve /guardian addflag zombie", "Steve /guardian addflag p:Alex",
				"Steve /guardian addflag f:Reds", "Steve /guardian flags", "Steve /guardian addflag f00");
		assertTrue(out, out.contains("ZOMBIE, ") && out.contains(" Faction, Player Alex,") && out.endsWith("Invalid Flag\n"));
		out = run("Steve /guardian remflag ZOMBIE", "Steve /guardian remflag p:Alex", "Steve /guardian remflag f:Reds");
		// With limit -1, split keeps trailing empty pieces, so pieces minus one counts occurrences
		// even when the reply ends with the phrase: three removals give four pieces.
		assertEquals(out, 3, out.split("has been removed", -1).length - 1);
		GuardianNPCData g = g(0);
		assertFalse(g.shouldAttack(ZOMBIE) || g.shouldAttackPlayer("Alex") || g.shouldAttack(Factions.i.getByTag("Reds")));
	}

	@Test // 3: the refusals change nothing
	public void flagErrors() {
		run("join Steve");
		assertTrue(run("Steve /guardian aggro").contains("You need to select an NPC first!"));
		GuardianNPCData g = guardian("ZOMBIE");
		String out = run("Steve /guardian addflag ZOMBIE", "Steve /guardian addflag PLAYER", "Steve /guardian addflag p:Ghost",
				"Steve /guardian addflag f:Nope", "Steve /guardian remflag COW", "Steve /guardian remflag p:Steve",
				"Steve /guardian remflag f:Wilderness");
		assertFalse(out, out.contains("has been"));
		// Seven refusals in all: two replies say "Invalid Flag!", three say "Invalid Flag" at a
		// line end, and one each names the unknown player and the unknown faction.
		assertEquals(out, 2, out.split("Invalid Flag!", -1).length - 1);
		assertEquals(out, 3, out.split("Invalid Flag\n", -1).length - 1);
		assertTrue(out, out.contains("Player not found") && out.contains("Faction not found"));
		// getFlags may hold null slots, so only non-null entries are compared; the duplicate
		// ZOMBIE added no second entry.
		assertEquals(Arrays.asList(ZOMBIE), Arrays.stream(g.getFlags()).filter(Objects::nonNull).toList());
	}

	@Test // 4
	public void aggroToggles() {
		guardian();
		assertTrue(run("Steve /guardian aggro").contains("Set G's aggessivness to true"));
		assertTrue(g(0).getAggro());
		assertTrue(run("Steve /guardian aggro").contains("aggessivness to false"));
	}

	@Test // 5: mobs
	public void killsFlaggedMobInRadiusAndGoesHome() {
		GuardianNPCData g = guardian("ZOMBIE");
		LivingEntity z = spawn("ZOMBIE 3 64 0"), cow = spawn("COW 1 64 1"), far = spawn("ZOMBIE 6 64 0");
		run("tick 21");
		assertSame(z, g.target);
		// Worked number: one hit per 20 ticks gives 19 after 21 ticks and 18 after 41. The
		// zombie's 20 health is gone near tick 401, leaving the last ticks before 421 for the walk
		// back to base.
		assertEquals(19, z.getHealth(), 0);
		run("tick 20");
		assertEquals(18, z.getHealth(), 0);
		assertNotEquals(g.getBaseLocation(), g.getLocation());
		run("tick 380");
		assertTrue(z.isDead());
		assertEquals(g.getBaseLocation(), g.getLocation());
		assertFalse(g.isAttacking());
		run("tick 60");
		// The unflagged cow and the zombie at x 6 are both still at full 20 health, summing to 40.
		assertEquals(40, cow.getHealth() + far.getHealth(), 0);
		// over 5 blocks off, though level: walked to first, hit the run after
		LivingEntity z2 = spawn("ZOMBIE 4 64 4");
		run("tick 20");
		assertEquals(20, z2.getHealth(), 0);
		assertNotEquals(g.getBaseLocation(), g.getLocation());
		run("tick 20");
		assertEquals(19, z2.getHealth(), 0);
	}

	@Test // 5: players
	public void attacksFlaggedPlayerThenFactionMember() {
		guardian();
		run("join Alex 2 64 2", "faction Bob Reds", "Steve /guardian addflag p:Alex", "Steve /guardian addflag f:Reds");
		LivingEntity alex = p("Alex");
		run("tick 21");
		assertEquals(19, alex.getHealth(), 0);
		// With Alex gone, Bob is the only target, flagged only through f:Reds; Steve, who is not
		// flagged, stays at 20.
		run("quit Alex", "join Bob 0 64 3", "tick 60");
		assertTrue(p("Bob").getHealth() < 20);
		assertEquals(20, p("Steve").getHealth(), 0);
	}

	@Test // 6
	public void deathStopsAttackAndClearsTargetsOnIt() {
		GuardianNPCData g = guardian("ZOMBIE");
		int id = g.npc.getBukkitEntity().getEntityId();
		// The trailing entity id sets that mob's target, as the getTarget checks show: the zombie
		// and wolf aim at the guardian's body, the skeleton at Steve.
		Creature z = (Creature) spawn("ZOMBIE 3 64 0 " + id), w = (Creature) spawn("WOLF 1 64 0 " + id);
		Creature s = (Creature) spawn("SKELETON 9 64 9 " + p("Steve").getEntityId());
		run("tick 21");
		assertTrue(g.isAttacking());
		// 20 damage kills the guardian. Only the mobs aimed at its body lose their target.
		run("damage " + id + " 20");
		assertFalse(g.isAttacking());
		assertNull(z.getTarget());
		assertNull(w.getTarget());
		assertSame(p("Steve"), s.getTarget());
	}

	@Test // 7
	public void settingsSurviveRestart() {
		guardian("ZOMBIE", "IRON_GOLEM").setRadius(7);
		run("Steve /guardian aggro");
		createAndSelect("Steve", "H");
		run("Steve /guardian toggle");
		// g(0) and g(1) are now the data loaded from disk. Steve must join again before selecting,
		// and adding PIG to each shows both loaded guardians still accept flags.
		restart();
		GuardianNPCData g = g(0), h = g(1);
		assertEquals(7, g.getRadius());
		assertTrue(g.getAggro());
		assertEquals(Arrays.asList(ZOMBIE, IRON_GOLEM), Arrays.stream(g.getFlags()).filter(Objects::nonNull).toList());
		assertFalse(h.getAggro());
		run("join Steve");
		select("Steve", g);
		run("Steve /guardian addflag PIG");
		select("Steve", h);
		run("Steve /guardian addflag PIG");
		assertTrue(g.shouldAttack(PIG) && h.shouldAttack(PIG));
	}
}
