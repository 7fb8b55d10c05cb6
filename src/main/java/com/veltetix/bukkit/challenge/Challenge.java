package com.veltetix.bukkit.challenge;

import com.veltetix.bukkit.challenge.models.ChallengeRecord;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's main class. It holds the tasks read from config.yml, the staff who turned spam on,
 * and one MySQL connection, which callers close after their queries and ask for again later.
 */
public class Challenge extends JavaPlugin {

	private List<ChallengeRecord> challengeData = new ArrayList<ChallengeRecord>();
	private List<Player> activeStaff = new ArrayList<Player>();
	private Connection conn;

	@Override
	public void onEnable() {
		saveDefaultConfig();
		reloadConfig();
	}

	@Override
	public void onDisable() {
		closeDatabase();
	}

	/**
	 * Hands a player's /challenge or /c to PlayerCommands and /ca to StaffCommands, with the label
	 * as typed.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if (!(sender instanceof Player)) {
			return false;
		}
		if (cmd.getName().equalsIgnoreCase("ca")) {
			new StaffCommands((Player) sender, this).check(commandLabel, args);
		} else {
			new PlayerCommands((Player) sender, this).check(commandLabel, args);
		}
		return true;
	}

	/**
	 * Reads config.yml again and, from it, the tasks 0 to challenge.challenges.tasks - 1.
	 */
	@Override
	public void reloadConfig() {
		super.reloadConfig();
		FileConfiguration c = getConfig();
		List<ChallengeRecord> tasks = new ArrayList<ChallengeRecord>();
		for (int i = 0; i < c.getInt("challenge.challenges.tasks"); i++) {
			String s = "challenge.challenges." + i + ".slot";
			ChallengeRecord challengeRecord = new ChallengeRecord();
			challengeRecord.setChallengeRecord(
					c.getString("challenge.challenges." + i + ".challenge"), c.getString("challenge.challenges." + i + ".achieved"),
					c.getString(s + "0.item"), c.getInt(s + "0.id"), c.getInt(s + "0.dmg"), c.getInt(s + "0.qty"),
					c.getString(s + "1.item"), c.getInt(s + "1.id"), c.getInt(s + "1.dmg"), c.getInt(s + "1.qty"),
					c.getString(s + "2.item"), c.getInt(s + "2.id"), c.getInt(s + "2.dmg"), c.getInt(s + "2.qty"),
					c.getString(s + "3.item"), c.getInt(s + "3.id"), c.getInt(s + "3.dmg"), c.getInt(s + "3.qty"),
					c.getString(s + "4.item"), c.getInt(s + "4.id"), c.getInt(s + "4.dmg"), c.getInt(s + "4.qty"),
					c.getString(s + "5.item"), c.getInt(s + "5.id"), c.getInt(s + "5.dmg"), c.getInt(s + "5.qty"),
					c.getString(s + "6.item"), c.getInt(s + "6.id"), c.getInt(s + "6.dmg"), c.getInt(s + "6.qty"),
					c.getString(s + "7.item"), c.getInt(s + "7.id"), c.getInt(s + "7.dmg"), c.getInt(s + "7.qty"),
					c.getString(s + "8.item"), c.getInt(s + "8.id"), c.getInt(s + "8.dmg"), c.getInt(s + "8.qty"));
			tasks.add(challengeRecord);
		}
		challengeData = tasks;
	}

	public List<ChallengeRecord> getChallengeData() {
		return challengeData;
	}

	/** The staff who turned spam on; the one list, kept while the plug-in runs. */
	public List<Player> getActiveStaff() {
		return activeStaff;
	}

	/** The open connection, made again from the database settings once closeDatabase() closed it. */
	public Connection getConn() throws SQLException {
		if (conn == null || conn.isClosed()) {
			FileConfiguration c = getConfig();
			conn = DriverManager.getConnection("jdbc:mysql://" + c.getString("challenge.database.host") + ":" + c.getInt("challenge.database.port") + "/" + c.getString("challenge.database.database") + "?useSSL=false",
					c.getString("challenge.database.user"), c.getString("challenge.database.password"));
		}
		return conn;
	}

	public void closeDatabase() {
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
