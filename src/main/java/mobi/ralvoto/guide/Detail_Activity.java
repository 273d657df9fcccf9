/*
 * Shows a full-screen detail page for one icon. onCreate reads the icon key and screen mode from
 * the launching intent, locks portrait when asked, and lays out the icon and animation views with
 * margins scaled from the display size. It then starts the animation and runs a DetailLoaderTask
 * on a new thread. That task stores the loaded bitmap in detailBitmap and sends handler a message
 * whose what is 0 on success or 1 when the bitmap is null. updateLayout runs again on every
 * configuration change, and Back finishes the activity.
 */
package mobi.ralvoto.guide;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;

import mobi.ralvoto.guide.net.GuideConstants;

public class Detail_Activity extends MultiLanguageBaseActivity {

	/** The screen mode. */
	private int screenMode = 0;

	/** The icon view. */
	ImageView iconView;

	/** The container. */
	LinearLayout container;

	/** The title text. */
	TextView titleText;

	/** The animation view. */
	ImageView animationView;

	/** The screen width. */
	private int screenWidth;

	/** The screen height. */
	private int screenHeight;

	/** The handler. */
	Handler handler = new DetailHandler(this);

	/** The detail bitmap. */
	Bitmap detailBitmap;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(GuideLayoutIds.detailLayout);

		final Intent intent = getIntent();
		final String detailKey = intent
				.getStringExtra(GuideConstants.KEY_DETAIL_ICON);
		// A missing extra yields 0, which equals SCREEN_MODE_PORTRAIT, so the orientation stays
		// locked unless the caller passes another mode such as SCREEN_MODE_SENSOR.
		screenMode = intent.getIntExtra(Guide_Activity.SCREEN_MODE, 0);

		Log.e("bb", "screen_mode-2->" + screenMode);

		if (screenMode == Guide_Activity.SCREEN_MODE_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		container = (LinearLayout) findViewById(GuideIds.containerId);

		// updateLayout is what assigns animationView and iconView; the next statements dereference
		// both, so this call has to come first.
		updateLayout();

		((AnimationDrawable) animationView.getBackground()).start();

		// detailBitmap is written from this background thread; the result is reported only through
		// the message posted to handler.
		new Thread(new DetailLoaderTask(this, detailKey)).start();

		iconView.setOnTouchListener(new DetailCloseListener(this));
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The display size changes with orientation, so the sizes and margins are measured and
		// applied again.
		updateLayout();
	}

	/**
	 * Update layout.
	 */
	private void updateLayout() {
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		titleText = (TextView) findViewById(GuideIds.detailTitleId);
		animationView = (ImageView) findViewById(GuideIds.animationId);
		// Both sizes are derived from the current display. For example, at 720 x 1280, iconHeight
		// is (int)(720 / 12.3) = 58 and margin is (int)(1280 / 6.4) = 200.
		final int iconHeight = (int) (screenWidth / 12.3F);
		final int margin = (int) (screenHeight / 6.4F);

		iconView = (ImageView) findViewById(GuideIds.iconId);
		LinearLayout.LayoutParams param;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			param = (LinearLayout.LayoutParams) iconView.getLayoutParams();
			// In landscape, each side gets four icon heights of margin. At a width of 1280,
			// iconHeight is 104, so the margin is 416 px on each side.
			param.setMargins(iconHeight * 4, 0, iconHeight * 4, 0);
		} else {
			param = (LinearLayout.LayoutParams) iconView.getLayoutParams();
			// Portrait margins are half of margin minus a fixed offset: 28 on short screens
			// (margin under 80), 18 otherwise. Height 1280 gives margin 200, so 100 - 18 = 82 px
			// top and bottom.
			if (margin < 80) {
				// A negative margin is clamped to zero. Height 320 gives margin 50, and 25 - 28 =
				// -3, so all margins become 0; height 480 gives margin 75, and 37 - 28 = 9.
				if (margin / 2 - 28 < 0) {
					param.setMargins(0, 0, 0, 0);
				} else {
					param.setMargins(0, margin / 2 - 28, 0, margin / 2 - 28);
				}
			} else {
				param.setMargins(0, margin / 2 - 18, 0, margin / 2 - 18);
			}

		}
		iconView.setLayoutParams(param);
		final LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams) animationView
				.getLayoutParams();
		// The animation is pushed down to 40 px above mid-screen; at a height of 1280 its top
		// margin is 600.
		param2.setMargins(0, screenHeight / 2 - 40, 0, 0);
		animationView.setLayoutParams(param2);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the activity, and the event is still passed on to the superclass.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
