package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Bukkit server, not the real one: it loads one plug-in through its plugin.yml,
 * keeps the online players and the worlds, routes typed commands by the names and aliases that
 * plugin.yml lists, and prints every message it hands out, marked with who gets it.
 */
public class Server {
	private final File root;
	private final PrintStream out;
	private final ConsoleCommandSender console = new ConsoleCommandSender(this);
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final List<Player> online = new ArrayList<Player>();
	private final Map<String, World> worlds = new HashMap<String, World>();
	private final List<Command> commands = new ArrayList<Command>();
	private JavaPlugin plugin;

	/** root is the folder the server runs in; plug-ins keep their data in root/plugins/name. */
	public Server(File root, PrintStream out) {
		this.root = root;
		this.out = out;
	}

	/** Loads the plug-in in a jar or class folder: reads its plugin.yml, creates main, enables it. */
	@SuppressWarnings("unchecked")
	public JavaPlugin loadPlugin(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		Map<String, Map<String, Object>> listed = (Map<String, Map<String, Object>>) description.get("commands");
		for (Map.Entry<String, Map<String, Object>> entry : listed.entrySet()) {
			Object aliases = entry.getValue() == null ? null : entry.getValue().get("aliases");
			commands.add(new Command(entry.getKey(), aliases == null ? Collections.<String>emptyList() : (List<String>) aliases));
		}
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(root, "plugins/" + description.get("name")));
		plugin.onEnable();
		return plugin;
	}

	public void disablePlugin() {
		plugin.onDisable();
	}

	public void print(String who, String msg) {
		out.println("[" + who + "] " + msg);
	}

	/** Brings a player online: the same Player, with its inventory and permissions, as when it was on before. */
	public Player join(String name) {
		if (!players.containsKey(name)) {
			players.put(name, new Player(this, name));
		}
		Player player = players.get(name);
		if (!online.contains(player)) {
			online.add(player);
		}
		out.println(name + " joined the game");
		return player;
	}

	public void quit(String name) {
		online.remove(players.get(name));
		out.println(name + " left the game");
	}

	public Player[] getOnlinePlayers() {
		return online.toArray(new Player[0]);
	}

	public Player getPlayerExact(String name) {
		for (Player p : online) {
			if (p.getName().equalsIgnoreCase(name)) {
				return p;
			}
		}
		return null;
	}

	/** The online player of that name alone, or else every online player whose name holds it, in any case. */
	public List<Player> matchPlayer(String name) {
		Player exact = getPlayerExact(name);
		if (exact != null) {
			return new ArrayList<Player>(Arrays.asList(exact));
		}
		List<Player> matched = new ArrayList<Player>();
		for (Player p : online) {
			if (p.getName().toLowerCase().contains(name.toLowerCase())) {
				matched.add(p);
			}
		}
		return matched;
	}

	/** Every world name answers: a world not seen before is made on first use. */
	public World getWorld(String name) {
		if (!worlds.containsKey(name)) {
			worlds.put(name, new World(name));
		}
		return worlds.get(name);
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	/** Sends the message to every online player and to the console; returns how many players got it. */
	public int broadcastMessage(String msg) {
		for (Player p : online) {
			p.sendMessage(msg);
		}
		console.sendMessage(msg);
		return online.size();
	}

	/** Runs a command line, without its slash, for the sender; a label that no plug-in lists is unknown. */
	public boolean dispatchCommand(CommandSender sender, String line) {
		print(sender.getName(), "/" + line);
		String[] words = line.trim().split(" +");
		for (Command command : commands) {
			if (command.isLabel(words[0])) {
				return plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
			}
		}
		sender.sendMessage("Unknown command");
		return false;
	}
}
