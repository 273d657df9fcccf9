/*
 * Callbacks a Comment fires when its nickname, avatar or file info update.
 */
package org.ralvoto.messages.acc.model;

public abstract interface CommentListener
{
  public abstract void onUpdateNickName();

  public abstract void onUpdateAvatarBitmap();

  public abstract void onUpdateFileName();
}
