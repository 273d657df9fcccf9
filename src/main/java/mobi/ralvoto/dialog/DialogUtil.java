package mobi.ralvoto.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import mobi.ralvoto.license.DialogAction;
import mobi.ralvoto.license.DialogCallback;
import mobi.ralvoto.license.data.PrefHelper;
import mobi.ralvoto.res.DialogStringIds;
import mobi.ralvoto.res.R;
import mobi.ralvoto.ui.dialog.DialogBuilder;

/**
 * Shows RalvotoDialogs: alerts with one or two buttons, the dialogs made by DialogBuilder and the
 * licence prompts.
 */
public final class DialogUtil {

    /**
     * Alert with a single OK button.
     */
    public static void showDialog(Context context, String title, String message) {
        showDialog(context, title, message, 0, null, 0, null);
    }

    /**
     * A zero text id leaves that button out; with both zero the default OK button shows.
     */
    public static void showDialog(Context context, String title, String message, int positiveTextId,
            View.OnClickListener positiveListener, int negativeTextId, View.OnClickListener negativeListener) {
        DialogConfig config = new DialogConfig(context);
        config.title = title;
        config.message = message;
        config.buttonsVisible = true;
        if (positiveTextId != 0) {
            config.positiveTextRes = positiveTextId;
        }
        if (positiveListener != null) {
            config.positiveListener = positiveListener;
        }
        config.positiveVisible = positiveTextId != 0 || negativeTextId == 0;
        if (negativeTextId != 0) {
            config.negativeTextRes = negativeTextId;
            config.negativeVisible = true;
        }
        if (negativeListener != null) {
            config.negativeListener = negativeListener;
        }
        // A negative listener that also handles cancel makes the dialog cancelable.
        if (negativeListener instanceof DialogInterface.OnCancelListener) {
            config.cancelListener = (DialogInterface.OnCancelListener) negativeListener;
            config.cancelable = true;
        }
        show(context, config);
    }

    public static void showDialog(Context context, int titleId, int messageId, int positiveTextId,
            View.OnClickListener positiveListener, int negativeTextId, View.OnClickListener negativeListener) {
        showDialog(context, context.getString(titleId), context.getString(messageId), positiveTextId,
                positiveListener, negativeTextId, negativeListener);
    }

    public static void show(Context context, DialogBuilder builder) {
        show(context, builder.getConfig());
    }

    static RalvotoDialog show(Context context, DialogConfig config) {
        RalvotoDialog dialog = new RalvotoDialog(context);
        // Outside an activity (the licence prompts run on the application context) the dialog
        // needs a window of its own.
        if (!(context instanceof Activity)) {
            dialog.getWindow().setType(Build.VERSION.SDK_INT >= 26
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        config.setDialog(dialog);
        config.apply();
        dialog.show();
        return dialog;
    }

    /**
     * A licence prompt: the app name goes into the message, the first button on the right.
     */
    private static void showPrompt(Context context, int titleId, int messageId, int firstTextId,
            View.OnClickListener first, int secondTextId, View.OnClickListener second) {
        String message = String.format(PrefHelper.getResources(context).getString(messageId),
                PrefHelper.getAppName(context));
        showDialog(context, PrefHelper.getResources(context).getString(titleId), message, firstTextId, first,
                secondTextId, second);
    }

    /** Asks whether to reset the licence state. */
    public static void showResetDialog(Context context, DialogAction cancel, DialogAction reset) {
        showPrompt(context, R.string.license_reset_title, R.string.license_reset_message,
                DialogStringIds.confirmText, reset, DialogStringIds.cancelText, cancel);
    }

    /** The prompt was turned down: offers the licence once more. */
    public static void showCancelDialog(Context context, DialogAction cancel, DialogCallback callback) {
        showPrompt(context, R.string.license_cancel_title, R.string.license_cancel_message,
                DialogStringIds.noticeButtonText, callback, DialogStringIds.cancelText, cancel);
    }

    public static void showConfirmDialog(Context context, DialogAction cancel, DialogCallback callback) {
        showPrompt(context, R.string.license_confirm_title, R.string.license_confirm_message,
                DialogStringIds.noticeButtonText, callback, DialogStringIds.cancelText, cancel);
    }

    public static void showNoticeDialog(Context context, DialogAction cancel, DialogCallback callback) {
        showPrompt(context, DialogStringIds.noticeTitle, R.string.license_notice_confirm_message,
                DialogStringIds.noticeButtonText, callback, DialogStringIds.cancelText, cancel);
    }

    /** The trial runs: where to get the full licence. */
    public static void showActiveDialog(Context context, DialogAction close, DialogCallback callback) {
        showPrompt(context, R.string.license_active_title, R.string.license_active_message,
                DialogStringIds.noticeButtonText, callback, DialogStringIds.cancelText, close);
    }

    public static void showInactiveDialog(Context context, DialogAction close, DialogCallback callback) {
        showPrompt(context, R.string.license_inactive_title, R.string.license_inactive_message,
                DialogStringIds.noticeButtonText, callback, DialogStringIds.cancelText, close);
    }
}
