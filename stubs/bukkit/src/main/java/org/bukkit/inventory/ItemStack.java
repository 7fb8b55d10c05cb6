package org.bukkit.inventory;

/**
 * Stand-in for Bukkit's ItemStack: an amount of one item id with its damage (data) value.
 */
public class ItemStack {
	private final int type;
	private int amount;
	private final short damage;

	public ItemStack(int type, int amount, short damage) {
		this.type = type;
		this.amount = amount;
		this.damage = damage;
	}

	public int getTypeId() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public short getDurability() {
		return damage;
	}

	@Override
	public String toString() {
		return amount + " x " + type + ":" + damage;
	}
}
