/*
 * Download list row that shows an app, owns a download button, and starts or cancels that app's
 * download through DownloadManager. The caller must copy the row's stored status into setStatus,
 * because onClick chooses its action from that value alone and never changes it. Child views are
 * found when inflation finishes, and the button's clicks come back to this view.
 */
package org.ralvoto.apphelper.apphub;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.ralvoto.apphelper.DimenRes;
import org.ralvoto.apphelper.StringIds;
import org.ralvoto.apphelper.ViewIds;

public class MyDownloadAppHubItem extends LinearLayout implements View.OnClickListener{
	/** icon url */
	private String iconUrl = null;
	/** download url */
	private String apkUrl = null;
	/** 包名 */
	private String packageName = null;
	
	private TextView titleView = null;
	private TextView descView = null;
	private ImageView iconView = null;
	private Button downButton = null;
	/** 进度条 */
	private ProgressBar progressBar = null;
	private DownloadManager downloadManager = null;
	/**
	 * Uses the same codes as the database status column; it stays 0 until setStatus is called.
	 */
	private int status = 0;
	/**
	 * Kept from the constructor for onClick; setDescEnabled uses getContext instead.
	 */
	private final Context context;
	
	public MyDownloadAppHubItem(Context context) {
		super(context);
		this.context = context;
		// Every row shares the one process-wide manager.
		downloadManager = DownloadManager.getInstance(context);
		
	}
	
	public MyDownloadAppHubItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		downloadManager = DownloadManager.getInstance(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		titleView = (TextView) findViewById(ViewIds.titleText);
		descView = (TextView) findViewById(ViewIds.descText);
		iconView = (ImageView) findViewById(ViewIds.iconImage);
		downButton = (Button) findViewById(ViewIds.downButton);
		// The row listens to its own button; onClick still checks the id.
		downButton.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
	}
	
	public void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}
	
	public TextView getTitle()
	{
		return titleView;
	}
	
	/**
	 * set icon url
	 * @param iconUrl icon url
	 */
	public void setIconUrl(String iconUrl)
	{
		this.iconUrl = iconUrl;
		iconView.setTag(this.iconUrl);
	}
	
	/**
	 * get icon url
	 * @return icon url
	 */
	public String getIconUrl()
	{
		return iconUrl;
	}
	
	/**
	 * set icon
	 * @param resId icon resource id
	 */
	public void setIcon(int resId)
	{
		if (iconView != null)
		{
			iconView.setImageResource(resId);
		}
	}
	
	/**
	 * set apk url (to download)
	 * @param apkUrl apk url
	 */
	public void setApkUrl(String apkUrl)
	{
		this.apkUrl = apkUrl;
	}
	
	/**
	 * get apk download url
	 * @return download url
	 */
	public String getApkUrl()
	{
		return apkUrl;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	/**
	 * get icon view
	 * @return imageView for app icon
	 */
	public ImageView getImageView()
	{
		return iconView;
	}
	
	/**
	 * set text color
	 * @param textColor text color
	 */
	public void setTextColor(int textColor)
	{
		titleView.setTextColor(textColor);
	}

	@Override
	public void onClick(View view) {
		// Statuses not listed below, such as 1, 6 or 10, do nothing on click.
		if(ViewIds.downButton==view.getId()){
			switch (status) {
			case 0:
			case 2:
			case 3:
			case 5:
				// Before the download starts, the package's row is set to status 10 in the
				// database.
				AppHubDatabase.getInstance(context).markInstalled(packageName);
				// apkUrl must already be set, because a null URL throws when the file path is
				// built.
				downloadManager.startDownload(apkUrl);
				downButton.setText(context.getResources().getString(StringIds.downloadingButtonText));
				break;
			// 正在下载
			case 4:
				// The button shows the paused text, and the download is cancelled by its file
				// path; the status field itself stays 4.
				downButton.setText(context.getResources().getString(StringIds.pausedButtonText));
				downloadManager.cancelDownload(apkUrl);
				break;
			// 下载完成
			case 7:
				// Restarts the download without changing the button text.
				downloadManager.startDownload(apkUrl);
				break;
			case 9:
				downloadManager.startDownload(apkUrl);
				break;
			}
		}
	}
	
	public Button getDownButton() {
		return downButton;
	}
	
	public ProgressBar getProgressBar(){
		return progressBar;
	}
	
	public void setStatus(int status) {
		// Only updates the field; the button text is not refreshed.
		this.status =status;		
	}

	/**
	 * The description must have been found during inflation, because both branches use it without
	 * a null check.
	 */
	public void setDescEnabled(boolean descEnabled) {
		Context context = getContext();
		if (descEnabled) {
			float titleSize = context.getResources().getDimension(DimenRes.titleTextSize);
			float descSize = context.getResources().getDimension(DimenRes.descTextSize);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
			descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descSize);
			
			descView.setVisibility(View.VISIBLE);
		} else {
			float titleSize = context.getResources().getDimension(DimenRes.compactTextSize);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
			
			descView.setVisibility(View.GONE);
		}
	}
	
	public void setShortDesc(String shortDesc) {
		if (descView != null) {
			descView.setText(shortDesc);
		}
	}
	/**
	 * pause downloading
	 */
	public void pauseDownLoad() {
		// Pausing is a cancel of the same file path, so apkUrl must be set.
		downloadManager.cancelDownload(apkUrl);
	}
}
