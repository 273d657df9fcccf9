/*
 * Shows one shared modal dialog with an animated icon and a message. showDialog builds the dialog
 * once, centres it and sizes it, and later calls only update the text and show it again. The
 * instance, the view references and the callback are static and shared by all calls. cancel clears
 * the instance, so the next showDialog builds a fresh dialog. Any key press reports through the
 * callback and then cancels. The context must be an Activity, because it is cast for display
 * metrics and for the finishing check.
 */
package mobi.ralvoto.guide.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.ralvoto.guide.GuideIds;
import mobi.ralvoto.guide.GuideLayoutIds;

public final class LoadingDialog extends Dialog {
    /**
     * instance, messageView and iconView are all set together when showDialog builds the dialog.
     */
    private static LoadingDialog instance = null;
    private static TextView messageView;
    private static ImageView iconView;

    private LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    private static ResultCallback callback;

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        if (LoadingDialog.instance != null) {
            // The animation is started on focus change, once the window is attached, rather than
            // in showDialog. The icon's background must be an AnimationDrawable.
            AnimationDrawable dr = (AnimationDrawable) LoadingDialog.iconView.getBackground();
            dr.start();
        }
    }

    /**
     * Display the dialog
     * @param context
     * @param message
     * @return the dialog, or null if the activity is finishing
     */
    @SuppressWarnings("deprecation")
    public static LoadingDialog showDialog(Context context, String message) {
        if (instance == null) {
            instance = new LoadingDialog(context, GuideLayoutIds.singleId);
            instance.setContentView(GuideLayoutIds.loadingDialog);
            if (instance.getWindow().getAttributes() != null) {
                instance.getWindow().getAttributes().gravity = Gravity.CENTER;
                WindowManager.LayoutParams ps = instance.getWindow().getAttributes();
                // The dialog takes 61% of the display width, so a 1080-pixel display gives (int)
                // 658.8 = 658.
                ps.width = (int) (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() * 0.61);
                instance.getWindow().setAttributes(ps);
            }

            messageView = (TextView) instance.findViewById(GuideIds.loadingText);
            iconView = (ImageView) instance.findViewById(GuideIds.loadingImage);
            LinearLayout layout = (LinearLayout) instance.findViewById(GuideIds.loadingLayout);

            DisplayMetrics metric = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
            int width = metric.widthPixels; // get widthpixels
            int height = metric.heightPixels; // get heightpixels

            // If in landscape mode, then displace the waiting view
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape, equal side margins narrow the layout to the screen height. For
                // example, 1920x1080 gives 420 on each side, leaving 1080. The layout's parent
                // must use FrameLayout.LayoutParams.
                int left = (width - height) / 2;
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
                params.setMargins(left, 0, left, 0);
                layout.setLayoutParams(params);
            }
        }
        LoadingDialog dialog = instance;
        // The default back-key cancel is turned off, so key handling goes through onKeyDown
        // instead.
        dialog.setCancelable(false);
        if (instance != null && messageView != null) {
            messageView.setText(message);
        }
        // When the activity is finishing, the dialog is not shown and null is returned, but the
        // static instance stays set.
        boolean activityFinishing = ((Activity) context).isFinishing();
        if (activityFinishing == false)
            dialog.show();
        else
            dialog = null;
        return dialog;
    }

    @Override
    public final void cancel() {
        // The instance is cleared before cancelling, so the next showDialog rebuilds the dialog
        // against its new context.
        instance = null;
        super.cancel();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // setCallback must have been called before any key press reaches the dialog. Every key
        // reports true and closes the dialog.
        callback.onResult(true);
        this.cancel();
        return true;
    }

    public static void setCallback(ResultCallback callback) {
        LoadingDialog.callback = callback;
    }
}
