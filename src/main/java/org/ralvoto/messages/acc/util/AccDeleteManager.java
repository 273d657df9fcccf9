/*
 * Removes an account room in two stages. deleteAccount shows a progress dialog and runs
 * DeleteAccTask on a new thread, and that task's result reaches DeleteHandler through handler. On
 * success, the handler calls requestDelete, which asks the XMPP service to destroy the room and
 * then waits for the broadcast caught by DeleteAccReceiver. The receiver and every failure path
 * end in onDeleteFailed, which notifies the optional callback and closes the dialog. Each of these
 * methods dereferences the weakly held activity directly, so the activity must still be alive when
 * they run.
 */
package org.ralvoto.messages.acc.util;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.RemoteException;

import cn.belrotor.client.ClientInfo;
import cn.belrotor.ioslikeui.NewRotationLoadDialog;

import java.lang.ref.WeakReference;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages7.R;

public final class AccDeleteManager {
    /**
     * A weak reference does not keep the activity reachable; get() returns null once the activity
     * is collected.
     */
    final WeakReference activityRef;
    private final NewRotationLoadDialog loadingDialog;
    /**
     * DeleteHandler looks the manager up through this handler and ignores messages once that
     * lookup yields null.
     */
    final Handler handler = new DeleteHandler(this);
    private DeleteCallback callback;
    private DeleteAccReceiver receiver;
    
    public AccDeleteManager(Activity activity) {
        this.activityRef = new WeakReference(activity);
        this.loadingDialog = new NewRotationLoadDialog(activity);
    }

    public final void deleteAccount(ChatMessage account) {
      
      loadingDialog.show(((Activity) activityRef.get()).getResources().getString(R.string.em_processing));
      Context context = (Context) activityRef.get();
      String loginName = ClientInfo.getClientId(context);
      String token = MessageUtils2.getEmail(context);
      // The account's body holds the room id, which the task receives as the room JID.
      String roomId = account.getBody();
      DeleteResult result = new DeleteResult(this);
      result.account = account;
      
      // The server call runs on a fresh thread, and its result comes back on handler's thread.
      new Thread(new DeleteAccTask(this, context, loginName, token, roomId, result))
              .start();
      
      
    }

    public final void requestDelete(ChatMessage account) {

        // The receiver is created and registered only on the first call; later calls reuse it
        // together with its pending map.
        if (receiver == null) {
            receiver = new DeleteAccReceiver(this);

            IntentFilter filter = new IntentFilter("xmpp_receiver_broadcast");
            ((Activity) activityRef.get()).registerReceiver(receiver, filter);
        }

        receiver.addPending(account);

        IXMPPScript service = MmsApp.getXmppScript();

        // Without the XMPP service, or when the call throws, the failure path runs at once instead
        // of waiting for a broadcast.
        if (service == null) {
            onDeleteFailed();
        } else {
            String roomId = account.getBody();
            try {
                service.destroyRoom(roomId, "");
            } catch (RemoteException e) {
                onDeleteFailed();
                e.printStackTrace();
            }
        }
    }

    /**
     * With no callback set, only the dialog is closed.
     */
    final void onDeleteFailed() {
        if (callback != null) {
            callback.onDeleteFailed();
        }

        dismissProgress();
    }

    /**
     * Any exception from unregistering is ignored, and the receiver field keeps its value.
     */
    public final void unregisterReceiver2() {
        if (receiver != null) {
            try {
              ((Activity) activityRef.get()).unregisterReceiver(receiver);
            } catch (Exception e) {
            }
        }

    }

    public final void setCallback(DeleteCallback callback) {
        this.callback = callback;
    }

    /**
     * The dialog is dismissed only if it is currently showing.
     */
    final void dismissProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
