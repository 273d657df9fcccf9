/*
 * Background work for NumberSubmitListener's skip path. It reads the stored account credentials
 * and number, then either saves the number or submits the credentials. It then picks the login
 * secret for the screen's type, logs in with the email and that secret, and resolves the dialing
 * number.
 */
package org.ralvoto.messages.activity;

import android.os.RemoteException;
import android.text.TextUtils;

import java.util.Locale;

import mobi.ralvoto.common.account.AccountHelper;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.XmppUtils;

final class NumberSubmitTask implements Runnable {
    final NumberSubmitListener submitter;

    NumberSubmitTask(NumberSubmitListener numberSubmitListener) {
        this.submitter = numberSubmitListener;
    }

    @Override
    public final void run() {
        String emailPaswordStr;
        String[] accountCredentials = MessageUtils2.getAccountCredentials(this.submitter.activity.getApplicationContext());
        String myNumber = MessageUtils2.getMyNumber(this.submitter.activity.getApplicationContext());
        // When there is no stored number, the empty value is saved under settingKey. The
        // credentials are submitted and the dialing code saved with false only when a number
        // exists and both stored credentials are non-empty.
        if (TextUtils.isEmpty(myNumber)) {
            MessageUtils2.saveImsiAndNumber(this.submitter.activity.getApplicationContext(), this.submitter.activity.settingKey, myNumber);
        } else if (!(accountCredentials == null || TextUtils.isEmpty(accountCredentials[0]) || TextUtils.isEmpty(accountCredentials[1]))) {
            XmppUtils.submitDavInfo(AccountHelper.getInstance(this.submitter.activity.getApplicationContext()), accountCredentials[0], accountCredentials[1]);
            this.submitter.activity.saveDialingCode(false);
        }
        // The guide flow rebuilds the hmacMd5 secret from the screen's password and email. Other
        // flows take the email and secret from storage; when nothing is stored the secret is
        // empty, so the login below is skipped.
        if ("guide".equals(this.submitter.activity.type)) {
            emailPaswordStr = MessageUtils.hmacMd5(this.submitter.activity.userPassword, this.submitter.activity.userEmail.toLowerCase(Locale.US));
        } else if (accountCredentials != null) {
            emailPaswordStr = accountCredentials[1];
            this.submitter.activity.userEmail = accountCredentials[0];
        } else {
            emailPaswordStr = "";
        }
        try {
            if (!TextUtils.isEmpty(this.submitter.activity.userEmail) && !TextUtils.isEmpty(emailPaswordStr)) {
                this.submitter.activity.loginWithCredentials(this.submitter.activity.userEmail, emailPaswordStr, this.submitter.activity.deviceUserId, Boolean.valueOf(false));
                MessageUtils.resolveDialingNumber(this.submitter.activity.getApplicationContext(), this.submitter.activity.userEmail, null, this.submitter.activity.deviceUserId, emailPaswordStr);
            }
        } catch (RemoteException e) {
            // A RemoteException from either call is only printed, and no message is sent to the UI
            // handler.
            e.printStackTrace();
        }
    }
}
