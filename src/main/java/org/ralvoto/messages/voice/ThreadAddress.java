/*
 * Mutable pair of a thread id and an address, as read by ContactList.fromThreads.
 */
package org.ralvoto.messages.voice;

public final class ThreadAddress {
	
	public long threadId;
	public String address;
	
	public ThreadAddress(long threadId, String address) {
		this.threadId = threadId;
		this.address = address;
	}
}
