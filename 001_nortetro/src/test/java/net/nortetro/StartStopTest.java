package net.nortetro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class StartStopTest extends PluginTest {

	@Test
	public void startsSavesOnStopAndStartsAgain() {
		assertTrue(String.join("\n", server.output()).contains("NorteTro v1.0 is enabled"));
		run("join Steve");
		server.stop();
		assertTrue(new File("plugins/NorteTro/npcs.yml").exists());
		assertTrue(new File("plugins/NorteTro/trader/prices.yml").exists());
		assertTrue(new File("plugins/NorteTro/config.yml").exists());

		server = standin.StandInServer.start(25565, "127.0.0.1");
		String log = String.join("\n", server.output());
		assertTrue(log.contains("NorteTro v1.0 is enabled"));
		assertFalse(log.contains("SEVERE"));
	}

}
