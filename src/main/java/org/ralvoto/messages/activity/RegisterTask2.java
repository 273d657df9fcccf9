package org.ralvoto.messages.activity;

import android.os.Message;
import android.os.RemoteException;

import java.util.Locale;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages.xmpp.XmppUtils;

final class RegisterTask2 implements Runnable {

    RegisterTask2(final LoginClickListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        final Message msg = new Message();
        final String username = this.owner.activity.emailView.getText().toString().trim();
        final String pass = this.owner.activity.passwordView.getText().toString().trim();
        final String nickName = this.owner.activity.nickNameInput.getText().toString().trim();
        final String referrer = this.owner.activity.referrerInput.getText().toString().trim();
        final String pass2 = this.owner.activity.verifyPasswordView.getText().toString().trim();

        if (!"".equals(pass) && !"".equals(username) && !"".equals(pass2)
                && !"".equals(nickName)) {
            if (!pass.equals(pass2)) {
                msg.what = 2;
                this.owner.activity.loginCallback.sendMessage(msg);
            } else {
                final String serverPath = mobi.ralvoto.guide.net.RalvotoApi.checkEmail(username);

                if (serverPath != null) {
                    if ("bad".equals(serverPath)) {
                        msg.what = 4;
                        this.owner.activity.loginCallback.sendMessage(msg);
                    } else if ("none".equals(serverPath)) {
                        final String pwd = mobi.ralvoto.guide.net.RalvotoApi
                                .hmacMd5Hex(pass, username.toLowerCase(Locale.US));
                        final String serverUrl = mobi.ralvoto.guide.net.RalvotoApi.registerUser(
                                this.owner.activity.clientId, username, pwd,
                                MessageUtils.getChannelName(this.owner.activity), nickName,
                                referrer);

                        if (serverUrl != null) {
                            final String[] fields = serverUrl.split(":");

                            if (fields.length >= 2 && "ok".equals(fields[0])) {
                                final IXMPPScript conn = MmsApp.getXmppScript();

                                if (conn == null) {
                                    MessageUtils.sendXmppRetryBroadcast(this.owner.activity);
                                }
                                if (conn != null) {
                                    final String deviceId = MessageUtils2
                                            .getMyNumber(this.owner.activity);

                                    try {
                                        if (this.owner.activity.isSettingMode) {
                                            final String userId = XmppUtils.concatIfNotNull(
                                                    this.owner.activity.clientId, deviceId);

                                            conn.login(username, pwd, userId, false);
                                        }
                                    } catch (final RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                                msg.what = 5;
                                msg.obj = fields.length >= 2 ? fields[1] : null;
                                this.owner.activity.loginCallback.sendMessage(msg);
                                MessageUtils2.saveCredentials(this.owner.activity, username, pwd);
                                MessageUtils2.setRegisterNickname(this.owner.activity, nickName);
                                XmppUtils.clearDavInfo(this.owner.activity.getApplicationContext());
                            } else {
                                msg.what = 6;
                                msg.obj = fields.length >= 2 ? fields[1] : null;
                                this.owner.activity.loginCallback.sendMessage(msg);
                            }
                        } else {
                            msg.what = 6;
                            this.owner.activity.loginCallback.sendMessage(msg);
                        }
                    } else {
                        msg.what = 7;
                        msg.obj = username;
                        this.owner.activity.loginCallback.sendMessage(msg);
                    }
                } else {
                    msg.what = 6;
                    this.owner.activity.loginCallback.sendMessage(msg);
                }
            }
        } else {
            msg.what = 8;
            this.owner.activity.loginCallback.sendMessage(msg);
        }
    }

    final LoginClickListener owner;
}
