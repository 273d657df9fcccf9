/*
 * Binds a cursor of SMS, MMS and notice rows to list views. Each row becomes a cached MessageItem,
 * and one of three layouts is chosen from the row's type and box. Items are built on demand by
 * getMessageItem and kept in a 50-entry LRU cache that notifyDataSetChanged empties, so each
 * refresh rebuilds them from the new cursor. Static lists and maps carry checked, hidden and
 * protected ids shared with the popup listeners, and notifyDataSetChanged resets checkedStates to
 * the ids now in the cursor. Binding an unread row whose type is 1 may start an EidSubmitTask
 * thread.
 */
package org.ralvoto.messages.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import org.ralvoto.image.BitmapUtils;
import org.ralvoto.messages.mms.PduParseException;
import org.ralvoto.messages.provider.EmessageContract;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.voice.Conversation;
import org.ralvoto.messages7.R;

public final class MessageListAdapter
  extends CursorAdapter
{
  /**
   * MessageColumns indexes into this order, so inserting or reordering a name shifts every index
   * after it. date, read and locked each appear twice; MessageColumns reads date and read at 5 and
   * 6 but locked at both 9 and 20.
   */
  static final String[] projection = {
    "transport_type",
    "_id", "thread_id",
    "address", "body", "date", "read", "type", "status", "locked",
    "error_code", "sub", "sub_cs",
    "date", "read", "m_type", "msg_box", "d_rpt",
    "rr", "err_type", "locked",
    "emessage_type", "subject", "emessage_status",
    "emessage_id", "emessage_address", "emessage_date",
    "secret_type", "privacy",
    "emessage_online", "sms_id",
    "has_emoji"
    };
  private Context context;
  private Handler handler;
  private java.util.regex.Pattern highlight;
  protected LayoutInflater inflater;
  private AdapterCallback callback;
  /**
   * This is a MessageItemLruCache keyed by buildCacheKey, and it is emptied on every
   * notifyDataSetChanged.
   */
  private final LinkedHashMap itemCache;
  private final MessageColumns columns;
  private Bitmap missingPicture;
  private Bitmap missingVideo;
  private Conversation conversation;
  /**
   * Stays true until the first notifyDataSetChanged, which moves the list to its end exactly once.
   */
  private boolean scrollPending = true;
  private final ListView listView;
  private boolean editMode = false;

  /**
   * Maps an address, or RecipientValidator.getSpecialKey() for special boxes, to the set of
   * MessageListItem views currently bound to messages under that key.
   */
  private final HashMap itemsByKey = new HashMap();
  /**
   * These static collections are shared by every adapter instance and by the popup listeners.
   * checkedStates maps a message id to its checked flag and is rebuilt on each refresh.
   */
  public static HashMap<Long, Boolean> checkedStates = new HashMap<Long, Boolean>();
  public static List checkedIds = new ArrayList();
  public static List<Long> removedIds = new ArrayList<Long>();
  public static List protectedUris = new ArrayList();
  public static HashMap<String, String> pendingCheckedStates = new HashMap<String, String>();
  public static List selectedIds = new ArrayList();
  public static List excludedIds = new ArrayList();

  public final void setConversation(Conversation paramConversation)
  {
    this.conversation = paramConversation;
  }

  /**
   * Fills a recycled view from the cursor's current row. Only MessageListItem and
   * MessageNoticeListItem are filled; any other view, or a row whose MessageItem cannot be built,
   * is left untouched.
   */
  @Override
  public final void bindView(View paramView, Context paramContext, Cursor paramCursor) {
    String str = paramCursor.getString(this.columns.transportType);
    long l = paramCursor.getLong(this.columns.id);
    if ((paramView instanceof MessageListItem)) {
      int j = paramCursor.getInt(this.columns.type);
      int k = paramCursor.getInt(this.columns.read);
      int m = paramCursor.getInt(this.columns.emessageType);
      // A read receipt goes out only for a row that is unread (read 0), has type 1, has a non-zero
      // emessage type, and only when the user setting allows it. Each such bind starts its own
      // thread, and EidSubmitTask skips ids it has already handled.
      if ((k == 0) && (j == 1) && (m != 0) && 
        (MessageUtils2.isSendReadReceipts(paramContext))) {
        String emessageId = paramCursor.getString(this.columns.emessageId);

        String emessageAddress = paramCursor.getString(this.columns.emessageAddress);
        if (DebugLog.enabled) {
          DebugLog.log("MessageListAdapter", "bindView  eMessageId=" + emessageId + " fromAddress=" + emessageAddress);
        }
        Thread thread = new Thread(new EidSubmitTask(this,emessageId,emessageAddress));
        thread.start();
      }
      MessageItem messageItem = getMessageItem(str, l, paramCursor);
      if (messageItem != null) 
      {
        MessageListItem messageListItem = (MessageListItem)paramView;
        messageListItem.setAdapter(this);
        // The recycled view may still be registered under its previous item's address, so it is
        // removed from that set before being added under the new key below.
        MessageItem oldItem = messageListItem.getMessageItem();
        if (oldItem != null) {
          String oldKey = (oldItem.address != null) ? oldItem.address: null;
          if (oldKey != null) {
            HashSet removeSet = (HashSet)this.itemsByKey.get(oldKey);
            if (removeSet != null) {
              removeSet.remove(messageListItem);
            }
          }
        }

        messageListItem.setConversation(this.conversation);

        messageListItem.bind(this.context, messageItem);
        messageListItem.setMsgListItemHandler(this.handler);
        messageListItem.setItemPosition(paramCursor.getPosition());
        messageListItem.setEditState(editMode);

        // An id that is absent from checkedStates counts as unchecked.
        boolean itemChecked = (checkedStates.get(Long.valueOf(messageItem.id)) == null) ? false : ((Boolean)checkedStates.get(Long.valueOf(messageItem.id))).booleanValue();
        messageListItem.setChecked(itemChecked);
        if (this.editMode) {
          // 0 is View.VISIBLE and 8 is View.GONE, so the edit area shows only in edit mode.
          messageListItem.setEditViewVisible(0);
        }
        else {
          messageListItem.setEditViewVisible(8);
        }
        // All special boxes share one key, so all their views land in a single set.
        String newKey = (!(EmessageContract.isSpecialBox(messageItem.box))) ? messageItem.address : RecipientValidator.getSpecialKey();
        HashSet addSet = (HashSet)this.itemsByKey.get(newKey);
        if (addSet == null) {
          addSet = new HashSet();
          this.itemsByKey.put(newKey, addSet);
        }
        addSet.add(messageListItem);
      }
    } else if ((paramView instanceof MessageNoticeListItem)) {
      MessageItem messageItem = getMessageItem(str, l, paramCursor);
      if (messageItem != null) { 
        MessageNoticeListItem messageNoticeListItem = (MessageNoticeListItem)paramView;
        messageNoticeListItem.setConversation(this.conversation);
        messageNoticeListItem.bind(this.context, messageItem);
      }
    }
  }

  @Override
  public final int getViewTypeCount()
  {
    // Must equal the number of distinct values getMessageType returns: 0, 1 and 2.
    return 3;
  }

  @Override
  public final int getItemViewType(int paramInt) {
    return getMessageType((Cursor)getItem(paramInt));
  }

  /**
   * Returns 2 for emessage type 7 (notice layout), 0 when the box value is 1 (received layout),
   * and 1 otherwise (sent layout). SMS rows take the box value from the type column, other rows
   * from msg_box. Example: a non-SMS row with msg_box 1 and emessage type 0 gives 0.
   */
  private int getMessageType(Cursor paramCursor) {
    int i = 1;
    if (paramCursor.getInt(this.columns.emessageType) == 7)
      i = 2;
    else {
      boolean j = "sms".equals(paramCursor.getString(this.columns.transportType));
      int m = j ? paramCursor.getInt(this.columns.type) : 
        paramCursor.getInt(this.columns.msgBox);

      if (m == 1) {
        i = 0;
      }
    }
    return i;
  }

  public final void setCallback(AdapterCallback paramAdapterCallback) {
    this.callback = paramAdapterCallback;
  }

  public final void setHandler(Handler paramHandler) {
    this.handler = paramHandler;
  }

  @Override
  public final void notifyDataSetChanged()
  {
    super.notifyDataSetChanged();

    // This runs only on the first refresh; selecting at the row count puts the list at its last
    // row.
    if (this.scrollPending) {
      this.listView.setSelection(this.listView.getCount());
      this.scrollPending = false;
    }

    // Cached items describe the old cursor; clearing forces getMessageItem to rebuild them from
    // the new rows.
    this.itemCache.clear();

    if (this.callback != null) {
      this.callback.onDataSetChanged();
    }
    Cursor cursor = (Cursor)getCursor();
    if (cursor != null) {
      int itemCount = cursor.getCount();
      // The loops below read column 1, the _id, from every row. They move the shared cursor,
      // leaving it past the last row; an empty cursor skips the loop and only the clears happen.
      cursor.moveToFirst();
      if (this.editMode) {
        // Edit mode keeps the flag of each id still present, marks new ids false and drops ids
        // that are gone. Example: old {5:true, 7:true} with cursor ids 5 and 9 gives {5:true,
        // 9:false}.
        HashMap<Long, Boolean> tempCheckedStates = new HashMap<Long, Boolean>(checkedStates);
        checkedStates.clear();
        checkedIds.clear();

        for (int i = 0; i < itemCount; i++) {
          long messageId = cursor.getLong(1);
          if (tempCheckedStates.containsKey(messageId))
            checkedStates.put(messageId, tempCheckedStates.get(messageId));
          else {
            checkedStates.put(messageId, false);
          }
          cursor.moveToNext();
        }
      } else {
        // Outside edit mode, every row starts unchecked.
        checkedStates.clear();
        checkedIds.clear();
        for (int i = 0; i < itemCount; i++) {
          long messageId = cursor.getLong(1);
          checkedStates.put(messageId, false);
          cursor.moveToNext();
        }
      }
    }
  }

  @Override
  public final void changeCursor(Cursor paramCursor)
  {
    super.changeCursor(paramCursor);
  }

  /**
   * Content changes are forwarded to the callback instead of requerying. Nothing happens when no
   * cursor is attached or the cursor is closed.
   */
  @Override
  protected final void onContentChanged()
  {
    Cursor localCursor = getCursor();
    if ((localCursor == null) || (localCursor.isClosed())) {
      return;
    }
    if (this.callback != null) {
      this.callback.onCursorChanged();
    }
  }

  /**
   * The layout comes from getMessageType: 0 is received, 2 is notice, anything else is sent. The
   * drawing cache is disabled on each inflated row.
   */
  @Override
  public final View newView(Context paramContext, Cursor paramCursor, ViewGroup paramViewGroup) {
    int itemType = getMessageType(paramCursor);
    int layoutId;
    switch(itemType) {
    case 0:
      layoutId = R.layout.message_list_item_recv;
      break;
    case 2:
      layoutId = R.layout.message_list_item_notice;
      break;
    default:
      layoutId = R.layout.message_list_item_send;
    }

    View view = this.inflater.inflate(layoutId, paramViewGroup, false);
    view.setWillNotCacheDrawing(true);
    view.setDrawingCacheEnabled(false);
    return view;
  }

  /**
   * Returns the cached item for the transport type and id, or builds one from the cursor's current
   * row. Building needs an open cursor positioned on a row. Otherwise, or when PduParseException
   * is thrown, the result is null and nothing is cached.
   */
  public final MessageItem getMessageItem(String paramString, long paramLong, Cursor paramCursor)
  {
    MessageItem msgItem = (MessageItem)this.itemCache.get(buildCacheKey(paramString, paramLong));
    if (msgItem == null) {
      if ((paramCursor != null) && 
        (!paramCursor.isClosed()) && 
        (!paramCursor.isBeforeFirst()) && 
        (!paramCursor.isAfterLast())) {
        try {
          msgItem = new MessageItem(this.context, paramString, paramCursor, this.columns, this.highlight);
          this.itemCache.put(buildCacheKey(msgItem.type, msgItem.id), msgItem);
        }
        catch (PduParseException e) {
          Log.e("MessageListAdapter", "getCachedMessageItem: ", e);
        }
      }
    }
    return msgItem;
  }

  // MMS ids are negated so they cannot collide with SMS ids in the cache.
  private static long buildCacheKey(String paramString, long paramLong) {
    // Example: ("mms", 42) gives -42 and ("sms", 42) gives 42. The type string must be non-null.
    return (paramString.equals("mms")) ? -paramLong : paramLong;
  }

  public final void setEditMode(boolean paramBoolean)
  {
    this.editMode = paramBoolean;
  }

  /**
   * Decodes the picture once, then scales both axes by one factor so its height matches
   * dp_message_item_image_height. Example: a 60 px tall image with a 120 px dimension gives a
   * factor of 2.0, which also doubles the width. The scaled bitmap replaces the decoded one and is
   * returned on later calls.
   */
  public final Bitmap getMissingPicture()
  {
    if (this.missingPicture == null) {
      this.missingPicture = BitmapUtils.decodeResource(this.context.getResources(), R.drawable.ic_missing_thumbnail_picture);
      float f = this.context.getResources().getDimension(R.dimen.dp_message_item_image_height) / this.missingPicture.getHeight();
      Matrix localMatrix = new Matrix();
      localMatrix.postScale(f, f);
      this.missingPicture = Bitmap.createBitmap(this.missingPicture, 0, 0, this.missingPicture.getWidth(), this.missingPicture.getHeight(), localMatrix, true);
    }

    return this.missingPicture;
  }

  public final Bitmap getMissingVideo()
  {
    // Decoded on the first call and reused afterwards, with no scaling.
    if (this.missingVideo == null) {
      this.missingVideo = BitmapUtils.decodeResource(this.context.getResources(), R.drawable.ic_missing_thumbnail_video);
    }

    return this.missingVideo;
  }

  public MessageListAdapter(Context paramContext, ListView paramListView, java.util.regex.Pattern paramPattern) {
    // The adapter starts with no cursor and autoRequery off; rows arrive later through
    // changeCursor.
    super(paramContext, null, false);

    this.context = paramContext;
    this.highlight = paramPattern;
    this.inflater = ((LayoutInflater)paramContext.getSystemService("layout_inflater"));
    this.listView = paramListView;
    this.itemCache = new MessageItemLruCache(this);
    this.columns = new MessageColumns();

    // The listener is registered on the list so the adapter is told when rows move to the
    // recycler's scrap heap.
    paramListView.setRecyclerListener(new RecyclerReleaseListener(this));
  }
}
