/*
 * Rebuilds the cloud file group lists from the server. It clears the static lists, refreshes the
 * WebDAV info, fetches the file map for the stored fqdn and user ID, and feeds each entry to
 * setRemoteStorageValue and, for finished file records, to addFileToList. It then formats the
 * quota and usage strings, calls collectAllFiles and sends message 4 to fileGroupHelper. A failed
 * refresh, a null result or a non-OK code sends message 5 instead.
 */
package org.ralvoto.messages.activity;

import android.os.Message;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.DavFileInfo;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.ProcessStatus;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppUtils;

final class MyCloudFileGroupLoader implements Runnable {

  final MyCloudFileGroupActivity activity;

  MyCloudFileGroupLoader(MyCloudFileGroupActivity myCloudFileGroupActivity) {
    activity = myCloudFileGroupActivity;
  }

  public final void run() {
    // The lists are cleared first, so a failure leaves them empty rather than holding the previous
    // files.
    MyCloudFileGroupActivity.clearFileLists();
    MyCloudFileGroupActivity.allFilesLists.clear();
    if (!XmppUtils.refreshWebDavInfo(activity.getApplicationContext())) {
      Message msg = new Message();
      msg.what = 5;
      activity.fileGroupHelper.sendMessage(msg);
    } else {
      // Both settings fall back to an empty string when never stored.
      String fqdn = HomeSettings.getString2(activity.context, "ralvoto_dav_fqdn", "");
      String userid = HomeSettings.getString2(activity.context, "ralvoto_dav_userid", "");

      if (DebugLog.DEBUG) {
        Log.e("MyCloudFileGroupActivity", "fqdn-->" + fqdn + ";" + userid);
      }

      MapResult mRalvotoRequestResult = XmppUtils.getDavFiles(fqdn, userid,
          MessageUtils2.isFullVersion(activity.context));
      if (mRalvotoRequestResult != null) {
        if (DebugLog.DEBUG) {
          Log.e("MyCloudFileGroupActivity",
              "mRalvotoRequestResult.getType()-->" + mRalvotoRequestResult.getResultCode());
        }
        // Any result code other than TYPE_OK, like a null result, ends in message 5.
        if (mRalvotoRequestResult.getResultCode() == ResultCode.TYPE_OK) {
          Map<String, String> resultMap = mRalvotoRequestResult.getMap();

          if (resultMap != null) {
            Iterator<?> it = resultMap.entrySet().iterator();
            while (it.hasNext()) {
              @SuppressWarnings("rawtypes")
              Map.Entry entryItem = (Map.Entry) it.next();
              String keyString = (String) entryItem.getKey();
              String valueString = (String) entryItem.getValue();
              // Every entry goes to setRemoteStorageValue, whether or not it is a file record.
              activity.setRemoteStorageValue(keyString, valueString);
              // Only values containing is_permanent are parsed as DavFileInfo, and only those with
              // STATUS_FINISHED are listed, with a label resource chosen by file type.
              if (valueString != null && valueString.contains("is_permanent")) {
                DavFileInfo fileInfo = new DavFileInfo(valueString);
                if (DebugLog.DEBUG) {
                  Log.e("MyCloudFileGroupActivity", "--->" + fileInfo.fileName + ";"
                      + fileInfo.permanent);
                }
                if (fileInfo.status == ProcessStatus.STATUS_FINISHED) {
                  MyCloudFileGroupActivity.addFileToList(fileInfo,
                      MessageUtils2.getMimeTypeLabelRes(fileInfo.fileType));
                }
              }
            }
          }
          // All four strings are written before message 4 is sent, so the handler finds them
          // filled when it displays them.
          activity.quotaText = MessageUtils.formatFileSize(activity.remoteQuota);
          activity.usedSizeText = MessageUtils.formatFileSize(activity.remoteTotalFileSize);
          activity.permUsedSizeText = MessageUtils.formatFileSize(activity.remoteTotalPermFileSize);
          activity.permQuotaText = MessageUtils.formatFileSize(activity.remotePermQuota);
          // Runs once every entry has been added.
          MyCloudFileGroupActivity.collectAllFiles();
          Message msg = new Message();
          msg.what = 4;
          activity.fileGroupHelper.sendMessage(msg);
        } else {
          Message msg = new Message();
          msg.what = 5;
          activity.fileGroupHelper.sendMessage(msg);
        }
      } else {
        Message msg = new Message();
        msg.what = 5;
        activity.fileGroupHelper.sendMessage(msg);
      }
    }
  }
}
