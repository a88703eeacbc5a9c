/*
 * Stand-in for a Bukkit server, the host program, which is not rebuilt here. It loads one plugin
 * as a server does, gives it plugins/<name>/ as its data folder and takes console lines:
 * "join NAME", "quit NAME", "op NAME", "NAME /COMMAND ARGS..." and "/COMMAND ARGS...".
 * Each message prints as "[NAME] text", or "[console] text" for the console.
 */
package org.bukkit.plugin.java;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager {
	private final Map<String, Player> online = new LinkedHashMap<>();
	private final Set<String> joined = new HashSet<>(), ops = new HashSet<>();
	private final List<Object[]> handlers = new ArrayList<>();
	private final PrintStream out;
	private final CommandSender console = sender(CommandSender.class, "console", false);
	private Map<String, Map<String, Object>> commands;
	private JavaPlugin plugin;

	private StandInServer(PrintStream out) {
		this.out = out;
	}

	/** Usage: java -jar stubs.jar PLUGIN.jar, then console lines on standard input. */
	public static void main(String[] args) throws Exception {
		run(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, StandInServer.class.getClassLoader()),
				new File("."), new BufferedReader(new InputStreamReader(System.in, "UTF-8")).lines(),
				new PrintStream(System.out, true, "UTF-8"));
	}

	/** Runs the plugin that the loader holds in the folder with these console lines; returns what was printed. */
	public static String run(ClassLoader loader, File folder, String... lines) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		run(loader, folder, Stream.of(lines), new PrintStream(bytes, true, "UTF-8"));
		return bytes.toString("UTF-8");
	}

	private static void run(ClassLoader loader, File folder, Stream<String> lines, PrintStream out) throws Exception {
		StandInServer server = new StandInServer(out);
		Bukkit.setServer(server);
		Map<String, Object> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		server.commands = (Map<String, Map<String, Object>>) description.get("commands");
		server.plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).newInstance();
		server.plugin.dataFolder = new File(folder, "plugins/" + description.get("name"));
		server.plugin.onEnable();
		for (String line : (Iterable<String>) lines::iterator) {
			String[] words = line.split(" ", 2);
			if (words[0].equals("join")) {
				server.join(words[1]);
			} else if (words[0].equals("quit")) {
				// Unlike Bukkit, quitting fires no quit event and broadcasts no leave message.
				server.online.remove(words[1]);
			} else if (words[0].equals("op")) {
				server.ops.add(words[1]);
			} else if (line.startsWith("/")) {
				server.command(server.console, line.substring(1));
			} else if (server.online.containsKey(words[0]) && words[1].startsWith("/")) {
				server.command(server.online.get(words[0]), words[1].substring(1));
			}
		}
		server.plugin.onDisable();
	}

	private void join(String name) throws Exception {
		// Played-before status lasts only this run, unlike Bukkit, which keeps it in saved player
		// data.
		Player player = (Player) sender(Player.class, name, !joined.add(name));
		online.put(name, player);
		PlayerJoinEvent event = new PlayerJoinEvent(player, ChatColor.YELLOW + name + " joined the game");
		for (Object[] handler : handlers) {
			((Method) handler[1]).invoke(handler[0], event);
		}
		if (event.getJoinMessage() != null) {
			broadcastMessage(event.getJoinMessage());
		}
	}

	/** Runs a command line typed without its slash; false when plugin.yml names no such command. */
	private boolean command(CommandSender sender, String line) {
		String[] words = line.split(" ");
		Map<String, Object> command = commands.get(words[0]);
		if (command == null) {
			return false;
		}
		// Unlike Bukkit, which checks the command's plugin.yml permission before onCommand, no
		// such check is made here.
		if (!plugin.onCommand(sender, new Command(words[0]) {}, words[0], Arrays.copyOfRange(words, 1, words.length))) {
			// Sent as written, unlike Bukkit, which replaces <command> with the label and sends
			// the usage line by line.
			sender.sendMessage((String) command.get("usage"));
		}
		return true;
	}

	/** A player, or the console, whose messages print with their name. */
	private CommandSender sender(Class<? extends CommandSender> type, String name, boolean playedBefore) {
		return (CommandSender) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			switch (method.getName()) {
			case "sendMessage":
				out.println("[" + name + "] " + args[0]);
				return null;
			case "hasPermission":
				// Unlike Bukkit, permission defaults play no part: a non-op player holds none, an
				// op all.
				return type == CommandSender.class || ops.contains(name);
			case "hasPlayedBefore":
				return playedBefore;
			case "performCommand":
				return command((CommandSender) proxy, (String) args[0]);
			}
			return name;
		});
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		return online.values();
	}

	@Override
	public int broadcastMessage(String message) {
		online.values().forEach(player -> player.sendMessage(message));
		console.sendMessage(message);
		return online.size() + 1;
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		// Unlike Bukkit, only public handlers are taken, and each gets every join event whatever
		// its parameter type.
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) {
				handlers.add(new Object[] {listener, method});
			}
		}
		handlers.sort(Comparator.comparing(handler -> ((Method) handler[1]).getAnnotation(EventHandler.class).priority()));
	}
}
