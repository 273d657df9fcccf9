/*
 * Keeps the charge-sound section of GeneralOptionsSettingActivity in step with the charge-sound
 * switches when its registered broadcast arrives. Each time, it reloads the section's setting list
 * through the activity's settingsController. It then trims that list and adds or removes the
 * prepared item groups in chargeSoundContainer, so the visible rows follow the switches.
 */
package org.ralvoto.messages.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

public class GeneralOptionsSettingActivity$RefreshChargeSoundSettingsUiReceiver extends BroadcastReceiver {
    /**
     * Activity whose fields this receiver reads and rewrites; the activity registers it in a() and
     * unregisters it in onDestroy.
     */
    final GeneralOptionsSettingActivity activity;
    public GeneralOptionsSettingActivity$RefreshChargeSoundSettingsUiReceiver (GeneralOptionsSettingActivity activity){
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        activity.chargeSoundSettings = activity.settingsController
                .getSettingInfoList(R.array.chargesoundsettings);
        // With charge sounds off, rows past the first go away; e.g. three entries lose index 2 and
        // then index 1, and the full group leaves the list view.
        if (!MessageUtils2.isChargeSoundsOpen(activity.getApplicationContext())) {
            if (activity.chargeSoundSettings.size() > 2) {
                // Index 2 is removed before index 1, so index 1 still points at the second entry;
                // the reverse order would shift the third entry down first.
                activity.chargeSoundSettings.remove(2);
                activity.chargeSoundSettings.remove(1);
                activity.chargeSoundContainer
                        .removeFromListView(activity.chargeSoundItemsFull);
            } else if (activity.chargeSoundSettings.size() > 1) {
                activity.chargeSoundSettings.remove(1);
                activity.chargeSoundContainer
                        .removeFromListView(activity.chargeSoundItemsBasic);
            }
        } else if (MessageUtils2.isCustomChargeSoundsOpen(activity.getApplicationContext())) {
            // 如果只有一项充电提示音则添加其余两个选项
            if (activity.chargeSoundSettings.size() == 1) {
                activity.chargeSoundContainer
                        .addToListView(activity.chargeSoundItemsFull);
            }
            // 如果充电提示音设置项个数为2，只添加自选铃声选项
            else if (activity.chargeSoundSettings.size() == 2) {
                activity.chargeSoundContainer
                        .addToListView(activity.chargeSoundItemsExtra);
            }
        }

        // 自选提示音关闭时，列表中只保留前两项
        else {
            // 如果有多个充电提示音设置条目，移除列表并在存储字段中移除多余条目
            if (activity.chargeSoundSettings.size() > 2) {
                // The list drops its third entry here, and the container drops the matching row
                // through the extra group.
                activity.chargeSoundSettings.remove(2);
                activity.chargeSoundContainer
                        .removeFromListView(activity.chargeSoundItemsExtra);
            }
            // 如果仅有一项，添加第二项
            if (activity.chargeSoundSettings.size() == 1) {
                activity.chargeSoundContainer
                        .addToListView(activity.chargeSoundItemsBasic);
            }
        }
    }
}
