/*
 * Draws a vertical index strip (a star, A–Z and #) spread evenly down the view's height and
 * reports the entry under the finger to a TouchLetterListener. dispatchTouchEvent turns the touch
 * y into an index into LETTERS, stores it as selectedIndex and redraws, and onDraw renders that
 * entry in bold. Lifting the finger clears the selection.
 */
package org.ralvoto.messages.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.ralvoto.messages7.R;

public class MyLetterView extends View {

    /**
     * Defaults to 20 px and is replaced by the dimension resource only in the two-argument
     * constructor; density is likewise set only there.
     */
    private int textSize = 20;//A-Z
    private boolean touching = false;
    private final Context context;
    float density;

    public MyLetterView(Context context) {
        super(context);
        this.context = context;
    }

    public MyLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        textSize = this.context.getResources().getDimensionPixelSize(R.dimen.a_z_text_size);
        density = getResources().getDisplayMetrics().density;
    }

    public MyLetterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public static String[] LETTERS = new String[] { "★", "A", "B", "C", "D", "E",
            "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X", "Y", "Z","#" };

    int selectedIndex = -1;

    Paint paint = new Paint();
    Paint overlayPaint = new Paint();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        canvas.drawColor(Color.WHITE);

        if (touching) {
            overlayPaint.setStyle(Paint.Style.FILL);
            overlayPaint.setColor(Color.parseColor("#767d86"));
            overlayPaint.setAlpha(153);
            overlayPaint.setAntiAlias(true);
        }
        // Integer division gives each entry an equal slot, e.g. a height of 560 over 28 entries
        // gives 20 px, and entry i has its baseline at 20 * (i + 1); any leftover pixels stay
        // empty at the bottom.
        int singleHeight = height / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(Color.parseColor("#3399ff"));
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            if (i == selectedIndex) {
                paint.setColor(Color.parseColor("#3399ff"));
                paint.setFakeBoldText(true);
            }
            // Centers each entry horizontally by its measured width.
            float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(LETTERS[i], xPos, yPos, paint);
            // The paint is reset after each entry so bold does not carry over, which is why color,
            // antialias and size are set again on every pass.
            paint.reset();
        }

    }

    TouchLetterListener listener;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        final int action = event.getAction();
        final float y = event.getY();
        final int oldSelectedIndex = selectedIndex;
        final TouchLetterListener myListener = listener;
        // Maps y to an entry, e.g. height 560 and y 100 give (100 / 560) * 28 = 5, which is "E".
        final int currentIndex = (int)((y / getHeight()) * LETTERS.length);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                if (oldSelectedIndex != currentIndex) {
                    if (myListener != null) {
                        if (currentIndex >= 0 && currentIndex < LETTERS.length) {
                            myListener.onTouchingLetterChanged(LETTERS[currentIndex]);
                            selectedIndex = currentIndex;
                            invalidate();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (oldSelectedIndex != currentIndex) {
                    if (myListener != null) {
                        // Unlike ACTION_DOWN, a move only reports indices from 1 up, so the star
                        // entry is reported only when first pressed.
                        if (currentIndex > 0 && currentIndex < LETTERS.length) {
                            myListener.onTouchingLetterChanged(LETTERS[currentIndex]);
                            selectedIndex = currentIndex;
                            invalidate();// redraw
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                selectedIndex = -1;
                invalidate();
                break;
            default:
                // nothing to do
        }

        // Returning true without calling super consumes every event here, so the framework never
        // reaches onTouchEvent for this view.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOnTouchingLetterChangedListener(TouchLetterListener listener) {
        this.listener = listener;
    }

}
