/*
 * Notified by AccDeleteManager.onDeleteFailed just before the progress dialog is closed.
 */
package org.ralvoto.messages.acc.util;

public interface DeleteCallback {
    void onDeleteFailed();
}
