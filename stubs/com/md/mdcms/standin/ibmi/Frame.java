// Stand-in for the IBM i host servers: one data stream of jt400's host-server protocol
// (20-byte header: length, header id, server id, instance, correlation, template length, request/reply id).
package com.md.mdcms.standin.ibmi;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

final class Frame {

	static final Charset EBCDIC = Charset.forName("IBM037");

	final byte[] b;

	Frame(byte[] b) {
		this.b = b;
	}

	/** Reads one data stream, or returns null at the end of the connection. */
	static Frame read(InputStream in) throws IOException {
		DataInputStream din = new DataInputStream(in);
		byte[] header = new byte[20];
		try {
			din.readFully(header);
		} catch (EOFException e) {
			return null;
		}
		int length = new Frame(header).u32(0);
		if (length < 20) {
			throw new IOException("data stream length " + length);
		}
		byte[] all = Arrays.copyOf(header, length);
		din.readFully(all, 20, length - 20);
		return new Frame(all);
	}

	/** A reply to this request: same server id and correlation, the given id and length. */
	Frame reply(int replyId, int length, int templateLength) {
		Frame r = new Frame(new byte[length]);
		r.put32(0, length);
		System.arraycopy(b, 6, r.b, 6, 2);
		System.arraycopy(b, 12, r.b, 12, 4);
		r.put16(16, templateLength);
		r.put16(18, replyId);
		return r;
	}

	int id() {
		return u16(18);
	}

	int u16(int off) {
		return ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF);
	}

	int u32(int off) {
		return (u16(off) << 16) | u16(off + 2);
	}

	void put16(int off, int v) {
		b[off] = (byte) (v >>> 8);
		b[off + 1] = (byte) v;
	}

	void put32(int off, int v) {
		put16(off, v >>> 16);
		put16(off + 2, v);
	}

	String text(int off, int len) {
		return new String(b, off, len, EBCDIC).trim();
	}

	/** Writes s in EBCDIC, blank-padded to len bytes. */
	void putText(int off, String s, int len) {
		Arrays.fill(b, off, off + len, (byte) 0x40);
		byte[] t = s.getBytes(EBCDIC);
		System.arraycopy(t, 0, b, off, Math.min(len, t.length));
	}

	/** Writes an LL/CP item (4-byte length, 2-byte code point, data) and returns the offset after it. */
	int putItem(int off, int codePoint, byte[] data) {
		put32(off, 6 + data.length);
		put16(off + 4, codePoint);
		System.arraycopy(data, 0, b, off + 6, data.length);
		return off + 6 + data.length;
	}

	/** Offset of the LL/CP item with this code point, searched from off, or -1. */
	int find(int off, int codePoint) {
		while (off + 6 <= b.length) {
			if (u16(off + 4) == codePoint) {
				return off;
			}
			int ll = u32(off);
			if (ll < 6) {
				return -1;
			}
			off += ll;
		}
		return -1;
	}
}
