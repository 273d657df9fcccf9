package mobi.ralvoto.ui.dialog;

import android.content.Context;
import android.view.View;

import mobi.ralvoto.dialog.DialogConfig;

/**
 * Chained set-up of a DialogConfig; DialogUtil.show(Context, DialogBuilder) shows the result.
 */
public final class DialogBuilder {
    private final DialogConfig config;

    public DialogBuilder(Context context) {
        this.config = new DialogConfig(context);
        this.config.buttonsVisible = true;
        this.config.outsideTouchable = true;
        this.config.cancelable = true;
    }

    public final DialogBuilder setTitle(String title) {
        config.title = title;
        return this;
    }

    /** The content area shows the view given to setView instead of a message. */
    public final DialogBuilder useCustomContent() {
        config.message = "";
        config.emojiEnabled = false;
        return this;
    }

    public final DialogBuilder setView(View view) {
        config.customView = view;
        return this;
    }

    public final DialogBuilder setContentHeight(int height) {
        config.customViewHeight = height;
        return this;
    }

    /** The content keeps its own height when it needs less than the one given. */
    public final DialogBuilder fitContent() {
        if (config.customView != null) {
            config.customView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int needed = config.customView.getMeasuredHeight();
            if (needed > 0 && needed < config.customViewHeight) {
                config.customViewHeight = needed;
            }
        }
        return this;
    }

    public final DialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
        config.positiveText = text;
        config.positiveListener = listener;
        config.positiveVisible = true;
        return this;
    }

    public final DialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
        config.negativeText = text;
        config.negativeListener = listener;
        config.negativeVisible = true;
        return this;
    }

    public final DialogConfig getConfig() {
        return config;
    }
}
