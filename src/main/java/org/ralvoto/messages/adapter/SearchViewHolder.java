/*
 * Holds a search row's name and arrow text views, together with the adapter that created it.
 */
package org.ralvoto.messages.adapter;

import android.widget.TextView;

public final class SearchViewHolder {

	final SearchListAdapter adapter;

	TextView nameView;
	TextView arrayView;

	public SearchViewHolder(SearchListAdapter adapter) {
		this.adapter = adapter;
	}
	
}
