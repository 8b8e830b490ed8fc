package net.nortetro.type.trader;

import com.topcat.npclib.entity.HumanNPC;

import java.util.ArrayList;

import net.nortetro.NPCData;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * The data for trader NPCs: prices, money and the items it holds.
 */
public class TraderNPCData extends NPCData {

	private ArrayList<Stockable> stock = new ArrayList<Stockable>();
	/**
	 * What the owner stocked; its length is the size of the trade screen.
	 */
	private ItemStack[] items = new ItemStack[27];
	private double money = 0;
	private boolean unlimitedStock = false;
	private boolean unlimitedMoney = false;

	public TraderNPCData(HumanNPC npc, String[] message, int id, Location location, String owner, String chatFormat) {
		super(npc, message, id, location, owner, chatFormat);
	}

	/**
	 * Starts the task and opens its trade screen, unless the trader or the player already has a task.
	 */
	public boolean assignTask(TraderTask task) {
		if (TraderTask.getNpcsTask(this) != null || TraderTask.isPlayerInTask(task.getPlayer())) {
			return false;
		}
		task.open();
		return true;
	}

	/**
	 * @param type true = the trader buys the item, false = it sells it
	 * @return false if the trader already buys/sells the item
	 */
	public boolean addToStock(Material item, double price, boolean type) {
		for (int i = 0; i < stock.size(); i++) {
			Stockable s = stock.get(i);
			if (s.getItem().equals(item)) {
				if (type ? s.isBuying() : s.isSelling()) return false;
				stock.set(i, type ? new Stockable(item, price, true, s.getSellPrice(), s.isSelling()) : new Stockable(item, s.getBuyPrice(), s.isBuying(), price, true));
				return true;
			}
		}
		stock.add(type ? new Stockable(item, price, true, -1, false) : new Stockable(item, -1, false, price, true));
		return true;
	}

	/**
	 * Sets the price to -1 and keeps the entry, so the save writes -1.
	 * @return false if the trader does not buy/sell the item
	 */
	public boolean removeFromStock(Material item, boolean type) {
		for (int i = 0; i < stock.size(); i++) {
			Stockable s = stock.get(i);
			if (s.getItem().equals(item)) {
				if (!(type ? s.isBuying() : s.isSelling())) return false;
				stock.set(i, type ? new Stockable(item, -1, false, s.getSellPrice(), s.isSelling()) : new Stockable(item, s.getBuyPrice(), s.isBuying(), -1, false));
				return true;
			}
		}
		return false;
	}

	/**
	 * True if the trader buys or sells the item.
	 */
	public boolean isItemRegisteredAsStock(Material item) {
		for (Stockable s : stock) {
			if (s.getItem().equals(item)) return s.isBuying() || s.isSelling();
		}
		return false;
	}

	/**
	 * @param type true = the price the trader buys at, false = the price it sells at
	 * @return the price, -1 if the item is not bought/sold
	 */
	public double getPriceOfItem(Material item, boolean type) {
		for (Stockable s : stock) {
			if (s.getItem().equals(item)) return type ? s.getBuyPrice() : s.getSellPrice();
		}
		return -1;
	}

	public ArrayList<Stockable> getStock() {
		return stock;
	}

	public void setStock(ArrayList<Stockable> stock) {
		this.stock = stock;
	}

	public ItemStack[] getItems() {
		return items;
	}

	public void setItems(ItemStack[] items) {
		this.items = items;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public boolean isStockUnlimited() {
		return unlimitedStock;
	}

	public void setUnlimitedStock(boolean unlimitedStock) {
		this.unlimitedStock = unlimitedStock;
	}

	public boolean isMoneyUnlimited() {
		return unlimitedMoney;
	}

	public void setUnlimitedMoney(boolean unlimitedMoney) {
		this.unlimitedMoney = unlimitedMoney;
	}
}
