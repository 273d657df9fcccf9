/*
 * Shows a centered loading dialog with a frame-animated spinner and a message line, which starts
 * as white text from a string resource. The first show() makes Android run onCreate, which looks
 * up the views before the spinner animation starts. Key releases go to registered KeyUpListeners,
 * taken from a snapshot of a shared set. After that, a back key release may dismiss the dialog if
 * ignoring is turned off.
 */
package cn.belrotor.ioslikeui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;

public class NewRotationLoadDialog extends Dialog {
    private final Context context;
    private TextView messageView;
    private ImageView spinnerView;
    /**
     * Holds KeyUpListener instances and is locked on itself for every access; a listener added
     * twice is stored once.
     */
    private final HashSet listeners = new HashSet();

    public interface KeyUpListener {
        void onKeyUp(int keyCode, KeyEvent event);
    }

    public void addListener(KeyUpListener listener) {
        synchronized (this.listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(KeyUpListener listener) {
        synchronized (this.listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Unregisters every listener at once.
     */
    public void dumpListeners() {
        synchronized (this.listeners) {
            listeners.clear();
        }
    }

    public NewRotationLoadDialog(Context context) {
        super(context, R.style.rotation_load_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rotation_load_dialog);
        getWindow().getAttributes().gravity = Gravity.CENTER;

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ios_load_progress_ll);
        if (linearLayout != null) {
            linearLayout.setPadding(20, 20, 20, 20);
        }
        messageView = (TextView) findViewById(R.id.ios_load_progress_textview);
        spinnerView = (ImageView) findViewById(R.id.ios_load_progress_imageview);

        linearLayout.setBackgroundResource(R.drawable.delete_rounded_loading);
        messageView.setTextColor(Color.WHITE);
        // Default text; the show(String) and show(String, int) variants replace it after the
        // dialog is displayed.
        messageView.setText(context.getString(R.string.dialog_deleting));
        setCancelable(true);
    }

    public void show() {
        super.show();
        // super.show() creates the dialog on first display, so spinnerView is assigned here, and
        // its background must be an AnimationDrawable.
        AnimationDrawable animationDrawable = (AnimationDrawable) spinnerView.getBackground();
        animationDrawable.start();
    }

    public void show(String message) {
        show();

        // A null or empty message hides the text line rather than showing a blank label.
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }
    }

    public void show(String message, int color) {
        show();

        messageView.setTextColor(color);
        messageView.setText(message);
    }

    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            // Failures from super.dismiss() are logged rather than thrown to the caller.
            Log.d("NewRotationLoadDialog", "dismiss() Exception e:" + e.getMessage());
        }
    }

    /**
     * While true, onKeyUp here never dismisses the dialog on back; the default is true.
     */
    private boolean ignoreBackKey = true;

    public void setIgnoreBackKey(boolean ignoreBackKey) {
        this.ignoreBackKey = ignoreBackKey;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        HashSet listensCopy;
        synchronized (listeners) {
            // The clone, taken under the lock, lets listeners add or remove themselves during
            // their callbacks without changing the set being iterated.
            listensCopy = (HashSet) listeners.clone();
        }
        for (Object listen : listensCopy) {
            ((KeyUpListener) listen).onKeyUp(keyCode, event);
        }
        // Only a first, non-repeated back release dismisses, and only after
        // setIgnoreBackKey(false).
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0
                && !ignoreBackKey) {
            NewRotationLoadDialog.this.dismiss();
        }
        return super.onKeyUp(keyCode, event);
    }
}
