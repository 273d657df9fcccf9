/*
 * List adapter with one row per image group. Each row shows a 70 by 70 thumbnail loaded from the
 * first entry's path, the number of entries in the group, and a title. imageGroups and groupKeys
 * are parallel lists, so the title at a position must belong to the group at that position.
 */
package org.ralvoto.messages.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.ralvoto.messages.contact.AttachmentInfo;
import org.ralvoto.messages7.R;

final class ImageGroupAdapter extends BaseAdapter {

	public ImageGroupAdapter(MyLocalImageGroupFilesActivity activity, List imageGroups, List groupKeys) {
		this.activity = activity;
		
		this.inflater = LayoutInflater.from(activity.context);
		this.imageGroups = imageGroups;
		this.groupKeys = groupKeys;
	}

	@Override
	public int getCount() {
		return imageGroups.size();

	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Rows are inflated once and their child views are cached in a ViewHolder tag; recycled
		// rows reuse that holder instead of searching the view tree again.
		if (convertView == null) {
			holder = new ViewHolder(activity);
			convertView = inflater.inflate(
					R.layout.my_local_imagefiles_listview_item, parent, false);

			holder.iconView = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			holder.countView = (TextView) convertView
					.findViewById(R.id.tv_nums);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each group must be an ArrayList holding at least one AttachmentInfo, because its first
		// entry supplies the thumbnail path.
		activity.appConfig.loadFromFile(
				((AttachmentInfo) ((ArrayList) imageGroups.get(position)).get(0)).getText(),
				70,
				70,
				holder.iconView,
				activity.bitmapProcessor,
				activity.defaultBitmap);

		holder.iconView.setTag(((AttachmentInfo) ((ArrayList) imageGroups.get(position)).get(0))
				.getText());

		holder.countView.setText("" + ((ArrayList) imageGroups.get(position)).size());

		holder.titleView.setText((CharSequence) groupKeys.get(position));

		return convertView;
	}

	private final LayoutInflater inflater;
	private final List imageGroups;
	private final List groupKeys;
	final MyLocalImageGroupFilesActivity activity;
}
