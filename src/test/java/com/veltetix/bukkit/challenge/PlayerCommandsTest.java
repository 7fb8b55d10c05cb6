/*
 * Drives the player commands as typed chat against the database: registration, pages, task views,
 * hand-ins, status and promotion. alice and bob join before each test, so bob's lines show what is
 * broadcast. Hotbar slots are 0 to 8 here but are shown to players as 1 to 9, and task ids start
 * at 1 while config.yml keys start at 0.
 */
package com.veltetix.bukkit.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.Before;
import org.junit.Test;

public class PlayerCommandsTest extends ServerTest {

	@Before
	public void joinPlayers() {
		server.join("alice");
		server.join("bob");
	}

	/** Hotbar items of task 1 of the default config.yml: 16 oak logs and 4 oak saplings. */
	private void holdTaskOne() {
		// The arguments after the name are slot, id, amount and damage: slot 0 gets 16 of id 17
		// and slot 1 gets 4 of id 6, both with data value 0.
		item("alice", 0, 17, 16, 0);
		item("alice", 1, 6, 4, 0);
	}

	private void endCooldown() throws Exception {
		// Puts every player's cooldown a minute in the past, so a later check is not refused for
		// the cooldown, whatever earlier commands stored.
		sql("UPDATE players SET player_cooldown = NOW() - INTERVAL 1 MINUTE");
	}

	@Test
	public void firstUseRegistersThePlayer() throws Exception {
		String out = type("alice", "/challenge");
		assertTrue(out.contains("[bob] [CHALLENGE] alice registered to play Veltetix Challenge"));
		assertTrue(out.contains("[alice] You have been registered to play Veltetix Challenge"));
		assertEquals("1", query("SELECT COUNT(*) FROM players WHERE player_ign = 'alice' AND player_promoted IS NULL"));
	}

	@Test
	public void introductionDiffersForNewAndReturningPlayers() throws Exception {
		assertTrue(type("alice", "/challenge").contains("[alice] Complete every challenge task to be promoted."));
		// The second call finds the row made by the first, so alice is greeted as returning.
		String out = type("alice", "/challenge");
		assertTrue(out.contains("[alice] Hi alice,"));
		assertTrue(out.contains("[alice] Welcome back to the challenge."));
	}

	@Test
	public void pagesListsAndUnknownWords() throws Exception {
		// The default config has three tasks, so page 3 is the last and the usage range reads
		// <1-3>.
		assertTrue(type("alice", "/challenge 3").contains("[alice] Page 3 of 3"));
		assertTrue(type("alice", "/challenge task").contains("[alice] Type '/challenge task <N>' to see the items that task N asks for."));
		assertTrue(type("alice", "/challenge commands").contains("[alice] /challenge check - hand in the task in your hotbar"));
		assertTrue(type("alice", "/challenge foo").contains("[alice] Sorry, unrecognised second parameter - /challenge [<1-3>]"));
	}

	@Test
	public void taskShowsItsSlotsOrThatItIsDoneAndRejectsOtherIds() throws Exception {
		String out = type("alice", "/c task 2");
		assertTrue(out.contains("[alice] Challenge Task: Stone Mason"));
		assertTrue(out.contains("[alice] Slot 2: 8 x  Mossy Stone Brick"));
		assertTrue(out.contains("[alice] Slot 9: 0 x  nothing (keep empty)"));
		done("alice", "2");
		assertTrue(type("alice", "/c task 2").contains("[alice] This challenge task has been successfully completed!"));
		// Ids 0 and 4 fall outside 1 to 3, while a word that is not a number gets a different
		// message.
		assertTrue(type("alice", "/c task 0").contains("[alice] Sorry, unrecognised task id - '/challenge task <1-3>'"));
		assertTrue(type("alice", "/c task 4").contains("[alice] Sorry, unrecognised task id"));
		assertTrue(type("alice", "/c task x").contains("[alice] Sorry, unrecognised second or third parameter"));
	}

	@Test
	public void checkTakesTheItemsRecordsTheTaskAndSetsTheCooldown() throws Exception {
		holdTaskOne();
		// Slot 20 lies outside the hotbar, so its 5 logs neither block the check nor get taken.
		item("alice", 20, 17, 5, 0);
		String out = type("alice", "/challenge check");
		assertTrue(out.contains("[alice] Congratulations"));
		assertTrue(out.contains("[bob] [CHALLENGE] alice completed: Lumberjack"));
		assertNull(slot("alice", 0));
		assertNull(slot("alice", 1));
		assertEquals(5, slot("alice", 20).getAmount());
		assertEquals("1", query("SELECT player_achievements_challenge FROM player_achievements WHERE player_achievements_ign = 'alice'"));
		int minutes = cooldownMinutes();
		// cooldownMinutes rounds down to whole minutes, and the test accepts any value from 4 to
		// 10.
		assertTrue(minutes >= 4 && minutes <= 10);
	}

	@Test
	public void checkDuringTheCooldownIsDeniedWithTheMinutesLeft() throws Exception {
		type("alice", "/c");
		done("alice", "2");
		// 150 seconds ahead is 2.5 minutes, which the denial prints as 2.
		sql("UPDATE players SET player_cooldown = NOW() + INTERVAL 150 SECOND");
		holdTaskOne();
		String out = type("alice", "/c check");
		assertTrue(out.contains("[alice] Cooldown Period Enabled"));
		assertTrue(out.contains("[alice] Please try again after: 2  minutes."));
		assertEquals(16, slot("alice", 0).getAmount());
	}

	@Test
	public void checkOfATaskDoneBeforeTakesNothing() throws Exception {
		type("alice", "/c");
		done("alice", "1");
		endCooldown();
		holdTaskOne();
		// Task 1 is on record, so the matching hotbar is refused before anything is taken and no
		// second row is added.
		assertTrue(type("alice", "/c check").contains("[alice] Already Completed This Challenge Task"));
		assertEquals(16, slot("alice", 0).getAmount());
		assertEquals("1", query("SELECT COUNT(*) FROM player_achievements"));
		// With the Lumberjack moved to config key 11 it becomes task 12, which is not yet done, so
		// the same hotbar now passes.
		twelveTasks();
		assertTrue(type("alice", "/c check").contains("[alice] Congratulations"));
		assertEquals("12", query("SELECT MAX(player_achievements_challenge) FROM player_achievements"));
	}

	@Test
	public void checkNeedsExactQuantitiesAndEmptyUnusedSlots() throws Exception {
		holdTaskOne();
		item("alice", 1, 6, 5, 0);
		assertTrue(type("alice", "/c check").contains("[alice] Challenge Task Check Failed"));
		item("alice", 1, 6, 4, 0);
		// The quantities are right again, but an extra stack in slot 8, a slot that task 1 leaves
		// empty, still makes the check fail.
		item("alice", 8, 4, 1, 0);
		assertTrue(type("alice", "/c check").contains("[alice] Challenge Task Check Failed"));
		assertEquals(16, slot("alice", 0).getAmount());
		assertNull(query("SELECT * FROM player_achievements"));
	}

	@Test
	public void checkComparesDamageOnlyForIdsThatUseDataValues() throws Exception {
		holdTaskOne();
		// Id 17 with data value 2 instead of 0 fails, so that id's data value is compared.
		item("alice", 0, 17, 16, 2);
		assertTrue(type("alice", "/c check").contains("[alice] Challenge Task Check Failed"));
		// These calls replace slots 0 and 1 with the stacks of task 2, and the hand-in is recorded
		// as task 2, because the check picks the task from what the hotbar holds.
		item("alice", 0, 4, 32, 7);
		item("alice", 1, 98, 8, 1);
		assertTrue(type("alice", "/c check").contains("[alice] Congratulations"));
		assertEquals("2", query("SELECT player_achievements_challenge FROM player_achievements"));
	}

	@Test
	public void removeItemTakesAcrossStacksOfTheSameIdAndDataValue() {
		Inventory inv = new Inventory(36);
		inv.setItem(0, new ItemStack(35, 4, (short) 1));
		inv.setItem(1, new ItemStack(35, 4, (short) 0));
		inv.setItem(2, new ItemStack(35, 64, (short) 0));
		// Asked for 10 of id 35 with data value 0, it skips slot 0 (value 1), empties the 4 in
		// slot 1 and takes 6 of the 64 in slot 2, leaving 58.
		assertEquals(10, PlayerCommands.removeItem(inv, 35, (short) 0, 10));
		assertEquals(4, inv.getItem(0).getAmount());
		assertNull(inv.getItem(1));
		assertEquals(58, inv.getItem(2).getAmount());
		assertEquals(58, PlayerCommands.removeItem(inv, 35, (short) 0, 100));
	}

	@Test
	public void statusListsEachTask() throws Exception {
		done("alice", "2");
		String out = type("alice", "/challenge status");
		assertTrue(out.contains("[alice] Challenge Task 1: \u00A77Incomplete! - type '/challenge task 1'"));
		assertTrue(out.contains("[alice] Challenge Task 2: Successfully Completed!"));
		twelveTasks();
		assertTrue(type("alice", "/challenge status").contains("[alice] Challenge Task 12: \u00A77Incomplete!"));
	}

	@Test
	public void promoteRunsEachSwitchMarksThePlayerAndTakesOneSapling() throws Exception {
		done("alice", "1", "2", "3");
		item("alice", 4, 6, 2, 0);
		String out = type("alice", "/challenge promote");
		assertTrue(out.contains("[bob] alice has completed all challenge tasks"));
		// Promotion runs console commands for two worlds and then chat commands as alice; /ch is
		// in no plugin.yml here, so the server answers Unknown command and promotion carries on to
		// the teleport.
		assertTrue(out.contains("[CONSOLE] /manuadd alice Hero world"));
		assertTrue(out.contains("[CONSOLE] /manuadd alice Hero hero_world"));
		assertTrue(out.contains("[alice] /ch leave Global\n[alice] Unknown command"));
		assertTrue(out.contains("[alice] /ch join Hero"));
		assertTrue(out.contains("[alice] teleported to hero_world 0.0,64.0,0.0"));
		assertTrue(out.contains("[alice] You have been successfully promoted!"));
		assertEquals("true", query("SELECT player_promoted FROM players"));
		// Of the 2 saplings in slot 4, one is taken.
		assertEquals(1, slot("alice", 4).getAmount());
	}

	@Test
	public void promoteFailsWithTasksMissingOrEverySwitchOff() throws Exception {
		done("alice", "1", "2");
		assertTrue(type("alice", "/c promote").contains("[bob] [CHALLENGE] alice failed promotion!"));
		// String.replace changes every occurrence, so every enable switch in config.yml is turned
		// off.
		editConfig("enable: true", "enable: false");
		plugin.reloadConfig();
		done("alice", "3");
		assertTrue(type("alice", "/c promote").contains("[alice] promotions are currently suspended!"));
		assertNull(query("SELECT player_promoted FROM players"));
	}

	@Test
	public void promotedPlayerIsToldSoForAnyCommand() throws Exception {
		// A row marked promoted, made without registration, is enough: even /c 1 answers with the
		// promoted message alone.
		sql("INSERT INTO players (player_ign, player_promoted, player_cooldown) VALUES ('alice', 'true', NOW())");
		String out = type("alice", "/c 1");
		assertTrue(out.contains("[alice] You have already been promoted!"));
		assertFalse(out.contains("Page 1"));
	}
}
