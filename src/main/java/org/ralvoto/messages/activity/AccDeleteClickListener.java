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
        if (this.owner.activity.deleteManager == null) {
            this.owner.activity.deleteManager = new AccDeleteManager(
                    this.owner.activity);
            this.owner.activity.deleteCallback = new ListRemoveCallback(this);
        }
        this.owner.activity.deleteManager.setCallback(this.owner.activity.deleteCallback);
        this.owner.activity.deleteManager.deleteAccount(this.account);
    }

    final ChatMessage account;
    final DeleteAccountClickListener2 owner;
}
