/*
 * Receives the profile response body, or null when no body was read.
 */
package org.ralvoto.messages.auth;

public abstract interface ProfileCallback
{
  public abstract void onProfileResult(String result);
}
