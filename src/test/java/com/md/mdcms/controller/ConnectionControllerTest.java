package com.md.mdcms.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.md.mdcms.model.Container;
import com.md.mdcms.model.DummyObject;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Repository;
import com.md.mdcms.standin.ibmi.LocalHost;

/** The plug-in's own connect path (IseriesSession through real jt400) against the IBM i stand-in. */
@Timeout(60)
class ConnectionControllerTest {

	@Test
	void connectsAndTheFirstRequestGetsItsReply() throws Exception {
		LocalHost.start();
		Repository repository = new Repository("TESTER", "secret", LocalHost.HOST, 0, "PRD", "stand-in", "", 0, false, "false", "false", "false", "");
		repository.setUniqueId("4711");

		assertNull(ConnectionController.establishConnection(repository, false, false));

		Operation request = new Operation();
		Container global = new Container("GLOBAL");
		global.addField("FUNCTION", Repository.PERSISTENT_LIST_FUNCTION);
		global.addField("ACTION", "*OPTLIST");
		request.add(global);
		Operation reply = ConnectionController.runMiddleware(new DummyObject(repository.getSessionId()), Operation.class, request, "test", true);

		assertFalse(reply.isCanceled());
		assertEquals(Repository.PERSISTENT_LIST_FUNCTION, reply.getFunction());
		assertFalse(reply.getOptionlist().isEmpty());
	}
}
