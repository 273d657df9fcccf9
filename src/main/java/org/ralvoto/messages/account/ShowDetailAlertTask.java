/*
 * Shows PersonalInfoActivity's pending detail text in an alert, but only when the start flag is
 * set and a detail exists. The confirm button's ClearDetailClickListener resets both fields, so
 * each detail is shown once.
 */
package org.ralvoto.messages.account;

import org.ralvoto.messages.activity.PersonalInfoActivity;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages7.R;

final class ShowDetailAlertTask implements Runnable {

    final AccActivity activity;

    ShowDetailAlertTask(AccActivity as) {
        activity = as;
    }

    @Override
    public final void run() {
        if(PersonalInfoActivity.isStartAccIntent && PersonalInfoActivity.mDetail != null)
            MessageUtils.showDialog(activity.context, activity.context.getResources().getString(R.string.em_alert),
                    PersonalInfoActivity.mDetail, R.string.em_yes, new ClearDetailClickListener(this),
                    0, null);
    }
}
