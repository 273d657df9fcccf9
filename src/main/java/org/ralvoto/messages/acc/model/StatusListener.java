/*
 * Callback through which file status trackers report status and download percent.
 */
package org.ralvoto.messages.acc.model;

public interface StatusListener {
	public void onStatusChanged(int fileStatus, int downloadPercent);
}
