package org.ralvoto.messages.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Map;

import org.ralvoto.image.BitmapUtils;
import org.ralvoto.messages.acc.model.RoomOccupant;
import org.ralvoto.messages7.R;

/**
 * 所有visitor适配器
 * 
 */
public final class AllVisitorAdapter extends BaseAdapter
{

    private final Context context;

    private final Bitmap avatar;

    private final LayoutInflater inflater;

    private final ArrayList visitors;

    /**
     * Stays null until setStates is called, and bind receives it as it is.
     */
    private Map states;

    /**
     * The loaders fill the list on their own threads, so the list view reads the size it was last
     * told of, on the UI thread.
     */
    private int count;

    /**
     * 创建AllVisitorAdapter的实例
     * 
     * @param context
     *            上下文对象
     * @param visitors
     *            visitor数据获取对象
     */
    public AllVisitorAdapter(Context context, ArrayList visitors)
    {
        this.visitors = visitors;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // The placeholder avatar is decoded once here and shared by every row, so getView never
        // decodes a bitmap while scrolling.
        this.avatar = BitmapUtils.decodeResource(this.context.getResources(), R.drawable.euc_avatar);
    }

    /**
     * 获取Item数目的方法
     * 
     * @return item数目
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public final int getCount()
    {
        return count;
    }

    @Override
    public void notifyDataSetChanged()
    {
        count = visitors.size();
        super.notifyDataSetChanged();
    }

    /**
     * 根据指定position获取Item方法
     * 
     * @param position
     *            指定的position位置
     * @return null
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public final Object getItem(int position)
    {
        // Always null, so callers cannot fetch a visitor through the adapter; rows read the
        // visitors list directly in getView.
        return null;
    }

    /**
     * 根据指定position获取Item方法ID的方法
     * 
     * @param position
     *            指定的position位置
     * @return position
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public final long getItemId(int position)
    {
        // The id is only the row position, so it is not stable when the visitors list changes
        // order.
        return position;
    }

    /**
     * 获取指定posiiton的viewItem的方法
     * 
     * @param position
     *            item的位置
     * @param convertView
     *            重用价值的item视图
     * @return item视图
     * @see android.widget.Adapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View item;

        if (convertView == null)
        {
            // 如果Item为空，创建一个新的real view
            item = inflater.inflate(R.layout.all_visitor_list_item, parent, false);
        }
        else
        {
            // A recycled row still holds the previous visitor, so it is unbound before it is bound
            // again.
            item = convertView;
            ((AllVisitorListItem) item).unbind();
        }

        // Guards against the list shrinking between getCount and getView; such a row is returned
        // unbound.
        if (position < visitors.size())
        {
            // 初始化这个real view
            ((AllVisitorListItem) item).bind(context, (RoomOccupant) visitors.get(position), avatar, states);
        }

        return item;
    }

    /**
     * 设置Visitor联系人列表的方法
     * 
     * @param states
     *            联系人列表的HashMap对象
     */
    public final void setStates(Map states)
    {
        // The map is kept by reference and read only when a row is next bound, so a change shows
        // after the list redraws.
        this.states = states;
    }

}
