/*
 * Callback with no arguments that PrivateMessageListAdapter fires when its cursor content changes.
 */
package org.ralvoto.messages.acc.adapter;

public abstract interface ContentChangeListener
{
  public abstract void onChange();
}
