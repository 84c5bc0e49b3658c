// Stand-in for the IBM i data queue server (as-dtaq): create, delete, attributes, read (waiting
// up to the requested time), write and clear on non-keyed queues. Writes to a session's request
// queue go to the session.
package com.md.mdcms.standin.ibmi;

import java.io.IOException;
import java.util.Arrays;

final class DataQueueService implements HostServer.Service {

	private static final int OK = 0xF000;
	private static final int ERROR = 0xF001;
	private static final int NO_DATA = 0xF006;

	private final HostServer host;
	private final HostServer.Link link;

	DataQueueService(HostServer host, HostServer.Link link) {
		this.host = host;
		this.link = link;
	}

	@Override
	public void handle(Frame request) throws IOException {
		if (request.id() == 0x0000) {
			link.send(request.reply(0x8000, 22, 2));
			return;
		}
		String key = DataQueues.key(request.text(30, 10), request.text(20, 10));
		DataQueues.Queue queue = host.queues.get(key);
		switch (request.id()) {
		case 0x0003 -> {
			boolean keyed = request.b[46] == (byte) 0xF2;
			if (keyed) {
				link.send(common(request, ERROR, "CPF9898  Keyed data queues are not supported."));
			} else if (host.queues.create(key, request.u32(40), request.b[46] == (byte) 0xF0, request.text(50, 50))) {
				link.send(common(request, OK, null));
			} else {
				link.send(common(request, ERROR, "CPF9870  Object " + key + " type *DTAQ already exists."));
			}
		}
		case 0x0004 -> link.send(host.queues.delete(key) ? common(request, OK, null) : notFound(request, key));
		default -> {
			if (queue == null) {
				link.send(notFound(request, key));
			} else if (request.id() != 0x0001 && request.b[40] == (byte) 0xF1) {
				link.send(common(request, ERROR, "CPF9502  Data queue " + key + " is not keyed."));
			} else {
				handle(request, key, queue);
			}
		}
		}
	}

	private void handle(Frame request, String key, DataQueues.Queue queue) throws IOException {
		switch (request.id()) {
		case 0x0001 -> {
			Frame reply = request.reply(0x8001, 81, 61);
			reply.put32(22, queue.maxEntryLength);
			reply.b[26] = (byte) 0xF0;
			reply.b[27] = (byte) (queue.fifo ? 0xF0 : 0xF1);
			reply.b[30] = (byte) 0xF0;
			reply.putText(31, queue.description, 50);
			link.send(reply);
		}
		case 0x0002 -> {
			int wait = request.u32(43);
			boolean peek = request.b[47] == (byte) 0xF1;
			// a waiting read must not hold up the other requests on this connection
			host.pool.execute(() -> {
				try {
					link.send(readReply(request, queue, wait, peek));
				} catch (IOException | InterruptedException e) {
					// the client went away
				}
			});
		}
		case 0x0005 -> {
			byte[] entry = Arrays.copyOfRange(request.b, 48, 42 + request.u32(42));
			Session session = host.sessions.get(key);
			if (session != null) {
				session.onEntry(entry);
			} else {
				host.queues.write(queue, entry);
			}
			link.send(common(request, OK, null));
		}
		case 0x0006 -> {
			host.queues.clear(queue);
			link.send(common(request, OK, null));
		}
		default -> link.send(common(request, 0xF002, null));
		}
	}

	/** 0x8003: sender information (36 bytes, blank: none) @22, entry LL/CP 0x5001 @58; or 0x8002 no data. */
	private Frame readReply(Frame request, DataQueues.Queue queue, int wait, boolean peek) throws InterruptedException {
		byte[] entry = host.queues.read(queue, wait, peek);
		if (entry == null) {
			return common(request, NO_DATA, null);
		}
		Frame reply = request.reply(0x8003, 64 + entry.length, 38);
		Arrays.fill(reply.b, 22, 58, (byte) 0x40);
		reply.putItem(58, 0x5001, entry);
		return reply;
	}

	private static Frame notFound(Frame request, String key) {
		return common(request, ERROR, "CPF9801  Object " + key + " type *DTAQ not found.");
	}

	/** 0x8002: return code @20, optional message LL/CP @22 (id in the first 7 characters). */
	private static Frame common(Frame request, int rc, String message) {
		byte[] text = message == null ? new byte[0] : message.getBytes(Frame.EBCDIC);
		Frame reply = request.reply(0x8002, message == null ? 22 : 28 + text.length, 2);
		reply.put16(20, rc);
		if (message != null) {
			reply.putItem(22, 0x5003, text);
		}
		return reply;
	}
}
