/*
 * Deletes the row's cloud file on the server and reports the outcome to the row's messageHandler:
 * what 6 with the file on success, and what 7 on any failure.
 */
package org.ralvoto.messages.adapter;

import android.os.Message;

import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppUtils;

final class DavLoadRunnable implements Runnable {
  final MyCloudFilesListView view;

  DavLoadRunnable(MyCloudFilesListView cloudFilesListView) {
    this.view = cloudFilesListView;
  }

  @Override
  public final void run() {
    Message msg = new Message();

    // Server host and user id come from settings and default to an empty string when unset; the
    // file is named by its digest and access password.
    MapResult res = XmppUtils.deleteDavFile(
        HomeSettings.getString2(view.context, "ralvoto_dav_fqdn", ""),
        HomeSettings.getString2(view.context, "ralvoto_dav_userid", ""),
        view.cloudFile.digest,
        view.cloudFile.accessPasswd);

    // A null result and a non-OK result code both count as failure.
    if (res != null) {

      if(res.getResultCode() == ResultCode.TYPE_OK) {
        // deleted on the server
        msg.what = 6;
        msg.obj = view.cloudFile;
        view.messageHandler.sendMessage(msg);
      }else {
        // failed to delete... return ...
        msg.what = 7;
        view.messageHandler.sendMessage(msg);
      }
    }else {
      // failed to delete... return ...
      msg.what = 7;
      msg.obj = view.cloudFile;
      view.messageHandler.sendMessage(msg);
    }

  }
}
