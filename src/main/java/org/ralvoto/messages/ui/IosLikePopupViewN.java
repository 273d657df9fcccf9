/*
 * Draws a horizontal row of labelled segments as one dark bubble with rounded outer corners and a
 * triangular pointer above or below it. It reports a click on the segment that was pressed. The
 * constructor sums measured label widths into the segment boundaries in itemEnds and the total
 * width. setTriPos and getDrawTextInfo fix the vertical layout and the text baseline. onDraw
 * builds each segment's outline once and caches it. onTouchEvent and onMeasure reuse the same
 * boundaries and sizes.
 */
package org.ralvoto.messages.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import cn.belrotor.ioslikeui.display.DisplayUtil;

public class IosLikePopupViewN extends View {
    public static final int UP = 0;
    public static final int DOWN = 1;

    /**
     * Indexed like labels: listeners[i] fires for segment i.
     */
    private final View.OnClickListener[] listeners;
    private final Paint paint;
    private final String[] labels;
    /**
     * Right x of every segment except the last, whose right edge is viewWidth. These are also the
     * divider positions.
     */
    private final int[] itemEnds;
    private final int itemCount;
    /**
     * Outlines built on the first draw and kept. Later changes to triPos or sizes do not reshape
     * them.
     */
    private final Path[] paths;
    /**
     * Set on down, cleared on up or cancel. It darkens the segment while the finger is held.
     */
    private final boolean[] pressed;

    /**
     * Vertical span of the rectangular body, excluding the pointer.
     */
    private int bodyTop;
    private int bodyBottom;
    /**
     * x of the pointer's tip, the middle of the segment that carries it.
     */
    private int triX;
    private int textBaseline;
    private int bodyHeight;
    private int viewWidth = 0;
    private int radius = 10;
    private int triPos = DOWN;
    private int triHeight = 0;
    private int triBottomWidth = 0;
    private int horizontalPadding = 36;
    private int verticalPadding = 22;
    private int textSize = 28;

    /**
     * count must be at least 2, because itemEnds[0] is read for the first segment. labels and
     * clickListeners need at least count entries.
     */
    public IosLikePopupViewN(Context context, int count, String[] labels, View.OnClickListener[] clickListeners) {
        super(context);
        setClickable(true);
        itemCount = count;
        this.textSize = DisplayUtil.scaleToScreen(getContext(), 28);
        this.triBottomWidth = DisplayUtil.scaleToScreen(getContext(), 30);
        // Height of an equilateral triangle on the base width, times sin 60°. A base of 30 gives
        // 25.
        this.triHeight = (int) (triBottomWidth * Math.sin(Math.PI / 3));
        this.verticalPadding = DisplayUtil.scaleToScreen(getContext(), 22);
        this.horizontalPadding = DisplayUtil.scaleToScreen(getContext(), 18);
        this.radius = DisplayUtil.scaleToScreen(getContext(), 10);

        // Runs before bodyHeight is known. It stores the top-pointer offsets and, through
        // getDrawTextInfo, measures the text height.
        setTriPos(UP);

        itemEnds = new int[itemCount-1];
        for (int i = 0; i < itemCount; i++) {
            // With padding scaled to 18, labels measuring 60 and 80 make segments of 96 and 116.
            // itemEnds[0] becomes 96 and viewWidth becomes 212.
            this.viewWidth += (int) (getStringWidth(labels[i], textSize) + horizontalPadding * 2);
            if (i < itemCount - 1) {
                itemEnds[i] = viewWidth;
            }
        }

        paint = new Paint();
        listeners = clickListeners;
        this.labels = labels;
        paths = new Path[this.itemCount];
        pressed = new boolean[this.itemCount];
    }

    /**
     * bodyTop and bodyBottom are computed from the bodyHeight already stored. getDrawTextInfo then
     * recomputes bodyHeight and shifts the baseline by triHeight when the pointer is on top.
     */
    public void setTriPos(int pos) {
        triPos = pos;
        if (triPos == DOWN) {
            bodyTop = 0;
            bodyBottom = bodyHeight;
        } else {
            bodyTop = triHeight;
            bodyBottom = triHeight + bodyHeight;
        }
        getDrawTextInfo();
    }

    public int getTriPos() {
        return triPos;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        paint.setTypeface(DisplayUtil.getRegularTypeface(getContext()));
        paint.setTextSize(textSize);
        for (int i = 0; i < itemCount; i++) {
            if (i == 0) {
                // With two segments, the pointer goes on the first. With more, it goes on the
                // middle one, index itemCount / 2.
                boolean hasTri = itemCount == 2;

                if (paths[0] == null) {
                    if (hasTri) {
                        triX = (itemEnds[0] + 0) / 2;
                    }

                    paths[0] = new Path();

                    // Segments stop 1 pixel short of each boundary, which leaves room for the
                    // white divider lines.
                    paths[0].moveTo(itemEnds[0] - 1, bodyTop);

                    if (hasTri && triPos == UP) {
                        paths[0].lineTo(triX - this.triHeight / 2, bodyTop);
                        // An upward pointer reaches y 0, the top of the view, above bodyTop.
                        paths[0].lineTo(triX, 0);
                        paths[0].lineTo(triX + this.triHeight / 2, bodyTop);
                    }

                    paths[0].lineTo(this.radius, bodyTop);

                    RectF oval = new RectF(0, bodyTop, this.radius * 2, bodyTop + this.radius * 2);
                    // The path runs left along the top, then turns 90° counter-clockwise through
                    // the top-left corner, down the left edge, and round the bottom-left corner.
                    paths[0].arcTo(oval, -90, -90);

                    paths[0].lineTo(0, bodyBottom - this.radius);

                    oval = new RectF(0, bodyBottom - this.radius * 2, this.radius * 2, bodyBottom);
                    paths[0].arcTo(oval, -180, -90);

                    if (hasTri && triPos == DOWN) {
                        paths[0].lineTo(triX + this.triHeight / 2, bodyBottom);
                        // A downward pointer ends triHeight below the body. The base spans triX ±
                        // triHeight / 2.
                        paths[0].lineTo(triX, bodyBottom + triHeight);
                        paths[0].lineTo(triX - this.triHeight / 2, bodyBottom);
                    }

                    paths[0].lineTo(itemEnds[0] - 1, bodyBottom);
                    paths[0].close();
                }
            } else if (i == (itemCount - 1)) {
                if (paths[itemCount - 1] == null) {
                    paths[itemCount - 1] = new Path();

                    paths[itemCount - 1].moveTo(itemEnds[itemCount - 2] + 1, bodyTop);
                    paths[itemCount - 1].lineTo(viewWidth - this.radius, bodyTop);

                    RectF oval = new RectF(viewWidth - this.radius * 2, bodyTop, viewWidth, bodyTop + this.radius * 2);
                    // Mirror of the first segment: clockwise arcs round the top-right and
                    // bottom-right corners at viewWidth.
                    paths[itemCount - 1].arcTo(oval, -90, 90);

                    paths[itemCount - 1].lineTo(viewWidth, bodyBottom - this.radius);

                    oval = new RectF(viewWidth - this.radius * 2, bodyBottom - this.radius * 2, viewWidth, bodyBottom);
                    paths[itemCount - 1].arcTo(oval, 0, 90);

                    paths[itemCount - 1].lineTo(itemEnds[itemCount - 2] + 1, bodyBottom);
                    paths[itemCount - 1].close();
                }
            } else {
                // For 3 segments this is index 1, for 4 or 5 it is index 2. With 2 segments, index
                // 1 is the last one, handled above without a pointer.
                boolean hasTri = i == (itemCount / 2);

                if (paths[i] == null) {
                    if (hasTri) {
                        triX = (itemEnds[i - 1] + itemEnds[i]) / 2;
                    }

                    paths[i] = new Path();
                    paths[i].moveTo(itemEnds[i - 1] + 1, bodyTop);

                    if (hasTri && triPos == UP) {
                        paths[i].lineTo(triX - this.triHeight / 2, bodyTop);
                        paths[i].lineTo(triX, 0);
                        paths[i].lineTo(triX + this.triHeight / 2, bodyTop);
                    }

                    paths[i].lineTo(itemEnds[i] - 1, bodyTop);
                    paths[i].lineTo(itemEnds[i] - 1, bodyBottom);

                    if (hasTri && triPos == DOWN) {
                        paths[i].lineTo(triX + this.triHeight / 2, bodyBottom);
                        paths[i].lineTo(triX, bodyBottom + triHeight);
                        paths[i].lineTo(triX - this.triHeight / 2, bodyBottom);
                    }

                    paths[i].lineTo(itemEnds[i - 1] + 1, bodyBottom);
                    paths[i].close();
                }
            }

            // Pressed segments use the same dark colour at reduced alpha. Labels and dividers are
            // opaque white.
            paint.setColor(pressed[i] ? 0x99050505 : 0xff050505);
            canvas.drawPath(paths[i], paint);
            paint.setColor(0xffffffff);

            // The label starts at its segment's left boundary plus horizontalPadding, on the
            // shared baseline.
            canvas.drawText(labels[i], 0, labels[i].length(), (i == 0 ? 0 : itemEnds[i - 1]) + this.horizontalPadding, textBaseline, paint);

            if (i != itemCount - 1) {
                paint.setColor(0xffffffff);
                paint.setStrokeWidth(2);
                // Drawn on the boundary itself, in the gap left by the 1-pixel insets.
                canvas.drawLine(itemEnds[i], bodyTop, itemEnds[i], bodyBottom, paint);
            } else {
                break;
            }
        }
    }

    public void getDrawTextInfo() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(DisplayUtil.getRegularTypeface(getContext()));
        paint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // For font metrics top -30 and bottom 8 with padding 22, the body is 38 + 44 = 82 high.
        this.bodyHeight = (int) (fontMetrics.bottom - fontMetrics.top) + this.verticalPadding * 2;

        // ascent is negative, so subtracting it moves the baseline below the padding. With ascent
        // -26 that is 48, or 73 when a 25-pixel pointer sits on top.
        textBaseline = (int) (this.verticalPadding - fontMetrics.ascent + (triPos == UP ? triHeight : 0));
    }

    public float getStringWidth(String str, float size) {
        Paint paint = new Paint();
        paint.setTypeface(DisplayUtil.getRegularTypeface(getContext()));
        paint.setTextSize(size);
        // Uses the same typeface as drawing, so measured widths match the drawn labels.
        return paint.measureText(str);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View.OnClickListener lastClickListener = null;
        int x = (int) ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The first boundary the x lies left of picks the segment. With itemEnds [96] and
                // x = 150, the loop ends at i = 1 and marks the last segment.
                int i = 0;
                for (; i < itemCount-1; i++) {
                    if (x < itemEnds[i]) {
                        pressed[i] = true;
                        break;
                    }
                }
                if (i == itemCount-1) {
                    pressed[i] = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release fires the listener of whichever segment was pressed at down, wherever
                // the finger lifts. Moves do not clear the pressed state; a cancel clears it
                // without firing.
                for (i = 0; i < itemCount; i++) {
                    // Only one entry can be set by a down, so at most one listener is picked. A
                    // null entry in listeners fires nothing.
                    if (pressed[i]) {
                        lastClickListener = listeners[i];
                        pressed[i] = false;
                    }
                }
                break;
        }
        // Redraws for every action, so the pressed shading appears and clears.
        invalidate();

        // Only an up fires the click, after the pressed state has been cleared.
        if (ev.getAction() == MotionEvent.ACTION_UP && lastClickListener != null) {
            lastClickListener.onClick(this);
        }
        // Always consumes the event, so the view receives the rest of the gesture.
        return true;
    }

    @Override
    protected void onMeasure(int wmeasureSpec, int hmeasureSpec) {
        // The measure specs are ignored. The size is always the summed segment width by body plus
        // pointer height.
        setMeasuredDimension(viewWidth, bodyHeight + triHeight);
    }

    public int getViewWidth() {
        return this.viewWidth;
    }

    public int getViewHeight() {
        return this.bodyHeight + triHeight;
    }
}
