/*
 * Draws any View inline in text as an image. The view is wrapped in a padded FrameLayout. Each
 * time a drawable is requested, the frame is measured at its natural size and laid out, and its
 * drawing cache is wrapped in a BitmapDrawable. getSize then reshapes the line metrics so the span
 * sits two thirds above the baseline and one third below it.
 */
package org.ralvoto.messages.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.view.View;
import android.widget.FrameLayout;

public class ViewDrawableSpan extends DynamicDrawableSpan {

private final Resources resources;
	
	public final FrameLayout frame; 
	public final View view;
	/**
	 * UNSPECIFIED with size 0 lets the frame take whatever size its content asks for.
	 */
	private final int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

	
	public ViewDrawableSpan(Context context, View view){
		resources = context.getResources();
		this.view = view;
		frame = new FrameLayout(context);
		frame.addView(view);
		frame.setDrawingCacheEnabled(true);
		frame.setPadding(RecipientsEditor.mLeftOrRightPad, RecipientsEditor.mTopOrBottomPad,
				RecipientsEditor.mLeftOrRightPad, RecipientsEditor.mTopOrBottomPad);
	}
    
	@Override
	public Drawable getDrawable() {
		frame.measure(measureSpec, measureSpec);
		int w = frame.getMeasuredWidth();
		int h = frame.getMeasuredHeight();
		
		frame.layout(0, 0, w, h);
		Bitmap bitmap = frame.getDrawingCache();
		
		Drawable drawable = new BitmapDrawable(resources, bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
	}
	
	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
			Paint.FontMetricsInt fm) {
		int size = super.getSize(paint, text, start, end, fm);
		if(fm != null){
			// For example, bottom 10 and ascent -50 give a height of 60, so ascent becomes -40 and
			// descent becomes 20.
			int height = fm.bottom - fm.ascent;
			fm.ascent = -(int) (height / 3.0f * 2);
			fm.descent = (int)(height / 3.0f *1);
			fm.top = fm.ascent;
			fm.bottom = fm.descent;
		}
		return size;
	}

}
