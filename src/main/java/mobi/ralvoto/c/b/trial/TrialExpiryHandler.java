/*
 * When a check finds the app unregistered, this handler posts event 10006 and shows a dialog.
 * Whether that dialog names the stored expiry date or gives a plain expiry message depends on how
 * far off the date is. It then sets the active flag and calls updateState. Confirm posts 10005,
 * picks one of two dialogs by the active flag, and leaves the state active. Negative, dismiss and
 * reset instead clear the stored preferences and deactivate. attach must run before any other
 * method.
 */
package mobi.ralvoto.c.b.trial;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mobi.ralvoto.res.DialogStringIds;
import mobi.ralvoto.license.handler.EventHandler;
import mobi.ralvoto.core.EventBus;
import mobi.ralvoto.license.data.PrefHelper;
import mobi.ralvoto.dialog.DialogUtil;
import mobi.ralvoto.license.DialogAction;
import mobi.ralvoto.license.DialogCallback;
import mobi.ralvoto.license.data.PromptInfo;

public final class TrialExpiryHandler implements EventHandler {
    /**
     * Holds the application context from attach. It is null before that.
     */
    private Context appContext = null;

    @Override
    public final void attach(Context ctx) {
        appContext = ctx.getApplicationContext();
    }

    @Override
    public final void reset() {
        DialogUtil.showResetDialog(appContext,
                new DialogAction(appContext, 10004, 0),
                new DialogAction(appContext, 10003, 0));

        // Clear the stored state and deactivate
        PrefHelper.clearAll();
        PrefHelper.setActive(appContext, false);
    }

    @Override
    public final void check(PromptInfo pi) {
        // Stays 0 unless the dated branch assigns a button text. The expiry branch passes 0
        // through to showDialog.
        int buttonTextId = 0;
        // The info is saved before the registration test, so a registered app still has it stored.
        PrefHelper.saveInfo(pi);

        // Not registered yet
        if(!PrefHelper.isRegistered(appContext)) {
            // The event is posted before any dialog text is built.
            EventBus.getInstance(appContext).post(10006, 0, 0);

            Context ctx = appContext;
            String target = PrefHelper.getDefaultTarget();
            // The callback goes to the default target with false, where the cancel paths pass
            // true.
            DialogCallback callback = new DialogCallback(ctx, target, false);
            // getExpiryDate must return non-null here, because before() is called on it directly.
            Date date = PrefHelper.getExpiryDate(ctx);
            String msg;
            String title;

            // Dates before 2113 are shown in the message
            if (date.before(new Date(213, 0, 1))) {
                String format = PrefHelper.getResources(ctx).getString(DialogStringIds.noticeMessage);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                msg = String.format(format, PrefHelper.getAppName(ctx), dateFormat.format(date));
                title = PrefHelper.getResources(ctx).getString(DialogStringIds.noticeTitle);
                // Only this branch supplies a second button text.
                buttonTextId = DialogStringIds.noticeButtonText;
            } else {
                // The fallback message is filled with the app name alone.
                msg = String.format(PrefHelper.getResources(ctx).getString(DialogStringIds.expiryMessage),
                        PrefHelper.getAppName(ctx));
                title = PrefHelper.getResources(ctx).getString(DialogStringIds.expiryTitle);
            }

            DialogUtil.showDialog(ctx, title,
                    msg, DialogStringIds.confirmText, null, buttonTextId,
                    callback);

            // The active flag is set before updateState runs.
            PrefHelper.setActive(appContext, true);
            PrefHelper.updateState(appContext);
        }
    }

    @Override
    public final void onConfirm(PromptInfo pi) {
        // Posted before either dialog, whatever the active flag holds.
        EventBus.getInstance(appContext).post(10005, 0, 0);

        // Both branches get the same 10000 action and confirm callback. Only the dialog method
        // differs.
        if(PrefHelper.isActive(appContext)) {
            DialogUtil.showActiveDialog(appContext,
                    new DialogAction(appContext, 10000, 0),
                    new DialogCallback(appContext, pi.confirmTarget, false));
        } else {
            DialogUtil.showInactiveDialog(appContext,
                    new DialogAction(appContext, 10000, 0),
                    new DialogCallback(appContext, pi.confirmTarget, false));
        }

        // No clearAll here. Instead the prompt is marked handled, pi is stored again, the flag is
        // forced active and updateState runs, so the next check still sees an active state.
        PrefHelper.markHandled(appContext);
        PrefHelper.saveInfo(pi);
        PrefHelper.setActive(appContext, true);
        PrefHelper.updateState(appContext);
    }

    @Override
    public final void onNegative(PromptInfo pi) {
        // Same as onDismiss: a cancel dialog, then the state is cleared.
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
