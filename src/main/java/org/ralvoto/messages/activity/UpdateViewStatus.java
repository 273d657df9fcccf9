/*
 * Callback taking a category type and an argument array describing removed entries.
 */
package org.ralvoto.messages.activity;

public interface UpdateViewStatus {
    public void updateStatus(int type, Object[] args);
}
