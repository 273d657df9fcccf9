/*
 * Callback that receives a download's status code and percent from DownloadTracker and
 * DownloadObserver.
 */
package org.ralvoto.messages.contact;

public interface StatusListener {
    void onStatusChanged(int status, int percent);
}
