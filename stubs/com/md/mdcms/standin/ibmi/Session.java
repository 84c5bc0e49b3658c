// Stand-in for the server job that MDREPCON starts for a client on IBM i: owns the data queues
// MD<job>CQ (requests), MD<job>SQ (replies) and MD<job>MQ (messages), joins the request entries
// ('+' = more follows, ' ' = last; UTF-8), hands the XML to the responder and writes the reply to
// SQ in entries of at most 64000 bytes. A one-byte entry "E" ends the session.
package com.md.mdcms.standin.ibmi;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

final class Session {

	private static final int MAX_QUEUE_ENTRY = 64512;
	private static final int CHUNK = 64000;

	final String requestQueue;
	private final String responseQueue;
	private final String messageQueue;
	private final HostServer host;
	/** The user that MDREPCON opened the session for: the server job's user. */
	private final String user;
	private final ByteArrayOutputStream request = new ByteArrayOutputStream();

	Session(HostServer host, String library, String prefix, String user) {
		this.host = host;
		this.user = user;
		requestQueue = DataQueues.key(library, prefix + "CQ");
		responseQueue = DataQueues.key(library, prefix + "SQ");
		messageQueue = DataQueues.key(library, prefix + "MQ");
		for (String queue : new String[] { requestQueue, responseQueue, messageQueue }) {
			host.queues.create(queue, MAX_QUEUE_ENTRY, true, "stand-in session queue");
		}
	}

	/** An entry written to the request queue. */
	synchronized void onEntry(byte[] entry) {
		if (entry.length == 1 && entry[0] == 'E') {
			host.sessions.remove(requestQueue);
			for (String queue : new String[] { requestQueue, responseQueue, messageQueue }) {
				host.queues.delete(queue);
			}
			return;
		}
		request.write(entry, 1, entry.length - 1);
		if (entry[0] != '+') {
			String xml = request.toString(StandardCharsets.UTF_8);
			request.reset();
			host.pool.execute(() -> answer(xml));
		}
	}

	private void answer(String xml) {
		DataQueues.Queue queue = host.queues.get(responseQueue);
		if (queue == null) {
			return;
		}
		byte[] reply = host.responder.respond(xml, user).getBytes(StandardCharsets.UTF_8);
		int start = 0;
		do {
			int end = Math.min(start + CHUNK, reply.length);
			while (end < reply.length && (reply[end] & 0xC0) == 0x80) {
				end--;
			}
			byte[] entry = new byte[1 + end - start];
			entry[0] = (byte) (end < reply.length ? '+' : ' ');
			System.arraycopy(reply, start, entry, 1, end - start);
			host.queues.write(queue, entry);
			start = end;
		} while (start < reply.length);
	}
}
