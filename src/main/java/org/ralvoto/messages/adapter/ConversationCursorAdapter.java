/*
 * Cursor-backed list adapter for conversation rows. newView inflates a row, bindView builds a
 * Conversation from the cursor and binds it, and getView then sets the row's tag, screen flag,
 * delete-icon state and height. A TransferState for each position is created lazily in
 * getItemHolder and kept in itemCache, and it supplies the row height. Delete mode and checked
 * positions are static, so every instance shares them. Content changes reach an optional
 * ScreenChangeListener only while the cursor is open.
 */
package org.ralvoto.messages.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;

import org.ralvoto.messages.voice.Conversation;
import org.ralvoto.messages.util.TransferState;
import org.ralvoto.messages7.R;

/**
 * This class for handle the list-info of conversation-list
 */
public final class ConversationCursorAdapter extends CursorAdapter implements
		AbsListView.RecyclerListener {

	private final LayoutInflater inflater;
	private final Context context;
	private final int itemHeight;
	private final Handler handler;

	private boolean screenEnabled = false;

	public static boolean fastMode = false;
	public static boolean deleteMode = false;

	/**
	 * Maps a list position to its TransferState. Entries are only added in this class, so a
	 * position keeps its holder across cursor changes.
	 */
	private final SparseArray itemCache = new SparseArray();

	/**
	 * Static, so it is shared across instances. getView reads it only when delete mode is off, and
	 * a checked position then gets its delete button shown at once.
	 */
	public static SparseBooleanArray checkedPositions = new SparseBooleanArray();

	private ScreenChangeListener changeListener;

	public ConversationCursorAdapter(Context context, Handler handler) {
		super(context, null, false);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.handler = handler;
		this.itemHeight = this.context.getResources().getDimensionPixelSize(R.dimen.conversation_list_item_height);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if (view instanceof ConversationListItem) {
			ConversationListItem headerView = (ConversationListItem) view;
			Conversation conversation = Conversation
					.from(context, cursor);
			// Stores the conversation id in this position's holder before the row is bound.
			getItemHolder(cursor.getPosition()).setTime(
					conversation.getId());
			// Bind the data that's currently in the cursor.
			headerView.bind(context, conversation,handler);
		}
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		ConversationListItem listItem = (ConversationListItem) view;
		listItem.unbind();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View listItem = this.inflater.inflate(
				R.layout.conversation_list_item, parent, false);
		listItem.setWillNotCacheDrawing(true);
		listItem.setDrawingCacheEnabled(false);
		return listItem;
	}

	public void setChangeListener(ScreenChangeListener listener) {
		this.changeListener = listener;
	}

	@Override
	protected void onContentChanged() {
		Cursor cursor = getCursor();
		// A null or closed cursor skips the listener call.
		if (cursor != null && !cursor.isClosed()) {
			if (changeListener != null) {
				changeListener.onDataChanged();
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// CursorAdapter's getView creates or reuses the row and calls bindView, so the holder for
		// this position already has its id when the code below runs.
		ConversationListItem listItem = (ConversationListItem) super.getView(position, convertView, parent);
		TransferState itemHolder = getItemHolder(position);
		// The holder is given the dimension-resource item height, and the height actually applied
		// is read back from getPercent further down.
		itemHolder.setProgress(this.itemHeight);
		listItem.setTag(Integer.valueOf(position));
		listItem.setScreenEnable(this.screenEnabled);
		if (deleteMode) {
			listItem.showIcon();
		} else {
			if (ConversationCursorAdapter.checkedPositions
					.get(Integer.valueOf(position))) {
				listItem.showDelBtnFast();
			} else {
				listItem.hitIcon();
			}
		}
		// A width of -1 is MATCH_PARENT. The zero height is replaced at once by the holder's
		// value.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, 0);
		params.height = itemHolder.getPercent();
		listItem.setLayoutParams(params);
		return listItem;
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
	}

	/**
	 * Every mode change turns the screen flag off until enableScreen is called again.
	 */
	public void setDeleteMode(boolean flag) {
		ConversationCursorAdapter.deleteMode = flag;
		this.screenEnabled = false;
	}

	public void enableScreen() {
		this.screenEnabled = true;
	}

	public TransferState getItemHolder(int position) {
		// A negative position yields null and creates no cache entry.
		if (position < 0) {
			return null;
		} else {
			TransferState itemHolder = (TransferState) itemCache
					.get(Integer.valueOf(position));
			if (itemHolder == null) {
				itemHolder = new TransferState(position);
				itemCache.put(Integer.valueOf(position), itemHolder);
			}
			return itemHolder;
		}
	}
}
