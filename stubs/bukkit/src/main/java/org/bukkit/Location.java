package org.bukkit;

/**
 * Stand-in for Bukkit's Location: a point in a world.
 */
public class Location {
	private final World world;
	private final double x;
	private final double y;
	private final double z;

	public Location(World world, double x, double y, double z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** The chunk that holds this point: block coordinates divided by 16, rounded down. */
	public Chunk getChunk() {
		return world.getChunkAt((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
	}

	@Override
	public String toString() {
		return world.getName() + " " + x + "," + y + "," + z;
	}
}
