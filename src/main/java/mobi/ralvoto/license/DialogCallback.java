package mobi.ralvoto.license;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import mobi.ralvoto.core.EventBus;

/**
 * Prompt button that opens a target page. ends tells whether the prompt is over with it (event
 * 10004) or the trial goes on (event 10000).
 */
public final class DialogCallback implements View.OnClickListener {
    private final Context context;
    private final String target;
    private final boolean ends;

    public DialogCallback(Context context, String target, boolean ends) {
        this.context = context;
        this.target = target;
        this.ends = ends;
    }

    @Override
    public final void onClick(View v) {
        if (!TextUtils.isEmpty(target)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        EventBus.getInstance(context).post(ends ? 10004 : 10000, 0, 0);
    }
}
