/*
 * Applies a visibility change after an animation on part of a FavoriteListItem finishes. The view
 * that gets the visibility depends on which view was animated. For the right layout, the detail
 * button changes and the time view is laid out again. For the left head layout, the edit image
 * changes. Any other view changes itself.
 */
package org.ralvoto.messages.adapter;

import android.view.View;
import android.view.animation.Animation;

/**
 * 收藏动画结束的监听器
 * 
 */

final class FavoriteAnimationEndListener implements Animation.AnimationListener
{
    final FavoriteListItem item;
    final View view;
    final int visibility;

    /**
     * 创建FavoriteAnimationEndListener的实例
     * 
     * @param item
     *            收藏条目对象
     * @param view
     *            view对象
     * @param visibility
     *            视图visibility
     */

    FavoriteAnimationEndListener(FavoriteListItem item, View view, int visibility)
    {
        this.item = item;
        this.view = view;
        this.visibility = visibility;
    }

    /**
     * 开始播放动画
     * 
     * @param animation
     *            待播放是对象
     */
    public final void onAnimationStart(Animation animation)
    {
    }

    /**
     * 重复播放动画
     * 
     * @param animation
     *            待播放的动画对象
     */
    public final void onAnimationRepeat(Animation animation)
    {
    }

    /**
     * 结束动画
     * 
     * @param animation
     *            待播放的动画对象
     */
    public final void onAnimationEnd(Animation animation)
    {
        if (this.view == this.item.rightLayout)
        {
            this.item.detailButton.setVisibility(this.visibility);
            this.item.layoutTimeView();
        }
        else if (this.view == this.item.leftHeadLayout)
        {
            this.item.editImage.setVisibility(this.visibility);
        }
        else
        {
            this.view.setVisibility(this.visibility);
        }
        // The animation is cleared after the visibility change, so the finished animation does not
        // stay attached to the view.
        this.view.clearAnimation();
    }
}
