/*
 * Draws small icons with Canvas into new ARGB_8888 bitmaps and wraps them in BitmapDrawable: a
 * white shadowed circle, two right-pointing chevrons and a blue circled plus. Each size first goes
 * through DisplayUtil.scaleToScreen and is then multiplied again by the display density. Every
 * call allocates a fresh bitmap, and nothing is cached between calls.
 */
package cn.belrotor.ioslikeui.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import cn.belrotor.ioslikeui.R;

public final class IconDrawables {
	/**
	 * Black at alpha (int)(256 × 0.2) = 51. It is used both for the drop shadow and for the
	 * outline ring.
	 */
	private static final int shadowColor = Color.argb((int)(256*0.2),0,0,0);
	
	/**
	 * Returns null instead of throwing if allocating the bitmap fails with an error or exception.
	 */
	private static Bitmap createCircleBitmap(Context context) {
		Bitmap circleBitmap = null;
		Paint paint = new Paint();
		
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		paint.setColor(0xFFFFFFFF);
		paint.setStrokeWidth(1f);
		
		float scale = context.getResources().getDisplayMetrics().density;
		// At density 2, scaleToScreen(70) gives 70, so the diameter is 140 px, shadowWidth is 14
		// and radius is (140 − 28) / 2 = 56, centred at 70.
		int circleDiameter = (int) (DisplayUtil.scaleToScreen(context, 70) * scale);
		// A 10% margin on each side leaves room for the blurred, downward-offset shadow inside the
		// bitmap.
		int shadowWidth = (int) (circleDiameter * 0.10f);
		float radius = (circleDiameter - shadowWidth * 2) / 2f;
		PointF cc = new PointF();
		cc.set(circleDiameter / 2f, circleDiameter / 2f);
		
		try {
			circleBitmap = Bitmap.createBitmap(circleDiameter, circleDiameter, Bitmap.Config.ARGB_8888);
			
		} catch (OutOfMemoryError e) {
			
		} catch (Exception e) {

		}
		
		if (circleBitmap != null) {
			Canvas canvas = new Canvas(circleBitmap);

			paint.setColor(0xFFFFFFFF);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(1f);
			// With radius 56, the blur is 4.48 and the shadow is shifted 8.96 down, so its lowest
			// edge is near 70 + 56 + 8.96 + 4.48 ≈ 139.4 and stays within the 140 px bitmap.
			paint.setShadowLayer(radius * 0.08f, 0, radius * 0.08f * 2, shadowColor);
			canvas.drawCircle(cc.x, cc.y, radius, paint);
			
			// A second pass strokes a thin ring of the same radius over the fill, with the shadow
			// cleared so the ring casts none.
			paint.setColor(shadowColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1f * scale);
			paint.clearShadowLayer();
			canvas.drawCircle(cc.x, cc.y, radius, paint);
			
			canvas.save();
			canvas.restore();
		}
		
		return circleBitmap;
	}
	
	public static BitmapDrawable createCircleDrawable(Context context) {
		Bitmap circleBitmap = createCircleBitmap(context);
		
		// A failed allocation in createCircleBitmap reaches the caller as null.
		if (circleBitmap != null) {
			return new BitmapDrawable(circleBitmap);
		}
		else {
			return null;
		}
	}
	
	
	/**
	 * Builds a filled right-pointing chevron in the title text colour from resources. Its bitmap
	 * allocation has no try/catch, so an allocation error propagates to the caller.
	 */
	public static BitmapDrawable createTitleArrowDrawable(Context context) {
		Bitmap arrowBitmap = null;
		
		Paint paint = new Paint();
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setAntiAlias(true);
		// This FILL replaces the earlier STROKE, so the outline path below is filled solid.
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1f);
		
		paint.setColor(context.getResources().getColor(R.color.ui7_setting_title_dec_text_color));
		float scale = context.getResources().getDisplayMetrics().density;
		//图标长度
		int arrowLength = (int) (DisplayUtil.scaleToScreen(context, 15) * scale);
		// arrowWidth is the arm thickness, and inset = arrowWidth / √2 is that thickness projected
		// onto each axis of a 45° arm. At density 2 the length is 32, so arrowWidth = 9, inset ≈
		// 6.36 and the height is (int)(2 × 25.64) = 51.
		int arrowWidth = (int) (arrowLength * 0.28125f);
		float inset = (float) Math.sqrt((arrowWidth * arrowWidth / 2f));
		float halfHeight = arrowLength - inset ;
		int heith = (int) (halfHeight * 2);
	
		arrowBitmap = Bitmap.createBitmap(arrowLength, heith, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(arrowBitmap);
		
		PointF bottomInner = new PointF();
		PointF tipOuter = new PointF();
		PointF topOuter = new PointF();
		PointF topInner = new PointF();
		PointF bottomOuter = new PointF();
		PointF tipInner = new PointF();
		
		// The six vertices trace the outer edge from the top, through the tip at the right edge,
		// to the bottom. The inner edge runs back through an inner tip √2 × arrowWidth left of the
		// outer one (≈ 12.73, giving x ≈ 19.27 in the example).
		topOuter.set(inset, 0);
		topInner.set(0, inset);
		tipOuter.set(arrowLength, heith / 2f);
		tipInner.set(arrowLength - (float) Math.sqrt(arrowWidth * arrowWidth * 2), heith / 2f);
		bottomOuter.set(inset, heith);
		bottomInner.set(0, heith - inset);
		
		Path path = new Path();
		path.reset();
		path.moveTo(topOuter.x, topOuter.y);
		path.lineTo(tipOuter.x, tipOuter.y);
		path.lineTo(bottomOuter.x, bottomOuter.y);
		path.lineTo(bottomInner.x, bottomInner.y);
		path.lineTo(tipInner.x, tipInner.y);
		path.lineTo(topInner.x, topInner.y);
		path.lineTo(topOuter.x, topOuter.y);
		path.close();
		
		canvas.drawPath(path, paint);
		canvas.save();
		canvas.restore();
		
		BitmapDrawable result = null;
		if (arrowBitmap != null) {
			result = new BitmapDrawable(arrowBitmap);
		}
		
		return result;
	}
	
	/**
	 * Same chevron geometry as the title arrow, but white, based on 20 units and with a thinner
	 * arm (0.15625 of the length). At density 2 the length is 40, arrowWidth = 6, inset ≈ 4.24 and
	 * the height is (int)(2 × 35.76) = 71.
	 */
	public static BitmapDrawable createArrowDrawable(Context context) {
		Bitmap arrowBitmap = null;
		
		Paint paint = new Paint();
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1f);
		
		paint.setColor(0xFFffffff);

		float scale = context.getResources().getDisplayMetrics().density;
		//图标长度
		int arrowLength = (int) (DisplayUtil.scaleToScreen(context, 20) * scale);
		int arrowWidth = (int) (arrowLength * 0.15625f);
		float inset = (float) Math.sqrt((arrowWidth * arrowWidth / 2f));
		float halfHeight = arrowLength - inset ;
		int heith = (int) (halfHeight * 2);
	
		arrowBitmap = Bitmap.createBitmap(arrowLength, heith, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(arrowBitmap);
		
		PointF bottomInner = new PointF();
		PointF tipOuter = new PointF();
		PointF topOuter = new PointF();
		PointF topInner = new PointF();
		PointF bottomOuter = new PointF();
		PointF tipInner = new PointF();
		
		topOuter.set(inset, 0);
		topInner.set(0, inset);
		tipOuter.set(arrowLength, heith / 2f);
		tipInner.set(arrowLength - (float) Math.sqrt(arrowWidth * arrowWidth * 2), heith / 2f);
		bottomOuter.set(inset, heith);
		bottomInner.set(0, heith - inset);
		
		Path path = new Path();
		path.reset();
		path.moveTo(topOuter.x, topOuter.y);
		path.lineTo(tipOuter.x, tipOuter.y);
		path.lineTo(bottomOuter.x, bottomOuter.y);
		path.lineTo(bottomInner.x, bottomInner.y);
		path.lineTo(tipInner.x, tipInner.y);
		path.lineTo(topInner.x, topInner.y);
		path.lineTo(topOuter.x, topOuter.y);
		path.close();
		
		canvas.drawPath(path, paint);
		canvas.save();
		canvas.restore();
		
		BitmapDrawable result = null;
		if (arrowBitmap != null) {
			result = new BitmapDrawable(arrowBitmap);
		}
		
		return result;
	}
	
	/**
	 * Strokes a blue ring with a centred plus sign whose arms each reach half the radius from the
	 * centre. At density 2 the diameter is 112, the margin is 11.2 and the radius is 44.8, so each
	 * arm spans 22.4 px each side of the centre.
	 */
	public static BitmapDrawable createPlusDrawable(Context context) {
		Bitmap circleBitmap = null;
		
		float scale = context.getResources().getDisplayMetrics().density;
		Paint paint = new Paint();
		
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xff007aff);
		paint.setStrokeWidth(2.5f * scale);
		
		float circleDiameter = DisplayUtil.scaleToScreen(context, 55) * scale;
		float shadowWidth = circleDiameter * 0.10f;
		float radius = (circleDiameter - shadowWidth * 2) / 2f;
		PointF cc = new PointF();
		cc.set(circleDiameter / 2f, circleDiameter / 2f);
		
		// The bitmap side is truncated to int while the centre stays fractional, so for a
		// non-integer diameter the drawing sits under half a pixel off centre.
		circleBitmap = Bitmap.createBitmap((int) circleDiameter, (int) circleDiameter, Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(circleBitmap);

		canvas.drawCircle(cc.x, cc.y, radius, paint);
		
		// The plus lines are drawn slightly thinner than the 2.5 × density ring.
		paint.setStrokeWidth(2.0f * scale);
		canvas.drawLine(cc.x, cc.y - radius / 2f, cc.x, cc.y + radius / 2f, paint);
		canvas.drawLine(cc.x - radius / 2f, cc.y, cc.x + radius / 2f, cc.y, paint);
		
		canvas.save();
		canvas.restore();
		
		BitmapDrawable result = null;
		if (circleBitmap != null) {
			result = new BitmapDrawable(circleBitmap);
			Log.d("src", " ... height=" + circleBitmap.getHeight() + " widht=" + circleBitmap.getWidth());
		}
		
		return result;
	}
}
