/*
 * Draws an emoji drawable inside text, raised by a pixel offset and painted with a chosen alpha.
 */
package mobi.ralvoto.emoji.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * A subclass of {@link ImageSpan} used for emoji rendering in TextView, drawn with a vertical
 * offset and an alpha value.
 */
public final class EmojiSpan extends ImageSpan {
    private int verticalOffset = 0;
    private int alpha = 255;

    public EmojiSpan(Drawable drawable, int pixels, int alpha) {
        // 0 is ALIGN_BOTTOM, so both constructors bottom-align the image.
        super(drawable, 0);
        this.verticalOffset = pixels;
        this.alpha = alpha;
    }

    public EmojiSpan(Drawable drawable, int pixels) {
        this(drawable, pixels, 255);
    }

    @Override
    public final void draw(Canvas canvas, CharSequence text, int start, int end, float x,
            int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();

        // Example: a line bottom of 60, a drawable bounds bottom of 48 and an offset of 4 give
        // transY 8, so the image sits 4 px above the line bottom.
        int transY = bottom - b.getBounds().bottom - verticalOffset;
        if (mVerticalAlignment == ALIGN_BASELINE) {
            int len = text.length();
            for (int i = 0; i < len; i++) {
                char c = text.charAt(i);
                // In baseline mode the image rises by the font's descent as soon as any letter or
                // digit appears anywhere in the text.
                if (Character.isLetterOrDigit(c)) {
                    transY -= paint.getFontMetricsInt().descent;
                    break;
                }
            }
        }

        canvas.translate(x, transY);

        b.setAlpha(alpha);
        b.draw(canvas);
        canvas.restore();
        // Alpha is reset to 255 after drawing, so this Drawable object starts opaque on its next
        // draw.
        b.setAlpha(255);
    }
}
