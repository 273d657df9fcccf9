/*
 * Fetches account categories over XMPP off the UI thread. A TYPE_OK result goes to the activity
 * handler as message 5 with the MapResult in obj, and CreateAccHandler uses it to fill the wheel
 * views. TYPE_BADVER shows a low-version toast and finishes the activity, while a null result or
 * any other code posts nothing. The loading dialog is dismissed whenever run returns normally.
 */
package org.ralvoto.messages.activity;

import android.os.Message;

final class XmppLoginRunnable implements Runnable {
    final CreateAccActivity activity;
    final String userName;
    final String password;
    final String server;

    XmppLoginRunnable(CreateAccActivity activity, String userName, String password, String server) {
        this.activity = activity;
        this.userName = userName;
        this.password = password;
        this.server = server;
    }

    @Override
    public final void run() {
        org.ralvoto.messages.xmpp.MapResult mapResult = org.ralvoto.messages.xmpp.XmppUtils.getAccCategories(activity.context, userName, password, server);

        if (mapResult != null) {
            if (mapResult.getResultCode() == org.ralvoto.messages.xmpp.ResultCode.TYPE_OK) {
                Message message = activity.handler.obtainMessage(5);
                message.obj = mapResult;
                message.sendToTarget();
            } else if (mapResult.getResultCode() == org.ralvoto.messages.xmpp.ResultCode.TYPE_BADVER) {
                activity.showLowVersionToast();
                activity.finish();
            }
        }

        activity.dismissLoadingDialog();
    }
}
