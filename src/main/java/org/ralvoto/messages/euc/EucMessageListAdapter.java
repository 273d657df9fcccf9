package org.ralvoto.messages.euc;

import java.util.ArrayList;
import java.util.HashMap;

import org.ralvoto.messages.provider.ChatOccupantUris;
import org.ralvoto.messages.ui.MessageItemListener;
import org.ralvoto.messages7.R;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;

/**
 * The room's messages from chat_record rows, each bound by its row (which colours a sent one's
 * bubble apart), with the time shown when a minute or more passed since the message before.
 */
public class EucMessageListAdapter extends CursorAdapter {

    /** Record ids whose upload is still running, as text. */
    public static ArrayList pendingRecordIds = new ArrayList();

    private static final Uri ROOM_URI = Uri.parse("content://org.ralvoto.messages.provider.euc/chat_room");
    private static final long TIME_GAP_MILLIS = 60 * 1000L;

    private final Context context;
    private final LayoutInflater inflater;
    private final HashMap items = new HashMap();
    private final HashMap roomIds = new HashMap();
    private final HashMap occupantIds = new HashMap();
    private OnContentChangedListener contentListener;
    private MessageItemListener itemListener;

    public EucMessageListAdapter(Context context, ListView listView) {
        super(context, null, false);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnContentChangedListener(OnContentChangedListener listener) {
        this.contentListener = listener;
    }

    public void setItemListener(MessageItemListener listener) {
        this.itemListener = listener;
    }

    @Override
    protected void onContentChanged() {
        if (getCursor() == null || getCursor().isClosed()) {
            return;
        }
        items.clear();
        if (contentListener != null) {
            contentListener.onContentChanged(this);
        }
    }

    @Override
    public void changeCursor(Cursor cursor) {
        items.clear();
        super.changeCursor(cursor);
    }

    private String lookup(HashMap cache, Uri uri, String column, long rowId) {
        Long key = Long.valueOf(rowId);
        if (cache.containsKey(key)) {
            return (String) cache.get(key);
        }
        String value = null;
        Cursor c = context.getContentResolver().query(uri, new String[] { column }, "_id = ?",
                new String[] { String.valueOf(rowId) }, null);
        if (c != null) {
            if (c.moveToFirst()) {
                value = c.getString(0);
            }
            c.close();
        }
        cache.put(key, value);
        return value;
    }

    /** The item of the record with this id, made from the cursor row when not made before. */
    public EucMessageItem findItem(long id, Cursor cursor) {
        EucMessageItem item = (EucMessageItem) items.get(Long.valueOf(id));
        if (item == null && cursor != null && !cursor.isClosed() && !cursor.isBeforeFirst() && !cursor.isAfterLast()) {
            String eucId = lookup(roomIds, ROOM_URI, "euc_id", cursor.getLong(EucMessageItem.COL_ROOM_ID));
            String occupantId = lookup(occupantIds, ChatOccupantUris.CONTENT_URI, "occupant_id", cursor.getLong(2));
            item = new EucMessageItem(context, cursor, eucId, occupantId);
            int position = cursor.getPosition();
            if (position == 0) {
                item.showTime = true;
            } else if (cursor.moveToPrevious()) {
                item.showTime = item.date - cursor.getLong(EucMessageItem.COL_SEND_DATE) >= TIME_GAP_MILLIS;
                cursor.moveToPosition(position);
            }
            items.put(Long.valueOf(id), item);
        }
        return item;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.euc_room_message_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (!(view instanceof EucMessageListItem)) {
            return;
        }
        EucMessageItem item = findItem(cursor.getLong(EucMessageItem.COL_ID), cursor);
        if (item != null) {
            EucMessageListItem listItem = (EucMessageListItem) view;
            listItem.bind(context, item);
            listItem.setItemPosition(cursor.getPosition());
        }
    }
}
