package net.nortetro.type.trader;

import net.milkbowl.vault.economy.Economy;
import net.nortetro.NorteTro;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Controls interaction between trader inventory and player, 
 * determines when trades can be done, or if a player's items should be 
 * returned.
 */
public class TraderInventoryListener implements Listener {
	NorteTro plugin;
	
	private static final int LEFT_CLICK = 0;
	private static final int RIGHT_CLICK = 1;
	private static final int SHIFT_CLICK = 2;
	
	public TraderInventoryListener(NorteTro plugin) {
		this.plugin = plugin;
	}

	
	
	@EventHandler
	public void inventoryClickEvent(InventoryClickEvent event) {
		// With the economy turned off, trades are not tracked, so clicks pass through untouched.
		if (!NorteTro.useEconomy) {
			return;
		}
		
		// Nothing on the cursor and nothing in the slot
		if (event.getCursor() == null && event.getCurrentItem() == null) {
			return;
		}
		// Both cursor and slot are empty (outside the window the slot item is null), so the click
		// moves nothing worth checking.
		if ((event.getCursor() == null || event.getCursor().getType().equals(Material.AIR)) 
				&& (event.getCurrentItem() == null || event.getCurrentItem().getType().equals(Material.AIR))){
			return;
		}
		
		// Resolves the clicker to an online player by exact name; a null result ends handling
		// here.
		Player p = Bukkit.getPlayerExact(event.getWhoClicked().getName());
		
		// Not a player's inventory;
		if (p == null) {
			return;
		}
		// No TraderTask exists for this player
		if (!TraderTask.isPlayerInTask(p)) {
			return;
		}
		
		// TraderTask exists
		TraderTask task;
		
		/* Needed for dropping items from cursor. Weird cases
		 * where all the variables get messed up.
		 * 
		 */
		if (event.getSlotType().equals(InventoryType.SlotType.OUTSIDE) && event.getSlot() == -999) {
			p.sendMessage(ChatColor.GRAY + "- Dropping Items Not Allowed in Trades -");
			event.setResult(Event.Result.DENY);
			((Player)event.getWhoClicked()).updateInventory();
			return;
		}
		
		/* Cursor
		 * If the user is picking up an item, the cursor is empty, and the item is in the slot. 
		 * If the user is placing down an item, the cursor is holding an item, and the item is now in the slot.
		 * If the user is doing any other type of action (usually), then it should be the same as normal.
		 * If his cursor didn't actually move, then we can assume that no other action should be handled.
		 */
		
		int lr; // Left or Right, based on event. 0 = left, 1 = right, 2 = shift
		// Shift clicks are not given their own value here; they are rejected further down instead.
		if (event.isLeftClick()) {
			lr = LEFT_CLICK;
		} else {
			lr = RIGHT_CLICK;
		}
		
		task = TraderTask.getPlayerTask(p);
		TraderNPCData trader = task.getTrader();
		ClickInfo info = new ClickInfo(event.getCursor(), event.getCurrentItem(), lr, event.getView(), trader, event.getSlot(), event.getRawSlot(), task.getCursorItemOrigin(), event);				
		
		
		/* The below will keep track of the invisible cursor.
		 * If I'm not mistaken, the cursor doesn't get set to the correct slot on a click
		 * of the same inventory. This ends up in some weird behavior, letting the user
		 * put items on his cursor, when our little rules say that he shouldn't be able to. So, 
		 * with the below, I keep track of the items in any invisible cursors, and ensure that whatever
		 * checks that might need to be done are done on them. For example, a player in stock editing
		 * mode will have their invisible cursor start in their hotbar, invisible cursor keeps them
		 * picking up anything; they'll only be able to place something down if its in the slot.
		 */
		int inventory = info.wasTopInventory() ? ItemOrigin.UPPER_INVENTORY : ItemOrigin.LOWER_INVENTORY; // Inventory of this info object: 0 - top; 1 - bottom
		// Keeps the previous origin so every denied click below can restore it, as if that click
		// never happened.
		ItemOrigin origin = task.getCursorItemOrigin();
		
		// Records this click as where the cursor's item came from, for the next click's
		// same-inventory check.
		task.setCursorItemOrigin(new ItemOrigin(task, event.getSlot(), event.getRawSlot(), inventory));
		
		
		
		// Above deals with all the extra stuff needed to deal with the backing of an invisible cursor;
		// Below controls actual events.
		
		
		if (!info.shouldBeHandled()) {
			return;
		}
		ItemStack tradeItem = info.getItemToHandle();
		boolean msgCurrentPlayer = info.wasTopInventory();
		
		// Equal cursor and slot stacks are refused along with shift clicks, since swapping them
		// would change nothing.
		if (event.isShiftClick() || info.cursor.equals(info.cursorAfter)) {
			p.sendMessage(ChatColor.GRAY + "- Shift Clicking Not Allowed in Trades -");
			event.setResult(Event.Result.DENY);
			((Player)event.getWhoClicked()).updateInventory();
			task.setCursorItemOrigin(origin);
			return;
		}
		
		
		// Items not dealt in that way (price -1) are refused unless the player is stocking, which
		// accepts any item.
		if (!TraderTask.getPlayerTask(p).getTrader().isItemRegisteredAsStock(tradeItem.getType())
				|| trader.getPriceOfItem(tradeItem.getType(), msgCurrentPlayer) == -1) {
			if (!task.isStocking()) {
				// if its not an item for sale
				event.setResult(Event.Result.DENY);
				((Player)event.getWhoClicked()).updateInventory();
				task.setCursorItemOrigin(origin);
				if (!msgCurrentPlayer) {
					p.sendMessage(ChatColor.RED + "That item is not currently for sale");
				} else {
					p.sendMessage(ChatColor.RED + "That trader is not currently buying that item");
				}
				event.setCancelled(true);
				return;
			}
		}
		
		// Stocking mode moves items with no money checks.
		if (task.isStocking()) {
			
		} else {
			// A click in the bottom inventory calls sell, and the player's current money must
			// cover the stack at the price with flag false.
			if (!msgCurrentPlayer) {
				// Sell item
				if (task.getPlayersCurrentMoney() < trader.getPriceOfItem(tradeItem.getType(), false) * tradeItem.getAmount()) {
					p.sendMessage(ChatColor.GRAY + "- You Do Not Have Enough Money -");
					event.setResult(Event.Result.DENY);
					((Player)event.getWhoClicked()).updateInventory();
					task.setCursorItemOrigin(origin);
					return;
				}
				task.sell(tradeItem);
				// With unlimited stock, what the trader sold is added back to the top inventory so
				// stock never runs down.
				if (trader.isStockUnlimited()) {
					event.getView().getTopInventory().addItem(tradeItem);
				}
				p.sendMessage(ChatColor.RED + 
					tradeItem.getType().name().toLowerCase().replace("_", " ") + "(x" 
					+ tradeItem.getAmount() + ")" + " " 
					+ trader.getPriceOfItem(tradeItem.getType(), msgCurrentPlayer));
			} else {
				// Buy item
				if (!trader.isMoneyUnlimited() && (trader.getMoney() < trader.getPriceOfItem(tradeItem.getType(), true) * tradeItem.getAmount())) {
					p.sendMessage(ChatColor.GRAY + "- The Trader Does Not Have Enough Money -");
					event.setResult(Event.Result.DENY);
					((Player)event.getWhoClicked()).updateInventory();
					task.setCursorItemOrigin(origin);
					return;
				}
				task.buy(tradeItem);
				p.sendMessage(ChatColor.GREEN + 
					tradeItem.getType().name().toLowerCase().replace("_", " ") + "(x" 
					+ tradeItem.getAmount() + ")" + " " 
					+ trader.getPriceOfItem(tradeItem.getType(), msgCurrentPlayer));
			}
		}
		
		
	}
	
	
	@EventHandler
	public void inventoryCloseEvent(InventoryCloseEvent event) {
		if (!(event.getPlayer() instanceof Player)) {
			return;
		}
		inventoryClose((Player)event.getPlayer(), false);
	}
	
	
	
	public void inventoryClose(Player p, boolean inShutdown) {
		if (!NorteTro.useEconomy) {
			return;
		}
		
		// Task does not exist
		
		if (!TraderTask.isPlayerInTask(p)) {
			return;
		}
		
		
		// Deal with money
		TraderTask task = TraderTask.getPlayerTask(p);
		// Negative means the player is owed money, positive means the player owes; zero moves
		// nothing and reads as "paid".
		double total = task.getMoneyOwed();
		Economy econ = plugin.economy;
		String earnedPaid = null;
		
		if (total < 0) {
			earnedPaid = "earned";
		} else if (total >= 0) {
			earnedPaid = "paid";
		}
		
		
		p.sendMessage(ChatColor.BLUE + "==================================");
		// In stocking mode no money changes hands.
		if (!task.isStocking()) {
			p.sendMessage(ChatColor.BLUE + "Total " + econ.currencyNamePlural() + " " + earnedPaid + ": " + econ.format(Math.abs(total)));

			if (total < 0) {
				// plr is being paid
				econ.depositPlayer(p.getName(), total * -1);
			} else if (total > 0) {
				econ.withdrawPlayer(p.getName(), total);
			}
			p.sendMessage(ChatColor.BLUE + "Remaining balance: " + econ.format(econ.getBalance(p.getName())));
		} else {
			p.sendMessage(ChatColor.BLUE + "Finished Stocking");
		}
		// Runs only after any deposit or withdrawal above.
		task.closeTask();
	}
	
	@EventHandler
	public void onPlayerKick(PlayerKickEvent event) {
	}
	
	
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
	}
	
	public class ClickInfo {
		private boolean wasPickup;
		private boolean wasTopInv;
		private boolean wasSameInv;
		private int amount;
		
		private ItemStack cursor;
		private ItemStack slot;
		private ItemStack cursorAfter;
		private ItemStack slotAfter;
		
		private InventoryView view;
		private TraderNPCData trader;
		
		private ItemStack itemToHandle;
		private ItemOrigin origin; 
		
		
		public ClickInfo(ItemStack cursor, ItemStack slot, int lr, InventoryView view, TraderNPCData trader, int slotNumber, int rawSlotNumber, ItemOrigin origin, InventoryClickEvent event) {
			this.view = view;
			this.cursor = cursor;
			this.slot = slot;
			this.trader = trader;
			this.origin = origin;
			
			// Assumes the click swaps the stacks, so the cursor's item ends in the slot and the
			// slot's item on the cursor.
			slotAfter = this.cursor;
			cursorAfter = this.slot;
			
			// Slot and raw slot match only in the top inventory, because raw numbering starts with
			// the top inventory.
			wasTopInv = slotNumber == rawSlotNumber;
			
			
			// Outside and shift clicks leave no item to handle and amount 0; the listener rejects
			// both before using them.
			if (event.getSlotType().equals(InventoryType.SlotType.OUTSIDE) || event.isShiftClick()) {
				return;
			}
			
			// Check for pickup
			if ((cursor.getType().equals(Material.AIR) && !slot.getType().equals(Material.AIR)) 
					|| 
					(!this.cursor.getType().equals(this.slot.getType()) && !slot.getType().equals(Material.AIR))) {
				wasPickup = true;
				if (cursor.getType().equals(Material.AIR) && !slot.getType().equals(Material.AIR)) {
					amount = cursorAfter.getAmount();
				} else {
					wasPickup = false;
					itemToHandle = slotAfter;
				}
			} else {
				wasPickup = false;
				itemToHandle = slotAfter;
				// Left click places the whole cursor stack, right click one item: a cursor of 16
				// gives 16 or 1.
				if (lr == LEFT_CLICK) {
					amount = this.cursor.getAmount();
				} else {
					amount = 1;
				}
			}
			
			// Cursor origin inventory: 0 for top inv, 1 for bottom inv
			if (origin != null && (((this.origin.getInventory() == ItemOrigin.UPPER_INVENTORY) && wasTopInv) || ((this.origin.getInventory() == ItemOrigin.LOWER_INVENTORY) && (!wasTopInv)))) {
				wasSameInv = true;
			} else {
				wasSameInv = false;
				if (origin == null) {
					wasPickup = true;
				}
			}
		}
		
		public boolean wasPickup() {
			return wasPickup;
		}
		
		public int getAmount() {
			return amount;
		}
		
		public ItemStack getItemToHandle() {
			return itemToHandle;
		}
		
		public ItemStack getCursorAfter() {
			return cursorAfter;
		}
		
		public ItemStack getSlotAfter() {
			return slotAfter;
		}
		
		public boolean wasTopInventory() {
			return wasTopInv;
		}
		
		public boolean shouldBeHandled() {
			return !wasPickup && !wasSameInv;
		}
		
		
		@Override
		public String toString() {
			String out = "ClickInfo:{";
			out += "cursor=" + this.cursor.toString() + ", ";
			out += "slot=" + this.slot.toString() + ", ";
			out += "cursorAfter=" + this.cursorAfter.toString() + ", ";
			out += "slotAfter=" + this.slotAfter.toString() + ", ";
			
			String itemToHandle = "null";
			if (this.itemToHandle != null) {
				itemToHandle = this.itemToHandle.toString();
			}
			out += "itemToHandle=" + itemToHandle + ", ";
			
			out += "wasTopInventory=" + this.wasTopInv + ", ";
			out += "wasPickup=" + this.wasPickup + ", ";
			out += "wasSameInv=" + this.wasSameInv + ", ";
			out += "shouldBeHandled=" + this.shouldBeHandled();
			
			
			out += "}";
			
			return out;
		}
		
	}
}
