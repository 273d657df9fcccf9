/*
 * Callbacks for the stages of sending a message: just before and after it is sent, when the
 * pending limit is hit, on attachment errors and changes, and when the MMS flag changes.
 */
package org.ralvoto.messages.voice;

public abstract interface MessageSendListener
{
  public abstract void onPreMessageSent();

  public abstract void onMessageSent();

  public abstract void onMaxPendingMessagesReached();

  public abstract void onAttachmentError(int error);

  public abstract void onProtocolChanged(boolean isMms);

  public abstract void onAttachmentChanged();
}
