/*
 * Caches one row's name, email and comment TextViews as that row view's tag.
 */
package org.ralvoto.messages.widget;

import android.widget.TextView;

final class UserIdViewHolder {

	final UserIdListAdapter owner;
	TextView name;
	TextView email;
	TextView comment;
	
	UserIdViewHolder(UserIdListAdapter adapter) {
		owner = adapter;
	}
}
