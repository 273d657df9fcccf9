package org.ralvoto.messages.activity;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import org.ralvoto.messages7.R;

final class ThanksLinkSpan extends ClickableSpan {

    public ThanksLinkSpan(final GuideThanksActivity activity,
            final Context context) {
        super();
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void updateDrawState(final TextPaint ds) {
        ds.setColor(this.context.getResources().getColor(R.color.mms_text_download));
        ds.setUnderlineText(false);
    }

    @Override
    public final void onClick(final View arg0) {
        GuideThanksActivity.startGuide(this.activity);
    }

    private final Context context;
    final GuideThanksActivity activity;
}
