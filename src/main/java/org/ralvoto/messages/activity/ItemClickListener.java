/*
 * Toggles selection of one grid item and updates every piece of the activity's selection state
 * together. That covers checkedStates, the running selectedSize, selectedPaths, selectedUris for
 * non-video items, and the item's quality used as mask visibility.
 */
package org.ralvoto.messages.activity;

import android.net.Uri;
import android.view.View;

final class ItemClickListener implements View.OnClickListener {
	final ImageGridAdapter adapter;
	final int position;
	final ViewHolder holder;
	
	ItemClickListener(ImageGridAdapter adapter, int position, ViewHolder holder) {
		this.adapter = adapter;
		this.position = position;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		String path;
		// For video the tag is a Long media id resolved to a path; otherwise the tag is the path
		// itself.
		if (adapter.activity.sortType == 1) {
			Long date = (Long) v.getTag();
			path = adapter.activity.getPathById(date);
		} else {
			path = (String) v.getTag();
		}

		Uri uri = adapter.activity.getUriByPath(path);
		if (adapter.activity.checkedStates.get(position)) {
			adapter.activity.selectedSize -= adapter.activity.items
					.get(position).getSize();
			holder.checkBox.setVisibility(View.GONE);
			adapter.activity.checkedStates.put(position, false);
			adapter.activity.selectedPaths.remove(path);
			if (adapter.activity.sortType != 1) {
				adapter.activity.selectedUris.remove(uri.toString());
			}
			adapter.activity.items.get(position).setQuality(8);
			holder.maskView.setVisibility(View.GONE);
			// Select-all is unchecked once selected paths stop covering every item, and checked
			// below when counts match, e.g. 5 items with 5 paths.
			if (adapter.activity.items.size() != adapter.activity.selectedPaths.size()) {
				adapter.activity.selectAllToggle.setChecked(false);
			}
		} else {
			adapter.activity.checkedStates.put(position, true);
			adapter.activity.selectedSize += adapter.activity.items
					.get(position).getSize();
			adapter.activity.selectedPaths.add(path);
			if (adapter.activity.sortType != 1) {
				adapter.activity.selectedUris.add(uri.toString());
			}
			adapter.activity.items.get(position).setQuality(0);
			holder.maskView.setVisibility(View.VISIBLE);
			holder.checkBox.setVisibility(View.VISIBLE);
			if (adapter.activity.items.size() == adapter.activity.selectedPaths.size()) {
				adapter.activity.selectAllToggle.setChecked(true);
			}
		}
		// Buttons are refreshed after either branch so they reflect the new selection and size.
		adapter.activity.updateButtons();
	}

}
