package org.ralvoto.messages.ui;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import java.io.File;

import cn.belrotor.ioslikeui.display.WeakHandler;
import org.ralvoto.messages.openpgp.pgp.PgpDecryptVerifyResult;
import org.ralvoto.messages.provider.ExpandedMessageUris;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages7.R;

/**
 * Handles decryption progress, success and error messages for a list row, held weakly so a
 * discarded row gets no updates.
 */
final class DecryptFileHandler extends WeakHandler {

    /**
     * These fields name the message this handler is decrypting; they are set before decryption
     * starts, and the row is only updated while it still shows that message.
     */
    private long msgId = 0;
    private Uri uri = null;
    private String decryptPath = null;

    public DecryptFileHandler(MessageListItem messageListItem) {
        super(messageListItem);
    }


    public final void setMessageId(long msgId) {
        this.msgId = msgId;
    }

    public final void setMessageUri(Uri uri) {
        this.uri = uri;
    }

    public final void setOutputPath(String decryptPath) {
        this.decryptPath = decryptPath;
    }

    @Override
    public final void handleMessage(final Message msg) {
        final MessageListItem thiz = (MessageListItem) getObject();
        // The row was collected, so there is nothing to update.
        if (thiz == null) {
            return;
        }
        Bundle bundle = msg.getData();
        // arg1 picks the event: 3 means progress, 1 means finished, 2 means error.
        switch (msg.arg1) {
            case 3:
                if (DebugLog.enabled) {
                    MessageListItem.logDebug("mHandlerFileDec", "MESSAGE_UPDATE_PROGRESS"
                            + " o.mMessageItem.mMsgId=" + thiz.messageItem.id
                            + " getMsgId()=" + msgId);
                }
                //解码中
                if (thiz.messageItem.id == msgId) {
                    final String msgText = thiz.context.getResources().getString(
                            R.string.em_decrypting);
                    if (thiz.messageItem.isPendingStatus()) { // 消息待发送
                        thiz.fileName.setText(msgText);
                    } else {
                        thiz.textView.setText(msgText);
                    }
                }
                break;
            case 1:
                // A result that needs a passphrase means nothing was decrypted, so the password
                // dialog is shown.
                PgpDecryptVerifyResult result = bundle.getParcelable("signature");
                if (result.isKeyPassphraseNeeded()) {
                    thiz.showEncryptPasswordDialog();
                    if (thiz.messageItem.id == msgId) {
                        thiz.textView.setText(thiz.getContext().getResources().getString(
                                R.string.em_encrypted_file));
                    }
                } else {
                    if (DebugLog.enabled) {
                        MessageListItem.logDebug(
                                "mHandlerFileDec",
                                "MESSAGE_OKAY=====getDecryptPath()=" + decryptPath);
                    }
                    // The decrypted path is cached by uri even when the row has moved on to
                    // another message, so a later bind can reuse it.
                    MessageListAdapter.pendingCheckedStates.put(uri.toString(), decryptPath);
                    if (thiz.messageItem.id == msgId) {
                        if (thiz.attachment != null) {
                            if (!thiz.editMode) {
                                File file = new File(decryptPath);
                                long fileLen = (file.exists()) ? file.length() : 0L;
                                // The stored size is corrected only when the decrypted file
                                // exists, is not empty and differs from the recorded size; rows in
                                // edit mode skip this.
                                if (fileLen != 0 && fileLen != thiz.attachment.getFileSize()) {
                                    ContentValues values = new ContentValues();
                                    values.put("size", fileLen);
                                    thiz.context.getContentResolver().update(
                                            ExpandedMessageUris.CONTENT_URI,
                                            values,
                                            "sms_id= ? ",
                                            new String[]{String.valueOf(msgId)});
                                }
                            }
                        }
                        thiz.messageItem.setDecryptFilePath(decryptPath);
                        thiz.refreshMessageContent();
                    }
                    // This runs whether or not the row still shows the same message.
                    MessageListItem.scheduleFileDeletion(thiz, decryptPath);
                }
                break;

            case 2:
                if (DebugLog.enabled) {
                    MessageListItem.logDebug(
                            "mHandlerFileDec",
                            "MESSAGE_EXCEPTION o.mMessageItem.mMsgId="
                                    + thiz.messageItem.id
                                    + " getMsgId()=" + msgId);
                }
                if (thiz.messageItem.id == msgId && (thiz.fileName != null)) {
                    thiz.fileName.setText(thiz.getContext().getResources()
                            .getString(R.string.em_encrypted_file));
                }
                MessageListItem.processDecryptError(thiz, bundle);
                break;

        }


    }
}
