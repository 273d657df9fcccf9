/*
 * List adapter for picking one room from a list of maps, with a check mark on the selected row.
 * The selection lives in a position-keyed SparseBooleanArray that starts on row 0 and is moved by
 * selectItem, which then redraws the list. getView recycles rows through a CommunityViewHolder and
 * sets divider lines by row position.
 */
package org.ralvoto.messages.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IosLikeConstant;

import java.util.ArrayList;
import java.util.HashMap;

import org.ralvoto.messages7.R;

final class CommunityChooseAdapter extends BaseAdapter {
    /**
     * Each element is a HashMap read by the keys xmpp_mucroomname and xmpp_mucroomsubject.
     */
    private final ArrayList items;
    public SparseBooleanArray selection;
    private final Typeface typeface;
    private final Context context;

    public CommunityChooseAdapter(Context context1, ArrayList arraylist, Typeface typeface1) {
        typeface = typeface1;
        context = context1;
        items = arraylist;
        selection = new SparseBooleanArray();
        // Every row is marked false and row 0 then true, so a non-empty list opens with the first
        // room selected, and an empty list has no selection.
        for (int i = 0; i < arraylist.size(); i++) {
            selection.put(i, false);
            if (i == 0) {
                selection.put(i, true);
            }
        }
    }

    /**
     * Clears all flags and sets only position i; an i outside 0..size-1 leaves nothing selected.
     * Example: with 3 items, selectItem(2) gives {0:false, 1:false, 2:true}.
     */
    public final void selectItem(int i) {
        int j = items.size();
        for (int l = 0; l < j; l++) {
            selection.put(l, false);
            if (i == l)
                selection.put(l, true);
        }

        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    /**
     * Returns null here and id 0 below for every row; data is read by position from items.
     */
    @Override
    public final Object getItem(int i) {
        return null;
    }

    @Override
    public final long getItemId(int i) {
        return 0L;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup) {
        CommunityViewHolder holder;
        // A new row is inflated and its views cached in a holder stored as the view's tag; a
        // recycled row reuses that tag.
        if (view == null) {
            holder = new CommunityViewHolder(this);
            view = LayoutInflater.from(context).inflate(R.layout.local_community_choose_list_item, null);
            holder.checkBox = (ImageView) view.findViewById(R.id.checkbox);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.subject = (TextView) view.findViewById(R.id.subject);
            holder.content = (LinearLayout) view.findViewById(R.id.list_item_content);
            holder.longLine = (TextView) view.findViewById(R.id.long_line);
            holder.shortLine = (TextView) view.findViewById(R.id.short_line);
            holder.topLine = (TextView) view.findViewById(R.id.top_line);
            ((android.widget.LinearLayout.LayoutParams) holder.content.getLayoutParams()).height = IosLikeConstant.TITLE_BAR_HEIGHT;
            // The row height and name size come from IosLikeConstant; unit 0 is
            // TypedValue.COMPLEX_UNIT_PX, so the size is in raw pixels.
            holder.name.setTextSize(0, IosLikeConstant.ITEM_TEXT_SIZE);
            holder.name.setTypeface(typeface);
            view.setTag(holder);
        } else {
            holder = (CommunityViewHolder) view.getTag();
        }
        // 4 (INVISIBLE) keeps the check mark's space, so names stay aligned whether or not the row
        // is selected; 0 is VISIBLE.
        if (selection.get(i)) {
            holder.checkBox.setVisibility(0);
        } else {
            holder.checkBox.setVisibility(4);
        }
        HashMap map = (HashMap) items.get(i);
        holder.name.setText((CharSequence) map.get("xmpp_mucroomname"));
        holder.subject.setText((CharSequence) map.get("xmpp_mucroomsubject"));
        // All three lines are first set to 8 (GONE), because a recycled row keeps the visibility
        // of the row it last showed.
        holder.topLine.setVisibility(8);
        holder.shortLine.setVisibility(8);
        holder.longLine.setVisibility(8);
        // With several rows, the first gets top and short lines, the last gets the long line, and
        // middle rows get the short line; a single row gets top and long lines. Example: with 3
        // rows, row 0 shows top and short, row 1 short, row 2 long.
        if (getCount() > 1) {
            if (i == 0) {
                holder.topLine.setVisibility(0);
                holder.shortLine.setVisibility(0);
            } else if (i == getCount() - 1)
                holder.longLine.setVisibility(0);
            else
                holder.shortLine.setVisibility(0);
        } else {
            holder.topLine.setVisibility(0);
            holder.longLine.setVisibility(0);
        }
        return view;
    }
}
