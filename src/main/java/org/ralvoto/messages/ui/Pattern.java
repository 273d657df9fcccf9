package org.ralvoto.messages.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots to draw a pattern on with one finger. When the finger is lifted, the
 * touched dots go to the listener in their order, e.g. "0,4,8".
 */
public class Pattern extends View {
    private static final int SIZE = 3;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> selected = new ArrayList<Integer>();
    private PatternCompleteListener listener;
    private float touchX = -1;
    private float touchY = -1;

    public Pattern(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.GRAY);
        linePaint.setColor(Color.rgb(0x00, 0x7a, 0xff));
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnCompleteListener(PatternCompleteListener listener) {
        this.listener = listener;
    }

    /** Forgets the drawn pattern. */
    public void clear() {
        selected.clear();
        touchX = -1;
        touchY = -1;
        invalidate();
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float centerX(int index) {
        return getPaddingLeft() + cellWidth() * (index % SIZE + 0.5f);
    }

    private float centerY(int index) {
        return getPaddingTop() + cellHeight() * (index / SIZE + 0.5f);
    }

    private float radius() {
        return Math.min(cellWidth(), cellHeight()) / 6;
    }

    /** The dot under (x, y), or -1. */
    private int dotAt(float x, float y) {
        float hit = radius() * 2;
        for (int i = 0; i < SIZE * SIZE; i++) {
            if (Math.abs(x - centerX(i)) <= hit && Math.abs(y - centerY(i)) <= hit) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                selected.clear();
                // fall through
            case MotionEvent.ACTION_MOVE: {
                int dot = dotAt(event.getX(), event.getY());
                if (dot >= 0 && !selected.contains(Integer.valueOf(dot))) {
                    selected.add(Integer.valueOf(dot));
                }
                touchX = event.getX();
                touchY = event.getY();
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                touchX = -1;
                touchY = -1;
                invalidate();
                if (!selected.isEmpty() && listener != null) {
                    StringBuilder order = new StringBuilder();
                    for (int i = 0; i < selected.size(); i++) {
                        if (i > 0) {
                            order.append(',');
                        }
                        order.append(selected.get(i).intValue());
                    }
                    listener.onComplete(order.toString());
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                clear();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = radius();
        linePaint.setStrokeWidth(r / 2);
        for (int i = 1; i < selected.size(); i++) {
            int from = selected.get(i - 1).intValue();
            int to = selected.get(i).intValue();
            canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), linePaint);
        }
        if (!selected.isEmpty() && touchX >= 0) {
            int last = selected.get(selected.size() - 1).intValue();
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
        }
        for (int i = 0; i < SIZE * SIZE; i++) {
            boolean on = selected.contains(Integer.valueOf(i));
            canvas.drawCircle(centerX(i), centerY(i), on ? r * 1.3f : r, on ? linePaint : dotPaint);
        }
    }
}
