/*
 * Takes the results of asynchronous queries and deletes started for the compose screen and applies
 * them to the activity, choosing the work by the token each request was started with. The activity
 * is fetched through getReference on every callback, and when that yields null the result is
 * dropped without touching any state. Query token 9527 loads the message list cursor, restores a
 * selected row and sets whether more history can be loaded, and 1802 feeds the thread-delete
 * confirmation dialog. Delete tokens 1801 and 9700 both reset the count and start the query again,
 * then either close the conversation or leave edit mode.
 */
package org.ralvoto.messages.ui;

import android.content.ContentResolver;
import android.database.Cursor;

import java.util.ArrayList;

import org.ralvoto.messages.DeleteThreadListener;
import org.ralvoto.messages.RalvotoMessage;
import org.ralvoto.messages.transaction.MessagingNotification;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.WeakQueryHandler;
import org.ralvoto.messages.voice.Conversation;

final class ConversationQueryHandler extends WeakQueryHandler {
    public ConversationQueryHandler(ContentResolver resolver) {
        super(resolver);
    }

    protected final void onQueryComplete(int token, Object cookieFile,
            Cursor cursor) {
        final ComposeMessageActivity activity = (ComposeMessageActivity) getReference();
        if (activity != null) {
            if (DebugLog.enabled) {
                DebugLog.info("ComposeMessageActivity",
                        "------query complete---" + token);
            }
            switch (token) {
                case 1802: {
                    final ArrayList list = (ArrayList) cookieFile;
                    // The cookie is the list passed in when the query was started. A non-empty
                    // cursor sets the dialog's flag, and the cursor is closed here because only
                    // its row count is used.
                    RalvotoMessage.confirmDeleteThreadDialog(new DeleteThreadListener(
                            list, activity.queryHandler, activity), list,
                            cursor != null && cursor.getCount() > 0, activity);
                    if (cursor != null) {
                        cursor.close();
                    }
                    break;
                }
                case 9527: {
                    // When there is no select_id extra the value is -1, which skips the search
                    // below, so no row is selected.
                    final long selectId = activity.getIntent()
                            .getLongExtra("select_id", -1L);
                    int i = -1;
                    if (cursor != null && selectId != -1L) {
                        // Rewinding to -1 makes the first moveToNext land on row 0 even if the
                        // cursor was already read. Column 1 is compared with the id, so a match on
                        // the fourth row gives i = 3.
                        cursor.moveToPosition(-1);
                        while (cursor.moveToNext()) {
                            if (cursor.getLong(1) == selectId) {
                                i = cursor.getPosition();
                                break;
                            }
                        }
                    }
                    // The cursor is handed to the adapter rather than closed here, and the message
                    // count below is read from the adapter after this.
                    activity.mMsgListAdapter.changeCursor(cursor);
                    if (i != -1) {
                        activity.mHistoryList.setSelection(i);
                    }
                    activity.messageEditor.requestFocus();
                    activity.dismissLoadDialog();
                    if (activity.sleepQuery) {
                        activity.mHistoryList.completeRefreshing();
                    }
                    // QueryCompleteRunnable runs only when rows came back, so an empty
                    // conversation keeps its recipient controls as they are.
                    if (cursor != null && cursor.getCount() > 0) {
                        activity.runOnUiThread(new QueryCompleteRunnable(this,
                                activity));
                    }
                    activity.conversation.setMessageCount(activity.mMsgListAdapter.getCount());
                    // Fewer rows than loadItemCount means the whole history already fits, so
                    // refreshing for more is turned off. With loadItemCount 40 and 25 rows the
                    // status is false; with 40 rows it stays true. A null cursor also leaves it
                    // true.
                    if (cursor != null
                            && cursor.getCount() < activity.loadItemCount.intValue()) {
                        activity.mHistoryList.setRefreshStatus(false);
                        break;
                    } else {
                        activity.mHistoryList.setRefreshStatus(true);
                        break;
                    }
                }
                default:
                    if (DebugLog.enabled) {
                        DebugLog.info("ComposeMessageActivity",
                                "onQueryComplete called with unknown token "
                                        + token);
                    }
                    return;
            }
        }
    }

    protected final void onDeleteComplete(int token, Object cookieFile,
            int result) {
        final ComposeMessageActivity activity = (ComposeMessageActivity) getReference();
        if (activity != null) {
            if (DebugLog.enabled) {
                DebugLog.debug("ComposeMessageActivity",
                        this + " onDeleteComplete " + token);
            }
            // Both delete tokens zero the stored message count and restart the list query. The
            // work for each token follows.
            switch (token) {
                case 1801:
                case 9700: {
                    activity.conversation.setMessageCount(0);
                    MessagingNotification.notifyAsync(activity, false, false);
                    activity.startMsgListQuery(false);
                    break;
                }
            }
            // Token 1801 discards the working message, deletes the thread and closes the screen.
            // Token 9700, which DeleteMessageDialogListener uses, keeps the screen open, updates
            // the UI and leaves edit mode.
            if (token == 1801) {
                activity.mWorkingMessage.discard();
                Conversation.deleteThread(activity);
                activity.finish();
            } else if (token == 9700) {
                activity.updateUI(false);
                activity.editMode = false;
            }
        }
    }
}
