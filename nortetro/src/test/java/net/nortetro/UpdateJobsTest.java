/*
 * Checks the start-up update check against a local web server reached as the HTTP proxy: the
 * developmental channel fetches a newer build and the recommended channel a newer version into
 * plugins/update/NorteTro.jar, while bad answers or channel names still let the plug-in enable.
 */
package net.nortetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import standin.WebStandIn;

/** The update check at start; the first start finds nothing at the proxy port. */
public class UpdateJobsTest extends PluginTest {

	@Rule // a message that never gets its values hangs the start
	public Timeout timeout = Timeout.seconds(60);

	private static final File UPDATE = new File("plugins/update/NorteTro.jar");
	private WebStandIn web;

	/**
	 * Binds a free port and closes it at once, so the proxy points where nothing listens; this
	 * runs before PluginTest's first start, whose log then shows the failed check.
	 */
	@BeforeClass
	public static void deadProxy() throws IOException {
		System.setProperty("http.proxyHost", "127.0.0.1");
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + s.getLocalPort());
		}
	}

	@AfterClass
	public static void noProxy() {
		// Keeps the proxy from reaching other test classes in this JVM.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@After
	public void stopWeb() {
		if (web != null) web.stop();
	}

	/** Restarts with the build server at build (its jar: "build B") and the project page at version (its file: "page V"); returns the log. */
	private String startWith(Integer build, String version) throws IOException {
		// Each file's text names its build or version, so the downloaded jar shows which one was
		// fetched.
		Path jar = Files.writeString(Path.of("build.jar"), "build " + build), page = Files.writeString(Path.of("page.jar"), "page " + version);
		stopWeb();
		web = WebStandIn.start(0, build, jar.toFile(), version, page.toFile());
		System.setProperty("http.proxyPort", "" + web.getPort());
		// Deleting plugins/update keeps a download from an earlier start from passing the checks.
		delete(UPDATE.getParentFile());
		restart();
		return String.join("\n", server.output());
	}

	@Test
	public void developmentalDownloadsOnlyANewerBuild() throws IOException {
		assertTrue(String.join("\n", server.output()).matches("(?s).*Unable to check for updates!.*NorteTro v1.0 is enabled.*"));
		startWith(2, null);
		assertEquals("build 2", Files.readString(UPDATE.toPath()));
		// Build 1 is not newer than the running build, so nothing is fetched.
		startWith(1, null);
		assertFalse(UPDATE.exists());
	}

	@Test
	public void recommendedDownloadsOnlyANewerVersion() throws IOException {
		Path config = Path.of("plugins/NorteTro/config.yml");
		Files.writeString(config, Files.readString(config).replace("channel: developmental", "channel: recommended"));
		assertTrue(startWith(null, "1.0.1").contains("Update Complete: SUCCESS"));
		assertEquals("page 1.0.1", Files.readString(UPDATE.toPath()));
		assertTrue(startWith(null, "1.0").contains("Update Complete: NO_UPDATE"));
		assertTrue(startWith(null, "0.10").contains("Update Complete: NO_UPDATE"));
		// No version at the page gives FAIL_DBO, yet the plug-in still enables.
		assertTrue(startWith(null, null).matches("(?s).*Update Complete: FAIL_DBO.*is enabled.*"));
		Files.writeString(config, Files.readString(config).replace("channel: recommended", "channel: weekly"));
		assertTrue(startWith(null, "1.0.1").matches("(?s).*No update channel named weekly.*is enabled.*"));
		// A channel name that is itself a placeholder must be printed verbatim and must not stop
		// the start, which the timeout bounds.
		Files.writeString(config, Files.readString(config).replace("channel: weekly", "channel: '%channel%'"));
		assertTrue(startWith(null, "1.0.1").matches("(?s).*No update channel named %channel%:.*is enabled.*"));
		assertFalse(UPDATE.exists());
	}

}
