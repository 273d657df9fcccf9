/*
 * Click listener that finishes the held cloud file group activity, closing that screen when the
 * bound view is tapped.
 */
package org.ralvoto.messages.activity;

import android.view.View;

final class MyCloudFileGroupCloseListener implements
        android.view.View.OnClickListener {

    final MyCloudFileGroupActivity activity;

    MyCloudFileGroupCloseListener(MyCloudFileGroupActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        activity.finish();
    }
}
