/*
 * Handles the challenge command for one player and keeps that player's state in the players and
 * player_achievements MySQL tables. check must run first: it loads the player's row, or inserts a
 * new one, into the Players model, then picks a reply by argument count and keyword. The check and
 * promote keywords copy the nine hotbar slots into three parallel arrays. checkChallenge compares
 * those arrays with each configured ChallengeRecord, takes the items on a match, records an
 * achievement and sets a random cooldown. checkPromotion counts achievement rows against the
 * configured task count before it runs the group, channel and teleport steps and marks the player
 * promoted. Every public notice goes through broadcastToPlayers, which also reaches the plugin's
 * active staff list.
 */
package com.veltetix.bukkit.challenge;

import com.veltetix.bukkit.challenge.models.Achievements;
import com.veltetix.bukkit.challenge.models.ChallengeRecord;
import com.veltetix.bukkit.challenge.models.Players;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Holds the state of one player's command. check fills the player model and newPlyer, and the
 * other methods read them, so check has to run before anything else.
 */
public class PlayerCommands {

	/**
	 * Supplies the config, the database connection, the challenge records, the server and the
	 * active staff list.
	 */
	private Challenge plugin;
	
	// player related
	private Player plyer;
	/**
	 * True only when check has just inserted a row for this player. It selects the new-user
	 * introduction instead of the returning-user one.
	 */
	private boolean newPlyer;
	/**
	 * Taken from the player list name, and used as the key in both tables and in broadcast text.
	 * The promotion console commands use getName instead.
	 */
	private String plyerIGN;

	/**
	 * Database-backed model of the player: name, promoted flag and cooldown in Unix seconds. It is
	 * empty until check loads or registers the player.
	 */
	private Players player;
	

	/**
	 * Parallel arrays indexed by hotbar slot 0 to 8. An empty slot is stored as id 0, quantity 0
	 * and damage 0, so a challenge slot with id 0 and quantity 0 matches an empty slot.
	 */
	private int[] invItem = new int[9];
	private int[] invQty = new int[9];
	private short[] invDmg = new short[9];
	/**
	 * Usage text appended to every "unrecognised parameter" reply.
	 */
	private String userParams;
	
	/**
	 * Stores the player and plugin and builds the usage text. No database work happens until check
	 * is called.
	 */
	public PlayerCommands( Player plyer, Challenge plugin ) {
		this.plyer = plyer;
		this.plugin = plugin;
		
		this.plyerIGN = plyer.getPlayerListName();
		
		player = new Players();
		
		// The configured task count is written into both ranges. For example, tasks = 5 gives
		// "/challenge [<1-5>] | [task [<1-5>] | ...".
		userParams = "/challenge [<1-"+this.plugin.getConfig().getInt("challenge.challenges.tasks")+">] | [task [<1-"+this.plugin.getConfig().getInt("challenge.challenges.tasks")+">] | check | status | promote | commands";
	}
	
	/**
	 * Loads or registers the player, then dispatches on the command label and argument count. It
	 * returns nothing; every outcome is a chat message to the player or a broadcast.
	 */
	public void check(String commandLabel, String[] args) {

		//read from MySQL
		try {
			// UNIX_TIMESTAMP turns the cooldown column into whole seconds, so it fits the model's
			// int field and can be multiplied back to milliseconds later.
			PreparedStatement plyerCnfg = plugin.getConn().prepareStatement("SELECT player_ign, player_promoted, UNIX_TIMESTAMP(player_cooldown) as unixTime FROM players WHERE player_ign = ?");
			plyerCnfg.setString(1, plyerIGN);
			ResultSet plyerRS = plyerCnfg.executeQuery();
			// last() is false when the query returns no rows, which means the player is unknown
			// and is registered below. beforeFirst rewinds the cursor so the loop reads from the
			// first row.
			if (plyerRS.last()) {
				plyerRS.beforeFirst();
				// If more than one row has this name, the values from the last row are the ones
				// kept.
				while (plyerRS.next()) {
					player.setPlayer_ign(plyerRS.getString("player_ign"));
					// The promoted flag is stored as text. parseBoolean gives true only for "true"
					// in any letter case; anything else, including null, is false.
					player.setPlayer_promoted(Boolean.parseBoolean(plyerRS.getString("player_promoted")));
					// Holds the cooldown end in Unix seconds. checkChallenge compares it with the
					// current time.
					player.setPlayer_cooldown(plyerRS.getInt("unixTime"));
				}
				// An existing row always means the returning-player introduction.
				newPlyer = false;
			} else {
				// no record exists for player so register player
				broadcastToPlayers("[CHALLENGE] " + plyerIGN + " registered to play " + plugin.getConfig().getString("challenge.server.name") + " Challenge");
				// get a timestamp to perform cooldown sum
				long cooldown = System.currentTimeMillis() / 1000L;
				// add new player record to db
				PreparedStatement regPlayer = plugin.getConn().prepareStatement("INSERT INTO players (player_ign, player_cooldown) VALUES (?, FROM_UNIXTIME(?))");
				// The new row's cooldown is set to the current second. checkChallenge ignores the
				// cooldown while the player has no achievements, so a new player can be checked at
				// once.
				regPlayer.setString(1, plyerIGN);
				regPlayer.setLong(2, cooldown);
				int regResult = regPlayer.executeUpdate();
				// executeUpdate returns the number of inserted rows. Zero means the insert did not
				// happen, and the local model is then left unset.
				if (regResult > 0) {
					// update the local object
					player.setPlayer_ign(plyerIGN);
					player.setPlayer_promoted(false);
					// Narrowed to int to match the model's field, which is loaded the same way
					// from unixTime.
					player.setPlayer_cooldown((int) cooldown);
					plyer.sendMessage("You have been registered to play " + plugin.getConfig().getString("challenge.server.name") + " Challenge");
					newPlyer = true;
				} else {
					// Registration failed, but the command continues with the default model values
					// and the returning-player text.
					plyer.sendMessage("Failed to register, please notify an admin!");
					newPlyer = false;
				}
			}
			plyerRS.close();
			// Runs only after the result set has been read; the later statements ask
			// plugin.getConn() again.
			plugin.closeDatabase();
		} catch (SQLException e1) {
			// Any database error ends the command here with no message to the player; only the
			// stack trace is printed.
			e1.printStackTrace();
			return;
		}
		// here if player has completed challenge end command
		if (!player.getPlayer_promoted() ) {
			// Accepts the "challenge" label and the "c" alias, ignoring case. Any other label
			// produces no output.
			if (commandLabel.equalsIgnoreCase("challenge")||(commandLabel.equalsIgnoreCase("c"))) {
				// Zero, one and two arguments are handled below. Three or more arguments fall
				// through with no reply.
				switch (args.length) {
				case 0:
					// no arguments so just display the introduction
					if (newPlyer) {
						plyer.sendMessage("==================================");
						plyer.sendMessage("Welcome " + player.getPlayer_ign() + ",");
						plyer.sendMessage("==================================");
						List<String> introNew = plugin.getConfig().getStringList("challenge.messages.introduction.user.new");
						// getStringList returns an empty list when the config path is missing, so
						// the loop then sends nothing.
						if (introNew.size() > 0) {
							for (int i=0; i < introNew.size(); i++) {
								plyer.sendMessage(introNew.get(i));
							}
						}
						plyer.sendMessage("Visit: " + plugin.getConfig().getString("challenge.web.interface"));
						plyer.sendMessage("==================================");
					} else {
						plyer.sendMessage("==================================");
						plyer.sendMessage("Hi " + player.getPlayer_ign() + ",");
						plyer.sendMessage("==================================");
						List<String> introExisting = plugin.getConfig().getStringList("challenge.messages.introduction.user.existing");
						if (introExisting.size() > 0) {
							for (int i=0; i < introExisting.size(); i++) {
								plyer.sendMessage(introExisting.get(i));
							}
						}
						plyer.sendMessage("Visit: " + plugin.getConfig().getString("challenge.web.interface"));
						plyer.sendMessage("==================================");
					}
				break;
				// With one argument, the keyword selects an instruction page, information text, a
				// hotbar check, a promotion or a status list.
				case 1:
					// display instructions etc
					if (args[0].equalsIgnoreCase("1")) {
						plyer.sendMessage("==================================");
						plyer.sendMessage("Page 1 of 3");
						plyer.sendMessage("==================================");
						List<String> introPageOne = plugin.getConfig().getStringList("challenge.messages.instructions.page.one");
						if (introPageOne.size() > 0) {
							for (int i=0; i < introPageOne.size(); i++) {
								plyer.sendMessage(introPageOne.get(i));
							}
						}
						plyer.sendMessage("Visit: " + plugin.getConfig().getString("challenge.web.interface"));
						plyer.sendMessage("==================================");
					} else if (args[0].equalsIgnoreCase("2")) {
						plyer.sendMessage("==================================");
						plyer.sendMessage("Page 2 of 3");
						plyer.sendMessage("==================================");
						List<String> introPageTwo = plugin.getConfig().getStringList("challenge.messages.instructions.page.two");
						if (introPageTwo.size() > 0) {
							for (int i=0; i < introPageTwo.size(); i++) {
								plyer.sendMessage(introPageTwo.get(i));
							}
						}
						plyer.sendMessage("Visit: " + plugin.getConfig().getString("challenge.web.interface"));
						plyer.sendMessage("==================================");
					} else if (args[0].equalsIgnoreCase("3")) {
						plyer.sendMessage("==================================");
						plyer.sendMessage("Page 3 of 3");
						plyer.sendMessage("==================================");
						List<String> introPageThree = plugin.getConfig().getStringList("challenge.messages.instructions.page.three");
						if (introPageThree.size() > 0) {
							for (int i=0; i < introPageThree.size(); i++) {
								plyer.sendMessage(introPageThree.get(i));
							}
						}
						plyer.sendMessage("Visit: " + plugin.getConfig().getString("challenge.web.interface"));
						plyer.sendMessage("==================================");
					} else if ( args[0].equalsIgnoreCase("task")) {
						plyer.sendMessage("==================================");
						plyer.sendMessage(plugin.getConfig().getString("challenge.server.name")+" Challenges");
						plyer.sendMessage("==================================");

						List<String> taskInfo = plugin.getConfig().getStringList("challenge.messages.task.information");
						if (taskInfo.size() > 0) {
							for (int i=0; i < taskInfo.size(); i++) {
								plyer.sendMessage(taskInfo.get(i));
							}
						}
						plyer.sendMessage("Visit: " + plugin.getConfig().getString("challenge.web.interface"));
						plyer.sendMessage("==================================");
					} else if ( args[0].equalsIgnoreCase("commands")) {
						plyer.sendMessage("==================================");
						plyer.sendMessage(plugin.getConfig().getString("challenge.server.name")+" Challenges");
						plyer.sendMessage("==================================");

						List<String> commandsInfo = plugin.getConfig().getStringList("challenge.messages.commands.information");
						if (commandsInfo.size() > 0) {
							for (int i=0; i < commandsInfo.size(); i++) {
								plyer.sendMessage(commandsInfo.get(i));
							}
						}
						plyer.sendMessage("Visit: " + plugin.getConfig().getString("challenge.web.interface"));
						plyer.sendMessage("==================================");
					} else if ( args[0].equalsIgnoreCase("check")) {
						// The check is announced to players and staff before the result is known.
						broadcastToPlayers("[CHALLENGE] " + plyerIGN + " task check!");
						// load the players current inventory (hotbar)into an array
						// grab the current 9 hotbar items
						for (int i=0; i < 9; i++) {
							// Bukkit returns null for an empty slot, and that is recorded as all
							// zeros.
							if (plyer.getInventory().getItem(i) != null ) {
								invItem[i] = plyer.getInventory().getItem(i).getTypeId();
								invQty[i] = plyer.getInventory().getItem(i).getAmount();
								invDmg[i] = plyer.getInventory().getItem(i).getDurability();
							} else {
								invItem[i] = 0;
								invQty[i] = 0;
								invDmg[i] = 0;
							}
						}
						// check the player has correct items, qty and cooldown not enabled
						checkChallenge();
						plyer.sendMessage("Visit: " + plugin.getConfig().getString("challenge.web.interface"));
						plyer.sendMessage("==================================");
					} else if ( args[0].equalsIgnoreCase("promote")) {
						// load the players current inventory (hotbar)into an array
						// grab the current 9 hotbar items
						for (int i=0; i < 9; i++) {
							// Same hotbar snapshot as for "check", taken before the promotion
							// attempt.
							if (plyer.getInventory().getItem(i) != null ) {
								invItem[i] = plyer.getInventory().getItem(i).getTypeId();
								invQty[i] = plyer.getInventory().getItem(i).getAmount();
								invDmg[i] = plyer.getInventory().getItem(i).getDurability();
							} else {
								invItem[i] = 0;
								invQty[i] = 0;
								invDmg[i] = 0;
							}
						}
						// check the player is able to be promoted
						checkPromotion();			
					} else if ( args[0].equalsIgnoreCase("status")) {
						// check player promotion status
						// if not promoted provide list of completed and uncompleted challenge tasks

						List<Achievements> aList = new ArrayList<Achievements>();

						// Text built for one task line at a time inside the loop below.
						String status = "";
						boolean aCheck = false;

						if (!player.getPlayer_promoted()) {
							plyer.sendMessage("==================================");
							plyer.sendMessage(plugin.getConfig().getString("challenge.server.name") + " Challenge Status");
							plyer.sendMessage("==================================");

							// read from MySQL
							try {
								// Loads every achievement row for the player, ordered by the
								// challenge column, into aList.
								PreparedStatement plyerAchvmnts = plugin.getConn().prepareStatement("SELECT player_achievements_id, UNIX_TIMESTAMP(player_achievements_date) as achievementDate, player_achievements_challenge FROM player_achievements WHERE player_achievements_ign = ? ORDER BY player_achievements_challenge ASC");
								plyerAchvmnts.setString(1, player.getPlayer_ign());
								ResultSet plyerRS = plyerAchvmnts.executeQuery();
								if (plyerRS.last()) {
									plyerRS.beforeFirst();
									while (plyerRS.next()) {
										Achievements achievement = new Achievements();
										achievement.setAchievements_id(plyerRS.getInt("player_achievements_id"));
										achievement.setAchievements_ign(player.getPlayer_ign());
										achievement.setAchievements_date(plyerRS.getInt("achievementDate"));
										achievement.setAchievements_challenge(plyerRS.getString("player_achievements_challenge"));
										aList.add(achievement);
									}
								}
								plugin.closeDatabase();
							} catch (SQLException e) {
								e.printStackTrace();
							}

							// for each challenge check for completed achievements
							for(int i=0; i < plugin.getConfig().getInt("challenge.challenges.tasks"); i++) {
								// Task numbers shown to players are 1-based, while i is 0-based.
								int j = i+1;
								for(int k=0; k < aList.size(); k++) {
									// set up a case insensitive challenge
									Matcher m = Pattern.compile(Pattern.quote(aList.get(k).getAchievements_challenge()), Pattern.CASE_INSENSITIVE).matcher( Integer.toString(j));
									if (m.matches()) {
										aCheck = true;
										break;
									}
								}
								if (aCheck) {
									status = "Successfully Completed!";
								} else {
									status = ChatColor.GRAY+"Incomplete! - type '/challenge task "+j+"'";
								}
								plyer.sendMessage("Challenge Task "+j+": " + status);
								// Reset so the next task starts unmatched.
								aCheck = false;
							}

						} else {
							plyer.sendMessage("==================================");
							plyer.sendMessage(plugin.getConfig().getString("challenge.server.name")+" Challenge Status");
							plyer.sendMessage("==================================");
							plyer.sendMessage("According to our records you have completed");
							plyer.sendMessage("all " + plugin.getConfig().getInt("challenge.challenges.tasks") + " challenge tasks and you have already been promoted.");
							plyer.sendMessage("If this is wrong, please contact an admin.");
							plyer.sendMessage("Visit: " + plugin.getConfig().getString("challenge.web.interface"));
							plyer.sendMessage("==================================");
						}
						plyer.sendMessage("Visit: " + plugin.getConfig().getString("challenge.web.interface"));
						plyer.sendMessage("==================================");
					} else {
						// unknown second parameter so notify player
						plyer.sendMessage("Sorry, unrecognised second parameter - " + userParams);
					}
					break;
				// With two arguments, args[1] is parsed before args[0] is looked at. A non-number
				// therefore gets the generic reply even when the keyword is not "task".
				case 2:
					// display a challenge (ie /challenge task #)
					try {
						// Integer.valueOf accepts a sign, such as "+2" or "-1"; the range test
						// below rejects anything outside 1 to tasks.
						int v = Integer.valueOf(args[1]);
						if ( args[0].equalsIgnoreCase("task")) {
							// Valid task ids run from 1 to the configured count, inclusive.
							if ((v > 0) && (v <= plugin.getConfig().getInt("challenge.challenges.tasks"))) {
								displayChallenge(v);
								plyer.sendMessage("Visit: " + plugin.getConfig().getString("challenge.web.interface"));
								plyer.sendMessage("==================================");
							} else {
								// unknown second/third parameter so notify player
								plyer.sendMessage("Sorry, unrecognised task id - '/challenge task <1-"+plugin.getConfig().getInt("challenge.challenges.tasks")+">'");
							}
						} else {
							// unknown second/third parameter so notify player
							plyer.sendMessage("Sorry, unrecognised second or third parameter - " + userParams);
						}
						
					}
					catch(NumberFormatException nfe) {
						// unknown second/third parameter so notify player
						plyer.sendMessage("Sorry, unrecognised second or third parameter - " + userParams);
					}
					break;
				}
			}
		} else {
			// the player has already been promoted
			// tell the player they have completed challenge and to contact admin/staff
			plyer.sendMessage("==================================");
			plyer.sendMessage("You have already been promoted!");
			plyer.sendMessage("==================================");
			plyer.sendMessage("Visit: " + plugin.getConfig().getString("challenge.web.interface"));
			plyer.sendMessage("==================================");
		}
	}
	
	/**
	 * Shows one task by its 1-based id. A task the player has already finished shows a completion
	 * notice instead of the nine slot requirements.
	 */
	private void displayChallenge(int challengeId) {
		// check challenge id is withing the valid range
		// array is start from position 0 so allocate 1 to arrayID
		int arrayID = challengeId - 1;
		// Converts to the 0-based index into getChallengeData and checks it again. For example, id
		// 3 becomes index 2, which is valid when tasks is 3 or more.
		if ((arrayID >= 0 ) && (arrayID <= plugin.getConfig().getInt("challenge.challenges.tasks")-1) ) {
			// Assumes getChallengeData holds at least "tasks" records in task order.
			ChallengeRecord challengeRecord = plugin.getChallengeData().get(arrayID);
			plyer.sendMessage("==================================");
			plyer.sendMessage("Challenge Task: " + challengeRecord.getChallenge());
			plyer.sendMessage("==================================");
			
			// check the player hasnt already completed the challenge
			try {
				// A completed task is any achievement row for this player whose challenge text
				// equals the id.
				PreparedStatement playerStatement = plugin.getConn().prepareStatement("SELECT player_achievements_id FROM player_achievements WHERE player_achievements_ign = ? AND player_achievements_challenge = ?");
				playerStatement.setString(1, player.getPlayer_ign());
				// Stored as 1-based text, the same form checkChallenge uses when it inserts a row.
				playerStatement.setString(2, Integer.toString(arrayID+1));
				
				ResultSet playerRS = playerStatement.executeQuery();
				
				// Any row at all means the task is done.
				if (playerRS.last()) {
					plyer.sendMessage("This challenge task has been successfully completed!");
				} else {
					// Slot labels are 1-based for players, while the getters are 0-based: Slot 1
					// is getSlot0.
					plyer.sendMessage("Slot 1: " + challengeRecord.getSlot0().getQty() + " x  " + challengeRecord.getSlot0().getItem());
					plyer.sendMessage("Slot 2: " + challengeRecord.getSlot1().getQty() + " x  " + challengeRecord.getSlot1().getItem());
					plyer.sendMessage("Slot 3: " + challengeRecord.getSlot2().getQty() + " x  " + challengeRecord.getSlot2().getItem());
					plyer.sendMessage("Slot 4: " + challengeRecord.getSlot3().getQty() + " x  " + challengeRecord.getSlot3().getItem());
					plyer.sendMessage("Slot 5: " + challengeRecord.getSlot4().getQty() + " x  " + challengeRecord.getSlot4().getItem());
					plyer.sendMessage("Slot 6: " + challengeRecord.getSlot5().getQty() + " x  " + challengeRecord.getSlot5().getItem());
					plyer.sendMessage("Slot 7: " + challengeRecord.getSlot6().getQty() + " x  " + challengeRecord.getSlot6().getItem());
					plyer.sendMessage("Slot 8: " + challengeRecord.getSlot7().getQty() + " x  " + challengeRecord.getSlot7().getItem());
					plyer.sendMessage("Slot 9: " + challengeRecord.getSlot8().getQty() + " x  " + challengeRecord.getSlot8().getItem());
				}
				plugin.closeDatabase();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			plyer.sendMessage("==================================");
			plyer.sendMessage("Challenge Task");
			plyer.sendMessage("==================================");
			plyer.sendMessage("Unrecognised challenge task id requested!");
			plyer.sendMessage("There are " + plugin.getConfig().getInt("challenge.challenges.tasks") +" challenge tasks.");
		}	
	}
	
	/**
	 * Promotes the player once the number of achievement rows reaches the configured task count.
	 * If the group, channel and teleport options are all disabled, the whole attempt is refused.
	 * Returns true only when the promoted flag update changes a row.
	 */
	private boolean checkPromotion() {
		// if none of these are enabled abort promotion procedure
		if (!plugin.getConfig().getBoolean("challenge.promote.group.enable") && !plugin.getConfig().getBoolean("challenge.promote.hero.channel.enable") && !plugin.getConfig().getBoolean("challenge.promote.teleport.enable")) {
			plyer.sendMessage("promotions are currently suspended!");
			plyer.sendMessage("please try again later.");
		} else {
			// check to see if the player has completed all challenges
			// read from MySQL
			int completed = 0;
			// The query reads only the challenge column, because only the row count is used.
			try {
				// only load the challenge id from each player_achievements table record 
				PreparedStatement plyerAchvmnts = plugin.getConn().prepareStatement("SELECT player_achievements_challenge FROM player_achievements WHERE player_achievements_ign = ? ORDER BY player_achievements_challenge ASC");
				plyerAchvmnts.setString(1, player.getPlayer_ign());
				ResultSet plyerRS = plyerAchvmnts.executeQuery();
				// Moves to the last row so that getRow gives the number of rows. With no rows,
				// getRow returns 0.
				plyerRS.last();
				// This is a count of rows, not of distinct task ids. For example, tasks = 4 with
				// four rows passes the test below.
				completed = plyerRS.getRow();
				plugin.closeDatabase();
			} catch (SQLException e) {
				// A database error leaves completed at 0, which leads to the failed-promotion
				// broadcast.
				e.printStackTrace();
			}
			// The promoted test here only matters if the flag changed after check ran, because
			// check already sends promoted players away.
			if ((completed >= plugin.getConfig().getInt("challenge.challenges.tasks")) && (!player.getPlayer_promoted())) {
				broadcastToPlayers("==================================");
				broadcastToPlayers(plyerIGN + " has completed all challenge tasks");
				broadcastToPlayers("==================================");

				if (plugin.getConfig().getBoolean("challenge.promote.group.enable")) {
					// promote player group via the console
					plugin.getServer().broadcastMessage("[CHALLENGE] "+plyerIGN+" promoted to "+plugin.getConfig().getString("challenge.promote.group.name"));
					// The group change runs as a console command, so it does not depend on the
					// player's own permissions.
					Server svr = plugin.getServer();
					ConsoleCommandSender ccs = svr.getConsoleSender();
					// Adds the configured group for the player's getName in the "fromworld" world.
					// When teleporting is enabled, the same group is also added in "toworld".
					svr.dispatchCommand(ccs, "manuadd "+plyer.getName()+" "+plugin.getConfig().getString("challenge.promote.group.name")+" "+plugin.getConfig().getString("challenge.promote.teleport.fromworld"));
					if (plugin.getConfig().getBoolean("challenge.promote.teleport.enable")) {
						svr.dispatchCommand(ccs, "manuadd "+plyer.getName()+" "+plugin.getConfig().getString("challenge.promote.group.name")+" "+plugin.getConfig().getString("challenge.promote.teleport.toworld"));
					}
				}
				// Channel commands are sent as chat from the player, so Bukkit runs them as that
				// player's commands.
				if (plugin.getConfig().getBoolean("challenge.promote.hero.channel.enable")) {
					// change player channel
					broadcastToPlayers("[CHALLENGE] " +plyerIGN+" changing channel to "+plugin.getConfig().getString("challenge.promote.hero.channel.to"));
					// Leaves the configured "from" channel before joining the "to" channel.
					plyer.chat("/ch leave "+plugin.getConfig().getString("challenge.promote.hero.channel.from"));
					plyer.chat("/ch join "+plugin.getConfig().getString("challenge.promote.hero.channel.to"));
				}
				// Teleports the player to fixed block coordinates from config in the world named
				// by "toworld". The broadcast shows "worldname" instead.
				if (plugin.getConfig().getBoolean("challenge.promote.teleport.enable")) {
					// teleport plyer to given world
					broadcastToPlayers("[CHALLENGE] "+plyerIGN+"  teleporting to "+plugin.getConfig().getString("challenge.promote.teleport.worldname")+" world!");
					String wld = plugin.getConfig().getString("challenge.promote.teleport.toworld");
					int x = plugin.getConfig().getInt("challenge.promote.teleport.x");
					int y = plugin.getConfig().getInt("challenge.promote.teleport.y");
					int z = plugin.getConfig().getInt("challenge.promote.teleport.z");
					Location loc = new Location(plyer.getServer().getWorld(wld), x, y, z);
					// The target chunk is loaded first if it is not already loaded, and then the
					// teleport is issued.
					if (!loc.getChunk().isLoaded()){
						loc.getChunk().load();
					}
					plyer.teleport(loc);
				}
				// update the player's config and complete the promotion
				try {
					// Writes the text 'true', which parseBoolean in check reads back as promoted.
					PreparedStatement updatePlayer = plugin.getConn().prepareStatement("UPDATE players SET player_promoted = 'true' WHERE player_ign = ?");
					updatePlayer.setString(1, player.getPlayer_ign());
					int promResult = updatePlayer.executeUpdate();
					
					// After the update succeeds, one item with type id 6 and data value 0 is
					// removed from anywhere in the inventory.
					if (promResult > 0) {
									
						// tell the player they have been successfully promoted
						plyer.sendMessage("You have been successfully promoted!");
						// remove staff item
						PlayerCommands.removeItem(plyer.getInventory(), 6, (short) 0, 1);
						return true;
					} else {
						plyer.sendMessage("Attempted promotion may of failed! Press F2 to take a screenshot and show it to an admin");
					}
					plugin.closeDatabase();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else if ((completed >= plugin.getConfig().getInt("challenge.challenges.tasks")) && (player.getPlayer_promoted())) {
				// if completed challenges but were already promoted abort the promotion
				plyer.sendMessage("According to our records you have completed");
				plyer.sendMessage("all " + plugin.getConfig().getInt("challenge.web.interface") + " challenges and you have already been promoted.");
				plyer.sendMessage("Press F2 to take a screenshot and show it to an admin");
			} else {
				broadcastToPlayers("[CHALLENGE] " +plyerIGN+" failed promotion!");
			}			
		}

		// Reached by every path except a successful promotion update.
		return false;
	}
	
	/**
	 * Returns true when a challenge is recorded, or when the matching challenge was already done.
	 * Returns false on a cooldown refusal, a mismatch or no match. Reads the hotbar arrays, so
	 * they must be filled first.
	 */
	private boolean checkChallenge() {
		List <Achievements> aList = new ArrayList<Achievements>();

		// read from MySQL
		try {
			// The same achievement query as the status listing; the rows are used for the cooldown
			// gate and for the duplicate check.
			PreparedStatement plyerAchvmnts = plugin.getConn().prepareStatement("SELECT player_achievements_id, UNIX_TIMESTAMP(player_achievements_date) as achievementDate, player_achievements_challenge FROM player_achievements WHERE player_achievements_ign = ? ORDER BY player_achievements_challenge ASC");
			plyerAchvmnts.setString(1, player.getPlayer_ign());
			ResultSet plyerRS = plyerAchvmnts.executeQuery();
			if (plyerRS.last()) {
				plyerRS.beforeFirst();
				while (plyerRS.next()) {
					Achievements achievement = new Achievements();
					achievement.setAchievements_id(plyerRS.getInt("player_achievements_id"));
					achievement.setAchievements_ign(player.getPlayer_ign());
					achievement.setAchievements_date(plyerRS.getInt("achievementDate"));
					achievement.setAchievements_challenge(plyerRS.getString("player_achievements_challenge"));
					aList.add(achievement);
				}
			}
		} catch (SQLException e) {
			// On error aList stays empty, which the code below treats as a player with no
			// achievements and so no cooldown.
			e.printStackTrace();
		}
		
		// declare some variables
		boolean perm = false;
		// The current time, compared with the stored cooldown end.
		Date tDate = new Date(); // today
		Date cDate = null; // unknown - intially null
		long timeLeft = 0;
		long minutesLeft = 0;
		
		// if player has previously achieved a challenge do time based check
		if (aList.size() > 0) {
			// The stored cooldown is in seconds. Multiplying by 1000L does the arithmetic in long,
			// so a value such as 3,000,000 seconds gives 3,000,000,000 ms without int overflow.
			// The cooldown applies only when tDate is strictly after this instant.
			cDate = new Date(player.getPlayer_cooldown()*1000L);
			// check also current date
			if ( tDate.after(cDate)) {
				// cool down period has been met
				perm = true;
			} else {
				// cool down period violation cant hand out another token yet
				perm = false;
			}
		} else {
			// no previous achievements so obviously not violating the cooldown period
			perm = true;
		}
		
		// did they violate the cooldown period
		if (perm) {
			// not violated so proceed
			// find the first challenge whose item ids match the hotbar
			for(int i=0; i < plugin.getConfig().getInt("challenge.challenges.tasks"); i++) {

				// Only the first challenge whose nine item ids equal the hotbar ids is tested
				// further. A data-value or quantity mismatch on that challenge returns false, so a
				// later challenge with the same ids is never reached.
				ChallengeRecord challengeRecord = plugin.getChallengeData().get(i);
				// The 1-based id as text, used for the duplicate test and for the inserted row.
				String challengeID = Integer.toString(i+1);
				
				// do item ids match
				if ((invItem[0] != challengeRecord.getSlot0().getId()) ||
					(invItem[1] != challengeRecord.getSlot1().getId()) ||
					(invItem[2] != challengeRecord.getSlot2().getId()) ||
					(invItem[3] != challengeRecord.getSlot3().getId()) ||
					(invItem[4] != challengeRecord.getSlot4().getId()) ||
					(invItem[5] != challengeRecord.getSlot5().getId()) ||
					(invItem[6] != challengeRecord.getSlot6().getId()) ||
					(invItem[7] != challengeRecord.getSlot7().getId()) ||
					(invItem[8] != challengeRecord.getSlot8().getId()) ) {
					// no match, try the next challenge
					continue;
				} else {
					// do some data value checking
					for (int j=0; j < 9; j++) {
						// Damage values are compared only for types that hasDataValue lists. For
						// example, id 35 held with damage 0 fails a slot that requires damage 14,
						// while other types ignore damage.
						if (hasDataValue(invItem[j])) {
							// getSlot(j) is the indexed form of getSlot0 to getSlot8. The quantity
							// test that follows needs exact equality, so 64 held against 32
							// required fails.
							if (invDmg[j] != challengeRecord.getSlot(j).getDmg()) {
								broadcastToPlayers("[CHALLENGE] " +plyerIGN+" failed!");
								plyer.sendMessage("==================================");
								plyer.sendMessage("Challenge Task Check Failed");
								plyer.sendMessage("==================================");
								plyer.sendMessage("Tip: Do you have the correct items?");
								plyer.sendMessage("Tip: Are the item in the correct slots?");
								plyer.sendMessage("Tip: Do you have the correct quantities of each item?");
								plyer.sendMessage("Tip: Are all unused hotbar slots empty?");
								return false;
							}
						}
					}
					// item id match so now do qty match
					if ((invQty[0] == challengeRecord.getSlot0().getQty()) &&
						(invQty[1] == challengeRecord.getSlot1().getQty()) &&
						(invQty[2] == challengeRecord.getSlot2().getQty()) &&
						(invQty[3] == challengeRecord.getSlot3().getQty()) &&
						(invQty[4] == challengeRecord.getSlot4().getQty()) &&
						(invQty[5] == challengeRecord.getSlot5().getQty()) &&
						(invQty[6] == challengeRecord.getSlot6().getQty()) &&
						(invQty[7] == challengeRecord.getSlot7().getQty()) &&
						(invQty[8] == challengeRecord.getSlot8().getQty()) ) {
					// check the player hasnt already completed the challenge
					for (int k=0; k < aList.size(); k++) {
						// Same literal whole-text match as the status listing. A stored "1" is not
						// found in challenge id "12".
						Matcher m = Pattern.compile(Pattern.quote(aList.get(k).getAchievements_challenge()), Pattern.CASE_INSENSITIVE).matcher(challengeID);
						// Finding the task already recorded returns true without taking items or
						// changing the cooldown.
						if (m.matches()) {
							// already completed this challenge
							broadcastToPlayers("[CHALLENGE] " +plyerIGN+" has already completed challenge!");
							plyer.sendMessage("==================================");
							plyer.sendMessage("Already Completed This Challenge Task");
							plyer.sendMessage("==================================");
							plyer.sendMessage("If you have completed all "+plugin.getConfig().getInt("challenge.challenges.tasks")+" challenge tasks");
							plyer.sendMessage("type '/challenge promote'.");
							plyer.sendMessage("Or move on to complete the next challenge task.");
							plyer.sendMessage("Type '/challenge task <1-"+plugin.getConfig().getInt("challenge.challenges.tasks")+">");
							plyer.sendMessage("for information on each challenge");
							return true;
						}
					}
					
					// challenge completed so take the items and set the next cool down period
					Inventory inv = plyer.getInventory() ;  
					// Every slot with a non-zero id has its required quantity taken from the whole
					// inventory, not only from the matching hotbar slot, using the same data-value
					// rule as the check.
					if (challengeRecord.getSlot0().getId() != 0) {PlayerCommands.removeItem(inv, challengeRecord.getSlot0().getId(), (short) challengeRecord.getSlot0().getDmg(), challengeRecord.getSlot0().getQty());}					
					if (challengeRecord.getSlot1().getId() != 0) {PlayerCommands.removeItem(inv, challengeRecord.getSlot1().getId(), (short) challengeRecord.getSlot1().getDmg(), challengeRecord.getSlot1().getQty());}
					if (challengeRecord.getSlot2().getId() != 0) {PlayerCommands.removeItem(inv, challengeRecord.getSlot2().getId(), (short) challengeRecord.getSlot2().getDmg(), challengeRecord.getSlot2().getQty());}					
					if (challengeRecord.getSlot3().getId() != 0) {PlayerCommands.removeItem(inv, challengeRecord.getSlot3().getId(), (short) challengeRecord.getSlot3().getDmg(), challengeRecord.getSlot3().getQty());}
					if (challengeRecord.getSlot4().getId() != 0) {PlayerCommands.removeItem(inv, challengeRecord.getSlot4().getId(), (short) challengeRecord.getSlot4().getDmg(), challengeRecord.getSlot4().getQty());}
					if (challengeRecord.getSlot5().getId() != 0) {PlayerCommands.removeItem(inv, challengeRecord.getSlot5().getId(), (short) challengeRecord.getSlot5().getDmg(), challengeRecord.getSlot5().getQty());}
					if (challengeRecord.getSlot6().getId() != 0) {PlayerCommands.removeItem(inv, challengeRecord.getSlot6().getId(), (short) challengeRecord.getSlot6().getDmg(), challengeRecord.getSlot6().getQty());}
					if (challengeRecord.getSlot7().getId() != 0) {PlayerCommands.removeItem(inv, challengeRecord.getSlot7().getId(), (short) challengeRecord.getSlot7().getDmg(), challengeRecord.getSlot7().getQty());}
					if (challengeRecord.getSlot8().getId() != 0) {PlayerCommands.removeItem(inv, challengeRecord.getSlot8().getId(), (short) challengeRecord.getSlot8().getDmg(), challengeRecord.getSlot8().getQty());}						
					
					// crucially generate a small random cooldown period - from config
					int min = plugin.getConfig().getInt("challenge.challenges."+i+".delay.min");
					int max = plugin.getConfig().getInt("challenge.challenges."+i+".delay.max");
					// Picks a whole number of minutes from min to max inclusive and converts it to
					// seconds. For example, min 10 and max 20 give Math.random() * 11, floored to
					// 0 to 10, so 10 to 20 minutes, or 600 to 1200 seconds.
					int delay = (min + (int)(Math.random() * ((max - min) + 1))) * 60;
					// get a timestamp to perform cooldown sum
					long now = System.currentTimeMillis() / 1000L;

					// add challenge achievement record to db
					try {
						// Records the completion with the current time and the 1-based task id as
						// text.
						PreparedStatement newAchievement = plugin.getConn().prepareStatement("INSERT INTO player_achievements (player_achievements_ign, player_achievements_date, player_achievements_challenge) VALUES (?, FROM_UNIXTIME(?), ?)");
						newAchievement.setString(1, player.getPlayer_ign());
						newAchievement.setLong(2, now);
						newAchievement.setString(3, challengeID);

						int achResult = newAchievement.executeUpdate();
						if (achResult > 0) {
							// update the player cooldown period
							try {
								// The cooldown is updated only after the achievement insert
								// reports a row.
								PreparedStatement plyerCD = plugin.getConn().prepareStatement("UPDATE players SET player_cooldown = FROM_UNIXTIME(?) WHERE player_ign = ?");
								// The next check is refused until now + delay seconds have passed.
								plyerCD.setLong(1, now+delay);
								plyerCD.setString(2, player.getPlayer_ign());
								int coolResult = plyerCD.executeUpdate();
								if (coolResult > 0) {
									player.setPlayer_cooldown((int)now);
									broadcastToPlayers("[CHALLENGE] "+plyerIGN+" completed: "+challengeRecord.getChallenge());
									// (re)display the challenge achieved
									plyer.sendMessage("==================================");
									plyer.sendMessage("Congratulations");
									plyer.sendMessage("==================================");
									plyer.sendMessage(challengeRecord.getAchieved());
									plyer.sendMessage("If you have completed all "+plugin.getConfig().getInt("challenge.challenges.tasks")+" challenge tasks");
									plyer.sendMessage("type '/challenge promote'.");
									plyer.sendMessage("Or move on to complete the next challenge task.");
									plyer.sendMessage("Type '/challenge task <1-"+plugin.getConfig().getInt("challenge.challenges.tasks")+">");
									plyer.sendMessage("for information on each challenge task");
								}
							} catch (SQLException e) {
								e.printStackTrace();
							}
						} else {
							plyer.sendMessage("Unable to add achievement to database! press F2 to screenshot error and notify an admin.");
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}					
					// Returns true once the items are taken, even if the database writes failed.
					return true;
				} else {
					// qty failed!
					broadcastToPlayers("[CHALLENGE] " +plyerIGN+" failed!");
					plyer.sendMessage("==================================");
					plyer.sendMessage("Challenge Task Check Failed");
					plyer.sendMessage("==================================");
					plyer.sendMessage("Tip: Do you have the correct items?");
					plyer.sendMessage("Tip: Are the item in the correct slots?");
					plyer.sendMessage("Tip: Do you have the correct quantities of each item?");
					plyer.sendMessage("Tip: Are all unused hotbar slots empty?");
					return false;
				}
			}
		}
		// basic item qty checks failed - unable to find a match so notify player
		broadcastToPlayers("[CHALLENGE] " +plyerIGN+" failed!");
		plyer.sendMessage("==================================");
		plyer.sendMessage("Challenge Task Check Failed");
		plyer.sendMessage("==================================");
		plyer.sendMessage("Tip: Do you have the correct items?");
		plyer.sendMessage("Tip: Are the item in the correct slots?");
		plyer.sendMessage("Tip: Do you have the correct quantities of each item?");
		plyer.sendMessage("Tip: Are all unused hotbar slots empty?");

		// The connection is closed only on this no-match path; the other returns above leave it as
		// it is.
		plugin.closeDatabase();
		
		return false;
	} else {
		// cool down period violation cant hand out another token
		long cdTimeInMillis = cDate.getTime();
		long curTimeInMillis = tDate.getTime();
		timeLeft = (cdTimeInMillis - curTimeInMillis);
		// Integer division truncates. For example, 150,000 ms left gives 2 minutes, and anything
		// under 60,000 ms shows 0.
		minutesLeft = timeLeft/(60*1000);
		// Clamps to 0 if the cooldown ended between the comparison and this calculation.
		if (minutesLeft <= 0) {
			minutesLeft = 0;
		}
		broadcastToPlayers("[CHALLENGE] "+plyerIGN+" denied!");
		plyer.sendMessage("==================================");
		plyer.sendMessage("Cooldown Period Enabled");
		plyer.sendMessage("==================================");
		plyer.sendMessage("Please try again after: " + minutesLeft + "  minutes.");
		return false;
	}

}

/**
 * Removes up to quantity items of one type from the whole inventory, scanning slots in order, and
 * returns how many were taken. For example, quantity 10 with stacks of 4 and 20 clears the first
 * stack, leaves 14 in the second and returns 10. If fewer are present, it returns what it found.
 */
public static int removeItem(Inventory inventory, int id, short meta, int quantity) {
    int rest = quantity;
    for (int i = 0; i < inventory.getSize(); i++) {
        ItemStack stack = inventory.getItem(i);
        // The meta value is compared only when hasDataValue is true for the id; otherwise any
        // damage value counts as a match.
        if (stack != null && stack.getTypeId() == id && (!hasDataValue(id) || stack.getDurability() == meta)) {
            if (rest >= stack.getAmount()) {
                rest -= stack.getAmount();
                inventory.clear(i);
            } else if (rest <= 0) {
                break;
            } else {
                // A partial take shrinks the stack in place and clears the remainder.
                stack.setAmount(stack.getAmount() - rest);
                rest = 0;
            }
        }
    }
    // Quantity minus what could not be found. A shortfall is not reported in any other way.
    return quantity - rest;
}

// do the current items use data values (per block type)
public static boolean hasDataValue(final int id) {
	if (id == 6) return true; // saplings 
	if (id == 17) return true; // logs
	if (id == 18) return true; // leaves
	if (id == 24) return true; // sandstone
	if (id == 31) return true; // grass
	if (id == 35) return true; // wool
	if (id == 43) return true; // double slabs
	if (id == 44) return true; // slabs
	if (id == 97) return true;
	if (id == 98) return true; // mossy/cracked stone brick
	if (id == 263) return true; // charcoal
	if (id == 351) return true; // dye
	if (id == 373) return true; // potions
	if (id == 383) return true; // mob spawner eggs
	return false;
}

/**
 * Returns a new Date for the start of the same day in the default time zone, with hour, minute,
 * second and millisecond set to 0.
 */
public Date removeTime(Date date) {
	Calendar cal = Calendar.getInstance();
	cal.setTime(date);
	cal.set(Calendar.HOUR_OF_DAY, 0);
	cal.set(Calendar.MINUTE, 0);
	cal.set(Calendar.SECOND, 0);
	cal.set(Calendar.MILLISECOND, 0);
	return cal.getTime();
}

/**
 * Sends to the active staff list first, then to every online player without the challenge.mute
 * permission.
 */
private void broadcastToPlayers(String msg) {
	broadcastToActiveStaff(msg);
	// This Bukkit API returns the online players as an array.
	Player[] ps = plugin.getServer().getOnlinePlayers();
	for (Player p : ps) {
		// Players with challenge.mute are skipped in this loop only; staff are reached through the
		// call above whatever their permissions.
		if (!p.hasPermission("challenge.mute")) {
			p.sendMessage(msg);
		}
	}
}


/**
 * Sends to each online member of the list that getActiveStaff returns. Members who are offline are
 * removed from that list as the loop passes them.
 */
private void broadcastToActiveStaff(String msg) {
	List<Player> ps = plugin.getActiveStaff();
	if (ps.size() > 0) {
		for (Iterator<Player> it = ps.iterator(); it.hasNext();) {
			Player p = it.next();
			// Removal goes through the iterator, which allows changing the list in the middle of
			// the loop without a ConcurrentModificationException.
			if (p.isOnline()){
				p.sendMessage(msg);
			} else {
				// remove player from active staff list
				it.remove();
			}
		}
	} else {
		return;
	}
}

}
