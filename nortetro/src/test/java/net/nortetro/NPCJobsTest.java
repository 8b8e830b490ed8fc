/*
 * Drives the plug-in through console lines and checks what NPC commands print, change and save.
 * Registered as a listener, the test records each NPC event in ev in firing order, with a state()
 * snapshot in at taken as it fired; names() shortens ev to a sequence to compare. Saving is
 * checked by stopping, editing the saved files or config and starting again.
 */
package net.nortetro;

import static org.junit.Assert.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.junit.Before;
import org.junit.Test;

import net.nortetro.api.event.*;
import net.nortetro.type.mailman.MailManNPCData;
import standin.StandInServer;

/** /npc, right-click selection, the nine NPC events, saving and loading. */
public class NPCJobsTest extends PluginTest implements Listener {

	/**
	 * Relative to the working folder, inside the plugins folder PluginTest deletes before each
	 * test; TXT is the older colon-separated save.
	 */
	static final Path DIR = Path.of("plugins/NorteTro"), YML = DIR.resolve("npcs.yml"), TXT = DIR.resolve("NpcData.txt");
	final List<NPCEvent> ev = new ArrayList<>();
	/** The NPC's state as each event fired; "gone" when its slot no longer holds it. */
	final List<String> at = new ArrayList<>();

	@Before
	public void listen() {
		Bukkit.getPluginManager().registerEvents(this, plugin());
	}

	@EventHandler
	public void on(NPCEvent e) {
		ev.add(e);
		NPCData d = e.getNPCData();
		// Compared by identity: once a deletion empties the slot or another object fills it, the
		// event reads "gone"; otherwise the snapshot shows whether the change was applied before
		// the event fired.
		at.add(plugin().npcs[d.getId()] == d ? state(d) : "gone");
	}

	/**
	 * Fields: id, name, owner, type, held item, armor, lookat, skin, cape, messages, chat format,
	 * world, x, y, z, yaw. The regex turns ItemStack{IRON_HELMET x 1} into IRON_HELMET; armor runs
	 * boots to helmet, e.g. [GOLD_BOOTS, null, null, IRON_HELMET].
	 */
	static String state(NPCData d) {
		PlayerInventory i = d.npc.getInventory();
		Location l = d.getLocation();
		return d.getId() + " " + d.getName() + " " + d.getOwner() + " " + NPCTypeManager.getTypeString(d) + " " + i.getItemInHand().getType() + " "
				+ Arrays.toString(i.getArmorContents()).replaceAll("ItemStack\\{| x 1}", "") + " " + d.getLookAt() + " " + d.getSkinURL() + " "
				+ d.getCapeURL() + " " + d.getMessageManager().getMessages() + " " + d.getMessageManager().getFormat() + " " + l.getWorld().getName()
				+ " " + l.getX() + " " + l.getY() + " " + l.getZ() + " " + l.getYaw();
	}

	/**
	 * NPCOwnerChangeEvent becomes OwnerChange; reduce leaves a trailing space that trim removes.
	 */
	String names() {
		return ev.stream().map(e -> e.getClass().getSimpleName().replaceAll("NPC|Event", "")).reduce("", (a, b) -> a + b + " ").trim();
	}

	static String t(ItemStack s) {
		return s == null ? null : s.getType().name();
	}

	static void replace(Path f, String a, String b) throws IOException {
		Files.writeString(f, Files.readString(f).replace(a, b));
	}

	boolean dead(int id) {
		return plugin().npcs[id].npc.getBukkitEntity().isDead();
	}

	@Test
	public void createTakesTheFirstFreeIdAndDeleteFreesIt() {
		// The bare create prints its usage and the delete finds nothing selected, so A and B get
		// ids 0 and 1.
		String out = run("join Steve 1 64 2", "Steve /npc create", "Steve /npc delete", "Steve /npc create A", "Steve /npc create B");
		NPCData a = plugin().npcs[0];
		select("Steve", a);
		// Conversion puts a new object in slot 0, so later checks use m; it records no event.
		NPCTypeManager.convertToMailMan(a);
		MailManNPCData m = (MailManNPCData) plugin().npcs[0];
		m.initSetup("1", "127.0.0.1", "Alex", "7", false);
		// Deleting clears the selection, so /trader toggle repeats the missing-selection message;
		// three split parts mean exactly two occurrences.
		out += run("Steve /npc delete", "Steve /trader toggle");
		assertTrue(out, out.contains("[Steve] Usage: /npc create") && out.contains("A was created with the id 0\n")
				&& out.contains("B was created with the id 1\n") && out.split("You need to select an NPC first").length == 3);
		assertEquals("Creation Creation Deletion", names());
		// at.get(2) is "gone": the slot is emptied before the deletion event fires.
		assertEquals(Arrays.asList("0 A Steve npc AIR [null, null, null, null] false null null [] <%name%> %message% world 1.0 64.0 2.0 0.0", "gone"),
				Arrays.asList(at.get(0), at.get(2)));
		NPCCreationEvent c = (NPCCreationEvent) ev.get(0);
		assertEquals("false Steve", c.wasCrafted() + " " + c.getPlayer().getName());
		assertEquals("Steve", ((NPCDeletionEvent) ev.get(2)).getPlayer().getName());
		assertTrue(a.npc.getBukkitEntity().isDead());
		assertFalse(m.isRegistered());
		// Slot 0 stays empty after the restart, so the deletion was saved and the next create
		// reuses id 0.
		restart();
		assertNull(plugin().npcs[0]);
		assertTrue(run("join Steve", "Steve /npc create C").contains("C was created with the id 0\n"));
	}

	@Test
	public void rightClickSelectsForThatPlayerThenSpeaksOrTrades() {
		String out = run("join Alex 5 64 0", "Alex /guardian toggle");
		NPCData d = createAndSelect("Steve", "Bob");
		int id = d.npc.getBukkitEntity().getEntityId();
		// Right-clicking a player prints nothing, as the trader message must directly follow the
		// chat line; the owner right-clicking the trader starts stocking.
		out += run("Steve /npc message Hi there", "rightclick Alex " + id, "rightclick Alex " + Bukkit.getPlayerExact("Steve").getEntityId(),
				"Steve /trader toggle", "rightclick Steve " + id);
		assertTrue(out, out.contains("[Alex] You need to select an NPC first") && out.contains("[Alex] <Bob> Hi there\n[Steve] Bob is now a trader")
				&& out.contains("[Steve] Stocking Bob"));
		assertSame(d.npc, plugin().getPlayersSelectedNpc(Bukkit.getPlayerExact("Alex")));
	}

	/** Each event fires once, after its change (the NPC's state as it fires is the state after the command). */
	@Test
	public void settersChangeTheNpcAndFireTheirEventsAfterwards() {
		NPCData d = createAndSelect("Steve", "Bob");
		ev.clear();
		String out = "";
		for (String c : new String[] {"rename Rob", "owner Alex", "item diamond_sword", "item none", "item foo", "armor iron_helmet",
				"armor diamond_helmet", "armor gold_boots", "armor stone", "armor clear", "skin s1", "skin s2", "cape c1"}) {
			int n = at.size();
			out += run("Steve /npc " + c);
			// Only commands that fired an event are compared; item foo and armor stone fire none,
			// so 13 commands give 11 events.
			if (at.size() > n) assertEquals(c, state(d), at.get(n));
		}
		assertFalse(out, out.contains("Exception"));
		assertEquals("Rename OwnerChange ItemChange ItemChange ArmorChange ArmorChange ArmorChange ArmorChange SkinChange SkinChange CapeChange", names());
		assertTrue(state(d).startsWith("0 Rob Alex npc AIR [null, null, null, null] false s2 c1 "));
		NPCRenameEvent r = (NPCRenameEvent) ev.get(0);
		NPCOwnerChangeEvent o = (NPCOwnerChangeEvent) ev.get(1);
		NPCItemChangeEvent i1 = (NPCItemChangeEvent) ev.get(2), i2 = (NPCItemChangeEvent) ev.get(3);
		NPCArmorChangeEvent a1 = (NPCArmorChangeEvent) ev.get(4), a2 = (NPCArmorChangeEvent) ev.get(5), a3 = (NPCArmorChangeEvent) ev.get(6),
				cl = (NPCArmorChangeEvent) ev.get(7);
		NPCSkinChangeEvent s = (NPCSkinChangeEvent) ev.get(9);
		NPCCapeChangeEvent k = (NPCCapeChangeEvent) ev.get(10);
		// Slot 3 is the helmet and 0 the boots; clearing reports slot -1 with the armor it
		// removed.
		assertEquals("Bob>Rob Steve>Alex null>DIAMOND_SWORD DIAMOND_SWORD>null 3:null>IRON_HELMET 3:IRON_HELMET>DIAMOND_HELMET 0:null>GOLD_BOOTS "
				+ "-1:[GOLD_BOOTS, null, null, DIAMOND_HELMET] s1>s2 null>c1",
				String.join(" ", r.getOldName() + ">" + r.getNewName(), o.getOldOwner() + ">" + o.getNewOwner(), t(i1.getOldItem()) + ">" + t(i1.getNewItem()),
						t(i2.getOldItem()) + ">" + t(i2.getNewItem()), a1.getSlot() + ":" + t(a1.getOldArmor()) + ">" + t(a1.getNewArmor()),
						a2.getSlot() + ":" + t(a2.getOldArmor()) + ">" + t(a2.getNewArmor()), a3.getSlot() + ":" + t(a3.getOldArmor()) + ">" + t(a3.getNewArmor()),
						cl.getSlot() + ":" + Arrays.stream(cl.getClearedArmor()).map(NPCJobsTest::t).toList(), s.getOldURL() + ">" + s.getNewURL(),
						k.getOldURL() + ">" + k.getNewURL()));
	}

	/** Bob joins first but Alex is nearer; B never looks; once toggled off, A keeps its yaw though Steve stands on it. */
	@Test
	public void lookatTurnsToTheNearestPlayerUntilToggledOff() {
		run("join Steve 0 64 0", "Steve /npc create A", "Steve /npc create B");
		NPCData a = plugin().npcs[0], b = plugin().npcs[1];
		select("Steve", a);
		// Steve quits so no player stands on A; Alex at distance 5 is nearer than Bob at 20, so A
		// turns to yaw -90, facing positive x.
		run("Steve /npc lookat", "quit Steve", "join Bob 0 64 -20", "join Alex 5 64 0", "tick 5");
		assertEquals(-90, a.getLocation().getYaw(), 1e-3);
		assertEquals(0, b.getLocation().getYaw(), 1e-3);
		// Once lookat is off, ticks with Steve standing on A leave its yaw unchanged.
		run("join Steve 0 64 0", "Steve /npc lookat", "tick 5");
		assertEquals(-90, a.getLocation().getYaw(), 1e-3);
		assertEquals("Creation Creation LookatChange LookatChange", names());
		assertEquals("true false", ((NPCLookatChangeEvent) ev.get(2)).getNewLookatValue() + " " + ((NPCLookatChangeEvent) ev.get(3)).getNewLookatValue());
	}

	@Test
	public void helpListsEverySubcommand() {
		String out = run("join Steve", "Steve /npc help");
		// The trailing space requires usage text after each subcommand name.
		for (String c : "create delete rename owner lookat item armor skin cape message".split(" "))
			assertTrue(c, out.contains("[Steve] /npc " + c + " "));
	}

	/** Chat format edited in the file to show it is read back; a dead NPC stays dead until npc.dead-respawn. */
	@Test
	public void everyNpcComesBackAfterARestartAndTheBackupHoldsThePreviousSave() throws IOException {
		run("join Steve 3 65 -4", "Steve /npc create Bob", "Steve /npc create T", "Steve /npc create D");
		select("Steve", plugin().npcs[1]);
		// D takes 20 damage so it is saved dead.
		run("Steve /trader toggle", "damage " + plugin().npcs[2].npc.getBukkitEntity().getEntityId() + " 20");
		select("Steve", plugin().npcs[0]);
		run("Steve /npc owner Alex", "Steve /npc item bow", "Steve /npc armor iron_helmet", "Steve /npc armor gold_boots", "Steve /npc lookat",
				"Steve /npc message Hi there");
		// Stopped and started by hand, not through restart(), so npcs.yml is edited in between.
		server.stop();
		replace(YML, "<%name%> %message%", "(%name%) %message%");
		server = StandInServer.start(25565, "127.0.0.1");
		assertEquals("0 Bob Alex npc BOW [GOLD_BOOTS, null, null, IRON_HELMET] true null null [Hi there] (%name%) %message% world 3.0 65.0 -4.0 0.0",
				state(plugin().npcs[0]));
		assertTrue(state(plugin().npcs[1]).startsWith("1 T Steve trader"));
		assertTrue(dead(2));
		// The restart saves anew; the backup must equal npcs.yml as it stood before that save.
		String prev = Files.readString(YML);
		replace(DIR.resolve("config.yml"), "dead-respawn: false", "dead-respawn: true");
		restart();
		assertEquals(prev, Files.readString(DIR.resolve("npcs-yml.bak")));
		assertFalse(dead(2));
	}

	/** Converted once; with npcs.yml present the old file is left alone. */
	@Test
	public void convertsTheOldTextSaveOnlyWhenThereIsNoNpcsYml() throws IOException {
		server.stop();
		Files.delete(YML);
		// Fields: id, name, world, x, y, z, yaw, one field state() does not show, owner, held
		// item, lookat and message; the colon inside the message survives.
		Files.writeString(TXT, "3:Old:world:1.5:64:2:90:0:Steve:STONE:true:Hi: you\n");
		server = StandInServer.start(25565, "127.0.0.1");
		assertEquals("3 Old Steve npc STONE [null, null, null, null] true null null [Hi: you] <%name%> %message% world 1.5 64.0 2.0 90.0",
				state(plugin().npcs[3]));
		assertFalse(Files.exists(TXT));
		Files.writeString(TXT, "4:New:world:0:64:0:0:0:Steve:STONE:false:x\n");
		restart();
		// npcs.yml now exists from the last stop, so the new text file is ignored and kept.
		assertTrue(Files.exists(TXT) && plugin().npcs[4] == null && plugin().npcs[3] != null);
	}

}
