// Stand-in for the IBM i sign-on server (as-signon): exchanges attributes and answers sign-on
// information for any user and password; it checks no credentials.
package com.md.mdcms.standin.ibmi;

import java.io.IOException;

final class SignonService implements HostServer.Service {

	/** V7R4M0. */
	private static final int VRM = 0x00070400;
	private static final int SERVER_LEVEL = 10;
	/** Password level 2: SHA-1 substitutes, passwords up to 128 characters. */
	private static final int PASSWORD_LEVEL = 2;
	static final int CCSID = 37;

	private final HostServer host;
	private final HostServer.Link link;

	SignonService(HostServer host, HostServer.Link link) {
		this.host = host;
		this.link = link;
	}

	@Override
	public void handle(Frame request) throws IOException {
		switch (request.id()) {
		case 0x7003 -> link.send(attributes(request));
		case 0x7004 -> {
			Frame reply = request.reply(0xF004, 34, 4);
			reply.put32(24, 10);
			reply.put16(28, 0x1114);
			reply.put32(30, CCSID);
			link.send(reply);
		}
		case 0x7005 -> link.send(request.reply(0xF005, 24, 4));
		default -> {
			// 0x7006 end server (a bare header, handled by HostServer) and others: no reply
		}
		}
	}

	/** 0xF003: rc, VRM (CP 0x1101), server level (0x1102), seed (0x1103), password level (0x1119), job. */
	private Frame attributes(Frame request) {
		byte[] job = HostServer.jobNameItem(host.nextJobNumber() + "/QUSER/QZSOSIGN");
		Frame reply = request.reply(0xF003, 63 + job.length, 4);
		reply.put32(24, 10);
		reply.put16(28, 0x1101);
		reply.put32(30, VRM);
		reply.put32(34, 8);
		reply.put16(38, 0x1102);
		reply.put16(40, SERVER_LEVEL);
		int off = reply.putItem(42, 0x1103, new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });
		off = reply.putItem(off, 0x1119, new byte[] { PASSWORD_LEVEL });
		System.arraycopy(job, 0, reply.b, off, job.length);
		return reply;
	}
}
