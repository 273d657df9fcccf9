/*
 * List adapter that shows the names of MessageItem search results using a view holder. A new row
 * gets a light typeface on its name and a title-arrow drawable on the right of its array view, and
 * a reused row takes its holder from the tag. The list is public and is set from outside.
 */
package org.ralvoto.messages.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.belrotor.ioslikeui.display.DisplayUtil;
import cn.belrotor.ioslikeui.display.IconDrawables;
import org.ralvoto.messages.contact.MessageItem;
import org.ralvoto.messages7.R;

public final class SearchListAdapter extends BaseAdapter {

	private final Context context;

	/**
	 * Must be set before getCount or getView is called, since both use it without a null check.
	 */
	public List list;

	private final Typeface typeface;

	private final BitmapDrawable bitmapDrawable;

	public SearchListAdapter(Context context) {
		this.context = context;
		this.typeface = DisplayUtil.getLightTypeface(context);
		this.bitmapDrawable = IconDrawables.createTitleArrowDrawable(this.context);
	}

	public void setList(List list) {
		this.list = list;
	}
	
	public void clearList()
	{
		if(list!=null)
		{
			// Clears the list object itself, so the list that was passed to setList is emptied as
			// well.
			list.clear();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchViewHolder holder = null;

		if (convertView == null) {
			// Inflated with a null parent, so the list view applies no layout params from the
			// item's root.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.search_list_item, null);

			holder = new SearchViewHolder(this);

			// name
			holder.nameView = (TextView) convertView
					.findViewById(R.id.search_name);
			holder.nameView.setTypeface(typeface);

			// array
			holder.arrayView = (TextView) convertView
					.findViewById(R.id.search_array);
			holder.arrayView.setCompoundDrawablesWithIntrinsicBounds(null, null, bitmapDrawable, null);
			
			// save
			convertView.setTag(holder);
		} else {
			holder = (SearchViewHolder) convertView.getTag();

		}

		// update
		MessageItem oldItem = (MessageItem) list.get(position);
		// Only the name is rebound for each position. The arrow set when the row was created
		// carries over to reused rows.
		holder.nameView.setText(oldItem.name);
		return convertView;
	}
}
