/*
 * Callback with no arguments that MessageListAdapter fires when its cursor content changes.
 */
package org.ralvoto.messages.acc.adapter;

public abstract interface MessageContentListener
{
  public abstract void onChange();
}
