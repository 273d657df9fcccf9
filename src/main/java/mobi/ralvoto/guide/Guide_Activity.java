/*
 * Builds a guide screen that lists apps in up to three sections and shows an overall completion
 * percentage colored by threshold. onCreate looks up the views and attaches listeners, shows a
 * loading dialog, and asks ApkDownloader to fetch the guide, which reports back through handler.
 * It also exposes this instance through a static field of the download service and starts a
 * GuideLoadRunnable thread. Each onResume calls refreshItems, which rebuilds the shared items list
 * from GuideData, rescales each row's percent to its share of the total, and grows the ListView to
 * fit its rows. Margins depend on orientation and are recomputed on configuration changes.
 */
package mobi.ralvoto.guide;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;

import java.util.ArrayList;

import mobi.ralvoto.guide.apps.AppInfo;
import mobi.ralvoto.guide.apps.AppListAdapter;
import mobi.ralvoto.guide.apps.GuideData;
import mobi.ralvoto.guide.notification.NotificationCache;
import mobi.ralvoto.guide.download.ApkDownloader;
import mobi.ralvoto.guide.net.GuideConstants;
import mobi.ralvoto.guide.net.LoadingDialog;
import mobi.ralvoto.guide.service.apkDownLoaderService;

public class Guide_Activity extends MultiLanguageBaseActivity {

	/** The list adapter. */
	private AppListAdapter listAdapter;

	/** The version text. */
	TextView versionText;

	/** The list view. */
	ListView listView;

	/** The skip text. */
	private TextView skipText;

	/** The target class name. */
	String targetClassName;

	/** The data manager. */
	GuideData dataManager;

	/** The items. */
	private ArrayList items;

	/** The Constant versionKey. */
	private final String versionKey = "version";

	/** The prefs. */
	SharedPreferences prefs;

	/** The screen width. */
	private int screenWidth;

	/** The screen height. */
	private int screenHeight;

	/** The complete indicator back bitmap. */
	Bitmap processBitmap;

	/** The screen mode. */
	private int screenMode = SCREEN_MODE_PORTRAIT;

	/** The Constant SCREEN_MODE. */
	public static final String SCREEN_MODE = "screen_mode";

	/** The total size. */
	private int totalSize = 0;

	/** The loading dialog. */
	LoadingDialog dialog;

	/** The image cache. */
	NotificationCache imageCache;

	/**
	 * Passed to ApkDownloader.fetchGuide in onCreate so the fetch can report its results back to
	 * this activity.
	 */
	Handler handler = new GuideMessageHandler(this);

	String doneText;

	String noticeTitle;

	String noticeSummary;

	String noticeUrl;

	String noticePackage;

	String noticeVersion;

	String noticeIconUrl;

	Bitmap noticeIcon;

	/** The bottom container. */
	private RelativeLayout bottomContainer;

	/** The image view. */
	ImageView imageView;

	/** The title text. */
	TextView titleText;

	/** The subtitle text. */
	TextView subtitleText2;

	/** The percent text. */
	private TextView percentText;

	/** The subtitle text. */
	private TextView subtitleText;

	/** The bottom layout. */
	private RelativeLayout bottomLayout;

	/** The complete size. */
	private int completedSize;

	/** The start button. */
	private Button startButton;

	/** The percent color. */
	private int percentColor;

	/** The screen mode portrait. */
	public static final int SCREEN_MODE_PORTRAIT = 0;

	/** The screen mode sensor. */
	public static final int SCREEN_MODE_SENSOR = 1;

	/** The background bitmap. */
	Bitmap backgroundBitmap;

	/**
	 * Shows the image of the bottom container.
	 *
	 * @param bitmap the image
	 */
	final void setNoticeImage(final Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * Shows the texts of the bottom container.
	 *
	 * @param title the title
	 * @param summary the summary
	 */
	final void setNoticeTexts(final String title, final String summary) {
		titleText.setText(title);
		subtitleText2.setText(summary);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(GuideLayoutIds.guideLayout);

		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		// The download service reaches this activity through its static guideActivity field.
		apkDownLoaderService.guideActivity = this;

		final Intent intent = getIntent();
		if (intent != null) {
			targetClassName = intent
					.getStringExtra(GuideConstants.KEY_MAIN_CLASS);
			 // An absent extra yields 0, which equals SCREEN_MODE_PORTRAIT.
			 screenMode = intent.getIntExtra(SCREEN_MODE, 0);
		} else {
			screenMode = SCREEN_MODE_PORTRAIT;
			targetClassName = null;
		}

		if (screenMode == SCREEN_MODE_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		items = new ArrayList();

		// Preferences are stored in a private file named by versionKey and passed to the guide
		// fetch below.
		prefs = getSharedPreferences(versionKey, MODE_PRIVATE);
		dataManager = new GuideData();
		listView = (ListView) findViewById(GuideIds.listId);
		versionText = (TextView) findViewById(GuideIds.versionId);
		skipText = (TextView) findViewById(GuideIds.skipId);
		skipText.setOnClickListener(new GuideRetryListener(this));

		percentText = (TextView) findViewById(GuideIds.percentId);
		subtitleText = (TextView) findViewById(GuideIds.subtitleId);
		bottomLayout = (RelativeLayout) findViewById(GuideIds.bottomLayoutId);

		// The cast requires the background resource to be a BitmapDrawable; any other drawable
		// type throws ClassCastException here.
		backgroundBitmap = ((BitmapDrawable) getResources().getDrawable(
				GuideDrawables.backgroundDrawable)).getBitmap();

		doneText = getResources().getString(GuideStrings.doneLabel);

		startButton = (Button) findViewById(GuideIds.startButtonId);
		// An alpha of 190 out of 255 leaves the button background about 75% opaque.
		startButton.getBackground().setAlpha(190);
		startButton.setOnClickListener(new GuideStartListener(this));

		// The adapter is built on the same items list that refreshItems clears and refills in
		// place, so that list must never be replaced with a new one.
		listAdapter = new AppListAdapter(this, items, targetClassName,
				screenMode);
		listView.setAdapter(listAdapter);

		// The loading dialog is shown before the fetch starts, and its cancel button is wired to
		// GuideCancelListener.
		dialog = LoadingDialog.showDialog(
				this,
				getResources().getString(GuideStrings.loadingMessage));
		final Button cancelBtn = (Button) dialog
				.findViewById(GuideIds.dialogButtonId);
		cancelBtn.setOnClickListener(new GuideCancelListener(this));

		ApkDownloader.getInstance(this).fetchGuide(handler, prefs);

		bottomContainer = (RelativeLayout) findViewById(GuideIds.bottomContainerId);
		imageView = (ImageView) findViewById(GuideIds.imageId);
		subtitleText2 = (TextView) findViewById(GuideIds.subtitleId2);
		titleText = (TextView) findViewById(GuideIds.titleId);
		bottomContainer.setOnClickListener(new GuideInstallListener(this));

		// The callback is set through a static method of LoadingDialog, not on this dialog
		// instance.
		LoadingDialog.setCallback(new FinishOnSuccessCallback(this));

		// The first layout pass uses the orientation in effect at creation; onConfigurationChanged
		// repeats the same choice later.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutLandscape();
		} else {
			layoutPortrait();
		}

		imageCache = NotificationCache.getInstance(getApplicationContext());

		new Thread(new GuideLoadRunnable(this)).start();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutLandscape();
		} else {
			layoutPortrait();
		}
	}

	@Override
	protected void onResume() {
		// Called before super.onResume, and also on the first start right after onCreate, so the
		// list and percentage are rebuilt every time the activity returns to the front.
		refreshItems();
		super.onResume();
	}

	/**
	 * Refresh items.
	 */
	final void refreshItems() {
		// Both sums restart from zero because every refresh recomputes them from the full data
		// set.
		items.clear();
		totalSize = 0;
		completedSize = 0;

		// If present, the self-upgrade section adds a header row of type CODE_ZERO and then the
		// app. Its weight counts as both total and completed, since completedSize is set equal to
		// totalSize here.
		final AppInfo selfUpgradeApp = dataManager.getSelfUpgradeApp();
		if (selfUpgradeApp != null) {
			final AppInfo appInfo = new AppInfo();
			appInfo.setTitle(getResources().getString(
					GuideStrings.firstSectionTitle));
			appInfo.setViewType(GuideConstants.CODE_ZERO);
			items.add(appInfo);
			// Each app's percent must be a decimal integer string; Integer.valueOf throws
			// NumberFormatException on any other value.
			totalSize += Integer.valueOf(selfUpgradeApp.getPercent());
			completedSize = totalSize;
			items.add(selfUpgradeApp);
		}

		// update install apklist
		final ArrayList installedApks = dataManager.getInstallApps();
		if (installedApks != null && installedApks.size() != 0) {
			final AppInfo appInfo = new AppInfo();
			appInfo.setTitle(getResources().getString(
					GuideStrings.secondSectionTitle));
			appInfo.setViewType(GuideConstants.CODE_ONE);
			items.add(appInfo);
			for (int i = 0; i < installedApks.size(); i++) {
				totalSize += Integer.valueOf(((AppInfo) installedApks.get(i))
						.getPercent());
				items.add(installedApks.get(i));
				// An installed app adds to the completed weight only when its resolved status is
				// anything other than TYPE_ONE.
				if (!((AppInfo) installedApks.get(i)).resolveStatus(
						getPackageManager(), this).equals(
						GuideConstants.TYPE_ONE)) {
					completedSize += Integer
							.valueOf(((AppInfo) installedApks.get(i))
									.getPercent());
				}
			}
		}

		// update normal apklist
		final ArrayList normalApks = dataManager.getOtherApps();
		if (normalApks != null && normalApks.size() != 0) {
			final AppInfo appInfoNormalTitle = new AppInfo();
			appInfoNormalTitle.setTitle(getResources().getString(
					GuideStrings.thirdSectionTitle));
			appInfoNormalTitle.setViewType(GuideConstants.CODE_TWO);
			items.add(appInfoNormalTitle);
			for (int i = 0; i < normalApks.size(); i++) {
				totalSize += Integer.valueOf(((AppInfo) normalApks.get(i))
						.getPercent());
				items.add(normalApks.get(i));
				// The other-apps section uses the same rule: its header has type CODE_TWO, and
				// only apps whose status is not TYPE_ONE count toward completion.
				if (!((AppInfo) normalApks.get(i)).resolveStatus(
						getPackageManager(), this).equals(
						GuideConstants.TYPE_ONE)) {
					completedSize += Integer
							.valueOf(((AppInfo) normalApks.get(i))
									.getPercent());
				}
			}
		}

		// Each row's weight is replaced by its integer share of the total, truncated. Weights 1
		// and 2 (total 3) become 33 and 66. Rows whose percent is null are left unchanged, and
		// nothing is rescaled when the total is 0.
		if (items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				final AppInfo appInfo = (AppInfo) items.get(i);
				if (totalSize != 0 && appInfo.getPercent() != null) {
					appInfo.setPercent(String
							.valueOf((int) (((float) Integer.valueOf(appInfo
									.getPercent()) / (float) totalSize) * 100)));
				}
			}
		}

		// Integer percentage, truncated: 150 completed out of 200 gives 75. With an empty list, 0f
		// / 0f is NaN and the int cast gives 0, so the label reads "0%".
		int value = (int) (((float) completedSize / (float) totalSize) * 100);
		percentText.setText(value + "%");

		// updateColor only sets the percentColor field, so it must run before that field is read
		// on the next line.
		updateColor(value);
		percentText.setTextColor(percentColor);

		listAdapter.notifyDataSetChanged();
		// The list is resized after notifying the adapter, so the new rows are what get measured.
		setListViewHeightBasedOnChildren(listView);
	}

	@Override
	public void finish() {
		// Any dialog still showing is cancelled before finishing; onDestroy repeats the same
		// check.
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
			// Back cancels the loading dialog and launches the target before the event reaches the
			// superclass.
			launchTarget();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Launch target.
	 */
	final void launchTarget() {
		// The target class is resolved inside this app's own package. With no target, the guide
		// simply finishes.
		if (targetClassName != null) {
			final Intent mainActivity = new Intent();
			mainActivity.setComponent(new ComponentName(getPackageName(),
					targetClassName));
			startActivity(mainActivity);
		} else {
			finish();
		}
	}

	/**
	 * Sets the list view height based on children.
	 * 
	 * @param listView
	 *            the new list view height based on children
	 */
	public void setListViewHeightBasedOnChildren(final ListView listView) {
		// This local variable shadows the field of the same name and reads whatever adapter the
		// given ListView holds.
		final ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int height = 0;
		int itemHeight = 0;
		// Each row is inflated fresh and measured with an unspecified spec. A row counts as the
		// larger of its own height and the previous row's height. Heights 40, 60 and 30 count as
		// 40, 60 and 60, for a sum of 160, and itemHeight ends at 30.
		for (int i = 0; i < listAdapter.getCount(); i++) {
			final View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			final int rowHeight = Math.max(itemHeight, listItem.getMeasuredHeight());
			itemHeight = listItem.getMeasuredHeight();
			height += rowHeight;
		}

		final ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows plus two and a half times the last row's
		// height. Continuing the example with 1 px dividers: 1 * 2 + 160 + 30 * 5 / 2 = 237.
		params.height = listView.getDividerHeight()
				* (listAdapter.getCount() - 1)
				+ height + itemHeight * 5 / 2;
		listView.setLayoutParams(params);
	}

	/**
	 * Layout landscape.
	 */
	private void layoutLandscape() {
		// Half the difference between width and height; at 1280 x 720 each side gets 280 px, so
		// the bottom layout is 720 px wide and centered.
		final int fixValue = (screenWidth - screenHeight) / 2;

		final FrameLayout.LayoutParams bottomLayoutL = (FrameLayout.LayoutParams) bottomLayout
				.getLayoutParams();
		bottomLayoutL.setMargins(fixValue, 0, fixValue, 0);
		bottomLayout.setLayoutParams(bottomLayoutL);

		final FrameLayout.LayoutParams subtitleL = (FrameLayout.LayoutParams) subtitleText
				.getLayoutParams();
		// With a scale of 1, px2dip only rounds. At 1280 x 720, the left margin is 1280 / 28 =
		// 45.7, rounded to 46, and the right margin is 720 / 2.2 = 327.3, rounded to 327.
		subtitleL.setMargins(
				px2dip(((float) screenWidth / 28.0f),
						1),
				20,
				px2dip(((float) screenHeight / 2.2f), 1),
				0);
		subtitleText.setLayoutParams(subtitleL);

		final FrameLayout.LayoutParams percentTextL = (FrameLayout.LayoutParams) percentText
				.getLayoutParams();
		// At 1280 x 720, the top margin is 1280 / 28.3 = 45.2, rounded to 45, and the right margin
		// is 720 / 3.7 = 194.6, rounded to 195.
		percentTextL
				.setMargins(
						0,
						px2dip(((float) screenWidth / 28.3f), 1),
						px2dip(((float) screenHeight / 3.7f),
								1), 0);
		percentText.setLayoutParams(percentTextL);
	}

	/**
	 * Layout portrait.
	 */
	private void layoutPortrait() {
		final FrameLayout.LayoutParams bottomLayoutP = (FrameLayout.LayoutParams) bottomLayout
				.getLayoutParams();
		bottomLayoutP.setMargins(0, 0, 0, 0);
		bottomLayout.setLayoutParams(bottomLayoutP);

		final FrameLayout.LayoutParams subtitleP = (FrameLayout.LayoutParams) subtitleText
				.getLayoutParams();
		// Screens 480 px tall or shorter use a smaller top margin: 480 / 188 rounds to 3, while
		// 800 / 88 rounds to 9.
		if(screenHeight <= 480) {
			subtitleP.setMargins(px2dip(((float) screenWidth / 30.0f),
					1), px2dip((float)screenHeight / 188, 1), 
					px2dip(((float) screenWidth / 2.2f), 1), 0);
		} else {
			subtitleP.setMargins(px2dip(((float) screenWidth / 30.0f),
					1), px2dip((float)screenHeight / 88, 1), 
					px2dip(((float) screenWidth / 2.2f), 1), 0);
		}
		subtitleText.setLayoutParams(subtitleP);

		final FrameLayout.LayoutParams percentTextP = (FrameLayout.LayoutParams) percentText
				.getLayoutParams();
		// Portrait uses the height for the top margin and the width for the right margin; at 720 x
		// 1280 these are 45 and 195.
		percentTextP
				.setMargins(
						0,
						px2dip(((float) screenHeight / 28.3f), 
								1),
						px2dip(((float) screenWidth / 3.7f), 
								1), 0);
		percentText.setLayoutParams(percentTextP);
	}

	/**
	 * Gets the process.
	 *
	 * @param width the width
	 * @param value the percentage to draw
	 * @return the process
	 */
	public Bitmap getProcess(final int width, final int value) {
		// Sets the percentColor field as a side effect; the text paint below takes its color from
		// a resource instead.
		updateColor(value);
		// The scale is the smaller of the width and height ratios to 640 x 960. At 720 x 1280 the
		// ratios are 1.125 and 1.333, so rate is 1.125. A width of 200 becomes 225, and wP = (225
		// + 30) / 2 = 127.5.
		final float wRate = (float) screenWidth / 640;
		final float hRate = (float) screenHeight / 960;
		final float rate = wRate > hRate ? hRate : wRate;

		final float width2 = (int) ((float) width * rate);

		final int i = 30;
		final float wP = ((float) width2 + i) * 0.5f;

		float scal;
		// The bitmap is scaled so its height becomes screenWidth / 5.3. At a width of 720 that is
		// 135.8, so a 100 px tall processBitmap gets a scale of about 1.36. processBitmap must
		// already be set when this method is called.
		scal = (float) screenWidth / 5.3f;
		scal = (float) scal / (float) processBitmap.getHeight();

		// create a matrix for the manipulation
		final Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scal, scal);

		final Bitmap tempBitmap = Bitmap.createBitmap(processBitmap, 0, 0,
				processBitmap.getWidth(), processBitmap.getHeight(), matrix,
				true);

		final Paint bgPaint = new Paint();
		bgPaint.setAntiAlias(true);

		final Canvas drawCanvas = new Canvas(tempBitmap);
		drawCanvas.drawBitmap(tempBitmap, 0, 0, bgPaint);

		final Resources res = getResources();
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(res.getColor(GuideColors.percentTextColor));
		paint.setTextAlign(Align.CENTER);
		// shrink the text until "100%" fits
		int j = 50;
		// Starts at size 50 and steps down until the widest label, "100%", fits within wP. Every
		// value is then drawn at the same size. The baseline sits max(25, j) / 3 px below the
		// center, so at size 30 it is 10 px below.
		for (;; j--) {
			paint.setTextSize(j);
			if (paint.measureText("100%") < wP) {
				final String percents = value + "%";
				final int textSize = Math.max(25, j);
				drawCanvas.drawText(percents, tempBitmap.getWidth() / 2,
						textSize / 3 + tempBitmap.getHeight() / 2, paint);
				break;
			}
		}

		return tempBitmap;
	}

	/**
	 * Update color.
	 *
	 * @param numvalue the numvalue
	 */
	private void updateColor(final int numvalue) {
		// Three bands: below 30, from 30 to 59, and 60 or more, each mapped to a fixed ARGB int.
		if (numvalue < 30) {
			percentColor = -57055;
		} else if (numvalue < 60) {
			percentColor = -23552;
		} else {
			percentColor = -12525990;
		}
	}

	/**
	 * px to dp.
	 *
	 * @param f the f
	 * @param scale the scale
	 * @return the int
	 */
	public int px2dip(final float f, final float scale) {
		// Divides by scale and adds 0.5 before truncating, which rounds positive values half up:
		// 45.5 becomes 46. Every caller here passes a scale of 1.
		return (int) (f / scale + 0.5f);
	}
}
