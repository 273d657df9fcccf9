package org.ralvoto.messages.euc;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Lets a tap on a link in the message text open the link, while other touches go on to the row.
 */
class TextTouchListener implements View.OnTouchListener {

    private final EucMessageListItem item;

    TextTouchListener(EucMessageListItem item) {
        this.item = item;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (!(v instanceof TextView) || event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        TextView view = (TextView) v;
        CharSequence text = view.getText();
        Layout layout = view.getLayout();
        if (!(text instanceof Spannable) || layout == null) {
            return false;
        }
        int x = (int) event.getX() - view.getTotalPaddingLeft() + view.getScrollX();
        int y = (int) event.getY() - view.getTotalPaddingTop() + view.getScrollY();
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        ClickableSpan[] links = ((Spannable) text).getSpans(offset, offset, ClickableSpan.class);
        if (links.length == 0) {
            return false;
        }
        links[0].onClick(view);
        return true;
    }
}
