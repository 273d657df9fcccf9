/*
 * A list row that shows an app's title, short description and icon, and drives a download through
 * a DownloadManager when its button is pressed. The child views are looked up only when inflation
 * finishes, so the setters that touch them work only after onFinishInflate. Callers feed the row
 * its URLs, package name and an integer status through setters, and onClick chooses an action from
 * that status. The row never changes its own status, so the owner must call setStatus to keep the
 * button's behaviour in step with the download.
 */
package org.ralvoto.messages.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.ralvoto.apphelper.apphub.AppHubDatabase;
import org.ralvoto.apphelper.apphub.DownloadManager;
import org.ralvoto.messages7.R;

public class MorePageItem extends LinearLayout implements OnClickListener {

	private final Context context;
	private String iconUrl = null;
	private String apkUrl = null;
	private String packageName = null;
	private TextView title = null;
	private TextView shortDesc = null;
	private ImageView icon = null;
	private Button downButton = null;
	private ProgressBar progressBar = null;
	private ImageView arrowLeft = null;
	private DownloadManager downloadManager = null;
	/**
	 * Set only by setStatus and read only by onClick; it starts at 0, which takes the
	 * mark-and-start branch.
	 */
	private int status = 0;

	public MorePageItem(Context context) {
		super(context);
		this.context = context;
		this.downloadManager = DownloadManager.getInstance(this.context);
	}

	public MorePageItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.downloadManager = DownloadManager.getInstance(this.context);		
	}

	@Override
	protected void onFinishInflate() {
		// Children exist only after inflation, so the lookups happen here and not in the
		// constructors. Until then the view fields stay null, and setTitle, setShortDesc and
		// setIcon silently do nothing.
		super.onFinishInflate();
		this.title = (TextView) findViewById(R.id.app_title);
		this.shortDesc = (TextView) findViewById(R.id.short_desc);
		this.icon = (ImageView) findViewById(R.id.app_icon);
		this.downButton = (Button) findViewById(R.id.download_button);
		this.downButton.setOnClickListener(this);
		this.progressBar = (ProgressBar) findViewById(R.id.progressbar);
		this.arrowLeft = (ImageView) findViewById(R.id.arrow_left);
	}

	public void setTitle(String t) {
		if (this.title != null) {
			this.title.setText(t);
		}
	}
	public TextView getTitle() {
		return this.title;
	}

	public void setShortDesc(String t) {
		if (this.shortDesc != null) {
			this.shortDesc.setText(t);
		}
	}

	public TextView getShortDesc() {
		return this.shortDesc;
	}

	/**
	 * Switches between two layouts. When enabled, it uses the normal title size plus the
	 * description size and shows the description. When disabled, it uses the title-only size and
	 * hides the description with GONE, so the description takes no space. getDimension returns
	 * pixels, hence COMPLEX_UNIT_PX. Unlike setTitle, this method uses title and shortDesc without
	 * a null check, so it needs onFinishInflate to have run.
	 */
	public void setDescEnabled(boolean enabled) {

		Context context = this.getContext();
		if (enabled) {
			float title_text_size = context.getResources().getDimension(
					R.dimen.app_hub_item_title_text_size);
			float desc_text_size = context.getResources().getDimension(
					R.dimen.app_hub_item_desc_text_size);

			this.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_text_size);
			this.shortDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					desc_text_size);

			this.shortDesc.setVisibility(View.VISIBLE);
		} else {
			float title_text_size = context.getResources().getDimension(
					R.dimen.app_hub_item_title_only_text_size);

			this.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, title_text_size);

			this.shortDesc.setVisibility(View.GONE);
		}
	}

	/**
	 * Also tags the icon view with the URL, so code holding only the ImageView from getImageView
	 * can read which URL it shows. This needs the icon to be inflated already.
	 */
	public void setIconUrl(String url) {
		this.iconUrl = url;
		this.icon.setTag(this.iconUrl);
	}

	public String getIconUrl() {
		return this.iconUrl;
	}

	public void setIcon(int resId) {
		if (this.icon != null) {
			this.icon.setImageResource(resId);
		}
	}


	
	public void setApkUrl(String url) {
		this.apkUrl = url;
	}
	public String getApkUrl() {
		return this.apkUrl;
	}	

	public void setPackageName(String name) {
		this.packageName = name;
	}

	public ImageView getImageView() {
		return this.icon;
	}

	public ImageView getArrowLeft() {
		return this.arrowLeft;
	}

	public void setTextColor(int color) {
		this.title.setTextColor(color);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.download_button:
			// Statuses 0, 2, 3 and 5 record the package through markInstalled, set the loading
			// label and then fall into case 9, which starts the download. Case 9 alone starts it
			// without touching the database or the label. Status 4 shows the paused label and
			// cancels, 7 restarts the download and keeps the label, and any other value is
			// ignored. For example, status 2 runs markInstalled, then the loading text, then
			// startDownload(apkUrl).
			switch(this.status) {
			case 0:
			case 2:
			case 3:
			case 5:	
				AppHubDatabase.getInstance(this.context).markInstalled(
						this.packageName);
				this.downButton.setText(this.context.getResources().getString(
						R.string.appdownload_loading));
				// fall through: start the download
			case 9:
				this.downloadManager.startDownload(this.apkUrl);
				break;

			case 4:
				this.downButton.setText(this.context.getResources().getString(
						R.string.appdownload_paused));
				this.downloadManager.cancelDownload(this.apkUrl);
				break;

			case 7:
				this.downloadManager.startDownload(this.apkUrl);
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	public Button getDownButton() {
		return this.downButton;
	}

	public ProgressBar getProgressBar() {
		return this.progressBar;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * Cancels by apkUrl only and leaves the button text and status to the caller.
	 */
	public void pauseDownLoad(){
	this.downloadManager.cancelDownload(this.apkUrl);
	};
}
