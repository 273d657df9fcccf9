/*
 * Runnable that sends message 4 to activity.handler, so the follow-up runs on that handler's
 * thread rather than on the caller's.
 */
package org.ralvoto.messages.activity;

import android.os.Message;

final class MyCloudFilesRefreshRunnable implements Runnable {

  final MyCloudFilesActivity activity;

  MyCloudFilesRefreshRunnable(MyCloudFilesActivity activity) {
    this.activity = activity;
  }
  
  public final void run() {
    Message msg = new Message();
    msg.what = 4;
    activity.handler.sendMessage(msg);
  }
}
