/*
 * Backs a drop-down with an array of string resource ids. Each row inflates contacts_spinner_item
 * only when no convertView is given, and otherwise reuses it. The row's text is resolved through
 * the owner's context resources. setItems must be called before the adapter is used, since
 * getCount and getItem read the array directly.
 */
package org.ralvoto.messages.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.ralvoto.messages7.R;

/*******************************************************************************
 * This adapter is used for drop-down list in edit mode
 * 
 ******************************************************************************/
final class ContactTypeAdapter extends BaseAdapter {

	/** an array store resource id list */
	int[] items;

	/** FmContactDetailItemView entity */
	final FmContactDetailItemView owner;

	/**
	 * Constructor with single parameter
	 * 
	 * @param itemView
	 *            FmContactDetailItemView entity
	 */
	ContactTypeAdapter(FmContactDetailItemView itemView) {
		owner = itemView;
	}

	public int getCount() {
		return items.length;
	}

	public Object getItem(int position) {
		// Returns the resource id itself, boxed, rather than the resolved string.
		return items[position];
	}

	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(owner.context).inflate(
					R.layout.contacts_spinner_item, null);
		}

		TextView tv = (TextView) (convertView
				.findViewById(R.id.tv_spinner_type));
		tv.setText(owner.context.getResources().getString(items[position]));

		return convertView;
	}

	public void setItems(int[] items) {
		this.items = items;
	}

}
