/*
 * List click handler for the sort-direction options of the file browsing settings screen. It saves
 * the clicked position through MessageUtils2.setOrderDirection, moves the "true" marker in mDesc
 * from the previously selected row to the clicked one, and refreshes the list.
 */
package org.ralvoto.messages.activity;

import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.CommonSettingInfo;
import org.ralvoto.messages.util.MessageUtils2;

final class BrowseSecondaryClickListener implements AdapterView.OnItemClickListener {
    final FileBrowseringSettingsActivity activity;

    BrowseSecondaryClickListener(FileBrowseringSettingsActivity filebrowseringsettingsactivity) {
        activity = filebrowseringsettingsactivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        MessageUtils2.setOrderDirection(activity, i);
        CommonSettingInfo commonsettinginfo = (CommonSettingInfo)activity.directionSettingList.get(activity.selectedDirectionIndex);
        CommonSettingInfo commonsettinginfo1 = (CommonSettingInfo)activity.directionSettingList.get(i);
        commonsettinginfo.mDesc = "false";
        commonsettinginfo1.mDesc = "true";
        activity.orderDirectionContainer.updateListView();
        // The index is updated last because the next click reads it to find the row whose marker
        // must be cleared.
        activity.selectedDirectionIndex = i;
    }
}
