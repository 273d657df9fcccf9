package org.ralvoto.messages.ui;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

/**
 * Line height span that raises every line it covers.
 */
final class TimestampLineHeightSpan implements LineHeightSpan {
    final MessageListItem item;

    TimestampLineHeightSpan(final MessageListItem item) {
        this.item = item;
    }

    @Override
    public final void chooseHeight(final CharSequence charSequence, final int start, final int end, final int spanstartv, final int v,
            final Paint.FontMetricsInt fontMetricsInt) {
        // Subtracting 10 from ascent adds 10 pixels of space above each line, for example an
        // ascent of -30 becomes -40.
        fontMetricsInt.ascent -= 10;
    }
}
