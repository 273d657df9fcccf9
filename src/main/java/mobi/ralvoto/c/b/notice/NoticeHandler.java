/*
 * Handles notice prompts without showing any dialog during check. check only saves the prompt info
 * and, if the stored state is already active, records that the notice was given. attach supplies
 * the application context that all other methods use. Confirm, negative, dismiss and reset each
 * show a dialog and then clear the stored preferences and set the active flag to false.
 */
package mobi.ralvoto.c.b.notice;

import android.content.Context;

import mobi.ralvoto.license.handler.EventHandler;
import mobi.ralvoto.license.data.PrefHelper;
import mobi.ralvoto.dialog.DialogUtil;
import mobi.ralvoto.license.DialogAction;
import mobi.ralvoto.license.DialogCallback;
import mobi.ralvoto.license.data.PromptInfo;

public final class NoticeHandler implements EventHandler {
    /**
     * Holds the application context taken in attach. It stays null until then.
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
        // The info is saved before the active flag is read, so it is kept even when nothing else
        // happens.
        PrefHelper.saveInfo(pi);

        // No registration test here. This class only ever sets the flag to false, so markNotified
        // runs only if other code set it to true beforehand.
        if(PrefHelper.isActive(appContext)) {
            PrefHelper.markNotified(appContext);
        }
    }

    @Override
    public final void onConfirm(PromptInfo pi) {
        // The notice dialog gets a 10004 action and a callback to pi.confirmTarget, so pi must be
        // non-null.
        DialogUtil.showNoticeDialog(appContext,
                new DialogAction(appContext, 10004, 0),
                new DialogCallback(appContext, pi.confirmTarget, true));

        // Clear the stored state and deactivate
        PrefHelper.clearAll();
        PrefHelper.setActive(appContext, false);
    }

    @Override
    public final void onNegative(PromptInfo pi) {
        // Same as onDismiss: a cancel dialog aimed at pi.cancelTarget, then the state is cleared.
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
