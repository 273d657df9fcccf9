/*
 * Applies background results to the guide activity on the main thread, keyed by message code.
 * Codes 0 and 3 install new list data, 1 shows the version text instead of the list, and 4 to 6
 * fill the notice area. The activity is held through a WeakReference, so messages that arrive
 * after it is collected are dropped.
 */
package mobi.ralvoto.guide;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

import mobi.ralvoto.guide.apps.GuideData;

final class GuideMessageHandler extends Handler {
    private final WeakReference activityRef;

    public GuideMessageHandler(Guide_Activity activity) {
        this.activityRef = new WeakReference(activity);
    }

    @Override
    public final void handleMessage(Message message) {
        Guide_Activity guideActivity = this.activityRef != null ? (Guide_Activity) this.activityRef.get() : null;
        if (guideActivity != null) {
            switch (message.what) {
                // Code 0 means list data arrived: rebuild the rows, close any loading dialog and
                // show the list. obj must be a GuideData or the cast throws.
                case 0:
                    guideActivity.dataManager = (GuideData) message.obj;
                    guideActivity.refreshItems();
                    if (guideActivity.dialog != null && guideActivity.dialog.isShowing()) {
                        guideActivity.dialog.cancel();
                    }
                    guideActivity.listView.setVisibility(0);
                    guideActivity.versionText.setVisibility(8);
                    return;
                // Code 1 means there is no data: show the version text in place of the list and
                // close the dialog.
                case 1:
                    guideActivity.listView.setVisibility(8);
                    guideActivity.versionText.setVisibility(0);
                    if (guideActivity.dialog != null && guideActivity.dialog.isShowing()) {
                        guideActivity.dialog.cancel();
                    }
                    return;
                // Code 3 refreshes the data without touching the dialog or view visibility.
                case 3:
                    guideActivity.dataManager = (GuideData) message.obj;
                    guideActivity.refreshItems();
                    return;
                case 4:
                    // An empty notice title falls back to the default title and summary strings.
                    if (!TextUtils.isEmpty(guideActivity.noticeTitle)) {
                        guideActivity.setNoticeTexts(guideActivity.noticeTitle, guideActivity.noticeSummary);
                        return;
                    } else {
                        guideActivity.setNoticeTexts(guideActivity.getResources().getString(GuideStrings.c), guideActivity.getResources().getString(GuideStrings.b));
                        return;
                    }
                case 5:
                    // Code 5 resets the notice to the built-in package, icon and texts, so the
                    // install button targets that default.
                    guideActivity.noticePackage = "org.ralvoto.messages7";
                    guideActivity.setNoticeImage(guideActivity.noticeIcon);
                    guideActivity.setNoticeTexts(guideActivity.getResources().getString(GuideStrings.c), guideActivity.getResources().getString(GuideStrings.b));
                    return;
                case 6:
                    if (guideActivity.backgroundBitmap != null) {
                        guideActivity.setNoticeImage(guideActivity.backgroundBitmap);
                        return;
                    } else {
                        guideActivity.setNoticeImage(guideActivity.noticeIcon);
                        return;
                    }
                default:
                    return;
            }
        }
    }
}
