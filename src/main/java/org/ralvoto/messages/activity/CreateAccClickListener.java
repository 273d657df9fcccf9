/*
 * Handles the right button of CreateAccActivity. In edit mode the button's current label decides
 * the action; outside edit mode the button creates the account.
 */
package org.ralvoto.messages.activity;

import android.view.View;

import org.ralvoto.messages.acc.util.MucJoiner;
import org.ralvoto.messages7.R;

final class CreateAccClickListener implements View.OnClickListener {
    final CreateAccActivity activity;

    CreateAccClickListener(final CreateAccActivity createAccActivity) {
        this.activity = createAccActivity;
    }

    @Override
    public final void onClick(final View v) {
        if (this.activity.isEdit) {
            // The label is compared with string resources. The edit label unlocks the fields, the
            // join label logs in with accountInfo through MucJoiner, and the yes label saves, but
            // only when no required info is missing. Any other label does nothing.
            final String action = this.activity.getRightButton().getText().toString();
            if (this.activity.getResources().getString(R.string.elp_notification_edit_text).equals(action)) {
                CreateAccActivity.setEditEnabled(this.activity, true);
            } else if (this.activity.getResources().getString(R.string.em_gc_action_join).equals(action)) {
                final MucJoiner joiner = new MucJoiner(this.activity);
                joiner.loginFromInfo(this.activity.accountInfo);
            } else if (this.activity.getResources().getString(R.string.em_yes).equals(action) && !CreateAccActivity.hasMissingInfo(this.activity)) {
                this.activity.loadingDialog.show(this.activity.getResources().getString(R.string.appdownload_loading));
                CreateAccActivity.saveAccount(this.activity);
            }

        } else {
            // Creation starts only after the password check passes, and the loading dialog is
            // shown first.
            if (!CreateAccActivity.isPasswordInvalid(this.activity)) {
                this.activity.loadingDialog.show(this.activity.getResources().getString(R.string.em_gc_create_acc_is_creating));
                CreateAccActivity.createAccount(this.activity);
            }
        }
    }
}
