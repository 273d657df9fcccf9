/*
 * Draws a digit key of the lock pad: the cell's value is centred in its bounds in the key colour,
 * sized from the cell width. While pressed, the key is covered by a filled rectangle in the
 * pressed colour.
 */
package cn.belrotor.ioslikeui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Locale;

final class NumberCell extends LockCell {

    final IPhoneLockPasswordView lockView3;
    private final Rect textBounds;

    public NumberCell(IPhoneLockPasswordView lockView, int oid, int ext, int val) {
        super(lockView, oid, ext, val, true);
        textBounds = new Rect();
        this.lockView3 = lockView;
    }

    @Override
    final void draw(Canvas canvas) {
        lockView3.paint.setTextAlign(Paint.Align.CENTER);
        // The text scales with the cell; a 120 pixel wide cell with ratio 0.5 gets 60 pixel text.
        lockView3.paint.setTextSize(bounds.width() * lockView3.textSizeRatio);

        String text = String.format(Locale.US, "%d", value);
        // The measured text height is used below to move the baseline down by half, so the digits
        // sit centred vertically.
        lockView3.paint.getTextBounds(text,
                0, text.length(), textBounds);

        lockView3.paint.setStyle(Paint.Style.FILL);
        lockView3.paint.setColor(lockView3.keyColor);
        canvas.drawText(String.format("%d", value),
                bounds.left + bounds.width() / 2,
                bounds.top + bounds.height() / 2 + textBounds.height() / 2, lockView3.paint);

        // The pressed overlay is drawn after the text, so it lies on top of the digit.
        if (highlighted) {
            lockView3.paint.setStyle(Paint.Style.FILL);
            lockView3.paint.setColor(lockView3.pressedColor);
            canvas.drawRect(bounds, lockView3.paint);
        }
    }
}
