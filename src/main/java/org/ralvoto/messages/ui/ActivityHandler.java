package org.ralvoto.messages.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * The shared handler of the compose screen, for message rows that ask to mark a message secret
 * (MSG_ENTRY_SECRET_MODE): the secret password is asked for first, then the message is marked.
 */
final class ActivityHandler extends Handler {
    private WeakReference activity;

    ActivityHandler() {
    }

    final void setActivity(ComposeMessageActivity activity) {
        this.activity = new WeakReference(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
        ComposeMessageActivity target = this.activity == null ? null : (ComposeMessageActivity) this.activity.get();
        if (target == null || target.isFinishing()) {
            return;
        }
        if (msg.what == ComposeMessageActivity.MSG_ENTRY_SECRET_MODE) {
            Bundle data = msg.getData();
            target.secretMsgId = data.getLong("id");
            target.secretSmsId = data.getLong("sms_id");
            target.secretBody = data.getString("body");
            target.startSecretActivity();
        }
    }
}
