package org.bukkit;

/**
 * Stand-in for Bukkit's ChatColor, written for this project's callers: the colours they use, each
 * printed as the section sign and its colour code.
 */
public enum ChatColor {
	GRAY('7');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}
}
