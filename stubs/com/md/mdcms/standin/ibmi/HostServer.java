// Stand-in for the IBM i host servers (port mapper, sign-on, remote command, data queue and file
// servers) on the loopback address. It speaks the part of jt400's host-server protocol that the
// plug-in uses, so that the real jt400 client runs its normal code path against it. It is not an
// IBM i system: any user and password sign on, commands succeed without effect, the only program
// is MDREPCON, data queues live in memory and IFS files in a local folder.
package com.md.mdcms.standin.ibmi;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class HostServer implements Closeable {

	static final int SIGNON = 0xE009;
	static final int COMMAND = 0xE008;
	static final int DATAQUEUE = 0xE007;
	static final int FILE = 0xE002;

	/** The service names the port mapper knows; the ports an IBM i system uses for the services. */
	private static final Map<String, Integer> SERVICES = Map.of("as-signon", SIGNON, "as-rmtcmd", COMMAND, "as-dtaq", DATAQUEUE, "as-file", FILE);
	private static final Map<Integer, Integer> STANDARD_PORTS = Map.of(SIGNON, 8476, COMMAND, 8475, DATAQUEUE, 8472, FILE, 8473);

	final DataQueues queues = new DataQueues();
	final Path ifsRoot;
	final Responder responder;
	/** Sessions opened by MDREPCON, by the "LIB/NAME" of their request queue. */
	final Map<String, Session> sessions = new ConcurrentHashMap<>();
	/** The passwords the sign-on server knows, by user (the data's settings signon.USER); a change replaces one. */
	final Map<String, String> passwords = new ConcurrentHashMap<>();
	final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "ibmi-standin");
		t.setDaemon(true);
		return t;
	});
	private final AtomicInteger jobNumbers = new AtomicInteger(100000);
	private final Map<Integer, ServerSocket> listeners = new ConcurrentHashMap<>();
	private final List<Socket> connections = new CopyOnWriteArrayList<>();

	public HostServer(Path ifsRoot, Responder responder) {
		this.ifsRoot = ifsRoot;
		this.responder = responder;
	}

	/**
	 * Opens the listeners on 127.0.0.1. mapperPort < 0 starts no port mapper (449 is the one jt400
	 * asks); standardPorts puts the services on the ports of an IBM i system, otherwise on free ports.
	 */
	public HostServer start(int mapperPort, boolean standardPorts) throws IOException {
		for (int service : STANDARD_PORTS.keySet()) {
			ServerSocket socket = listen(standardPorts ? STANDARD_PORTS.get(service) : 0);
			listeners.put(service, socket);
			pool.execute(() -> accept(socket, s -> serve(s, service)));
		}
		if (mapperPort >= 0) {
			ServerSocket socket = listen(mapperPort);
			listeners.put(0, socket);
			pool.execute(() -> accept(socket, this::mapPort));
		}
		return this;
	}

	/** The port of a service (SIGNON, COMMAND, DATAQUEUE or FILE as in jt400's server ids). */
	public int port(int serverId) {
		return listeners.get(serverId).getLocalPort();
	}

	String nextJobNumber() {
		return String.format("%06d", jobNumbers.incrementAndGet() % 1000000);
	}

	@Override
	public void close() throws IOException {
		for (ServerSocket socket : listeners.values()) {
			socket.close();
		}
		for (Socket socket : connections) {
			socket.close();
		}
		pool.shutdownNow();
	}

	private static ServerSocket listen(int port) throws IOException {
		ServerSocket socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		return socket;
	}

	private interface Connected {
		void run(Socket s) throws IOException;
	}

	private void accept(ServerSocket listener, Connected handler) {
		while (!listener.isClosed()) {
			try {
				Socket s = listener.accept();
				connections.add(s);
				pool.execute(() -> {
					try (s) {
						handler.run(s);
					} catch (IOException e) {
						// the client went away
					} finally {
						connections.remove(s);
					}
				});
			} catch (IOException e) {
				// listener closed
			}
		}
	}

	/** Port mapper: the request is the bare ASCII service name, the reply '+' and a 4-byte port. */
	private void mapPort(Socket s) throws IOException {
		byte[] name = new byte[64];
		int n = s.getInputStream().read(name);
		Integer service = n > 0 ? SERVICES.get(new String(name, 0, n, StandardCharsets.US_ASCII)) : null;
		Frame reply = new Frame(new byte[5]);
		reply.b[0] = (byte) (service == null ? '-' : '+');
		if (service != null) {
			reply.put32(1, port(service));
		}
		s.getOutputStream().write(reply.b);
	}

	/** One connection to a host server; replies may be sent from other threads (blocking reads). */
	static final class Link {
		private final InputStream in;
		private final OutputStream out;

		Link(Socket s) throws IOException {
			in = s.getInputStream();
			out = s.getOutputStream();
		}

		synchronized void send(Frame reply) throws IOException {
			out.write(reply.b);
			out.flush();
		}
	}

	interface Service {
		void handle(Frame request) throws IOException;
	}

	private void serve(Socket s, int serverId) throws IOException {
		Link link = new Link(s);
		Service service = switch (serverId) {
		case SIGNON -> new SignonService(this, link);
		case COMMAND -> new CommandService(this, link);
		case DATAQUEUE -> new DataQueueService(this, link);
		default -> new FileService(this, link);
		};
		for (Frame request = Frame.read(link.in); request != null; request = Frame.read(link.in)) {
			if (request.b.length == 20) {
				return; // end job: a bare header
			} else if (serverId != SIGNON && request.id() == 0x7001) {
				link.send(seedReply(request));
			} else if (serverId != SIGNON && request.id() == 0x7002) {
				link.send(startServerReply(request));
			} else {
				service.handle(request);
			}
		}
	}

	/** 0x7001 exchange random seeds: rc 0 and a server seed; byte 5 is the password level. */
	static Frame seedReply(Frame request) {
		Frame reply = request.reply(0xF001, 32, 12);
		reply.b[5] = 2;
		reply.put32(24, (int) System.nanoTime());
		// Only the first four seed bytes vary here and the last four are a constant, where an IBM
		// i system sends eight random bytes.
		reply.put32(28, 0x5EED5EED);
		return reply;
	}

	/** 0x7002 start server: rc 0 and the job name number/user/name (three parts, as jt400 expects). */
	Frame startServerReply(Frame request) {
		// Every service, the data queue and file servers included, gets the remote command
		// server's job name QZRCSRVS, where an IBM i system names each server's own job.
		byte[] job = jobNameItem(nextJobNumber() + "/QUSER/QZRCSRVS");
		Frame reply = request.reply(0xF002, 24 + job.length, 4);
		System.arraycopy(job, 0, reply.b, 24, job.length);
		return reply;
	}

	/** CP 0x111F job name: LL, CP, CCSID, EBCDIC text. */
	static byte[] jobNameItem(String job) {
		byte[] text = job.getBytes(Frame.EBCDIC);
		Frame item = new Frame(new byte[10 + text.length]);
		item.put32(0, item.b.length);
		item.put16(4, 0x111F);
		item.put32(6, 37);
		System.arraycopy(text, 0, item.b, 10, text.length);
		return item.b;
	}

	/**
	 * Starts the stand-in on 127.0.0.1: port mapper on 449 (root or CAP_NET_BIND_SERVICE) and the
	 * services on the standard ports. Arguments: the folder that holds the IFS (default ./ifs) and
	 * the data file of the server functions (default: standin-data.txt of this package in stubs/).
	 */
	public static void main(String[] args) throws Exception {
		Path ifs = Paths.get(args.length > 0 ? args[0] : "ifs").toAbsolutePath();
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/com/md/mdcms/standin/ibmi/standin-data.txt").toAbsolutePath();
		// the file whose presence the client checks every 10 minutes to keep the connection alive
		Path keepAlive = Files.createDirectories(ifs.resolve("MDCMS/MAIL")).resolve("WorkflowTask.htm");
		if (!Files.exists(keepAlive)) {
			Files.createFile(keepAlive);
		}
		Store store = Store.read(data);
		for (Map.Entry<String, StringBuilder> file : store.files.entrySet()) {
			// the sources of the data, as the data has them (what a job wrote there before is replaced)
			Path path = ifs.resolve(file.getKey().replaceFirst("^/+", ""));
			Files.createDirectories(path.getParent());
			Files.writeString(path, file.getValue());
		}
		store.ifsRoot = ifs;
		HostServer host = new HostServer(ifs, new StoreResponder(store));
		store.settings.forEach((name, value) -> {
			if (name.startsWith("signon.")) {
				host.passwords.put(name.substring(7), value);
			}
		});
		host.start(449, true);
		System.out.println("IBM i stand-in on 127.0.0.1 (port mapper 449), IFS in " + ifs + ", data from " + data + "; stop with Ctrl+C");
		Thread.currentThread().join();
	}
}
