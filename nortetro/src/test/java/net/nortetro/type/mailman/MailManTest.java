/*
 * Checks /mailman in one PluginTest server whose HTTP traffic is sent, through the JVM proxy
 * properties, to a WebStandIn relay. Each test starts the relay on a free port and stops it
 * afterwards. The tests cover the toggle price, the player and permission checks, recovery after a
 * non-JSON reply, and a registration that outlives a restart.
 */
package net.nortetro.type.mailman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import net.nortetro.NPCData;
import net.nortetro.PluginTest;
import standin.WebStandIn;

/** /mailman in one server with a fresh relay. */
public class MailManTest extends PluginTest {

	private WebStandIn web;

	@Before
	public void startRelay() throws IOException {
		// Port 0 lets the system pick a free port, which getPort reads back.
		web = WebStandIn.start(0, null, null, null, null);
		// HttpURLConnection reads http.proxyHost and http.proxyPort for plain HTTP, so the
		// plugin's requests reach the relay whatever host they name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + web.getPort());
	}

	@After
	public void stopRelay() {
		// Cleared so a later test in this JVM does not go through a stopped relay.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		web.stop();
	}

	@Test
	public void toggleNeedsSelectionAndMoneyThenChargesOnce() {
		String out = run("join Steve", "op Steve", "money Steve 50", "Steve /mailman toggle");
		createAndSelect("Steve", "M");
		// $50 falls $50 short, so the toggle costs $100. The second $50 pays for it, and the final
		// $0.00 shows the repeated toggle charged nothing.
		out += run("Steve /mailman toggle", "money Steve 50", "Steve /mailman toggle", "Steve /mailman toggle", "money Steve");
		assertTrue(out, out.contains("select an NPC first") && out.contains("You need $50.00 more") && out.contains("M is now a MailMan")
				&& out.contains("already a mailman!") && out.endsWith("Steve has $0.00\n"));
	}

	@Test
	public void everySubcommandNeedsAPlayerAndAllButHelpItsPermission() {
		String out = run("console /mailman help");
		assertTrue(out, out.contains("You have to be a player") && !out.contains("Exception"));
		run("join Bob");
		for (String c : new String[] {"getip", "toggle", "register 127.0.0.1 0", "unregister", "send Steve hi", "check", "read 0", "info"})
			assertTrue(c, run("Bob /mailman " + c).contains("[Bob] You do not have permission to do that"));
	}

	/** A reply that is not JSON ends that mail check alone: the next one, 5 minutes on, asks again. */
	@Test
	public void mailCheckGoesOnAfterAReplyThatIsNotJson() throws IOException {
		List<String> asked = new CopyOnWriteArrayList<String>();
		// Answers every path with status 200 and the four bytes "oops". Paths go into a
		// CopyOnWriteArrayList because the handler runs on the server's threads while the test
		// reads the list.
		HttpServer junk = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		junk.createContext("/", ex -> {
			asked.add(ex.getRequestURI().getPath());
			ex.sendResponseHeaders(200, 4);
			ex.getResponseBody().write("oops".getBytes());
			ex.close();
		});
		junk.start();
		System.setProperty("http.proxyPort", "" + junk.getAddress().getPort());
		try {
			createAndSelect("Steve", "M");
			// 6000 ticks is 5 minutes at 20 per second, so 6020 ticks reach the check after the
			// failed one; two requests show the schedule went on.
			run("op Steve", "money Steve 100", "Steve /mailman toggle", "tick 6020");
			assertEquals(asked.toString(), 2, asked.stream().filter(p -> p.endsWith("check_mail_server.php")).count());
		} finally {
			junk.stop(0);
		}
	}

	/** Two mailmen of this server name each other (no port: 25565); the link and mmid outlive a restart. */
	@Test
	public void registerRefusesANameAndTheLinkSurvivesARestart() {
		run("join Steve", "op Steve", "money Steve 200");
		NPCData a = createAndSelect("Steve", "A");
		run("Steve /mailman toggle");
		createAndSelect("Steve", "B");
		run("Steve /mailman toggle", "Steve /mailman register 127.0.0.1 0");
		select("Steve", a);
		String out = run("Steve /mailman register localhost 1", "Steve /mailman register 127.0.0.1 1", "tick 20");
		assertTrue(out, out.contains("'/mailman register': INVALID_IP_ADDRESS") && out.contains("A is now registered to the NPC with the id 1 on 127.0.0.1\n"));
		restart();
		run("join Steve", "op Steve");
		select("Steve", plugin().npcs[0]);
		out = run("Steve /mailman info");
		assertTrue(out, out.contains("MMID: 2\n[Steve] NPCID: 0\n[Steve] ENPCID: 1\n"));
	}

}
