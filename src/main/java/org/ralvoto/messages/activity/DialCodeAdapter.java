/*
 * Lists MyNumberActivity's countryList as dial code rows in the country picker popup. Each row
 * shows the entry's label as the dial code, its sort key as the country name and its address as
 * the code. Tapping a row hands its position to DialCodeClickListener. A DialCodeHolder stored as
 * the view tag lets recycled rows skip the child lookups.
 */
package org.ralvoto.messages.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.ralvoto.messages.contact.SortableEntry;
import org.ralvoto.messages7.R;

final class DialCodeAdapter extends BaseAdapter {
    final MyNumberActivity activity;
    private final LayoutInflater inflater;

    public DialCodeAdapter(MyNumberActivity myNumberActivity, Context context) {
        this.activity = myNumberActivity;
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    @Override
    public final int getCount() {
        return this.activity.countryList.size();
    }

    @Override
    public final Object getItem(int i) {
        return null;
    }

    @Override
    public final long getItemId(int i) {
        return 0L;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        DialCodeHolder dialCodeHolder;
        // Child views are inflated and looked up only when no recycled view is passed in; a
        // recycled view brings its holder back through getTag.
        if (view == null) {
            view = this.inflater.inflate(R.layout.dialcode_item, null);
            dialCodeHolder = new DialCodeHolder(this.activity, (byte) 0);
            dialCodeHolder.dial = (TextView) view.findViewById(R.id.dial_itemText);
            dialCodeHolder.countryName = (TextView) view.findViewById(R.id.country_name_itemText);
            dialCodeHolder.code = (TextView) view.findViewById(R.id.code_itemText);
            dialCodeHolder.layout = (LinearLayout) view.findViewById(R.id.dialcode_item_ll);
            view.setTag(dialCodeHolder);
        } else {
            dialCodeHolder = (DialCodeHolder) view.getTag();
        }
        // Only entries with a label are filled in; for a null label the view is returned as it is.
        if (((SortableEntry) this.activity.countryList.get(i)).getLabel() != null) {
            dialCodeHolder.dial.setText(new StringBuilder(" +").append(((SortableEntry) this.activity.countryList.get(i)).getLabel()).toString());
            String sortKey = ((SortableEntry) this.activity.countryList.get(i)).getSortKey();
            // Names longer than 17 characters are cut to their first 16 plus "...". For example, a
            // 20-character name shows 16 characters and "...", while a name of exactly 17
            // characters is shown whole.
            if (sortKey.length() > 17) {
                dialCodeHolder.countryName.setText(sortKey.substring(0, 16) + "...");
            } else {
                dialCodeHolder.countryName.setText(sortKey);
            }
            dialCodeHolder.code.setText(new StringBuilder(" (").append(((SortableEntry) this.activity.countryList.get(i)).getAddress()).append(")").toString());
            dialCodeHolder.layout.setEnabled(true);
            dialCodeHolder.layout.setFocusable(true);
            dialCodeHolder.layout.setClickable(true);
            // A new listener is set on every bind, so a recycled row always reports its current
            // position.
            dialCodeHolder.layout.setOnClickListener(new DialCodeClickListener(this, i));
            // The last row gets the bottom background, the first row the top one and every other
            // row the center one. With a single row the last-row check comes first, so that row
            // gets the bottom background.
            if (this.activity.countryList.size() - 1 == i) {
                dialCodeHolder.layout.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.bottom_popup_menu_item_bottom_bg));
            } else if (i == 0) {
                dialCodeHolder.layout.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.bottom_popup_menu_item_top_bg));
            } else {
                dialCodeHolder.layout.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.bottom_popup_menu_item_center_bg));
            }
        }
        return view;
    }
}
