/*
 * Holds a record row's number, name, date, time, array and count text views, together with the
 * SilentSecretAdapter passed in.
 */
package org.ralvoto.messages.adapter;

import android.widget.TextView;

public final class RecordViewHolder {

	final SilentSecretAdapter owner;

	public TextView numberView;
	public TextView nameView;
	public TextView dateView;
	public TextView timeView;
	public TextView arrayView;
	public TextView countView;

	public RecordViewHolder(SilentSecretAdapter view) {
		this.owner = view;
	}
}
