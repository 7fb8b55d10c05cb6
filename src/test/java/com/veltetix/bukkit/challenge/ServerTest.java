package com.veltetix.bukkit.challenge;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.bukkit.Server;
import org.bukkit.inventory.ItemStack;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Loads the plug-in from target/classes into the stand-in server, as the server loads it, against
 * the MariaDB that .ci/run brings up, starting from empty tables.
 */
public abstract class ServerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected Server server;
	protected Challenge plugin;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@Before
	public void startServer() throws Exception {
		server = new Server(folder.getRoot(), new PrintStream(out, true, "UTF-8"));
		plugin = (Challenge) server.loadPlugin(new File("target/classes"));
		sql("DELETE FROM players");
		sql("DELETE FROM player_achievements");
	}

	@After
	public void stopServer() {
		server.disablePlugin();
	}

	/** What the server prints while the online player types the line. */
	protected String type(String name, String line) throws Exception {
		out.reset();
		server.getPlayerExact(name).chat(line);
		return out.toString("UTF-8");
	}

	protected void item(String name, int slot, int id, int amount, int damage) {
		server.getPlayerExact(name).getInventory().setItem(slot, new ItemStack(id, amount, (short) damage));
	}

	protected ItemStack slot(String name, int slot) {
		return server.getPlayerExact(name).getInventory().getItem(slot);
	}

	protected void done(String name, String... tasks) throws Exception {
		for (String task : tasks) {
			sql("INSERT INTO player_achievements (player_achievements_ign, player_achievements_date, player_achievements_challenge) VALUES (?, NOW(), ?)", name, task);
		}
	}

	protected void sql(String sql, Object... params) throws Exception {
		prepare(sql, params).executeUpdate();
	}

	/** The first column of the first row, or null when there is none. */
	protected String query(String sql, Object... params) throws Exception {
		ResultSet rs = prepare(sql, params).executeQuery();
		return rs.next() ? rs.getString(1) : null;
	}

	/** Whole minutes from now to the end of the one player's cooldown. */
	protected int cooldownMinutes() throws Exception {
		return Integer.parseInt(query("SELECT TIMESTAMPDIFF(SECOND, NOW(), player_cooldown) DIV 60 FROM players"));
	}

	private PreparedStatement prepare(String sql, Object... params) throws Exception {
		PreparedStatement st = plugin.getConn().prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			st.setObject(i + 1, params[i]);
		}
		return st;
	}

	/** Edits config.yml in the data folder; it takes effect once read again. */
	protected void editConfig(String from, String to) throws Exception {
		File file = new File(folder.getRoot(), "plugins/Challenge/config.yml");
		Files.write(file.toPath(), new String(Files.readAllBytes(file.toPath()), "UTF-8").replace(from, to).getBytes("UTF-8"));
	}

	/** Twelve tasks, the Lumberjack of task 1 moved to task 12, read again. */
	protected void twelveTasks() throws Exception {
		editConfig("tasks: 3", "tasks: 12");
		editConfig("    0:", "    11:");
		plugin.reloadConfig();
	}
}
