/*
 * Handles message-list actions for the compose screen. Codes 1 and 2 show the item menu for an MMS
 * or SMS id, 3 enters edit mode, 4 updates the delete background, 5 saves attachments and 6
 * deletes a locked message on a new thread. The work goes through the constructor's activity,
 * while getObject() only decides whether to handle the message and supplies the toast context.
 */
package org.ralvoto.messages.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import org.ralvoto.messages7.R;

final class MessageTypeHandler extends ComposeBaseHelper {
    MessageTypeHandler(ComposeMessageActivity activity, ComposeMessageActivity target) {
        super(target);
        this.cMA = activity;
    }

    public final void handleMessage(Message msg) {
        ComposeMessageActivity classInstance = ((ComposeMessageActivity)this.getObject());
        if (classInstance != null) {
            switch (msg.what) {
            case 1: {
                // obj must be a Long message id; if no item is found, no menu is shown.
                MessageItem item = this.cMA.getMessageItem("mms", ((Long)msg.obj));
                if (item != null) {
                    this.cMA.showMessageItemMenu(item);
                }
                break;
            }
            case 2: {
                MessageItem item2 = this.cMA.getMessageItem("sms", ((Long)msg.obj));
                if (item2 != null) {
                    this.cMA.showMessageItemMenu(item2);
                }
                break;
            }
            case 3: {
                // Edit mode is switched on across the activity, list and adapter before the
                // redraw, and then the item's menu opens as in the other cases.
                this.cMA.editMode = true;
                this.cMA.mHistoryList.setTranscriptMode(1);
                this.cMA.mMsgListAdapter.setEditMode(true);
                this.cMA.mMsgListAdapter.notifyDataSetChanged();
                this.cMA.updateUI(true);
                // Secret conversations get a cancel button on the OTR title bar, reflecting
                // whether OTR is established.
                if(this.cMA.conversation.isSecret()) {
                    this.cMA.titleBar.enableOtrRightButton(R.string.em_cancel, this.cMA.otrEstablished, this.cMA);
                }
                this.cMA.updateDeleteBackground(false);

                MessageItem item3 = this.cMA.getMessageItem("eidt", ((Long)msg.obj));
                if (item3 != null) {
                    this.cMA.showMessageItemMenu(item3);
                }
                break;
            }
            case 4: {
                this.cMA.updateDeleteBackground(true);
                MessageItem item4 = this.cMA.getMessageItem("eidt", ((Long)msg.obj));
                if (item4 != null) {
                    this.cMA.showMessageItemMenu(item4);
                }
                break;
            }
            case 5: {
                // The id comes from the "msgid" bundle entry; the toast reports whether
                // saveAttachments returned true.
                long msgId = msg.getData().getLong("msgid");
                Toast.makeText(classInstance, 
                        (this.cMA.saveAttachments(msgId) ?
                                R.string.em_copy_to_sdcard_success :
                                    R.string.em_copy_to_sdcard_fail)
                                    , Toast.LENGTH_SHORT).show();
                break;
            }
            case 6: {
                Bundle bundle = msg.getData();
                // The "url" and "local" entries drive the deletion, which runs off this handler's
                // thread.
                new Thread(new DeleteLockedMessageRunnable(this.cMA, Uri.parse(bundle.getString("url")), Boolean.valueOf(bundle.getBoolean("local")))).start();
                break;
            }
            default: {
                // Unknown codes are logged, not thrown.
                Log.w("ComposeMessageActivity", ("Unknown message: " + msg.what));
                break;
            }
            }
        }
    }

    final ComposeMessageActivity cMA;
}
