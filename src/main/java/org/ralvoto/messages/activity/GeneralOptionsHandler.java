/*
 * Applies results from background work to the general options screen. What 0 writes a ringtone
 * name, and what 1 a vibrate type, into the footer of a settings entry; either case then refreshes
 * the notification container. The activity is read with getObject(), and a message is dropped when
 * that returns null.
 */
package org.ralvoto.messages.activity;

import android.os.Message;

import cn.belrotor.ioslikeui.SettingInfo;

final class GeneralOptionsHandler extends ActivityHandler2 {
    final GeneralOptionsSettingActivity activity;
    
    GeneralOptionsHandler(GeneralOptionsSettingActivity mSetAct, GeneralOptionsSettingActivity obj) {
        super(obj);
        activity = mSetAct;
    }
    
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        GeneralOptionsSettingActivity generalOptionsSettingActivity = (GeneralOptionsSettingActivity) getObject();
        if (generalOptionsSettingActivity != null) {
            SettingInfo fi;
            switch (msg.what) {
                case 0:
                    String ringtoneName = (String) msg.obj;
                    // The ringtone name goes to the last entry of smsSettings; with 4 entries,
                    // that is index 3.
                    fi = generalOptionsSettingActivity.smsSettings.get(generalOptionsSettingActivity.smsSettings.size() - 1);
                    fi.setFoot(ringtoneName);
                    generalOptionsSettingActivity.notificationContainer.refresSettingsUI();
                    return;
                case 1:
                    try {
                        String vibrateType = (String) msg.obj;
                        // The vibrate type goes to index 2, and this step is skipped when the list
                        // has exactly 2 entries. With fewer entries, get throws, the catch prints
                        // the trace, and the refresh is skipped as well.
                        if (generalOptionsSettingActivity.smsSettings.size() != 2) {
                            fi = generalOptionsSettingActivity.smsSettings.get(2);
                            fi.setFoot(vibrateType);
                        }
                        generalOptionsSettingActivity.notificationContainer.refresSettingsUI();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                default:
                    return;
            }
        }
    }
}
