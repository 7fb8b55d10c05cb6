/*
 * Loads the plug-in and checks what spans both command classes: the default config is written and
 * read into tasks, labels are routed by name and alias, and broadcasts reach the right players.
 */
package com.veltetix.bukkit.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class ChallengeTest extends ServerTest {

	@Test
	public void loadWritesTheDefaultConfigReadsTheTasksAndRoutesTheCommands() throws Exception {
		assertTrue(new File(folder.getRoot(), "plugins/Challenge/config.yml").exists());
		assertEquals(3, plugin.getChallengeData().size());
		assertEquals("Shepherd", plugin.getChallengeData().get(2).getChallenge());
		server.join("alice");
		// /c reaches the player commands as an alias and /ca the staff commands, while /cx matches
		// no listed label, so the server itself answers.
		assertTrue(type("alice", "/c 1").contains("[alice] Page 1 of 3"));
		assertTrue(type("alice", "/ca").contains("[alice] This command requires parameters"));
		assertTrue(type("alice", "/cx").contains("[alice] Unknown command"));
	}

	@Test
	public void broadcastsSkipMutedPlayersReachStaffWithSpamOnAndDropStaffGoneOffline() throws Exception {
		server.join("alice");
		server.join("bob").addPermission("challenge.mute");
		server.join("carol").addPermission("challenge.mute");
		type("carol", "/ca spam");
		String out = type("alice", "/challenge");
		assertTrue(out.contains("[alice] [CHALLENGE] alice registered to play Veltetix Challenge"));
		assertTrue(out.contains("[carol] [CHALLENGE] alice registered"));
		// Bob holds challenge.mute without spam on and so hears nothing; carol holds it too but
		// turned spam on.
		assertFalse(out.contains("[bob]"));
		server.quit("carol");
		// Staff who have gone offline are gone from the list once another command has run.
		type("alice", "/c check");
		assertTrue(plugin.getActiveStaff().isEmpty());
	}
}
