/*
 * Runnable that calls ThreadAddressStore.flush on whatever thread runs it.
 */
package org.ralvoto.messages.voice;

final class CacheFlushTask implements Runnable {

	public final void run() {
		ThreadAddressStore.flush();
	}
}
