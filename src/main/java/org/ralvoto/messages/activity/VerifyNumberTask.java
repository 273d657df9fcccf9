/*
 * Background verification of a number for MyNumberActivity. Without a network it finishes with
 * message 3. Otherwise it logs in with userEmail and number, then binds the typed phoneCode
 * through XmppUtils.bindPhoneNumber and reports 0 on success or 1 on failure; with no phoneCode it
 * falls back to verifyAndBindNumber.
 */
package org.ralvoto.messages.activity;

import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppUtils;

final class VerifyNumberTask implements Runnable {
    final MyNumberActivity activity;
    final String number;
    final String account;

    VerifyNumberTask(MyNumberActivity myNumberActivity, String str, String str2) {
        this.activity = myNumberActivity;
        this.number = str;
        this.account = str2;
    }

    @Override
    public final void run() {
        if (!MessageUtils.isNetworkAvailable(this.activity)) {
            Message message = new Message();
            message.what = 3;
            this.activity.uiHandler.sendMessage(message);
            return;
        }
        try {
            // An empty phoneCode sends message 3, logs in and returns. So the code below runs with
            // an empty phoneCode only when that login throws a RemoteException.
            if (TextUtils.isEmpty(this.activity.phoneCode)) {
                Message message2 = new Message();
                message2.what = 3;
                this.activity.uiHandler.sendMessage(message2);
                this.activity.loginWithCredentials(this.activity.userEmail, this.number, this.activity.deviceUserId, Boolean.valueOf(true));
                return;
            }
            this.activity.loginWithCredentials(this.activity.userEmail, this.number, this.activity.deviceUserId, Boolean.valueOf(true));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Message message3 = new Message();
        // An empty account ends with message 3 and nothing is bound.
        if ("".equals(this.account)) {
            message3.what = 3;
            this.activity.uiHandler.sendMessage(message3);
        } else if (TextUtils.isEmpty(this.activity.phoneCode)) {
            MyNumberActivity.verifyAndBindNumber(this.activity, this.account, this.activity.deviceUserId);
            // message3 is sent with what still at its default of 0, so it is handled as a success.
            this.activity.uiHandler.sendMessage(message3);
        } else {
            MapResult bindPhoneNumber = XmppUtils.bindPhoneNumber(this.activity.deviceUserId, this.account, this.activity.phoneCode, this.number);
            // A null result ends with message 3, and any result code other than TYPE_OK gives
            // message 1.
            if (bindPhoneNumber != null) {
                if (bindPhoneNumber.getResultCode() == ResultCode.TYPE_OK) {
                    message3.what = 0;
                } else {
                    message3.what = 1;
                }
            } else {
                message3.what = 3;
            }
            this.activity.uiHandler.sendMessage(message3);
        }
    }
}
