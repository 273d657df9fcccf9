/*
 * Observer that SectionListAdapter.setAdapter registers on its wrapped adapter. Both callbacks
 * only call the base DataSetObserver methods.
 */
package org.ralvoto.messages.adapter;

import android.database.DataSetObserver;

final class SectionDataObserver extends DataSetObserver {

	final SectionListAdapter sectionAdapter;

	SectionDataObserver(SectionListAdapter paramSectionListAdapter) {
		sectionAdapter = paramSectionListAdapter;
	}

	@Override
	public final void onChanged() {
		super.onChanged();
	}

	@Override
	public final void onInvalidated() {
		super.onInvalidated();
	}
}
