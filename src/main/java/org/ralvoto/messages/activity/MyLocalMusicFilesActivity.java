/*
 * Lists the files of one category chosen by the "type" extra: 0 audio, 1 documents, 2 compressed,
 * 5 temporary. The user can select several, see totals, sort, send or attach, and delete. On setup
 * the list cached in MediaScanManager for that category is used if present: fileList is filled,
 * then setCountFile, sortAndRefresh and updateSelectionUi run. Otherwise a background loader
 * thread is started. Selection lives in three places that onItemClick, setListSelectAll and
 * onActivityResult keep in step: each AttachmentInfo's selected flag, selectedPaths, and
 * selectedSize. Results from the property screen (111) delete or rename entries, and a result from
 * the settings screen (110) re-sorts.
 */
package org.ralvoto.messages.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IPhoneDialog.BuilderEx;
import cn.belrotor.ioslikeui.IosLikeBottomPopupMenu;
import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.NewRotationLoadDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ralvoto.messages.contact.AttachmentInfo;
import org.ralvoto.messages.util.FileDeleter;
import org.ralvoto.messages.util.FileSorter;
import org.ralvoto.messages.util.MediaScanManager;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.util.FileSortType;
import org.ralvoto.messages.widget.ScrollOverListView;
import org.ralvoto.messages7.R;

public class MyLocalMusicFilesActivity extends AbsSettingsActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener {
	Context context;
	ScrollOverListView listView;
	MusicFilesAdapter adapter;
	private ImageView replyButton;
	private ImageView deleteButton;
	ToggleButton selectAllToggle;
	TextView selectedInfo;
	/**
	 * Sum of getSize() over the selected entries, shown beside the selection count.
	 */
	long selectedSize;
	NewRotationLoadDialog loadingDialog;
	final List<AttachmentInfo> fileList = new ArrayList<AttachmentInfo>();
	final List pendingList = new ArrayList();
	/**
	 * Paths (AttachmentInfo.getText()) of the selected entries, in selection order. Send, attach
	 * and delete act on this list.
	 */
	final List<String> selectedPaths = new ArrayList<String>();
	/**
	 * Static, so one callback serves every instance of this screen until the setter replaces it.
	 */
	private static UpdateViewStatus updateViewStatusInter;
	int fileType;
	private int intentFrom;
	MediaScanManager cacheManager;
	private FileSorter fileSorter;
	private TextView pathText;
	private ImageView browseSettingButton;
	private LinearLayout selectAllLayout;
	private LinearLayout browseSettingLayout;

	public final static int REQUEST_DELETE_FILE_IN_PROPERTY_ACTIVITY = 111;
	LinearLayout loadingLayout = null;
	private ImageView progressImage = null;
	// 排序方式和排序方向
	private int sortType;
	private int sortOrder;
	// 弹出菜单各项的资源id
	private final long[] menuIconIds = { 2131166464L, 2131166143L,
			2131165199L, 2131166142L };
	// 监听事件，执行点击对应项的具体功能。
	private final DialogInterface.OnClickListener popupMenuListener = new MusicDeleteDialogListener(
			this);

	public static SparseBooleanArray mStatusMap = new SparseBooleanArray(10);
	public static boolean mHasDelButShow = false;
	public static int mPositionOfViewDelBut = -1;
	public static final int LISTVIEW_ITEAM_CLICKED = 2;
	public static final int LISTVIEW_ITEAM_RENAME = 3;
	public static final int REFRESH_BUTTON_SELECTED_STATUS = 4;
	public static final int LISTVIEW_ITEM_DELETE = 5;
	private IosLikeBottomPopupMenu deleteMenu;

	final BaseActivityHandler handler = new MusicFilesHandler(this, this);

	@Override
	protected final void a() {
		context = this;
		fileSorter = new FileSorter();
		cacheManager = MediaScanManager.getInstance();

		Intent newIntent = getIntent();
		selectedSize = 0;
		// Selection state is reset before anything is loaded, so counts start at "0 / ...".
		selectedPaths.clear();

		fileType = newIntent.getIntExtra("type", 0);

		intentFrom = newIntent.getIntExtra("intentFromKey",
				0);
		// 根据不同的intent请求传入的类型不同显示不同的标题信息内容。
		if (fileType == 1) {
			setTitle(getResources().getString(R.string.em_documents));
		} else if (fileType == 2) {
			setTitle(getResources().getString(R.string.em_compressed_pkg));
		} else if (fileType == 0) {
			setTitle(getResources().getString(R.string.em_music_audios));
		} else if(fileType == 5){
			setTitle(getResources().getString(R.string.em_tempoary_files));
		}

		// 加载相关的布局文件
		View layout;
		LayoutInflater inflater = LayoutInflater.from(this);
		layout = inflater.inflate(R.layout.activity_mylocal_music_files, null);

		LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		Params.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT
				+ IosLikeConstant.ITEM_TOP_MARGIN;
		addLinearView(layout);
		// 加载音乐模式相关的底栏设置：添加默认的选择全部选项和图标。
		View bottomView = LayoutInflater.from(this).inflate(R.layout.files_bottom, null);
		RelativeLayout rl = (RelativeLayout) this
				.findViewById(R.id.ioslikeui_settings_main);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The bottom bar is pinned to the bottom of the settings root and given the title bar's
		// height.
		rp.height = IosLikeConstant.TITLE_BAR_HEIGHT;
		rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		rl.addView(bottomView, rp);

		listView = ((ScrollOverListView) findViewById(R.id.lv_mylocatfiles));
		deleteButton = (ImageView) findViewById(R.id.files_delete);
		replyButton = (ImageView) findViewById(R.id.files_reply);
		selectedInfo = ((TextView) findViewById(R.id.tv_read_to_send));
		selectedInfo.setVisibility(View.VISIBLE);
		replyButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		// 初始化添加选择全部相关的布局信息，添加相关的点击事件处理响应。
		selectAllToggle = (ToggleButton) findViewById(R.id.select_all);
		pathText = (TextView) findViewById(R.id.tv_path);
		browseSettingButton = (ImageView) findViewById(R.id.files_browse_setting);
		//选择全部和最右侧的选项按钮各是一个单独的容器。
		selectAllLayout = (LinearLayout) findViewById(R.id.select_all_layout);
		browseSettingLayout = (LinearLayout) findViewById(R.id.files_browse_setting_layout);
		//给每个按钮加上点击事件处理响应。
		selectAllLayout.setOnClickListener(this);
		browseSettingLayout.setOnClickListener(this);
		browseSettingButton.setOnClickListener(this);
		selectAllToggle.setOnClickListener(this);
		
		loadingLayout = ((LinearLayout) findViewById(R.id.anmi_layout));
		progressImage = ((ImageView) findViewById(R.id.progress_img));
		AnimationDrawable anim = (AnimationDrawable) progressImage
				.getBackground();
		anim.start();
		// The adapter is bound to fileList itself, so every in-place change to fileList followed
		// by notifyDataSetChanged shows on screen.
		adapter = new MusicFilesAdapter(this, context, fileList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		loadingDialog = new NewRotationLoadDialog(this);
		
		// 在标题栏添加文字按钮和相关的点击事件响应。
		enableRightButton(true, getResources().getString(R.string.em_no), new CloseClickListener(this));

		if (fileType == 1) {
			List extLists = (List) cacheManager.get2("doc");
			if (extLists == null) {
				// Documents use loader code 1. The loader codes differ from fileType: compressed
				// uses 0 and temporary uses 2.
				loadFilesByType(1);
			} else {
				//extLists是缓存在媒体管理器中的文件信息。
				loadingLayout.setVisibility(View.GONE);
				// addAll copies references, so these entries are the cached AttachmentInfo
				// objects; onDestroy clears their selected flags for that reason.
				fileList.addAll(extLists);
				setCountFile();
				// 页面加载完成时，就需要先初始化排序信息，然后通知刷新显示。
				sortAndRefresh();
				updateSelectionUi();
			}
		} else if (fileType == 2) {
			List extLists = (List) cacheManager.get2("compreessed");
			if (extLists == null) {
				// Loader code 0 here, although fileType is 2.
				loadFilesByType(0);
			} else {
				//extLists是缓存在媒体管理器中的文件信息。
				loadingLayout.setVisibility(View.GONE);
				fileList.addAll(extLists);
				setCountFile();
				// 页面加载完成时，就需要先初始化排序信息，然后通知刷新显示。
				sortAndRefresh();
				updateSelectionUi();
			}
		} else if (fileType == 0) {
			List extLists = (List) cacheManager.get2("music");
			if (extLists == null) {
				Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				// Audio is read from MediaStore's external audio table on its own thread rather
				// than through FileTypeLoader.
				new Thread(new MusicFilesLoader(this, uri)).start();
			} else {
				//extLists是缓存在媒体管理器中的文件信息。
				loadingLayout.setVisibility(View.GONE);
				fileList.addAll(extLists);
				setCountFile();
				// 页面加载完成时，就需要先初始化排序信息，然后通知刷新显示。
				sortAndRefresh();
				updateSelectionUi();
			}
		} else if(fileType == 5){
			List extLists = (List) cacheManager.get2("temporary");
			if (extLists == null) {
				loadFilesByType(2);
			} else {
				//extLists是缓存在媒体管理器中的文件信息。
				loadingLayout.setVisibility(View.GONE);
				fileList.addAll(extLists);
				setCountFile();
				// 页面加载完成时，就需要先初始化排序信息，然后通知刷新显示。
				sortAndRefresh();
				updateSelectionUi();
			}
		}
	}

	// header的不同控件时，点击的处理响应事件。
	@Override
	public void onClick(View v) {
		// Clicking the toggle has already flipped its state, so it is read as is. Clicking the
		// surrounding layout flips the toggle by hand before applying it.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.select_all:
			setListSelectAll(selectAllToggle.isChecked());
			break;
		case R.id.select_all_layout:
			selectAllToggle.setChecked(!selectAllToggle.isChecked());
			setListSelectAll(selectAllToggle.isChecked());
			break;
		case R.id.files_browse_setting_layout:
		case R.id.files_browse_setting:
			Intent settingIntent = new Intent(this, FileBrowseringSettingsActivity.class);
			// Request 110 is handled in onActivityResult, which re-sorts using the settings just
			// chosen.
			this.startActivityForResult(settingIntent, 110);
			break;
		case R.id.files_delete:
			deleteMenu = new IosLikeBottomPopupMenu(this,menuIconIds, popupMenuListener,Color.RED);
			deleteMenu.setTitleColor(Color.GRAY);
			deleteMenu.show();
			break;
		// 具体的圆圈选项回复模式的点击处理响应
		case R.id.files_reply:
			// More than 10 selected shows an alert and nothing is sent; exactly 10 is allowed.
			if(selectedPaths.size() > 10){
				final BuilderEx builder = new BuilderEx(this);
				builder.setTitle(getApplication().getResources().getString(R.string.em_alert));
				builder.setMessage(getApplication().getResources().getString(R.string.em_prompt_select_files_too_more));
				builder.setNegativeButton(R.string.ok_button, null)
					   .show();
			}else{
				// When opened from the compose screen, the selected paths go back under "pathes"
				// with RESULT_OK. With nothing selected no result is set, but the screen still
				// finishes.
				if (intentFrom == MyLocalFilesActivity.INTENT_FROM_COMPOSEMESSAGE_ACTIVITY) {
					if(selectedPaths.size()>0){
						Bundle bundle = new Bundle();
						// The cast holds because selectedPaths is created as an ArrayList.
						bundle.putStringArrayList("pathes", (ArrayList<String>)selectedPaths);
						Intent data = new Intent();
						data.putExtras(bundle);
						setResult(Activity.RESULT_OK, data);
					}
					
					finish();
					break;
				}
				FileDeleter.sendFiles(selectedPaths, this);
			}
			break;
		}
	}

	/**
	 * Reads the saved sort type and direction. A type outside 0–3 keeps whatever sort type
	 * fileSorter already has. Direction 1 reverses the comparator's order after sorting, so a, b,
	 * c becomes c, b, a.
	 */
	final void sortAndRefresh() {
		// 页面加载完成时，就需要先初始化排序信息，然后通知刷新显示。
		sortType = MessageUtils2.getOrderType(this);
		sortOrder = MessageUtils2.getOrderDirection(this);
		switch (sortType) {
		case 0:
			fileSorter.setSortType(FileSortType.name);
			break;
		case 1:
			fileSorter.setSortType(FileSortType.type);
			break;
		case 2:
			fileSorter.setSortType(FileSortType.size);
			break;
		case 3:
			fileSorter.setSortType(FileSortType.date);
			break;
		}

		Collections.sort(fileList, fileSorter.getComparator());
		if (sortOrder == 1) {
			Collections.reverse(fileList);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Writes "count / total size" for the whole list. For example, three files of 100, 200 and 300
	 * bytes give "3 / " plus formatFileSize(600).
	 */
	public void setCountFile() {
		// 底栏显示文件数量和总大小
		if (fileList != null) {
			int fileCount = fileList.size();
			long fileSize = 0;
			for (int i = 0; i < fileCount; i++) {
				fileSize += ((AttachmentInfo) fileList.get(i)).getSize();
			}
			pathText.setText(fileCount + " / " + MessageUtils.formatFileSize(fileSize));
		} else {
			pathText.setText("0 / " + MessageUtils.formatFileSize(0));
		}
	}

	/**
	 * Takes the text after the last '/' and then after the last '.' in that part. "/sdcard/a.mp3"
	 * gives "mp3". A name with no '/', a trailing '/', no dot, or a trailing dot gives null, so
	 * "a.mp3" on its own returns null.
	 */
	public String getExtensionName(String filename) {
		int i = filename.lastIndexOf('/');
		if ((i > -1) && (i < filename.length() - 1)) {
			String str = filename.substring(i + 1);
			i = str.lastIndexOf('.');
			if ((i > -1) && (i < str.length() - 1)) {
				return str.substring(i + 1);
			}
			return null;
		}
		return null;
	}

	private void loadFilesByType(int paramInt) {
		new Thread(new FileTypeLoader(this, paramInt)).start();
	}

	public static void setUpdateViewStatusInter(
			UpdateViewStatus updateViewStatusInter) {
		MyLocalMusicFilesActivity.updateViewStatusInter = updateViewStatusInter;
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
		// Only request 111 carries delete or rename results. Request 110 re-sorts, and every other
		// request is ignored.
		if (requestCode == REQUEST_DELETE_FILE_IN_PROPERTY_ACTIVITY) {

			if (data == null) {
				return;
			}
			if (resultCode == Activity.RESULT_OK) {
				// The path deleted in the property screen is added to the selection, so the loop
				// below removes it together with any other selected entries.
				String path = data.getStringExtra("path");
				if (!selectedPaths.contains(path)) {
					selectedPaths.add(path);
				}

				List delList = new ArrayList();
				for (int i = 0; i < selectedPaths.size(); i++) {
					String selectPath = (String) selectedPaths.get(i);
					for (int j = 0; j < fileList.size(); j++) {
						AttachmentInfo file = (AttachmentInfo) fileList.get(j);
						if (selectPath.equals(file.getText())) {
							fileList.remove(j);
							delList.add(file);
						}
					}
				}
				// Must run before selectedPaths is cleared, because the callback receives that
				// same list.
				notifyStatusChanged();
				fileList.removeAll(delList);
				// 删除对应的项的信息之后，直接将选中的信息删除。
				selectedPaths.clear();
				selectedSize = 0;
				setCountFile();
				updateSelectionUi();
			} else if (resultCode == 3) {
				// Result code 3 is a rename. The in-memory title at "position" (default 0) is
				// changed first, then MediaStore is updated for the row whose DATA column equals
				// that entry's path.
				ContentResolver resolver = this.context.getContentResolver();
				String name = data.getStringExtra("name");
				int position = data.getIntExtra("position", 0);
				Uri uri = null;
				String field = null;
				if (name != null) {
					((AttachmentInfo) fileList.get(position)).setTitle(name);
				}
				if (fileType == 1
						|| fileType == 2
						|| fileType == 5) {
					// Non-audio files store TITLE without the extension. Audio stores DISPLAY_NAME
					// with the name as returned.
					uri = MediaStore.Files.getContentUri("external");
					field = MediaStore.Files.FileColumns.TITLE;
					name = MessageUtils.removeExtension(name);
				} else if (fileType == 0) {
					uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
					field = MediaStore.Audio.AudioColumns.DISPLAY_NAME;
				}
				ContentValues values = new ContentValues();
				values.put(field, name);
				try {
					// A failed update is swallowed, so the list may show the new title even if
					// MediaStore kept the old one.
					resolver.update(uri, values, MediaStore.Files.FileColumns.DATA + " = ? ",
							new String[] { ((AttachmentInfo) fileList.get(position)).getText() });
				} catch (Exception e) {

				}
			}
			adapter.notifyDataSetChanged();
		} else if (requestCode == 110) {
			// 显示设置完成之后来刷新页面的显示样式。
			sortAndRefresh();
		}
	}

	/**
	 * Sends the fileType as the status code, with selectedPaths at index 1 of the array; index 0
	 * stays null. Types other than 0, 1, 2 and 5, or a null callback, send nothing.
	 */
	final void notifyStatusChanged() {
		if (updateViewStatusInter != null) {
			Object[] ob = new Object[2];
			ob[1] = selectedPaths;
			if (fileType == 0) {
				updateViewStatusInter.updateStatus(0, ob);
			} else if (fileType == 1) {
				updateViewStatusInter.updateStatus(1, ob);
			} else if (fileType == 2) {
				updateViewStatusInter.updateStatus(2, ob);
			}else if (fileType == 5) {
				updateViewStatusInter.updateStatus(5, ob);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if ((loadingDialog != null) && (loadingDialog.isShowing())) {
			loadingDialog.dismiss();
		}
		for (int i = 0; i < selectedPaths.size(); i++) {
			String selectPath = (String) selectedPaths.get(i);
			for (int j = 0; j < fileList.size(); j++) {
				AttachmentInfo file = (AttachmentInfo) fileList.get(j);
				if (selectPath.equals(file.getText())) {
					file.setSelected(false);
				}
			}
		}
	}

	/**
	 * With nothing selected, send and delete are disabled and their backgrounds dimmed to alpha
	 * 0x55; otherwise they are enabled at full opacity 0xFF.
	 */
	final void updateSelectionUi() {
		if (selectedPaths.size() == 0) {
			selectedInfo.setClickable(false);
			replyButton.setEnabled(false);
			deleteButton.setEnabled(false);
			replyButton.getBackground().setAlpha(0x55);
			deleteButton.getBackground().setAlpha(0x55);
		} else {
			selectedInfo.setClickable(true);
			replyButton.setEnabled(true);
			deleteButton.setEnabled(true);
			replyButton.getBackground().setAlpha(0xFF);
			deleteButton.getBackground().setAlpha(0xFF);
		}
		selectedInfo.setText(selectedPaths.size() + " / " + MessageUtils.formatFileSize(selectedSize));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		boolean checked;
		checked = ((AttachmentInfo) fileList.get(position)).getSelected().booleanValue();
		((AttachmentInfo) fileList.get(position)).setSelected(!checked);
		if (!checked) {
			selectedPaths.add(((AttachmentInfo) fileList.get(position)).getText());
			selectedSize += ((AttachmentInfo) fileList.get(position)).getSize();
			if (fileList.size() == selectedPaths.size()) {
				selectAllToggle.setChecked(true);
			}
		} else {
			selectedPaths.remove(((AttachmentInfo) fileList.get(position)).getText());
			selectedSize -= ((AttachmentInfo) fileList.get(position)).getSize();
			if (fileList.size() != selectedPaths.size()) {
				selectAllToggle.setChecked(false);
			}
		}
		adapter.notifyDataSetChanged();
		updateSelectionUi();
	}

	// 分步骤执行相应的显示设置与效果的更改。
	public void setListSelectAll(boolean changeFlag) {
		selectedPaths.clear();
		selectedSize = 0;
		int length = fileList.size();
		for (int i = 0; i < length; i++) {
			AttachmentInfo info = (AttachmentInfo) fileList.get(i);
			info.setSelected(changeFlag);
			if (changeFlag) {
				selectedPaths.add(info.getText());
				selectedSize += info.getSize();
			}
		}
		adapter.notifyDataSetChanged();
		updateSelectionUi();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			selectAllToggle.onTouchEvent(event);
			selectAllLayout.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_UP:
			selectAllToggle.onTouchEvent(event);
			selectAllLayout.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_MOVE:
			selectAllToggle.onTouchEvent(event);
			selectAllLayout.onTouchEvent(event);
			break;
		}
		return super.onTouchEvent(event);
	}
}
