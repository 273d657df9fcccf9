/*
 * Follows a trial through stored preferences and shows no dialog on check. check saves the info,
 * posts 10006 if the app is unregistered, and, when the state is both active and expired, calls
 * updateState then clearPending. Confirm saves the info. If the state is active, it posts 10005,
 * shows the active dialog only when shouldShow allows, and repeats the expiry step; if inactive,
 * it only posts 10009. Negative, dismiss and reset show a dialog and then clear the state and
 * deactivate.
 */
package mobi.ralvoto.c.b.trial;

import android.content.Context;

import mobi.ralvoto.license.handler.EventHandler;
import mobi.ralvoto.core.EventBus;
import mobi.ralvoto.license.data.PrefHelper;
import mobi.ralvoto.dialog.DialogUtil;
import mobi.ralvoto.license.DialogAction;
import mobi.ralvoto.license.DialogCallback;
import mobi.ralvoto.license.data.PromptInfo;

public final class TrialHandler implements EventHandler {

    /**
     * Holds the application context from attach. It stays null until then.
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
        // The info is saved first, so it is stored on every path.
        PrefHelper.saveInfo(pi);

        // Not registered yet
        if(!PrefHelper.isRegistered(appContext))
            EventBus.getInstance(appContext).post(10006, 0, 0);

        // Registration does not gate this step: a registered app that is active and expired still
        // runs it.
        if(PrefHelper.isActive(appContext)) {
            if(PrefHelper.isExpired(appContext)) {
                // updateState runs before clearPending. onConfirm keeps the same order.
                PrefHelper.updateState(appContext);
                PrefHelper.clearPending(appContext);
            }
        }
    }

    @Override
    public final void onConfirm(PromptInfo pi) {
        // The info is saved before the active test, so it is kept even when only 10009 is posted.
        PrefHelper.saveInfo(pi);

        if(PrefHelper.isActive(appContext)) {
            EventBus.getInstance(appContext).post(10005, 0, 0);

            if(PrefHelper.shouldShow(appContext)) {
                DialogUtil.showActiveDialog(appContext,
                        new DialogAction(appContext, 10000, 0),
                        new DialogCallback(appContext, pi.confirmTarget, false));

                // The prompt is marked handled only when the dialog was actually shown.
                PrefHelper.markHandled(appContext);
            }

            // Expiry is tested after the dialog, so one confirm can both show the dialog and then
            // update the expired state.
            if(PrefHelper.isExpired(appContext)) {
                PrefHelper.updateState(appContext);
                PrefHelper.clearPending(appContext);
            }
        } else {
            EventBus.getInstance(appContext).post(10009, 0, 0);
        }
    }

    @Override
    public final void onNegative(PromptInfo pi) {
        // Identical to onDismiss: a cancel dialog for pi.cancelTarget, then clearAll.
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
