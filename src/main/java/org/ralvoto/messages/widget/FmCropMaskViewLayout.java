/*
 * Dims a screen-sized rectangle with a translucent black layer, leaving a centered window clear,
 * for use as a crop mask. init sizes the rectangle from the display's short and long sides and
 * builds a circular window path. onDraw clips that path out and fills the rest. reDrawSquare
 * widens the padding, reruns init and replaces the circle with a square.
 */
package org.ralvoto.messages.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import cn.belrotor.ioslikeui.display.DisplayUtil;
import org.ralvoto.messages.util.MessageUtils2;

public class FmCropMaskViewLayout extends View {
    /**
     * Inset of the window from each side edge, in dp; reDrawSquare raises it to 70, and
     * getWindowPading reports whichever value is current.
     */
    private int windowPading = 20; //dp
    private final Context context;
    private final Paint maskPaint = new Paint();
    private final Rect bounds = new Rect();
    private final Path clipPath = new Path();

    private int screenWidth;
    private int screenHeight;

    public FmCropMaskViewLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public FmCropMaskViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public FmCropMaskViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        screenWidth = DisplayUtil.getShortSide(context);
        screenHeight = DisplayUtil.getLongSide(context);
        bounds.set(0, 0, screenWidth, screenHeight);
        maskPaint.setColor(Color.rgb(0, 0, 0));
        // An alpha of 0xA5 is 165 of 255, so the mask is about 65% opaque over whatever lies
        // beneath.
        maskPaint.setAlpha(0xA5);
        maskPaint.setAntiAlias(true);
        // The radius is half the short side minus the padding: with a 1080 px short side and
        // padding converting to 60 px, the hole has radius 480, centered at (540, screenHeight/2).
        clipPath.addCircle(screenWidth / 2, screenHeight/2, screenWidth / 2
                - MessageUtils2.dpToPx(context, windowPading), Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep both clips from affecting anything drawn after this view.
        canvas.save();
        canvas.clipRect(bounds);
        // 裁剪失败时忽略异常，仍然绘制遮罩
        try {
            canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        } catch (Exception e) {
        }
        canvas.drawRect(bounds, maskPaint);
        canvas.restore();
    }


    /**
     * 画方形裁剪框
     */
    public void reDrawSquare() {
        windowPading = 70;
        init();
        // The square's side is twice this value: with width 1080 and 70 dp converting to 210 px,
        // rnR is 330 and the square spans x from 210 to 870.
        int rnR = (screenWidth / 2)
                - MessageUtils2.dpToPx(context, windowPading);
        int x = (screenWidth / 2) - rnR;
        int y = (screenHeight / 2) - rnR;
        RectF rect = new RectF(x, y, x + rnR * 2, y + rnR * 2);
        // init has just added a fresh circle to the path, so without reset the circle would stay
        // part of the window.
        clipPath.reset();
        clipPath.addRect(rect, Path.Direction.CW);
        invalidate();
    }

    /**
     * 取中间部分padding
     */
    public int getWindowPading() {
        return this.windowPading;
    }
}
