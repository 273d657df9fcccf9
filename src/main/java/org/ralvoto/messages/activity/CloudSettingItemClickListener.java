/*
 * Routes taps on the cloud settings list by position. The first four positions are header rows
 * handled by a switch. The row two past the subscribed rooms opens account creation, and the
 * second-to-last row opens the community list. Any other row holding a ChatMessage is joined
 * through a MucJoiner while the loading dialog shows. The activity supplies the adapter, the
 * dialog and a reusable roomUpdater.
 */
package org.ralvoto.messages.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import mobi.ralvoto.dialog.DialogUtil;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.acc.util.MucJoiner;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

/**
 * Clicked listener.
 */

final class CloudSettingItemClickListener implements AdapterView.OnItemClickListener {
    final CloudSettingActivity activity;

    CloudSettingItemClickListener(CloudSettingActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (DebugLog.DEBUG) {
            android.util.Log.d("qqq", "ItemClickListener position=" + position);
        }

        // Positions 0 to 3 are header rows. Position 0 has no case and does nothing.
        int headerViewCount = 4;

        if (position < headerViewCount) {
            switch (position) {
                case 1: {
                    IXMPPScript script = MmsApp.getXmppScript();

                    try {
                        // XMPP calls can throw RemoteException. A missing script is treated like a
                        // disconnected one and shows the explanatory dialog. While connected, the
                        // loading dialog shows only when the join state is TYPE_TRYJOINING;
                        // otherwise a toast appears.
                        if (script != null && script.isConnected()) {
                            if (XmppUtils.getJoinState(activity.getApplicationContext()) == ResultCode.TYPE_TRYJOINING) {
                                activity.loadingDialog.show(activity.getResources().getString(R.string.em_loading_wait));
                            } else {
                                Toast.makeText(activity.context, R.string.em_no_location, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            DialogUtil.showDialog(activity.context, activity.context.getString(R.string.em_item_dialog_title),
                                    activity.context.getResources().getString(R.string.em_item_dialog_content));
                        }
                    } catch (RemoteException remote) {
                        remote.printStackTrace();
                    } catch (Resources.NotFoundException nf) {
                        nf.printStackTrace();
                    }
                    break;
                }

                case 2: {
                    // Positions 2 and 3 each build a new MucJoiner and join a fixed room address,
                    // passing 1L and 2L respectively.
                    MucJoiner updater = new MucJoiner(activity);
                    activity.loadingDialog.show(activity.context.getString(R.string.appdownload_loading));
                    updater.login("en-sys-z-999-00-00000000@chatroom.xmpp.example", 1L);
                    break;
                }

                case 3: {
                    MucJoiner updater = new MucJoiner(activity);
                    activity.loadingDialog.show(activity.context.getString(R.string.appdownload_loading));
                    updater.login("zh-sys-z-999-00-00000000@chatroom.xmpp.example", 2L);
                    break;
                }
            }
        } else {
            // This check runs before the count-minus-2 check, so if both formulas give the same
            // position, account creation wins. For example, with 3 subscribed rooms, position 3 +
            // 4 + 2 = 9 opens CreateAccActivity.
            if (position == (activity.adapter.getSubscribedCount() + headerViewCount + 2)) {
                Intent intent = new Intent(activity.context, CreateAccActivity.class);
                activity.startActivity(intent);
            } else if (position == (activity.adapter.getCount() - 2)) {
                Intent intent = new Intent(activity.context, AllCommunitiesActivity.class);
                activity.startActivity(intent);
            } else {
                // Any other row whose item is not a ChatMessage is ignored without feedback.
                Object subscribedRoom = activity.adapter.getItem(position);

                if (subscribedRoom != null && subscribedRoom instanceof ChatMessage) {
                    ChatMessage message = (ChatMessage) subscribedRoom;

                    // The joiner is created on the first room tap and reused through
                    // activity.roomUpdater for later taps.
                    if (activity.roomUpdater == null) {
                        activity.roomUpdater = new MucJoiner(activity);
                    }

                    activity.loadingDialog.show(activity.context.getString(R.string.appdownload_loading));
                    activity.roomUpdater.loginFromInfo(message);
                }
            }
        }
    }
}
