/*
 * Shows the message history of one chat thread in a pull-to-refresh list and sends text, images,
 * files and geo URIs to the room. setRoomInfo must run before the view is created, because
 * onCreateView builds the adapter with those ids, and onStart and reloadMessages query by them.
 * Messages load through ComposeHolderQueryHandler from a ChatPrivateUris query window whose index
 * starts 20 below the room's message count and drops by 20 with each pull. The list reloads on
 * each start and whenever the adapter reports a change through AdapterCallback; PopupHandler opens
 * the long-press menu, and HistoryHandler refreshes the private tab.
 */
package org.ralvoto.messages.acc.chat;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IosLikeBottomPopupMenu;

import org.ralvoto.messages.account.AccSenderHelper;
import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.acc.adapter.ContentChangeListener;
import org.ralvoto.messages.acc.adapter.MessageListAdapter;
import org.ralvoto.messages.acc.adapter.PrivateMessageListAdapter;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.acc.model.OfflineFileItem;
import org.ralvoto.messages.acc.util.AccUiCallback;
import org.ralvoto.messages.provider.ChatPrivateUris;
import org.ralvoto.messages.provider.sqlite.SqliteWrapper;
import org.ralvoto.messages.ui.MessageItem;
import org.ralvoto.messages.ui.MessageListView;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.voice.TextUtil;
import org.ralvoto.messages.widget.IconTextDrawableSpan;
import org.ralvoto.messages.widget.ScrollOverListener;
import org.ralvoto.messages.widget.UriImageSpan;
import org.ralvoto.messages.xmpp.GeoLocator;
import org.ralvoto.messages7.R;

public final class PublicChatFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener, ScrollOverListener {
    /**
     * A value of -1 disables reloadMessages; any other value selects rows by thread_id.
     */
    long threadId;
    private long roomId;
    long peerId;
    private long sessionId;
    String roomJid;
    String nickname;
    /**
     * False until the first pull-to-refresh; once true, each query carries sleep=true.
     */
    boolean sleepMode = false;
    /**
     * Query window passed as the index parameter. A room with 55 messages starts at 35, goes to 15
     * after one pull and to -5 after two. onDestroy resets it to 0.
     */
    int queryLimit;
    /**
     * Taken in onStart from the room settings' isEncrypted value and passed to sendGroupMessage.
     */
    Boolean mute = false;
    /**
     * Created once in onCreateView and kept when the view is recreated, so its bind params keep
     * the room values from the first view.
     */
    public PrivateMessageListAdapter adapter;
    MessageListView listView;
    /**
     * Inflated once and reused by later onCreateView calls.
     */
    private View rootView;
    private Context context;
    private ContentResolver resolver;
    /**
     * Set through setInputHelper; used to hide the keyboard, and by HistoryHandler to refresh the
     * private tab.
     */
    AccUiCallback inputHelper;
    private ComposeHolderQueryHandler queryHandler;
    private MessageStore accountStore;
    AccSenderHelper messageSender;

    public final void setInputHelper(AccUiCallback inputHelper) {
        this.inputHelper = inputHelper;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both singletons get the application context rather than the activity.
        accountStore = MessageStore.getInstance(getActivity().getApplicationContext());
        messageSender = AccSenderHelper.getInstance(getActivity().getApplicationContext());
    }

    public final void scrollToBottom() {
        // The list stays in always-scroll mode until reloadMessages sets it back to normal, and
        // the selection jumps to the last row only when the list has more than one row.
        listView.setTranscriptMode(MessageListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        if (listView.getAdapter() != null && listView.getAdapter().getCount() > 1) {
            listView.setSelection(listView.getAdapter().getCount() - 1);
        }
    }

    /**
     * Must be called before onCreateView, which hands roomId, sessionId, peerId and roomJid to the
     * adapter only once.
     */
    public final void setRoomInfo(String roomJid, String nickname, long threadId, long roomId, long sessionId, long peerId) {
        this.roomJid = roomJid;
        this.nickname = nickname;
        this.threadId = threadId;
        this.roomId = roomId;
        this.sessionId = sessionId;
        this.peerId = peerId;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DebugLog.enabled) Log.e("PublicChatFragment", "onCreateView-->" + rootView);
        if (rootView == null) rootView = inflater.inflate(R.layout.euc_message_activity, null);
        // A reused root view may still be attached to the previous container, and a View can have
        // only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) parent.removeView(rootView);

        context = this.getActivity().getApplicationContext();
        resolver = context.getContentResolver();
        // A new query handler is made on every onCreateView and given this fragment as its
        // reference.
        queryHandler = new ComposeHolderQueryHandler(resolver);
        queryHandler.setReference(this);

        // MessageItem.latest is static and therefore shared by all lists; it is reset here and in
        // onDestroy.
        MessageItem.latest = null;

        listView = (MessageListView) rootView.findViewById(R.id.history);
        // The message count minus 20 sets the starting window; for example, 30 messages give index
        // 10.
        queryLimit = accountStore.countMessagesInRoom(roomId);
        queryLimit -= 20;
        // Because rootView is reused, listView is the same view on later calls and the existing
        // adapter stays attached to it.
        if (adapter == null) {
            adapter = new PrivateMessageListAdapter(this.getActivity(), listView);
            adapter.setContentListener(adapterCallback);
            adapter.setBindParams(historyCallback, sessionId, peerId, roomId, roomJid);
            listView.setAdapter(adapter);
            listView.setItemsCanFocus(false);

            listView.setVisibility(View.VISIBLE);

            listView.setOnRefreshListener(new PullRefreshListener(this));
        }

        return rootView;
    }

    @Override
    public final void onStart() {
        super.onStart();

        ChatMessage roomStatus = accountStore.getChatRoomSettings(roomId);
        if (roomStatus != null) {
            // Only updated when settings exist; otherwise mute keeps its previous value, initially
            // false.
            mute = roomStatus.isEncrypted();
        }
        // Reloads on every start, so returning to the fragment re-queries the thread.
        reloadMessages();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        queryLimit = 0;
        MessageItem.latest = null;
        // setPackage limits this broadcast to this app's own package.
        Intent intent = new Intent("org.ralvoto.user.CLEAR_COUNT");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        // pendingItems is static, so this clears it for every MessageListAdapter.
        MessageListAdapter.pendingItems.clear();
    }

    final void reloadMessages() {
        if (threadId != -1) {
            // Cancels any query still pending under token 1001 before starting a new one. It needs
            // onCreateView to have run, since it uses queryHandler and listView.
            queryHandler.cancelOperation(1001);

            try {
                listView.setTranscriptMode(MessageListView.TRANSCRIPT_MODE_NORMAL);
                // The window index and the optional sleep flag travel as URI query parameters;
                // rows are filtered by thread_id and sorted by date.
                Uri targetUri = ChatPrivateUris.CONTENT_URI.buildUpon().appendQueryParameter("index", String.valueOf(queryLimit)).build();
                if (sleepMode) targetUri = targetUri.buildUpon().appendQueryParameter("sleep", "true").build();

                queryHandler.startQuery(1001, null, targetUri, ChatPrivateUris.PROJECTION, "thread_id = " + threadId, null, "date");
            } catch (SQLiteException e) {
                // SQLite errors go to SqliteWrapper instead of propagating.
                SqliteWrapper.checkSQLiteException(context, e);
            }
        }
    }

    @Override
    public final void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Field initializers run at construction, so all three handlers exist before onCreateView uses
     * the first two.
     */
    private final ContentChangeListener adapterCallback = new AdapterCallback(this);
    /**
     * Passed to the adapter; handles message 2 by opening showItemMenu.
     */
    private final ComposePageWrapper historyCallback = new PopupHandler(this, this);
    /**
     * Handles message 18, which refreshes the private tab through inputHelper.
     */
    public Handler handler = new HistoryHandler(this, this);

    public final void showItemMenu(OfflineFileItem item) {
        long[] items = null;
        DialogInterface.OnClickListener listener = null;

        // Only statuses 0 and 4 get a menu; any other status returns without showing anything.
        switch (item.status) {
            case 0:
            case 4:
                // Entry order matters: index 1 is the retry entry that PopupItemClickListener
                // handles.
                items = new long[]{R.string.euc_hold_menu_copy, R.string.euc_hold_menu_retry, R.string.euc_hold_menu_delete, R.string.euc_hold_menu_forward};
                listener = new PopupItemClickListener(this, item);
                break;
        }

        if (items != null && listener != null) {
            IosLikeBottomPopupMenu alert = new IosLikeBottomPopupMenu(context, items, listener);
            alert.setTitleColor(R.color.ios_navigation_bar_title_shadow_color);
            alert.show();
        }
    }

    @Override
    public final boolean onListViewTopAndPullDown(MotionEvent ev, int delta) {
        // A pull-down at the top hides the soft keyboard; the other overscroll and motion
        // callbacks below only return fixed values.
        if (inputHelper != null) inputHelper.hideKeyboard();
        return true;
    }

    @Override
    public final boolean onListViewTopAndPullUp(MotionEvent ev, int delta) {
        return false;
    }

    @Override
    public final boolean onListViewBottomAndPullUp(MotionEvent view, int msg) {
        return true;
    }

    @Override
    public final boolean onMotionDown(MotionEvent ev) {
        return false;
    }

    @Override
    public final boolean onMotionMove(MotionEvent ev, int action) {
        return false;
    }

    @Override
    public final boolean onMotionUp(MotionEvent ev) {
        return false;
    }

    @Override
    public final boolean onEditorAction(TextView view, int action, KeyEvent event) {
        return false;
    }

    @Override
    public final void onClick(View v) {
        v.getId();
    }

    public final void sendMessage(final String text) {
        // Plain text goes out without the mute flag, unlike the non-geo path of sendSpannable.
        messageSender.sendGroupBody(roomJid, nickname, threadId, text);
    }

    /**
     * Splits the composed content into separate sends: first one message per image span, then one
     * per file span that has a label, then the normalized text if it is not blank. For example,
     * two images plus the text hi give three sends: the two URIs, then hi.
     */
    public final void sendSpannable(final Editable content) {
        final UriImageSpan[] imageSpans = content.getSpans(0, content.length(), UriImageSpan.class);
        if (imageSpans != null && imageSpans.length > 0) {
            for (UriImageSpan span : imageSpans) {
                messageSender.sendGroupUri(roomJid, nickname, threadId, span.getUri());
            }
        }

        final IconTextDrawableSpan[] offlineFileSpans = content.getSpans(0, content.length(), IconTextDrawableSpan.class);
        if (offlineFileSpans != null && offlineFileSpans.length > 0) {
            for (IconTextDrawableSpan span : offlineFileSpans) {
                if (span != null && span.getLabel() != null) {
                    messageSender.sendGroupFile(roomJid, nickname, threadId, span.getLabel());
                }
            }
        }

        final String rawText = TextUtil.normalize(content.toString());
        if (rawText != null && rawText.trim().length() > 0) {
            // Geo URIs skip the mute flag, as in PopupItemClickListener.
            if (GeoLocator.isGeoUri(rawText)) {
                messageSender.sendGroupBody(roomJid, nickname, threadId, rawText);
            } else {
                messageSender.sendGroupMessage(roomJid, nickname, threadId, rawText, mute);
            }
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Only the cursor is dropped; the adapter and rootView are kept for the next onCreateView.
        if (adapter != null) adapter.changeCursor(null);
    }
}
