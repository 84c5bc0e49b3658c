package com.md.mdcms.standin.ibmi;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.ibm.as400.access.AS400;

/**
 * One stand-in for all tests of the JVM, serving the data file of stubs/, on free ports that
 * jt400's JVM-wide port table knows for the host 127.0.0.1 (so no port mapper on 449 is needed).
 */
public final class LocalHost {

	public static final String HOST = "127.0.0.1";
	private static HostServer server;

	private LocalHost() {
	}

	/**
	 * Only the first call starts the server; later calls in the JVM reuse it, and synchronized
	 * keeps concurrent tests from starting two.
	 */
	public static synchronized void start() throws IOException {
		if (server == null) {
			// The path is relative, so the JVM must run in the project root.
			Store store = Store.read(Paths.get("stubs/com/md/mdcms/standin/ibmi/standin-data.txt"));
			server = new HostServer(Files.createTempDirectory("ibmi-standin-ifs"), new StoreResponder(store)).start(-1, false);
			AS400 system = new AS400(HOST);
			// Ports set here go into jt400's JVM-wide table, so later AS400 objects for this host
			// use them too.
			system.setServicePort(AS400.SIGNON, server.port(HostServer.SIGNON));
			system.setServicePort(AS400.COMMAND, server.port(HostServer.COMMAND));
			system.setServicePort(AS400.DATAQUEUE, server.port(HostServer.DATAQUEUE));
			system.setServicePort(AS400.FILE, server.port(HostServer.FILE));
		}
	}
}
