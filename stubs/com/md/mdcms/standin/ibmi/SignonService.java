// Stand-in for the IBM i sign-on server (as-signon): exchanges attributes and answers sign-on
// information; a user whose password the host knows (HostServer.passwords) signs on only with it,
// and a password change (SHA-1 substitutes, password level 2) replaces it; other users sign on
// with any password, and a change of theirs is refused (the new password comes protected with the
// old one, which the host does not know).
package com.md.mdcms.standin.ibmi;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

final class SignonService implements HostServer.Service {

	/** V7R4M0. */
	private static final int VRM = 0x00070400;
	private static final int SERVER_LEVEL = 10;
	/** Password level 2: SHA-1 substitutes, passwords up to 128 characters. */
	private static final int PASSWORD_LEVEL = 2;
	static final int CCSID = 37;
	/**
	 * Every connection gets this same server seed, where an IBM i sign-on server sends a random
	 * one; the password substitutes below are computed with it.
	 */
	private static final byte[] SERVER_SEED = { 1, 2, 3, 4, 5, 6, 7, 8 };
	/** Password incorrect (the return code jt400 turns into PASSWORD_INCORRECT). */
	private static final int PASSWORD_INCORRECT = 0x0003000B;
	/** Password change not allowed at this time (jt400's PASSWORD_CHANGE_NOT_ALLOWED). */
	private static final int PASSWORD_CHANGE_NOT_ALLOWED = 0x00030012;

	private final HostServer host;
	private final HostServer.Link link;
	/** The client's seed of this connection's attribute exchange. */
	private byte[] clientSeed = new byte[8];

	SignonService(HostServer host, HostServer.Link link) {
		this.host = host;
		this.link = link;
	}

	@Override
	public void handle(Frame request) throws IOException {
		switch (request.id()) {
		case 0x7003 -> link.send(attributes(request));
		case 0x7004 -> {
			if (!signedOn(request)) {
				link.send(failed(request, 0xF004));
				return;
			}
			Frame reply = request.reply(0xF004, 34, 4);
			reply.put32(24, 10);
			reply.put16(28, 0x1114);
			reply.put32(30, CCSID);
			link.send(reply);
		}
		case 0x7005 -> link.send(changePassword(request) ? request.reply(0xF005, 24, 4) : failed(request, 0xF005));
		default -> {
			// 0x7006 end server (a bare header, handled by HostServer) and others: no reply
		}
		}
	}

	/** 0xF003: rc, VRM (CP 0x1101), server level (0x1102), seed (0x1103), password level (0x1119), job. */
	private Frame attributes(Frame request) {
		int seed = request.find(20, 0x1103);
		if (seed > 0) {
			clientSeed = Arrays.copyOfRange(request.b, seed + 6, seed + 14);
		}
		byte[] job = HostServer.jobNameItem(host.nextJobNumber() + "/QUSER/QZSOSIGN");
		Frame reply = request.reply(0xF003, 63 + job.length, 4);
		reply.put32(24, 10);
		reply.put16(28, 0x1101);
		reply.put32(30, VRM);
		reply.put32(34, 8);
		reply.put16(38, 0x1102);
		reply.put16(40, SERVER_LEVEL);
		int off = reply.putItem(42, 0x1103, SERVER_SEED);
		off = reply.putItem(off, 0x1119, new byte[] { PASSWORD_LEVEL });
		System.arraycopy(job, 0, reply.b, off, job.length);
		return reply;
	}

	private Frame failed(Frame request, int replyId) {
		Frame reply = request.reply(replyId, 24, 4);
		reply.put32(20, host.passwords.containsKey(user(request)) ? PASSWORD_INCORRECT : PASSWORD_CHANGE_NOT_ALLOWED);
		return reply;
	}

	/** The user (CP 0x1104) of a request, blank-padded to 10 characters. */
	private static String user(Frame request) {
		int item = request.find(21, 0x1104);
		return item < 0 ? "" : request.text(item + 6, 10);
	}

	/** True if the request's password substitute (CP 0x1105) fits the user's known password, or the host knows none. */
	private boolean signedOn(Frame request) {
		int off = request.find(21, 0x1105);
		String user = user(request);
		String password = host.passwords.get(user);
		byte[] substitute = Arrays.copyOfRange(request.b, off + 6, off + request.u32(off));
		return password == null || Arrays.equals(substitute, substitute(token(user, password), user, 1));
	}

	/**
	 * 0x7005 change password: the old password's substitute (CP 0x1105) must fit; the new password
	 * (CP 0x110D, its length in CP 0x111D) is protected with the old password's token.
	 */
	private boolean changePassword(Frame request) {
		String user = user(request);
		String password = host.passwords.get(user);
		if (password == null || !signedOn(request)) {
			return false;
		}
		byte[] token = token(user, password);
		int item = request.find(37, 0x110D);
		int length = request.u32(request.find(37, 0x111D) + 6);
		byte[] clear = new byte[length];
		for (int i = 0; i < length; i++) {
			clear[i] = (byte) (request.b[item + 6 + i] ^ substitute(token, user, 2 + i / 20)[i % 20]);
		}
		host.passwords.put(user, new String(clear, StandardCharsets.UTF_16BE));
		return true;
	}

	/** SHA-1 of the user (10 characters, UTF-16) and the password (UTF-16). */
	private static byte[] token(String user, String password) {
		return sha(userBytes(user), password.getBytes(StandardCharsets.UTF_16BE));
	}

	/** SHA-1 of the token, the seeds, the user and the 8-byte sequence number. */
	private byte[] substitute(byte[] token, String user, long sequence) {
		return sha(token, SERVER_SEED, clientSeed, userBytes(user), ByteBuffer.allocate(8).putLong(sequence).array());
	}

	private static byte[] userBytes(String user) {
		return String.format("%-10s", user).getBytes(StandardCharsets.UTF_16BE);
	}

	private static byte[] sha(byte[]... parts) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			for (byte[] part : parts) {
				digest.update(part);
			}
			return digest.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
