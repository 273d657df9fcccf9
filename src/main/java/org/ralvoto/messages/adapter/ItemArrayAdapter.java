/*
 * Array adapter over MessageItem objects shown with the platform's one-line layout. It also holds
 * a separate list that SectionListAdapter reads by index.
 */
package org.ralvoto.messages.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import org.ralvoto.messages.contact.MessageItem;
import org.ralvoto.messages7.R;

/**
 * This class for provide data to sectionlistadapter
 */
public final class ItemArrayAdapter extends ArrayAdapter {

	public List items;
	
	public ItemArrayAdapter(Context context, MessageItem[] objects, List items) {
		super(context, android.R.layout.simple_list_item_1, objects);
		this.items = items;
	}
}
