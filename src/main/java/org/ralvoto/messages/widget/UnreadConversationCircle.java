/*
 * An ImageView that paints a filled, anti-aliased circle beneath its image. The circle's center
 * and radius are computed once, at inflation, from the layout_width and layout_height attributes.
 * setCircleColor changes the fill for later draws.
 */
package org.ralvoto.messages.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.ralvoto.messages.util.MessageUtils2;

public class UnreadConversationCircle extends ImageView {

	private int width;
	private int height;
	private int centerX, centerY;
	private int radius;
	private final Paint paint = new Paint();
	/**
	 * Opaque blue, RGB (0, 122, 255).
	 */
	private int circleColor = Color.rgb(0, 122, 255);
	private Context context;

	/**
	 * Built from code with only a Context, context is never stored and initFromAttributes never
	 * runs, so center and radius stay 0 and the circle has no size.
	 */
	public UnreadConversationCircle(Context context) {
	    super(context);
    }

	public UnreadConversationCircle(Context context, AttributeSet attrs) {
    	super(context, attrs);
		this.context = context;
        initFromAttributes(attrs);
    }

    public UnreadConversationCircle(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	this.context = context;
        initFromAttributes(attrs);
    }

    private void initFromAttributes(AttributeSet attrs) {
		// Width and height are the layout size in pixels; wrap_content, match_parent or no size
		// fall back to 10dp.
		TypedArray size = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.layout_width, android.R.attr.layout_height });
		width = size.getLayoutDimension(0, 0) > 0 ? size.getLayoutDimension(0, 0) : MessageUtils2.dpToPx(context, 10.0F);
		height = size.getLayoutDimension(1, 0) > 0 ? size.getLayoutDimension(1, 0) : MessageUtils2.dpToPx(context, 10.0F);
		size.recycle();
		// The scroll offsets read here are normally 0, so the center is (width/2, height/2). For
		// example, a 40 x 30 px layout gives a center of (20, 15).
		int beginX = this.getScrollX();
		int endX = beginX + width;
		int beginY = this.getScrollY();
		int endY = beginY + height;
		centerX = (beginX + endX) / 2;
		centerY = (beginY + endY) / 2;
		// The radius comes from the width only. With 40 x 30 px the radius is 20, which exceeds
		// the half-height of 15, so the circle reaches past the top and bottom edges.
		radius = width / 2;
    }

    @Override
    public void onDraw(Canvas canvas) {
    	paint.setStyle(Paint.Style.FILL);
    	paint.setAntiAlias(true);
    	paint.setColor(circleColor);
        canvas.drawCircle(centerX, centerY, radius, paint);
        // The image is drawn after the circle, so it appears on top of it.
        super.onDraw(canvas);
    }

	public void setCircleColor(int circleColor) {
    	this.circleColor = circleColor;
    }
}
