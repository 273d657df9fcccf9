/*
 * List click handler for the sort-type options of the file browsing settings screen. It saves the
 * clicked position through MessageUtils2.setOrderType, moves the "true" marker in mDesc from the
 * previously selected row to the clicked one, refreshes the list and records the new index.
 */
package org.ralvoto.messages.activity;

import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.CommonSettingInfo;
import org.ralvoto.messages.util.MessageUtils2;

final class BrowseOptionClickListener implements AdapterView.OnItemClickListener {
    final FileBrowseringSettingsActivity activity;

    BrowseOptionClickListener(FileBrowseringSettingsActivity target) {
        activity = target;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        MessageUtils2.setOrderType(activity, i);
        CommonSettingInfo commonsettinginfo = (CommonSettingInfo)activity.typeSettingList.get(activity.selectedTypeIndex);
        CommonSettingInfo commonsettinginfo1 = (CommonSettingInfo)activity.typeSettingList.get(i);
        // The old row is cleared before the new row is set, so a click on the row that is already
        // selected leaves it marked "true".
        commonsettinginfo.mDesc = "false";
        commonsettinginfo1.mDesc = "true";
        activity.orderTypeContainer.updateListView();
        activity.selectedTypeIndex = i;
    }
}
