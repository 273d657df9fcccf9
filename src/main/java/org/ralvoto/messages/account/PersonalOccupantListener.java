/*
 * Connects OccupantLoader2 callbacks to AccPersonalActivity. onStart shows the loading dialog,
 * onFinished dismisses it, and onFailed shows the low-version toast. onLoaded always shows the
 * profile, but the extended-profile reload and fetch happen only on the first onLoaded for this
 * listener.
 */
package org.ralvoto.messages.account;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.acc.util.OccupantCallback;
import org.ralvoto.messages.acc.util.OccupantLoader2;
import org.ralvoto.messages7.R;

/**
 * OccupantCallback for AccPersonalActivity.
 * 
 */
final class PersonalOccupantListener implements OccupantCallback {

    final AccPersonalActivity activity;
    /**
     * Starts false and is set after the first fetch. Nothing in this class resets it, so later
     * loads only redisplay the profile.
     */
    boolean isExtProfiled;

    PersonalOccupantListener(AccPersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLoaded(OccupantLoader2 loader) {
        activity.showOccupantProfile(loader);

        if (org.ralvoto.messages.util.DebugLog.enabled) {
            DebugLog.log("dbg", "newOccupant()....mIsgetExtProfiled=" + isExtProfiled);
        }

        if (!isExtProfiled) {
            // Reloads with the loading indicator and then starts the extended-profile fetch,
            // marking it done after both calls.
            activity.reloadWithLoading();
            activity.fetchExtProfile();
            isExtProfiled = true;
        }

    }

    @Override
    public final void onStart() {
        if (org.ralvoto.messages.util.DebugLog.enabled) {
            DebugLog.log("dbg", "showLoading()....");
        }

        activity.loadingDialog.show(activity.getResources().getString(R.string.appdownload_loading));
    }

    @Override
    public final void onFinished() {
        if (org.ralvoto.messages.util.DebugLog.enabled) {
            DebugLog.log("dbg", "dissLoading()....");
        }

        activity.dismissLoading();
    }

    @Override
    public final void onFailed() {
        activity.showLowVersionToast();
    }
}
