package net.nortetro.type.trader;

import java.util.HashMap;

import net.nortetro.NorteTro;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * One player trading with (or stocking) one trader, from the opening of the trade screen to its closing.
 */
public class TraderTask {

	private static HashMap<TraderNPCData, TraderTask> npcTasks = new HashMap<TraderNPCData, TraderTask>();
	private static HashMap<String, TraderTask> playerTasks = new HashMap<String, TraderTask>();

	private Player player;
	private TraderNPCData trader;
	private boolean stocking;
	private InventoryView view;
	private ItemOrigin cursorItemOrigin;
	/**
	 * What the player owes for the trades so far; negative when the player is owed.
	 */
	private double moneyOwed = 0;

	public TraderTask(Player player, TraderNPCData trader, boolean stocking) {
		this.player = player;
		this.trader = trader;
		this.stocking = stocking;
	}

	/**
	 * Opens the trade screen (titled with the NPC name, holding the trader's items) and registers the task.
	 */
	void open() {
		Inventory inv = Bukkit.createInventory(null, trader.getItems().length, trader.getName());
		inv.setContents(trader.getItems());
		view = player.openInventory(inv);
		npcTasks.put(trader, this);
		playerTasks.put(player.getName(), this);
	}

	/**
	 * The trader sells the item to the player.
	 */
	public void sell(ItemStack item) {
		double price = trader.getPriceOfItem(item.getType(), false) * item.getAmount();
		moneyOwed += price;
		if (!trader.isMoneyUnlimited()) trader.setMoney(trader.getMoney() + price);
	}

	/**
	 * The trader buys the item from the player.
	 */
	public void buy(ItemStack item) {
		double price = trader.getPriceOfItem(item.getType(), true) * item.getAmount();
		moneyOwed -= price;
		if (!trader.isMoneyUnlimited()) trader.setMoney(trader.getMoney() - price);
	}

	/**
	 * The player's balance minus what the player owes so far.
	 */
	public double getPlayersCurrentMoney() {
		return NorteTro.getNorteTro().economy.getBalance(player.getName()) - moneyOwed;
	}

	/**
	 * Puts the cursor's item back where it was picked from, keeps the top inventory as the
	 * trader's items (unless a trade with unlimited stock) and forgets the task.
	 */
	public void closeTask() {
		ItemStack cursor = view.getCursor();
		if (cursor != null && !cursor.getType().equals(Material.AIR)) {
			if (cursorItemOrigin != null && cursorItemOrigin.getInventory() == ItemOrigin.UPPER_INVENTORY) {
				view.getTopInventory().addItem(cursor);
			} else {
				view.getBottomInventory().addItem(cursor);
			}
			view.setCursor(new ItemStack(Material.AIR));
		}
		if (stocking || !trader.isStockUnlimited()) {
			trader.setItems(view.getTopInventory().getContents());
		}
		npcTasks.remove(trader);
		playerTasks.remove(player.getName());
	}

	public double getMoneyOwed() {
		return moneyOwed;
	}

	public Player getPlayer() {
		return player;
	}

	public TraderNPCData getTrader() {
		return trader;
	}

	public boolean isStocking() {
		return stocking;
	}

	public InventoryView getInventoryView() {
		return view;
	}

	public ItemOrigin getCursorItemOrigin() {
		return cursorItemOrigin;
	}

	public void setCursorItemOrigin(ItemOrigin cursorItemOrigin) {
		this.cursorItemOrigin = cursorItemOrigin;
	}

	public static TraderTask getNpcsTask(TraderNPCData npc) {
		return npcTasks.get(npc);
	}

	public static TraderTask getPlayerTask(Player p) {
		return playerTasks.get(p.getName());
	}

	public static boolean isPlayerInTask(Player p) {
		return playerTasks.containsKey(p.getName());
	}
}
