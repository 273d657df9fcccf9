package cn.belrotor.ioslikeui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that lets its content be pulled past the top or bottom edge (at half the finger
 * speed) and springs it back when released, as iOS lists do. ScrollHandler runs the spring-back.
 */
public class IosLikeScrollView extends ScrollView {

    /** Offset of the content past the edge; negative past the top. */
    int scrollOffset;
    /** Amount taken off scrollOffset each spring-back step. */
    int scrollStep;
    boolean autoScrolling;
    /** The scrolled child, moved by scrollOffset. */
    View content;

    private final ScrollHandler handler = new ScrollHandler(this);
    private float lastY;
    private boolean dragging;

    public IosLikeScrollView(Context context) {
        this(context, null);
    }

    public IosLikeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            content = getChildAt(0);
        }
    }

    @Override
    public void addView(View child, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, params);
        content = child;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (content == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            stopAutoScroll();
            lastY = ev.getY();
            dragging = false;
            break;
        case MotionEvent.ACTION_MOVE: {
            float y = ev.getY();
            int dy = (int) (lastY - y);
            lastY = y;
            boolean atTop = getScrollY() <= 0;
            boolean atBottom = getScrollY() >= Math.max(0, content.getHeight() - getHeight());
            if (scrollOffset != 0 || (atTop && dy < 0) || (atBottom && dy > 0)) {
                int offset = scrollOffset + dy / 2;
                // never cross from one edge to the other while pulling
                if ((scrollOffset < 0 && offset > 0) || (scrollOffset > 0 && offset < 0)) {
                    offset = 0;
                }
                scrollOffset = offset;
                content.scrollTo(0, scrollOffset);
                dragging = true;
                return true;
            }
            break;
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (scrollOffset != 0) {
                startAutoScroll();
            }
            if (dragging) {
                dragging = false;
                return true;
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    private void startAutoScroll() {
        scrollStep = scrollOffset / 20;
        if (scrollStep == 0) {
            scrollStep = scrollOffset > 0 ? 1 : -1;
        }
        autoScrolling = true;
        handler.sendEmptyMessage(0);
    }

    /**
     * Ends the spring-back and puts the content back in place.
     */
    void stopAutoScroll() {
        autoScrolling = false;
        handler.removeMessages(0);
        scrollOffset = 0;
        if (content != null) {
            content.scrollTo(0, 0);
        }
    }
}
