package org.ralvoto.messages.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.ralvoto.messages.contact.ThreadSummary;
import org.ralvoto.messages.widget.PinnedHeaderListView;
import org.ralvoto.messages.widget.SectionListCallback;
import org.ralvoto.messages7.R;

/**
 * Adapter of the keyring list: one PGPKeyListItem row per key, grouped into sections by the
 * section letter each key carries in contentType ("//" for the own keys, which come first),
 * with a pinned section header.
 */
public final class KeyListStateHelper extends BaseAdapter implements
		AbsListView.OnScrollListener, SectionListCallback {

	/** Rows whose delete buttons are shown, by position; shared by all rows. */
	public static SparseBooleanArray checkedStates = new SparseBooleanArray();

	private final LayoutInflater inflater;
	private final Context context;
	private final Handler handler;
	private final DataSetObserver dataSetObserver = new AdapterDataObserver(this);

	private LabeledArrayAdapter wrappedAdapter;

	/** Start position of each section, in list order. */
	private final ArrayList sectionStarts = new ArrayList();
	private final ArrayList sectionTitles = new ArrayList();

	public KeyListStateHelper(LayoutInflater inflater, LabeledArrayAdapter wrappedAdapter,
			Context context, Handler handler) {
		this.inflater = inflater;
		this.context = context;
		this.handler = handler;
		setDataSource(wrappedAdapter);
	}

	public final void setDataSource(LabeledArrayAdapter adapter) {
		if (this.wrappedAdapter != null) {
			this.wrappedAdapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.wrappedAdapter = adapter;
		this.wrappedAdapter.registerDataSetObserver(dataSetObserver);
		buildSections();
	}

	public final LabeledArrayAdapter getWrappedAdapter() {
		return wrappedAdapter;
	}

	private void buildSections() {
		sectionStarts.clear();
		sectionTitles.clear();
		String previous = null;
		for (int i = 0; i < wrappedAdapter.getCount(); i++) {
			String section = sectionOf(i);
			if (i == 0 || !section.equals(previous)) {
				sectionStarts.add(Integer.valueOf(i));
				sectionTitles.add(section);
				previous = section;
			}
		}
	}

	private String sectionOf(int position) {
		ThreadSummary item = (ThreadSummary) wrappedAdapter.getItem(position);
		return item == null || item.contentType == null ? " " : item.contentType;
	}

	private String titleOf(String section) {
		return "//".equals(section) ? context.getString(R.string.em_master_key) : section;
	}

	private int sectionForPosition(int position) {
		int section = -1;
		for (int i = 0; i < sectionStarts.size(); i++) {
			if (((Integer) sectionStarts.get(i)).intValue() <= position) {
				section = i;
			} else {
				break;
			}
		}
		return section;
	}

	@Override
	public void notifyDataSetChanged() {
		buildSections();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return wrappedAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return wrappedAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PGPKeyListItem row;
		if (convertView instanceof PGPKeyListItem) {
			row = (PGPKeyListItem) convertView;
		} else {
			row = (PGPKeyListItem) inflater.inflate(R.layout.pgp_key_list_item, parent, false);
		}
		row.setTag(Integer.valueOf(position));
		row.bind((ThreadSummary) getItem(position), this, position, handler);
		return row;
	}

	/** Shows the section title above the first row of each section only. */
	public final void bindHeader(ThreadSummary item, TextView headerView, int position) {
		int section = sectionForPosition(position);
		if (section >= 0 && ((Integer) sectionStarts.get(section)).intValue() == position) {
			headerView.setText(titleOf((String) sectionTitles.get(section)));
			headerView.setVisibility(View.VISIBLE);
		} else {
			headerView.setVisibility(View.GONE);
		}
	}

	/** 2 for the last row of a section (the header gets pushed), 1 otherwise, 0 when empty. */
	@Override
	public int getPositionOffset(int position) {
		if (position < 0 || sectionStarts.isEmpty()) {
			return 0;
		}
		int section = sectionForPosition(position);
		if (section + 1 < sectionStarts.size()
				&& ((Integer) sectionStarts.get(section + 1)).intValue() == position + 1) {
			return 2;
		}
		return 1;
	}

	@Override
	public void bindSectionView(View sectionView, int position) {
		TextView headerText = (TextView) sectionView.getTag();
		if (headerText == null) {
			headerText = (TextView) sectionView.findViewById(R.id.header_text);
			sectionView.setTag(headerText);
		}
		int section = sectionForPosition(position);
		headerText.setText(section < 0 ? "" : titleOf((String) sectionTitles.get(section)));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}
}
