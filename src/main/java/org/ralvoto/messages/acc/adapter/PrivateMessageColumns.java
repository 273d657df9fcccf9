/*
 * Fixed cursor column indexes for private message rows, read by PrivateMessageListAdapter and
 * OfflineFileItem.
 */
package org.ralvoto.messages.acc.adapter;

public final class PrivateMessageColumns {
	public int address = 3;
	public int body = 4;
	public int boxType = 5;
	public int date = 2;
	public int locked = 8;
	public int messageId = 0;
	public int read = 7;
	public int size = 10;
	public int status = 6;
	public int subject = 9;
	public int threadId = 1;
}
