package mobi.ralvoto.license;

import android.content.Context;
import android.view.View;

import mobi.ralvoto.core.EventBus;

/**
 * Prompt button that posts an event to the licence runtime.
 */
public final class DialogAction implements View.OnClickListener {
    private final Context context;
    private final int what;
    private final int arg;

    public DialogAction(Context context, int what, int arg) {
        this.context = context;
        this.what = what;
        this.arg = arg;
    }

    @Override
    public final void onClick(View v) {
        EventBus.getInstance(context).post(what, arg, 0);
    }
}
