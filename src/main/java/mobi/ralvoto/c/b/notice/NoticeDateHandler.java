/*
 * Handles prompt events for a notice that shows a dialog with the app name and the stored expiry
 * date whenever a check finds the app unregistered, then sets the active flag and records the
 * notice. attach stores the application context that every other method passes on, so attach must
 * run first. Confirm, negative, dismiss and reset each show their own dialog, then call clearAll
 * and set the active flag to false.
 */
package mobi.ralvoto.c.b.notice;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mobi.ralvoto.res.DialogStringIds;
import mobi.ralvoto.license.handler.EventHandler;
import mobi.ralvoto.license.data.PrefHelper;
import mobi.ralvoto.dialog.DialogUtil;
import mobi.ralvoto.license.DialogAction;
import mobi.ralvoto.license.DialogCallback;
import mobi.ralvoto.license.data.PromptInfo;

public final class NoticeDateHandler implements EventHandler {
    /**
     * Holds the application context taken from whatever context attach receives; it is null until
     * attach runs.
     */
    private Context appContext = null;

    @Override
    public final void attach(Context ctx) {
        appContext = ctx.getApplicationContext();
    }

    @Override
    public final void reset() {
        // Both reset actions are built from codes 10004 and 10003. The dialog is requested before
        // the stored state is cleared.
        DialogUtil.showResetDialog(appContext,
                new DialogAction(appContext, 10004, 0),
                new DialogAction(appContext, 10003, 0));

        // Clear the stored state and deactivate
        PrefHelper.clearAll();
        PrefHelper.setActive(appContext, false);
    }

    @Override
    public final void check(PromptInfo pi) {
        // The prompt info is saved before the registration test, so it is stored whether or not a
        // dialog follows.
        PrefHelper.saveInfo(pi);

        // Not registered yet: show the message with the stored date
        if(!PrefHelper.isRegistered(appContext)) {
            Context ctx = appContext;
            // The format is filled with two arguments in order: the app name, then the formatted
            // date.
            String format = PrefHelper.getResources(ctx).getString(DialogStringIds.noticeMessage);
            // The date must be non-null, because it goes straight to SimpleDateFormat.format.
            Date date = PrefHelper.getExpiryDate(ctx);
            // The fixed pattern and US locale give a four-digit year and a 24-hour clock with
            // Latin digits on every device locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String msg = String.format(format, PrefHelper.getAppName(ctx), dateFormat.format(date));
            DialogUtil.showDialog(ctx, PrefHelper.getResources(ctx).getString(DialogStringIds.noticeTitle),
                    msg, DialogStringIds.confirmText, null, 0, null);

            // These flags are set only in the unregistered branch. A registered app leaves them
            // untouched.
            PrefHelper.setActive(appContext, true);
            PrefHelper.markNotified(appContext);
        }
    }

    /**
     * The pi argument must be non-null, since its confirmTarget is read. The callback is built
     * with true, as in the cancel paths.
     */
    @Override
    public final void onConfirm(PromptInfo pi) {
        DialogUtil.showNoticeDialog(appContext,
                new DialogAction(appContext, 10004, 0),
                new DialogCallback(appContext, pi.confirmTarget, true));

        // Clear the stored state and deactivate
        PrefHelper.clearAll();
        PrefHelper.setActive(appContext, false);
    }

    @Override
    public final void onNegative(PromptInfo pi) {
        // Identical to onDismiss. Both route to pi.cancelTarget before clearing state.
        DialogUtil.showCancelDialog(appContext,
                new DialogAction(appContext, 10004, 0),
                new DialogCallback(appContext, pi.cancelTarget, true));

        // Clear the stored state and deactivate
        PrefHelper.clearAll();
        PrefHelper.setActive(appContext, false);
    }

    @Override
    public final void onDismiss(PromptInfo pi) {
        DialogUtil.showCancelDialog(appContext,
                new DialogAction(appContext, 10004, 0),
                new DialogCallback(appContext, pi.cancelTarget, true));

        // Clear the stored state and deactivate
        PrefHelper.clearAll();
        PrefHelper.setActive(appContext, false);
    }
}
