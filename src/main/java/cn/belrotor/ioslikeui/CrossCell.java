/*
 * Draws the delete key of the lock pad as a filled pentagon whose point faces left, with an X
 * stroked over its rectangular body. The shape is sized from the cell bounds and the view's delete
 * scale and aspect ratio. All colours and the shared paint come from the owning lock view, so
 * paint style and colour are set again before every draw step.
 */
package cn.belrotor.ioslikeui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

final class CrossCell extends LockCell {

    final IPhoneLockPasswordView lockView2;
    private final Path path;

    public CrossCell(IPhoneLockPasswordView lockView) {
        // Fixed index 15 and extra 10 identify this key, and it is built as interactive, so
        // setValue never changes it.
        super(lockView, 15, 10, 0, true);
        path = new Path();
        this.lockView2 = lockView;
    }

    @Override
    final void draw(Canvas canvas) {
        float btnWidth = bounds.width() * lockView2.deleteScale;
        float btnHeight = bounds.height() * lockView2.deleteScale;
        // Caps the height at width divided by the aspect ratio so the shape never grows taller
        // than that ratio allows; with width 90 and ratio 2 the height is at most 45.
        btnHeight = btnHeight >= btnWidth / lockView2.deleteAspectRatio ? btnWidth / lockView2.deleteAspectRatio : btnHeight;
        // The width is split into a pointed part and a body in the ratio 1 to aspect; with width
        // 90 and ratio 2 the point takes 30 and the body 60.
        float cornerWidth = btnWidth / (lockView2.deleteAspectRatio + 1);
        float thickWidth = btnWidth - cornerWidth;
        float startX = bounds.left + (bounds.width() - btnWidth) / 2;
        float startY = bounds.top + bounds.height() / 2;
        path.reset();
        // The path starts at the left tip, runs along the top and bottom edges of the body, and P5
        // lands back on the tip, which closes the outline.
        path.moveTo(startX, startY);
        //P1
        path.lineTo(startX + cornerWidth, startY - btnHeight / 2);
        //P2
        path.lineTo(startX + cornerWidth + thickWidth, startY - btnHeight / 2);
        //P3
        path.lineTo(startX + btnWidth, startY - btnHeight / 2 + btnHeight);
        //P4
        path.lineTo(startX + btnWidth - thickWidth, startY - btnHeight / 2 + btnHeight);
        //P5
        path.lineTo(startX + btnWidth - thickWidth - cornerWidth, startY - btnHeight / 2 + btnHeight - btnHeight / 2);

        this.lockView2.paint.setStyle(Paint.Style.FILL);
        this.lockView2.paint.setColor(lockView2.keyColor);
        canvas.drawPath(path, this.lockView2.paint);

        this.lockView2.paint.setStyle(Paint.Style.STROKE);
        this.lockView2.paint.setColor(lockView2.foregroundColor);
        this.lockView2.paint.setStrokeWidth(lockView2.crossStrokeWidth);
        // The X covers crossRatio of the body's width and height, centred across the body
        // horizontally and in the cell bounds vertically.
        float crossHalfWidth = thickWidth * lockView2.crossRatio / 2;
        float crossHalfHeight = btnHeight * lockView2.crossRatio / 2;
        float crossStartX = startX + cornerWidth + (thickWidth - crossHalfWidth * 2) / 2;
        float crossStartY = bounds.top + (bounds.height() - crossHalfHeight * 2) / 2;
        canvas.drawLine(crossStartX,
                crossStartY,
                crossStartX + crossHalfWidth * 2,
                crossStartY + crossHalfHeight * 2, this.lockView2.paint);
        canvas.drawLine(crossStartX,
                crossStartY + crossHalfHeight * 2,
                crossStartX + crossHalfWidth * 2,
                crossStartY, this.lockView2.paint);
        // The pressed colour is painted over the whole shape last, so the press tint covers the
        // fill and the X.
        if (highlighted) {
            this.lockView2.paint.setStyle(Paint.Style.FILL);
            this.lockView2.paint.setColor(lockView2.pressedColor);
            canvas.drawPath(path, this.lockView2.paint);
        }
    }

}
