/*
 * Runs ContactDetailActivity's UI steps on the handler's thread for messages sent by its worker
 * threads. The activity is held weakly, so a message that arrives after the activity is gone is
 * dropped. Each what value picks one step.
 */
package org.ralvoto.messages.activity;

import android.os.Message;
import android.widget.Toast;

import cn.belrotor.ioslikeui.display.WeakHandler;
import org.ralvoto.messages.xmpp.RalvotoMUCRoomInfo;
import org.ralvoto.messages7.R;

final class ContactDetailHandler extends WeakHandler {
    ContactDetailHandler(final ContactDetailActivity object) {
        super(object);
    }

    @Override
    public final void handleMessage(final Message msg) {
        final ContactDetailActivity context = (ContactDetailActivity) this.getObject();
        if (context != null) {
            switch (msg.what) {
            // Code 1 closes the loading indicator before onDetailLoaded fills in the screen; code
            // 2 only closes it.
            case 1:
                context.dismissLoading();
                ContactDetailActivity.onDetailLoaded(context);
                break;

            case 2:
                context.dismissLoading();
                break;

            case 3:
                context.doAction();
                break;

            // Sent by CancelRosterThread after the roster call, whether or not that call failed.
            case 5:
                context.finish();
                break;
            case 4:
                // msg.obj must be the RalvotoMUCRoomInfo posted by RoomInfoFetchThread; it may be
                // null if the service returned none.
                context.refreshCommunitey((RalvotoMUCRoomInfo) msg.obj);
                break;

            // Codes 101 to 104 each show one join-failure toast and change nothing else.
            case 101:
                Toast.makeText(context, R.string.em_toast_gc_faild_to_join_bad_password, Toast.LENGTH_SHORT).show();
                break;
            case 102:
                Toast.makeText(context, R.string.em_toast_gc_faild_to_join_removed, Toast.LENGTH_SHORT).show();
                break;
            case 103:
                Toast.makeText(context, R.string.em_toast_gc_faild_to_join_full, Toast.LENGTH_SHORT).show();
                break;
            case 104:
                Toast.makeText(context, R.string.em_toast_gc_faild_to_join_general, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    }
}
