/*
 * Receives asynchronous query results for FavoritesActivity through a WeakQueryHandler and drops
 * them once the activity has been released. Token 17011 hands the cursor to the list adapter
 * through changeCursor and does not close it here. Token 17013 counts rows for the title and
 * broadcasts a tab-page update when the result is empty and no refresh is pending. Token 17014
 * reads a count for broadcastUnreadCount, and unknown tokens are only logged.
 */
package org.ralvoto.messages.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.WeakQueryHandler;

/*
 * 查询处理类
 */
final class FavoritesQueryHandler extends WeakQueryHandler {

    public FavoritesQueryHandler(ContentResolver contentResolver) {
        super(contentResolver);

    }

    @Override
    protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {

        int result = 0;

        final FavoritesActivity activity = (FavoritesActivity) getReference();
        if (activity == null) {
            return;
        }

        switch (token) {
            case 17011:
                // 条件查询，获得查询结果集
                activity.mListAdapter.changeCursor(cursor);
                break;
            case 17013:
                // A null cursor counts as empty here. The broadcast carries page 1, is limited to
                // this app's package, and is skipped while mRefreshPending is set.
                if (cursor == null || cursor.getCount() == 0) {
                    // To refresh the tab view since empty view is shown
                    Intent intent6 = new Intent("ralvoto_message7_update_tabhost_page");
                    intent6.putExtra("page", 1);
                    intent6.setPackage(activity.getPackageName());
                    if (!activity.mRefreshPending) {
                        activity.sendBroadcast(intent6);
                    }
                }

                // Only the row count is needed for the title, so the cursor is closed at once; a
                // null cursor leaves the count at 0.
                if (cursor != null) {
                    result = cursor.getCount();
                    cursor.close();
                }
                FavoritesActivity.updateTitleCount(activity,result);
                break;

            // Count-only query for the Messages tab's badge; the cursor is closed after reading and
            // null gives zero.
            case 17014:
                if (cursor != null) {
                    result = cursor.getCount();
                    cursor.close();

                }
                FavoritesActivity.broadcastUnreadCount(activity,result);
                break;

            default:
                if (DebugLog.enabled) {
                    DebugLog.log("FavirotesActivity", "onQueryComplete called with unknown token " + token);
                }
                break;
        }

    }
}
