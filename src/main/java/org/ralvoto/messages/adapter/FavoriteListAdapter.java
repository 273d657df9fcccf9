/*
 * Cursor-backed adapter that inflates favorite_list_item rows and binds each row to a Conversation
 * read from the cursor. It keeps one TransferState per position. getView lets CursorAdapter call
 * newView and bindView, then sets the row's tag, screen flag, icon or delete-button look and
 * height from that position's state. The static showIcons and deleteFlags decide the row look for
 * every instance. Content changes go to a ContentChangeListener only while an open cursor is set.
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

import org.ralvoto.messages.util.TransferState;
import org.ralvoto.messages.voice.Conversation;
import org.ralvoto.messages7.R;

/**
 * 收藏列表适配器
 * 
 */
public final class FavoriteListAdapter extends android.widget.CursorAdapter implements AbsListView.RecyclerListener
{

    private final Context context;

    private final Handler handler;

    private final LayoutInflater inflater;

    /**
     * Static, so one value is shared by every FavoriteListAdapter instance and can be set from
     * anywhere.
     */
    public static boolean selectMode = false;

    private ContentChangeListener contentListener;

    /**
     * Maps cursor position to TransferState. getItemState fills it on demand, and nothing here
     * removes entries, so a position keeps the same state across rebinds.
     */
    private final SparseArray itemStates = new SparseArray(10);

    /**
     * Passed to every row in getView. freezeScreen sets it true and setShowIcons sets it back to
     * false.
     */
    private boolean isScreenEnable = false;

    /**
     * Static and shared by all instances; when true, every row shows its icon, ahead of any delete
     * flag.
     */
    public static boolean showIcons = false;

    /**
     * Static map from position to whether that row shows its delete button; it is read only when
     * showIcons is false.
     */
    public static SparseBooleanArray deleteFlags = new SparseBooleanArray(10);;

    /**
     * 创建收藏列表适配器的实例
     * 
     * @param context
     *            上下文对象
     * @param handler
     *            handler对象
     */
    public FavoriteListAdapter(Context context, Handler handler)
    {
        // With autoRequery false, CursorAdapter registers a content observer instead of
        // requerying, so cursor changes arrive at onContentChanged below. The cursor stays null
        // until changeCursor is called.
        super(context, null, false);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.handler = handler;
    }

    /**
     * 绑定视图
     * 
     * @param item
     *            item视图
     * @param context
     *            上下文对象
     * @param cursor
     *            数据游标
     * @see android.widget.CursorAdapter#bindView(android.view.View,
     *      android.content.Context, android.database.Cursor)
     */
    @Override
    public final void bindView(View item, Context context, Cursor cursor)
    {
        // Views that are not FavoriteListItem are left unbound.
        if (item instanceof FavoriteListItem)
        {
            FavoriteListItem item_ = (FavoriteListItem) item;

            Conversation conv = Conversation.from(context, cursor);
            // The read flag is stored under cursor.getPosition, the same key getView uses, before
            // the row is bound.
            getItemState(cursor.getPosition()).setRead(conv.isRead());
            item_.bind(context, conv, this.handler);
        }
    }

    /**
     * 把item回收到Recycler里，节约了创建与销毁view的资源开销。
     * 
     * @param view
     *            item视图
     * @see android.widget.AbsListView.RecyclerListener#onMovedToScrapHeap(android.view.View)
     */
    public final void onMovedToScrapHeap(View view)
    {
        ((FavoriteListItem) view).unbind();
    }

    /**
     * 创建Item视图
     * 
     * @param context
     *            上下文对象
     * @param cursor
     *            游标对象
     * @param parent
     *            父视图对象
     * @return create a new view
     * @see android.widget.CursorAdapter#newView(android.content.Context,
     *      android.database.Cursor, android.view.ViewGroup)
     */
    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        View view = this.inflater.inflate(R.layout.favorite_list_item, parent, false);
        view.setWillNotCacheDrawing(true);
        view.setDrawingCacheEnabled(false);
        return view;
    }

    /**
     * 设置Content改变监听器
     * 
     * @param listener
     *            内容改变监听器
     */
    public final void setContentListener(ContentChangeListener listener)
    {
        this.contentListener = listener;
    }

    /**
     * 如果内容改变，执行监听器的方法
     */
    @Override
    protected final void onContentChanged()
    {
        Cursor cursor = getCursor();
        // This override replaces CursorAdapter's own handling. Nothing is requeried here; the
        // change is only passed on when a cursor is set and still open and a listener exists, and
        // is otherwise dropped.
        if (cursor != null && !cursor.isClosed() && this.contentListener != null)
        {
            this.contentListener.onContentChange();
        }
    }

    /**
     * 获取指定position的item视图
     * 
     * @param position
     *            item的位置
     * @param convertView
     *            重用valuable的item视图
     * @param parent
     *            父视图
     * @return item视图
     * @see android.widget.CursorAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        // super.getView calls newView when convertView is null, then bindView. The cast assumes
        // the inflated layout root is a FavoriteListItem.
        FavoriteListItem item = (FavoriteListItem) super.getView(position, convertView, parent);

        TransferState itemState = getItemState(position);
        // Each getView resets the position's progress to the conversation item height dimension
        // before its height is read below.
        itemState.setProgress(this.context.getResources().getDimensionPixelSize(R.dimen.conversation_list_item_height));

        item.setTag(Integer.valueOf(position));
        item.setScreenEnable(this.isScreenEnable);

        // Row look priority: showIcons first, then the row's delete flag, otherwise icons are
        // hidden. Example: with showIcons false and deleteFlags true at 3, row 3 shows its delete
        // button at once.
        if (showIcons)
        {
            item.showIcon();
        }
        else if (deleteFlags.get(Integer.valueOf(position).intValue()))
        {
            item.showDelBtnFast();
        }
        else
        {
            item.hitIcon();
        }

        // A width of -1 is MATCH_PARENT. The height of 0 is replaced at once by the state's
        // getPercent value.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(-1, 0);
        lp.height = itemState.getPercent();
        item.setLayoutParams(lp);

        return item;
    }

    /**
     * 改变游标
     * 
     * @param cursor
     *            游标对象
     * @see android.widget.CursorAdapter#changeCursor(android.database.Cursor)
     */
    public final void changeCursor(Cursor cursor)
    {
        super.changeCursor(cursor);
    }

    /**
     * 设置显示图标方法
     * 
     * @param showIcons
     *            是否显示图标
     */
    public final void setShowIcons(boolean showIcons)
    {
        FavoriteListAdapter.showIcons = showIcons;
        // Switching icon mode also clears the flag set by freezeScreen; rows pick this up on their
        // next getView.
        this.isScreenEnable = false;
    }

    /**
     * 冻结屏幕的方法
     */
    public final void freezeScreen()
    {
        this.isScreenEnable = true;
    }

    /**
     * 获取ItemState的方法
     * 
     * @param position
     *            item位置
     * @return 指定位置的ItemState对象
     */
    public final TransferState getItemState(int position)
    {
        // A negative position returns null and stores nothing, so callers must allow for null.
        if (position < 0)
        {
            return null;
        }

        TransferState itemState = (TransferState) this.itemStates.get(position);

        // The first request for a position creates a TransferState built with that position; later
        // calls return that same object.
        if (itemState == null)
        {
            itemState = new TransferState(position);
            this.itemStates.put(position, itemState);
        }
        return itemState;
    }

}
