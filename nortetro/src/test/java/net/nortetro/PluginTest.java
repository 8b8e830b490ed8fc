package net.nortetro;

import java.io.File;

import org.junit.After;
import org.junit.Before;

import standin.StandInServer;

/**
 * Runs the plug-in in the server stand-in, in a scratch plugins/ folder (surefire's working
 * folder), driven through the console verbs as a user would.
 */
public abstract class PluginTest {

	protected StandInServer server;

	@Before
	public void startServer() {
		delete(new File("plugins"));
		server = StandInServer.start(25565, "127.0.0.1");
	}

	@After
	public void stopServer() {
		if (server != null) server.stop();
	}

	protected void restart() {
		server.stop();
		server = StandInServer.start(25565, "127.0.0.1");
	}

	/** Runs console lines; returns all they printed. */
	protected String run(String... lines) {
		StringBuilder sb = new StringBuilder();
		for (String line : lines) {
			for (String out : server.run(line)) sb.append(out).append('\n');
		}
		return sb.toString();
	}

	protected NorteTro plugin() {
		return NorteTro.getNorteTro();
	}

	/** Lets the player make an NPC where it stands and select it; returns the NPC's data. */
	protected NPCData createAndSelect(String player, String name) {
		run("join " + player, player + " /npc create " + name);
		NPCData data = plugin().npcs[lastId()];
		select(player, data);
		return data;
	}

	protected void select(String player, NPCData data) {
		run("rightclick " + player + " " + data.npc.getBukkitEntity().getEntityId());
	}

	private int lastId() {
		int id = plugin().npcs.length - 1;
		while (plugin().npcs[id] == null) id--;
		return id;
	}

	protected static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) for (File c : children) delete(c);
		f.delete();
	}

}
