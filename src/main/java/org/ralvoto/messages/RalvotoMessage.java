package org.ralvoto.messages;

import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import cn.belrotor.ioslikeui.NewRotationLoadDialog;
import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;

import org.ralvoto.messages.acc.util.MucJoiner;
import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.adapter.ConversationCursorAdapter;
import org.ralvoto.messages.adapter.ConversationListItem;
import org.ralvoto.messages.adapter.ScreenChangeListener;
import org.ralvoto.messages.provider.ThreadIds;
import org.ralvoto.messages.provider.sqlite.SqliteWrapper;
import org.ralvoto.messages.ui.ComposeMessageActivity;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.WeakQueryHandler;
import org.ralvoto.messages.voice.ContactList;
import org.ralvoto.messages.voice.Conversation;
import org.ralvoto.messages.widget.PullDownView;
import org.ralvoto.messages.widget.ScrollOverListView;
import org.ralvoto.messages7.R;

/**
 * The Messages tab: the list of conversations, with pull-down search, edit mode, swipe to
 * delete or to add to the favorites. Edit mode and the delete-button state live in static
 * fields, read by the list rows.
 */
public class RalvotoMessage extends MultiLanguageBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ScreenChangeListener {

    static final int LIST_QUERY_TOKEN = 1701;
    static final int UNREAD_QUERY_TOKEN = 1702;
    static final int HAVE_LOCKED_MESSAGES_TOKEN = 1802;
    static final int DELETE_CONVERSATION_TOKEN = 1801;

    public static boolean hasDelButShow = false;
    public static int positionOfViewDelBut = -1;
    public static boolean sIsEdit = false;
    public static boolean mIsSearching = false;
    public static WeakQueryHandler mQueryHandler;
    public static NewRotationLoadDialog mDialogDelete;

    PullDownView pullDownView;
    ScrollOverListView listView;
    ConversationCursorAdapter listAdapter;
    private View titleLayout;
    private TextView emptyView;
    private Button editButton;
    final Handler handler = new ListHandler(this);
    String searchText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_list_screen);

        titleLayout = findViewById(R.id.title_layout);
        ((TextView) findViewById(R.id.title_textview)).setText(R.string.em_message_title);
        editButton = (Button) findViewById(R.id.title_edit_btn);
        editButton.setOnClickListener(this);
        findViewById(R.id.title_new_msg_btn).setOnClickListener(this);
        emptyView = (TextView) findViewById(R.id.empty_message);

        pullDownView = (PullDownView) findViewById(R.id.pulldownview);
        pullDownView.setHandler(handler);
        pullDownView.getEditText().addTextChangedListener(new SearchWatcher(this));
        listView = pullDownView.getListView();

        mQueryHandler = new ListQueryHandler(getContentResolver());
        mQueryHandler.setReference(this);
        mDialogDelete = new NewRotationLoadDialog(this);
        mDialogDelete.setCancelable(true);

        listAdapter = new ConversationCursorAdapter(this, handler);
        listAdapter.setChangeListener(this);
        listView.setAdapter(listAdapter);
        listView.setRecyclerListener(listAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startListQuery();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the tab always leaves edit mode.
        if (sIsEdit || hasDelButShow) {
            sIsEdit = false;
            hasDelButShow = false;
            ConversationCursorAdapter.checkedPositions.clear();
            listAdapter.setDeleteMode(false);
            listAdapter.notifyDataSetChanged();
        }
        listAdapter.enableScreen();
        updateTitleButton();
    }

    @Override
    protected void onPause() {
        if (mDialogDelete != null && mDialogDelete.isShowing()) {
            mDialogDelete.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listAdapter.getCursor() != null) {
            listAdapter.getCursor().close();
        }
        if (mQueryHandler != null && mQueryHandler.getReference() == this) {
            mQueryHandler = null;
        }
        mDialogDelete = null;
    }

    final void startListQuery() {
        try {
            Conversation.startQuery(mQueryHandler, LIST_QUERY_TOKEN, null);
            Conversation.startQuery(mQueryHandler, UNREAD_QUERY_TOKEN, "read = 0");
        } catch (SQLiteException e) {
            SqliteWrapper.checkSQLiteException(this, e);
        }
    }

    @Override
    public void onDataChanged() {
        startListQuery();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_edit_btn:
                // While a delete button shows, the button reads "finish" and closes it.
                if (hasDelButShow) {
                    closeDeleteButtons();
                } else {
                    sIsEdit = !sIsEdit;
                    listAdapter.setDeleteMode(sIsEdit);
                    listAdapter.notifyDataSetChanged();
                }
                updateTitleButton();
                break;
            case R.id.title_new_msg_btn:
                startActivity(ComposeMessageActivity.createIntent(this, 0L,
                        getString(R.string.em_message_title)));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view instanceof ConversationListItem && !sIsEdit && !hasDelButShow) {
            ((ConversationListItem) view).onItemClick();
        }
    }

    final void closeDeleteButtons() {
        hasDelButShow = false;
        for (int i = 0; i < ConversationCursorAdapter.checkedPositions.size(); i++) {
            if (ConversationCursorAdapter.checkedPositions.valueAt(i)) {
                int position = ConversationCursorAdapter.checkedPositions.keyAt(i);
                ConversationCursorAdapter.checkedPositions.put(position, false);
                resetRow(position);
            }
        }
    }

    /** Closes the row at position; the row whose buttons were just revealed stays open. */
    final void resetRow(int position) {
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            if (child instanceof ConversationListItem && child.getTag() instanceof Integer
                    && ((Integer) child.getTag()).intValue() == position && !hasDelButShow) {
                ((ConversationListItem) child).resetLeftView(false);
            }
        }
    }

    final void updateTitleButton() {
        editButton.setText(hasDelButShow || sIsEdit ? R.string.elp_notification_finish_text
                : R.string.elp_notification_edit_text);
    }

    final void openConversation(int type, long threadId) {
        if (type == 1) {
            String jid = MessageStore.getInstance(this).getEucIdById(threadId);
            if (TextUtils.isEmpty(jid)) {
                MessageStore.getInstance(this).deleteConversationSnippet(threadId);
                return;
            }
            new MucJoiner(this).login(jid, threadId);
        } else {
            startActivity(ComposeMessageActivity.createIntent(this, threadId,
                    getString(R.string.em_message_title)));
        }
    }

    final void showList(Cursor cursor) {
        if (cursor != null && !TextUtils.isEmpty(searchText)) {
            cursor = new SnippetFilterCursor(this, cursor, searchText);
        }
        listAdapter.changeCursor(cursor);
        emptyView.setVisibility(cursor == null || cursor.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks whether the thread holds locked messages; the answer brings up the delete dialog.
     */
    public static void confirmDeleteThread(long threadId, AsyncQueryHandler handler) {
        if (handler == null) {
            return;
        }
        ArrayList threadIds = new ArrayList();
        threadIds.add(Long.valueOf(threadId));
        handler.cancelOperation(HAVE_LOCKED_MESSAGES_TOKEN);
        handler.startQuery(HAVE_LOCKED_MESSAGES_TOKEN, threadIds,
                ContentUris.withAppendedId(ThreadIds.CONTENT_URI, threadId),
                new String[] { "_id" }, "locked = 1", null, null);
    }

    public static void confirmDeleteThreadDialog(final DeleteThreadListener listener, ArrayList threadIds,
            boolean hasLockedMessages, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(hasLockedMessages ? R.string.em_confirm_dialog_locked_title
                : R.string.em_confirm_dialog_title);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(true);
        builder.setMessage(hasLockedMessages ? R.string.em_confirm_delete_locked_message
                : R.string.em_confirm_delete_message);
        builder.setPositiveButton(R.string.em_delete, listener);
        builder.setNegativeButton(R.string.em_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mDialogDelete != null && mDialogDelete.isShowing()) {
                    mDialogDelete.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Keeps only the rows whose snippet, recipient names or numbers contain the search text,
     * ignoring case.
     */
    static final class SnippetFilterCursor extends CursorWrapper {
        private final int[] rows;
        private final int count;
        private int position = -1;

        SnippetFilterCursor(Context context, Cursor cursor, String text) {
            super(cursor);
            String needle = text.toLowerCase();
            int column = cursor.getColumnIndex("snippet");
            int[] found = new int[cursor.getCount()];
            int n = 0;
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                String snippet = column >= 0 ? cursor.getString(column) : null;
                ContactList recipients = Conversation.from(context, cursor).getRecipients();
                String row = (snippet == null ? "" : snippet) + "\n"
                        + recipients.toDisplayString(context, "\n") + "\n" + recipients.toSemicolonString();
                if (row.toLowerCase().contains(needle)) {
                    found[n++] = cursor.getPosition();
                }
            }
            rows = found;
            count = n;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public int getPosition() {
            return position;
        }

        @Override
        public boolean moveToPosition(int target) {
            if (target < 0) {
                position = -1;
                return false;
            }
            if (target >= count) {
                position = count;
                return false;
            }
            position = target;
            return super.moveToPosition(rows[target]);
        }

        @Override
        public boolean move(int offset) {
            return moveToPosition(position + offset);
        }

        @Override
        public boolean moveToFirst() {
            return moveToPosition(0);
        }

        @Override
        public boolean moveToLast() {
            return moveToPosition(count - 1);
        }

        @Override
        public boolean moveToNext() {
            return moveToPosition(position + 1);
        }

        @Override
        public boolean moveToPrevious() {
            return moveToPosition(position - 1);
        }

        @Override
        public boolean isFirst() {
            return count > 0 && position == 0;
        }

        @Override
        public boolean isLast() {
            return count > 0 && position == count - 1;
        }

        @Override
        public boolean isBeforeFirst() {
            return count == 0 || position == -1;
        }

        @Override
        public boolean isAfterLast() {
            return count == 0 || position == count;
        }
    }

    static final class SearchWatcher implements TextWatcher {
        private final RalvotoMessage activity;

        SearchWatcher(RalvotoMessage activity) {
            this.activity = activity;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            activity.searchText = s.toString().trim();
            activity.startListQuery();
        }
    }

    /**
     * Messages of the list rows and the pull-down search: 1004 edit state changed, 1006 search
     * shown or hidden, 1007 add to favorites, 10002 close a row's delete button, 10003 open.
     */
    static final class ListHandler extends Handler {
        private final RalvotoMessage activity;

        ListHandler(RalvotoMessage activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (msg.what) {
                case 1004:
                    activity.updateTitleButton();
                    break;
                case 1006:
                    activity.titleLayout.setVisibility(data.getBoolean("hit_title") ? View.GONE : View.VISIBLE);
                    activity.pullDownView.setCoverSearchHeadView(data.getBoolean("hit_title") ? View.VISIBLE : View.GONE);
                    break;
                case 1007:
                    Conversation.updateFavorite(activity, data.getLong("threadId"), 1);
                    activity.updateTitleButton();
                    break;
                case 10002:
                    activity.resetRow(data.getInt("position"));
                    break;
                case 10003:
                    activity.openConversation(data.getInt("type"), data.getLong("threadId"));
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    static final class ListQueryHandler extends WeakQueryHandler {

        ListQueryHandler(ContentResolver resolver) {
            super(resolver);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            RalvotoMessage activity = (RalvotoMessage) getReference();
            if (activity == null || activity.isFinishing()) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            switch (token) {
                case LIST_QUERY_TOKEN:
                    activity.showList(cursor);
                    break;
                case UNREAD_QUERY_TOKEN: {
                    int count = 0;
                    if (cursor != null) {
                        count = cursor.getCount();
                        cursor.close();
                    }
                    Intent intent = new Intent("org.ralvoto.messages7.COUNTS_ACTION");
                    intent.putExtra("message_count", count);
                    intent.setPackage(activity.getPackageName());
                    activity.sendBroadcast(intent);
                    break;
                }
                case HAVE_LOCKED_MESSAGES_TOKEN: {
                    ArrayList threadIds = (ArrayList) cookie;
                    confirmDeleteThreadDialog(new DeleteThreadListener(threadIds, this, activity),
                            threadIds, cursor != null && cursor.getCount() > 0, activity);
                    if (cursor != null) {
                        cursor.close();
                    }
                    break;
                }
                default:
                    if (DebugLog.enabled) {
                        DebugLog.log("RalvotoMessage", "onQueryComplete called with unknown token " + token);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    break;
            }
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            RalvotoMessage activity = (RalvotoMessage) getReference();
            if (activity == null) {
                return;
            }
            if (token == DELETE_CONVERSATION_TOKEN) {
                if (mDialogDelete != null && mDialogDelete.isShowing()) {
                    mDialogDelete.dismiss();
                }
                hasDelButShow = false;
                activity.updateTitleButton();
                activity.startListQuery();
            }
        }
    }
}
