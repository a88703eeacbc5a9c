/*
 * Runs the plugin that plugin.yml on the test class path names inside a temporary folder, feeding
 * console lines to StandInServer.run and checking the printed transcript, whose lines read "[name]
 * text" or "[console] text". Each run builds a fresh server, while files in the folder, such as
 * config.yml, carry over between the runs of one test.
 */
package io.github.fensania.fjm;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.endsWith;
import static org.hamcrest.CoreMatchers.startsWith;
import static org.hamcrest.MatcherAssert.assertThat;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.StandInServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FJMTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String run(String... lines) throws Exception {
		return StandInServer.run(getClass().getClassLoader(), folder.getRoot(), lines);
	}

	@Test
	public void startWritesTheConfigThatTheNextStartUses() throws Exception {
		// A run with no lines only enables and disables the plugin, and it must leave config.yml
		// behind or the read below throws.
		run();
		Path config = new File(folder.getRoot(), "plugins/FirstJoinMessages/config.yml").toPath();
		// With yellow set to false the lines lose their §e prefix, and join alone, without /new,
		// must still send them.
		Files.write(config, new String(Files.readAllBytes(config), "UTF-8").replace("yellow: true", "yellow: false").getBytes("UTF-8"));
		assertThat(run("join Alex"), containsString("[Alex] Welcome Alex to §aOur Server!\n[Alex] Read the rules.\n"));
	}

	@Test
	public void joinWelcomesNewcomersAndReturningPlayers() throws Exception {
		String out = run("join Alex", "join Sam", "quit Sam", "join Sam");
		// The join line must come before the welcome, although the server broadcasts the event's
		// message only after all handlers return.
		assertThat(out, startsWith("[Alex] §eAlex joined the game\n[console] §eAlex joined the game\n[Alex] §eWelcome Alex"));
		// The console line ends Sam's broadcast, which reaches online players in join order and
		// the console last.
		assertThat(out, containsString("[console] §eSam joined the game\n"
				+ "[Alex] §a[FirstJoinMessages] §dPlease welcome Sam to the server.\n[Sam] §eWelcome Sam"));
		assertThat(out, endsWith("[console] §eSam joined the game\n[Sam] §dWelcome back, Sam!\n"));
		// Serves Vanish when the server loads the main class that plugin.yml names, if that class
		// is FJM; Alex counts as new again because the joined set lasts one run.
		assertThat(StandInServer.run(new ClassLoader(getClass().getClassLoader()) {
			@Override
			public Class<?> loadClass(String name) throws ClassNotFoundException {
				return name.equals(FJM.class.getName()) ? Vanish.class : super.loadClass(name);
			}
		}, folder.getRoot(), "join Alex"), startsWith("[Alex] §eWelcome Alex"));
	}

	/** The plugin beside a listener that hides joins, as a vanish plugin does. */
	public static class Vanish extends FJM {
		@EventHandler
		public void hide(PlayerJoinEvent event) {
			event.setJoinMessage(null);
		}
	}

	@Test
	public void fakejoinBroadcastsForPermittedSenders() throws Exception {
		assertThat(run("join Alex", "op Alex", "Alex /fakejoin", "/fakejoin Bob"), endsWith("[Alex] §eAlex joined the game.\n"
				+ "[console] §eAlex joined the game.\n[Alex] §eBob joined the game.\n[console] §eBob joined the game.\n"));
	}

	@Test
	public void fakequitBroadcastsForPermittedSenders() throws Exception {
		assertThat(run("join Alex", "op Alex", "Alex /fakequit", "/fakequit Bob"), endsWith("[Alex] §eAlex left the game.\n"
				+ "[console] §eAlex left the game.\n[Alex] §eBob left the game.\n[console] §eBob left the game.\n"));
	}

	@Test
	public void fakeCommandsAnswerWrongUseWithUsage() throws Exception {
		// The server sends the bare plugin.yml usage when onCommand returns false, as for Alex
		// before he is opped and for the console with no name; two arguments get the plugin's own
		// usage.
		assertThat(run("join Alex", "Alex /fakejoin", "/fakequit", "op Alex", "Alex /fakejoin a b", "Alex /fakequit a b"),
				endsWith("[Alex] /fakejoin (Player)\n[console] /fakequit (Player)\n[Alex] §a[FakeJoin] §cUsage: /fakejoin (Player)\n"
						+ "[Alex] §a[FakeJoin] §cUsage: /fakequit (Player)\n"));
	}

	@Test
	public void newSendsTheConfiguredLinesInYellow() throws Exception {
		// The §e prefix goes even before a line's own colour code, giving §e§b.
		assertThat(run("join Alex", "Alex /new"), endsWith("[Alex] §eWelcome Alex to §aOur Server!\n[Alex] §eRead the rules.\n"
				+ "[Alex] §eBe kind to others.\n[Alex] §eNo griefing.\n[Alex] §eAsk staff for help.\n[Alex] §e§bHave fun!\n"));
	}

	@Test
	public void newRefusesArgumentsAndTheConsole() throws Exception {
		assertThat(run("join Alex", "Alex /new x", "/new"),
				endsWith("[Alex] §cUsage: /new\n[console] [FirstJoinMessages] You must be a player to use this command.\n"));
	}
}
