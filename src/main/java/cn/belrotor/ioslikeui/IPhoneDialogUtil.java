package cn.belrotor.ioslikeui;

import android.content.Context;
import android.view.View;

/**
 * Shortcuts for common IPhoneDialog uses.
 */
public final class IPhoneDialogUtil {

    private IPhoneDialogUtil() {
    }

    public static IPhoneDialog showTipsDialog(Context context, int titleId, int messageId) {
        return showTipsDialog(context, titleId, messageId, null);
    }

    /**
     * Shows a tip with a title, a message and one OK button, which runs listener (may be null).
     */
    public static IPhoneDialog showTipsDialog(Context context, int titleId, int messageId, View.OnClickListener listener) {
        IPhoneDialog.BuilderEx builder = new IPhoneDialog.BuilderEx(context);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.ok_button, listener);
        return builder.show();
    }
}
