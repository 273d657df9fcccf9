package org.ralvoto.messages.activity;

import android.view.View;
import android.widget.AdapterView;

import mobi.ralvoto.guide.apps.AppStatus;
import org.ralvoto.messages7.R;

final class ShareItemClickListener implements AdapterView.OnItemClickListener {

    ShareItemClickListener(final GuideShareAppActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view,
            final int position, final long id) {

        final ShareItemHolder shareItemHolder = (ShareItemHolder) view.getTag();
        final AppStatus item = this.activity.items.get(position);

        if (item.getFlag()) {
            item.setFlag(false);
            shareItemHolder.selectView.setBackgroundDrawable(
                    this.activity.getResources().getDrawable(R.drawable.unselect));
            this.activity.shareItems.remove(item.getUrl());
        } else {
            item.setFlag(true);
            this.activity.shareItems.add(item.getUrl());
            shareItemHolder.selectView.setBackgroundDrawable(this.activity.getResources()
                    .getDrawable(R.drawable.share_select));
        }
        if (this.activity.shareItems.size() == 0) {
            this.activity.rightButton.setText(this.activity.getResources()
                    .getString(R.string.guided_follower_skip));
        } else {
            this.activity.rightButton.setText(this.activity.getResources()
                    .getString(R.string.em_send));
        }
    }

    final GuideShareAppActivity activity;
}
