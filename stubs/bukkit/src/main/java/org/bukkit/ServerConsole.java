package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Console of the stand-in server. It loads the plug-in jar named as its argument, then reads
 * lines from standard input until it ends, and then disables the plug-in:
 *   join NAME | quit NAME                     bring a player online or take them offline
 *   perm NAME PERMISSION                      grant a permission
 *   item NAME SLOT ID AMOUNT [DAMAGE]         put a stack into an inventory slot
 *   clear NAME SLOT                           empty a slot
 *   hotbar NAME                               show slots 0 to 8
 *   NAME /COMMAND ARGS                        the player types a command
 * Blank lines and lines starting with # are passed over.
 */
public class ServerConsole {

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out);
		server.loadPlugin(new File(args[0]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			try {
				run(server, line.trim());
			} catch (RuntimeException e) {
				e.printStackTrace(System.out);
			}
		}
		server.disablePlugin();
	}

	private static void run(Server server, String line) {
		String[] w = line.split(" +");
		if (line.isEmpty() || line.startsWith("#")) {
			return;
		}
		if (w[0].equals("join") && w.length == 2) {
			server.join(w[1]);
			return;
		}
		if (w[0].equals("quit") && w.length == 2) {
			server.quit(w[1]);
			return;
		}
		String name = w[0].matches("perm|item|clear|hotbar") && w.length > 1 ? w[1] : w[0];
		Player player = server.getPlayerExact(name);
		if (player == null) {
			System.out.println(name + " is not online (try: join " + name + ")");
		} else if (w[0].equals("perm") && w.length == 3) {
			player.addPermission(w[2]);
		} else if (w[0].equals("item") && (w.length == 5 || w.length == 6)) {
			short damage = w.length == 6 ? Short.parseShort(w[5]) : 0;
			player.getInventory().setItem(Integer.parseInt(w[2]), new ItemStack(Integer.parseInt(w[3]), Integer.parseInt(w[4]), damage));
		} else if (w[0].equals("clear") && w.length == 3) {
			player.getInventory().clear(Integer.parseInt(w[2]));
		} else if (w[0].equals("hotbar") && w.length == 2) {
			for (int i = 0; i < 9; i++) {
				ItemStack stack = player.getInventory().getItem(i);
				System.out.println(name + " slot " + i + ": " + (stack == null ? "empty" : stack));
			}
		} else if (w.length > 1 && w[1].startsWith("/")) {
			player.chat(line.substring(w[0].length()).trim());
		} else {
			System.out.println("Unrecognised line: " + line);
		}
	}
}
