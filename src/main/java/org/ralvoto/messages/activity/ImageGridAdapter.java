/*
 * Binds the activity's items list to grid cells showing image or video thumbnails. Each cell reads
 * shared selection state from the activity: checkedStates drives the check mark, and each item's
 * quality value is used directly as the mask's visibility. A fresh ItemClickListener per bind
 * toggles that state. When sortType is 1, items are videos whose date field holds the media id.
 */
package org.ralvoto.messages.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.ralvoto.messages7.R;

public final class ImageGridAdapter extends BaseAdapter {
	final ShowLocalImageFlieActivity activity;
	protected LayoutInflater inflater;

	public ImageGridAdapter(ShowLocalImageFlieActivity activity,
			Context context) {
		super();
		this.activity = activity;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return activity.items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		String url = activity.items.get(position).getText();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.show_image_list_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.child_image);
			holder.videoIcon = (ImageView) convertView
					.findViewById(R.id.child_video);
			holder.checkBox = (TextView) convertView
					.findViewById(R.id.child_checkbox);
			holder.maskView = convertView.findViewById(R.id.mask_view);
			// The video badge is only set when a cell is inflated, and only for sortType 1.
			if (activity.sortType == 1) {
				holder.videoIcon.setVisibility(View.VISIBLE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The tag is what ItemClickListener reads back: a Long media id for video, the file path
		// otherwise.
		if (activity.sortType == 1) {
			holder.imageView.setTag(Long.valueOf(activity.items
					.get(position).getDate()));
		} else {
			holder.imageView.setTag(url);
		}
		// A new listener per bind captures this position and holder, so a recycled cell toggles
		// the row it currently shows.
		holder.imageView.setOnClickListener(new ItemClickListener(this, position, holder));
		if (activity.checkedStates.get(position)) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		if (activity.sortType == 1) {
			long videoId = activity.items.get(position)
					.getDate();
			// The cache key prefixes the media id with video-, and VideoThumbnailLoader builds the
			// bitmap when it is missing.
			activity.imageLoader.loadWithProvider(
					"video-" + String.valueOf(videoId),
					holder.imageView,
					new VideoThumbnailLoader(activity, activity.context,
							videoId, activity.bitmapWidth,
							activity.bitmapHeight),
					activity.loaderCallback, activity.placeholderBitmap);
		} else {
			activity.imageLoader.loadFromFile(
					activity.items.get(position).getText(),
					activity.bitmapWidth, activity.bitmapHeight, holder.imageView,
					activity.loaderCallback, activity.placeholderBitmap);
		}

		// Quality doubles as a visibility constant: ItemClickListener sets 0, VISIBLE, on select
		// and 8, GONE, on clear.
		holder.maskView.setVisibility(activity.items.get(position).getQuality());

		return convertView;
	}

}
