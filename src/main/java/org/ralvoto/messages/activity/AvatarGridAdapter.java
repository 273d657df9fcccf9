/*
 * Fills one page's grid of avatar thumbnails from a list of ImageEntry objects. Each cell is
 * inflated once and keeps its ImageView in an AvatarViewHolder tag. On every bind the icon gets a
 * click listener for its position and is passed to the activity's avatarManager with the URL
 * thumbnailBaseUrl plus the entry's thumbnailFile, using grayAvatar as the fallback image.
 */
package org.ralvoto.messages.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.ralvoto.messages.xmpp.ImageEntry;
import org.ralvoto.messages7.R;

public final class AvatarGridAdapter extends BaseAdapter {
	final  OnlineAvatarChooseActivity activity;
	protected LayoutInflater inflater;
	/**
	 * The constructor replaces this default with the caller's list reference, so entries later
	 * added to that list appear after notifyDataSetChanged.
	 */
	List items = new ArrayList();

	public AvatarGridAdapter(OnlineAvatarChooseActivity activity2,
			Context context, List entries) {
		this.activity = activity2;
		this.inflater = LayoutInflater.from(context);
		this.items = entries;
	}

	public final int getCount() {
		return this.items.size();
	}

	public final Object getItem(int arg2) {
		return null;
	}

	public final long getItemId(int arg2) {
		return 0;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		AvatarViewHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.online_group_phote_gridview_item,
					null);
			holder = new AvatarViewHolder();

			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			convertView.setTag(holder);
		} else {
			holder = (AvatarViewHolder) convertView.getTag();
		}
		// A new listener is attached on every bind because a recycled cell may now stand for a
		// different position.
		holder.icon.setOnClickListener(new AvatarItemClickListener(this,
				position));
		// The entry id, turned into text, is passed along with the full thumbnail URL and the
		// target view.
		this.activity.avatarManager.display(String.valueOf(((ImageEntry) this.items
				.get(position)).entryId),
				this.activity.thumbnailBaseUrl
						+ ((ImageEntry) this.items.get(position)).thumbnailFile, holder.icon,
				this.activity.grayAvatar);
		return convertView;
	}
}
