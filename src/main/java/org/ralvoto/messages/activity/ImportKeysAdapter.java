/*
 * Adapter over the activity's keys list, one row per ImportKeysListEntry. It reads the list from
 * the activity on each call, so it follows any list the search handler stores there. Each row
 * shows name, email and phone split from the entry's first user id, plus a checked or unchecked
 * icon from its selection flag.
 */
package org.ralvoto.messages.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.ralvoto.messages.openpgp.adapter.ImportKeysListEntry;
import org.ralvoto.messages.openpgp.pgp.PgpKeyHelper;
import org.ralvoto.messages7.R;

final class ImportKeysAdapter extends BaseAdapter {
    final ImportFromKeyServerActivity activity;

    ImportKeysAdapter(ImportFromKeyServerActivity importFromKeyServerActivity) {
        super();
        activity = importFromKeyServerActivity;
    }

    @Override
    public final int getCount() {
        return activity.keys.size();
    }

    /**
     * Gives null for every position; rows read their entry by position from activity.keys.
     */
    @Override
    public final Object getItem(int i) {
        return null;
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup) {
        View view1 = view;
        // Only a null convertView is inflated; a reused row has every field refilled below.
        if (view == null)
            view1 = activity.inflater.inflate(R.layout.view_import_key_list_entry, null);
        ImageView imageview = (ImageView) view1.findViewById(R.id.select);
        TextView nameView = (TextView) view1.findViewById(R.id.name);
        TextView textview = (TextView) view1.findViewById(R.id.email);
        TextView textview1 = (TextView) view1.findViewById(R.id.phone);
        // Only the first user id is shown; the split array needs at least three elements, read as
        // name, email and phone.
        String as[] = PgpKeyHelper.splitUserId((String) ((ImportKeysListEntry) activity.keys.get(i)).getUserIds().get(0));
        nameView.setText(as[0]);
        textview.setText(as[1]);
        textview1.setText(as[2]);
        int j;
        if (((ImportKeysListEntry) activity.keys.get(i)).isSelected())
            j = R.drawable.checked;
        else
            j = R.drawable.unchecked;
        imageview.setImageResource(j);
        return view1;
    }
}
