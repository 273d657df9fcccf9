/*
 * Applies loaded community data to the owner's UI. Message 0 carries a MapResult whose map builds
 * the category pages. Message 1 marks data loaded and fills the selected page's list from
 * categoryMap, keyed by the page view's tag. Messages 2 and 3 both finish the activity, 2 after a
 * low-version toast.
 */
package org.ralvoto.messages.activity;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import cn.belrotor.ioslikeui.display.WeakHandler;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages7.R;

final class CommunitiesHandler extends WeakHandler {
	
	public CommunitiesHandler(AllCommunitiesActivity owner) {
		super(owner);
	}
	@Override
	public void handleMessage(Message msg) {
		AllCommunitiesActivity activity = (AllCommunitiesActivity) getObject();
		if (activity == null) {
			return;
		}
		switch (msg.what) {
		case 0:
			MapResult result = (MapResult) msg.obj;
			HashMap map = result.getMap();
			activity.indicatorImage.setVisibility(View.VISIBLE);
			AllCommunitiesActivity.showCategories(activity, map);
			// A refresh through message 1 is queued here only when dataLoaded is already set.
			if (activity.dataLoaded) {
				activity.handler.sendEmptyMessage(1);
			}
			break;
		case 1:
			AllCommunitiesActivity.markDataLoaded(activity);
			if (activity.pageViews.size() > 0) {
				// With no page chosen yet the first page is used; its tag is the key looked up in
				// categoryMap.
				if (activity.currentPageView == null) {
					activity.currentPageView = activity.pageViews.get(0);
				}
				activity.currentCommunities = activity.categoryMap
						.get(activity.currentPageView.getTag());
				activity.emptyHintText = (TextView) activity.currentPageView
						.findViewById(R.id.tv_have_no_community);
				if (activity.currentCommunities != null
						&& activity.currentCommunities.size() > 0) {
					activity.emptyHintText.setVisibility(View.GONE);
					// The adapter and list view are picked by selectedIndex, so that index must
					// match the current page's position.
					activity.listAdapters.get(activity.selectedIndex).setItems(
							activity.currentCommunities);
					activity.listAdapters.get(activity.selectedIndex)
							.notifyDataSetChanged();
					activity.listViews.get(activity.selectedIndex)
							.setOnItemClickListener(activity.itemClickListener);
					// Long-press handling is attached only when MessageUtils2.getEmail matches the
					// fixed account string; other users get tap handling only.
					if (TextUtils.equals("admin@chat.example",
							MessageUtils2.getEmail(activity.context))) {
						activity.listViews.get(activity.selectedIndex)
								.setOnItemLongClickListener(
										activity.itemLongClickListener);
					}

					DebugLog.debug("abc", "------------refresh data");
				} else {
					activity.emptyHintText.setVisibility(View.VISIBLE);
					activity.emptyHintText.setText(R.string.em_have_no_community_this_category);
				}
				// The delete dialog is dismissed after any refresh that has pages, whether or not
				// the category had items.
				if (activity.mDialogDelete != null) {
					activity.mDialogDelete.dismiss();
				}
			}
			break;
		case 2:
			Toast.makeText(activity, R.string.em_toast_low_version,
					Toast.LENGTH_SHORT).show();
			activity.finish();
			break;
		case 3:
			activity.finish();
			break;
		}
	}
}
