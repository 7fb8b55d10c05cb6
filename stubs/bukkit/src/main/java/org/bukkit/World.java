package org.bukkit;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Bukkit's World: a name and the chunks asked for so far, none of them loaded until
 * load() is called on it.
 */
public class World {
	private final String name;
	private final Map<String, Chunk> chunks = new HashMap<String, Chunk>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Chunk getChunkAt(int x, int z) {
		String key = x + "," + z;
		if (!chunks.containsKey(key)) {
			chunks.put(key, new Chunk());
		}
		return chunks.get(key);
	}
}
