/*
 * Fills a list view with one row per app hub database record plus one trailing footer row. The
 * cursor is queried once in the constructor. getView reuses or inflates an AppHubItem and binds
 * the cursor's columns to it. The extra last position gets a fixed title, an empty icon and the
 * default APK URL field.
 */
package org.ralvoto.apphelper.apphub;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.ralvoto.apphelper.DrawableRes;
import org.ralvoto.apphelper.LayoutRes;
import org.ralvoto.apphelper.StringIds;

public final class AppHubAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private Cursor cursor;
	private int textColor;
	private String defaultApkUrl;

	public AppHubAdapter(Context context) {
		this.context = context.getApplicationContext();
		inflater = LayoutInflater.from(this.context);
		cursor = AppHubDatabase.getInstance(this.context).queryAll();
	}

	@Override
	public final int getCount() {
		// The count is the record count plus one, so the footer row exists even with no cursor;
		// five records give six rows.
		return (cursor != null) ? cursor.getCount()+1:1;
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		AppHubItem item;
		
		if (convertView == null) {
			convertView = inflater.inflate(LayoutRes.appHubItem, null);
			item = (AppHubItem) convertView;
		} else {
			item = (AppHubItem) convertView;
		}
		
		// A zero color skips the call and leaves the item's current color.
		if (textColor != 0) {
			item.setTextColor(textColor);
		}
		
		// A position equal to the cursor count is the footer; with five records, position 5 goes
		// to the else branch.
		if (cursor != null && position != cursor.getCount()) {
			cursor.moveToPosition(position);
			item.setTitle(cursor.getString(3));
			item.setIconUrl(cursor.getString(6));
			item.setApkUrl(cursor.getString(10));
			item.setShortDesc(cursor.getString(4));
			item.setDescEnabled(true);

			// Runs after setIconUrl, so it loads the URL just bound.
			DownloadManager.getInstance(context).loadIcon(item.getIconUrl(),
					item.getImageView());
		} else {
			item.setTitle(context.getString(StringIds.footerTitle));
			item.setIcon(DrawableRes.emptyIcon);
			item.setApkUrl(defaultApkUrl);
			item.setDescEnabled(false);
		}

		return convertView;
	}
}
