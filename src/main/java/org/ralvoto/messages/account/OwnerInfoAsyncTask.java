/*
 * Asks the XMPP service whether params[0] is allowed and uses the answer to show or hide delete
 * controls in the member adapter. The query runs in the background after requesting the XMPP
 * binding. onPostExecute applies the Boolean and refreshes the list on the UI thread.
 */
package org.ralvoto.messages.account;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.xmpp.IXMPPScript;

/**
 * Queries the XMPP service for the given jid and passes the result to the member adapter.
 *
 */
final class OwnerInfoAsyncTask extends AsyncTask<String, Integer, Boolean> {

    final AccActivity activity;

    OwnerInfoAsyncTask(AccActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Boolean doInBackground(String... params) {
        return queryOwner(params);
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        boolean isAdmin = result.booleanValue();

        activity.lAdapter.setShowDelete(isAdmin);
        activity.lAdapter.notifyDataSetChanged();
        Log.d("AccActivity", "OwnerInfoAsyncTask>>>>>>>" + result);
    }

    private static Boolean queryOwner(String... params) {
        // This is called before getXmppScript. If the script is still null afterwards, the result
        // is false.
        MmsApp.getInstance().bindXmppAndCheck();

        IXMPPScript xs = MmsApp.getXmppScript();

        if (xs != null) {
            try {
                return xs.isAllowed(params[0]);
            } catch (RemoteException e) {
                // A RemoteException is printed and the method returns false, so delete controls
                // stay hidden.
                e.printStackTrace();
            }
        }

        return false;
    }
}
