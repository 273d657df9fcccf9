/*
 * Shows the user's stored files in two sections, offline (non-permanent) and cloud (permanent),
 * each with six category rows that show an item count, plus a row that sends an upload request by
 * text message. Setup in a() binds every row, then starts a MyCloudFileGroupLoader on a background
 * thread if the network is up, or shows an error dialog if it is not. The twelve static
 * per-category lists and allFilesLists are shared state: addFileToList routes a file into one
 * list, collectAllFiles merges them, updateData rebuilds them from that merge, and updateCounts
 * paints their sizes. Tapping a category opens MyCloudFilesActivity with a section flag and a
 * group tag, and onDestroy empties the shared lists.
 */
package org.ralvoto.messages.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.NewRotationLoadDialog;

import mobi.ralvoto.dialog.DialogUtil;
import mobi.ralvoto.guide.net.RalvotoApi;

import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.xmpp.DavFileInfo;
import org.ralvoto.messages7.R;

import java.util.ArrayList;

/**
 * Settings-style screen on AbsSettingsActivity; a() overrides the base hook that builds the
 * content, and the activity is itself the click listener for every row.
 */
public class MyCloudFileGroupActivity extends AbsSettingsActivity implements View.OnClickListener {
	public static final String TAG = "MyCloudFileGroupActivity";

	public static final int SHARE_FROM_ECLOUD_FLAG = 1;
	// 指示listview列表显示被点击
	public static final int LISTVIEW_ITEAM_CLICKED = 2;
	// 刷新按钮的显示
	public static final int REFRESH_BUTTON_SELECTED_STATUS = 3;
	// 成功返回数据
	public static final int REQUEST_DATA_FROMSERVER_OK = 4;
	// 未成功返回数据
	public static final int REQUEST_DATA_FROMSERVER_FAIL = 5;

	// 成功删除数据
	public static final int DELETE_FROM_ECLOUD_File_OK = 6;
	// 未成功删除数据
	public static final int DELETE_FROM_ECLOUD_FILES_FAIL = 7;

	/**
	 * Offline lists hold files whose permanent flag is false; being static, they outlive one
	 * activity instance until onDestroy or clearFileLists empties them.
	 */
	public static ArrayList<DavFileInfo> offlineFilesLists_pic = new ArrayList<DavFileInfo>();
	public static ArrayList<DavFileInfo> offlineFilesLists_video = new ArrayList<DavFileInfo>();
	public static ArrayList<DavFileInfo> offlineFilesLists_music = new ArrayList<DavFileInfo>();
	public static ArrayList<DavFileInfo> offlineFilesLists_doc = new ArrayList<DavFileInfo>();
	public static ArrayList<DavFileInfo> offlineFilesLists_other = new ArrayList<DavFileInfo>();
	public static ArrayList<DavFileInfo> offlineFilesLists_install_pkg = new ArrayList<DavFileInfo>();

	/**
	 * Cloud lists hold files whose permanent flag is true, split into the same six categories as
	 * the offline lists.
	 */
	public static ArrayList<DavFileInfo> cloudFilesLists_pic = new ArrayList<DavFileInfo>();
	public static ArrayList<DavFileInfo> cloudFilesLists_video = new ArrayList<DavFileInfo>();
	public static ArrayList<DavFileInfo> cloudFilesLists_music = new ArrayList<DavFileInfo>();
	public static ArrayList<DavFileInfo> cloudFilesLists_doc = new ArrayList<DavFileInfo>();
	public static ArrayList<DavFileInfo> cloudFilesLists_other = new ArrayList<DavFileInfo>();
	public static ArrayList<DavFileInfo> cloudFilesLists_install_pkg = new ArrayList<DavFileInfo>();

	/**
	 * Flat merge of the twelve group lists built by collectAllFiles, with the cloud groups first;
	 * getTheFileBean searches it by digest, and clearFileLists does not touch it.
	 */
	public static ArrayList<DavFileInfo> allFilesLists = new ArrayList<DavFileInfo>();

	public static int positionOfViewDelBut = -1;
	public static boolean hasDelButShow = false;

	public static int cloudPos = -1;						// ecloud文件被点击时的位置

	/**
	 * Values sent as the "type" extra to MyCloudFilesActivity: 0 opens an offline group, 1 a cloud
	 * group.
	 */
	public static int START_OFFLINE_ACTIVITY_FLAG = 0;
	public static int START_CLOUD_ACTIVITY_FLAG = 1;

	/**
	 * Body of the text message sent to MessageUtils2.robotNumber when the upload item is tapped.
	 */
	public static String SEND_SMS_BODY = "file";

	/**
	 * Set to this at the start of a(); used for resources, toasts and dialogs, so showToast only
	 * works after a() has run.
	 */
	Context context;

	/**
	 * Static, so a newer instance replaces the one an older activity created; created at the end
	 * of a() and dismissed and nulled in onDestroy only while it is showing.
	 */
	public static NewRotationLoadDialog mDialogDelete;

	/**
	 * Reset to an empty string in onDestroy.
	 */
	public static String cloudType;

	private RelativeLayout cloudPicItem;
	private RelativeLayout cloudVideoItem;
	private RelativeLayout cloudMusicItem;
	private RelativeLayout cloudDocItem;
	private RelativeLayout cloudOtherItem;
	private RelativeLayout cloudInstallPkgItem;

	private ImageView cloudPicIcon;
	private ImageView cloudVideoIcon;
	private ImageView cloudDocIcon;
	private ImageView cloudOtherIcon;
	private ImageView cloudInstallPkgIcon;

	private TextView cloudPicText;
	private TextView cloudVideoText;
	private TextView cloudMusicText;
	private TextView cloudDocText;
	private TextView cloudOtherText;
	private TextView cloudInstallPkgText;

	private TextView cloudPicCount;
	private TextView cloudVideoCount;
	private TextView cloudMusicCount;
	private TextView cloudDocCount;
	private TextView cloudOtherCount;
	private TextView cloudInstallPkgCount;
	
	private TextView cloudDescText;
	private TextView cloudStorageText;

	private RelativeLayout offlinePicItem;
	private RelativeLayout offlineVideoItem;
	private RelativeLayout offlineMusicItem;
	private RelativeLayout offlineDocItem;
	private RelativeLayout offlineOtherItem;
	private RelativeLayout uploadOfflineFileItem;
	private RelativeLayout offlineInstallPkgItem;

	private ImageView offlinePicIcon;
	private ImageView offlineVideoIcon;
	private ImageView offlineDocIcon;
	private ImageView offlineOtherIcon;
	private ImageView uploadOfflineIcon;
	private ImageView offlineInstallPkgIcon;

	private TextView offlinePicText;
	private TextView offlineVideoText;
	private TextView offlineMusicText;
	private TextView offlineDocText;
	private TextView offlineOtherText;
	private TextView uploadOfflineText;
	private TextView offlineInstallPkgText;
	
	private TextView offlineDescText;

	private TextView offlinePicCount;
	private TextView offlineVideoCount;
	private TextView offlineMusicCount;
	private TextView offlineDocCount;
	private TextView offlineOtherCount;
	private TextView uploadOfflineCount;
	private TextView offlineInstallPkgCount;
	
	private Typeface typeface;
	
	/**
	 * Created in a() before the loader thread is started.
	 */
	MyCloudFileGroupHandler fileGroupHelper;
	
	// 已使用空间TextView
	TextView usedOfflineText, usedCloudText;
	
	/**
	 * Boxed storage figures that stay null until setRemoteStorageValue receives the matching key.
	 */
	Long remoteTotalFileSize;
	Long remoteQuota;
	
	Long remoteTotalPermFileSize;
	Long remotePermQuota;
	
	private TextView offlineFilesTitle;
	private TextView cloudFilesTitle;
	
	private ImageView loadImag;
	LinearLayout ll_rotaAnimi;

	// Formatted sizes, set by the loader and shown by the handler
	String usedSizeText = "";
	String quotaText = "";
	String permUsedSizeText = "";
	String permQuotaText = "";
	
	/**
	 * Set when the upload row is tapped, so the next onResume, after the messaging screen returns,
	 * shows the spinner and reloads the lists once.
	 */
	private boolean needsReload = false;

	// 根据服务器返回的键保存对应的存储容量值
	void setRemoteStorageValue(String key, String value) {
		// Each key is tested on its own and unknown keys change nothing; Long.valueOf throws
		// NumberFormatException for a non-numeric value, e.g. "1024" stores 1024 but "1k" throws.
		if (key.equals("xmpp_dav_remote_total_filesize")) {
			remoteTotalFileSize = Long.valueOf(value);
		}
		if (key.equals("xmpp_dav_remote_quota")) {
			remoteQuota = Long.valueOf(value);
		}
		if (key.equals("xmpp_dav_remote_perm_quota")) {
			remotePermQuota = Long.valueOf(value);
		}
		if (key.equals("xmpp_dav_remote_total_perm_filesize")) {
			remoteTotalPermFileSize = Long.valueOf(value);
		}
	}

	/**
	 * Short toast on the activity context, which a() must already have set.
	 */
	void showToast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds the screen: adds the inflated layout, creates the handler, starts the load or shows
	 * the network dialog, then binds the thirteen rows and styles every label.
	 */
	@Override
	protected final void a() {
		this.context = this;

		View views = LayoutInflater.from(this).inflate(R.layout.activty_mycloudfiles_group,null);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);

		lp.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT + IosLikeConstant.ITEM_TOP_MARGIN;

		// The inflated view goes in through the base class's addLinearView, and the findViewById
		// calls below look up the rows inside it.
		this.addLinearView(views);

		fileGroupHelper = new MyCloudFileGroupHandler(this);

		// Without a network no loader starts, and the counts show whatever the static lists
		// already hold when onStart calls updateCounts.
		if (RalvotoApi.isNetworkAvailable(this)) {
			loadFileList();
		} else {
			showNetworkErrorDialog(context);
		}

		// Goes to the setTitle override below, which fills both title views.
		setTitle(getResources().getString(R.string.em_my_cloud_files));

		// Every row layout reuses the ids iv_file_group, tv_group and tv_group_num, so each child
		// is found through its row view and not through the activity.
		uploadOfflineFileItem = (RelativeLayout) findViewById(R.id.upload_offline_file);
		uploadOfflineIcon = (ImageView) uploadOfflineFileItem.findViewById(R.id.iv_file_group);
		uploadOfflineIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.upload_offline_blue));
		uploadOfflineText = (TextView) uploadOfflineFileItem.findViewById(R.id.tv_group);
		uploadOfflineText.setText(getResources().getText(R.string.em_upload_offline_file));
		uploadOfflineCount = (TextView) uploadOfflineFileItem.findViewById(R.id.tv_group_num);
		// The upload row shows no count.
		uploadOfflineCount.setVisibility(View.GONE);
		uploadOfflineFileItem.setOnClickListener(this);

		offlinePicItem = (RelativeLayout) findViewById(R.id.offline_group_pic_item);
		offlinePicIcon = (ImageView) offlinePicItem.findViewById(R.id.iv_file_group);
		offlinePicIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pic_blue));
		offlinePicText = (TextView) offlinePicItem.findViewById(R.id.tv_group);
		offlinePicCount = (TextView) offlinePicItem.findViewById(R.id.tv_group_num);
		offlinePicText.setText(context.getResources().getString(R.string.em_type_picture));
		offlinePicItem.setOnClickListener(this);

		offlineVideoItem = (RelativeLayout) findViewById(R.id.offline_group_video_item);
		offlineVideoIcon = (ImageView) offlineVideoItem.findViewById(R.id.iv_file_group);
		offlineVideoIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.videos_blue));
		offlineVideoText = (TextView) offlineVideoItem.findViewById(R.id.tv_group);
		offlineVideoCount = (TextView) offlineVideoItem.findViewById(R.id.tv_group_num);
		offlineVideoText.setText(context.getResources().getString(R.string.em_attach_video));
		offlineVideoItem.setOnClickListener(this);

		offlineMusicItem = (RelativeLayout) findViewById(R.id.offline_group_music_item);
		offlineMusicText = (TextView) offlineMusicItem.findViewById(R.id.tv_group);
		offlineMusicCount = (TextView) offlineMusicItem.findViewById(R.id.tv_group_num);
		offlineMusicText.setText(context.getResources().getString(R.string.em_music));
		offlineMusicItem.setOnClickListener(this);
		
		offlineInstallPkgItem = (RelativeLayout) findViewById(R.id.offline_group_install_pkg_item);
		offlineInstallPkgIcon = (ImageView) offlineInstallPkgItem.findViewById(R.id.iv_file_group);
		offlineInstallPkgIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.zip_file_blue));
		offlineInstallPkgText = (TextView) offlineInstallPkgItem.findViewById(R.id.tv_group);
		offlineInstallPkgCount = (TextView) offlineInstallPkgItem.findViewById(R.id.tv_group_num);
		offlineInstallPkgText.setText(context.getResources().getString(R.string.em_compressed_pkg));
		offlineInstallPkgItem.setOnClickListener(this);
		
		offlineDocItem =  (RelativeLayout) findViewById(R.id.offline_group_doc_item);
		offlineDocIcon = (ImageView) offlineDocItem.findViewById(R.id.iv_file_group);
		offlineDocIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.txt_blue));
		offlineDocText = (TextView) offlineDocItem.findViewById(R.id.tv_group);
		offlineDocCount = (TextView) offlineDocItem.findViewById(R.id.tv_group_num);
		offlineDocText.setText(context.getResources().getString(R.string.em_document));
		offlineDocItem.setOnClickListener(this);

		offlineOtherItem = (RelativeLayout) findViewById(R.id.offline_group_other_item);
		offlineOtherIcon = (ImageView) offlineOtherItem.findViewById(R.id.iv_file_group);
		offlineOtherIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.other_blue));
		offlineOtherText = (TextView) offlineOtherItem.findViewById(R.id.tv_group);
		offlineOtherCount = (TextView) offlineOtherItem.findViewById(R.id.tv_group_num);
		offlineOtherText.setText(context.getResources().getString(R.string.em_other));
		offlineOtherItem.setOnClickListener(this);

		cloudPicItem = (RelativeLayout) findViewById(R.id.cloud_group_pic_item);
		cloudPicIcon = (ImageView) cloudPicItem.findViewById(R.id.iv_file_group);
		cloudPicIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pic_blue));
		cloudPicText = (TextView) cloudPicItem.findViewById(R.id.tv_group);
		cloudPicCount = (TextView) cloudPicItem.findViewById(R.id.tv_group_num);
		cloudPicText.setText(context.getResources().getString(R.string.em_type_picture));
		cloudPicItem.setOnClickListener(this);

		cloudVideoItem = (RelativeLayout) findViewById(R.id.cloud_group_video_item);
		cloudVideoIcon = (ImageView) cloudVideoItem.findViewById(R.id.iv_file_group);
		cloudVideoIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.videos_blue));
		cloudVideoText = (TextView) cloudVideoItem.findViewById(R.id.tv_group);
		cloudVideoCount = (TextView) cloudVideoItem.findViewById(R.id.tv_group_num);
		cloudVideoText.setText(context.getResources().getString(R.string.em_attach_video));
		cloudVideoItem.setOnClickListener(this);

		cloudMusicItem = (RelativeLayout) findViewById(R.id.cloud_group_music_item);
		cloudMusicText = (TextView) cloudMusicItem.findViewById(R.id.tv_group);
		cloudMusicCount = (TextView) cloudMusicItem.findViewById(R.id.tv_group_num);
		cloudMusicText.setText(context.getResources().getString(R.string.em_music));
		cloudMusicItem.setOnClickListener(this);

		cloudDocItem = (RelativeLayout) findViewById(R.id.cloud_group_doc_item);
		cloudDocIcon = (ImageView) cloudDocItem.findViewById(R.id.iv_file_group);
		cloudDocIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.txt_blue));
		cloudDocText = (TextView) cloudDocItem.findViewById(R.id.tv_group);
		cloudDocCount = (TextView) cloudDocItem.findViewById(R.id.tv_group_num);
		cloudDocText.setText(context.getResources().getString(R.string.em_document));
		cloudDocItem.setOnClickListener(this);
		
		cloudInstallPkgItem =  (RelativeLayout) findViewById(R.id.cloud_group_install_pkg_item);
		cloudInstallPkgIcon = (ImageView) cloudInstallPkgItem.findViewById(R.id.iv_file_group);
		cloudInstallPkgIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.zip_file_blue));
		cloudInstallPkgText = (TextView) cloudInstallPkgItem.findViewById(R.id.tv_group);
		cloudInstallPkgCount = (TextView) cloudInstallPkgItem.findViewById(R.id.tv_group_num);
		cloudInstallPkgText.setText(context.getResources().getString(R.string.em_compressed_pkg));
		cloudInstallPkgItem.setOnClickListener(this);
		
		cloudOtherItem = (RelativeLayout) findViewById(R.id.cloud_group_other_item);
		cloudOtherIcon = (ImageView) cloudOtherItem.findViewById(R.id.iv_file_group);
		cloudOtherIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.other_blue));
		cloudOtherText = (TextView) cloudOtherItem.findViewById(R.id.tv_group);
		cloudOtherCount = (TextView) cloudOtherItem.findViewById(R.id.tv_group_num);
		cloudOtherText.setText(context.getResources().getString(R.string.em_other));
		cloudOtherItem.setOnClickListener(this);
		
		// ll_rotaAnimi holds the spinner; onResume makes it visible again before a reload.
		ll_rotaAnimi = (LinearLayout)findViewById(R.id.ll_rotaAnimi1);
		loadImag = (ImageView) findViewById(R.id.detail_load_progress_imageview1);
	    // The background is cast to AnimationDrawable and started at once, so the spinner runs
	    // during the first load; any other kind of background would throw ClassCastException here.
	    AnimationDrawable animationDrawable = (AnimationDrawable)loadImag.getBackground();
	    animationDrawable.start();
	    
		offlineFilesTitle = (TextView)findViewById(R.id.tv_offline_files_title);
		cloudFilesTitle = (TextView)findViewById(R.id.tv_ecloud_files_title);
		cloudStorageText = (TextView)findViewById(R.id.tv_cloud_storage);
		usedOfflineText = (TextView)findViewById(R.id.tv_used_offline);
		usedCloudText = (TextView)findViewById(R.id.tv_used_cloud);
		
		cloudDescText = (TextView)findViewById(R.id.tv_cloud_desc);
		offlineDescText = (TextView)findViewById(R.id.tv_offline_desc);

			// One default typeface for every label and count.
			typeface = Typeface.DEFAULT;

			offlinePicText.setTypeface(typeface);
			offlineVideoText.setTypeface(typeface);
			offlineMusicText.setTypeface(typeface);
			offlineDocText.setTypeface(typeface);
			offlineOtherText.setTypeface(typeface);
			offlineInstallPkgText.setTypeface(typeface);
			uploadOfflineText.setTypeface(typeface);

			offlinePicCount.setTypeface(typeface);
			offlineVideoCount.setTypeface(typeface);
			offlineMusicCount.setTypeface(typeface);
			offlineDocCount.setTypeface(typeface);
			offlineOtherCount.setTypeface(typeface);
			offlineInstallPkgCount.setTypeface(typeface);

			cloudPicText.setTypeface(typeface);
			cloudVideoText.setTypeface(typeface);
			cloudMusicText.setTypeface(typeface);
			cloudDocText.setTypeface(typeface);
			cloudOtherText.setTypeface(typeface);
			cloudInstallPkgText.setTypeface(typeface);

			cloudPicCount.setTypeface(typeface);
			cloudVideoCount.setTypeface(typeface);
			cloudMusicCount.setTypeface(typeface);
			cloudDocCount.setTypeface(typeface);
			cloudOtherCount.setTypeface(typeface);
			cloudInstallPkgCount.setTypeface(typeface);

			// Unit 0 in these setTextSize calls is TypedValue.COMPLEX_UNIT_PX, so the
			// IosLikeConstant sizes are applied as raw pixels, not sp.
			offlinePicText.setTextSize(0,IosLikeConstant.ITEM_TEXT_SIZE);
			offlineVideoText.setTextSize(0,IosLikeConstant.ITEM_TEXT_SIZE);
			offlineMusicText.setTextSize(0,IosLikeConstant.ITEM_TEXT_SIZE);
			offlineDocText.setTextSize(0,IosLikeConstant.ITEM_TEXT_SIZE);
			offlineOtherText.setTextSize(0,IosLikeConstant.ITEM_TEXT_SIZE);
			offlineInstallPkgText.setTextSize(0,IosLikeConstant.ITEM_TEXT_SIZE);
			uploadOfflineText.setTextSize(0,IosLikeConstant.ITEM_TEXT_SIZE);

			offlinePicCount.setTextSize(0,IosLikeConstant.ITEM_TEXT_SIZE);
			offlineVideoCount.setTextSize(0,IosLikeConstant.ITEM_TEXT_SIZE);
			offlineMusicCount.setTextSize(0,IosLikeConstant.ITEM_TEXT_SIZE);
			offlineDocCount.setTextSize(0,IosLikeConstant.ITEM_TEXT_SIZE);
			offlineOtherCount.setTextSize(0,IosLikeConstant.ITEM_TEXT_SIZE);
			offlineInstallPkgCount.setTextSize(0,IosLikeConstant.ITEM_TEXT_SIZE);

			cloudPicText.setTextSize(0,IosLikeConstant.ITEM_TEXT_SIZE);
			cloudVideoText.setTextSize(0,IosLikeConstant.ITEM_TEXT_SIZE);
			cloudMusicText.setTextSize(0,IosLikeConstant.ITEM_TEXT_SIZE);
			cloudDocText.setTextSize(0,IosLikeConstant.ITEM_TEXT_SIZE);
			cloudOtherText.setTextSize(0,IosLikeConstant.ITEM_TEXT_SIZE);
			cloudInstallPkgText.setTextSize(0,IosLikeConstant.ITEM_TEXT_SIZE);

			cloudPicCount.setTextSize(0,IosLikeConstant.ITEM_TEXT_SIZE);
			cloudVideoCount.setTextSize(0,IosLikeConstant.ITEM_TEXT_SIZE);
			cloudMusicCount.setTextSize(0,IosLikeConstant.ITEM_TEXT_SIZE);
			cloudDocCount.setTextSize(0,IosLikeConstant.ITEM_TEXT_SIZE);
			cloudOtherCount.setTextSize(0,IosLikeConstant.ITEM_TEXT_SIZE);
			cloudInstallPkgCount.setTextSize(0,IosLikeConstant.ITEM_TEXT_SIZE);

			cloudDescText.setTextSize(0,IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);
			usedCloudText.setTextSize(0,IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);
			cloudStorageText.setTextSize(0,IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);
			usedOfflineText.setTextSize(0,IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);
			offlineFilesTitle.setTextSize(0,IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);
			cloudFilesTitle.setTextSize(0,IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);
			
			offlineDescText.setTextSize(0,IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);

			// Created last, after all views are bound.
			mDialogDelete =  new NewRotationLoadDialog(context);
	}
	
	  /**
	   * Reloads only after an upload request. The flag is cleared even when the network check
	   * fails, so later resumes do not retry on their own.
	   */
	  @Override
	  protected void onResume() {
			super.onResume();
			
			if(needsReload){
				ll_rotaAnimi.setVisibility(View.VISIBLE);
				if (RalvotoApi.isNetworkAvailable(this)) {
					loadFileList();
				} else {
					showNetworkErrorDialog(context);
				}
				needsReload = false;
			}
	    }

	/**
	 * Refreshes the counts and row states from the static lists each time the screen becomes
	 * visible, so changes made while another screen was in front show up.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		updateCounts();
	}

	/**
	 * Rebuilds the group lists from their own merge. collectAllFiles must run before
	 * clearFileLists because it copies the entries into allFilesLists, which the loop then
	 * re-sorts; in the reverse order every list would end up empty. Each file is routed again by
	 * the label resource for its fileType, so a file whose label matches none of the six groups
	 * leaves the group lists but stays in allFilesLists.
	 */
	public static void updateData(){
		collectAllFiles();
		clearFileLists();
		for (int i = 0; i < allFilesLists.size(); i++) {
			DavFileInfo date = allFilesLists.get(i);
			addFileToList(date, MessageUtils2.getMimeTypeLabelRes(date.fileType));
		}
	}
	
	/**
	 * Returns the first entry of allFilesLists whose digest equals the given file's, or null for a
	 * null argument or when nothing matches. Because collectAllFiles adds the cloud groups first,
	 * a digest present in both sections yields the cloud entry. The result reflects the lists as
	 * of the last collectAllFiles call.
	 */
	public static DavFileInfo getTheFileBean(DavFileInfo tempFileInfo){
		if(tempFileInfo!=null){
			for(int i=0; i<allFilesLists.size(); i++){
				if(allFilesLists.get(i).digest.equals(tempFileInfo.digest)){
					return allFilesLists.get(i);
				}
			}	
		}

		return null;
	}

	/**
	 * 从当前分组的文件列表中删除文件
	 * @param tempFileInfo
	 */
	public static void removeTheFileBean(DavFileInfo tempFileInfo){
		// The group comes from MyCloudFilesActivity.group_tag, not from the file, and both the
		// offline and the cloud list of that group are searched; e.g. tag "doc" removes matches
		// from offlineFilesLists_doc and cloudFilesLists_doc. A tag equal to none of the six
		// strings removes nothing, and allFilesLists is never changed here.
		if(tempFileInfo!=null){
			if("pic".equals(MyCloudFilesActivity.group_tag)){
				for(int j=0; j<offlineFilesLists_pic.size(); j++){// 本地数据
					if(offlineFilesLists_pic.get(j).digest.equals(tempFileInfo.digest)){
						offlineFilesLists_pic.remove(j);
					}
				}	
				for(int j=0; j<cloudFilesLists_pic.size(); j++){// 云端数据
					if(cloudFilesLists_pic.get(j).digest.equals(tempFileInfo.digest)){
						cloudFilesLists_pic.remove(j);
					}
				}	
			}	
			if("other".equals(MyCloudFilesActivity.group_tag)){
				for(int j=0; j<offlineFilesLists_other.size(); j++){
					if(offlineFilesLists_other.get(j).digest.equals(tempFileInfo.digest)){
						offlineFilesLists_other.remove(j);
					}
				}	
				for(int j=0; j<cloudFilesLists_other.size(); j++){
					if(cloudFilesLists_other.get(j).digest.equals(tempFileInfo.digest)){
						cloudFilesLists_other.remove(j);
					}
				}
			}	
			if("doc".equals(MyCloudFilesActivity.group_tag)){
				for(int j=0; j<offlineFilesLists_doc.size(); j++){
					if(offlineFilesLists_doc.get(j).digest.equals(tempFileInfo.digest)){
						offlineFilesLists_doc.remove(j);
					}
				}	
				for(int j=0; j<cloudFilesLists_doc.size(); j++){
					if(cloudFilesLists_doc.get(j).digest.equals(tempFileInfo.digest)){
						cloudFilesLists_doc.remove(j);
					}
				}
			}
			if("video".equals(MyCloudFilesActivity.group_tag)){
				for(int j=0; j<offlineFilesLists_video.size(); j++){
					if(offlineFilesLists_video.get(j).digest.equals(tempFileInfo.digest)){
						offlineFilesLists_video.remove(j);
					}
				}	
				for(int j=0; j<cloudFilesLists_video.size(); j++){
					if(cloudFilesLists_video.get(j).digest.equals(tempFileInfo.digest)){
						cloudFilesLists_video.remove(j);
					}
				}
			}
			if("music".equals(MyCloudFilesActivity.group_tag)){
				for(int j=0; j<offlineFilesLists_music.size(); j++){
					if(offlineFilesLists_music.get(j).digest.equals(tempFileInfo.digest)){
						offlineFilesLists_music.remove(j);
					}
				}	
				for(int j=0; j<cloudFilesLists_music.size(); j++){
					if(cloudFilesLists_music.get(j).digest.equals(tempFileInfo.digest)){
						cloudFilesLists_music.remove(j);
					}
				}
			}
			if("install_pkg".equals(MyCloudFilesActivity.group_tag)){
				for(int j=0; j<offlineFilesLists_install_pkg.size(); j++){
					if(offlineFilesLists_install_pkg.get(j).digest.equals(tempFileInfo.digest)){
						offlineFilesLists_install_pkg.remove(j);
					}
				}	
				for(int j=0; j<cloudFilesLists_install_pkg.size(); j++){
					if(cloudFilesLists_install_pkg.get(j).digest.equals(tempFileInfo.digest)){
						cloudFilesLists_install_pkg.remove(j);
					}
				}
			}
		}
	}

	/**
	 * Empties the twelve group lists but keeps allFilesLists, which updateData reads right after
	 * calling this.
	 */
	static void clearFileLists() {
		offlineFilesLists_doc.clear();
		offlineFilesLists_music.clear();
		offlineFilesLists_other.clear();
		offlineFilesLists_pic.clear();
		offlineFilesLists_video.clear();
		offlineFilesLists_install_pkg.clear();

		cloudFilesLists_doc.clear();
		cloudFilesLists_music.clear();
		cloudFilesLists_other.clear();
		cloudFilesLists_pic.clear();
		cloudFilesLists_video.clear();
		cloudFilesLists_install_pkg.clear();
	}

	/**
	 * Each call starts a new thread running a fresh loader bound to this activity; the loader
	 * fills the size text fields that the handler shows.
	 */
	private void loadFileList() {

		 new Thread (new MyCloudFileGroupLoader(this)).start();
	}

	/**
	 * Writes each list size as "(n)" and disables rows with no files; e.g. three cloud pictures
	 * give "(3)" and an enabled row, while zero gives "(0)" and a disabled row. It changes views,
	 * so it must run on the main thread, and it reads the shared static lists directly.
	 */
	final void updateCounts() {
		cloudOtherCount.setText("(" + cloudFilesLists_other.size() + ")");
		cloudDocCount.setText("(" + cloudFilesLists_doc.size() + ")");
		cloudMusicCount.setText("(" + cloudFilesLists_music.size() + ")");
		cloudPicCount.setText("(" + cloudFilesLists_pic.size() + ")");
		cloudVideoCount.setText("(" + cloudFilesLists_video.size() + ")");
		cloudInstallPkgCount.setText("(" + cloudFilesLists_install_pkg.size() + ")");

		offlineDocCount.setText("(" + offlineFilesLists_doc.size() + ")");
		offlineMusicCount.setText("(" + offlineFilesLists_music.size() + ")");
		offlineOtherCount.setText("(" + offlineFilesLists_other.size() + ")");
		offlinePicCount.setText("(" + offlineFilesLists_pic.size() + ")");
		offlineVideoCount.setText("(" + offlineFilesLists_video.size() + ")");
		offlineInstallPkgCount.setText("(" + offlineFilesLists_install_pkg.size() + ")");
		
		if(cloudFilesLists_other.size() == 0){
			cloudOtherItem.setEnabled(false);
		}
		else {
			cloudOtherItem.setEnabled(true);
		}
		
		if(cloudFilesLists_doc.size() == 0){
			cloudDocItem.setEnabled(false);
		}
		else {
			cloudDocItem.setEnabled(true);
		}
		
		if(cloudFilesLists_music.size() == 0){
			cloudMusicItem.setEnabled(false);
		}
		else {
			cloudMusicItem.setEnabled(true);
		}
		
		if(cloudFilesLists_pic.size() == 0){
			cloudPicItem.setEnabled(false);
		}
		else {
			cloudPicItem.setEnabled(true);
		}
		
		if(cloudFilesLists_video.size() == 0){
			cloudVideoItem.setEnabled(false);
		}
		else {
			cloudVideoItem.setEnabled(true);
		}
		
		if(cloudFilesLists_install_pkg.size() == 0){
			cloudInstallPkgItem.setEnabled(false);
		}
		else {
			cloudInstallPkgItem.setEnabled(true);
		}
		
		if(offlineFilesLists_doc.size() == 0){
			offlineDocItem.setEnabled(false);
		}
		else {
			offlineDocItem.setEnabled(true);
		}
		
		if(offlineFilesLists_music.size() == 0){
			offlineMusicItem.setEnabled(false);
		}
		else {
			offlineMusicItem.setEnabled(true);
		}
		
		if(offlineFilesLists_other.size() == 0){
			offlineOtherItem.setEnabled(false);
		}
		else {
			offlineOtherItem.setEnabled(true);
		}
		
		if(offlineFilesLists_pic.size() == 0){
			offlinePicItem.setEnabled(false);
		}
		else {
			offlinePicItem.setEnabled(true);
		}
		
		if(offlineFilesLists_video.size() == 0){
			offlineVideoItem.setEnabled(false);
		}
		else {
			offlineVideoItem.setEnabled(true);
		}
		
		if(offlineFilesLists_install_pkg.size() == 0){
			offlineInstallPkgItem.setEnabled(false);
		}
		else {
			offlineInstallPkgItem.setEnabled(true);
		}
	
	}


	/**
	 * Routes one file: the label resource id picks the group and the permanent flag picks the
	 * section, true to cloud and false to offline. For example, a permanent file labelled
	 * em_document goes to cloudFilesLists_doc. Null files and ids outside the six labels are
	 * dropped without error.
	 */
	static void addFileToList(DavFileInfo databean, int ressId) {
		// save all files in a group
		
		if(databean!=null){
			if (ressId == R.string.em_other) {
				if (databean.permanent) {
					cloudFilesLists_other.add(databean);
				} else {
					offlineFilesLists_other.add(databean);
				}
			} else if (ressId == R.string.em_type_picture) {
				if (databean.permanent) {
					cloudFilesLists_pic.add(databean);
				} else {
					offlineFilesLists_pic.add(databean);
				}
			} else if (ressId == R.string.em_attach_video) {
				if (databean.permanent) {
					cloudFilesLists_video.add(databean);
				} else {
					offlineFilesLists_video.add(databean);
				}
			} else if (ressId == R.string.em_music) {
				if (databean.permanent) {
					cloudFilesLists_music.add(databean);
				} else {
					offlineFilesLists_music.add(databean);
				}
			} else if (ressId == R.string.em_document) {
				if (databean.permanent) {
					cloudFilesLists_doc.add(databean);
				} else {
					offlineFilesLists_doc.add(databean);
				}
			} else if (ressId == R.string.em_compressed_pkg) {
				if (databean.permanent) {
					cloudFilesLists_install_pkg.add(databean);
				} else {
					offlineFilesLists_install_pkg.add(databean);
				}
	        }
		}
	}
	
	/**
	 * 收集所有文件列表
	 */
	static void collectAllFiles(){
		
		// Cleared first so that repeated calls do not duplicate entries; adding the cloud groups
		// before the offline ones decides which copy getTheFileBean finds.
		allFilesLists.clear();
		
		allFilesLists.addAll(cloudFilesLists_other);
		allFilesLists.addAll(cloudFilesLists_pic);
		allFilesLists.addAll(cloudFilesLists_video);
		allFilesLists.addAll(cloudFilesLists_music);
		allFilesLists.addAll(cloudFilesLists_doc);
		allFilesLists.addAll(cloudFilesLists_install_pkg);
		
		allFilesLists.addAll(offlineFilesLists_other);
		allFilesLists.addAll(offlineFilesLists_doc);
		allFilesLists.addAll(offlineFilesLists_music);
		allFilesLists.addAll(offlineFilesLists_video);
		allFilesLists.addAll(offlineFilesLists_pic);
		allFilesLists.addAll(offlineFilesLists_install_pkg);
		
	}

	/**
	 * Writes the title into both the title and titleAlpha views; the size resource is in pixels
	 * and goes through pxToSp because setTextSize(float) expects sp.
	 */
	@Override
	public void setTitle(CharSequence title) {
		
		TextView tv = (TextView)findViewById(R.id.title);
		TextView tvtitleAlpha = (TextView) findViewById(R.id.titleAlpha);
		tv.setText(title);
		tv.setTextSize(MessageUtils.pxToSp(this, getResources().getDimension(R.dimen.ios_activity_title_size)));
		tv.setTextColor(getResources().getColor(R.color.ios_navigation_bar_title_color));
		tvtitleAlpha.setText(title);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Only a dialog that is showing is dismissed and nulled; the shared lists, cloudPos and
		// cloudType are then reset so that no stale files carry over to the next instance.
		if(mDialogDelete != null && mDialogDelete.isShowing()){
			mDialogDelete.dismiss();
			mDialogDelete = null;
		}
		
		clearFileLists();
		this.cloudPos = -1;
		cloudType = "";
		
		allFilesLists.clear();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the activity directly and returns false, so the base class never handles
		// the back key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * @description 动态计算listview的高度
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// With no adapter there is nothing to measure, and the current height stays.
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		// Each item is built fresh with no recycled view and measured with spec 0, which is
		// MeasureSpec.UNSPECIFIED, so it reports its natural height.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of items; e.g. three items of 100 px with a 2 px
		// divider give 300 + 2 × 2 = 304 px.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * The base class handles the click first, then rows are told apart by id. Each category row
	 * opens its list with a section flag and a group tag; these tags are the strings
	 * removeTheFileBean compares with group_tag.
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.upload_offline_file:
				// Sends SEND_SMS_BODY to MessageUtils2.robotNumber, then flags a reload that
				// onResume performs when this screen comes back.
				MessageUtils.sendSmsWithBody(this, MessageUtils2.robotNumber, SEND_SMS_BODY);
				needsReload = true;
				break;
			case R.id.offline_group_pic_item:
				startFileListActivity(START_OFFLINE_ACTIVITY_FLAG, "pic");
				break;
			case R.id.offline_group_video_item:
				startFileListActivity(START_OFFLINE_ACTIVITY_FLAG, "video");
				break;
			case R.id.offline_group_music_item:
				startFileListActivity(START_OFFLINE_ACTIVITY_FLAG, "music");
				break;
			case R.id.offline_group_doc_item:
				startFileListActivity(START_OFFLINE_ACTIVITY_FLAG, "doc");
				break;
			case R.id.offline_group_install_pkg_item:
				startFileListActivity(START_OFFLINE_ACTIVITY_FLAG, "install_pkg");
				break;
			case R.id.offline_group_other_item:
				startFileListActivity(START_OFFLINE_ACTIVITY_FLAG, "other");
				break;
			case R.id.cloud_group_pic_item:
				startFileListActivity(START_CLOUD_ACTIVITY_FLAG, "pic");
				break;
			case R.id.cloud_group_video_item:
				startFileListActivity(START_CLOUD_ACTIVITY_FLAG, "video");
				break;
			case R.id.cloud_group_music_item:
				startFileListActivity(START_CLOUD_ACTIVITY_FLAG, "music");
				break;
			case R.id.cloud_group_doc_item:
				startFileListActivity(START_CLOUD_ACTIVITY_FLAG, "doc");
				break;
			case R.id.cloud_group_install_pkg_item:
				startFileListActivity(START_CLOUD_ACTIVITY_FLAG, "install_pkg");
				break;
			case R.id.cloud_group_other_item:
				startFileListActivity(START_CLOUD_ACTIVITY_FLAG, "other");
				break;
			default:
				break;
		}	
	}
	
	/**
	 * The "type" extra carries START_OFFLINE_ACTIVITY_FLAG or START_CLOUD_ACTIVITY_FLAG, and "tag"
	 * carries one of pic, video, music, doc, install_pkg or other.
	 */
	private void startFileListActivity(int type, String tag) {
		Intent intent = new Intent(MyCloudFileGroupActivity.this, MyCloudFilesActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("tag", tag);
		startActivity(intent);
	}
	
	/**
	 * Error dialog with a single close button handled by MyCloudFileGroupCloseListener, built on
	 * this activity.
	 */
	public void showNetworkErrorDialog(Context context) {

		DialogUtil.showDialog(this, getResources().getString(R.string.em_guide_title_Error),
				getResources().getString(R.string.em_guide_network_Error), R.string.em_close,
				new MyCloudFileGroupCloseListener(this), 0, null);


	}
}
