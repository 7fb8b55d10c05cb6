/*
 * Handles the staff "ca" command for the player who sent it. It can toggle that player in the
 * plugin's active staff list, reload the config, or read and change a target player's challenge
 * records in SQL tables through the plugin's connection. One StaffCommands is built for a sender
 * and plugin, and check picks a branch by argument count. With one argument it runs spam, reload
 * or a full status listing; with three it runs get, remove or give for one task number; other
 * counts print usage text. Every target branch takes the first online player matched by name and
 * reads players.player_promoted first; a promoted player gets a fixed message instead of any
 * further query or change.
 */
package com.veltetix.bukkit.challenge;

import com.veltetix.bukkit.challenge.models.Achievements;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

/**
 * Binds one command sender to the plugin; every reply in check goes to that sender.
 */
public class StaffCommands {

	/**
	 * The sender: receives all replies, is checked for permission in give, and is named to the
	 * target player when a task is granted.
	 */
	private Player plyer;
	private Challenge plugin;
	/**
	 * Usage text fixed at construction, so a later reload that changes the task count does not
	 * change the range shown here.
	 */
	private String userParams;

	public StaffCommands(Player plyer, Challenge plugin) {
		this.plyer = plyer;
		this.plugin = plugin;

		// With challenge.challenges.tasks set to 10 this builds "/ca reload | spam | <player>
		// <get|remove|give> [<1-10>]".
		userParams = "/ca reload | spam | <player> <get|remove|give> [<1-"
				+ this.plugin.getConfig().getInt("challenge.challenges.tasks")
				+ ">]";
	}

	/**
	 * Ignores any label but "ca", in any case; the number of arguments alone selects the branch,
	 * and the words inside it are compared case-insensitively.
	 */
	public void check(String commandLabel, String[] args) {
		if (commandLabel.equalsIgnoreCase("ca")) {
			switch (args.length) {
			case 0:
				plyer.sendMessage("This command requires parameters "
						+ userParams);
				break;
			case 1:
				if (args[0].equalsIgnoreCase("spam")) {
					// Toggles the sender in the list getActiveStaff returns: if found it is
					// removed and told spam is disabled, otherwise it is added and told it is
					// enabled.
					List<Player> ps = plugin.getActiveStaff();
					boolean active_p = false;
					if (ps.size() > 0) {
						for (Player p : ps) {
							// Compares Player objects by identity; the break right after remove
							// stops the for-each before it advances over the changed list, which
							// would throw ConcurrentModificationException.
							if (p == plyer) {
								active_p = true;
								p.sendMessage("Challenge Player Spam Disabled!!");
								ps.remove(p);
								break;
							}
						}
					}
					if (!active_p) {
						ps.add(plyer);
						plyer.sendMessage("Challenge Player Spam Enabled!");
					}
				} else if (args[0].equalsIgnoreCase("reload")) {
					// Rereads the config from disk, then writes the loaded values straight back.
					plugin.reloadConfig();
					plugin.saveConfig();
					plyer.sendMessage("Plugin config reloaded!");
				} else {
					// Any other single word is taken as a player name and lowercased before
					// matching; only the first matched online player is reported on.
					List<Player> matchedPlayers = plugin.getServer()
							.matchPlayer(args[0].toLowerCase());
					Player p;
					if (matchedPlayers.size() > 0) {
						p = matchedPlayers.get(0);
						boolean promoted = false;
						try {
							PreparedStatement playerStatement = plugin
									.getConn()
									.prepareStatement(
											"SELECT player_promoted FROM players WHERE player_ign = ?");
							playerStatement.setString(1, p.getPlayerListName());
							ResultSet checkResult = playerStatement
									.executeQuery();
							// last() is false on an empty result, which skips the loop and leaves
							// promoted false. beforeFirst() rewinds so next() visits every row.
							// With several rows the last one wins, and only the text "true" in any
							// case parses as true.
							if (checkResult.last()) {
								checkResult.beforeFirst();
								while (checkResult.next()) {
									promoted = Boolean.parseBoolean(checkResult
											.getString("player_promoted"));
								}
							}
							checkResult.close();
							// The connection is closed after each query, and every later step asks
							// getConn for it again.
							plugin.closeDatabase();
						} catch (SQLException e) {
							e.printStackTrace();
						}

						if (promoted) {
							plyer.sendMessage(p.getPlayerListName()
									+ " Challenge Status");
							plyer.sendMessage("=================================");
							plyer.sendMessage("According to server records this player has completed");
							plyer.sendMessage("all "
									+ plugin.getConfig().getInt(
											"challenge.challenges.tasks")
									+ " challenge tasks and should already be promoted.");
						} else {

							// Collects every stored achievement row for the target, ordered by the
							// challenge text.
							List<Achievements> aList = new ArrayList<Achievements>();
							try {
								PreparedStatement achievementsStatement = plugin
										.getConn()
										.prepareStatement(
												"SELECT player_achievements_id as achievementID, "
														+ "UNIX_TIMESTAMP(player_achievements_date) as achievementDate, "
														+ "player_achievements_challenge as achievementChallenge "
														+ "FROM player_achievements "
														+ "WHERE player_achievements_ign = ? "
														+ "ORDER BY player_achievements_challenge ASC");
								achievementsStatement.setString(1, p.getPlayerListName());
								ResultSet achievementsResult = achievementsStatement
										.executeQuery();
								if (achievementsResult.last()) {
									achievementsResult.beforeFirst();
									while (achievementsResult.next()) {
										Achievements achievement = new Achievements();
										achievement
												.setAchievements_id(achievementsResult
														.getInt("achievementID"));
										achievement
												.setAchievements_ign(p
														.getPlayerListName());
										// UNIX_TIMESTAMP gives whole seconds, stored here as an
										// int and turned back into a Date when shown.
										achievement
												.setAchievements_date(achievementsResult
														.getInt("achievementDate"));
										achievement
												.setAchievements_challenge(achievementsResult
														.getString("achievementChallenge"));
										aList.add(achievement);
									}
								}
								plugin.closeDatabase();
							} catch (SQLException e) {
								e.printStackTrace();
							}

							plyer.sendMessage(p.getName() + " Challenge Status");
							plyer.sendMessage("=================================");
							// status and aCheck carry over between tasks, so aCheck is cleared at
							// the end of each pass.
							String status = "";
							boolean aCheck = false;
							// Checks each task from 1 to the configured count against the whole
							// list. With tasks set to 3 and stored rows "1" and "3", this prints
							// Task 1 Completed, Task 2 Incomplete and Task 3 Completed. The inner
							// loop does not break, so if a task has two rows, the date of the
							// later row is the one shown.
							for (int i = 0; i < plugin.getConfig().getInt(
									"challenge.challenges.tasks"); i++) {
								final int j = i + 1;
								for (int k = 0; k < aList.size(); k++) {
									// A stored challenge counts for task j when its text, matched
									// literally and case-insensitively, is the whole of j's
									// decimal digits. A stored "1" is found in "1" but not in
									// "12".
									Pattern p2 = Pattern.compile(Pattern.quote(aList.get(k).getAchievements_challenge()), Pattern.CASE_INSENSITIVE);
									Matcher m2 = p2.matcher(Integer.toString(j));
									if (m2.matches()) {
										// Seconds are widened to long before multiplying by 1000.
										// An int product would overflow for any value above about
										// 2.1 million seconds.
										Date aDate = new Date(aList.get(k).getAchievements_date() * 1000L);
										status = "Completed! " + aDate;
										aCheck = true;
		
									}
								}

								if (!aCheck) {
									status = "Incomplete!";
								}
								plyer.sendMessage("Challenge Task " + j + ": "
										+ status);
								// Clears the flag so the next task starts as not found.
								aCheck = false;
							}
						}
					} else {
						// Empty match list: the name matched no online player.
						plyer.sendMessage("No players match " + args[0]);
					}
				}
				break;
			case 2:
				// Two arguments name a player and an action but no task number.
				plyer.sendMessage("Missing third paramenter" + userParams);
				break;
			case 3:
				// A non-numeric third argument gets the usage text, before the second argument
				// is looked at.
				final int v;
				try {
					v = Integer.valueOf(args[2]);
				} catch (NumberFormatException nfe) {
					plyer.sendMessage("Unrecognised third parameter"
							+ userParams);
					break;
				}
				if (args[1].equalsIgnoreCase("get")) {
					// Only 1 through the configured count is accepted; 0, a negative or a larger
					// number gets the usage text.
					if (v > 0
							&& v <= plugin.getConfig().getInt(
									"challenge.challenges.tasks")) {
						List<Player> matchedPlayers = plugin.getServer()
								.matchPlayer(args[0].toLowerCase());
						Player p;
						if (matchedPlayers.size() > 0) {
							p = matchedPlayers.get(0);
							// challengeID is the parsed number, so an argument "05" gives
							// challengeID "5". The messages below still show args[2] as typed,
							// "05".
							final String challengeID = Integer.toString(v);
							boolean promoted = false;
							try {
								PreparedStatement playerStatement = plugin
										.getConn()
										.prepareStatement(
												"SELECT player_promoted FROM players WHERE player_ign = ?");
								playerStatement.setString(1, p.getPlayerListName());
								ResultSet checkResult = playerStatement
										.executeQuery();
								if (checkResult.last()) {
									checkResult.beforeFirst();
									while (checkResult.next()) {
										promoted = Boolean
												.parseBoolean(checkResult
														.getString("player_promoted"));
									}
								}
								checkResult.close();
								plugin.closeDatabase();
							} catch (SQLException e) {
								e.printStackTrace();
							}

							if (promoted) {
								plyer.sendMessage(p.getPlayerListName()
										+ " Challenge Status");
								plyer.sendMessage("=================================");
								plyer.sendMessage("According to server records this player has completed");
								plyer.sendMessage("all "
										+ plugin.getConfig().getInt(
												"challenge.challenges.tasks")
										+ " challenge tasks and should already be promoted.");
							} else {

								List<Achievements> aList = new ArrayList<Achievements>();
								try {
									// Filters rows by challenge text equal to challengeID, so only
									// a stored value of exactly "5" counts for task 5.
									PreparedStatement achievementsStatement = plugin
											.getConn()
											.prepareStatement(
													"SELECT player_achievements_id as achievementID, "
															+ "UNIX_TIMESTAMP(player_achievements_date) as achievementDate, "
															+ "player_achievements_challenge as achievementChallenge "
															+ "FROM player_achievements "
															+ "WHERE player_achievements_ign = ? "
															+ " AND player_achievements_challenge = '"
															+ challengeID
															+ "' ORDER BY player_achievements_challenge ASC");
									achievementsStatement.setString(1, p.getPlayerListName());
									ResultSet achievementsResult = achievementsStatement
											.executeQuery();
									if (achievementsResult.last()) {
										achievementsResult.beforeFirst();
										while (achievementsResult.next()) {
											Achievements achievement = new Achievements();
											achievement
													.setAchievements_id(achievementsResult
															.getInt("achievementID"));
											achievement
													.setAchievements_ign(p
															.getPlayerListName());
											achievement
													.setAchievements_date(achievementsResult
															.getInt("achievementDate"));
											achievement
													.setAchievements_challenge(achievementsResult
															.getString("achievementChallenge"));
											aList.add(achievement);
										}
									}
									plugin.closeDatabase();
								} catch (SQLException e) {
									e.printStackTrace();
								}

								if (aList != null) {
									// Exactly one row prints Completed with its date, and zero
									// rows print Incomplete. Two or more rows for the same task
									// fall to the last branch.
									if (aList.size() == 1) {
										Date aDate = new Date(aList.get(0).getAchievements_date() * 1000L);
										plyer.sendMessage(p.getName() + " Challenge Status");
										plyer.sendMessage("=================================");
										plyer.sendMessage("Challenge Task "
														+ args[2]
														+ ": Completed! " + aDate);

									} else if (aList.size() == 0) {
										plyer.sendMessage(p.getName()
												+ " Challenge Status");
										plyer.sendMessage("=================================");
										plyer.sendMessage("Challenge Task "
												+ args[2] + ": Incomplete!");
									} else {
										plyer.sendMessage("Player " + args[0]
												+ " has no records for that challenge!");
									}
								}
							}
						} else {
							plyer.sendMessage("No players match " + args[0]);
						}
					} else {
						plyer.sendMessage("Unrecognised third parameter"
								+ userParams);
					}
				} else if (args[1].equalsIgnoreCase("remove")) {
					// Same range check and promoted lookup as get; only a player who is not
					// promoted has rows deleted.
					if (v > 0
							&& v <= plugin.getConfig().getInt(
									"challenge.challenges.tasks")) {
						List<Player> matchedPlayers = plugin.getServer()
								.matchPlayer(args[0].toLowerCase());
						Player p;
						if (matchedPlayers.size() > 0) {
							p = matchedPlayers.get(0);
							final String challengeID = Integer.toString(v);
							boolean promoted = false;
							try {
								PreparedStatement playerStatement = plugin
										.getConn()
										.prepareStatement(
												"SELECT player_promoted FROM players WHERE player_ign = ?");
								playerStatement.setString(1, p.getPlayerListName());
								ResultSet checkResult = playerStatement
										.executeQuery();
								if (checkResult.last()) {
									checkResult.beforeFirst();
									while (checkResult.next()) {
										promoted = Boolean
												.parseBoolean(checkResult
														.getString("player_promoted"));
									}
								}
								checkResult.close();
								plugin.closeDatabase();
							} catch (SQLException e) {
								e.printStackTrace();
							}

							if (promoted) {
								plyer.sendMessage(p.getPlayerListName()
										+ " Challenge Status");
								plyer.sendMessage("=================================");
								plyer.sendMessage("According to server records this player has completed");
								plyer.sendMessage("all "
										+ plugin.getConfig().getInt(
												"challenge.challenges.tasks")
										+ " challenge tasks and should already be promoted.");
							} else {
								try {
									// Deletes every row for this player and task. Only a count of
									// exactly 1 prints Deleted, so a count of 0, or of 2 or more,
									// prints the Nothing to delete message.
									String sql = "DELETE FROM player_achievements WHERE player_achievements_ign = ? "
											+ " AND player_achievements_challenge = '"
											+ challengeID + "'";
									PreparedStatement st = plugin.getConn()
											.prepareStatement(sql);
									st.setString(1, p.getPlayerListName());
									int delete = st.executeUpdate();
									if (delete == 1) {
										plyer.sendMessage(p.getName()
												+ " Challenge Status");
										plyer.sendMessage("=================================");
										plyer.sendMessage(" Task " + args[2]
												+ ": Deleted!");
									} else {
										plyer.sendMessage(p.getName()
												+ " Challenge Status");
										plyer.sendMessage("=================================");
										plyer.sendMessage("Challenge Task "
												+ args[2]
												+ ": Nothing to delete!");
									}
									plugin.closeDatabase();
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}

						} else {
							// For remove, an unmatched name is reported as not online rather than
							// as no match.
							plyer.sendMessage("Player " + args[0]
									+ " not online!");
						}

					} else {
						plyer.sendMessage("Unrecognised third parameter"
								+ userParams);
					}

				} else if (args[1].equalsIgnoreCase("give")) {
					// give alone checks the challenge.staff permission here, before the task range
					// and the player lookup.
					if (plyer.hasPermission("challenge.staff")) {
						if (v > 0
								&& v <= plugin.getConfig().getInt(
										"challenge.challenges.tasks")) {
							List<Player> matchedPlayers = plugin.getServer()
									.matchPlayer(args[0].toLowerCase());
							Player p;
							if (matchedPlayers.size() > 0) {
								p = matchedPlayers.get(0);
								final String challengeID = Integer.toString(v);
								boolean promoted = false;
								try {
									PreparedStatement playerStatement = plugin
											.getConn()
											.prepareStatement(
													"SELECT player_promoted FROM players WHERE player_ign = ?");
									playerStatement.setString(1, p.getPlayerListName());
									ResultSet checkResult = playerStatement
											.executeQuery();
									if (checkResult.last()) {
										checkResult.beforeFirst();
										while (checkResult.next()) {
											promoted = Boolean
													.parseBoolean(checkResult
															.getString("player_promoted"));
										}
									}
									checkResult.close();
									plugin.closeDatabase();
								} catch (SQLException e) {
									e.printStackTrace();
									// Unlike get and remove, a failed promoted lookup stops give
									// instead of carrying on with promoted false.
									return;
								}
								// The text "null" acts as a sentinel. It never occurs in a string
								// of digits, so if no row is found the match below fails and the
								// grant goes ahead. A failed lookup ends the command.
								String completedChallenge = "null";

								if (promoted) {
									plyer.sendMessage(p.getPlayerListName()
											+ " Challenge Status");
									plyer.sendMessage("=================================");
									plyer.sendMessage("According to server records this player has completed");
									plyer.sendMessage("all "
											+ plugin.getConfig().getInt(
													"challenge.challenges.tasks")
											+ " challenge tasks and should already be promoted.");
								} else {
									try {
										PreparedStatement playerStatement = plugin
												.getConn()
												.prepareStatement(
														"SELECT player_achievements_challenge FROM player_achievements WHERE player_achievements_ign = ?"
																+ " AND player_achievements_challenge = '"
																+ challengeID
																+ "'");
										playerStatement.setString(1, p.getPlayerListName());
										ResultSet checkResult = playerStatement
												.executeQuery();
										if (checkResult.last()) {
											checkResult.beforeFirst();
											while (checkResult.next()) {
												completedChallenge = checkResult
														.getString("player_achievements_challenge");
											}
										}
										checkResult.close();
										plugin.closeDatabase();
									} catch (SQLException e) {
										e.printStackTrace();
										return;
									}
									// Uses find rather than matches, so a stored "1" would be
									// found inside challengeID "12". The query already limits rows
									// to text equal to challengeID, so any row it returns matches.
									Pattern p2 = Pattern.compile(Pattern
											.quote(completedChallenge),
											Pattern.CASE_INSENSITIVE);
									Matcher m2 = p2.matcher(challengeID);

									if (m2.find()) {

										plyer.sendMessage(p.getPlayerListName()
												+ " Challenge Status");
										plyer.sendMessage("=================================");
										plyer.sendMessage("According to server records this player has already");
										plyer.sendMessage("completed the challenge you requested ID: "
												+ challengeID + ".");
									} else {
										// random cooldown between 30 and 180 minutes, in seconds
										int low = 30;
										int high = 180;
										// Math.random() is in [0,1), so times 151 it truncates to
										// 0..150. Adding 30 gives 30..180 minutes, and times 60
										// gives a delay of 1800..10800 seconds.
										int delay = (low + (int) (Math.random() * ((high - low) + 1)))
												* 60;
										// Current time in whole seconds, used both as the
										// achievement date and as the base of the cooldown.
										long now = System
												.currentTimeMillis() / 1000;

										try {
											// Stores the grant dated now; the cooldown is set only
											// if this insert reports at least one row.
											String sql = "INSERT INTO player_achievements (player_achievements_ign, player_achievements_date, player_achievements_challenge) VALUES (?"
													+ ", FROM_UNIXTIME("
													+ now
													+ "),  '"
													+ challengeID + "')";
											PreparedStatement st = plugin.getConn()
													.prepareStatement(sql);
											st.setString(1, p.getPlayerListName());
											int executeUpdate = st
													.executeUpdate();
											if (executeUpdate > 0) {
												try {
													// Sets the target's cooldown to now plus delay. If
													// players has no row for the target, the count is 0
													// and no message is sent, but the inserted
													// achievement remains.
													String sql2 = "UPDATE players SET player_cooldown = FROM_UNIXTIME("
															+ (now + delay)
															+ ") WHERE player_ign = ?";
													PreparedStatement st2 = plugin
															.getConn()
															.prepareStatement(sql2);
													st2.setString(1, p.getPlayerListName());
													int executeUpdate2 = st2
															.executeUpdate();
													if (executeUpdate2 > 0) {

														plyer.sendMessage("=================================");
														plyer.sendMessage(p
																.getPlayerListName()
																+ " Challenge Status");
														plyer.sendMessage("=================================");
														plyer.sendMessage("This player has been given the challenge ID: "
																+ challengeID
																+ ".");
														plyer.sendMessage("Player has been notified of this intervention.. ");
														plyer.sendMessage("Please ensure you do not abuse this command.");
														plyer.sendMessage("=================================");

														// The target is told which task was granted and by
														// whom, using the sender's display name.
														p.sendMessage("=================================");
														p.sendMessage(plyer
																.getDisplayName()
																+ " has granted you challenge "
																+ challengeID
																+ ".");
														p.sendMessage("Thank them for being so nice! ");
														p.sendMessage("=================================");

													}

												} catch (SQLException e) {
													e.printStackTrace();
												}

											} else {
												// Insert reported no rows changed; no cooldown is
												// set.
												plyer.sendMessage("Possible fail to add player to db, speak to BrambleKeeper.");
											}
										} catch (SQLException e) {
											e.printStackTrace();
										}
									}
								}
							} else {
								plyer.sendMessage("No players match "
										+ args[0]);
							}
						} else {
							plyer.sendMessage("Unrecognised third parameter"
									+ userParams);
						}
					} else {
						plyer.sendMessage("You do not have the required permission for this command.");
					}
				} else {
					// Third argument was a number, but the second word is not get, remove or give.
					plyer.sendMessage("Unrecognised second parameter"
							+ userParams);
				}
				break;
			default:
				// Four or more arguments are rejected without looking at any of them.
				plyer.sendMessage("Sorry, to many parameters entered! - "
						+ userParams);
				break;
			}
		}
	}

}
