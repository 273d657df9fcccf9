/*
 * Observer whose change and invalidation callbacks only defer to the base DataSetObserver
 * behavior. The KeyListStateHelper passed to the constructor is kept in a final field.
 */
package org.ralvoto.messages.adapter;

import android.database.DataSetObserver;

/**
 * 适配器的数据集观察者
 * 
 */

final class AdapterDataObserver extends DataSetObserver
{

    final KeyListStateHelper adapter;

    /**
     * 创建AdapterDataObserver的实例
     * 
     * @param adapter
     *            键值列表适配器
     */
    AdapterDataObserver(KeyListStateHelper adapter)
    {
        this.adapter = adapter;
    }

    /**
     * 执行数据更改的方法
     */
    public final void onChanged()
    {
        super.onChanged();
    }

    /**
     * 如果数据修改无效的操作
     */
    public final void onInvalidated()
    {
        super.onInvalidated();
    }
}
