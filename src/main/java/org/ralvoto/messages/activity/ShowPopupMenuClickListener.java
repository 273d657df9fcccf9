/*
 * Click handler that builds a new IosLikeBottomPopupMenu on each click from the activity's
 * resourceIds and dialogClickListener, then shows it; item clicks go to that listener.
 */
package org.ralvoto.messages.activity;

import android.view.View;

import cn.belrotor.ioslikeui.IosLikeBottomPopupMenu;

final class ShowPopupMenuClickListener implements View.OnClickListener {
    final FilesDownloadActivity activity;

    ShowPopupMenuClickListener(FilesDownloadActivity filesdownloadactivity) {
        activity = filesdownloadactivity;
    }

    @Override
    public final void onClick(View view) {
        IosLikeBottomPopupMenu popupMenu =
                new IosLikeBottomPopupMenu(activity, activity.resourceIds, activity.dialogClickListener, 0xffff0000);
        popupMenu.show();
    }
}
