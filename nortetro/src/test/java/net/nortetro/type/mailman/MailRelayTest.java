/*
 * Starts one WebStandIn relay and two server child processes, each in a new temporary folder under
 * the working directory, then makes a mailman on each and trades letters between them. Later steps
 * delete A's mailman data file and restart both servers. These check that a registration is
 * restored from the relay and that an unregistered partner blocks sending; the finally block
 * closes both processes and the relay.
 */
package net.nortetro.type.mailman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import net.nortetro.ServerProcess;
import standin.WebStandIn;

/** Two servers (25565, 25566) in child JVMs mail each other through the relay; the mailman part's test runs it with its classes. */
public class MailRelayTest {

	@Test
	public void registerLinkSendCheckReadRestoreUnregister() throws IOException {
		WebStandIn web = WebStandIn.start(0, null, null, null, null);
		File da = Files.createTempDirectory(Path.of("."), "a").toFile(), db = Files.createTempDirectory(Path.of("."), "b").toFile();
		// b starts as null so the finally block closes it only if its process was made.
		ServerProcess a = new ServerProcess(da, 25565, web.getPort()), b = null;
		try {
			b = new ServerProcess(db, 25566, web.getPort());
			String out = mailman(a, "Steve") + a.run("Steve /mailman help", "Steve /mailman getip", "Steve /mailman register 127.0.0.1:25566 0",
					"Steve /mailman info", "Steve /mailman check", "Steve /mailman send Alex hi");
			assertTrue(out, out.contains("MailMan Help") && out.contains("IP is 127.0.0.1\n") && out.contains("M is now registered"));
			// split drops trailing empty pieces, so four pieces mean three "not linked" replies
			// (info, check and send), given that text follows the last one.
			assertEquals(out, 4, out.split("not linked").length);
			out = mailman(b, "Alex") + b.run("Alex /mailman getip", "Alex /mailman register 127.0.0.1:25565 0", "tick 20", "Alex /mailman info");
			assertTrue(out, out.contains("IP is 127.0.0.1:25566\n") && out.contains("MMID: 2\n[Alex] NPCID: 0\n[Alex] ENPCID: 0\n[Alex] ESID: 127.0.0.1\n"));

			// Worked number: $500 less the $100 toggle is $400, and two sends leaving $390 make
			// each send cost $5.
			out = a.run("tick 20", "Steve /mailman info", "Steve /mailman send Alex hello there friend", "Steve /mailman send Alex second", "money Steve");
			assertTrue(out, out.contains("MMID: 1\n") && out.contains("Message sent!") && out.contains("Steve has $390.00"));
			// two mail checks: each letter is listed once
			out = b.run("tick 12000", "Alex /mailman check", "Alex /mailman read 0");
			assertTrue(out, out.contains("0> Steve (127.0.0.1:25565): hello there...\n[Alex] 1> Steve (127.0.0.1:25565): second...\n[Alex] Message: 0\n")
					&& out.contains("[Alex] hello there friend"));

			a.close();
			// With the data file gone, the register after the restart must be restored from the
			// relay, keeping MMID 1.
			assertTrue(new File(da, "plugins/NorteTro/MailManData.dat").delete());
			a = new ServerProcess(da, 25565, web.getPort());
			out = a.run("join Steve", "op Steve", "money Steve 5", "rightclick Steve 1", "Steve /mailman register 127.0.0.1:25566 0", "Steve /mailman info");
			assertTrue(out, out.contains("successfully restored") && out.contains("MMID: 1\n"));

			out = b.run("Alex /mailman unregister", "Alex /mailman info") + a.run("Steve /mailman send Alex hi");
			assertTrue(out, out.contains("M is now unregistered") && out.contains("not registered!") && out.contains("Error Code 101"));
			b.close();
			b = new ServerProcess(db, 25566, web.getPort());
			out = b.run("join Alex", "op Alex", "money Alex 5", "rightclick Alex 1", "Alex /mailman register 127.0.0.1:25565 0");
			assertTrue(out, out.contains("M is now registered"));
		} finally {
			a.close();
			if (b != null) b.close();
			web.stop();
		}
	}

	/** P joins as op with $500, creates the NPC M (id 0, entity 2), selects it and makes it a mailman. */
	private static String mailman(ServerProcess s, String p) throws IOException {
		return s.run("join " + p, "op " + p, "money " + p + " 500", p + " /npc create M", "rightclick " + p + " 2", p + " /mailman toggle");
	}
}
