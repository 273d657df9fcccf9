/*
 * Hands a cloud file to the row's openHandler as the obj of a new Message, leaving its what field
 * at the default of 0.
 */
package org.ralvoto.messages.adapter;

import android.os.Message;

import org.ralvoto.messages.xmpp.DavFileInfo;

final class CloudFileSendRunnable implements Runnable {
  final MyCloudFilesListView view;
  final DavFileInfo file;

  CloudFileSendRunnable(MyCloudFilesListView context1, DavFileInfo davFileInfo) {
    this.view = context1;
    this.file = davFileInfo;
  }

  @Override
  public final void run() {
    Message msg = new Message();
    msg.obj = this.file;
    // sendMessage only queues the message, so the handler deals with the file on its own thread
    // after run returns.
    this.view.openHandler.sendMessage(msg);
  }
}
