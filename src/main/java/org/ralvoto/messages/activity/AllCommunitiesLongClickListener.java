package org.ralvoto.messages.activity;

import android.view.View;
import android.widget.AdapterView;

final class AllCommunitiesLongClickListener implements android.widget.AdapterView.OnItemLongClickListener {
final  AllCommunitiesActivity activity;

		AllCommunitiesLongClickListener(final AllCommunitiesActivity allCommunitiesActivity) {
			activity = allCommunitiesActivity;
		}

		@Override
		public final boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position,
				final long id) {
			// The position is stored before the popup appears so its actions apply to the pressed
			// item.
			activity.longClickIndex = position;
			// Hiding first moves an already open popup to the new anchor view.
			if (activity.bottomDialog != null) {
				activity.bottomDialog.resetMode();
				activity.bottomDialog.showAt(view);
			}
			// Returning true consumes the press, so no normal click follows it.
			return true;
		}
	}
