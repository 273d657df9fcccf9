/*
 * Background task that fetches the sub-comments of the activity's root comment through XmppUtils,
 * passing userId, accName and rootCommentId as a string. The map's "content" entry is parsed as a
 * JSON array. Each element becomes a Comment whose file name is set to the room's mucJid and whose
 * file thumb path is set to roomId. The finished list goes to the main-thread handler. The handler
 * replaces the shared static comments list, sorts it and sends message 0.
 */
package org.ralvoto.messages.activity;

import java.util.ArrayList;
import java.util.HashMap;

import org.ralvoto.messages.acc.model.Comment;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CommentsLoader implements Runnable {

    final CommentListActivity activity;

    CommentsLoader(CommentListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MapResult resultObj = XmppUtils.getAccountSubComments(
                activity, activity.userId, activity.accName, activity.rootCommentId + ""
        );
        // A null result, map or content leaves the current list unchanged.
        if (resultObj != null) {
            HashMap map = resultObj.getMap();
            if (map != null && map.get("content") != null) {
                String content = (String) map.get("content");
                try {
                    JSONArray jsonArray = new JSONArray(content);
                    // loaded is filled on this thread and only read inside the posted runnable, so
                    // the shared static list is never changed from the background thread.
                    final ArrayList<Comment> loaded = new ArrayList<Comment>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = (JSONObject) jsonArray.get(i);
                        Comment comment = new Comment(
                                activity, obj
                        );
                        comment.setFileName(activity.mucJid);
                        comment.setFileThumbPath(String.valueOf(activity.roomId));
                        loaded.add(comment);
                    }
                    // The list the screen shows is refilled on the main thread, where it is drawn.
                    CommentListActivity.commentHandler.post(new Runnable() {
                        public void run() {
                            CommentListActivity.comments.clear();
                            CommentListActivity.comments.addAll(loaded);
                            CommentListActivity.sortComments();
                            CommentListActivity.commentHandler.sendEmptyMessage(0);
                        }
                    });
                } catch (JSONException e) {
                    // A malformed array drops the whole batch: nothing is posted and the shown
                    // list keeps its previous contents.
                    e.printStackTrace();
                }
            }
        }
    }
}
