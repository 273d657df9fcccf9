/*
 * Lets the user pan and pinch-zoom an image under a fixed round or square mask, then saves the
 * part inside the mask as a PNG. onCreate decodes the image named in the intent, derives the mask
 * square from the screen size and padding, and centres the picture. onTouchEvent scrolls or zooms
 * the CropImageView and, when the finger lifts, enlarges the image so its shorter side covers the
 * mask. On save, cropBitmap cuts the region under the mask from the source, fillBitmap draws it
 * onto a mask-sized canvas, and saveBitmap writes the file; the result code tells the caller
 * whether this worked.
 */
package org.ralvoto.messages.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.belrotor.ioslikeui.display.DisplayUtil;
import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.widget.CropImageView;
import org.ralvoto.messages.widget.FmCropMaskViewLayout;
import org.ralvoto.messages7.R;

/**
 * @描述: 裁剪图片
 *
 */
public class FmCropActivity extends MultiLanguageBaseActivity implements View.OnClickListener {

	private Button cancelButton, saveButton;
	private Bitmap sourceBitmap;
	private CropImageView cropImageView;
	private FmCropMaskViewLayout maskViewLayout;
	private int imageWidth;
	private int imageHeight;
	private int imageLeft = 0;
	private int imageTop = 0;
	private String savePath;
	private boolean dragging = false;
	private int cropShape = 0; // 0-round 1-square

	/**
	 * A scaleStart of 0 means there is no pinch baseline yet; the first two-finger move sets it.
	 */
	float scaleStart;
	float initialScale;
	private final int animDuration = 200; // 动画时间

	public final static String CROP_SHAPE = "crop_shape";
	public final static String CROPED_SAVE_PATH = "croped_save_path";

	public final static int CROP_SHAPE_ROUND = 0;			// 圆形
	public final static int CROP_SHAPE_SQUARE = 1;		// 矩形

	private int touchStartX;
	private int touchStartY;

	/**
	 * Mask bounds in screen pixels. The mask is a square whose side is maskSize.
	 */
	private int maskLeft;
	private int maskTop;
	private int maskRight;
	private int maskBottom;
	private int maskSize;   

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm_crop_layout);
		cropImageView = (CropImageView) findViewById(R.id.edit_img);
		cropImageView.scrollTo(0, 0);
		cancelButton = (Button) findViewById(R.id.fm_crop_btn_cancel);
		saveButton = (Button) findViewById(R.id.fm_crop_btn_save);
		maskViewLayout = (FmCropMaskViewLayout) findViewById(R.id.mask_view);

		cancelButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);

		String imagePath = getIntent().getStringExtra("bitmap_path");
		cropShape = getIntent().getIntExtra(CROP_SHAPE, CROP_SHAPE_ROUND);
		savePath = getIntent().getStringExtra(CROPED_SAVE_PATH);

		if (TextUtils.isEmpty(savePath)) {
			// A plain name like this goes through openFileOutput into the app's private files
			// directory.
			savePath = "mCropTempPic.jpg";
		}

		// Only the square shape redraws the mask; round uses the mask layout as inflated.
		if (cropShape == CROP_SHAPE_SQUARE) {
			maskViewLayout.reDrawSquare();
		}

		// finish() only schedules closing and the method keeps running, so the later null checks
		// on sourceBitmap guard the rest.
		if (imagePath == null) {
			finish();
		}
		sourceBitmap = MessageUtils2.decodeThumbnail(this, imagePath);
		if (sourceBitmap == null) {
			finish();
		} else {
			cropImageView.setImageBitmap(sourceBitmap);
			initialScale = cropImageView.getScale();	
			cropImageView.zoomTo(initialScale, sourceBitmap.getWidth()/2.0F, sourceBitmap.getHeight()/2.0F);
			cropImageView.layoutToCenter(); // 将iamgeview居中
		}
		
		// Example: padding 20dp at density 2 gives maskLeft 40. On a 720×1280 screen, maskSize is
		// 720−80=640, maskTop is (1280−640)/2=320, maskRight is 680 and maskBottom is 960.
		maskLeft = MessageUtils2.dpToPx((Context) this, (float) maskViewLayout.getWindowPading());
		maskSize = DisplayUtil.getShortSide(this) - maskLeft * 2;
		maskTop = (DisplayUtil.getLongSide(this) - maskSize) / 2;
		maskRight = maskLeft + maskSize;
		maskBottom = maskTop + maskSize;

		if (sourceBitmap != null) {
			imageWidth = sourceBitmap.getWidth();
			imageHeight = sourceBitmap.getHeight();
			// 图片居中
			centerImage();
		}

	}

	/**
	 * Offsets are clamped to 0 when the image is larger than the screen; a width of 1000 on 720
	 * gives −140, which becomes 0.
	 */
	private void centerImage() {
		// 图片居中
		imageLeft = (DisplayUtil.getShortSide(this) - imageWidth) / 2;
		if (imageLeft < 0) {
			imageLeft = 0;
		}

		imageTop = (DisplayUtil.getLongSide(this) - imageHeight) / 2;
		if (imageTop < 0) {
			imageTop = 0;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fm_crop_btn_cancel:
	
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.fm_crop_btn_save:
	
				// Both shapes cut the same square region; the shape only changes how the mask is
				// drawn.
				if (cropShape == CROP_SHAPE_ROUND) {
					sourceBitmap = cropBitmap();
				} else if (cropShape == CROP_SHAPE_SQUARE) {
					sourceBitmap = cropBitmap();
				}
				sourceBitmap = fillBitmap(sourceBitmap);
	
				// The result is null when the source is missing or cropping threw. The toast is
				// shown and the activity stays open.
				if (sourceBitmap == null) {
					Toast.makeText(this,this.getResources().getString(R.string.em_toast_head), Toast.LENGTH_SHORT).show();
					return;
				}
				if (saveBitmap(sourceBitmap, savePath)) {
					DebugLog.print("abc", "---------savecrop bitmap sucess");
					setResult(RESULT_OK);
				} else {
					DebugLog.print("abc", "---------savecrop bitmap error");
					setResult(RESULT_CANCELED);
				}
				finish();
	
	
				break;
		
		}
	}

	// 按遮罩区域裁剪图片
	private Bitmap cropBitmap() {
		if (sourceBitmap == null){
			return null;
		}
		
		Bitmap bitmap = null;
	
		// Reads the image's current on-screen offset and scaled size, so the crop matches what is
		// displayed.
		cropImageView.getImageViewMatrix();
		imageLeft = cropImageView.getmImgLeft();
		imageTop = cropImageView.getmImgTop();
		int mCropWidth = cropImageView.getmScaledWidth();
		int mCropHeight = cropImageView.getmScaledHeight();
	
		// Screen-pixel distance from the image edge to the mask edge when the image starts before
		// the mask; otherwise 0.
		int startX = maskLeft > imageLeft ? maskLeft- imageLeft : 0;
		int startY = maskTop > imageTop ? maskTop - imageTop: 0;

		int width;
		int height;
		// Example at scale 2: imageLeft 0, maskLeft 40 and scaled width 1440 leave 1400 > 640, so
		// 640/2=320 source pixels. If the image starts at 100 and passes maskRight 680, the width
		// is (680−100)/2=290.
		width = maskLeft > imageLeft ? mCropWidth - (maskLeft - imageLeft) > maskSize ? (int) (maskSize / cropImageView.getScale()): (int) ((mCropWidth - (maskLeft - imageLeft)) / cropImageView.getScale())// 为膜左边时
                                           : imageLeft + mCropWidth > maskRight ? (int) ((maskRight - imageLeft) / cropImageView.getScale())// 小于左侧膜，大于右侧膜
                                                   : (int) (mCropWidth / cropImageView.getScale()); // 膜间
		height = maskTop > imageTop ? mCropHeight - (maskTop - imageTop) > maskSize ? (int) (maskSize / cropImageView.getScale()) : (int) ((mCropHeight - (maskTop - imageTop)) / cropImageView.getScale())
                                           : imageTop + mCropHeight > maskBottom ? (int) ((maskBottom - imageTop) / cropImageView.getScale())
                                                   : (int) (mCropHeight / cropImageView.getScale());

		// Converts screen offsets to source pixels: 40 screen pixels at scale 2 become 20.
		int startX1 = (int) (startX / cropImageView.getScale());
		int startY1 = (int) (startY / cropImageView.getScale());

		try {
			// Any exception here, such as a region outside the source bounds, leaves bitmap null.
			bitmap = Bitmap.createBitmap(sourceBitmap, startX1, startY1, width,height, cropImageView.getImageMatrix(), false);
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.print("ljp", "----createbitmap error");

		}
		return bitmap;
	}

	// 保存图片到数据文件库
	private boolean saveBitmap(Bitmap bitmap, String path){
		boolean flag = true;
		FileOutputStream out = null;

		try {
			// openFileOutput throws on names that contain a path separator, so an absolute
			// savePath falls through to a plain FileOutputStream.
			out = this.openFileOutput(path, MODE_PRIVATE);
		}catch (Exception e) {
			try {
				out = new FileOutputStream(new File(path));
			} catch (Exception e1) {
				e1.printStackTrace();
				flag = false;
				return flag;
			}
		}

		// PNG is lossless, so the quality value of 100 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			flag = false;
			e.printStackTrace();
		}

		return flag;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchStartX = (int) event.getRawX();
				touchStartY = (int) event.getRawY();
		
				// zoom
				scaleStart = 0;
				// Pinch ratios are applied to the scale captured at touch-down.
				initialScale = cropImageView.getScale();
				break;
			case MotionEvent.ACTION_UP:
		
				DebugLog.print("ljp","--------up" + cropImageView.getmScaledWidth() + ":" + cropImageView.getmScaledHeight()+ ":" + maskSize);
				// If the shorter scaled side is smaller than the mask, zooms around the mask
				// centre until that side equals maskSize. Example: scaled width 320, height 480,
				// mask 640 and scale 1 give zoomTo(2.0).
				if ((cropImageView.getmScaledWidth() <= cropImageView.getmScaledHeight()) && cropImageView.getmScaledWidth() < maskSize) {
					cropImageView.zoomTo(cropImageView.getScale() * ((float) maskSize / (float) cropImageView.getmScaledWidth()), (maskLeft + maskRight) / 2, (maskTop + maskBottom) / 2, animDuration);
					DebugLog.print("ljp", "-----------zommto width" + (float) (maskSize / cropImageView.getmScaledHeight()));
				}
		
				if (cropImageView.getmScaledHeight() < cropImageView.getmScaledWidth() && cropImageView.getmScaledHeight() < maskSize) {
					cropImageView.zoomTo(cropImageView.getScale() * ((float) maskSize / (float) cropImageView.getmScaledHeight()), (maskLeft + maskRight) / 2, (maskTop + maskBottom) / 2, animDuration);
					DebugLog.print("ljp", "-----------zommto height" + (float) (maskSize / cropImageView.getmScaledHeight()));
				}
		
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
		
				if (event.getPointerCount() == 2) {
			
					// Example: pointers first 200 apart and now 300 apart give a scale of 1.5, so
					// the view zooms to 1.5 × initialScale.
					float x = event.getX(0) - event.getX(1);
					float y = event.getY(0) - event.getY(1);
					float value = (float) Math.sqrt(x * x + y * y);// 计算两点的距离
					if (scaleStart == 0) {
						scaleStart = value;
					} else {
						// scaling
						float scale = value / scaleStart;
						cropImageView.zoomTo(initialScale * scale, event.getX(0) - x / 2, event.getY(0) - y / 2);
						imageWidth = (int) (imageWidth * scale);
						imageHeight = (int) (imageHeight * scale);
						centerImage();
						// Blocks single-finger panning until ACTION_UP, so lifting one finger
						// after a pinch doesn't make the image jump.
						dragging = true;
					}
				} else {
			
					if (!dragging) {
				
						int nowX = (int) event.getRawX();
						int nowY = (int) event.getRawY();
						// A finger moving right by 10 gives scrollBy(−10, …), which shifts the
						// content right, and imageLeft grows by 10.
						cropImageView.scrollBy(touchStartX - nowX, touchStartY - nowY);
						imageLeft = imageLeft - (touchStartX - nowX);
						imageTop = imageTop - (touchStartY - nowY);
						touchStartX = nowX;
						touchStartY = nowY;	
					}
				}
		
				break;
		}
	
		// Consumes every touch event.
		return true;
	}

	// 将裁剪结果绘制到遮罩大小的画布上
	public Bitmap fillBitmap(Bitmap bmp) {
		if(bmp==null) 
			return null;
	
		int needwidth = maskSize;
		int needheight = maskSize;
		// sx ，sy为需要填充额外bitmap到最终bitmap的坐标点
		float sx = 0;
		float sy = 0;
		Bitmap finalbitmap;
	
		int finalWidth = needwidth;
		int finalHeight = needheight;
	
		// 背景图长宽
		int w = bmp.getWidth();
		int h = bmp.getHeight();
	
		int maxw = w > needwidth ? w : needwidth;
		int maxh = h > needheight ? h : needheight;
	
		// An image top below the mask top makes sy negative by that gap: imageTop 350 with maskTop
		// 320 gives sy −30 and finalHeight maxh−30.
		if ((imageTop - maskTop) > 0) {
			sy = -(imageTop - maskTop);
		}
		finalHeight = (int) (maxh + sy);
	
		if ((imageLeft - maskLeft) > 0) {
			sx = -(imageLeft - maskLeft);
		}
		finalWidth = (int) (maxw + sx);
		
		finalbitmap = Bitmap.createBitmap(needwidth, needheight,Bitmap.Config.ARGB_8888);
	
		Canvas canvas = new Canvas(finalbitmap);
		Paint paint = new Paint();
		Rect src = new Rect((int) sx, (int) sy, (int) (finalWidth), (int) (finalHeight));
		Rect dst = new Rect(0, 0, (int) (maxw), (int) (maxw));
		RectF rectF = new RectF(dst);
	
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
	
		paint.setColor(Color.BLACK);
		canvas.drawRect(rectF, paint);
	
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	
		canvas.drawBitmap(bmp, src, dst, paint);
	
	
		return finalbitmap;
	}

}
