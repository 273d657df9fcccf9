/*
 * Draws one entry slot of the lock view: it always clears its bounds to the background colour,
 * then, only while active, draws a centred filled circle.
 */
package cn.belrotor.ioslikeui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

final class DotCell extends LockCell {

    final IPhoneLockPasswordView view2;
    /**
     * Reused on every draw so that drawing does not allocate.
     */
    private final RectF circleRect = new RectF();

    public DotCell(IPhoneLockPasswordView view, int oid, int val) {
        super(view, oid, -1, val, false);
        this.view2 = view;
    }

    @Override
    final void draw(Canvas canvas) {
        this.view2.paint.setStyle(Paint.Style.FILL);
        this.view2.paint.setColor(view2.backgroundColor);
        canvas.drawRect(bounds, this.view2.paint);

        if (active) {
            int dotSize;
            // The dot is sized from the shorter side so it always fits; for bounds 100 by 80 and
            // ratio 0.25 it is 20 pixels, placed 40 in from the left and 30 down from the top.
            if (bounds.width() <= bounds.height())
                dotSize = (int) (bounds.width() * this.view2.dotRatio);
            else
                dotSize = (int) (bounds.height() * this.view2.dotRatio);
            circleRect.left = bounds.left + (bounds.width() - dotSize) / 2;
            circleRect.top = bounds.top + (bounds.height() - dotSize) / 2;
            circleRect.right = circleRect.left + dotSize;
            circleRect.bottom = circleRect.top + dotSize;
            this.view2.paint.setStyle(Paint.Style.FILL);
            this.view2.paint.setColor(view2.foregroundColor);
            canvas.drawArc(circleRect, 0, 360, true, this.view2.paint);
        }
    }
}
