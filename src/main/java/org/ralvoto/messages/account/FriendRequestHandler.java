/*
 * Receives the friend-request result that AddFriendRunnable posts and closes
 * SendFriendRequestActivity with it. It shows a short toast for a plain success or failure. It
 * then returns the raw result code to the caller as an extra.
 */
package org.ralvoto.messages.account;

import android.content.Intent;
import android.os.Message;
import android.widget.Toast;

import cn.belrotor.ioslikeui.display.WeakHandler;

import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages7.R;

final class FriendRequestHandler extends WeakHandler {

    public FriendRequestHandler(SendFriendRequestActivity las) {
        super(las);
    }

    @Override
    public final void handleMessage(Message message) {
        
        // When getObject yields no activity there is nothing to report to, so the message is
        // dropped.
        SendFriendRequestActivity lasActivity = (SendFriendRequestActivity)getObject();
        if(lasActivity != null) {
            switch (message.what) {
                case 1:
                    int status = message.arg1;
                    // Only TYPE_OK and TYPE_ERROR show a toast; any other result code closes the
                    // screen without one. A duration of 0 is Toast.LENGTH_SHORT.
                    if(status == ResultCode.TYPE_OK.ordinal())
                        Toast.makeText(lasActivity, lasActivity.getResources().getString(
                                R.string.em_operation_success), 0).show();
                    else
                    if(status == ResultCode.TYPE_ERROR.ordinal())
                        Toast.makeText(lasActivity, lasActivity.getResources().getString(
                                R.string.em_operation_failed), 0).show();
                    Intent intent = new Intent();
                    intent.putExtra("status", message.arg1);
                    // The activity result is always -1, Activity.RESULT_OK, whatever the outcome.
                    // The caller must read the "status" extra, a ResultCode ordinal, to tell
                    // success from failure.
                    lasActivity.setResult(-1, intent);
                    lasActivity.finish();
                    break;

            }
        }
    }
}
