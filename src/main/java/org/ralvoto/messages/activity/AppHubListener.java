/*
 * Callback that AppHubAdapter.refresh calls after the list has been notified of the new rows.
 */
package org.ralvoto.messages.activity;

public interface AppHubListener {
	public void onDataChanged();
}
