package org.bukkit.inventory;

/**
 * Stand-in for Bukkit's Inventory: stacks in numbered slots, a player's hotbar being slots 0 to 8.
 * An empty slot reads null.
 */
public class Inventory {
	private final ItemStack[] slots;

	public Inventory(int size) {
		slots = new ItemStack[size];
	}

	public int getSize() {
		return slots.length;
	}

	public ItemStack getItem(int index) {
		return slots[index];
	}

	public void setItem(int index, ItemStack stack) {
		slots[index] = stack;
	}

	public void clear(int index) {
		slots[index] = null;
	}
}
