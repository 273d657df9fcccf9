package org.ralvoto.messages.adapter;

/**
 * 内容改变监听器
 * 
 */

public interface ContentChangeListener
{
    /**
     * 内容改变，就执行该方法
     */
    void onContentChange();
}
