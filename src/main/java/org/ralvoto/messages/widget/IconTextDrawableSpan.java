/*
 * Renders an inflated layout with an icon and two lines of text into a bitmap and uses it as an
 * inline drawable span. The constructor fills the views once and fixes the width. getDrawable
 * measures the container at that exact width with an unconstrained height, lays it out, and wraps
 * its drawing cache in a BitmapDrawable. A label string can be stored alongside the span and read
 * back.
 */
package org.ralvoto.messages.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.view.LayoutInflater;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.ralvoto.messages7.R;

public class IconTextDrawableSpan extends DynamicDrawableSpan {

	/**
	 * An unspecified spec with size 0 lets the height grow to whatever the content needs.
	 */
	private static final int unspecifiedMeasureSpec = MeasureSpec.makeMeasureSpec(
			0, MeasureSpec.UNSPECIFIED);
	private final LinearLayout container;
	private final ImageView iconView;
	private final TextView primaryView;
	private final TextView secondaryView;

	private final Context context;
	private final Resources resources;
	private final int measureSpec;
	
	private String label;

	public IconTextDrawableSpan(Context context,
			int icon, String primaryText, String secondaryText, int width) {
		this.context = context;
		resources = this.context.getResources();
		LayoutInflater inflater = LayoutInflater.from(this.context);
		container = (LinearLayout) inflater.inflate(R.layout.widget_drawable_span, null);

		iconView = (ImageView) container.findViewById(R.id.span_widget_iv);
		iconView.setImageResource(icon);
		primaryView = (TextView) container.findViewById(R.id.span_widget_tv1);
		primaryView.setText(primaryText);
		secondaryView = (TextView) container.findViewById(R.id.span_widget_tv2);
		secondaryView.setText(secondaryText);

		// The cache lets getDrawable take the laid-out views as a bitmap.
		container.setDrawingCacheEnabled(true);
		measureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
	}

	@Override
	public Drawable getDrawable() {
		// The container is never attached to a window, so it must be measured and laid out by hand
		// before its cache holds the current content.
		container.measure(measureSpec, unspecifiedMeasureSpec);
		int containerWidth = container.getMeasuredWidth();
		int containerHeight = container.getMeasuredHeight();
		container.layout(0, 0, containerWidth, containerHeight);
		Bitmap bitmap = container.getDrawingCache();
		Drawable image = new BitmapDrawable(resources, bitmap);
		// The bounds equal the bitmap's own size, so the span's size in the text follows the
		// measured layout.
		image.setBounds(0, 0, image.getIntrinsicWidth(),
				image.getIntrinsicHeight());
		return image;
	}
	
	/**
	 * Returns the label stored in the span.
	 * 
	 * @return label of target
	 */
	public final String getLabel() {
		return label;
	}

	/**
	 * Save label of target into the span.
	 * 
	 * @param label
	 *            label of target
	 */
	public final void setLabel(String label) {
		this.label = label;
	}
}
