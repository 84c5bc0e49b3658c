// Stand-in for the IBM i remote command and program call server (as-rmtcmd). Commands succeed
// without effect; the only program it knows is MDREPCON, which opens a client session.
package com.md.mdcms.standin.ibmi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class CommandService implements HostServer.Service {

	private static final int DS_LEVEL = 9;
	private static final byte RLE_ESCAPE = 0x1B;

	private final HostServer host;
	private final HostServer.Link link;

	CommandService(HostServer host, HostServer.Link link) {
		this.host = host;
		this.link = link;
	}

	@Override
	public void handle(Frame request) throws IOException {
		switch (request.id()) {
		case 0x1001 -> {
			Frame reply = request.reply(0x8001, 36, 16);
			reply.put32(22, SignonService.CCSID);
			reply.putText(26, "2924", 4);
			reply.put16(34, DS_LEVEL);
			link.send(reply);
		}
		case 0x1002 -> {
			System.out.println("command: " + request.text(27, request.u32(21) - 6));
			link.send(request.reply(0x8002, 24, 4));
		}
		case 0x1003 -> link.send(callProgram(request));
		default -> {
			// 0x1004 end job (a bare header, handled by HostServer) and others: no reply
		}
		}
	}

	/** 0x1003: program @20, library @30, parameter count @41, parameters (LL, CP 0x1103, max length, usage, data) from @43. */
	private Frame callProgram(Frame request) {
		String program = request.text(20, 10);
		List<byte[]> outputs = new ArrayList<>();
		List<Integer> usages = new ArrayList<>();
		int off = 43;
		for (int i = request.u16(41); i > 0; i--) {
			int ll = request.u32(off);
			int maxLength = request.u32(off + 6);
			int usage = request.u16(off + 10);
			byte[] data = Arrays.copyOfRange(request.b, off + 12, off + ll);
			if (usage / 10 == 2 && usage % 10 != 2) {
				data = expandRle(data);
			}
			if (usage % 10 == 2 || usage % 10 == 3) {
				byte[] output = Arrays.copyOf(data, maxLength);
				outputs.add(output);
				usages.add(10 + usage % 10);
			}
			off += ll;
		}
		if (!program.equals("MDREPCON") || outputs.isEmpty()) {
			// rc 0x0500: the program could not be resolved; the call returns false
			Frame reply = request.reply(0x8003, 24, 4);
			reply.put16(20, 0x0500);
			return reply;
		}
		openSession(outputs.get(0));
		int length = 24;
		for (byte[] output : outputs) {
			length += 12 + output.length;
		}
		Frame reply = request.reply(0x8003, length, 4);
		off = 24;
		for (int i = 0; i < outputs.size(); i++) {
			byte[] output = outputs.get(i);
			reply.put32(off, 12 + output.length);
			reply.put16(off + 4, 0x1103);
			reply.put32(off + 6, output.length);
			reply.put16(off + 10, usages.get(i));
			System.arraycopy(output, 0, reply.b, off + 12, output.length);
			off += 12 + output.length;
		}
		return reply;
	}

	/**
	 * MDREPCON's one text parameter (offsets as the client reads them): environment @0, user @4;
	 * filled: job name @43, job user @53, job number @63, licence flags xa @69 and mdcms @70 (always
	 * N), build date @71, date format @79, time separator @89, return message @90 (blank), data
	 * queue library @175. Creates the session's three data queues.
	 */
	private void openSession(byte[] parm) {
		Frame p = new Frame(parm);
		String environment = p.text(0, 4);
		String user = p.text(4, 30);
		String job = host.nextJobNumber();
		String library = "MDQ" + environment;
		p.putText(43, "MDREPCON", 10);
		p.putText(53, user.length() > 10 ? user.substring(0, 10) : user, 10);
		p.putText(63, job, 6);
		p.putText(69, "N", 1);
		p.putText(70, "N", 1);
		p.putText(71, LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE), 8);
		p.putText(79, "DD.MM.YYYY", 10);
		p.putText(89, ":", 1);
		p.putText(90, "", 60);
		p.putText(175, library, 10);
		Session session = new Session(host, library, "MD" + job, user);
		host.sessions.put(session.requestQueue, session);
		System.out.println("MDREPCON: user " + user + ", environment " + environment + ", queues " + library + "/MD" + job + "CQ/SQ/MQ");
	}

	/** jt400's run-length encoding: 1B 1B is one 1B, 1B b1 b2 n1 n2 repeats b1 b2 n times. */
	private static byte[] expandRle(byte[] in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(in.length * 2);
		for (int i = 0; i < in.length; i++) {
			if (in[i] != RLE_ESCAPE) {
				out.write(in[i]);
			} else if (in[i + 1] == RLE_ESCAPE) {
				out.write(RLE_ESCAPE);
				i++;
			} else {
				int count = ((in[i + 3] & 0xFF) << 8) | (in[i + 4] & 0xFF);
				for (int k = 0; k < count; k++) {
					out.write(in[i + 1]);
					out.write(in[i + 2]);
				}
				i += 4;
			}
		}
		return out.toByteArray();
	}
}
