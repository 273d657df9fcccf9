package cn.belrotor.ioslikeui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * iOS style passcode pad: a row of four dots over a 4 x 3 keypad of digits with a delete key.
 * A digit fills the next dot, delete empties the last filled one. The cells draw themselves
 * with this view's paint and colours.
 */
public class IPhoneLockPasswordView extends View {

    private static final int DOTS = 4;
    private static final int EMPTY = -9999;

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int backgroundColor = Color.WHITE;
    int foregroundColor = Color.BLACK;
    int keyColor = Color.rgb(0x33, 0x33, 0x33);
    int pressedColor = Color.argb(0x40, 0x00, 0x00, 0x00);
    float textSizeRatio = 0.4f;
    float dotRatio = 0.3f;
    float deleteScale = 0.5f;
    float deleteAspectRatio = 1.5f;
    float crossRatio = 0.4f;
    float crossStrokeWidth = 3f;

    private final LockCell[] dots = new LockCell[DOTS];
    private final LockCell[] keys = new LockCell[11];
    private LockCell pressed;
    private int entered;

    public IPhoneLockPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < DOTS; i++) {
            dots[i] = new DotCell(this, i, EMPTY);
        }
        // keys 1..9, then 0, then delete
        for (int i = 0; i < 10; i++) {
            int value = i == 9 ? 0 : i + 1;
            keys[i] = new NumberCell(this, DOTS + i, value, value);
        }
        keys[10] = new CrossCell(this);
        for (int i = 0; i < DOTS; i++) {
            dots[i].view = this;
            dots[i].active = false;
        }
        for (int i = 0; i < keys.length; i++) {
            keys[i].view = this;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int rowHeight = h / 5;
        int dotWidth = w / (DOTS + 2);
        for (int i = 0; i < DOTS; i++) {
            dots[i].setBounds(dotWidth * (i + 1), 0, dotWidth, rowHeight);
        }
        int keyWidth = w / 3;
        for (int i = 0; i < 9; i++) {
            keys[i].setBounds(keyWidth * (i % 3), rowHeight * (1 + i / 3), keyWidth, rowHeight);
        }
        keys[9].setBounds(keyWidth, rowHeight * 4, keyWidth, rowHeight);
        keys[10].setBounds(keyWidth * 2, rowHeight * 4, keyWidth, rowHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        for (int i = 0; i < DOTS; i++) {
            dots[i].draw(canvas);
        }
        for (int i = 0; i < keys.length; i++) {
            keys[i].draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            pressed = keyAt(x, y);
            if (pressed != null) {
                pressed.highlighted = true;
                invalidate(pressed.bounds);
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (pressed != null) {
                pressed.highlighted = false;
                invalidate(pressed.bounds);
                if (pressed == keyAt(x, y)) {
                    press(pressed);
                }
                pressed = null;
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            if (pressed != null) {
                pressed.highlighted = false;
                invalidate(pressed.bounds);
                pressed = null;
            }
            return true;
        default:
            return true;
        }
    }

    private LockCell keyAt(int x, int y) {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].bounds.contains(x, y)) {
                return keys[i];
            }
        }
        return null;
    }

    private void press(LockCell key) {
        if (key instanceof CrossCell) {
            if (entered > 0) {
                entered--;
                dots[entered].setValue(EMPTY);
            }
        } else if (entered < DOTS) {
            dots[entered].setValue(key.value);
            entered++;
        }
    }
}
