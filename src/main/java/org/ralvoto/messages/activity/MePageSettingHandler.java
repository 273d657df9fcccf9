/*
 * Handles message 0 for the settings screen, reached through the weak reference kept by
 * WeakActivityHandler. It refreshes the login status and then, when eMessage is enabled, starts
 * login. Otherwise it writes the stored username, or a none-status text, into the footer. Both
 * branches end by redrawing the settings list. Any other message code does nothing after the
 * superclass call.
 */
package org.ralvoto.messages.activity;

import android.os.Message;
import android.text.TextUtils;

import cn.belrotor.ioslikeui.SettingInfo;

import org.ralvoto.messages.MessageActivity;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

final class MePageSettingHandler extends WeakActivityHandler {

    /**
     * A second, strong reference, used only for the isEmessageEnabled check; every other step goes
     * through the getObject result.
     */
    final MePageSettingActivity activity;

    MePageSettingHandler(MePageSettingActivity activity,
            MePageSettingActivity ctx) {
        super(ctx);
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // A null result skips all handling.
        MePageSettingActivity settings = (MePageSettingActivity) getObject();
        if (settings != null) {
            switch (msg.what) {
            case 0:
                MePageSettingActivity.refreshLoginStatus(settings);
                if (MessageUtils2.isEmessageEnabled(activity)) {
                    // On tab index 4, not logged in with an ID stored, it shows the loading text and
                    // broadcasts a tips event; the login flow starts in any case (none when logged in
                    // or with no ID stored), so the row follows the login's end.
                    if (MessageActivity.currentTabIndex == 4 && !MmsApp.isLoggedIn()
                            && !TextUtils.isEmpty(MessageUtils2.getAccountCredentials(settings)[0])) {
                        MePageSettingActivity.updateFootText(settings,
                                settings.getResources().getString(
                                        R.string.em_tv_load_login));
                        ((SettingInfo) settings.settingInfoList.get(1))
                                .setFootDrawable(null, null, null, null);
                        MessageUtils.sendRalvotoIdTipsBroadcast(settings, 5);
                    }
                    MePageSettingActivity.startLogin(settings);
                } else {
                    // With eMessage off, the credentials may be null or may have an empty first
                    // entry; in both cases the none-status text is shown.
                    String username = null;
                    String[] result = MessageUtils2
                            .getAccountCredentials(settings);
                    if (result != null)
                        username = result[0];

                    if (!TextUtils.isEmpty(username)) {
                        MePageSettingActivity.updateFootText(settings, username);
                    } else {
                        MePageSettingActivity.updateFootText(
                                settings,
                                settings.getResources().getString(
                                        R.string.em_login_none_status));
                    }
                }
                // Runs after both branches so the footer changes reach the list.
                settings.listContainer.refresSettingsUI();
                break;
            }
        }
    }
}
