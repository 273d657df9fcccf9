/*
 * Draws a dark translucent overlay and uses XOR to cut a ring and a pie-shaped wedge into it. The
 * wedge sweeps clockwise from the top as progress grows. The size comes only from
 * setViewOriginalRect, not from measurement, so with width and height still 0 nothing visible is
 * drawn. The two setters store progress and request a redraw, one from the UI thread and one from
 * any thread.
 */
package org.ralvoto.messages.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {
	private int maxProgress = 100;
	private int progress = 30;
	private int viewWidth;
	private int viewHeight;

	Paint paint = new Paint();

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewOriginalRect(int w,int h){
		viewHeight = h;
		viewWidth = w;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setXfermode(null);
		canvas.drawColor(Color.TRANSPARENT);
		
		// For w=100 and h=100, r is 70. The ring's outer edge spans 15..85, and middleRect, inset
		// by 6 on each side, spans 21..79.
		int w = viewWidth,h = viewHeight;
		int r = (int)(0.7f * w);
		
		RectF bgRect = new RectF(0,0,viewWidth,viewHeight);
		RectF middleRect = new RectF((w - r)/2 + 6 , (h - r)/2 + 6
				, (w - r)/2 + r - 6 , (h - r)/2 + r - 6);
		
		// Drawing goes into an offscreen layer, so the XOR modes below combine only with this
		// view's own pixels.
		int save = canvas.saveLayer(bgRect, paint,
                Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		
		paint.setColor(0xcc000000);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        canvas.drawRect(bgRect,paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        paint.setColor(Color.WHITE);

        int iSaveCount = canvas.saveLayer(new RectF((w-r)/2,(h-r)/2,
        		(w-r)/2 + r,(h-r)/2 + r), paint,
                Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        // Two white circles whose radii differ by 6 are XOR'd together, leaving only a 6 px ring.
        // The inner layer is XOR-composited onto the dark rectangle when it is restored.
        canvas.drawCircle(w/2, h/2, r/2.0f, paint);
        canvas.drawCircle(w/2, h/2, r/2.0f - 6, paint);
        
        canvas.restoreToCount(iSaveCount);
        
        // progress is treated as a percentage of a full circle
        float angle = progress * 3.6f;
        
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));

	    // An angle of 270 degrees is the top of the oval in Android's arc convention. For example,
	    // progress 25 gives a 90-degree wedge that ends at three o'clock.
	    canvas.drawArc(middleRect, 270, angle, true, paint); 
        canvas.restoreToCount(save);
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(int max) {
		this.maxProgress = max;
	}


	/**
	 * Must be called on the UI thread; invalidate schedules onDraw there.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	/**
	 * postInvalidate lets a background thread request the redraw.
	 */
	public void setProgressNotInUiThread(int progress){
		this.progress = progress;
		this.postInvalidate();
	}
	
}
