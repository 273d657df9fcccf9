package org.ralvoto.messages.activity;

import android.view.View;

import org.ralvoto.messages.acc.util.AccDeleteManager;
import org.ralvoto.messages.acc.model.ChatMessage;

final class AccDeleteClickListener implements View.OnClickListener {

    AccDeleteClickListener(final DeleteAccountClickListener2 onDialogClick,
            final ChatMessage account) {
        super();
        this.owner = onDialogClick;
        this.account = account;
    }

    @Override
    public final void onClick(final View v) {
        if (this.owner.activity.accDeleteManager == null) {
            this.owner.activity.accDeleteManager = new AccDeleteManager(
                    this.owner.activity);
            this.owner.activity.removeCallback = new ListRemoveCallback(this);
        }
        this.owner.activity.accDeleteManager.setCallback(this.owner.activity.removeCallback);
        this.owner.activity.accDeleteManager.deleteAccount(this.account);
    }

    final ChatMessage account;
    final DeleteAccountClickListener2 owner;
}
