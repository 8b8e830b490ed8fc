/*
 * Checks a full start, a stop that writes npcs.yml, trader/prices.yml and config.yml, a second
 * start whose log has no SEVERE line, and recovery from a config.yml that is not YAML.
 */
package net.nortetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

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

		// Started directly because stop() already ran; restart() would stop it again.
		server = standin.StandInServer.start(25565, "127.0.0.1");
		String log = String.join("\n", server.output());
		assertTrue(log.contains("NorteTro v1.0 is enabled"));
		assertFalse(log.contains("SEVERE"));
	}

	/** A config.yml that is not YAML is kept as config.yml.corrupt and the defaults take its place. */
	@Test
	public void startsWithTheDefaultsAfterABrokenConfig() throws IOException {
		Path config = Path.of("plugins/NorteTro/config.yml"), defaults = Path.of("defaults.yml");
		// The first start wrote the default config; a copy is kept aside to compare with what
		// replaces the broken file.
		Files.copy(config, defaults, StandardCopyOption.REPLACE_EXISTING);
		Files.writeString(config, "economy: [\n");
		restart();
		assertTrue(String.join("\n", server.output()).contains("NorteTro v1.0 is enabled"));
		assertEquals("economy: [\n", Files.readString(Path.of("plugins/NorteTro/config.yml.corrupt")));
		assertEquals(Files.readString(defaults), Files.readString(config));
	}

}
