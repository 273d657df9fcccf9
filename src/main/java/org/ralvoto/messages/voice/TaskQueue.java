package org.ralvoto.messages.voice;

import java.util.ArrayList;

/**
 * Simple queue that executes submitted jobs in FIFO fashion on a
 * background thread.
 */

final class TaskQueue {

	final ArrayList queue = new ArrayList();
	Thread worker = new Thread(new TaskQueueWorker(this));

	public TaskQueue() {
		this.worker.start();
	}

	public final void enqueue(Runnable task) {
		synchronized (this.queue) {
			this.queue.add(task);
			// Notifying under the same lock wakes the single worker waiting on an empty queue.
			this.queue.notify();
		}
	}
}
