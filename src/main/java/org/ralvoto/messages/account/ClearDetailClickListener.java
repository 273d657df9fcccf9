/*
 * Clears the static detail state on PersonalInfoActivity when the alert's confirm button is
 * tapped. Because ShowDetailAlertTask checks both fields, the same detail is not shown again.
 */
package org.ralvoto.messages.account;

import android.view.View;

import org.ralvoto.messages.activity.PersonalInfoActivity;

final class ClearDetailClickListener implements View.OnClickListener {

    final ShowDetailAlertTask owner;

    ClearDetailClickListener(ShowDetailAlertTask sd) {
        owner = sd;
    }

    @Override
    public final void onClick(View view) {
        PersonalInfoActivity.isStartAccIntent = false;
        PersonalInfoActivity.mDetail = null;
    }
}
