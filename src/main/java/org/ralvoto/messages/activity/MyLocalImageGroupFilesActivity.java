/*
 * Lists image folders. On setup it asks MediaScanManager for a cached map under "pic" that maps a
 * folder key to its image list. If there is none, an ImageGroupsLoader thread is started.
 * Otherwise the loading animation is hidden, extractGroups fills imageGroups and groupKeys, and
 * message 1 is posted to the handler. extractGroups runs again when a detail screen returns a
 * positive count, so the list reflects changes made there.
 */
package org.ralvoto.messages.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ralvoto.image.BitmapProcessor;
import org.ralvoto.image.BitmapUtils;
import org.ralvoto.image.ImageCache;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.util.MediaScanManager;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages7.R;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class MyLocalImageGroupFilesActivity extends AbsSettingsActivity
implements View.OnClickListener {
	public static final String TAG = "MyLocalImageGroupFilesActivity";
	Context context;
	ListView listView;
	MediaScanManager cacheManager;
	Bitmap defaultBitmap;
	ImageGroupAdapter imageAdapter;
	final HashMap<String, List> groupMap = new HashMap<String, List>();
	int intentFrom;
	public static final int IMAGE_WIDTH = 70;
	public static final int IMAGE_HEIGHT = 70;
	ImageCache appConfig = null;
	
	// Static, so one callback is held for every instance of this activity until the setter
	// replaces it.
	static UpdateViewStatus updateViewStatusInter;

	public static void setUpdateViewStatusInter(
			UpdateViewStatus updateViewStatusInter) {
		MyLocalImageGroupFilesActivity.updateViewStatusInter = updateViewStatusInter;
	}

	LinearLayout loadingLayout;
	private ImageView progressImage;

	int imageWidth = 0;
	int imageHeight = 0;

	final ImageGroupHandlerBase handler = new ImageGroupHandler(this, this);
	// Parallel to groupKeys: index i here holds the image list whose key is at index i there.
	// extractGroups keeps them in step.
	final List imageGroups = new ArrayList();
	final List groupKeys = new ArrayList();
	final BitmapProcessor bitmapProcessor = new BitmapLoadCallback(this);

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected final void a() {
		context = this;
		imageWidth = context.getResources().getDimensionPixelSize(
				R.dimen.dp_list_bitmap_width);
		imageHeight = context.getResources().getDimensionPixelSize(
				R.dimen.dp_list_bitmap_height);

		Bitmap temp = BitmapUtils.decodeResource(context.getResources(),
				R.drawable.pictures_no);
		// The placeholder is passed through the same bitmapProcessor instance held by this
		// activity, rather than used as decoded.
		defaultBitmap = bitmapProcessor.process(temp);
		appConfig = ((MmsApp) context.getApplicationContext())
				.getImageCache();
		cacheManager = MediaScanManager.getInstance();
		cacheManager.trackActivity(this);
		setTitle(getResources().getString(R.string.em_pictures));

		View layout;
		LayoutInflater inflater = LayoutInflater.from(this);
		layout = inflater.inflate(R.layout.activty_mylocatimagefiles_group,
				null);

		LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		Params.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT
				+ IosLikeConstant.ITEM_TOP_MARGIN;
		addLinearView(layout);

		listView = (ListView) layout.findViewById(R.id.lv_mylocatfiles);
		listView.setHeaderDividersEnabled(true);
		// Falls back to 0 when the caller put no "intentFromKey" extra.
		intentFrom = getIntent().getIntExtra("intentFromKey", 0);

		listView.setOnItemClickListener(new GroupItemClickListener(this));
		loadingLayout = ((LinearLayout) findViewById(R.id.anmi_layout));
		progressImage = ((ImageView) findViewById(R.id.progress_img));
		// The cast requires progress_img's background to be an AnimationDrawable; any other
		// drawable throws ClassCastException here.
		AnimationDrawable anim =  (AnimationDrawable) progressImage.getBackground();
		anim.start();

		// On a cache hit no thread is started. The groups are extracted on the UI thread and the
		// handler is told at once.
		HashMap cache = (HashMap) cacheManager.get2("pic");
		if (cache == null) {
			new Thread(new ImageGroupsLoader(this)).start();
		} else {
			loadingLayout.setVisibility(View.GONE);
			extractGroups(cache);
			// Sent only after extractGroups, so whoever handles what 1 sees filled lists.
			handler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * 设置标题栏的标题内容
	 * @param title
	 */
	@Override
	public void setTitle(CharSequence title) {
		TextView textView = (TextView) findViewById(R.id.title);
		textView.setText(title);
		textView.setTextSize(MessageUtils.pxToSp(this, getResources()
				.getDimension(R.dimen.ios_activity_title_size)));
		textView.setTextColor(getResources().getColor(
				R.color.ios_navigation_bar_title_color));
		((TextView) findViewById(R.id.titleAlpha)).setText(title);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result, such as from a screen that set no data, is ignored before any result code
		// is checked.
		if(data == null){
			return;
		}
		// 从图片详情返回到列表页面时，需要刷新一下列表状态
		if(resultCode == 100){
			int count = 0;
			count = data.getIntExtra("count",0);
			if(count > 0){
				HashMap cache = (HashMap) cacheManager.get2("pic");
				extractGroups(cache);
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}
		else{
			this.setResult(resultCode, data);
			this.finish();
		}
		

	}

	// Rebuilds imageGroups and groupKeys from the map and returns imageGroups. A null or empty map
	// returns null and leaves the previous lists untouched. Empty groups are skipped, so {A:[x,y],
	// B:[]} gives imageGroups [[x,y]] and groupKeys [A]. The order follows HashMap iteration, not
	// key order.
	final List extractGroups(HashMap map) {
		if (map == null || map.size() == 0)
			return null;

		this.imageGroups.clear();
		this.groupKeys.clear();

		Iterator iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String) entry.getKey();
			ArrayList value = (ArrayList) entry.getValue();

			if (value.size() > 0) {
				this.imageGroups.add(value);
				this.groupKeys.add(key);
			}
		}

		return this.imageGroups;
	}

}
