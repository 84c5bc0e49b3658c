package com.md.mdcms.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.md.mdcms.iseries.IseriesSession;
import com.md.mdcms.model.Repository;
import com.md.mdcms.standin.ibmi.LocalHost;

/**
 * The plug-in's own connect path (IseriesSession through real jt400: sign-on, MDREPCON, the
 * session's queues) against the IBM i stand-in. The XML requests that follow need MdConstants,
 * whose images load only inside the running plug-in: WorkbenchIT checks them there.
 */
@Timeout(60)
class ConnectionControllerTest {

	@Test
	void connectsWithTheLicenceFlagsOfTheHost() throws Exception {
		LocalHost.start();
		Repository repository = new Repository("TESTER", "secret", LocalHost.HOST, 0, "PRD", "stand-in", "", 0, false, "false", "false", "false", "");
		repository.setUniqueId("4711");

		// The test takes a null result as a connect that went through; anything else fails it
		// before the session is looked at.
		assertNull(ConnectionController.establishConnection(repository, false, false));

		// The unique id is set as the string "4711" but found under the integer key 4711 among the
		// repositories that hold a session.
		assertSame(repository, ConnectionController.getRepositoriesWithSession().get(4711));
		IseriesSession session = repository.getiSeriesSession();
		// The job number is checked only for length, six characters, not for any value.
		assertEquals(6, session.getJobNumber().length());
		assertFalse(session.isMdcmsAllowed());
		assertFalse(session.isXaAllowed());
	}
}
