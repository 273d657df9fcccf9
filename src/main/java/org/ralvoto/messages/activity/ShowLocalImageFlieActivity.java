/*
 * Grid screen for choosing local videos (intent "tag" 1) or pictures (any other tag) to return to
 * the caller, share or delete. Items come from MediaScanManager's cache: for videos, the "vedio"
 * list, or a VideoScanTask thread when nothing is cached; for pictures, the "pic" map entry keyed
 * by the intent's title. Selection is kept in selectedPaths, selectedUris, selectedSize,
 * checkedStates and each item's quality (0 selected, 8 not). setListSelectAll rebuilds all of
 * these together, and updateButtons reflects them in the bottom bar. sortFiles rereads the sort
 * settings every time it runs, including after the settings screen returns.
 */
package org.ralvoto.messages.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IPhoneDialog;
import cn.belrotor.ioslikeui.IosLikeBottomPopupMenu;
import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.NewRotationLoadDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.ralvoto.image.BitmapProcessor;
import org.ralvoto.image.BitmapUtils;
import org.ralvoto.image.ImageCache;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.contact.AttachmentInfo;
import org.ralvoto.messages.util.FileSharer;
import org.ralvoto.messages.util.FileSorter;
import org.ralvoto.messages.util.MediaScanManager;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.util.FileSortType;
import org.ralvoto.messages7.R;

/**
 * 图片视频选择显示界面
 */
public class ShowLocalImageFlieActivity extends AbsSettingsActivity implements View.OnClickListener,
		AbsListView.OnScrollListener {
    
	/**
	 * Set in a() to this activity and used wherever a Context is needed.
	 */
	Context context;
	/** 传过来的tag标志，1为视频，其余为图片 */
	int sortType;
	/** 显示文件数量和大小 */
	private TextView pathText;
	/** 显示已选文件数量和大小 */
	TextView countText;
	/** 根据不同的类型加载不同的节点 */
	final List<AttachmentInfo> items = new ArrayList<AttachmentInfo>();
	/** 排序字段和排序顺序 */
	private int sortField;
	/**
	 * sortField 0 to 3 picks name, type, size or date; a sortOrder of 1 reverses to descending.
	 */
	private int sortOrder;
	/** adapter */
	ImageGridAdapter adapter;
	/** selected path list */
	final List<String> selectedPaths = new ArrayList<String>();
	/** selected Uri list */
	final List selectedUris = new ArrayList<String>();
	/** Intent */
	private Intent intent;
	/** 标题 */
	String title;
	/** browse layout */
	private LinearLayout browseSettingLayout, selectAllLayout;
	/** loading layout */
	LinearLayout animLayout;
	/** 设置按钮 */
	private ImageView browseSettingButton, deleteButton, replyButton;
	/** 选择对象的大小 */
	long selectedSize;
	/**
	 * Populated nowhere in this class.
	 */
	final List imageList = new ArrayList<AttachmentInfo>();
	/** gridView */
	private GridView gridView;
	/** Toggle Button */
	ToggleButton selectAllToggle;
	/** 文件状态监听接口对象 */
	static UpdateViewStatus updateViewStatus;
	/** 排序 */
	private FileSorter sorter;
	/** imageLoder */
	ImageCache imageLoader = null;
	/** thumbnail width */
	int bitmapWidth = 0;
	/** thumbnail height */
	int bitmapHeight = 0;
	/** no item show photos */
	Bitmap placeholderBitmap;
	/** loading Dialog */
	NewRotationLoadDialog loadDialog;
	/** Animation image */
	private ImageView progressImage;
	/** PopupMenu */
	private IosLikeBottomPopupMenu popupMenu;
	/** 详情返回信息匹配 */
	private int fromKey;
	/** checked state */
	final SparseBooleanArray checkedStates = new SparseBooleanArray(10);
	/** media扫描的管理器 */
	MediaScanManager cache;

	/** 根据路径查找对应的Uri */
	Uri getUriByPath(String path) {
		// Linear scan matching the path against each item's getText(); returns the first match's
		// Uri, or null if there is none.
		for (int i = 0; i < items.size(); i++) {
			if (path.equals(((AttachmentInfo) items.get(i)).getText())) {
				return ((AttachmentInfo) items.get(i)).getUri();
			}
		}
		return null;
	}

	/** 根据id查找对应的路径 */
	String getPathById(Long id) {
		// Compares the id with each item's getDate() value through Long.equals and returns the
		// first match's text, or null.
		for (int i = 0; i < items.size(); i++) {
			if (id.equals(((AttachmentInfo) items.get(i)).getDate())) {
				return ((AttachmentInfo) items.get(i)).getText();
			}
		}
		return null;
	}

	@Override
	protected final void a() {
		// All lookups in loadFiles go through this cache.
		cache = MediaScanManager.getInstance();
		context = this;
		bitmapWidth = context.getResources().getDimensionPixelSize(R.dimen.dp_choose_bitmap_width);
		bitmapHeight = context.getResources().getDimensionPixelSize(R.dimen.dp_choose_bitmap_height);
		placeholderBitmap =  loaderCallback.process(BitmapUtils.decodeResource(context.getResources(),
				R.drawable.pictures_no));
		// Thumbnails come from the application-wide image cache.
		imageLoader = ((MmsApp)(context.getApplicationContext())).getImageCache();
		
		View wrapper = LayoutInflater.from(this).inflate(R.layout.show_image_activity, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT);
		lp.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT + IosLikeConstant.ITEM_TOP_MARGIN;
		addLinearView(wrapper);
		
		animLayout = (LinearLayout) findViewById(R.id.anmi_layout);
		progressImage = (ImageView) findViewById(R.id.progress_img);
		loadDialog = new NewRotationLoadDialog(this);
		gridView = (GridView) findViewById(R.id.child_grid);
		selectAllToggle = (ToggleButton) findViewById(R.id.select_all);
		pathText = (TextView) findViewById(R.id.tv_path);
		browseSettingButton = (ImageView) findViewById(R.id.files_browse_setting);
		selectAllLayout = (LinearLayout) findViewById(R.id.select_all_layout);
		browseSettingLayout = (LinearLayout) findViewById(R.id.files_browse_setting_layout);
		browseSettingButton.setOnClickListener(this);
		selectAllToggle.setOnClickListener(this);
		selectAllLayout.setOnClickListener(this);
		browseSettingLayout.setOnClickListener(this);
		sorter = new FileSorter();
		/** new intent */
		intent = getIntent();
		title = intent.getStringExtra("title");
		fromKey = intent.getIntExtra("intentFromKey", 0);
		sortType = intent.getIntExtra("tag", 0);
		/** new an adapter to set list */
		adapter = new ImageGridAdapter(this, this);
		// The adapter must be attached before loadFiles, whose sortFiles call notifies it.
		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(this);
		// 加载图片视频的时候从Intent读取类型
		loadFiles(sortType);

		// Uses this class's override, which writes into the layout's own title views.
		setTitle(title);
		// bottom bar
		View shareBottomView = LayoutInflater.from(this).inflate(R.layout.files_bottom, null);
		RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.ioslikeui_settings_main);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.height = IosLikeConstant.TITLE_BAR_HEIGHT;
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlayout.addView(shareBottomView, layoutParams);
		// initial buttons
		deleteButton = (ImageView) findViewById(R.id.files_delete);
		replyButton = (ImageView) findViewById(R.id.files_reply);
		countText = (TextView) findViewById(R.id.tv_read_to_send);
		countText.setVisibility(View.VISIBLE);
		replyButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		countText.setOnClickListener(this);
		// Stays unclickable until updateButtons finds a selection.
		countText.setClickable(false);
		((AnimationDrawable)progressImage.getBackground()).start();
		updateButtons();
		enableRightButton(true, getResources().getString(R.string.em_no), new BackClickListener(this));
	}

	/**
	 * A positive size is shown as given, beside the item count. Zero or less makes it sum every
	 * item's size instead; for example, items of 100, 200 and 300 bytes show a count of 3 and a
	 * total of 600 bytes.
	 */
	public void setCountFile(long size) {
		if (size > 0 && items != null) {
			pathText.setText(items.size() + " / " + MessageUtils.formatFileSize(size));
		} else if (size <= 0) {
			int num = 0;
			long actualSize = 0;
			if (items != null) {
				num = items.size();
				for (int i = 0; i < num; i++) {
					long numSize = ((AttachmentInfo)(items.get(i))).getSize();
					actualSize += numSize;
				}
			}
			pathText.setText(num + " / " + MessageUtils.formatFileSize(actualSize));
		}
	}

	/** read files to list */
	private void loadFiles(int sortType) {
		// Only the video path uses this URI, handing it to VideoScanTask.
		Uri baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		if (sortType == 1) {
			List list = (List) cache.get2("vedio");
			/** no cache */
			if (list == null) {
				// No cached video list, so the scan runs off the main thread and the loading
				// animation stays visible.
				new Thread(new VideoScanTask(this, baseUri)).start();
			} else {
				animLayout.setVisibility(View.GONE);
				for (int i = 0; i < list.size(); i++) {
					AttachmentInfo info = (AttachmentInfo) list.get(i);
					// Quality 8 marks an item as unselected, matching setListSelectAll.
					info.setQuality(8);
				}
				items.addAll(list);
				setMapValue();
				sortFiles();
				setCountFile(0);
			}
		} else {
			HashMap hash = (HashMap) cache.get2("pic");
			if (hash != null) {
				// The picture map groups lists by album title, so the title extra picks the album.
				items.addAll((Collection) hash.get(title));
			}
			// Clears any selection, marks every item unselected and shows the count and total
			// size.
			setListSelectAll(false);
			animLayout.setVisibility(View.GONE);
			sortFiles();
		}
	}

	/** 根据浏览设置排序并刷新列表 */
	final void sortFiles() {
		// Reads the settings on every call, so changes made in the settings screen apply on
		// return. A field value outside 0 to 3 keeps the sorter's previous type.
		sortField = MessageUtils2.getOrderType(this);
		sortOrder = MessageUtils2.getOrderDirection(this);
		switch (sortField) {
			// 根据名称排序
			case 0:
				sorter.setSortType(FileSortType.name);
				break;
			// 根据类型排序
			case 1:
				sorter.setSortType(FileSortType.type);
				break;
			// 根据大小排序
			case 2:
				sorter.setSortType(FileSortType.size);
				break;
			// 根据日期排序
			case 3:
				sorter.setSortType(FileSortType.date);
				break;
		}
		Collections.sort(items, sorter.getComparator());

		if (sortOrder == 1) {
			// The comparator sorts ascending, and reversing afterwards gives the descending order.
			Collections.reverse(items);
		}
		adapter.notifyDataSetChanged();
	}

	/** 注册文件状态监听 */
	public static void setUpdateViewStatusInter(UpdateViewStatus aViewStatus) {
		updateViewStatus = aViewStatus;
	}

	/** update buttons */
	final void updateButtons() {
		// With nothing selected, the reply and delete buttons are disabled and dimmed to an alpha
		// of 85 out of 255.
		if (selectedPaths.size() == 0) {
			countText.setClickable(false);
			replyButton.setEnabled(false);
			deleteButton.setEnabled(false);
			replyButton.getBackground().setAlpha(85);
			deleteButton.getBackground().setAlpha(85);
		} else {
			countText.setClickable(true);
			replyButton.setEnabled(true);
			deleteButton.setEnabled(true);
			replyButton.getBackground().setAlpha(255);
			deleteButton.getBackground().setAlpha(255);
		}
		String countStr = selectedPaths.size() + " / " + MessageUtils.formatFileSize(selectedSize);
		countText.setText(countStr);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here stops a dialog from outliving its destroyed window.
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
	}

	final BitmapProcessor loaderCallback = new ThumbnailResizer(this);

	/** bottom menu */
	private final long[] menuItemIds = { 2131166464L, 2131166143L, 2131165199L, 2131166142L };
	/**
	 * Handles choices in the delete popup built from menuItemIds.
	 */
	private final DialogInterface.OnClickListener menuListener = new LocalImageDialogClickListener(this);
	final LocalImageBaseHandler viewListener = new LocalImageHandler(this,this);

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.select_all_layout:
				// Flips the toggle, then falls into the select_all branch, which applies the new
				// state.
				selectAllToggle.setChecked(!selectAllToggle.isChecked());
			case R.id.select_all:
				setListSelectAll(selectAllToggle.isChecked());
				adapter.notifyDataSetChanged();
				updateButtons();
				break;
			case R.id.files_browse_setting_layout:
			case R.id.files_browse_setting:
				Intent brIntent = new Intent(this, FileBrowseringSettingsActivity.class);
				startActivityForResult(brIntent, 110);
				break;
			case R.id.files_delete:
				popupMenu = new IosLikeBottomPopupMenu(this, menuItemIds, menuListener, 0xffff0000);
				popupMenu.setTitleColor(Color.GRAY);
				popupMenu.show();
				break;
			case R.id.files_reply:
				// More than 10 selected files only raise an alert, and nothing is sent.
				if (selectedPaths.size() > 10) {
					IPhoneDialog.BuilderEx bd = new IPhoneDialog.BuilderEx(this);
					bd.setTitle(getApplication().getResources().getString(R.string.em_alert));
					bd.setMessage(getApplication().getResources().getString(R.string.em_prompt_select_files_too_more));
					bd.setNegativeButton(R.string.ok_button, null).show();
					break;
				}else if(fromKey == MyLocalFilesActivity.INTENT_FROM_COMPOSEMESSAGE_ACTIVITY 
						|| fromKey == MyLocalFilesActivity.INTENT_FROM_ESPIERSHOPMANAGE_ACTIVITY) {
				    /** return selected files */
                    if (selectedPaths.size() > 0) {
                        Bundle bundle = new Bundle();
                        // The casts hold because both lists are created as ArrayList. For videos
                        // the Uri list is empty, because setListSelectAll adds no Uris when
                        // sortType is 1.
                        bundle.putStringArrayList("pathes", (ArrayList<String>) selectedPaths);
                        bundle.putStringArrayList("uri_pathes", (ArrayList<String>) selectedUris);
                        Intent intentBack = new Intent();
                        intentBack.putExtras(bundle);
                        ShowLocalImageFlieActivity.this.setResult(RESULT_OK, intentBack);
                    }
                    // Closes even with nothing selected; in that case no result is set.
                    finish();
                    break;
				} else{
					FileSharer.share(selectedPaths, this);
					break;
				}
		}
	}

	/** 根据浏览设置的返回动作，进行刷新 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Re-sorts on every result, whatever its code, so the settings chosen under request 110
		// take effect.
		sortFiles();
	}

	/** select all items*/
	public void setListSelectAll(boolean isItemSlect) {
		// Everything is cleared first, so the selection is rebuilt from scratch and no entry is
		// left over or doubled.
		selectedPaths.clear();
		selectedUris.clear();
		selectedSize = 0;
		checkedStates.clear();
		int size = items.size();
		long pathSize = 0;
		// Example: two items of 100 and 300 bytes with isItemSlect true are both added to the
		// paths, give a selectedSize of 400 and are checked at 0 and 1.
		for (int i = 0; i < size; i++) {
			AttachmentInfo obj = (AttachmentInfo) items.get(i);
			if (isItemSlect) {
				if (sortType != 1) {
					selectedUris.add(obj.getUri().toString());
				}
				selectedPaths.add(obj.getText());
				this.selectedSize += obj.getSize();
				checkedStates.put(i, true);
				obj.setQuality(0);
			} else {
				checkedStates.put(i, false);
				obj.setQuality(8);
			}
			// pathSize totals every item whether selected or not, for the path line.
			pathSize += obj.getSize();
		}
		setCountFile(pathSize);
	}

	/** 把所有child设置成false */
	public void setMapValue() {
		// Keys in checkedStates are positions in items. Only the checked states are reset here;
		// the selected lists are left as they are.
		int size = items.size();
		for (int i = 0; i < size; i++) {
			checkedStates.put(i, false);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	
	@Override
	public void setTitle(CharSequence title) {
		TextView titleTV = (TextView) findViewById(R.id.title);
		titleTV.setText(title);
		// The dimension is in pixels, while setTextSize takes sp, hence the conversion.
		titleTV.setTextSize(MessageUtils.pxToSp(this, this.getResources().getDimension(R.dimen.ios_activity_title_size)));
		titleTV.setTextColor(this.getResources().getColor(R.color.ios_navigation_bar_title_color));
		((TextView) findViewById(R.id.titleAlpha)).setText(title);
	}
}
