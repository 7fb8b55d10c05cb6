package org.bukkit.command;

import java.util.List;

/**
 * Stand-in for Bukkit's Command: one command that a plug-in's plugin.yml lists, with its aliases.
 */
public class Command {
	private final String name;
	private final List<String> aliases;

	public Command(String name, List<String> aliases) {
		this.name = name;
		this.aliases = aliases;
	}

	public String getName() {
		return name;
	}

	/** True when the label typed is this command's name or one of its aliases, in any case. */
	public boolean isLabel(String label) {
		if (name.equalsIgnoreCase(label)) {
			return true;
		}
		for (String alias : aliases) {
			if (alias.equalsIgnoreCase(label)) {
				return true;
			}
		}
		return false;
	}
}
