package org.ralvoto.messages.activity;

import android.os.Build;
import android.os.Message;
import android.view.View;

/**
 * Counts finished scan tasks and hides the animation once every expected task has reported.
 */
final class MediaCountListener extends MediaLoadListener {
    MediaCountListener(MyLocalFilesActivity activity,
                     MyLocalFilesActivity callbackObject) {
        super(callbackObject);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        MyLocalFilesActivity obj = (MyLocalFilesActivity) getObject();
        if (obj == null)
            return;

        switch (msg.what) {
            case 1:
                obj.updateCounts();

                // Each message of type 1 is one completed count; the thresholds below must match
                // the number of tasks started.
                obj.scanState++;

                // Above SDK level 10 more counters run (7 from settings, 6 otherwise); at level 10
                // and below only 4 run.
                if (android.os.Build.VERSION.SDK_INT > 10) {
                    if (obj.intentFrom == MyLocalFilesActivity.INTENT_FROM_MEPAGESETTINGS_ACTIVITY) {
                        if (obj.scanState == 7)
                            obj.animLayout.setVisibility(View.GONE);
                    } else {
                        if (obj.scanState == 6)
                            obj.animLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (obj.scanState == 4)
                        obj.animLayout.setVisibility(View.GONE);
                }

                break;
        }
    }

    final MyLocalFilesActivity activity;
}
