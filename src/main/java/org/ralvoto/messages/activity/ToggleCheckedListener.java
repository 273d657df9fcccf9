/*
 * When the toggle changes, works out the visibility of the max-online-users row and passes it to
 * updateMaxUserView.
 */
package org.ralvoto.messages.activity;

import cn.belrotor.ioslikeui.IosLikeToggleButton;

final class ToggleCheckedListener
        implements cn.belrotor.ioslikeui.IosLikeToggleButton.OnCheckedChangeListener {

    final CreateAccActivity activity;

    ToggleCheckedListener(CreateAccActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(IosLikeToggleButton iosliketogglebutton,
            boolean flag) {

        int i;

        // Only an owner switching it on flips the row: GONE (8) becomes VISIBLE (0) and VISIBLE
        // becomes GONE. Switching it off, or any non-owner, hides the row.
        if (flag && activity.isOwner) {
            if (activity.maxOnlineUsersView.getVisibility() == 8) {
                i = 0;
            } else {
                i = 8;
            }
        } else {
            i = 8;
        }

        activity.updateMaxUserView(i);

    }
}
