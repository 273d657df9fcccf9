/*
 * Binds rows of a message cursor to EucMessageListItem views, picking a received or sent layout
 * from the box type column. Each row is turned into an OfflineFileRowItem once and kept in a
 * MessageCache keyed by message id, which notifyDataSetChanged empties. bindView passes that item,
 * the handler, and the thread key and name stored by setBindParams to the view, so setBindParams
 * belongs before rows are bound. Content changes are forwarded to the registered
 * MessageContentListener only while an open cursor is attached.
 */
package org.ralvoto.messages.acc.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import org.ralvoto.messages.acc.model.OfflineFileRowItem;
import org.ralvoto.messages.acc.view.EucMessageListItem;
import org.ralvoto.messages.mms.PduParseException;
import org.ralvoto.messages7.R;

public final class MessageListAdapter extends CursorAdapter
{
  private String threadKey;
  private Bitmap avatar;
  private String threadName;
  private Handler handler;
  protected LayoutInflater inflater;
  private Context context;
  private final MessageColumns columns;
  /**
   * Access-ordered and capped at 50: a get moves the entry to the newest end, and the put that
   * makes the size 51 evicts the least recently used item.
   */
  private final LinkedHashMap cache;
  private final HashMap itemCache;
  private Bitmap missingThumbnail;
  private MessageContentListener contentListener;
  public static List pendingItems = new ArrayList();
  public static HashSet selectedItems = new HashSet();

  public MessageListAdapter(Context context, ListView listView)
  {
    super(context, null, false);
    this.itemCache = new HashMap();
    this.context = context;
    this.inflater = ((LayoutInflater)context.getSystemService("layout_inflater"));
    this.cache = new MessageCache(this);
    this.columns = new MessageColumns();
    // Rows are unbound as they move to the scrap heap, before the list hands them out again for
    // another position.
    listView.setRecyclerListener(new MessageRecycleListener());
  }

  @Override
  public final void bindView(View view, Context context, Cursor cursor)
  {
    if (!(view instanceof EucMessageListItem))
      return;
    // Reads the message id from column 0 and fetches or builds its item; a null result after a
    // parse failure leaves the view unbound.
    OfflineFileRowItem messageItem = getCachedMessageItem(cursor.getLong(this.columns.messageId), cursor);
    if (messageItem == null)
      return;
    EucMessageListItem listItem = (EucMessageListItem)view;
    listItem.setAdapter(this);
    listItem.bind(this.context, messageItem, this.threadKey, this.threadName);
    listItem.setMsgListItemHandler(this.handler);
    listItem.setItemPosition(cursor.getPosition());
  }

  @Override
  public final int getViewTypeCount()
  {
    // Two types match the two layouts chosen in newView, so ListView recycles received and sent
    // rows in separate pools.
    return 2;
  }

  @Override
  public final int getItemViewType(int position)
  {
    return viewTypeOf((Cursor)getItem(position));
  }

  private int viewTypeOf(Cursor cursor)
  {
    // Box type 0 gives view type 0, the received layout; any other value, e.g. 2, gives type 1,
    // the sent layout.
    return cursor.getInt(this.columns.boxType) == 0 ? 0 : 1;
  }

  public final void setContentListener(MessageContentListener listener)
  {
    this.contentListener = listener;
  }

  public final void setBindParams(Handler handler, String threadKey, String threadName)
  {
    this.handler = handler;
    this.threadKey = threadKey;
    this.threadName = threadName;
  }

  @Override
  public final void notifyDataSetChanged()
  {
    super.notifyDataSetChanged();
    // Cached items were built from the old rows, so they are dropped and rebuilt lazily on the
    // next bind.
    this.cache.clear();
    if (this.contentListener == null)
      return;
    MessageContentListener listener = this.contentListener;
  }

  @Override
  public final void changeCursor(Cursor cursor)
  {
    super.changeCursor(cursor);
  }

  @Override
  protected final void onContentChanged()
  {
    // No callback is made when no cursor is attached or the attached one is closed.
    if ((getCursor() == null) || (getCursor().isClosed()))
      return;
    if (this.contentListener == null)
      return;
    this.contentListener.onChange();
  }

  @Override
  public final View newView(Context context, Cursor cursor, ViewGroup parent)
  {
    int viewType = viewTypeOf(cursor);
    int layoutId = viewType == 0 ? R.layout.euc_message_list_item_recv : R.layout.euc_message_list_item_send;
    LayoutInflater layoutInflater = this.inflater;
    View view = layoutInflater.inflate(layoutId, parent, false);
    view.setWillNotCacheDrawing(true);
    view.setDrawingCacheEnabled(false);
    return view;
  }

  public final OfflineFileRowItem getCachedMessageItem(long messageId, Cursor cursor)
  {
    OfflineFileRowItem messageItem = (OfflineFileRowItem)this.cache.get(Long.valueOf(messageId));
    // Builds an item only on a cache miss while the cursor is open and on a real row; a miss
    // before the first or after the last row returns null.
    if ((messageItem == null) && (cursor != null) && (!cursor.isClosed()) && (!cursor.isBeforeFirst()) && (!cursor.isAfterLast()))
    {
      try
      {
        messageItem = new OfflineFileRowItem(this.context, cursor, this.columns);
        this.cache.put(Long.valueOf(messageId), messageItem);
      }
      catch (PduParseException e)
      {
        // Nothing is cached on failure, so the same row is parsed again the next time it is bound.
        e.printStackTrace();
        Log.e("EucMessageListAdapter", "getCachedMessageItem: ", e);
      }
    }
    return messageItem;
  }

  public final Bitmap getMissingThumbnail()
  {
    // Decoded from resources on the first call and reused for every later call.
    if (this.missingThumbnail == null)
    {
      Resources resources = this.context.getResources();
      int resId = R.drawable.ic_missing_thumbnail_picture;
      this.missingThumbnail = BitmapUtils.decodeResource(resources, resId);
    }
    return this.missingThumbnail;
  }

  public final Bitmap getAvatar()
  {
    if (this.avatar == null)
    {
      Resources resources = this.context.getResources();
      int resId = R.drawable.euc_avatar;
      this.avatar = BitmapUtils.decodeResource(resources, resId);
    }
    return this.avatar;
  }
}
