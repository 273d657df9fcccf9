/*
 * Spinner adapter over an array of string resource ids. Each row shows the text of types[pos],
 * resolved through the item view's context, and each item is that id boxed as an Integer.
 */
package org.ralvoto.messages.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.ralvoto.messages7.R;

final class TypeSpinnerAdapter extends BaseAdapter {
	final ContactDetailItemView itemView;
	int[] types;
	
	TypeSpinnerAdapter(ContactDetailItemView view) {
		this.itemView = view;
	}

	@Override
	public final int getCount() {
		// setTypes must be called before the adapter is shown, because types starts null.
		return this.types.length;
	}

	@Override
	public final Object getItem(int pos) {
		return Integer.valueOf(this.types[pos]);
	}

	@Override
	public final long getItemId(int pos) {
		return pos;
	}

	@Override
	public final View getView(int pos, View convertView, ViewGroup parent) {
	View view = convertView;
	// A recycled convertView is reused. Only when none is given is the row layout inflated, with
	// no parent attached, and the text is set in both cases.
	if (view == null)
		view = LayoutInflater.from(this.itemView.context).inflate(R.layout.contacts_spinner_item, null);
	((TextView) view.findViewById(R.id.tv_spinner_type)).setText(this.itemView.context.getResources().getString(this.types[pos]));
	return view;
	}
	
	public final void setTypes(int[] types) {
		this.types = types;
	}
}
