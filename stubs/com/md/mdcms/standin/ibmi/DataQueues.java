// Stand-in for IBM i data queue objects: named in-memory queues of byte entries, FIFO or LIFO,
// not keyed, with reads that wait for an entry.
package com.md.mdcms.standin.ibmi;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

final class DataQueues {

	static final class Queue {
		final int maxEntryLength;
		final boolean fifo;
		final String description;
		private final Deque<byte[]> entries = new ArrayDeque<>();
		private boolean deleted;

		Queue(int maxEntryLength, boolean fifo, String description) {
			this.maxEntryLength = maxEntryLength;
			this.fifo = fifo;
			this.description = description;
		}
	}

	/** Queues by "LIBRARY/NAME". */
	private final Map<String, Queue> queues = new HashMap<>();

	static String key(String library, String name) {
		return library + "/" + name;
	}

	/** Returns false if the queue exists already. */
	synchronized boolean create(String key, int maxEntryLength, boolean fifo, String description) {
		return queues.putIfAbsent(key, new Queue(maxEntryLength, fifo, description)) == null;
	}

	synchronized Queue get(String key) {
		return queues.get(key);
	}

	synchronized boolean delete(String key) {
		Queue queue = queues.remove(key);
		if (queue != null) {
			queue.deleted = true;
			notifyAll();
		}
		return queue != null;
	}

	synchronized void write(Queue queue, byte[] entry) {
		// Entries longer than maxEntryLength are kept whole here, while IBM i refuses to write
		// them.
		queue.entries.addLast(entry);
		notifyAll();
	}

	synchronized void clear(Queue queue) {
		queue.entries.clear();
	}

	/**
	 * The next entry, waiting up to waitSeconds for one (negative: without limit, 0: not at all);
	 * null when none came or the queue was deleted meanwhile.
	 */
	synchronized byte[] read(Queue queue, int waitSeconds, boolean peek) throws InterruptedException {
		long deadline = System.currentTimeMillis() + waitSeconds * 1000L;
		while (queue.entries.isEmpty() && !queue.deleted) {
			long left = deadline - System.currentTimeMillis();
			if (waitSeconds >= 0 && left <= 0) {
				return null;
			}
			wait(waitSeconds < 0 ? 0 : left);
		}
		if (queue.entries.isEmpty()) {
			return null;
		}
		if (peek) {
			return queue.fifo ? queue.entries.peekFirst() : queue.entries.peekLast();
		}
		return queue.fifo ? queue.entries.pollFirst() : queue.entries.pollLast();
	}
}
