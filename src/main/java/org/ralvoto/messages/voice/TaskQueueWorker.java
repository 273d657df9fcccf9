/*
 * Runs tasks from its TaskQueue's list forever, each time removing and running the oldest one
 * outside the lock.
 */
package org.ralvoto.messages.voice;

final class TaskQueueWorker implements Runnable {

	final TaskQueue queue;

	TaskQueueWorker(TaskQueue taskQueue) {
		this.queue = taskQueue;
	}

	public final void run() {
		while (true) {
			Runnable task = null;
			synchronized (this.queue.queue) {
				if (this.queue.queue.size() == 0) {
					// Wait until something interesting happens.
					try {
						this.queue.queue.wait();
					} catch (InterruptedException e) {
					}
				}

				// Size is checked again after waking, since wait can also return on interrupt.
				if (this.queue.queue.size() > 0) {
					task = (Runnable) this.queue.queue.remove(0);
				}
			}

			if (task != null) {
				task.run();
			}
		}
	}
}
