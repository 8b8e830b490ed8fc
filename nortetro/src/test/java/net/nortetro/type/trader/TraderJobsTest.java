/*
 * Exercises trader NPCs. Owner O makes NPC Bob a trader, and the tests drive /trader commands and
 * the trade window through right-clicks and slot clicks, then check replies, balances and slot 0
 * of the inventories. In the window, slots below 27 are Bob's stock and 27 onward are the clicking
 * player's own inventory, so a click on 27 then on 0 moves the player's first stack into Bob's
 * first slot.
 */
package net.nortetro.type.trader;

import static org.bukkit.Material.*;
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.junit.Test;

import net.nortetro.PluginTest;
import net.nortetro.api.TraderNPCAPI;

public class TraderJobsTest extends PluginTest {

	/**
	 * Bob's entity id as text, set by trader and used to right-click Bob.
	 */
	private String id;

	/** O makes Bob (NPC 0) a trader and runs the /trader lines. */
	private void trader(String... lines) {
		id = "" + createAndSelect("O", "Bob").npc.getBukkitEntity().getEntityId();
		run("O /trader toggle");
		for (String l : lines) run("O /trader " + l);
	}

	private TraderNPCData t() {
		return (TraderNPCData) plugin().npcs[0];
	}

	/** O stocks n of m into Bob's slot 0. */
	private String stock(String m, int n) {
		// O right-clicks Bob to open the window, lifts the stack from its own first slot (27) and
		// drops it into Bob's slot 0.
		return run("give O " + m + " " + n, "rightclick O " + id, "click O 27", "click O 0", "close O");
	}

	private static void has(String out, String... parts) {
		for (String s : parts) assertTrue(out, out.contains(s));
	}

	private static void holds(ItemStack[] items, Material m, int n) {
		assertEquals(new ItemStack(m, n), items[0]);
	}

	private static Player p(String name) {
		return Bukkit.getPlayerExact(name);
	}

	@Test // 1
	public void helpAndToggle() {
		createAndSelect("O", "Bob");
		// The add before the toggle is refused, since Bob is not yet a trader.
		has(run("O /trader help", "O /trader add buy STONE 1", "O /trader toggle"),
				"/trader toggle -- Makes", "That NPC is not a trader!", "Bob is now a trader!");
		restart();
		assertTrue(plugin().npcs[0] instanceof TraderNPCData);
	}

	@Test // 2
	public void addRemAndSavedPrices() throws Exception {
		trader();
		String out = run("O /trader add buy DIAMOND 5", "O /trader add buy DIAMOND 6", "O /trader add sell DIAMOND 7",
				"O /trader rem buy DIAMOND", "O /trader rem buy DIAMOND", "O /trader rem sell STONE",
				"O /trader add buy STONE 2", "O /trader rem sell STONE", "O /trader add buy FOO 1", "O /trader rem sell FOO");
		has(out, "Bob is now buying diamond for $5.00", "already buying diamond", "now selling diamond for $7.00",
				"no longer buying diamond", "not buying diamond");
		// Two stone removals fail, one before and one after stone is added as a buy; split without
		// a limit gives three pieces for two matches followed by text. FOO fails twice the same
		// way.
		assertEquals(3, out.split("not selling stone").length);
		assertEquals(3, out.split("Invalid item name").length);
		restart();
		// The removed buy price is saved as -1.0, diamond's sell price as 7.0.
		has(Files.readString(Path.of("plugins/NorteTro/trader/prices.yml")), "buyprice: -1.0", "sellprice: 7.0");
		TraderNPCData t = t();
		assertEquals(7, t.getPriceOfItem(DIAMOND, false), 0);
		// With true, addToStock accepts only diamond, the item Bob sells; with false, only stone,
		// the item he buys.
		assertArrayEquals(new boolean[] {true, false, true, false}, new boolean[] {t.addToStock(DIAMOND, 1, true),
				t.addToStock(DIAMOND, 1, false), t.addToStock(STONE, 1, false), t.addToStock(STONE, 1, true)});
	}

	@Test // 3
	public void unlimitedAndMoney() {
		trader();
		has(run("O /trader unlimitedstock", "O /trader unlimitedmoney", "O /trader unlimitedstock"),
				"now has unlimited stock", "now has unlimited money", "no longer has unlimited stock");
		assertTrue(t().isMoneyUnlimited() && !t().isStockUnlimited());
		// Worked number: $100, less 40 given and plus 15 taken back, leaves O $75 and Bob $25. A
		// give of 0 is rejected as bad usage.
		has(run("money O 100", "O /trader money give 40", "O /trader money take 15", "O /trader money show",
				"O /trader money give 0", "money O"), "Bob has $25.00", "Invalid command usage", "O has $75.00");
		// no money is made: only the owner takes, at most what the trader has; a give is paid for
		String out = run("join P", "rightclick P " + id, "close P", "P /trader money take 5", "O /trader money take 26",
				"O /trader money give 80", "money O", "money P");
		has(out, "[P] Only the owner", "The Trader Does Not Have Enough Money", "You need $5.00 more", "O has $75.00", "P has $0.00");
		assertEquals(25, t().getMoney(), 0);
	}

	@Test // 4: also an item the trader does not deal in
	public void stocking() {
		trader();
		String out = stock("STONE", 10);
		has(out, "Stocking Bob", "Finished Stocking");
		assertFalse(out, out.contains("Total"));
		holds(t().getItems(), STONE, 10);
		assertNull(p("O").getInventory().getItem(0));
	}

	@Test // 5: the stack of two is refused for its price, one is bought; the trader only sells, so it won't take it back
	public void buying() {
		trader("add sell STONE 3");
		stock("STONE", 2);
		// Worked number: two stones at $3 would cost $6, more than P's $5. The right click lifts
		// one of the two, paid at $3, leaving P $2 and Bob $3.
		has(run("join P", "money P 5", "rightclick P " + id, "click P 0", "click P 27", "click P 0", "click P 0 right",
				"click P 27", "click P 27", "click P 1", "close P", "money P"), "Transaction with Bob",
				"- You Do Not Have Enough Money -", "That trader is not currently buying that item",
				"Total Dollars paid: $3.00", "P has $2.00");
		assertEquals(3, t().getMoney(), 0);
		holds(t().getItems(), STONE, 1);
		holds(p("P").getInventory().getContents(), STONE, 1);
	}

	@Test // 6: the trader's $7 can't pay for the stack of two, only for one
	public void selling() {
		trader("add buy DIAMOND 5");
		// Bob's $7 cannot pay $10 for two diamonds at $5. The right-clicked half, one diamond, is
		// bought for $5, leaving Bob $2 and P $5.
		has(run("money O 7", "O /trader money give 7", "join P", "give P DIAMOND 2", "rightclick P " + id,
				"click P 27", "click P 0", "click P 27", "click P 27 right", "click P 0", "close P", "money P"),
				"- The Trader Does Not Have Enough Money -", "Total Dollars earned: $5.00", "P has $5.00");
		assertEquals(2, t().getMoney(), 0);
		holds(t().getItems(), DIAMOND, 1);
		holds(p("P").getInventory().getContents(), DIAMOND, 1);
	}

	@Test // 6
	public void unlimitedMoneyAndStock() {
		trader("add buy DIAMOND 5", "add sell STONE 3", "unlimitedmoney", "unlimitedstock");
		stock("STONE", 1);
		run("join P", "money P 9", "give P DIAMOND 1", "rightclick P " + id, "click P 27", "click P 1", "click P 0",
				"click P 27", "close P");
		assertEquals(new ItemStack(STONE, 1), p("P").getInventory().getItem(0));
		// With unlimited money, Bob's count stays 0 though he bought a diamond; with unlimited
		// stock, the stone P bought is still in Bob's slot 0.
		assertEquals(0, t().getMoney(), 0);
		holds(t().getItems(), STONE, 1);
		// a refused swap onto the stock copies nothing; what is sold is put back, once
		run("give P DIRT 1", "rightclick P " + id, "click P 28", "click P 0");
		holds(p("P").getOpenInventory().getTopInventory().getContents(), STONE, 1);
		run("click P 28", "click P 0", "click P 29");
		holds(p("P").getOpenInventory().getTopInventory().getContents(), STONE, 1);
		run("close P");
		assertEquals(new ItemStack(STONE, 1), p("P").getInventory().getItem(2));
	}

	@Test // 6: not dealt in (removed, never added), shift click, drop
	public void refusals() {
		trader("add buy DIAMOND 5", "rem buy DIAMOND");
		stock("GOLD_INGOT", 1);
		// Diamond's buy price was removed and gold was never priced, so neither trade goes
		// through. The shift click and the drop at slot -999, outside the window, are refused too.
		has(run("join P", "give P DIAMOND 1", "rightclick P " + id, "click P 0", "click P 28", "click P 0",
				"click P 27", "click P 1", "click P 0 shift", "click P -999", "close P"),
				"That item is not currently for sale", "That trader is not currently buying that item",
				"Shift Clicking Not Allowed", "Dropping Items Not Allowed");
		holds(t().getItems(), GOLD_INGOT, 1);
		holds(p("P").getInventory().getContents(), DIAMOND, 1);
	}

	@Test // 7: one task per trader (player, owner) and per player
	public void oneTradeAtATimeAndQuit() {
		trader("add sell STONE 3");
		stock("STONE", 1);
		run("O /npc create Ann");
		String ann = "" + plugin().npcs[1].npc.getBukkitEntity().getEntityId();
		// While P trades with Bob, Q and even owner O are turned away from Bob, and P from Ann.
		// Once P quits mid-trade, Bob is free and Q's right-click opens the window.
		has(run("rightclick O " + ann, "O /trader toggle", "join P", "money P 5", "join Q", "rightclick P " + id,
				"rightclick Q " + id, "rightclick O " + id, "rightclick P " + ann, "click P 0", "click P 27", "quit P",
				"money P", "rightclick Q " + id, "close Q"), "[Q] Another player is trading",
				"[O] Another player is trading", "[P] Another player is trading", "[P] Total Dollars paid: $3.00",
				"P has $2.00", "[Q] Transaction with Bob");
	}

	@Test // 8
	public void api() {
		trader();
		run("join P");
		Player p = p("P");
		// The no-argument and plugin-taking constructors are checked alike. The window opens and
		// closes in each pass, so each API sees a live trade and then none.
		for (TraderNPCAPI a : new TraderNPCAPI[] {new TraderNPCAPI(), new TraderNPCAPI(plugin())}) {
			assertTrue(a.wasInitiatedSuccessfully());
			run("rightclick P " + id);
			InventoryView v = p.getOpenInventory();
			assertSame(p, a.getPlayerTradingWithNPC(t()));
			assertSame(t(), a.getNPCTradingWithPlayer(p));
			assertSame(v, a.getTradeInventoryView(p));
			assertSame(v, a.getTradeInventoryView(t()));
			run("close P");
			assertNull(a.getPlayerTradingWithNPC(t()));
			assertNull(a.getNPCTradingWithPlayer(p));
			assertNull(a.getTradeInventoryView(p));
			assertNull(a.getTradeInventoryView(t()));
		}
	}
}
