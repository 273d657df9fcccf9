/*
 * List row view that shows an app's title, icon and short description and carries its icon and APK
 * URLs. Child views are found once inflation finishes. The adapter then fills the row through the
 * setters and switches between a full layout and a compact title-only layout.
 */
package org.ralvoto.apphelper.apphub;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.ralvoto.apphelper.DimenRes;
import org.ralvoto.apphelper.ViewIds;

public class AppHubItem extends LinearLayout{
	/** icon url */
	private String iconUrl = null;
	/** download url */
	private String apkUrl = null;
	
	private TextView titleView = null;
	private ImageView iconView = null;
	private TextView descView = null;

	public AppHubItem(Context context) {
		super(context);
	}

	public AppHubItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Until inflation finishes these fields are null. setTitle, setIcon and setShortDesc then
		// do nothing, but setIconUrl, setTextColor and setDescEnabled would throw.
		titleView = (TextView) findViewById(ViewIds.titleText);
		iconView = (ImageView) findViewById(ViewIds.iconImage);
		descView = (TextView) findViewById(ViewIds.descText);
	}

	/**
	 * set App name
	 * @param title App name
	 */
	public void setTitle(String title)
	{
		if (titleView != null)
		{
			titleView.setText(title);
		}
	}
	
	/**
	 * set icon url
	 * @param iconUrl icon url
	 */
	public void setIconUrl(String iconUrl)
	{
		this.iconUrl = iconUrl;
		// The URL is also stored as the image view's tag, so the view itself records which icon it
		// was last given.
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
		// Has no null check, unlike setTitle, so it needs the row to be fully inflated.
		titleView.setTextColor(textColor);
	}
	
	public void setShortDesc(String desc) {
		if (descView != null) {
			descView.setText(desc);
		}
	}
	
	public void setDescEnabled(boolean descEnabled) {
		Context context = getContext();
		if (descEnabled) {
			// getDimension returns pixels, which is why the sizes are applied with COMPLEX_UNIT_PX
			// rather than as sp.
			float titleSize = context.getResources().getDimension(DimenRes.titleTextSize);
			float descSize = context.getResources().getDimension(DimenRes.descTextSize);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
			descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descSize);
			descView.setVisibility(View.VISIBLE);
		} else {
			// Compact mode uses its own title size and removes the description from layout
			// entirely (GONE, not INVISIBLE).
			float titleSize = context.getResources().getDimension(DimenRes.compactTextSize);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
			descView.setVisibility(View.GONE);
		}
	}
	
}
