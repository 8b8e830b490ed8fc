// Stand-in for Vault (outside plug-in API): the economy service, balances by player name.
package net.milkbowl.vault.economy;

public interface Economy {
	double getBalance(String player);
	/** False, changing nothing, when the balance is short. */
	boolean withdrawPlayer(String player, double amount);
	boolean depositPlayer(String player, double amount);
	String format(double amount);
	String currencyNamePlural();
}
