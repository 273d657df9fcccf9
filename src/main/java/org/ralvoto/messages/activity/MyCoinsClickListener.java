/*
 * Click listener that makes the coins settings activity request coin info again each time the
 * bound view is tapped.
 */
package org.ralvoto.messages.activity;

import android.view.View;

final class MyCoinsClickListener implements android.view.View.OnClickListener {

    final MyCoinsSettingActivity activity;

    MyCoinsClickListener(MyCoinsSettingActivity myActivity) {
        activity = myActivity;
    }

    public final void onClick(View view) {
        activity.requestCoinsInfo();
    }
}
