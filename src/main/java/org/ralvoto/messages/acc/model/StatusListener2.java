/*
 * Receives a file record's status code and transfer percent on each reported change.
 */
package org.ralvoto.messages.acc.model;

public abstract interface StatusListener2
{
  public abstract void onStatusChanged(int status, int percent);
}
