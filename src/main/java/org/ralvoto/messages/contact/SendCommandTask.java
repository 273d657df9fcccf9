/*
 * Runs one MUC item action for the current account and reports the outcome to a Handler. The
 * message carries the action's ordinal under "action"; what is 3 on success and 4 on failure, and
 * failures add a "detail" string. A null result counts as a failure, and a result code other than
 * OK or ERROR sends nothing.
 */
package org.ralvoto.messages.contact;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import mobi.ralvoto.common.account.AccountHelper;

import org.ralvoto.messages.xmpp.MucItemAction;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.TypedResult;
import org.ralvoto.messages.xmpp.XmppUtils;

final class SendCommandTask implements Runnable {
    final Context context;
    final MucItemAction command;
    final String argument;
    final int requestCode;
    final Handler handler;

    SendCommandTask(Context context, MucItemAction command, String argument, int requestCode, Handler handler) {
        this.context = context;
        this.command = command;
        this.argument = argument;
        this.requestCode = requestCode;
        this.handler = handler;
    }

    @Override
    public final void run() {
        String account = AccountHelper.getAccountId(this.context);
        TypedResult result = XmppUtils.executeMucAction(this.context, account, this.command, this.argument, this.requestCode);
        Bundle data = new Bundle();
        data.putInt("action", this.command.ordinal());
        Message message = new Message();
        message.setData(data);
        // A null result gets a fixed detail text, so both failure paths put a detail entry into
        // the message.
        if (result == null) {
            message.what = 4;
            data.putString("detail", "result is null");
            this.handler.sendMessage(message);
        } else {
            ResultCode code = result.getResultCode();
            if (ResultCode.TYPE_OK == code) {
                message.what = 3;
                this.handler.sendMessage(message);
            } else if (ResultCode.TYPE_ERROR == code) {
                message.what = 4;
                data.putString("detail", result.getMessage());
                this.handler.sendMessage(message);
            }
        }

    }
}
