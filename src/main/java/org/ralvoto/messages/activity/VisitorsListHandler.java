/*
 * Applies visitor load results on the owner's thread, ignoring messages once getObject returns
 * null. Codes 101 and 102 end a load-more, refreshing the list on 101 and showing a no-more toast
 * on 102. Codes 103 and 104 end a refresh, clear the first-load flag, and show an up-to-date toast
 * on 104. Code 105 only redraws the list after visitor states change.
 */
package org.ralvoto.messages.activity;

import android.os.Message;
import android.widget.Toast;

import cn.belrotor.ioslikeui.display.WeakHandler;
import org.ralvoto.messages7.R;

final class VisitorsListHandler extends WeakHandler {

	public VisitorsListHandler(AllVisitorsListActivity owner) {
		super(owner);
	}

	@Override
	public void handleMessage(Message msg) {
		AllVisitorsListActivity activity = (AllVisitorsListActivity) getObject();
		if (activity == null) {
			return;
		}
		switch (msg.what) {
		case 101:
			// finishLoading with 1 closes the load-more footer, and with 0 closes the
			// pull-to-refresh header.
			AllVisitorsListActivity.finishLoading(activity, 1);
			activity.visitorAdapter.notifyDataSetChanged();
			activity.dimissLoadingWindow();
			break;
		case 102:
			Toast.makeText(activity, R.string.em_no_more, Toast.LENGTH_SHORT)
					.show();
			AllVisitorsListActivity.finishLoading(activity, 1);
			activity.dimissLoadingWindow();
			break;
		case 103:
			if (activity.firstLoad) {
				AllVisitorsListActivity.clearFirstLoad(activity);
			}
			AllVisitorsListActivity.finishLoading(activity, 0);
			activity.visitorAdapter.notifyDataSetChanged();
			activity.dimissLoadingWindow();
			break;
		case 104:
			if (activity.firstLoad) {
				AllVisitorsListActivity.clearFirstLoad(activity);
			}
			Toast.makeText(activity, R.string.em_already_uptodate,
					Toast.LENGTH_SHORT).show();
			AllVisitorsListActivity.finishLoading(activity, 0);
			activity.dimissLoadingWindow();
			break;
		case 105:
			// Unlike the other codes, this leaves the loading window and the refresh views as they
			// are.
			activity.visitorAdapter.notifyDataSetChanged();
		}
	}
}
