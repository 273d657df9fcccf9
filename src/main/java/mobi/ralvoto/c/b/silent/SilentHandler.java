/*
 * Never shows anything on check, and does not even store the prompt info. Confirm shows a confirm
 * dialog aimed at pi.confirmTarget, while negative and dismiss show a cancel dialog aimed at
 * pi.cancelTarget. Each of these, and reset, then calls clearAll and sets the active flag to
 * false. attach must run before the others, since they all use the context it stores.
 */
package mobi.ralvoto.c.b.silent;

import android.content.Context;

import mobi.ralvoto.license.handler.EventHandler;
import mobi.ralvoto.license.data.PrefHelper;
import mobi.ralvoto.dialog.DialogUtil;
import mobi.ralvoto.license.DialogAction;
import mobi.ralvoto.license.DialogCallback;
import mobi.ralvoto.license.data.PromptInfo;

public final class SilentHandler implements EventHandler {
    /**
     * Holds the application context. It is null until attach runs.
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

    /**
     * No preference is read or written here, so a check leaves the stored state unchanged.
     */
    @Override
    public final void check(PromptInfo pi) {
    }

    @Override
    public final void onConfirm(PromptInfo pi) {
        // pi must be non-null, since confirmTarget is read from it.
        DialogUtil.showConfirmDialog(appContext,
                new DialogAction(appContext, 10004, 0),
                new DialogCallback(appContext, pi.confirmTarget, true));

        // Clear the stored state and deactivate
        PrefHelper.clearAll();
        PrefHelper.setActive(appContext, false);
    }

    @Override
    public final void onNegative(PromptInfo pi) {
        // Identical to onDismiss: a cancel dialog, then the state is cleared.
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
