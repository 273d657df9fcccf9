package org.ralvoto.messages;

/**
 * Marks the object the home screen keeps while it is shown, to learn about message syncs.
 */
public interface MessageSyncListener {
}
