package org.ralvoto.messages.adapter;

import android.content.Context;

import java.util.List;

import org.ralvoto.messages.contact.ThreadSummary;
import org.ralvoto.messages7.R;

/**
 * 多数据类型的adapter
 * 
 */
public final class LabeledArrayAdapter extends android.widget.ArrayAdapter
{
    public List items;

    /**
     * 构造函数，创建LabeledArrayAdapter的实例
     * 
     * @param context
     *            上下文对象
     * @param threadSummaries
     *            链接摘要信息
     * @param items
     *            recipient列表
     */
    public LabeledArrayAdapter(Context context, ThreadSummary[] threadSummaries, List items)
    {
        // A platform single-TextView layout is passed as the layout resource ArrayAdapter expects,
        // so the default getView inflates that layout.
        super(context, android.R.layout.simple_list_item_1, threadSummaries);
        // Kept by reference and public; it is not the adapter's own data, which is the
        // threadSummaries array.
        this.items = items;
    }

}
