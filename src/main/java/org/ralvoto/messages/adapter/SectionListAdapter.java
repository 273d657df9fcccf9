/*
 * Wraps an ItemArrayAdapter and divides its MessageItems into sections. An item starts a new
 * section when the first letter of its alpha field differs from the current section's.
 * buildSections counts the sections, then fills parallel arrays of titles and per-section values,
 * and a SectionIndexerImpl built from those arrays answers section lookups, header binding and
 * position offsets. getView draws rows from the wrapped adapter's items list and shows a header
 * where a row's alpha differs from the row before. Scroll events ask a PinnedHeaderListView to
 * reposition its pinned header.
 */
package org.ralvoto.messages.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import cn.belrotor.ioslikeui.display.DisplayUtil;
import org.ralvoto.messages.contact.MessageItem;
import org.ralvoto.messages.widget.PinnedHeaderListView;
import org.ralvoto.messages.widget.SectionListCallback;
import org.ralvoto.messages7.R;

/**
 * Wraps an item adapter and groups its items into sections by the first
 * letter of their section title, with pinned section headers.
 */
public final class SectionListAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		SectionIndexer, SectionListCallback {

	// LOG
	private final String logTag = "SectionListAdapter";

	final protected LayoutInflater inflater;

	private AdapterView.OnItemClickListener itemClickListener;

	private ItemArrayAdapter wrappedAdapter;

	private SectionIndexer sectionIndexer;

	private int viewTypeCount;

	private int sectionCount = 0;

	/**
	 * Parallel to sectionPositions, with one entry per section. Both are rebuilt on each
	 * buildSections call.
	 */
	private String[] sectionTitles;

	private int[] sectionPositions;

	private final DataSetObserver dataSetObserver = new SectionDataObserver(this);

	private final Map sectionMap = new HashMap();

	public boolean hasSections = false;
	
	private final Typeface typeface;

	// /////////////////////////////////////////////////////////////////////////
	// Initialization
	// /////////////////////////////////////////////////////////////////////////

	public SectionListAdapter(LayoutInflater inflater,
			ItemArrayAdapter wrappedAdapter, Context context) {
		this.wrappedAdapter = wrappedAdapter;
		this.inflater = inflater;
		this.typeface = DisplayUtil.getLightTypeface(context);
		// The constructor builds sections once. Unlike setAdapter, it does not register the data
		// observer.
		buildSections();
		sectionIndexer = new org.ralvoto.messages.widget.SectionIndexerImpl(this.sectionTitles, this.sectionPositions);
	}

	public void setAdapter(ItemArrayAdapter wrappedAdapter) {
		this.wrappedAdapter = wrappedAdapter;
		this.wrappedAdapter.registerDataSetObserver(dataSetObserver);
		// Sections and the indexer are rebuilt for the new adapter, and bindSectionView and
		// getPositionOffset read the new indexer.
		buildSections();
		sectionIndexer = new org.ralvoto.messages.widget.SectionIndexerImpl(
				sectionTitles, sectionPositions);
	}

	/**
	 * Returns true when both strings are null and false when only the first is null. Otherwise it
	 * compares first characters ignoring case, so "Apple" and "avocado" match. An empty string or
	 * a null second argument throws inside the try, which is caught and gives false.
	 */
	private static boolean isSameSection(String paramString1,
			String paramString2) {
		boolean flag = false;;
		if (paramString1 != null) {
			try{
				flag = paramString1.substring(0, 1).equalsIgnoreCase(
						paramString2.substring(0, 1));
			}catch (Exception e) {
				e.printStackTrace();
			}
				
		} else if (paramString2 != null) {
		} else {
		flag = true;
	    }
		return flag;
	}

	/**
	 * Synchronized with getCount and getItem, so those calls wait while sections are rebuilt.
	 */
	private synchronized void buildSections() {
		viewTypeCount = wrappedAdapter.getViewTypeCount() + 1;

		// sum & init
		int lengthAll = wrappedAdapter.getCount();
		int sum = 0;
		String tmpBody = null;
		MessageItem tmpMsg = null;
		// This first pass only counts sections so the arrays can be sized. Each new section's
		// alpha becomes the value that later items are compared against.
		for (int i = 0; i < lengthAll; i++) {
			tmpMsg = (MessageItem) wrappedAdapter.getItem(i);
			if (!isSameSection(tmpBody, tmpMsg.alpha)) {
				sum += 1;
				tmpBody = tmpMsg.alpha;
			}
		}

		// init set & title
		sectionCount = sum;
		sectionTitles = new String[sectionCount];
		sectionPositions = new int[sectionCount];

		// update
		lengthAll = wrappedAdapter.getCount();
		int sectionPos_temp = 0;
		sum = 0;
		String oldBody = null;
		String newBody = null;
		// This pass reads the separate items list rather than the array behind getItem, so both
		// must hold the same items in the same order. Trace for alphas A,A,B,B,B,C: titles become
		// A,B,C and the values become 2,3,1, the item count of each section.
		for (int i = 0; i < lengthAll; i++) {
			sectionPos_temp += 1;
			tmpMsg = (MessageItem) wrappedAdapter.items.get(i);
			newBody = tmpMsg.alpha;
			if (!isSameSection(oldBody, tmpMsg.alpha)) {
				sectionTitles[sum] = newBody;
				// 对于第二个section的位置为第一个和第二个加起来的位置
				if (sum == 1) {
					// The counter was not reset at item 0, so here it also includes the new
					// section's first item, and the -1 removes it. In the trace it is 3 at the
					// first B, which stores 2.
					sectionPositions[sum - 1] = sectionPos_temp - 1;
				} else if (sum != 0) {
					// The counter was reset at the previous section's first item, so that item is
					// not counted, but the current item's increment takes its place. In the trace
					// the three B items give 3 when C arrives.
					sectionPositions[sum - 1] = sectionPos_temp;
				}
				oldBody = newBody;
				sum += 1;
				// Item 0 keeps its increment, which is why the first section needs the -1 above.
				if (i != 0) {
					sectionPos_temp = 0;
				}
				if (i == lengthAll - 1) {
					// A final item that starts a new section forms a section of one item.
					sectionPositions[sum - 1] = 1;
				}
			} else if (i == lengthAll - 1) {
				// Here the last section gets its value when the final item does not start a new
				// section.
				sectionPositions[sum - 1] = sectionPos_temp + 1;
			}
		}

	}

	// /////////////////////////////////////////////////////////////////////////
	// ListAdapter
	// /////////////////////////////////////////////////////////////////////////

	// ////////////////////////////////////////
	// WrappedAdapter
	// ////////////////////////////////////////

	@Override
	public synchronized int getCount() {
		return wrappedAdapter.getCount();
	}

	@Override
	public synchronized Object getItem(int position) {
		position = Integer.valueOf(position);
		return wrappedAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		position = Integer.valueOf(position);
		return wrappedAdapter.getItemId(position);
	}

	@Override
	public int getItemViewType(int position) {
		position = Integer.valueOf(position);
		return wrappedAdapter.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SectionViewHolder holder = null;
		if (convertView == null) {
			holder = new SectionViewHolder(this);
			convertView = inflater.inflate(R.layout.section_list_item, null);
			holder.headerView = (TextView) convertView
					.findViewById(R.id.header);
			holder.numberView = (TextView) convertView
					.findViewById(R.id.number);
			holder.numberView.setTypeface(typeface);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.nameView.setTypeface(typeface);
			holder.bottomLineView = (TextView) convertView
					.findViewById(R.id.section_list_bottom_line);
			convertView.setTag(holder);
		} else {
			holder = (SectionViewHolder) convertView.getTag();
		}
		// Bind data
		MessageItem item = (MessageItem) wrappedAdapter.items.get(position);
		if (item != null) {
			// The number line is shown only for a non-empty filePath.
			if (!TextUtils.isEmpty(item.filePath)) {
				holder.numberView.setVisibility(View.VISIBLE);
				holder.numberView.setText(item.filePath);
			} else {
				holder.numberView.setVisibility(View.GONE);
			}
			String name = item.name;
			if (name == null) {
				holder.nameView.setText(R.string.unknown);
			} else {
				holder.nameView.setText(name);
			}
			String body = item.alpha;
			// The first row is compared against a single space, so it gets a header unless its
			// alpha is exactly " ".
			String prevBody = (position - 1 >= 0) ? ((MessageItem) wrappedAdapter.items
					.get(position - 1)).alpha : " ";
			// This compares whole alpha strings, case-sensitively, while buildSections compares
			// first letters ignoring case. For example, "Ab" after "Ac" shows a header here even
			// though both fall in one section.
			if (!prevBody.equals(body)) {
				holder.headerView.setVisibility(View.VISIBLE);
				holder.headerView.setText(item.alpha);
				holder.bottomLineView.setVisibility(View.VISIBLE);
				// The bottom line is hidden on a row whose next row has a different alpha, which
				// is the last row of its header group. The last row of the list keeps it.
				if (getCount() > position + 1
						&& !body
								.equals(((MessageItem) wrappedAdapter.items
										.get(position + 1)).alpha)) {
					holder.bottomLineView.setVisibility(View.GONE);
				}
			} else {
				holder.headerView.setVisibility(View.GONE);
				holder.bottomLineView.setVisibility(View.VISIBLE);
				if (getCount() > position + 1
						&& !body
								.equals(((MessageItem) wrappedAdapter.items
										.get(position + 1)).alpha)) {
					holder.bottomLineView.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	@Override
	public boolean hasStableIds() {
		return wrappedAdapter.hasStableIds();
	}

	@Override
	public boolean isEmpty() {
		return wrappedAdapter.isEmpty();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return wrappedAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		position = Integer.valueOf(position);
		return wrappedAdapter.isEnabled(position);
	}

	// ////////////////////////////////////////
	// OnItemClickListener
	// ////////////////////////////////////////

	@SuppressWarnings("rawtypes")
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (itemClickListener != null) {
			position = Integer.valueOf(position);
			itemClickListener.onItemClick(parent, view, position, id);
		}
	}

	// 2 for the last item of a section, 1 for other items, 0 without an indexer
	@Override
	public int getPositionOffset(int position) {
		int offsetPosition = 0;
		// A negative position, or a missing indexer, gives 0.
		if (sectionIndexer != null && position >= 0) {
			int sectionPosition = sectionIndexer
					.getSectionForPosition(position);
			int offsetFor = sectionIndexer
					.getPositionForSection(sectionPosition + 1);
			// The result is 2 when position is just before the start the indexer reports for the
			// next section. A reply of -1, meaning no next section, gives 1.
			offsetPosition = offsetFor != -1 && position == offsetFor - 1 ? 2
					: 1;
		}
		return offsetPosition;
	}

	// bindSectionView--是创建SectionList标题View的地方。
	@Override
	public void bindSectionView(View sectionView, int position) {
		// The header TextView is found once and then cached in the section view's tag.
		TextView headerText = (TextView) sectionView.getTag();
		if (headerText == null) {
			headerText = (TextView) sectionView.findViewById(R.id.header_text);
			sectionView.setTag(headerText);
		}
		int section = sectionIndexer.getSectionForPosition(position);
		// A position that falls in no section shows the first section's title.
		if (section == -1) {
			section = 0;
		}
		headerText.setText((String) sectionIndexer.getSections()[section]);
	}

	// ////////////////////////////////////////
	// Implements the SectionIndexer
	// ////////////////////////////////////////

	@Override
	public Object[] getSections() {
		return sectionIndexer == null ? new String[] { "" } : sectionIndexer
				.getSections();
	}

	@Override
	public int getPositionForSection(int section) {
		return sectionIndexer == null ? -1 : sectionIndexer
				.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return sectionIndexer == null ? -1 : sectionIndexer
				.getSectionForPosition(position);
	}

	// ////////////////////////////////////////
	// OnScrollListener
	// ////////////////////////////////////////

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderListView repositions its header for the first visible item. Other
		// list views are ignored.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	/* PUBLIC METHOD */

	public final ItemArrayAdapter getWrappedAdapter() {
		return wrappedAdapter;
	}
}
