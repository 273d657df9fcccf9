/*
 * Caches the views of one community list row, so CommunityChooseAdapter.getView can skip repeated
 * findViewById calls; it is kept as the row view's tag.
 */
package org.ralvoto.messages.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class CommunityViewHolder {
    public ImageView checkBox;
    public LinearLayout content;
    public TextView longLine;
    public TextView name;
    public TextView shortLine;
    public TextView subject;
    public TextView topLine;
    final CommunityChooseAdapter owner;

    public CommunityViewHolder(CommunityChooseAdapter communityChooseAdapter) {
        owner = communityChooseAdapter;
    }
}
