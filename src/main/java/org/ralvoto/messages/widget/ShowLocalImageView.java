/*
 * An ImageView that can hold a ScrollStateMarker, set through setOnMeasureListener. It measures
 * exactly like a plain ImageView.
 */
package org.ralvoto.messages.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ShowLocalImageView extends ImageView {
    /**
     * Null until setOnMeasureListener is called. onMeasure checks it before reading the measured
     * size.
     */
    private ScrollStateMarker measureListener;

    public void setOnMeasureListener(ScrollStateMarker listener) {
        this.measureListener = listener;
    }

    public ShowLocalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowLocalImageView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (measureListener != null) {
            getMeasuredWidth();
            getMeasuredHeight();
        }
    }
}
