/*
 * Dispatches keyring screen requests by msg.what. The code 10001 reruns the unified key ring
 * query. 10002 returns a master key id to the caller or opens that key's detail screen. 10003
 * resets the item at position arg1. 10004 shows searchSourceList, and 10005 refreshes the search
 * adapter. The subclasses shown override handleMessage to switch on arg1 and never call this one.
 */
package org.ralvoto.messages.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;

import cn.belrotor.ioslikeui.display.WeakHandler;

import org.ralvoto.messages.adapter.PGPKeyListItem;
import org.ralvoto.messages.openpgp.provider.KeychainContract;
import org.ralvoto.messages.openpgp.provider.KeychainContract.KeyRings;

class KeyringHandlerBase extends WeakHandler {
    KeyringHandlerBase(MyKeyringActivity context) {
        super(context);
    }

    public void handleMessage(Message msg) {
        MyKeyringActivity activity = (MyKeyringActivity)getObject();
        if (activity != null) {
            Intent intent;
            switch (msg.what) {
                case 10001:
                    // An earlier 10001 query that has not started yet is cancelled first, so
                    // repeated refresh requests do not all run.
                    activity.queryHandler.cancelOperation(10001);
                    // Rows are sorted by type descending, then by user_id in localized ascending
                    // order.
                    activity.queryHandler.startQuery(10001, null, KeychainContract.KeyRings.buildUnifiedKeyRingsUri(), MyKeyringActivity.keyProjection, null, null, "type desc, user_id  COLLATE LOCALIZED asc");
                    return;
                case 10002:
                    boolean returnKeyringId = activity.getIntent().getBooleanExtra("pick_keyring", false);
                    long masterKeyId = msg.getData().getLong("master_key_id");
                    // When the starting intent has "pick_keyring" set, the activity finishes and
                    // returns the master key id as its result instead of opening the detail
                    // screen.
                    if (returnKeyringId) {
                        intent = new Intent();
                        intent.putExtra("master_key_id", masterKeyId);
                        activity.setResult(-1, intent);
                        activity.finish();
                        return;
                    }
                    intent = new Intent(activity, MyKeyDetailActivity.class);
                    Uri dataUri = KeyRings.buildPublicKeyRingsByMasterKeyIdUri(String.valueOf(masterKeyId));
                    String name = msg.getData().getString("name");
                    intent.setData(dataUri);
                    intent.putExtra("name", name);
                    intent.setFlags(268435456);
                    activity.startActivity(intent);
                    return;
                case 10003:
                    int location = msg.arg1;
                    // The loop scans only the list's current child views. It matches arg1 against
                    // each PGPKeyListItem's getPosition, so an item with no child view at that
                    // moment is not reset.
                    int count = activity.pinnedKeyListView.getChildCount();
                    for (int i = 0; i < count; i++) {
                    	View listView = activity.pinnedKeyListView.getChildAt(i);
                        if (listView instanceof PGPKeyListItem) {
                            PGPKeyListItem listItem = (PGPKeyListItem)listView;
                            if (listItem != null && listItem.getPosition() == location) {
                                listItem.resetLeftView(false);
                            }
                        }
                    }
                    return;
                case 10004:
                    MyKeyringActivity.showKeyList(activity, activity.searchSourceList);
                    return;
                case 10005:
                    activity.searchAdapter.notifyDataSetChanged();
                    return;
                default:
                    return;
            }
        }
    }
}
