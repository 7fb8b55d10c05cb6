package org.bukkit.entity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

/**
 * Stand-in for Bukkit's Player: a name, the permissions granted to it and an inventory of 36
 * slots. What the player is told, and where it is teleported, goes to the stand-in server's output.
 */
public class Player implements CommandSender {
	private final Server server;
	private final String name;
	private final Inventory inventory = new Inventory(36);
	private final Set<String> permissions = new HashSet<String>();

	public Player(Server server, String name) {
		this.server = server;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getPlayerListName() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	public Server getServer() {
		return server;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public void sendMessage(String msg) {
		server.print(name, msg);
	}

	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	public void addPermission(String permission) {
		permissions.add(permission);
	}

	public boolean isOnline() {
		return Arrays.asList(server.getOnlinePlayers()).contains(this);
	}

	/** A message starting with / runs as a command that this player typed; any other is said to all. */
	public void chat(String msg) {
		if (msg.startsWith("/")) {
			server.dispatchCommand(this, msg.substring(1));
		} else {
			for (Player p : server.getOnlinePlayers()) {
				p.sendMessage("<" + name + "> " + msg);
			}
		}
	}

	public boolean teleport(Location location) {
		server.print(name, "teleported to " + location);
		return true;
	}
}
