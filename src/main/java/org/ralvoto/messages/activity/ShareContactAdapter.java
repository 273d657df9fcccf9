package org.ralvoto.messages.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.ralvoto.messages7.R;

final class ShareContactAdapter extends BaseAdapter {

    public ShareContactAdapter(final GuideShareAppActivity activity,
            final Context context) {
        super();
        this.activity = activity;
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    @Override
    public final int getCount() {
        return this.activity.items.size();
    }

    @Override
    public final Object getItem(final int position) {
        return null;
    }

    @Override
    public final long getItemId(final int position) {
        return 0L;
    }

    @Override
    public final View getView(final int position, final View convertView,
            final ViewGroup parent) {
        View view;
        ShareItemHolder viewHolder;

        if (convertView == null) {
            view = this.inflater.inflate(R.layout.share_item, null);
            viewHolder = new ShareItemHolder(this.activity, (byte) 0);
            viewHolder.nameView = (TextView) view.findViewById(R.id.name_itemText);
            viewHolder.numView = (TextView) view.findViewById(R.id.num_itemText);
            viewHolder.selectView = (TextView) view.findViewById(R.id.select_itemText);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ShareItemHolder) view.getTag();
        }
        viewHolder.nameView.setText(this.activity.items.get(position).getText());
        viewHolder.numView.setText("(" + this.activity.items.get(position).getUrl() + ")");

        if (this.activity.items.get(position).getFlag()) {
            viewHolder.selectView.setBackgroundDrawable(this.activity.getResources()
                    .getDrawable(R.drawable.share_select));
        } else {
            viewHolder.selectView.setBackgroundDrawable(this.activity.getResources()
                    .getDrawable(R.drawable.unselect));
        }
        return view;
    }

    private final LayoutInflater inflater;
    final GuideShareAppActivity activity;
}
