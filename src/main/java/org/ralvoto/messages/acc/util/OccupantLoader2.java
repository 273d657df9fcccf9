/*
 * Loads one room occupant's profile for a caller. init2 reads the room id and any stored occupant,
 * starts a background OccupantFetchTask and the timeout, and reports through the OccupantCallback
 * via OccupantHandler. The package-private fields are shared with the task and the handler, which
 * fill occupant and occupantInfo and call the listener.
 */
package org.ralvoto.messages.acc.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;


import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.acc.model.RoomOccupant;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.xmpp.RalvotoUserProfile;

public final class OccupantLoader2 {

    private final String key;
    RoomOccupant occupant;
    final Context context;
    long roomId;
    RalvotoUserProfile occupantInfo;
    private String occupantId;
    final OccupantCallback listener;
    final Handler handler = new OccupantHandler(this);

    public OccupantLoader2(Context context, String occupantId, String key, OccupantCallback listener) {

        this.context = context;
        this.listener = listener;

        this.key = key;
        this.occupantId = occupantId;
    }

    public void init2() {

        listener.onStart();

        roomId = MessageStore.getInstance(context).getRoomIdByEucId(key);

        occupant = MessageStore.getInstance(context).getOccupantByOccupantId(occupantId);

        if (DebugLog.enabled) {
            DebugLog.debug("ljx", "init() mOccupant= null or update=true");
        }
        if ((DebugLog.enabled) && (occupant != null)) {
            DebugLog.debug("ljx", " update=" + occupant.isStale());
        }

        // A stored occupant is reported right after the fetch starts, so onLoaded can fire twice:
        // first with stored data, then with fresh data via MSG_UI_UPDATE.
        startFetch();

        if (occupant != null) {
            listener.onLoaded(this);
        }
    }

    public RoomOccupant getOccupant() {
        return occupant;
    }

    /**
     * occupant must be non-null, meaning init2 found a stored occupant or a fetch has succeeded.
     */
    public void loadAvatar(ImageView mAvatarImg) {
        String url = this.occupant.getIcon();
        if (!TextUtils.isEmpty(url)) {
            AvatarLoader.getInstance(context).displayAvatar(url, mAvatarImg, null);
        }
    }

    public void startFetch() {
        new Thread(new OccupantFetchTask(this, occupantId)).start();
        // 5 is MSG_FETCH_TIMEOUT. If the task has not removed it within 60,000 ms, the handler
        // shows a timeout toast and calls onFinished.
        handler.sendEmptyMessageDelayed(5, 60000L);
    }


    public void showToast(String content) {
        Toast.makeText(context.getApplicationContext(), content, Toast.LENGTH_SHORT).show();
    }

}
