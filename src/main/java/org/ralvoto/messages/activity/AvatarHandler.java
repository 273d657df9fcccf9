/*
 * Turns the avatar loader's result codes into UI updates on the activity: 0 hides the loading view
 * and refreshes the current page's grid, 1 hides it and shows a network error, 3 only refreshes,
 * and other codes are ignored.
 */
package org.ralvoto.messages.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

final class AvatarHandler extends Handler {
	/**
	 * A weak reference keeps pending messages from holding a closed activity in memory; messages
	 * that arrive after it is collected are dropped.
	 */
	private final WeakReference activityRef;

	public AvatarHandler(OnlineAvatarChooseActivity activity2) {
		this.activityRef = new WeakReference(activity2);
	}

	public final void handleMessage(Message msg) {
		OnlineAvatarChooseActivity activity = null;
		if (this.activityRef != null) {
			activity = (OnlineAvatarChooseActivity) this.activityRef.get();
		}
		if (activity != null) {
			switch (msg.what) {
			case 0:
				activity.loadingLayout.setVisibility(View.GONE);
				((AvatarGridAdapter) activity.gridAdapters
						.get(activity.currentIndex)).notifyDataSetChanged();
				break;
			case 1:
				activity.loadingLayout.setVisibility(View.GONE);
				activity.showNetworkError();
				break;
			case 3:
				((AvatarGridAdapter) activity.gridAdapters
						.get(activity.currentIndex)).notifyDataSetChanged();
				break;
			default:
				break;
			}

		}
	}
}
