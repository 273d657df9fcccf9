/*
 * Click handler that clears the activity's cache manager before finishing the activity, so cached
 * data is dropped when the screen closes.
 */
package org.ralvoto.messages.activity;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

   CloseClickListener(MyLocalMusicFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.cacheManager.clear();
        activity.finish();
    }

    final MyLocalMusicFilesActivity activity;
}
