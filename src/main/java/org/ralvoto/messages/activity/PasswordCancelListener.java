package org.ralvoto.messages.activity;

import android.app.Activity;
import android.view.View;

/**
 * Releases the cache manager before finishing the activity.
 */
final class PasswordCancelListener implements View.OnClickListener {

   PasswordCancelListener(MyLocalMusicFilesActivity activity) {
        this.activity = activity;
    }

    PasswordCancelListener(final ShowBurnPicActivity showBurnPicActivity) {
        activity = showBurnPicActivity;
    }

    @Override
    public void onClick(View v) {
        if (activity instanceof MyLocalMusicFilesActivity) {
            ((MyLocalMusicFilesActivity) activity).cacheManager.clear();
        }
        // Closes the screen without touching the download.
        activity.finish();
    }

    final Activity activity;
}
