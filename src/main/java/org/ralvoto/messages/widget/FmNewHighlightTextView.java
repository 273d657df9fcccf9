/*
 * Draws one fixed string resource with its own paint, whose grey-white-grey linear gradient slides
 * sideways frame by frame so a light band sweeps across the text. init measures the text and
 * builds the shader and the sweep limits. onDraw advances the shader matrix at most once per 10 ms
 * and, while highlighting is on, calls invalidate to request the next frame. stopHighlight parks
 * the band left of the text; startHighlight resumes the sweep from the current offset.
 */
package org.ralvoto.messages.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.ralvoto.messages7.R;

public class FmNewHighlightTextView extends TextView {

    private int gradientWidth = 0;

    private Paint paint;

    private Rect textBounds;

    private Paint.FontMetrics fontMetrics;

    private int scrollStep = 0;

    private long lastFrameTime = 0L;

    private int offset = 0;

    private boolean highlighting;

    private int startOffset = 0;

    private int endOffset = 0;

    Matrix matrix = new Matrix();

    public FmNewHighlightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FmNewHighlightTextView(Context context) {
        super(context);
        init();
    }

    private void init(){
        setText(getContext().getResources().getString(R.string.em_slice_to_cancel_record));
        setTextSize(16);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(getTextSize());
        paint.setColor(0xFF565656);
        String s = getText().toString();
        textBounds = new Rect();
        paint.getTextBounds(s, 0, s.length(), textBounds);
        gradientWidth = dip2px(getContext(), 100);
        scrollStep = dip2px(getContext(), 4);
        // CLAMP extends the end colours past the 100 dp band, so text outside the band draws in
        // flat grey.
        LinearGradient linearGradient = new LinearGradient(0, 0,gradientWidth,0,
                new int[]{0xFF565656,0xFFFFFFFF,0xFF565656},new float[]{0.0f,0.5f,1.0f},
                Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
        fontMetrics = paint.getFontMetrics();
        lastFrameTime = System.nanoTime();
        // The band travels from fully left of the text to fully right of it. With bounds 0..300
        // and a 300 px band it runs from -300 to 600, which is 75 steps of 12 px, so a sweep takes
        // at least 750 ms. The first sweep starts at offset 0.
        startOffset = textBounds.left - gradientWidth;
        endOffset = textBounds.right + gradientWidth;
        highlighting = true;
        setPadding(dip2px(getContext(), 18), 0, dip2px(getContext(), 18), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = System.nanoTime();
        long duration = TimeUnit.MILLISECONDS.convert(now - lastFrameTime,TimeUnit.NANOSECONDS);
        // Advancing only after 10 ms have passed ties the band's speed to elapsed time rather than
        // to how often draw runs. The offset wraps to startOffset once it passes endOffset.
        if (highlighting && duration >= 10){
            lastFrameTime = now;
            if (offset > endOffset) offset = startOffset;
            matrix.setTranslate(offset, 0);
            offset += scrollStep;
            paint.getShader().setLocalMatrix(matrix);
        }

        // Shift binds looser than minus, so this is (height minus text height) / 2: a 120 px view
        // with 40 px text puts the text top at 40.
        int y = (getHeight() - (int)(fontMetrics.bottom-fontMetrics.top) >> 1 );
        String s = getContext().getResources().getText(R.string.em_slice_to_cancel_record).toString();

        canvas.save();
        canvas.translate(getPaddingLeft(),y+getPaddingTop());
        // Using -ascent as the baseline puts the top of the glyphs at the translated origin.
        canvas.drawText(s, 0, -fontMetrics.ascent, paint);
        canvas.restore();

        // Continuous redrawing is what drives the animation, and it halts once highlighting is
        // false.
        if (highlighting) invalidate();
    }

    public void stopHighlight() {
        if (highlighting){
            highlighting = false;
            // Parking the shader at startOffset puts the whole band left of the text, so the text
            // draws in grey.
            matrix.setTranslate(startOffset, 0);
            paint.getShader().setLocalMatrix(matrix);
            invalidate();
        }
    }

    public void startHighlight() {
        if (!highlighting){
            highlighting = true;
            invalidate();
        }
    }

    @Override
    public boolean onSetAlpha(int arg0) {
        setTextColor(getTextColors().withAlpha(arg0));
        paint.setColor(Color.argb(arg0, Color.red(0xFF565656), Color.green(0xFF565656), Color.green(0xFF565656)));
        return true;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 4 dp at density 2.625 is 10.5,
        // which gives 11 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Drops textBounds and matrix. onDraw and stopHighlight both use matrix, so neither may run
     * afterwards.
     */
    public void onDescory(){
        if(textBounds != null){
            textBounds.setEmpty();
            textBounds = null;
        }
        matrix = null;
    }
}
