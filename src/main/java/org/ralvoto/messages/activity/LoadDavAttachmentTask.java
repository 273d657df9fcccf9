/*
 * Background task that loads the RoomOccupant for rootCommentOccupantId through OccupantLoader
 * and, when one is found, passes it to applyOccupantInfo; a null occupant leaves the activity
 * unchanged.
 */
package org.ralvoto.messages.activity;

import org.ralvoto.messages.acc.model.RoomOccupant;
import org.ralvoto.messages.acc.util.OccupantLoader;

final class LoadDavAttachmentTask implements Runnable {

    final CommentListActivity activity;

    LoadDavAttachmentTask(CommentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        RoomOccupant o = OccupantLoader.loadOccupant(
                this.activity.context, this.activity.rootCommentOccupantId
        );
        if (o != null) {
            CommentListActivity.applyOccupantInfo(this.activity, o);
        }
    }
}
