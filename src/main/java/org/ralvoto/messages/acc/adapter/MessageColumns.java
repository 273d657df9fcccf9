/*
 * Fixed cursor column indexes that MessageListAdapter and OfflineFileRowItem use to read a message
 * row.
 */
package org.ralvoto.messages.acc.adapter;

public final class MessageColumns
{
  public int address = 3;
  public int body = 4;
  public int boxType = 5;
  public int date = 2;
  public int messageId = 0;
  public int read = 8;
  public int status = 6;
  public int subject = 9;
  public int threadId = 1;
}
