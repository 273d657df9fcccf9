/*
 * Gives a ScrollView an elastic pull at its ends. When the scroll position sits at the top or
 * bottom, finger moves shift the child's layout by half the drag distance. On release, the child
 * is animated back toward the bounds recorded at the first edge move. lastTouchY and originalRect
 * carry state across the events of a gesture. All of this needs a child to be found after
 * inflation.
 */
package org.ralvoto.messages.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class CustomerScrollView extends ScrollView {
    /**
     * The only child that gets moved. While it is null, every touch goes straight to ScrollView
     * unchanged.
     */
    View contentView;

    // 定义一个矩形，用来记录稍后要移动的位置
    Rect originalRect = new Rect();

    // 记录最后触摸的Y座标
    private float lastTouchY;

    // 定义是否需要移动
    boolean moveEnabled = true;

    public CustomerScrollView(Context context) {
        super(context);
    }

    public CustomerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 取得内容视图
     */
    @Override
    protected void onFinishInflate() {
        // Only the first child is tracked. With no child, the view acts as a plain ScrollView.
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    /**
     * 为ScrollView指派触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (contentView == null) {
            return super.onTouchEvent(ev);
        } else {
            commOnTouchEvent(ev);

            return super.onTouchEvent(ev);
        }
    }

    /**
     * 触摸事件
     */
    public void commOnTouchEvent(MotionEvent ev) {
        // With moveEnabled false, none of the edge handling runs, but onTouchEvent still passes
        // the event to ScrollView.
        if (moveEnabled) {
            switch (ev.getAction()) {
            // 手指按下
                case MotionEvent.ACTION_DOWN: {
                    lastTouchY = ev.getY();

                    super.onTouchEvent(ev);
                    break;
                }
                // 手指抬起
                case MotionEvent.ACTION_UP: {
                    // Cleared to 0 so the first move of the next gesture is seen as having no
                    // previous position.
                    lastTouchY = 0;

                    // 如果需要移动
                    if (isNeedAnimation()) {
                        animation();
                    }

                    super.onTouchEvent(ev);
                    break;
                }
                // 手指滑动
                case MotionEvent.ACTION_MOVE: {
                    // 0 stands for "no previous position", so the first move of a gesture yields a
                    // delta of 0.
                    if (lastTouchY == 0) {
                        lastTouchY = ev.getY();
                    }
                    float y = ev.getY();
                    // 所有这里要算出移动多少距离。
                    int yy = (int) (lastTouchY - y);
                    // yy is positive when the finger moves up. Moving from 300 to 320 gives yy =
                    // -20, and the layout below shifts the child down by 10 (yy / 2), so content
                    // trails the finger at half speed. A 1-pixel step rounds to no shift.
                    lastTouchY = y;
                    // 判断是否需要移动，就是滚动条是否已经到了顶端或底端。
                    if (isNeedMove()) {
                        // 当originalRect矩形的 left,top,right,bottom都是0时说明还没初始化过。
                        if (originalRect.isEmpty()) {
                            // Bounds are stored only while the rect is empty, so later moves keep
                            // the position seen at the first edge move.
                            originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
                        }

                        // 移动contentView的布局
                        contentView.layout(contentView.getLeft(), contentView.getTop() - yy / 2, contentView.getRight(), contentView.getBottom() - yy / 2);
                    } else {
                        // Away from both ends, the move falls through to ScrollView's normal
                        // scrolling.
                        super.onTouchEvent(ev);
                    }
                    break;
                }
            }
        }
    }

    /**
     * 开启动画移动
     */
    public void animation() {
        // 开启移动动画
        TranslateAnimation ta = new TranslateAnimation(0, 0, 0, originalRect.top - contentView.getTop());
        // The y delta runs from 0 to originalRect.top minus the current top. With the original top
        // at 0 and the child pulled to 40, that is -40, a 200 ms slide back up by 40. The
        // animation moves only the drawing, not the layout bounds.
        ta.setDuration(200);
        ta.setAnimationListener(new ScrollAnimationListener(this));

        contentView.startAnimation(ta);
    }

    /**
     * 是否需要开启动画
     */
    public boolean isNeedAnimation() {
        // True once a drag at an end has captured the original bounds.
        return !originalRect.isEmpty();
    }

    /**
     * 判断是否需要移动
     */
    public boolean isNeedMove() {
        // ScrollView包裹的高度
        int h = getHeight();
        // offset is the largest possible scrollY. For 1500 px of content in a 1000 px view it is
        // 500. For content shorter than the view it goes negative, so only scrollY 0 counts as an
        // end.
        int offset = contentView.getMeasuredHeight() - h;

        // 获取当前滑动的位置
        int scrollY = getScrollY();

        // 滚动到顶端或底端时需要移动
        if (scrollY == 0 || scrollY == offset) {
            return true;
        }

        return false;
    }
}
