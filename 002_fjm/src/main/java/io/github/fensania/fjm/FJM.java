/*
 * Loads four colour-coded texts from the plugin config when enabled, then replaces the server's
 * join announcement with its own broadcast and a personal greeting. A player's first join makes
 * them run the "new" command, which prints the server name and three configured lines. The
 * "fakejoin" and "fakequit" commands broadcast a join or leave line for the sender or for a named
 * player.
 */
package io.github.fensania.fjm;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class FJM extends JavaPlugin implements Listener {
	/**
	 * Set once in onEnable, with '&' codes turned into colour codes; only the "new" command reads
	 * them.
	 */
	public String servername, joinmsg1, joinmsg2, joinmsg3;
	
	@Override
	public void onEnable() {
		// Writes the bundled config file if it is missing, so the getString calls below find their
		// keys.
		saveDefaultConfig();
		joinmsg1 = ChatColor.translateAlternateColorCodes('&',
				getConfig().getString("joinmsg1"));
		joinmsg2 = ChatColor.translateAlternateColorCodes('&',
				getConfig().getString("joinmsg2"));
		joinmsg3 = ChatColor.translateAlternateColorCodes('&',
				getConfig().getString("joinmsg3"));
		servername = ChatColor.translateAlternateColorCodes('&', getConfig()
				.getString("servername"));
		// Registers this class as its own listener; without this call onPlayerJoinEvent never
		// runs.
		getServer().getPluginManager().registerEvents(this, this);
	}

	@Override
	public void onDisable() {

	}

	/**
	 * HIGHEST priority runs after lower-priority listeners, so the message rebroadcast below
	 * includes their changes.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerJoinEvent(PlayerJoinEvent event) {

		if (event.getJoinMessage() != null)
			getServer().broadcastMessage(event.getJoinMessage());
		// The message was already broadcast above, so clearing it stops the server from sending it
		// a second time.
		event.setJoinMessage(null);
		// hasPlayedBefore is false only on a first join: everyone else gets the welcome, then the
		// player runs /new.
		if (!event.getPlayer().hasPlayedBefore()) {
			for (Player pl : Bukkit.getServer().getOnlinePlayers()) {
				if (pl != event.getPlayer())
					pl.sendMessage(ChatColor.LIGHT_PURPLE
							+ "Please welcome "
							+ event.getPlayer().getDisplayName()
							+ " to the server.");
			}
			event.getPlayer().performCommand("new");
		} else {
			event.getPlayer().sendMessage(
					ChatColor.LIGHT_PURPLE + "Welcome back, "
							+ event.getPlayer().getDisplayName() + "!");
		}
	}

	public boolean onCommand(CommandSender sender, Command command,
			String label, String[] args) {
		// A non-player sender with no arguments matches no branch here and falls through to the
		// final return false.
		if (command.getName().equalsIgnoreCase("fakejoin")) {// Fakejoin
																// Command
			if (sender instanceof Player && args.length == 0) {
				getServer().broadcastMessage(
						ChatColor.YELLOW + sender.getName() + " joined the game.");
				sender.sendMessage(ChatColor.RED
						+ "You have fakejoined the game.");
				return true;
			} else if (args.length == 1) {
				getServer().broadcastMessage(
						ChatColor.YELLOW + args[0] + " joined the game.");
				sender.sendMessage(ChatColor.RED + "You forced " + args[0]
						+ " to join the game.");
				return true;
			} else if (args.length > 1) {
				sender.sendMessage(ChatColor.RED
						+ "Usage: /fakejoin (Player)");
				return true;
			}
		}

		if (command.getName().equalsIgnoreCase("fakequit")) {// Fakequit Command
			if (sender instanceof Player && args.length == 0) {
				getServer().broadcastMessage(
						ChatColor.YELLOW + sender.getName() + " left the game.");
				sender.sendMessage(ChatColor.RED
						+ "You have fakequit the game.");
				return true;
			} else if (args.length == 1) {
				getServer().broadcastMessage(
						ChatColor.YELLOW + args[0] + " left the game.");
				sender.sendMessage(ChatColor.RED
						+ "You forced " + args[0] + " to leave the game.");
				return true;
			} else if (args.length > 1) {
				sender.sendMessage(ChatColor.RED
						+ "Usage: /fakequit (Player)");
				return true;
			}

		}

		if (command.getName().equalsIgnoreCase("new")) {// New Command
			if (sender instanceof Player) {
				if (args.length == 0) {
					sender.sendMessage(ChatColor.YELLOW + "Welcome "
							+ ((Player) sender).getDisplayName() + " to "
							+ servername);
					sender.sendMessage(ChatColor.YELLOW + joinmsg1);
					sender.sendMessage(ChatColor.YELLOW + joinmsg2);
					sender.sendMessage(ChatColor.YELLOW + joinmsg3);
					return true;
				}
				sender.sendMessage(ChatColor.RED + "Usage: /new");
				return true;
			} else {
				sender.sendMessage("You must be a player to use this command.");
				return true;
			}
		}
		// Returning false tells Bukkit the command was not handled, so it shows the command's
		// usage text.
		return false;
	}
}
