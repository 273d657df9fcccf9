package org.ralvoto.messages.activity;

import android.os.Bundle;
import android.os.Message;

import java.util.Locale;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.provider.MessageStatusWriter;
import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.xmpp.ConnectionState;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages.xmpp.XmppUtils;

final class LoginTask implements Runnable {

    LoginTask(final LoginClickListener owner, final String pass,
            final String email, final String deviceId) {
        super();
        this.owner = owner;
        this.password = pass;
        this.email = email;
        this.deviceId = deviceId;
    }

    @Override
    public final void run() {
        int connectStatus = 111111;
        String pass = "";
        final IXMPPScript conn = MmsApp.getXmppScript();

        if (conn == null) {
            MessageUtils.sendXmppRetryBroadcast(this.owner.activity);
        }
        if (conn == null) {
            connectStatus = ConnectionState.UNKNOWN_CONNECT_ERROR.ordinal();
        } else {
            try {
                conn.connect();

                if (this.owner.activity.savedPassword != null
                        && this.owner.activity.savedPassword.length() == 32
                        && !this.owner.activity.referrerValid) {
                    pass = this.owner.activity.savedPassword;
                } else {
                    pass = this.password;
                }
                final String jid = MessageUtils.resolveDialingNumber(
                        this.owner.activity.getApplicationContext(), this.email, this.deviceId,
                        this.owner.activity.clientId, pass);

                final String userId = XmppUtils.concatIfNotNull(this.owner.activity.clientId, jid);

                connectStatus = conn.login(this.email, pass, userId, false);

            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        final Message msg = new Message();

        if (connectStatus == ConnectionState.SERVER_NOT_CONNECT.ordinal()) {
            msg.what = 3;
            this.owner.activity.loginCallback.sendMessage(msg);
        } else if (connectStatus == ConnectionState.UNKNOWN_CONNECT_ERROR.ordinal()) {
            msg.what = 1;
            this.owner.activity.loginCallback.sendMessage(msg);
        } else if (connectStatus == ConnectionState.LOGIN_FAIL.ordinal()) {
            msg.what = 1;
            this.owner.activity.loginCallback.sendMessage(msg);
        } else if (connectStatus == ConnectionState.LOGIN_OK.ordinal()) {
            final String lastID = MessageStatusWriter.readString(
                    this.owner.activity.getApplicationContext(), "lastLoginOkRalvotoId", null);

            MessageStatusWriter.writeString(this.owner.activity.getApplicationContext(),
                    "lastLoginOkRalvotoId", this.email.toLowerCase(Locale.US));
            /* Another account than last time: drop the previous account's data */
            if (lastID != null && !this.email.equals(lastID)) {
                HomeSettings.removeValue(this.owner.activity.getApplicationContext(),
                        "secret_message_key");
                MessageStore.getInstance(this.owner.activity.getApplicationContext())
                        .clearConversations();
                GuideRalvotoIdActivity.clearAccountData(this.owner.activity);
                GuideRalvotoIdActivity.hasSwitchRalvotoId = true;
            }
            final Bundle bundle = new Bundle();

            bundle.putString("email", this.email);
            bundle.putString("pass", pass);
            XmppUtils.clearDavInfo(this.owner.activity.getApplicationContext());
            msg.what = 14;
            msg.setData(bundle);
            this.owner.activity.loginCallback.sendMessage(msg);
        } else {
            msg.what = 1;
            this.owner.activity.loginCallback.sendMessage(msg);
        }
    }

    private final String deviceId;
    private final String email;
    private final LoginClickListener owner;
    private final String password;
}
