package org.bukkit;

/**
 * Stand-in for Bukkit's Chunk: a 16 by 16 column of a world that is either loaded or not.
 */
public class Chunk {
	private boolean loaded;

	public boolean isLoaded() {
		return loaded;
	}

	public boolean load() {
		loaded = true;
		return true;
	}
}
