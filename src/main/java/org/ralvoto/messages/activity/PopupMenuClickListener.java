/*
 * On each click, builds and shows a new iOS-style bottom popup menu over ECloudFilesActivity. The
 * menu uses the activity's iconResIds for its items and the activity's clickListener to handle the
 * chosen item.
 */
package org.ralvoto.messages.activity;

import android.view.View;

import cn.belrotor.ioslikeui.IosLikeBottomPopupMenu;

final class PopupMenuClickListener implements android.view.View.OnClickListener {

    final   ECloudFilesActivity activity;

    PopupMenuClickListener(ECloudFilesActivity ecloudfilesactivity) {
        activity = ecloudfilesactivity;
    }

    @Override
    public final void onClick(View view) {

         new IosLikeBottomPopupMenu(activity,
         activity.iconResIds, activity.clickListener, 0xffff0000).show();
    }

}
