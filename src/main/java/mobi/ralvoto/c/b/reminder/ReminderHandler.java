/*
 * Saves the prompt info on check without showing anything, and reacts to the user's answer.
 * Confirm shows a confirm dialog tied to pi.confirmTarget, while negative and dismiss show a
 * cancel dialog tied to pi.cancelTarget. Each of these, and reset, then clears the stored
 * preferences and sets the active flag to false. attach sets the application context that all
 * methods use.
 */
package mobi.ralvoto.c.b.reminder;

import android.content.Context;

import mobi.ralvoto.license.handler.EventHandler;
import mobi.ralvoto.license.data.PrefHelper;
import mobi.ralvoto.dialog.DialogUtil;
import mobi.ralvoto.license.DialogAction;
import mobi.ralvoto.license.DialogCallback;
import mobi.ralvoto.license.data.PromptInfo;

public final class ReminderHandler implements EventHandler {
    /**
     * Holds the application context from attach. It stays null until attach runs.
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
        // Storing the info is the only effect. There is no registration or active test.
        PrefHelper.saveInfo(pi);
    }

    @Override
    public final void onConfirm(PromptInfo pi) {
        // Uses showConfirmDialog, where the notice handlers use showNoticeDialog. The action and
        // callback arguments are built the same way.
        DialogUtil.showConfirmDialog(appContext,
                new DialogAction(appContext, 10004, 0),
                new DialogCallback(appContext, pi.confirmTarget, true));

        // Clear the stored state and deactivate
        PrefHelper.clearAll();
        PrefHelper.setActive(appContext, false);
    }

    @Override
    public final void onNegative(PromptInfo pi) {
        // Same as onDismiss, and the callback flag is true in both.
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
