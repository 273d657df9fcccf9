/*
 * Builds a "my local files" menu with one row per file category or storage root, then counts the
 * files behind each row on background threads. a() inflates the rows, styles them and hides the
 * ones that do not apply: storage that is absent, temporary files when opened from the compose
 * screen, and documents, packages and temporary files on SDK 10 or lower. It then starts the
 * counting threads; the download walk fills downloadCount and then posts through
 * mediaLoadListener. updateCounts, run from onStart, writes each count as "(n)" and disables rows
 * whose count is zero. Clicks open a child screen with request code 110, and an OK result from any
 * of them finishes this screen with the same result.
 */
package org.ralvoto.messages.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.display.IconDrawables;

import java.io.File;

import org.ralvoto.messages.ui.MyFilesActivity;
import org.ralvoto.messages.util.MediaScanManager;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

/**
 * 我的本地文件界面
 */
public class MyLocalFilesActivity extends AbsSettingsActivity implements View.OnClickListener {
	/**
	 * These values line up with the rows of mSelections and mSelArgs: 0 is the apk/zip row, 1 the
	 * txt/doc/pdf row and 2 the temp/tmp/log row; loadFiles passes them to FileTypeCountRunnable.
	 */
	public static final int COMPRESSED_INSTALL_PKG = 0;
	public static final int DOC = 1;
	public static final int TEMPORARY = 2;

	public static final String DOC_TAG = "doc";
	public static final String COMPREESSED_TAG = "compreessed";
	public static final String PIC_TAG = "pic";
	public static final String MUSIC_TAG = "music";
	public static final String VEDIO_TAG = "vedio";
	public static final String TEMPORARY_TAG = "temporary";

	/**
	 * onClick sends the music, doc, compressed and temporary values as the "type" extra to
	 * MyLocalMusicFilesActivity; the picture and video rows go to other screens and do not send a
	 * "type".
	 */
	public static final int INTENT_MUSIC_TAG = 0;
	public static final int INTENT_DOC_TAG = 1;
	public static final int INTENT_COMPREESSED_TAG = 2;
	public static final int INTENT_PIC_TAG = 3;
	public static final int INTENT_VEDIO_TAG = 4;
	public static final int INTENT_TEMPORARY_TAG = 5;

	/**
	 * Set to this at the start of a(), before any resource lookup goes through it.
	 */
	Context context = null;

	private BitmapDrawable arrowDrawable;
	/**
	 * Selection strings over the _data path column, one "?" per pattern, so row i has exactly as
	 * many placeholders as mSelArgs[i] has entries (2, 3, 3); a count change in one array needs
	 * the same change in the other.
	 */
	public static final String[] mSelections = {"_data like ? or _data like ?",
			"_data like ? or _data like ? or _data like ?",
			"_data like ? or _data like ? or _data like ?"};

	/**
	 * With LIKE, "%.apk" matches any path ending in .apk, e.g. "/sdcard/a.apk", while the third
	 * row matches the word anywhere in the path, so "/sdcard/temp/a.txt" falls under "%temp%".
	 */
	public static final String[][] mSelArgs = {
			{"%.apk", "%.zip"},
			{"%.txt", "%.doc", "%.pdf"},
			{"%temp%", "%tmp%", "%log%"}
	};


	// 音乐、图片、视频、文档、压缩包、下载、内置储存、外置存储、扩展储存
	private RelativeLayout musicLayout = null;
	private RelativeLayout pictureLayout = null;
	private RelativeLayout documentLayout = null;
	private RelativeLayout compressedLayout = null;
	private RelativeLayout downloadLayout = null;
	private RelativeLayout externalLayout = null;
	private RelativeLayout temporaryLayout = null;
	private RelativeLayout extendLayout = null;
	private RelativeLayout videoLayout = null;

	private ImageView pictureIcon = null;
	private ImageView documentIcon = null;
	private ImageView compressedIcon = null;
	private ImageView downloadIcon = null;
	private ImageView externalIcon = null;
	private ImageView temporaryIcon = null;
	private ImageView extendIcon = null;
	private ImageView videoIcon = null;

	private TextView musicTitle = null;
	private TextView pictureTitle = null;
	private TextView documentTitle = null;
	private TextView compressedTitle = null;
	private TextView downloadTitle = null;
	private TextView externalTitle = null;
	private TextView temporaryTitle = null;
	private TextView extendTitle = null;
	private TextView videoTitle = null;

	private TextView musicCountView = null;
	private TextView pictureCountView = null;
	private TextView documentCountView = null;
	private TextView compressedCountView = null;
	private TextView downloadCountView = null;
	private TextView externalCountView = null;
	private TextView temporaryCountView = null;
	private TextView extendCountView = null;
	private TextView videoCountView = null;
	private Typeface typeface;
	//动画效果
	LinearLayout animLayout = null;
	private ImageView progressImage = null;

	private View extendFirstLine = null;
	private LinearLayout externalExtendLayout = null;
	private View temporaryFirstLine = null;
	private View documentFirstLine = null;
	private View compressedFirstLine = null;
	/**
	 * Comes from MessageUtils.getEmDirectory(); when it is null, downloadDir stays null, the
	 * download walk is skipped and the download row does nothing on click.
	 */
	private String rootPath;

	/**
	 * A null externalStorage hides its row and also stops every counting thread from starting; a
	 * null extendStorage only hides the extend row.
	 */
	private File externalStorage = null;
	private File extendStorage = null;
	File downloadDir = null;

	/**
	 * Compared with the "intentFromKey" extra; a launch without that extra is treated as value 1.
	 */
	public static int INTENT_FROM_COMPOSEMESSAGE_ACTIVITY = 0;
	public static int INTENT_FROM_MEPAGESETTINGS_ACTIVITY =1;
	public static int INTENT_FROM_ESPIERSHOPMANAGE_ACTIVITY =2;
	/**
	 * Forwarded unchanged to every child screen. Value 0 hides the temporary row, shows a toast
	 * and turns off empty files; only value 1 starts the temporary count.
	 */
	int intentFrom;

	MediaScanManager scanManager ;
 
	@Override
	protected final void a() {
		context = this;
		arrowDrawable = IconDrawables.createTitleArrowDrawable(context);
		scanManager= MediaScanManager.getInstance();
		setTitle(getResources().getString(R.string.em_my_local_files));
		
 
		// Paired with scanManager.clear() in onDestroy.
		scanManager.trackActivity(this);

		//获取下载目录路径
		rootPath = MessageUtils.getEmDirectory();

		intentFrom= this.getIntent().getIntExtra("intentFromKey", INTENT_FROM_MEPAGESETTINGS_ACTIVITY);
        // 0 is INTENT_FROM_COMPOSEMESSAGE_ACTIVITY; this sets the empty-files flag before any
        // child screen can be opened.
        if(intentFrom==0)
        {
                  Toast.makeText(this, R.string.em_toast_ignore_empty_files, Toast.LENGTH_LONG).show();
                  MessageUtils2.setShowEmptyFiles(this,false);
        }
        //填充layout
		View group_home = LayoutInflater.from(this).inflate(R.layout.activty_mylocalfiles_group,null);
        LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		// The top margin keeps the inflated group below the title bar plus the usual item gap.
		params.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT + IosLikeConstant.ITEM_TOP_MARGIN;
		addLinearView(group_home,params);
        //获取控件实例

		musicLayout = (RelativeLayout) findViewById(R.id.music_audios);
		pictureLayout = (RelativeLayout) findViewById(R.id.pictures);
		documentLayout = (RelativeLayout) findViewById(R.id.documents);
		compressedLayout = (RelativeLayout) findViewById(R.id.compressed_install_pkgs);
		downloadLayout = (RelativeLayout) findViewById(R.id.download_files);
		externalLayout = (RelativeLayout) findViewById(R.id.external_storage);
		temporaryLayout = (RelativeLayout) findViewById(R.id.temporary_files);
		extendLayout = (RelativeLayout) findViewById(R.id.extend_storage);
		videoLayout = (RelativeLayout) findViewById(R.id.videos);

		// Every row reuses the same child ids, so each lookup is scoped to its own row; an
		// activity-wide findViewById would return the first row's child every time.
		pictureIcon = (ImageView) pictureLayout.findViewById(R.id.iv_file_group);
		documentIcon = (ImageView) documentLayout.findViewById(R.id.iv_file_group);
		compressedIcon = (ImageView) compressedLayout.findViewById(R.id.iv_file_group);
		downloadIcon = (ImageView) downloadLayout.findViewById(R.id.iv_file_group);
		externalIcon = (ImageView) externalLayout.findViewById(R.id.iv_file_group);
		temporaryIcon = (ImageView) temporaryLayout.findViewById(R.id.iv_file_group);
		extendIcon = (ImageView) extendLayout.findViewById(R.id.iv_file_group);
		videoIcon = (ImageView) videoLayout.findViewById(R.id.iv_file_group);


		// All nine arrows share a single arrowDrawable instance.
		musicLayout.findViewById(R.id.iv_arrow_left).setBackgroundDrawable(arrowDrawable);
		pictureLayout.findViewById(R.id.iv_arrow_left).setBackgroundDrawable(arrowDrawable);
		documentLayout.findViewById(R.id.iv_arrow_left).setBackgroundDrawable(arrowDrawable);
		compressedLayout.findViewById(R.id.iv_arrow_left).setBackgroundDrawable(arrowDrawable);
		downloadLayout.findViewById(R.id.iv_arrow_left).setBackgroundDrawable(arrowDrawable);
		externalLayout.findViewById(R.id.iv_arrow_left).setBackgroundDrawable(arrowDrawable);
		temporaryLayout.findViewById(R.id.iv_arrow_left).setBackgroundDrawable(arrowDrawable);
		extendLayout.findViewById(R.id.iv_arrow_left).setBackgroundDrawable(arrowDrawable);
		videoLayout.findViewById(R.id.iv_arrow_left).setBackgroundDrawable(arrowDrawable);

		musicTitle = (TextView) musicLayout.findViewById(R.id.tv_group);
		pictureTitle = (TextView) pictureLayout.findViewById(R.id.tv_group);
		documentTitle = (TextView) documentLayout.findViewById(R.id.tv_group);
		compressedTitle = (TextView) compressedLayout.findViewById(R.id.tv_group);
		downloadTitle = (TextView) downloadLayout.findViewById(R.id.tv_group);
		externalTitle = (TextView) externalLayout.findViewById(R.id.tv_group);
		temporaryTitle = (TextView) temporaryLayout.findViewById(R.id.tv_group);
		extendTitle = (TextView) extendLayout.findViewById(R.id.tv_group);
		videoTitle = (TextView) videoLayout.findViewById(R.id.tv_group);

		musicCountView = (TextView) musicLayout.findViewById(R.id.tv_group_num);
		pictureCountView = (TextView) pictureLayout.findViewById(R.id.tv_group_num);
		documentCountView = (TextView) documentLayout.findViewById(R.id.tv_group_num);
		compressedCountView = (TextView) compressedLayout.findViewById(R.id.tv_group_num);
		downloadCountView = (TextView) downloadLayout.findViewById(R.id.tv_group_num);
		externalCountView = (TextView) externalLayout.findViewById(R.id.tv_group_num);
		temporaryCountView = (TextView) temporaryLayout.findViewById(R.id.tv_group_num);
		extendCountView = (TextView) extendLayout.findViewById(R.id.tv_group_num);
		videoCountView = (TextView) videoLayout.findViewById(R.id.tv_group_num);

		animLayout = (LinearLayout) findViewById(R.id.anmi_layout);
		progressImage = (ImageView) findViewById(R.id.progress_img);

		extendFirstLine = findViewById(R.id.extend_storage_first);
		externalExtendLayout = (LinearLayout) findViewById(R.id.external_extend);
		temporaryFirstLine = findViewById(R.id.temporary_line_first);
		compressedFirstLine = findViewById(R.id.compressed_line_first);
		documentFirstLine = findViewById(R.id.documents_line_first);
		//判断是否显示“临时文件”这一选项

		if(intentFrom==INTENT_FROM_COMPOSEMESSAGE_ACTIVITY)
		{
			temporaryLayout.setVisibility(View.GONE);
			temporaryFirstLine.setVisibility(View.GONE);
		}
		else
		{
			temporaryLayout.setVisibility(View.VISIBLE);
			temporaryFirstLine.setVisibility(View.VISIBLE);
		}
		//设置字体样式
		typeface = Typeface.DEFAULT;

		pictureIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pic_blue));
		documentIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.txt_blue));
		compressedIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.zip_file_blue));
		downloadIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.download_blue));
		externalIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.external_storage_blue));
		temporaryIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.temporary_blue));
		extendIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pic_blue));
		videoIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.videos_blue));


		musicTitle.setTypeface(typeface);
		pictureTitle.setTypeface(typeface);
		documentTitle.setTypeface(typeface);
		compressedTitle.setTypeface(typeface);
		downloadTitle.setTypeface(typeface);
		externalTitle.setTypeface(typeface);
		temporaryTitle.setTypeface(typeface);
		extendTitle.setTypeface(typeface);
		videoTitle.setTypeface(typeface);

		// COMPLEX_UNIT_PX makes ITEM_TEXT_SIZE a raw pixel size rather than sp.
		musicTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
		pictureTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
		documentTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
		compressedTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
		downloadTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
		externalTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
		extendTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
		videoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
		temporaryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);

		musicTitle.setText(context.getResources().getString(R.string.em_music_audios));
		pictureTitle.setText(context.getResources().getString(R.string.em_pictures));
		documentTitle.setText(context.getResources().getString(R.string.em_documents));
		compressedTitle.setText(context.getResources().getString(R.string.em_compressed_pkg));
		downloadTitle.setText(context.getResources().getString(R.string.em_downloaded_files));
		externalTitle.setText(context.getResources().getString(R.string.em_external_storage));
		temporaryTitle.setText(context.getResources().getString(R.string.em_tempoary_files));
		extendTitle.setText(context.getResources().getString(R.string.em_extend_files));
		videoTitle.setText(context.getResources().getString(R.string.em_videos));

		musicCountView.setTypeface(typeface);
		pictureCountView.setTypeface(typeface);
		documentCountView.setTypeface(typeface);
		compressedCountView.setTypeface(typeface);
		downloadCountView.setTypeface(typeface);
		externalCountView.setTypeface(typeface);
		temporaryCountView.setTypeface(typeface);
		extendCountView.setTypeface(typeface);
		videoCountView.setTypeface(typeface);

		musicCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
		pictureCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
		documentCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
		compressedCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
		downloadCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
		externalCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
		extendCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
		videoCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
		temporaryCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
//      添加监听事件
		musicLayout.setOnClickListener(this);
		pictureLayout.setOnClickListener(this);
		documentLayout.setOnClickListener(this);
		compressedLayout.setOnClickListener(this);
		downloadLayout.setOnClickListener(this);
		externalLayout.setOnClickListener(this);
		temporaryLayout.setOnClickListener(this);
		extendLayout.setOnClickListener(this);
		videoLayout.setOnClickListener(this);
        //设置内置存储路径
		externalStorage = MessageUtils2.getExternalStorageDir();
		//判断有无扩展内存
		extendStorage = MessageUtils2.getSecondaryStorageDir();

		// A null rootPath gives a null downloadDir, which the download thread and the download
		// click both check for.
		downloadDir = (rootPath == null) ? null : new File(this.rootPath);
		//设置显示问题组
		if (externalStorage == null) {
			externalLayout.setVisibility(View.GONE);
			extendFirstLine.setVisibility(View.GONE);
		}
		if (extendStorage == null) {
			extendLayout.setVisibility(View.GONE);
			extendFirstLine.setVisibility(View.GONE);
		}
		if (externalStorage == null && extendStorage == null) {
			externalExtendLayout.setVisibility(View.GONE);
		}
		//API 10及以下,隐藏文档、压缩包和临时文件
		if (Build.VERSION.SDK_INT <= 10) {
			documentLayout.setVisibility(View.GONE);
			documentFirstLine.setVisibility(View.GONE);
			compressedLayout.setVisibility(View.GONE);
			compressedFirstLine.setVisibility(View.GONE);
			temporaryLayout.setVisibility(View.GONE);
			temporaryFirstLine.setVisibility(View.GONE);
		}
		//开启动画效果
		AnimationDrawable drawable = (AnimationDrawable) progressImage.getBackground();
		drawable.start();
       //无SDcard，提示并隐藏加载动画
		if (externalStorage == null) {
			Toast.makeText(this, context.getResources().getString(R.string.em_no_valid_storage),
					Toast.LENGTH_SHORT).show();
			animLayout.setVisibility(View.GONE);
		} else //有SDcard，扫描文件
		{
			// Resets the scan marker before the threads start.
			scanState = 0;
			Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			// The image, video and audio counts run as three separate threads, each given this
			// activity and its external MediaStore content URI.
			new Thread(new ImageCountRunnable(this, imageUri)).start();
			new Thread(new VideoCountRunnable(this, videoUri)).start();
			new Thread(new AudioCountRunnable(this, audioUri)).start();
			// API 11以上统计文档和压缩包
			if (Build.VERSION.SDK_INT > 10) {
				loadFiles(COMPRESSED_INSTALL_PKG);
				loadFiles(DOC);
				//仅从设置页进入时统计临时文件
				if(intentFrom==INTENT_FROM_MEPAGESETTINGS_ACTIVITY)
				{
					//临时文件count线程
					new Thread(new TemporaryCountRunnable(this)).start();
				}
			}
			//下载文件count线程
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Reset first so countFiles always counts up from zero.
					downloadCount = 0;
					if (downloadDir != null) {
						countFiles(downloadDir);
					}
					// Message 1 is posted even when downloadDir is null, so the download count is
					// reported as 0 rather than never reported.
					mediaLoadListener.sendEmptyMessage(1);
				}
			}).start();
		}

		// The file screens report removed files; counts and caches are trimmed by the listener.
		viewStatusUpdater = new MyLocalFilesUpdateListener(this);
	}

	/**
	 * Reset to 0 again in a() just before the scan threads start.
	 */
	int scanState=0;//扫描标识过程
	/**
	 * Built during field initialization, before a() runs, with this activity passed for both
	 * constructor arguments.
	 */
	final MediaLoadListener mediaLoadListener = new MediaCountListener(this, this);


	@Override
	public void setTitle(CharSequence title) {
		TextView mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(title);
		mTitle.setTextSize(MessageUtils.pxToSp(
				this,
				getResources().getDimension(R.dimen.ios_activity_title_size)));
		mTitle.setTextColor(getResources().getColor(R.color.ios_navigation_bar_title_color));

		TextView mTitleAlpha = (TextView) findViewById(R.id.titleAlpha);
		mTitleAlpha.setText(title);
	}

	@Override
	protected void onStart() {
		// Refreshes the labels and enabled states each time the screen becomes visible again, e.g.
		// after returning from a child screen.
		super.onStart();
		updateCounts();
	}

    /**
	 * 对点击事件进行监听
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = null;
		// All category rows start their screen with request code 110 and the current intentFrom,
		// so onActivityResult can pass an OK result back up.
		switch (v.getId()) {
			case R.id.music_audios: {//音频文件
				intent = new Intent(this, MyLocalMusicFilesActivity.class);
				intent.putExtra("intentFromKey",intentFrom);
				intent.putExtra("type", INTENT_MUSIC_TAG);
				startActivityForResult(intent, 110);
				MyLocalMusicFilesActivity.setUpdateViewStatusInter(viewStatusUpdater);
				break;
			}
			case R.id.pictures: {//图片
				intent = new Intent(this, MyLocalImageGroupFilesActivity.class);
				intent.putExtra("intentFromKey",intentFrom);
				startActivityForResult(intent, 110);
				MyLocalImageGroupFilesActivity.setUpdateViewStatusInter(viewStatusUpdater);
				break;
			}
			case R.id.videos: {//视频
				// Videos open the image screen with tag 1 and the video title instead of using a
				// "type" extra.
				intent = new Intent(this, ShowLocalImageFlieActivity.class);
				intent.putExtra("intentFromKey",intentFrom);
				intent.putExtra("title",getResources().getString(R.string.em_videos));
				intent.putExtra("tag",1);
				startActivityForResult(intent, 110);
				ShowLocalImageFlieActivity.setUpdateViewStatusInter(viewStatusUpdater);
				break;
			}
			case R.id.documents: {//文档
				// Documents, packages and temporary files reuse the music screen, and only the
				// "type" extra tells them apart.
				intent = new Intent(this, MyLocalMusicFilesActivity.class);
				intent.putExtra("intentFromKey",intentFrom);
				intent.putExtra("type", INTENT_DOC_TAG);
				startActivityForResult(intent, 110);
				MyLocalMusicFilesActivity.setUpdateViewStatusInter(viewStatusUpdater);
				break;
			}
			case R.id.compressed_install_pkgs: {//安装包
				intent = new Intent(this, MyLocalMusicFilesActivity.class);
				intent.putExtra("intentFromKey",intentFrom);
				intent.putExtra("type", INTENT_COMPREESSED_TAG);
				startActivityForResult(intent, 110);
				MyLocalMusicFilesActivity.setUpdateViewStatusInter(viewStatusUpdater);
				break;
			}
			case R.id.temporary_files: {//临时文件
				intent = new Intent(this,MyLocalMusicFilesActivity.class);
				intent.putExtra("intentFromKey",intentFrom);
				intent.putExtra("type", INTENT_TEMPORARY_TAG);
				startActivityForResult(intent, 110);
				MyLocalMusicFilesActivity.setUpdateViewStatusInter(viewStatusUpdater);
				break;
			}
			case R.id.download_files:{//下载文件
				// Clicking the download row does nothing when rootPath was null.
				if(downloadDir != null) {
					openFileManager(downloadDir);
				}
				break;
			}
			case R.id.external_storage: {//外置存储
				// This row is hidden when externalStorage is null, so a click only arrives with a
				// non-null directory; the extend row below follows the same rule.
				openFileManager(externalStorage);
				break;
			}
			case R.id.extend_storage: {//扩展储存
				openFileManager(extendStorage);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * 用文件管理界面打开指定目录
	 */
	private void openFileManager(File dee) {
		Intent intent = new Intent();
		intent.putExtra("intentFromKey",intentFrom);
		intent.setDataAndType(Uri.fromFile(dee), "*/*");
		intent.setClass(this, MyFilesActivity.class);
		startActivityForResult(intent, 110);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Lets a selection pass back through this screen: an OK result from any 110 request
		// becomes this screen's result, and it closes at once.
		if(requestCode==110&&RESULT_OK==resultCode)
		{
			setResult(resultCode,data);
			this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private UpdateViewStatus viewStatusUpdater ;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Undoes the trackActivity(this) call made in a().
		scanManager.clear();
	}

	/**
	 * 加载文档数目，起线程
	 */
	private void loadFiles(final int type) {
		new Thread(new FileTypeCountRunnable(this, type)).start();
	}

	/**
	 * 递归统计目录下的文件数
	 */
	final void countFiles(File f) {
		File flist[] = f.listFiles();
		if (flist == null) {
			return;
		}
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				countFiles(flist[i]);
			} else {
				downloadCount++;
			}
		}
	}


	/**
	 * 各类文件数目
	 */
	int musicCount = 0;
	int pictureCount = 0;
	int videoCount = 0;
	int documentCount = 0;
	int compressedCount = 0;
	int temporaryCount = 0;
	int downloadCount = 0;

	/**
	 * 显示各类文件个数，判断item是否可点击
	 */
	final void updateCounts() {
		musicCountView.setText("(" + musicCount + ")");
		pictureCountView.setText("(" + pictureCount + ")");
		documentCountView.setText("(" + documentCount + ")");
		compressedCountView.setText("(" + compressedCount + ")");
		videoCountView.setText("(" + videoCount + ")");
		temporaryCountView.setText("(" + temporaryCount + ")");
		downloadCountView.setText("(" + downloadCount + ")");
		// The two storage rows never show a count and stay clickable whatever the counts are.
		extendCountView.setVisibility(View.GONE);
		externalCountView.setVisibility(View.GONE);

		musicLayout.setEnabled(musicCount == 0 ? false : true);
		pictureLayout.setEnabled(pictureCount == 0 ? false : true);
		documentLayout.setEnabled(documentCount == 0 ? false : true);
		compressedLayout.setEnabled(compressedCount == 0 ? false : true);
		videoLayout.setEnabled(videoCount == 0 ? false : true);
		temporaryLayout.setEnabled(temporaryCount == 0 ? false : true);
		downloadLayout.setEnabled(downloadCount == 0 ? false : true);
	}
}
