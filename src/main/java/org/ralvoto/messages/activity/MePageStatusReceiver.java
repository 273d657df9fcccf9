/*
 * Updates the account row of the settings screen from org.ralvoto.REFRES_UI_ACTION broadcasts.
 * Type eMessage is passed to checkEmessageStatus. Type esperid_status, when eMessage is enabled
 * and extras are present, sets the footer text and icon of settingInfoList entry 1 from the stored
 * username and the int status extra. Paths that reach the end call refresSettingsUI, so the list
 * redraws.
 */
package org.ralvoto.messages.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.belrotor.ioslikeui.SettingInfo;

import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

final class MePageStatusReceiver extends BroadcastReceiver {

    final MePageSettingActivity activity;

    MePageStatusReceiver(MePageSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        // Other actions are ignored entirely, with no redraw.
        if ("org.ralvoto.REFRES_UI_ACTION".equals(intent.getAction())) {
            String type = intent.getStringExtra("type");
            if ("eMessage".equals(type)) {
                activity.checkEmessageStatus();
            } else {
                // Any type other than these two returns before touching the UI.
                if (!"esperid_status".equals(type))
                    return;
                if (!MessageUtils2.isEmessageEnabled(activity))
                    return;
                Bundle bun = intent.getExtras();
                if (bun == null)
                    return;

                String username = null;
                String[] result = MessageUtils2.getAccountCredentials(activity);

                if (result != null)
                    username = result[0];

                // A missing username takes priority over the status extra: the row shows the
                // none-status text with no icon, and the method returns after its own redraw, so
                // status is never read.
                if (TextUtils.isEmpty(username)) {
                    MePageSettingActivity.updateFootText(activity, activity
                            .getResources()
                            .getString(R.string.em_login_none_status));
                    ((SettingInfo) activity.settingInfoList.get(1))
                            .setFootDrawable(null, null, null, null);
                    activity.listContainer.refresSettingsUI();
                    return;
                }

                // Bundle.getInt returns 0 when the key is absent, so a missing status falls into
                // the logged-in branch.
                int status = bun.getInt("status");
                // Only status 1 sets the error drawable. Statuses 3, 4 and 0 clear it and show the
                // network-error, loading and logged-in texts. Any other value changes nothing but
                // still reaches the redraw.
                if (status == 1) {
                    ((SettingInfo) activity.settingInfoList.get(1))
                            .setFootDrawable(activity.errorDrawable, null, null,
                                    null);
                    MePageSettingActivity.updateFootText(activity, activity
                            .getResources().getString(
                                    R.string.em_login_error_status));
                } else if (status == 3) {
                    ((SettingInfo) activity.settingInfoList.get(1))
                            .setFootDrawable(null, null, null, null);
                    MePageSettingActivity.updateFootText(activity, activity
                            .getResources()
                            .getString(R.string.em_network_error));
                } else if (status == 4) {
                    MePageSettingActivity.updateFootText(activity, activity
                            .getResources().getString(R.string.em_tv_load_login));
                    ((SettingInfo) activity.settingInfoList.get(1))
                            .setFootDrawable(null, null, null, null);
                } else if (status == 0) {
                    ((SettingInfo) activity.settingInfoList.get(1))
                            .setFootDrawable(null, null, null, null);
                    MePageSettingActivity.updateFootText(activity, activity
                            .getResources().getString(
                                    R.string.em_logged_in));
                }
            }
            activity.listContainer.refresSettingsUI();
        }
    }
}
