/*
 * Shows an expiry reminder on every check, with no registration test, then saves the prompt info
 * and sets the active flag. On confirm it shows a follow-up dialog that pairs cancelText with a
 * 10004 action and clearText with a callback to the confirm target. It then clears the stored
 * state and deactivates. Negative, dismiss and reset follow the shared pattern of one dialog
 * followed by clearAll. attach must run first, since every method uses its context.
 */
package mobi.ralvoto.c.b.reminder;

import android.content.Context;

import mobi.ralvoto.res.DialogStringIds;
import mobi.ralvoto.license.handler.EventHandler;
import mobi.ralvoto.license.data.PrefHelper;
import mobi.ralvoto.dialog.DialogUtil;
import mobi.ralvoto.license.DialogAction;
import mobi.ralvoto.license.DialogCallback;
import mobi.ralvoto.license.data.PromptInfo;

public final class ReminderDialogHandler implements EventHandler {
    /**
     * Holds the application context set by attach. It is null before that call.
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
        Context ctx = appContext;
        // This format takes a single argument, the app name.
        String msg = String.format(PrefHelper.getResources(ctx).getString(DialogStringIds.expiryMessage),
                PrefHelper.getAppName(ctx));

        DialogUtil.showDialog(ctx, PrefHelper.getResources(ctx).getString(DialogStringIds.expiryTitle), msg,
                DialogStringIds.confirmText, null, 0, null);

        // Unlike the notice handlers, the info is saved after the dialog. The dialog itself does
        // not read pi.
        PrefHelper.saveInfo(pi);
        PrefHelper.setActive(appContext, true);
    }

    @Override
    public final void onConfirm(PromptInfo pi) {
        Context ctx = appContext;
        // The action and the callback are built before the message, then passed to showDialog
        // right after the cancelText and clearText ids.
        DialogAction action = new DialogAction(appContext, 10004, 0);
        DialogCallback callback = new DialogCallback(appContext, pi.confirmTarget, true);
        // The after-confirm message, like the expiry one, is filled only with the app name.
        String msg = String.format(PrefHelper.getResources(ctx).getString(DialogStringIds.afterMessage),
                PrefHelper.getAppName(ctx));
        DialogUtil.showDialog(ctx, PrefHelper.getResources(ctx).getString(DialogStringIds.afterTitle),
                msg, DialogStringIds.cancelText,
                action,
                DialogStringIds.clearText, callback);

        // Clear the stored state and deactivate
        PrefHelper.clearAll();
        // The active flag set by check ends up false here, in the same call that showed the
        // follow-up dialog.
        PrefHelper.setActive(appContext, false);
    }

    @Override
    public final void onNegative(PromptInfo pi) {
        // Identical to onDismiss: a cancel dialog for pi.cancelTarget, then the state is cleared.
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
