/*
 * A click opens a bottom popup menu built from the activity's resourceIds, with a new
 * KeyringMenuItemClickListener handling the chosen row.
 */
package org.ralvoto.messages.activity;

import android.view.View;

import cn.belrotor.ioslikeui.IosLikeBottomPopupMenu;

final class KeyringMenuClickListener implements View.OnClickListener {
    final MyKeyringActivity activity;

    KeyringMenuClickListener(MyKeyringActivity myKeyringActivity) {
        this.activity = myKeyringActivity;
    }

    public final void onClick(View v) {
        new IosLikeBottomPopupMenu(this.activity.context, this.activity.resourceIds, new KeyringMenuItemClickListener(this)).show();
    }
}
