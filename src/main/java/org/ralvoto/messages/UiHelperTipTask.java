package org.ralvoto.messages;

import android.view.View;

import org.ralvoto.messages.widget.AnnouncementDialog;
import org.ralvoto.messages7.R;
import org.ralvoto.uihelper.tip.UiHelperTip;

/**
 * The tip shown on the home screen once for each new version: how to reach the hidden parts
 * of the screen (secret mode, swiping a conversation).
 */
final class UiHelperTipTask implements UiHelperTip, View.OnClickListener {
    private final MessageActivity activity;
    private AnnouncementDialog dialog;

    UiHelperTipTask(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void show() {
        if (activity.isFinishing()) {
            return;
        }
        dialog = new AnnouncementDialog(activity);
        dialog.showMessage(activity.getString(R.string.em_uihelper_tip), this);
    }

    @Override
    public void onClick(View v) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
