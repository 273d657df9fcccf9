/*
 * Receives finished content resolver queries for the keyring screen and routes them by token.
 * Token 10004 loads contact keywords from the cursor and then starts the query-all service. Any
 * other token rebuilds searchSourceList from the cursor and shows the pinned list, or empties the
 * list and hides the pinned list when there are no rows.
 */
package org.ralvoto.messages.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.view.View;

import java.util.ArrayList;

import org.ralvoto.messages.util.WeakQueryHandler;

final class KeyRingQueryHandler extends WeakQueryHandler {
    public KeyRingQueryHandler(ContentResolver cr) {
       super(cr);
    }

    protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
        MyKeyringActivity activity = (MyKeyringActivity)getReference();
        if (activity != null) {
            if (token == 10004) {
                if (cursor != null) {
                    MyKeyringActivity.loadContactKeywords(activity, cursor);
                    cursor.close();
                    MyKeyringActivity.startQueryAllService(activity);
                    return;
                }
                // A null cursor for 10004 returns at once, so neither the keywords nor the service
                // are started.
                return;
            } else if (cursor == null || cursor.getCount() <= 0) {
                if (activity.searchSourceList == null) {
                    activity.searchSourceList = new ArrayList<>();
                } else {
                    activity.searchSourceList.clear();
                }
                activity.pinnedKeyListView.setVisibility(View.GONE);
            } else {
                activity.searchSourceList = new ArrayList<>();
                activity.searchSourceList.addAll(activity.getKeyList(cursor));
                activity.pinnedKeyListView.setVisibility(View.VISIBLE);
                switch (token) {
                    case 10001:
                        // For 10001, rows that yield keys go to showKeyList. If getKeyList returns
                        // nothing from a non-empty cursor, searchNoneText is shown instead. Other
                        // tokens with rows change only the list and its visibility.
                        if (activity.searchSourceList.size() > 0) {
                        	MyKeyringActivity.showKeyList(activity, activity.searchSourceList);
                            break;
                        } else {
                            activity.searchNoneText.setVisibility(View.VISIBLE);
                            break;
                        }
                    default:
                        break;
                }
            }
            // Every path except 10004 closes the cursor here; the 10004 path closes it itself and
            // returns before reaching this point.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
