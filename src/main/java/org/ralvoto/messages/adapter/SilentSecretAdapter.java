/*
 * Lists DeliveryStatus entries as grouped rows, each showing its error message. When showCheckbox
 * is set, each row also shows a selected or unselected marker based on isSent. Divider lines are
 * chosen from the row's place in the list, and hideLastLine swaps the last row's long bottom line
 * for the short one. Child views are found once per inflated row and kept in a RecordViewHolder
 * set as the view's tag.
 */
package org.ralvoto.messages.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IosLikeConstant;

import java.util.List;

import org.ralvoto.messages.contact.DeliveryStatus;
import org.ralvoto.messages7.R;

public final class SilentSecretAdapter extends BaseAdapter {
  public LayoutInflater inflater;

  private List items ;
  private final Context context;
  private boolean showCheckbox = true;
  private boolean hideLastLine = false;
  private LinearLayout.LayoutParams layoutParams;
  
  /**
   * Applied as the short bottom line's left margin in lists of two or more rows; setLeftMargin
   * affects only rows bound after the call.
   */
  private int leftMargin = IosLikeConstant.ITEM_LEFT_MARGIN;

  public SilentSecretAdapter(Context context, List items, boolean showCheckbox, boolean hideLastLine) {
    this.items = items;
    this.context = context;
    this.showCheckbox = showCheckbox;
    this.hideLastLine = hideLastLine;
    this.inflater = LayoutInflater.from(this.context);
  }
  
  public final void setLeftMargin(int leftMargin){
    this.leftMargin = leftMargin;
  }

  /**
   * Set data
   * @param items
   */
  public final void setItems(List items) {
    this.items = items;
  }

  @Override
  public final int getCount() {
    return items.size();
  }

  @Override
  public final Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public final long getItemId(int position) {
    return position;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup vg) {
    RecordViewHolder listHolder = null;
    // On inflation the text view gets the fixed ITEM_LEFT_MARGIN and the bar height, not the
    // leftMargin field.
    if (convertView == null) {
      LayoutInflater inflater = LayoutInflater.from(context);
      convertView = inflater.inflate(R.layout.silent_secret_list_item, null);
      listHolder = new RecordViewHolder(this);
      listHolder.arrayView = (TextView) convertView.findViewById(R.id.name_itemText);
      listHolder.countView = (TextView) convertView.findViewById(R.id.num_itemText);
      listHolder.nameView = (TextView) convertView.findViewById(R.id.select_itemText);
      listHolder.dateView = (TextView) convertView.findViewById(R.id.item_long_bottom_line);
      listHolder.numberView = (TextView) convertView.findViewById(R.id.item_long_top_line);
      listHolder.timeView = (TextView) convertView.findViewById(R.id.item_short_bottom_line);
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listHolder.arrayView.getLayoutParams();
      layoutParams.setMargins(IosLikeConstant.ITEM_LEFT_MARGIN, 0, 0, 0);
      layoutParams.height = IosLikeConstant.TITLE_BAR_HEIGHT;
      convertView.setTag(listHolder);
    } else {
      listHolder = (RecordViewHolder) convertView.getTag();
    }

    // Text size and background are reset on every bind, so recycled rows pick them up as well.
    listHolder.arrayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
    convertView.setBackgroundResource(R.drawable.ioslike_listview_item_white);

    /* Item data */
    DeliveryStatus item = (DeliveryStatus)this.items.get(position);
    listHolder.countView.setVisibility(View.GONE);
    listHolder.arrayView.setText(item.getErrorMessage());
    // With showCheckbox false the marker is hidden; with it true, only the marker's background
    // changes.
    if(showCheckbox){
      if (item.isSent()) {
        listHolder.nameView.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.share_select));
      } else {
        listHolder.nameView.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.unselect));
      }
    }else{
      listHolder.nameView.setVisibility(View.GONE);
    }

    // All three lines are hidden first so a recycled row drops its old ones. The first row gets
    // the long top and short bottom lines; the last row gets the short line if hideLastLine is
    // set, or else the long bottom line; middle rows get the short line; a lone row gets both long
    // lines. For example, with three items and hideLastLine true, position 2 shows only the short
    // line.
    listHolder.dateView.setVisibility(View.GONE);
    listHolder.numberView.setVisibility(View.GONE);
    listHolder.timeView.setVisibility(View.GONE);
    if (getCount() > 1) {
      if (position == 0) {
        listHolder.numberView.setVisibility(View.VISIBLE);
        listHolder.timeView.setVisibility(View.VISIBLE);
      } else if (position == getCount() - 1) {
        if(hideLastLine){
          listHolder.timeView.setVisibility(View.VISIBLE);
        }else{
          listHolder.dateView.setVisibility(View.VISIBLE);
        }
      } else {
        listHolder.timeView.setVisibility(View.VISIBLE);
      }
      // The left margin is set only in the multi-row branch, so a single row keeps whatever margin
      // its view already had.
      this.layoutParams = (LinearLayout.LayoutParams)listHolder.timeView.getLayoutParams();
      layoutParams.leftMargin = leftMargin;
    } else {
      listHolder.dateView.setVisibility(View.VISIBLE);
      listHolder.numberView.setVisibility(View.VISIBLE);
    }
    return convertView;
  }
}
