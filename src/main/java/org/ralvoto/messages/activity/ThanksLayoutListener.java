package org.ralvoto.messages.activity;

import android.view.ViewTreeObserver;

import mobi.ralvoto.emoji.util.ScreenMetrics;

final class ThanksLayoutListener implements ViewTreeObserver.OnPreDrawListener {

    ThanksLayoutListener(final GuideThanksActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onPreDraw() {
        this.activity.bottomImage.getViewTreeObserver().removeOnPreDrawListener(this);

        final int ivHeight = this.activity.bottomImage.getMeasuredHeight();
        final int maxHeight = ScreenMetrics.getLongSide(this.activity);

        if (ivHeight > maxHeight / 4) {
            if (maxHeight <= 320) {
                this.activity.bottomImage.getLayoutParams().height = maxHeight / 5;
            } else {
                this.activity.bottomImage.getLayoutParams().height = maxHeight / 4;
            }
        }
        return true;
    }

    final GuideThanksActivity activity;
}
