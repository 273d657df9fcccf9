/*
 * Applies the results of background work to a RevelationFragment on the Handler's thread, one
 * msg.what code per outcome: upload, publish and edit results, list loading, pinning and deletion.
 * Nothing happens when getObject returns null. Codes 102 and 103, which append at the end, pass 1
 * to finishListLoading, while 104 and 105, which work at the top, pass 0. Several outcomes hide
 * the loading indicator only when pendingIds is empty, so uploads still pending keep it visible.
 * UploadResultReceiver sends 101 and 114 after removing an upload from pendingIds.
 */
package org.ralvoto.messages.acc.chat;

import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import cn.belrotor.ioslikeui.display.WeakHandler;

import org.ralvoto.messages.acc.model.Comment;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.xmpp.ConversationAction;
import org.ralvoto.messages7.R;

final class MessageHandler extends WeakHandler {
    public MessageHandler(final RevelationFragment target) {
        super(target);
    }

    @Override
    public final void handleMessage(final Message msg) {
        super.handleMessage(msg);

        final RevelationFragment fragment = (RevelationFragment) getObject();

        if (fragment != null) {
            switch (msg.what) {
                // Codes 13 and 108 both show the modify-error toast and hide loading.
                case 13:
                    Toast.makeText(fragment.context, R.string.em_modify_revelation_error, Toast.LENGTH_SHORT).show();
                    fragment.hideLoading();
                    break;

                case 100:
                    // With uploads still in pendingIds the indicator stays up, but the fake
                    // pull-down still runs.
                    if (fragment.pendingIds.size() <= 0) fragment.hideLoading();

                    fragment.listView.fakePullDown();
                    break;

                case 101:
                    Toast.makeText(fragment.context, R.string.em_pub_revelation_error, Toast.LENGTH_SHORT).show();
                    if (fragment.pendingIds.size() <= 0) fragment.hideLoading();
                    break;

                case 102:
                    // pageComments is appended as it stands, so it must be filled before this
                    // message is sent.
                    fragment.comments.addAll(fragment.pageComments);
                    fragment.adapter.notifyDataSetChanged();

                    fragment.finishListLoading(1);
                    break;

                case 103:
                    Toast.makeText(fragment.context, R.string.em_no_more, Toast.LENGTH_SHORT).show();
                    fragment.finishListLoading(1);
                    break;

                case 104:
                    // clearTopComments runs before the inserts, so whatever it removes is gone
                    // before the new comments go in at index 0.
                    if (fragment.cacheAllowed) fragment.clearTopComments();
                    RevelationFragment.loadAvatars(fragment.nrComments);
                    fragment.comments.addAll(0, fragment.nrComments);

                    // topPosition counts the comments ahead of the page. Starting from an empty
                    // list with 3 in nrComments and 5 in pageComments, indexes 0 to 2 hold the new
                    // ones, topPosition is 3, and the page fills 3 to 7.
                    fragment.topPosition = fragment.nrComments.size();
                    fragment.comments.addAll(fragment.topPosition, fragment.pageComments);

                    fragment.adapter.notifyDataSetChanged();
                    fragment.finishListLoading(0);
                    break;

                case 105:
                    // Without the cache the user is told the list is already up to date; with it,
                    // the top comments are cleared without a toast.
                    if (fragment.cacheAllowed) fragment.clearTopComments();
                    else Toast.makeText(fragment.context, R.string.em_already_uptodate, Toast.LENGTH_SHORT).show();
                    fragment.finishListLoading(0);
                    break;

                case 106:
                    // Codes 106 and 109 show the same low-version toast.
                    Toast.makeText(fragment.context, R.string.em_toast_low_version, Toast.LENGTH_SHORT).show();
                    fragment.hideLoading();
                    break;

                case 107:
                    fragment.hideLoading();

                    final Bundle updateBundle = msg.getData();
                    // The replacement body arrives in the data bundle under newbody and is applied
                    // to the selected comment, which must still be set.
                    final String newContent = updateBundle.getString("newbody");

                    Comment comment = fragment.selectedComment;
                    comment.setShielded(true);
                    comment.setBodyAndLoadFile(newContent);

                    fragment.adapter.notifyDataSetChanged();

                    // The stored comment cache is cleared only when external storage is mounted
                    // and the cache exists; otherwise it is left as it is.
                    if (MessageUtils.isExternalStorageMounted() && fragment.commentCache != null && fragment.commentCache.exists2()) {
                        fragment.commentCache.clear();
                    }

                    break;

                case 108:
                    Toast.makeText(fragment.context, R.string.em_modify_revelation_error, Toast.LENGTH_SHORT).show();
                    fragment.hideLoading();
                    break;

                case 109:
                    Toast.makeText(fragment.context, R.string.em_toast_low_version, Toast.LENGTH_SHORT).show();
                    fragment.hideLoading();
                    break;

                case 110:
                    if (fragment.loadingDialog != null && fragment.loadingDialog.isShowing()) {
                        fragment.loadingDialog.dismiss();
                    }

                    Comment pinComment = fragment.selectedComment;
                    pinComment.setPinned(true);

                    // Removing before re-adding keeps a single copy, and topPosition grows by one
                    // to count the comment now at index 0.
                    fragment.comments.remove(fragment.selectedComment);
                    fragment.comments.add(0, pinComment);

                    fragment.topPosition++;

                    fragment.adapter.notifyDataSetChanged();
                    break;

                case 111:
                    if (fragment.loadingDialog != null && fragment.loadingDialog.isShowing()) {
                        fragment.loadingDialog.dismiss();
                    }

                    Comment unpinComment = fragment.selectedComment;
                    unpinComment.setPinned(false);

                    fragment.comments.remove(fragment.selectedComment);

                    // topPosition drops by one before findInsertPosition looks up the slot for the
                    // comment id.
                    fragment.topPosition--;

                    int target = fragment.findInsertPosition(unpinComment.commentId);
                    // When findInsertPosition returns -1, the unpinned comment stays out of the
                    // list.
                    if (target != -1) fragment.comments.add(target, unpinComment);

                    fragment.adapter.notifyDataSetChanged();
                    break;

                case 112:
                    fragment.modifyComment(fragment.selectedComment, ConversationAction.DELETE, fragment.getActionLabel(ConversationAction.DELETE));
                    fragment.hideLoading();
                    break;

                case 114:
                    // Code 114 only hides loading; UploadResultReceiver sends it when an upload is
                    // cancelled.
                    fragment.hideLoading();
                    break;

                // item click forwarded with its list position
                case 100101:
                    DebugLog.log("trace", "-----------onitem click");

                    if (msg.getData() != null) {
                        // The bundle position is shifted by one and passed to onItemClick with a
                        // null parent and view and id 0, so position 4 arrives as 5. getData never
                        // returns null, so a message without a position forwards 1.
                        fragment.onItemClick(null, null, msg.getData().getInt("position") + 1, 0);
                        DebugLog.log("trace", "-------position" + (msg.getData().getInt("position") + 1));
                    }
                    break;
            }
        }
    }
}
