/*
 * Shows a list of strings as grouped rows with at most one checked row, tracked by position in a
 * SparseBooleanArray. The constructor and selectItem both rebuild the whole selection, so only the
 * chosen position is true. getView reads the selection to show or hide the check mark, and picks
 * divider lines by where the row sits in the list. Each inflated view has its child views looked
 * up once and kept in an EmojiViewHolder stored as the view's tag.
 */
package org.ralvoto.messages.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IosLikeConstant;

import java.util.ArrayList;

import org.ralvoto.messages7.R;

public final class EmojiListAdapter extends BaseAdapter {
  
  private final Context context;
  private final ArrayList items;
  private final Typeface typeface;
  /**
   * Holds one entry per item position, with true marking the checked row. A position outside
   * 0..size-1 leaves every entry false.
   */
  public SparseBooleanArray selection;

  public EmojiListAdapter(Context context, ArrayList items, int position, Typeface typeface) {
    this.typeface = typeface;
    this.context = context;
    this.items = items;
    selection = new SparseBooleanArray();
    for (int i = 0; i < this.items.size(); i++) {
      selection.put(i, false);
      if(position == i)
        selection.put(position, true);
    }

  }

  /**
   * Clears every flag, sets the one at position, then asks the list to redraw. For example,
   * selectItem(2) on five items leaves only index 2 true.
   */
  public final void selectItem(int position) {
    for (int i = 0, size = this.items.size(); i < size; i++) {
      selection.put(i, false);
      if(position == i)
        selection.put(position, true);
    }
    notifyDataSetChanged();
  }
    
  @Override
  public final int getCount() {
    return items.size();
  }

  @Override
  public final Object getItem(int position) {
    return null;
  }

  @Override
  public final long getItemId(int position) {
    return 0;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup vg) {
    EmojiViewHolder listHolder = null;
    // Row height, text size and typeface are set only when a view is first inflated, because
    // recycled views keep them.
    if (convertView == null) {
      listHolder = new EmojiViewHolder(this);
      LayoutInflater inflater = LayoutInflater.from(context);
      convertView = inflater.inflate(R.layout.emoji_list_item, null);
      listHolder.checkbox = (ImageView) convertView.findViewById(R.id.checkbox);
      listHolder.nameView = (TextView) convertView.findViewById(R.id.name);
      listHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.list_item_content);
      listHolder.longLine = (TextView) convertView.findViewById(R.id.long_line);
      listHolder.shortLine = (TextView) convertView.findViewById(R.id.short_line);
      listHolder.topLine = (TextView) convertView.findViewById(R.id.top_line);
      LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) listHolder.contentLayout.getLayoutParams();
      contentParams.height = IosLikeConstant.TITLE_BAR_HEIGHT;
      listHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
      listHolder.nameView.setTypeface(this.typeface);

      convertView.setTag(listHolder);
    } else {
      listHolder = (EmojiViewHolder) convertView.getTag();
    }

    if(selection.get(position))
      listHolder.checkbox.setVisibility(View.VISIBLE);
    else
      listHolder.checkbox.setVisibility(View.INVISIBLE);

    // Each item must be a CharSequence, or this cast throws.
    listHolder.nameView.setText((CharSequence) items.get(position));
    listHolder.topLine.setVisibility(View.GONE);
    listHolder.shortLine.setVisibility(View.GONE);
    listHolder.longLine.setVisibility(View.GONE);
    // Dividers: the first row gets the top and short lines, the last row the long line, and middle
    // rows the short line; a single row gets the top and long lines. With three items, position 1
    // shows only the short line.
    if (getCount() > 1) {
      if (position == 0) {
        listHolder.topLine.setVisibility(View.VISIBLE);
        listHolder.shortLine.setVisibility(View.VISIBLE);
      } else if (position == getCount() - 1) {
        listHolder.longLine.setVisibility(View.VISIBLE);
      } else {
        listHolder.shortLine.setVisibility(View.VISIBLE);
      }
    } else {
      listHolder.topLine.setVisibility(View.VISIBLE);
      listHolder.longLine.setVisibility(View.VISIBLE);
    }

    return convertView;
  }
}
