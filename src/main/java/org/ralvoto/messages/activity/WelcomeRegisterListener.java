package org.ralvoto.messages.activity;

import android.view.View;

import org.ralvoto.messages.util.MessageUtils;

final class WelcomeRegisterListener implements View.OnClickListener {

    WelcomeRegisterListener(final GuideWelcomeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        MessageUtils.showCancelActivateDialog(this.activity,
                new RegisterCancelListener(this));
    }

    final GuideWelcomeActivity activity;
}
