package org.ralvoto.messages.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A {@link ThreadFactory} implementation which 1. Gives a seqeuenced name for
 * the thread for debug easily 2. Does not force to use daemon thread
 * 
 * 
 */

final class NamedThreadFactory implements ThreadFactory {

	/**
	 * Starts at 1, so threads are named prefix-1, prefix-2 and so on.
	 */
	private final AtomicInteger counter = new AtomicInteger(1);

	private final String prefix;

	public NamedThreadFactory(String prefix) {

		this.prefix = prefix;
	}

	@Override
	public final Thread newThread(Runnable r) {
		
		Thread thread = new Thread(r, this.prefix + "-"
				+ counter.getAndIncrement());
		// Every thread runs at the lowest priority. Daemon status is left as inherited from the
		// creating thread.
		if (thread.getPriority() != Thread.MIN_PRIORITY) {
			thread.setPriority(Thread.MIN_PRIORITY);
		}

		return thread;
	}
}
