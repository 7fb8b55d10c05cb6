/*
 * Drives /ca as the player named staff against alice, who registers before each test so that her
 * players row exists. Permissions are added only in the tests whose commands need one, and task
 * counts come from config.yml as it was last read.
 */
package com.veltetix.bukkit.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class StaffCommandsTest extends ServerTest {

	@Before
	public void joinPlayers() throws Exception {
		server.join("alice");
		server.join("staff");
		type("alice", "/c");
	}

	@Test
	public void spamTurnsBroadcastsOnAndOff() throws Exception {
		assertTrue(type("staff", "/ca spam").contains("[staff] Challenge Player Spam Enabled!"));
		// Spam on adds the very same Player object to the plug-in's list, and a second spam takes
		// it off.
		assertEquals(server.getPlayerExact("staff"), plugin.getActiveStaff().get(0));
		assertTrue(type("staff", "/ca spam").contains("[staff] Challenge Player Spam Disabled!!"));
		assertTrue(plugin.getActiveStaff().isEmpty());
	}

	@Test
	public void reloadReadsTheEditedConfigFromDisk() throws Exception {
		editConfig("tasks: 3", "tasks: 2");
		editConfig("Lumberjack", "Woodcutter");
		// Reload reads config.yml from disk, so the new name and the two-task range apply at once.
		assertTrue(type("staff", "/ca reload").contains("[staff] Plugin config reloaded!"));
		assertTrue(type("alice", "/c task 1").contains("[alice] Challenge Task: Woodcutter"));
		assertTrue(type("alice", "/c task 3").contains("[alice] Sorry, unrecognised task id - '/challenge task <1-2>'"));
	}

	@Test
	public void playerListsEachTaskOrThePromotedSummary() throws Exception {
		done("alice", "1");
		// ALI matches alice because, when no exact name fits, a name is matched in part and in any
		// case.
		String out = type("staff", "/ca ALI");
		assertTrue(out.contains("[staff] alice Challenge Status"));
		assertTrue(out.contains("[staff] Challenge Task 1: Completed! "));
		assertTrue(out.contains("[staff] Challenge Task 2: Incomplete!"));
		assertTrue(type("staff", "/ca nobody").contains("[staff] No players match nobody"));
		twelveTasks();
		// The list runs through the current task count, which is twelve here.
		assertTrue(type("staff", "/ca alice").contains("[staff] Challenge Task 10: Incomplete!"));
		sql("UPDATE players SET player_promoted = 'true'");
		// Once the player is promoted, the whole list is replaced by one summary line that names
		// the task count.
		assertTrue(type("staff", "/ca alice").contains("[staff] all 12 challenge tasks and should already be promoted."));
	}

	@Test
	public void getShowsOneTaskInRange() throws Exception {
		done("alice", "2");
		assertTrue(type("staff", "/ca alice get 2").contains("[staff] Challenge Task 2: Completed! "));
		assertTrue(type("staff", "/ca alice get 3").contains("[staff] Challenge Task 3: Incomplete!"));
		// Numbers outside 1 to 3 and words that are not numbers share one message.
		assertTrue(type("staff", "/ca alice get 4").contains("[staff] Unrecognised third parameter"));
		assertTrue(type("staff", "/ca alice get 0").contains("[staff] Unrecognised third parameter"));
		assertTrue(type("staff", "/ca alice get x").contains("[staff] Unrecognised third parameter"));
	}

	@Test
	public void removeDeletesTheAchievement() throws Exception {
		done("alice", "1", "2");
		assertTrue(type("staff", "/ca alice remove 1").contains("[staff]  Task 1: Deleted!"));
		// Only the row for task 1 is deleted; task 2 stays.
		assertEquals("2", query("SELECT player_achievements_challenge FROM player_achievements"));
		// Removing it a second time finds no row.
		assertTrue(type("staff", "/ca alice remove 1").contains("[staff] Challenge Task 1: Nothing to delete!"));
	}

	@Test
	public void giveNeedsThePermissionRecordsTheTaskAndSetsTheCooldown() throws Exception {
		// give needs challenge.staff, which staff lacks until it is added below, and the refusal
		// records nothing.
		assertTrue(type("staff", "/ca alice give 2").contains("[staff] You do not have the required permission for this command."));
		assertNull(query("SELECT * FROM player_achievements"));
		server.getPlayerExact("staff").addPermission("challenge.staff");
		String out = type("staff", "/ca alice give 2");
		assertTrue(out.contains("[staff] This player has been given the challenge ID: 2."));
		assertTrue(out.contains("[alice] staff has granted you challenge 2."));
		assertEquals("2", query("SELECT player_achievements_challenge FROM player_achievements WHERE player_achievements_ign = 'alice'"));
		int minutes = cooldownMinutes();
		// Whole minutes of the cooldown that give sets; the test accepts any value from 29 to 180.
		assertTrue(minutes >= 29 && minutes <= 180);
		// Giving a task that is already on record is answered that it is completed.
		assertTrue(type("staff", "/ca alice give 2").contains("[staff] completed the challenge you requested ID: 2."));
	}

	@Test
	public void usageForNoTwoOrMoreThanThreeArguments() throws Exception {
		// No arguments, two arguments and four arguments each answer with the usage line.
		assertTrue(type("staff", "/ca").contains("[staff] This command requires parameters /ca reload | spam | <player> <get|remove|give> [<1-3>]"));
		assertTrue(type("staff", "/ca alice get").contains("[staff] Missing third paramenter/ca reload"));
		assertTrue(type("staff", "/ca alice get 1 2").contains("[staff] Sorry, to many parameters entered! - /ca reload"));
	}
}
