// Stand-in for the IBM i file server (as-file): the integrated file system requests behind
// jt400's IFSFile, IFSFileInputStream/OutputStream and IFSFileReader/Writer, served from a local
// folder. Path names travel in UTF-16 (CCSID 1200); every file reports data CCSID 1208 (UTF-8).
package com.md.mdcms.standin.ibmi;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class FileService implements HostServer.Service {

	/** Data stream level 8: 4-byte offsets in open/read/write, 8-byte sizes in attribute lists. */
	private static final int DS_LEVEL = 8;
	private static final int NAME_CCSID = 1200;
	private static final int DATA_CCSID = 1208;

	// return codes
	private static final int FILE_NOT_FOUND = 2;
	private static final int PATH_NOT_FOUND = 3;
	private static final int DUPLICATE = 4;
	private static final int INVALID_HANDLE = 6;
	private static final int DIR_NOT_EMPTY = 9;
	private static final int NO_MORE_FILES = 18;
	private static final int NO_MORE_DATA = 22;
	private static final int NOT_SUPPORTED = 23;

	// open options
	private static final int CREATE_OPEN = 1;
	private static final int CREATE_REPLACE = 2;
	private static final int FAIL_OPEN = 8;
	private static final int FAIL_REPLACE = 16;

	private final HostServer host;
	private final HostServer.Link link;
	private final Map<Integer, Path> handles = new HashMap<>();
	private int nextHandle = 1;

	FileService(HostServer host, HostServer.Link link) {
		this.host = host;
		this.link = link;
	}

	@Override
	public void handle(Frame request) throws IOException {
		switch (request.id()) {
		case 0x0016 -> {
			Frame reply = request.reply(0x8009, 38, 18);
			reply.put16(22, DS_LEVEL);
			reply.put32(26, 1 << 20);
			reply.put32(30, 8);
			reply.put16(34, 0x000A);
			reply.put16(36, NAME_CCSID);
			link.send(reply);
		}
		case 0x0002 -> open(request);
		case 0x0003 -> read(request);
		case 0x0004 -> write(request);
		case 0x0009 -> {
			handles.remove(request.u32(22));
			link.send(request.reply(0x8004, 24, 4));
		}
		case 0x000A -> listAttributes(request);
		case 0x000C, 0x000E -> link.send(returnCode(request, delete(path(request, 0))));
		case 0x000D -> link.send(returnCode(request, createDirectory(path(request, 0))));
		case 0x000F -> link.send(returnCode(request, rename(request)));
		case 0x0006 -> link.send(returnCode(request, 0));
		default -> link.send(returnCode(request, NOT_SUPPORTED));
		}
	}

	/** The n-th LL/CP item after the template holds a path name: its place under the IFS folder, or null outside it. */
	private Path path(Frame request, int n) {
		int off = 20 + request.u16(16);
		for (int i = 0; i < n; i++) {
			off += request.u32(off);
		}
		String name = new String(request.b, off + 6, request.u32(off) - 6, StandardCharsets.UTF_16BE);
		Path path = host.ifsRoot.resolve(name.replaceFirst("^/+", "")).normalize();
		return path.startsWith(host.ifsRoot) ? path : null;
	}

	/** 0x0002 open (level < 16): access @30, duplicate-file option @36, name @56. */
	private void open(Frame request) throws IOException {
		Path path = path(request, 0);
		int option = request.u16(36);
		int rc = 0;
		if (path == null || !Files.isDirectory(path.getParent())) {
			rc = PATH_NOT_FOUND;
		} else if (Files.isDirectory(path)) {
			rc = DUPLICATE;
		} else if (Files.exists(path)) {
			if ((option & (CREATE_OPEN | CREATE_REPLACE | FAIL_OPEN | FAIL_REPLACE)) == 0) {
				rc = DUPLICATE;
			} else if ((option & (CREATE_REPLACE | FAIL_REPLACE)) != 0) {
				Files.write(path, new byte[0]);
			}
		} else if ((option & (FAIL_OPEN | FAIL_REPLACE)) != 0) {
			rc = FILE_NOT_FOUND;
		} else {
			Files.createFile(path);
		}
		if (rc != 0) {
			link.send(returnCode(request, rc));
			return;
		}
		int handle = nextHandle++;
		handles.put(handle, path);
		long size = Files.size(path);
		Frame reply = request.reply(0x8002, 97, 77);
		reply.put32(22, handle);
		reply.put16(34, DATA_CCSID);
		putTimes(reply, 38, path);
		reply.put32(62, (int) size);
		reply.put32(93, (int) size);
		link.send(reply);
	}

	/** 0x0003 read (level < 16): handle @22, offset @30, length @34. */
	private void read(Frame request) throws IOException {
		Path path = handles.get(request.u32(22));
		if (path == null) {
			link.send(returnCode(request, INVALID_HANDLE));
			return;
		}
		byte[] data;
		try (RandomAccessFile file = new RandomAccessFile(path.toFile(), "r")) {
			long offset = request.u32(30) & 0xFFFFFFFFL;
			int length = (int) Math.max(0, Math.min(request.u32(34), file.length() - offset));
			data = new byte[length];
			file.seek(offset);
			file.readFully(data);
		}
		if (data.length == 0) {
			link.send(returnCode(request, NO_MORE_DATA));
			return;
		}
		Frame reply = request.reply(0x8003, 30 + data.length, 4);
		reply.put16(22, DATA_CCSID);
		reply.putItem(24, 0x0020, data);
		link.send(reply);
	}

	/** 0x0004 write (level < 16): handle @22, offset @30, data LL/CP @38. */
	private void write(Frame request) throws IOException {
		Path path = handles.get(request.u32(22));
		if (path == null) {
			link.send(returnCode(request, INVALID_HANDLE));
			return;
		}
		long previousSize;
		try (RandomAccessFile file = new RandomAccessFile(path.toFile(), "rw")) {
			previousSize = file.length();
			file.seek(request.u32(30) & 0xFFFFFFFFL);
			file.write(request.b, 44, request.u32(38) - 6);
		}
		Frame reply = request.reply(0x800B, 32, 12);
		reply.put32(24, (int) previousSize);
		link.send(reply);
	}

	/**
	 * 0x000A list attributes: of a handle @22, or of a path (a last part with '*' lists the
	 * matching entries of the folder); one reply per entry, chained, then return code 18.
	 */
	private void listAttributes(Frame request) throws IOException {
		int handle = request.u32(22);
		int level = request.u16(36);
		List<Path> found = new ArrayList<>();
		int rc = NO_MORE_FILES;
		if (handle != 0) {
			Path path = handles.get(handle);
			if (path == null) {
				rc = INVALID_HANDLE;
			} else {
				found.add(path);
			}
		} else {
			Path path = path(request, 0);
			if (path == null || path.getParent() != null && !Files.isDirectory(path.getParent())) {
				rc = PATH_NOT_FOUND;
			} else if (path.getFileName() != null && path.getFileName().toString().contains("*")) {
				try (DirectoryStream<Path> entries = Files.newDirectoryStream(path.getParent(), path.getFileName().toString())) {
					entries.forEach(found::add);
				}
			} else if (Files.exists(path)) {
				found.add(path);
			} else {
				rc = FILE_NOT_FOUND;
			}
		}
		for (Path path : found) {
			link.send(attributes(request, path, level));
		}
		link.send(returnCode(request, rc));
	}

	/**
	 * One entry: dates @22, size @46, fixed attributes @50, type @54, name CCSID @73, size @81,
	 * name; when asked, OA1 (owner @224) and OA2 (data CCSID @134).
	 */
	private Frame attributes(Frame request, Path path, int level) throws IOException {
		byte[] name = (path.equals(host.ifsRoot) ? "/" : path.getFileName().toString()).getBytes(StandardCharsets.UTF_16BE);
		boolean oa1 = level == 0x42 || level == 0x46;
		boolean oa2 = level == 0x44 || level == 0x46;
		Frame reply = request.reply(0x8005, 92 + 6 + name.length + (oa1 ? 6 + 240 : 0) + (oa2 ? 6 + 160 : 0), 72);
		reply.put16(20, 1);
		boolean directory = Files.isDirectory(path);
		long size = directory ? 0 : Files.size(path);
		putTimes(reply, 22, path);
		reply.put32(46, (int) size);
		reply.put32(50, directory ? 0x10 : 0);
		reply.put16(54, directory ? 2 : 1);
		reply.put16(73, NAME_CCSID);
		reply.put32(81, (int) (size >>> 32));
		reply.put32(85, (int) size);
		int off = reply.putItem(92, 0x0002, name);
		if (oa1) {
			Frame attrs = new Frame(new byte[240]);
			// The owner is always QUSER here, whereas the real server reports the object's actual
			// owner.
			attrs.putText(224, "QUSER", 10);
			off = reply.putItem(off, 0x0010, attrs.b);
		}
		if (oa2) {
			Frame attrs = new Frame(new byte[160]);
			attrs.put16(134, DATA_CCSID);
			reply.putItem(off, 0x000F, attrs.b);
		}
		return reply;
	}

	/** Creation, modification and access time (seconds, microseconds) from off. */
	private static void putTimes(Frame reply, int off, Path path) throws IOException {
		// All three times are the file's last-modified time in whole seconds, with zero
		// microseconds. The real file server reports creation, modification and access times
		// separately.
		int seconds = (int) (Files.getLastModifiedTime(path).toMillis() / 1000);
		for (int i = 0; i < 3; i++) {
			reply.put32(off + 8 * i, seconds);
		}
	}

	private static int delete(Path path) throws IOException {
		if (path == null) {
			return PATH_NOT_FOUND;
		}
		try {
			Files.delete(path);
			return 0;
		} catch (NoSuchFileException e) {
			return FILE_NOT_FOUND;
		} catch (DirectoryNotEmptyException e) {
			return DIR_NOT_EMPTY;
		}
	}

	private static int createDirectory(Path path) throws IOException {
		if (path == null || !Files.isDirectory(path.getParent())) {
			return PATH_NOT_FOUND;
		}
		try {
			Files.createDirectory(path);
			return 0;
		} catch (FileAlreadyExistsException e) {
			return DUPLICATE;
		}
	}

	/** 0x000F rename: source and target names, replace flag in bit 0 @34. */
	private int rename(Frame request) throws IOException {
		Path source = path(request, 0);
		Path target = path(request, 1);
		if (source == null || target == null || !Files.exists(source)) {
			return FILE_NOT_FOUND;
		}
		if (Files.exists(target) && (request.u16(34) & 1) == 0) {
			return DUPLICATE;
		}
		Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
		return 0;
	}

	/** 0x8001: return code @22. */
	private static Frame returnCode(Frame request, int rc) {
		Frame reply = request.reply(0x8001, 24, 4);
		reply.put16(22, rc);
		return reply;
	}
}
