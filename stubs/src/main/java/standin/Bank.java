// Stand-in for an economy plug-in behind Vault: dollar balances by player name, starting at 0.
package standin;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

/**
 * Balances are kept only in this object's map, so nothing is saved between runs.
 */
public class Bank implements Economy {
	private final Map<String, Double> balances = new HashMap<>();

	@Override
	public synchronized double getBalance(String player) { return balances.getOrDefault(player, 0.0); }
	@Override
	public synchronized boolean depositPlayer(String player, double amount) {
		balances.put(player, getBalance(player) + amount);
		return true;
	}
	@Override
	public synchronized boolean withdrawPlayer(String player, double amount) { return getBalance(player) >= amount && depositPlayer(player, -amount); }
	/** For example "$12.50" and "$-3.00". */
	@Override
	public String format(double amount) { return String.format(Locale.ROOT, "$%.2f", amount); }
	@Override
	public String currencyNamePlural() { return "Dollars"; }
}
