/*
 * Binds rows of a private message cursor to AccPrivateMessageListItem views, choosing a received
 * or sent layout from the box type column. Each row becomes an OfflineFileItem once and is held in
 * a PrivateMessageCache keyed by message id until notifyDataSetChanged clears it. bindView hands
 * the item, the handler, and the thread, group, recipient and search key from setBindParams to the
 * view. That is why setBindParams is expected before binding. Content changes reach the
 * ContentChangeListener only while an open cursor is attached.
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
import java.util.LinkedHashMap;
import java.util.List;

import org.ralvoto.image.BitmapUtils;
import org.ralvoto.messages.acc.model.OfflineFileItem;
import org.ralvoto.messages.acc.view.AccPrivateMessageListItem;
import org.ralvoto.messages.mms.PduParseException;
import org.ralvoto.messages7.R;

public final class PrivateMessageListAdapter extends CursorAdapter {
	private long threadId;
	private Handler handler;
	private String searchKey;
	private Bitmap avatar;
	private long recipientId;
	private long groupId;
	protected LayoutInflater inflater;
	private Context context;
	private final PrivateMessageColumns columns;
	/**
	 * Holds at most 50 items in access order; the least recently read or written entry is evicted
	 * when a put makes the size 51.
	 */
	private final LinkedHashMap itemCache;
	private final HashMap unusedCache;
	private Bitmap missingThumbnail;
	private ContentChangeListener contentListener;

	public static List pendingItems = new ArrayList();

	public PrivateMessageListAdapter(Context context, ListView listView) {
		super(context, null, false);
		this.unusedCache = new HashMap();
		this.context = context;
		this.inflater = ((LayoutInflater) context
				.getSystemService("layout_inflater"));
		this.itemCache = new PrivateMessageCache(this);
		this.columns = new PrivateMessageColumns();
		// Each row view is unbound when it goes to the scrap heap, before it is reused for another
		// position.
		listView.setRecyclerListener(new PrivateRecycleListener());
	}

	@Override
	public final void bindView(View view, Context context,
			Cursor cursor) {
		if (!(view instanceof AccPrivateMessageListItem))
			return;
		// The message id comes from column 0; a null item, after a parse failure, makes bindView
		// return without binding.
		OfflineFileItem messageItem = getCachedMessageItem(
				cursor.getLong(this.columns.messageId), cursor);
		if (messageItem == null)
			return;
		AccPrivateMessageListItem listItem = (AccPrivateMessageListItem) view;
		listItem.setAdapter(this);
		listItem.bind(this.context, messageItem,
				this.threadId, this.groupId, this.recipientId, this.searchKey);
		listItem.setMsgListItemHandler(this.handler);
		listItem.setItemPosition(cursor
				.getPosition());
	}

	@Override
	public final int getViewTypeCount() {
		// One type per layout in newView, so received and sent rows are recycled from separate
		// pools.
		return 2;
	}

	@Override
	public final int getItemViewType(int position) {
		return viewTypeOf((Cursor) getItem(position));
	}

	private int viewTypeOf(Cursor cursor) {
		// Box type 0 gives type 0, the received layout; anything else, such as 2, gives type 1,
		// the sent layout.
		return (cursor.getInt(this.columns.boxType) == 0) ? 0 : 1;
	}

	public final void setContentListener(ContentChangeListener listener) {
		this.contentListener = listener;
	}

	public final void setBindParams(Handler handler,
			long threadId, Long groupId,
			Long recipientId, String searchKey) {
		this.handler = handler;
		this.threadId = threadId;
		// groupId and recipientId are unboxed into long fields, so passing null for either throws
		// NullPointerException.
		this.groupId = groupId;
		this.recipientId = recipientId;
		this.searchKey = searchKey;
	}

	@Override
	public final void notifyDataSetChanged() {
		super.notifyDataSetChanged();

		// Items were built from the previous rows, so they are discarded and recreated on the next
		// bind.
		this.itemCache.clear();
		if (this.contentListener == null)
			return;
		ContentChangeListener listener = this.contentListener;
	}

	@Override
	public final void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
	}

	@Override
	protected final void onContentChanged() {
		// No callback is made when the cursor is missing or already closed.
		if ((getCursor() == null) || (getCursor().isClosed()))
			return;
		if (this.contentListener == null)
			return;
		this.contentListener.onChange();
	}

	@Override
	public final View newView(Context context, Cursor cursor,
			ViewGroup parent) {
		int viewType = viewTypeOf(cursor);
		int layoutId = (viewType == 0) ? R.layout.euc_private_message_list_item_recv
				: R.layout.euc_private_message_list_item_send;
		LayoutInflater layoutInflater = this.inflater;
		View view = layoutInflater.inflate(layoutId, parent, false);
		view.setWillNotCacheDrawing(true);
		view.setDrawingCacheEnabled(false);
		return view;
	}

	public final OfflineFileItem getCachedMessageItem(long messageId,
			Cursor cursor) {
		OfflineFileItem messageItem = (OfflineFileItem) this.itemCache
				.get(Long.valueOf(messageId));
		// Only a cache miss on an open cursor positioned on an actual row creates an item; other
		// misses return null.
		if ((messageItem == null) && (cursor != null)
				&& !cursor.isClosed() && !cursor.isBeforeFirst()
				&& !cursor.isAfterLast()) {
			try {
				messageItem = new OfflineFileItem(
						this.context, cursor, this.columns);
				this.itemCache.put(Long.valueOf(messageId), messageItem);
			} catch (PduParseException e) {
				// A failed parse caches nothing, so the row is parsed again on its next bind.
				e.printStackTrace();
				Log.e("EucMessageListAdapter", "getCachedMessageItem: ",
						e);
			}
		}
		return messageItem;
	}

	public final Bitmap getMissingThumbnail() {
		// Decoded once on the first call, then the same bitmap is returned.
		if (this.missingThumbnail == null) {
			Resources resources = this.context.getResources();
			int resId = R.drawable.ic_missing_thumbnail_picture;
			this.missingThumbnail = BitmapUtils.decodeResource(
					resources, resId);
		}
		return this.missingThumbnail;
	}

	public final Bitmap getAvatar() {
		if (this.avatar == null) {
			Resources resources = this.context.getResources();
			int resId = R.drawable.euc_avatar;
			this.avatar = BitmapUtils.decodeResource(resources, resId);
		}
		return this.avatar;
	}
}
