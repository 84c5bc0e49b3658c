package com.md.mdcms.standin.ibmi;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.ibm.as400.access.AS400;

/**
 * One stand-in for all tests of the JVM, on free ports that jt400's JVM-wide port table knows for
 * the host 127.0.0.1 (so no port mapper on 449 is needed).
 */
public final class LocalHost {

	public static final String HOST = "127.0.0.1";
	private static HostServer server;

	private LocalHost() {
	}

	public static synchronized HostServer start(Responder responder) throws IOException {
		if (server == null) {
			Path ifs = Files.createTempDirectory("ibmi-standin-ifs");
			server = new HostServer(ifs, request -> LocalHost.responder.respond(request)).start(-1, false);
			AS400 system = new AS400(HOST);
			system.setServicePort(AS400.SIGNON, server.port(HostServer.SIGNON));
			system.setServicePort(AS400.COMMAND, server.port(HostServer.COMMAND));
			system.setServicePort(AS400.DATAQUEUE, server.port(HostServer.DATAQUEUE));
			system.setServicePort(AS400.FILE, server.port(HostServer.FILE));
		}
		LocalHost.responder = responder;
		return server;
	}

	private static volatile Responder responder;

	public static AS400 signedOn() throws java.beans.PropertyVetoException {
		AS400 system = new AS400(HOST, "TESTER", "secret");
		system.setGuiAvailable(false);
		return system;
	}
}
