/*
 * Caches a section row's header, name, number and bottom-line views. SectionListAdapter.getView
 * fills it and keeps it in the row's tag.
 */
package org.ralvoto.messages.adapter;

import android.widget.TextView;

public final class SectionViewHolder {
	final SectionListAdapter sectionAdapter;
	TextView headerView;
	TextView nameView;
	TextView numberView;
	TextView bottomLineView;

	public SectionViewHolder(
			SectionListAdapter paramSectionListAdapter) {
		sectionAdapter = paramSectionListAdapter;
	}
}
