package net.nortetro.type.mailman;

import static org.junit.Assert.assertTrue;

import org.junit.Before;

/** 001's two-server walk, run with this part's mailman classes (relay paths under /api/). */
public class MailRelay002Test extends MailRelayTest {

	@Before
	public void runsThisPartsClasses() {
		assertTrue(MailManNPCData.class.getResource("MailManNPCData.class").getPath().contains("002_mailman"));
	}

}
