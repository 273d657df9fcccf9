/*
 * Shows an image through a two-part matrix so it can be zoomed, panned and kept centred, and
 * records where the image edges land on screen. baseMatrix holds the starting transform and
 * suppMatrix collects every scale and translation. getImageViewMatrix combines them into
 * displayMatrix, which each method that changes suppMatrix hands to the view with setImageMatrix.
 * Setting a bitmap fits it to the screen size and centres it. Zoom methods scale about a point and
 * call center to pull the edges back into view, and scrollBy keeps a running offset that the edge
 * getters subtract.
 */
package org.ralvoto.messages.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

import cn.belrotor.ioslikeui.display.DisplayUtil;

public class CropImageView extends ImageView {
	private final Matrix baseMatrix = new Matrix();// 初始变换矩阵
	private final Matrix suppMatrix = new Matrix();// 记录缩放和平移变换矩阵
	private final Matrix displayMatrix = new Matrix();// 记录总变换矩阵
	/**
	 * Scratch buffer overwritten by each getValue call.
	 */
	private final float[] matrixValues = new float[9];// 存储矩阵值
	private int viewWidth;
	private int viewHeight;
	private int imageWidth;
	private int imageHeight;
	private float scaleRate;
	private Bitmap bitmap = null;// 保存图片
	int maxWidth = -1;
	int maxHeight = -1;
	/**
	 * Upper bound used by zoomTo(float, float, float) and zoomIn.
	 */
	float maxScale = 3;
	/**
	 * Lower zoom bound, recomputed as a quarter of the view width over the image width each time
	 * getValue runs.
	 */
	float minZoom;
	/**
	 * Handler on which the ZoomAnimator and ScrollAnimator runnables are posted.
	 */
	public CropImageGestureHandler mHandler = new CropImageGestureHandler(this);
	float panProgress = 0f;
	/**
	 * Image edges in view coordinates, captured by center before its corrective translation and
	 * without the scroll offset.
	 */
	private int imgLeft;
	private int imgRight;
	private int scrollX;
	private int scrollY;
	private int imgBottom;
	private int imgTop;
	private int scaledWidth;
	private int scaledHeight;

	private void init() {
		// Width and height come from the device's short and long screen sides, not from the
		// measured view, so fitting and centring use screen size; the image size starts equal to
		// it until an image is set.
		viewWidth = DisplayUtil.getShortSide(getContext());
		viewHeight = DisplayUtil.getLongSide(getContext());
		imageWidth = viewWidth;
		imageHeight = viewHeight;
		// MATRIX scale type makes ImageView draw with the matrix passed to setImageMatrix instead
		// of fitting the image itself.
		setScaleType(ScaleType.MATRIX);
	}
	
	public CropImageView(Context context) {
		super(context);
		init();
	}
	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public CropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	public float getScaleRate() {
		return scaleRate;
	}
	public int getImageWidth() {
		return imageWidth;
	}
	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}
	
	public int getImageHeight() {
		return imageHeight;
	}
	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				 // Starting tracking on the first, non-repeated back press is what lets onKeyUp
				 // see isTracking() as true on the matching release.
				 event.startTracking();
				 return true;
			}
			return super.onKeyDown(keyCode, event);
			}
			
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()
				&& !event.isCanceled()) {
			// A back release while zoomed past 1 resets the scale to 1 about the view centre and
			// consumes the key; at scale 1 or below, default handling runs.
			if (getScale() > 1.0f) {
				zoomTo(1.0f);
				return true;
			}
		}

		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (drawable == null) {
			return;
		}
		// Intrinsic size can be -1 for drawables without one.
		this.imageWidth = drawable.getIntrinsicWidth();
		this.imageHeight = drawable.getIntrinsicHeight();
		layoutToCenter();
	}
	
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		this.bitmap = bitmap;
		if (bitmap == null) {
			return;
		}
		this.imageWidth = this.bitmap.getWidth();
		this.imageHeight = this.bitmap.getHeight();
		// The fit scale is the smaller axis ratio, so the whole image fits; e.g. screen 1080x1920
		// and bitmap 2160x1920 give min(0.5, 1.0) = 0.5. zoomTo then clamps it to minZoom and
		// maxScale and scales about the screen centre.
		this.scaleRate = Math.min((float) viewWidth / (float) imageWidth,
				(float) viewHeight / (float) imageHeight);
		this.zoomTo(this.scaleRate, viewWidth / 2f, viewHeight / 2f);
		layoutToCenter();
	}
	
	public int getmImgLeft() {
		// The accumulated scrollBy offset is subtracted so the stored edge becomes an on-screen
		// position.
		return imgLeft - scrollX;
	}
	public void setmImgLeft(int imgLeft) {
		this.imgLeft = imgLeft;
	}
	public int getmImgRight() {
		return imgRight - scrollX;
	}
	public void setmImgRight(int imgRight) {
		this.imgRight = imgRight;
	}
	public int getmImgBottom() {
		return imgBottom - scrollY;
	}
	public void setmImgBottom(int imgBottom) {
		this.imgBottom = imgBottom;
	}
	public int getmImgTop() {
		return imgTop - scrollY;
	}
	public void setmImgTop(int imgTop) {
		this.imgTop = imgTop;
	}
	public int getmScaledWidth() {
		return scaledWidth;
	}
	public void setmScaledWidth(int scaledWidth) {
		this.scaledWidth = scaledWidth;
	}
	public int getmScaledHeight() {
		return scaledHeight;
	}
	public void setmScaledHeight(int scaledHeight) {
		this.scaledHeight = scaledHeight;
	}

	/**
	 * Maps the bitmap rectangle through the combined matrix and stores its edges and scaled size.
	 * It then translates so that, on each requested axis, an image smaller than the view is
	 * centred and a larger one leaves no gap at either edge. E.g. view height 1920 with mapped top
	 * 100 and bottom 900: height 800 < 1920, so deltaY = (1920 - 800) / 2 - 100 = 460.
	 */
	public void center(boolean horizontal, boolean vertical) {
		if (bitmap == null) {
			return;
		}
		
		// The rectangle mapped is the bitmap size, so the stored edges follow the image under
		// the current transform.
		RectF rect = new RectF(0,0, bitmap.getWidth(), bitmap.getHeight());
		
		Matrix m = getImageViewMatrix();
		m.mapRect(rect);
		imgBottom = (int) rect.bottom;
		imgLeft = (int) rect.left;
		imgRight = (int) rect.right;
		imgTop = (int) rect.top;
		float height = rect.bottom - rect.top;
		float width = rect.right - rect.left;
		// Scaled size uses only the suppMatrix scale, while the edges above use the combined
		// matrix.
		scaledWidth = (int) (bitmap.getWidth() * getScale());
		scaledHeight = (int) (bitmap.getHeight() * getScale());
		float deltaX = 0, deltaY = 0;
		if (vertical) {
			int screenHeight = getHeight();
			if (height < screenHeight) {
				deltaY = (screenHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < screenHeight) {
				deltaY = getHeight() - rect.bottom;
			}
		}
		if (horizontal) {
			int screenWidth = getWidth();
			if (width < screenWidth) {
				deltaX = (screenWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < screenWidth) {
				deltaX = screenWidth - rect.right;
			}
		}
		postTranslate(deltaX,deltaY);
		setImageMatrix(getImageViewMatrix());
	}
	
	/**
	 * Shifts by half the spare space on each axis where the scaled image is smaller than the
	 * screen; e.g. scale 0.5 on a 2160-wide image gives 1080 on a 1080 screen, so there is no
	 * horizontal shift. The shift is added to the translation suppMatrix already holds.
	 */
	public void layoutToCenter() {
		float width = getScale() * imageWidth;
		float height = getScale() * imageHeight;
		float deltaX = viewWidth - width;
		float deltaY = viewHeight - height;
		postTranslate(deltaX > 0 ? deltaX / 2 : 0, deltaY > 0 ? deltaY / 2 : 0);
		setImageMatrix(getImageViewMatrix());
	}

	public float getValue(Matrix matrix, int whichValue) {
		matrix.getValues(matrixValues);
		// Every matrix read also refreshes minZoom from the current view and image widths.
		minZoom = viewWidth/4f/imageWidth;
		
		return matrixValues[whichValue];
	}

	public float getScale(Matrix matrix) {
		return getValue(matrix, Matrix.MSCALE_X);
	}
	
	public float getScale() {
		return getScale(suppMatrix);
	}
	
	public Matrix getImageViewMatrix() {
		// The returned matrix is the shared displayMatrix, overwritten by the next call.
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	public float maxZoom() {
		if (bitmap == null) {
			return 1F;
		}

		float max = Math.max((float) bitmap.getWidth() / (float) maxWidth,
				(float) bitmap.getHeight() / (float) maxHeight)
				* 4;
		return max;
	}

	public void zoomTo(float scale, float centerX, float centerY) {
		if (scale > maxScale) {
			scale = maxScale;
		} else if (scale < minZoom) {
			scale = minZoom;
		}
		
		float oldScale = getScale();
		// Scaling by the ratio to the current scale makes the suppMatrix scale equal the target;
		// e.g. from 0.5 to 1.5 posts a factor of 3 about (centerX, centerY).
		float f = scale / oldScale;
		suppMatrix.postScale(f, f, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		center(true, true);
	}
	
	public void zoomTo(float scale, float centerX, float centerY, float durationMs) {
		// Scale change per millisecond; e.g. from 1.0 to 2.0 over 200 ms gives 0.005. It is posted
		// with the start time and the old scale as a ZoomAnimator.
		float incrementPerMs = (scale - getScale()) / durationMs;
		float oldScale = getScale();
		long startTime = System.currentTimeMillis();
		
		mHandler.post(new ZoomAnimator(this, durationMs, startTime, oldScale, incrementPerMs, centerX, centerY));
	}
	
	public void zoomTo(float scale) {
		float width = getWidth();
		float height = getHeight();
		zoomTo(scale, width / 2F, height / 2F);
	}

	public void zoomToPoint(float scale, float pointX, float pointY) {
		float width = getWidth();
		float height = getHeight();

		// The point is panned to the view centre first, so the zoom about the centre that follows
		// keeps that point in place.
		panBy(width / 2F - pointX, height / 2F - pointY);
		zoomTo(scale, width / 2F, height / 2F);
	}
	
	public void zoomIn() {
		zoomIn(1.25f);
	}
	
	public void zoomOut() {
		zoomOut(1.25f);
	}
	
	public void zoomIn(float rate) {
		if (getScale() >= maxScale) {
			return;// 已经放大到最大,不让再放大了
		} else if (getScale() <= minZoom) {
			return;// 已缩小到最小比例时不处理
		}
		if (bitmap == null) {
			return;
		}
		
		float width = getWidth();
		float height = getHeight();

		suppMatrix.postScale(rate, rate, width / 2F, height / 2F);
		setImageMatrix(getImageViewMatrix());
	}

	public void zoomOut(float rate) {
		if (bitmap == null) {
			return;
		}

		float width = getWidth();
		float height = getHeight();

		// The scale-down is tried on a copy first. If it would drop below 1, suppMatrix is reset
		// to a plain scale of 1, which also drops any translation, so the result is never below 1.
		// E.g. at 1.2 with rate 1.25 the trial gives 0.96, so the scale snaps to 1.
		Matrix tmp = new Matrix(suppMatrix);
		tmp.postScale(1F / rate, 1F / rate, width / 2F, height / 2F);
		if (getScale(tmp) < 1F) {
			suppMatrix.setScale(1F, 1F, width / 2F, height / 2F);
		} else {
			suppMatrix.postScale(1F / rate, 1F / rate, width / 2F, height / 2F);
		}
		setImageMatrix(getImageViewMatrix());
		center(true, true);
	}
	
	public void postTranslate(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}
	
	public void postTranslateDur(float dx, float dy) {
		// Progress is reset, then a ScrollAnimator is posted with the vertical distance and the
		// dx/dy slope.
		panProgress = 0;
		long startTime = System.currentTimeMillis();
		mHandler.post(new ScrollAnimator(this, dy, startTime, dx / dy));
	}

	public void panBy(float dx, float dy) {
		postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}
	
	@Override
	public void scrollBy(int x, int y) {
		// 记录累计的滚动偏移,getmImg*系列方法返回的坐标需扣除该偏移
		scrollX += x;
		scrollY += y;
		super.scrollBy(x, y);
	}
}
