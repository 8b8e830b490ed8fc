package net.nortetro.type.mailman;

import static org.junit.Assert.assertTrue;

import org.junit.Before;

/** The plug-in's two-server walk, run with this part's mailman classes (relay paths under /api/). */
public class MailRelayApiTest extends MailRelayTest {

	@Before
	public void runsThisPartsClasses() {
		assertTrue(MailManNPCData.class.getResource("MailManNPCData.class").getPath().contains("/mailman/target/"));
	}

}
