package net.nortetro.type.trader;

import org.bukkit.Material;

/**
 * An item a trader deals in, with its buy and sell prices (-1 when not bought or sold).
 */
public class Stockable {
	private Material item;
	private double buyPrice;
	private boolean buying;
	private double sellPrice;
	private boolean selling;

	public Stockable(Material item, double buyPrice, boolean buying, double sellPrice, boolean selling) {
		this.item = item;
		this.buyPrice = buyPrice;
		this.buying = buying;
		this.sellPrice = sellPrice;
		this.selling = selling;
	}

	public Material getItem() {
		return item;
	}

	public double getBuyPrice() {
		return buyPrice;
	}

	public boolean isBuying() {
		return buying;
	}

	public double getSellPrice() {
		return sellPrice;
	}

	public boolean isSelling() {
		return selling;
	}
}
