package com.md.mdcms.standin.ibmi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.DataQueue;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileInputStream;
import com.ibm.as400.access.IFSFileOutputStream;
import com.ibm.as400.access.IFSFileReader;
import com.ibm.as400.access.IFSFileWriter;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;

/** Real jt400 against the stand-in, for what the plug-in calls. */
@Timeout(30)
class HostServerTest {

	@BeforeAll
	static void start() throws Exception {
		LocalHost.start();
	}

	@Test
	void signOnCallsMdrepconWhoseQueuesAnswerARequest() throws Exception {
		AS400 system = LocalHost.signedOn();
		assertTrue(system.validateSignon());
		AS400Text text = new AS400Text(9999);
		ProgramCall call = new ProgramCall(system, "/QSYS.LIB/MDCMSPRD.LIB/MDREPCON.PGM",
				new ProgramParameter[] { new ProgramParameter(text.toBytes(String.format("%-4s%-30s %-8s", "PRD", "TESTER", "ECLIPSE")), 9999) });
		assertTrue(call.run());
		String parm = (String) text.toObject(call.getParameterList()[0].getOutputData());
		assertEquals("NN", parm.substring(69, 71));
		assertEquals("", parm.substring(90, 150).trim());
		String queues = "/QSYS.LIB/" + parm.substring(175, 185).trim() + ".LIB/MD" + parm.substring(63, 69);
		assertTrue(new DataQueue(system, queues + "MQ.DTAQ").exists());

		new DataQueue(system, queues + "CQ.DTAQ").write(" <operation><container type=\"GLOBAL\"><field id=\"FUNCTION\" value=\"X.Y\"/></container></operation>".getBytes(StandardCharsets.UTF_8));
		String reply = new String(new DataQueue(system, queues + "SQ.DTAQ").read(10).getData(), StandardCharsets.UTF_8);
		assertTrue(reply.startsWith(" <operation><container type=\"GLOBAL\"><field id=\"FUNCTION\" value=\"X.Y\"/>"), reply);
		assertTrue(reply.contains("<item severity=\"30\""), reply);
	}

	@Test
	void dataQueueKeepsOrderClearsAndWaits() throws Exception {
		AS400 system = LocalHost.signedOn();
		DataQueue queue = new DataQueue(system, "/QSYS.LIB/QGPL.LIB/TESTQ.DTAQ");
		assertFalse(queue.exists());
		queue.create(1000);
		queue.write("one");
		queue.write("two");
		assertEquals("one", queue.read().getString());
		queue.clear();
		long start = System.currentTimeMillis();
		assertNull(queue.read(1));
		assertTrue(System.currentTimeMillis() - start >= 900);
		new Thread(() -> {
			try {
				Thread.sleep(300);
				new DataQueue(LocalHost.signedOn(), queue.getPath()).write("late");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}).start();
		assertEquals("late", queue.read(10).getString());
	}

	@Test
	void ifsFileIsWrittenAndReadBack() throws Exception {
		AS400 system = LocalHost.signedOn();
		IFSFile dir = new IFSFile(system, "/MDCMS/WORK");
		assertTrue(dir.mkdirs());
		IFSFile file = new IFSFile(dir, "src.txt");
		assertFalse(file.exists());
		try (IFSFileOutputStream out = new IFSFileOutputStream(file)) {
			out.write("first line\n".getBytes(StandardCharsets.UTF_8));
		}
		byte[] read = new byte[100];
		try (IFSFileInputStream in = new IFSFileInputStream(file)) {
			assertEquals("first line\n", new String(read, 0, in.read(read), StandardCharsets.UTF_8));
		}
		try (Writer writer = new IFSFileWriter(file)) {
			writer.write("zweite Zeile\n");
		}
		try (BufferedReader reader = new BufferedReader(new IFSFileReader(file))) {
			assertEquals("zweite Zeile", reader.readLine());
		}
		assertEquals(1, dir.list().length);
		assertTrue(file.delete());
		assertFalse(file.exists());
	}
}
