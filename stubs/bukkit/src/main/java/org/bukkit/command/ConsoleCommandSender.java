package org.bukkit.command;

import org.bukkit.Server;

/**
 * Stand-in for Bukkit's console sender: what it is told goes to the stand-in server's output, and
 * it holds every permission.
 */
public class ConsoleCommandSender implements CommandSender {
	private final Server server;

	public ConsoleCommandSender(Server server) {
		this.server = server;
	}

	public void sendMessage(String msg) {
		server.print(getName(), msg);
	}

	public String getName() {
		return "CONSOLE";
	}

	public boolean hasPermission(String permission) {
		return true;
	}
}
