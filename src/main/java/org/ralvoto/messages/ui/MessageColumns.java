/*
 * Holds the cursor column indices used to read message rows; each value is that column's position
 * in MessageListAdapter.projection.
 */
package org.ralvoto.messages.ui;

public final class MessageColumns
{
  public int transportType = 0;
  public int id = 1;
  /**
   * Index 2, thread_id, is skipped.
   */
  public int address = 3;
  public int body = 4;
  public int date = 5;
  public int read = 6;
  public int type = 7;
  public int status = 8;
  public int locked = 9;
  public int errorCode = 10;
  public int sub = 11;
  public int subCs = 12;
  /**
   * Indices 13 and 14 repeat date and read and are not mapped here; the fields above read those
   * columns at 5 and 6.
   */
  public int msgType = 15;
  public int msgBox = 16;
  public int dRpt = 17;
  public int rr = 18;
  public int errType = 19;
  public int lockedFlag = 20;
  public int emessageType = 21;
  public int subject = 22;
  public int emessageStatus = 23;
  public int emessageId = 24;
  public int emessageAddress = 25;
  public int emessageDate = 26;
  public int secretType = 27;
  public int privacy = 28;
  public int emessageOnline = 29;
  public int smsId = 30;
  public int hasEmoji = 31;
}
