/*
 * Handles upload-result broadcasts for a RevelationFragment. For a file-transfer result (type 21),
 * it drops the upload's database id from pendingIds. It then either records and publishes the
 * uploaded file, or asks the fragment's handler to report an error (101) or to end loading after a
 * cancel (114). Only a successful upload calls unregisterPublishReceiver.
 */
package org.ralvoto.messages.acc.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.xmpp.FileTransferStatus;

final class UploadResultReceiver extends BroadcastReceiver {
    final RevelationFragment fragment;

    private UploadResultReceiver(final RevelationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Missing extras give type 0, which falls to the default branch, and id -1.
        final int xmpp_type = intent.getIntExtra("xmpp_type", 0);
        final int fileDbId = intent.getIntExtra("xmpp_dbid", -1);

        switch (xmpp_type) {
            case 21:
                // A missing result defaults to the FT_ERROR ordinal, so it is handled as a
                // failure.
                int result = intent.getIntExtra("xmpp_result_filetransfer", FileTransferStatus.FT_ERROR.ordinal());

                if (result == FileTransferStatus.FT_OK.ordinal()) {
                    // The id is boxed so it is removed as a value; on a List, remove with a bare
                    // int would remove by index instead.
                    fragment.pendingIds.remove(new Integer(fileDbId));

                    final String fileUri = intent.getStringExtra("xmpp_file_uri");
                    final String fileDigest = intent.getStringExtra("xmpp_file_digest");
                    final String filePasswd = intent.getStringExtra("xmpp_file_accesspasswd");
                    final String filename = intent.getStringExtra("xmpp_dav_remote_filename");
                    final String filethumbname = intent.getStringExtra("xmpp_dav_remote_filethumb");
                    final String filesize = intent.getStringExtra("xmpp_dav_remote_filesize");

                    // The access password is cached under the file digest before the record is
                    // stored.
                    XmppUtils.cachePassword(fileDigest, filePasswd);

                    final MessageStore store = MessageStore.getInstance(fragment.context);
                    store.updateFileRecord(fileDbId, fileUri, filename, fileDigest, filethumbname, filePasswd, filesize);

                    // Publishing starts only after the record is updated; the error and cancel
                    // branches leave the receiver registered.
                    fragment.publishInBackground(fileUri, 16);
                    fragment.unregisterPublishReceiver();
                } else if (result == FileTransferStatus.FT_ERROR.ordinal()) {
                    fragment.pendingIds.remove(new Integer(fileDbId));
                    // The id is removed first, so MessageHandler's pendingIds check for 101 sees
                    // this upload as finished.
                    fragment.handler.sendEmptyMessage(101);
                } else if (result == FileTransferStatus.FT_CANCEL.ordinal()) {
                    fragment.pendingIds.remove(new Integer(fileDbId));
                    DebugLog.log("trace", "---------------upload file is canceled:" + fileDbId);
                    // Code 114 hides loading regardless of other pending uploads.
                    fragment.handler.sendEmptyMessage(114);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Package-visible constructor; the byte argument only selects this overload.
     */
    UploadResultReceiver(final RevelationFragment fragment, byte marker) {
        this(fragment);
    }
}
