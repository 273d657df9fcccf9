package mobi.ralvoto.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.ralvoto.emoji.EmojiManager;

/**
 * iOS-style alert: title, message or custom view, and a row of up to four buttons. DialogConfig
 * sets it up; a button runs its listener and then closes the dialog.
 */
public final class RalvotoDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final FrameLayout customFrame;
    private final LinearLayout buttonBar;
    private final Button positiveButton;
    private final Button negativeButton;
    private final Button neutralButton;
    private final Button extraButton;
    private final GradientDrawable background;
    private boolean positiveTextSet = false;
    private boolean negativeTextSet = false;
    private boolean emojiEnabled = true;
    private int customViewHeight = 0;

    public RalvotoDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(12 * density);
        root.setBackgroundDrawable(background);
        // a short message leaves the dialog wide enough for its buttons' words on one line
        root.setMinimumWidth((int) (280 * density));

        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(pad, pad, pad, 0);
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        messageView = new TextView(context);
        messageView.setTextColor(Color.BLACK);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(pad, pad / 2, pad, pad);
        root.addView(messageView);

        customFrame = new FrameLayout(context);
        customFrame.setVisibility(View.GONE);
        root.addView(customFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(buttonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        negativeButton = addButton(context);
        neutralButton = addButton(context);
        extraButton = addButton(context);
        positiveButton = addButton(context);

        setContentView(root);
        getWindow().setBackgroundDrawable(new GradientDrawable());
    }

    private Button addButton(Context context) {
        Button button = new Button(context);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setVisibility(View.GONE);
        buttonBar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        return button;
    }

    private void bind(Button button, final View.OnClickListener listener) {
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
    }

    /**
     * Normal colour from a colour resource, pressed colour as ARGB.
     */
    private void setColors(Button button, int normal, int pressed) {
        button.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_pressed }, {} },
                new int[] { pressed, normal }));
    }

    private int pressedColor(Button button) {
        ColorStateList list = button.getTextColors();
        return list.getColorForState(new int[] { android.R.attr.state_pressed }, list.getDefaultColor());
    }

    public final void setPositiveText(String text, View.OnClickListener listener) {
        bind(positiveButton, listener);
        positiveTextSet = text != null;
        if (text != null) {
            positiveButton.setText(text);
        }
    }

    /** Used only when no text was given as a string. */
    public final void setPositiveTextRes(int res, View.OnClickListener listener) {
        bind(positiveButton, listener);
        if (!positiveTextSet && res != 0) {
            positiveButton.setText(res);
        }
    }

    public final void setPositiveTextColor(int colorRes) {
        setColors(positiveButton, getContext().getResources().getColor(colorRes), pressedColor(positiveButton));
    }

    public final void setPositiveColor(int color) {
        setColors(positiveButton, positiveButton.getTextColors().getDefaultColor(), color);
    }

    public final void setPositiveVisible(boolean visible) {
        positiveButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setNegativeText(String text, View.OnClickListener listener) {
        bind(negativeButton, listener);
        negativeTextSet = text != null;
        if (text != null) {
            negativeButton.setText(text);
        }
    }

    public final void setNegativeTextRes(int res, View.OnClickListener listener) {
        bind(negativeButton, listener);
        if (!negativeTextSet && res != 0) {
            negativeButton.setText(res);
        }
    }

    public final void setNegativeTextColor(int colorRes) {
        setColors(negativeButton, getContext().getResources().getColor(colorRes), pressedColor(negativeButton));
    }

    public final void setNegativeColor(int color) {
        setColors(negativeButton, negativeButton.getTextColors().getDefaultColor(), color);
    }

    public final void setNegativeVisible(boolean visible) {
        negativeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setNeutralTextRes(int res, View.OnClickListener listener) {
        bind(neutralButton, listener);
        if (res != 0) {
            neutralButton.setText(res);
        }
    }

    public final void setNeutralTextColor(int colorRes) {
        setColors(neutralButton, getContext().getResources().getColor(colorRes), pressedColor(neutralButton));
    }

    public final void setNeutralColor(int color) {
        setColors(neutralButton, neutralButton.getTextColors().getDefaultColor(), color);
    }

    public final void setNeutralVisible(boolean visible) {
        neutralButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The extra button shows whenever it has a text. */
    public final void setExtraTextRes(int res, View.OnClickListener listener) {
        bind(extraButton, listener);
        if (res != 0) {
            extraButton.setText(res);
        }
        extraButton.setVisibility(res != 0 ? View.VISIBLE : View.GONE);
    }

    public final void setExtraTextColor(int colorRes) {
        setColors(extraButton, getContext().getResources().getColor(colorRes), pressedColor(extraButton));
    }

    public final void setExtraColor(int color) {
        setColors(extraButton, extraButton.getTextColors().getDefaultColor(), color);
    }

    public final void setButtonsVisible(boolean visible) {
        buttonBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setGravity(int gravity) {
        if (gravity != 0) {
            messageView.setGravity(gravity);
        }
    }

    public final void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        insertEmoji();
    }

    public final void setMaxLines(int maxLines) {
        if (maxLines > 0) {
            messageView.setMaxLines(maxLines);
        }
    }

    public final void setLines(int lines) {
        if (lines > 0) {
            messageView.setLines(lines);
        }
    }

    @Override
    public final void setTitle(int titleRes) {
        if (titleRes != 0) {
            setTitleText(getContext().getString(titleRes));
        }
    }

    /** An empty text leaves a title set from a resource. */
    public final void setTitleText(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public final void setTitleGravity(int gravity) {
        if (gravity != 0) {
            titleView.setGravity(gravity);
        }
    }

    public final void setEmojiEnabled(boolean enabled) {
        this.emojiEnabled = enabled;
        insertEmoji();
    }

    private void insertEmoji() {
        if (emojiEnabled && EmojiManager.getInstance() != null) {
            EmojiManager.getInstance().insertEmojiSpans(messageView);
        }
    }

    /** A custom view takes the place of the message. */
    public final void setCustomView(View view) {
        customFrame.removeAllViews();
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            customFrame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    customViewHeight > 0 ? customViewHeight : ViewGroup.LayoutParams.WRAP_CONTENT));
            customFrame.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
        } else {
            customFrame.setVisibility(View.GONE);
        }
    }

    public final void setCustomViewHeight(int height) {
        this.customViewHeight = height;
        if (customFrame.getChildCount() > 0) {
            customFrame.getChildAt(0).getLayoutParams().height = height;
            customFrame.requestLayout();
        }
    }

    public final void setAlpha(int alpha) {
        background.setAlpha(alpha);
    }

    public final void setTextSize(float size) {
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        insertEmoji();
    }

    public final void setOutsideTouchable(boolean touchable) {
        setCanceledOnTouchOutside(touchable);
    }

    public final void setDismissListener(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
    }
}
