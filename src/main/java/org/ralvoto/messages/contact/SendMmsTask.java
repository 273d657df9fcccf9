/*
 * Sends the given address, subject, body, file path, mode and MIME type as a gift through
 * XmppUtils.vgPresentGift for the current account and e-mail, then reports to a Handler. what 5
 * means success and 6 means failure. Only the ERROR failure carries a "detail" string: a null
 * result sends an empty 6, and any other result code sends nothing.
 */
package org.ralvoto.messages.contact;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import mobi.ralvoto.common.account.AccountHelper;

import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.TypedResult;
import org.ralvoto.messages.xmpp.XmppUtils;

final class SendMmsTask implements Runnable {
    final Context context;
    final String address;
    final String subject;
    final String body;
    final String filePath;
    final int sendMode;
    final String mimeType;
    final Handler handler;

    SendMmsTask(Context context, String address, String subject, String body, String filePath, int sendMode, String mimeType, Handler handler) {
        this.context = context;
        this.address = address;
        this.subject = subject;
        this.body = body;
        this.filePath = filePath;
        this.sendMode = sendMode;
        this.mimeType = mimeType;
        this.handler = handler;
    }

    @Override
    public final void run() {
        String account = AccountHelper.getAccountId(this.context);
        // The sender's e-mail is read from MessageUtils2 on each run, not stored in the task.
        String email = MessageUtils2.getEmail(this.context);
        TypedResult result = XmppUtils.vgPresentGift(this.context, account, email, this.address, this.subject,
                this.body, this.filePath, this.sendMode, this.mimeType);
        if (result == null) {
            this.handler.sendEmptyMessage(6);
            return;
        }

        ResultCode code = result.getResultCode();
        if (ResultCode.TYPE_OK == code) {
            this.handler.sendEmptyMessage(5);
        } else if (ResultCode.TYPE_ERROR == code) {
            Bundle data = new Bundle();
            data.putString("detail", result.getMessage());
            Message message = new Message();
            message.what = 6;
            message.setData(data);
            this.handler.sendMessage(message);
        }

    }
}
