/*
 * Handles the cancel button on MyNumberActivity, and its behaviour depends on the activity's type.
 */
package org.ralvoto.messages.activity;

import android.view.View;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;

final class NumberCancelListener implements View.OnClickListener {
    final MyNumberActivity activity;

    NumberCancelListener(MyNumberActivity myNumberActivity) {
        this.activity = myNumberActivity;
    }

    @Override
    public final void onClick(View view) {
        // In the guide flow only a dialog is shown, with CancelRegisterListener as its click
        // handler, and the activity stays open.
        if ("guide".equals(this.activity.type)) {
            MessageUtils.showCancelActivateDialog(this.activity.getApplicationContext(), new CancelRegisterListener(this));
            return;
        }
        if ("bind_phone".equals(this.activity.type)) {
            // For bind_phone, the stored number is saved again under settingKey and all tracked
            // activities are finished before this one. Every other type simply finishes.
            MessageUtils2.saveImsiAndNumber(this.activity.getApplicationContext(), this.activity.settingKey, MessageUtils2.getMyNumber(this.activity.getApplicationContext()));
            MmsApp.getInstance().finishActivities();
        }
        this.activity.finish();
    }
}
