package cn.belrotor.ioslikeui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.display.DisplayUtil;

/**
 * iOS style alert: a rounded white box with a bold title, a message or custom view, and one or
 * two buttons side by side. It pops in by growing a little past its size and settling back.
 */
public class IPhoneDialog extends Dialog {

    /** The rounded box, which the show animation scales. */
    View contentView;
    private boolean ignoreBackKey;

    IPhoneDialog(Context context) {
        super(context);
    }

    /**
     * With true the back key leaves the dialog open.
     */
    public void setIgnoreBackKey(boolean ignore) {
        ignoreBackKey = ignore;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && ignoreBackKey) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static class BuilderEx {

        private static IPhoneDialog currentDialog;

        private final Context context;
        private String title;
        private String message;
        private View view;
        private int viewHeight;
        private String positiveText;
        private View.OnClickListener positiveListener;
        private String negativeText;
        private View.OnClickListener negativeListener;

        IPhoneDialog dialog;
        /** Second half of the pop-in animation, started by DialogAnimationListener. */
        Animation nextAnimation;

        public BuilderEx(Context context) {
            this.context = context;
        }

        /**
         * The dialog shown last by any builder, or null.
         */
        public static Dialog getCurrentDialog() {
            return currentDialog;
        }

        public BuilderEx setTitle(String text) {
            title = text;
            return this;
        }

        public BuilderEx setTitle(int resId) {
            return setTitle(context.getString(resId));
        }

        public BuilderEx setMessage(String text) {
            message = text;
            return this;
        }

        public BuilderEx setMessage(int resId) {
            return setMessage(context.getString(resId));
        }

        public BuilderEx setView(View v) {
            view = v;
            return this;
        }

        /**
         * Height in pixels of the view set with setView; 0 wraps it.
         */
        public BuilderEx setViewHeight(int height) {
            viewHeight = height;
            return this;
        }

        public BuilderEx setPositiveButton(int resId, View.OnClickListener listener) {
            positiveText = context.getString(resId);
            positiveListener = listener;
            return this;
        }

        public BuilderEx setNegativeButton(int resId, View.OnClickListener listener) {
            negativeText = context.getString(resId);
            negativeListener = listener;
            return this;
        }

        public IPhoneDialog create() {
            dialog = new IPhoneDialog(context);
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            int padding = DisplayUtil.scaleToScreen(context, 30);
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.argb(0xf4, 0xff, 0xff, 0xff));
            background.setCornerRadius(DisplayUtil.scaleToScreen(context, 14));
            box.setBackgroundDrawable(background);

            LinearLayout body = new LinearLayout(context);
            body.setOrientation(LinearLayout.VERTICAL);
            body.setPadding(padding, padding, padding, padding);
            if (title != null) {
                TextView titleView = newText(DisplayUtil.scaleToScreen(context, 34), Color.BLACK);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                titleView.setText(title);
                body.addView(titleView);
            }
            if (message != null) {
                TextView messageView = newText(DisplayUtil.scaleToScreen(context, 28), Color.BLACK);
                messageView.setText(message);
                messageView.setPadding(0, padding / 3, 0, 0);
                body.addView(messageView);
            }
            if (view != null) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        viewHeight > 0 ? viewHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = padding / 3;
                body.addView(view, params);
            }
            box.addView(body);

            if (positiveText != null || negativeText != null) {
                View line = new View(context);
                line.setBackgroundColor(Color.rgb(0xc8, 0xc7, 0xcc));
                box.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                LinearLayout buttons = new LinearLayout(context);
                buttons.setOrientation(LinearLayout.HORIZONTAL);
                if (negativeText != null) {
                    addButton(buttons, negativeText, negativeListener, false);
                }
                if (positiveText != null) {
                    if (negativeText != null) {
                        View divider = new View(context);
                        divider.setBackgroundColor(Color.rgb(0xc8, 0xc7, 0xcc));
                        buttons.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    addButton(buttons, positiveText, positiveListener, true);
                }
                box.addView(buttons, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.scaleToScreen(context, 88)));
            }

            LinearLayout frame = new LinearLayout(context);
            frame.setGravity(Gravity.CENTER);
            frame.addView(box, new LinearLayout.LayoutParams(
                    DisplayUtil.scaleToScreen(context, 540), ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(frame);
            dialog.contentView = box;
            return dialog;
        }

        private TextView newText(float size, int color) {
            TextView text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            text.setTextColor(color);
            return text;
        }

        private void addButton(LinearLayout buttons, String text, View.OnClickListener listener, boolean bold) {
            Button button = new Button(context);
            button.setText(text);
            button.setAllCaps(false);
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setTextColor(Color.rgb(0x00, 0x7a, 0xff));
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.scaleToScreen(context, 32));
            if (bold) {
                button.setTypeface(Typeface.DEFAULT_BOLD);
            }
            button.setOnClickListener(new ButtonClick(this, listener));
            buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }

        public IPhoneDialog show() {
            create();
            currentDialog = dialog;
            dialog.show();
            ScaleAnimation grow = new ScaleAnimation(0.8f, 1.05f, 0.8f, 1.05f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            grow.setDuration(200);
            nextAnimation = new ScaleAnimation(1.05f, 1.0f, 1.05f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            grow.setAnimationListener(new DialogAnimationListener(this));
            dialog.contentView.startAnimation(grow);
            return dialog;
        }
    }

    /**
     * A button: runs its listener, then closes the dialog.
     */
    static final class ButtonClick implements View.OnClickListener {
        final BuilderEx builder;
        final View.OnClickListener listener;

        ButtonClick(BuilderEx builder, View.OnClickListener listener) {
            this.builder = builder;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClick(v);
            }
            builder.dialog.dismiss();
        }
    }
}
