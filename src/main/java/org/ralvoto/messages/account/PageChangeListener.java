/*
 * Keeps the chat screen in step with the ViewPager when a page is selected. It selects the
 * matching tab, sets the input length limit for that page and prepares the page's fragment. Page 0
 * holds a RevelationFragment, page 1 uses the activity's public chat fragment, and pages 2 and up
 * are PublicChatFragment pages set up from their ChatItemHolder. Scroll callbacks are ignored.
 */
package org.ralvoto.messages.account;

import android.support.v4.view.ViewPager;
import android.text.InputFilter;

import org.ralvoto.messages.MessageConfig;
import org.ralvoto.messages.acc.chat.PublicChatFragment;
import org.ralvoto.messages.acc.chat.RevelationFragment;
import org.ralvoto.messages.acc.model.ChatItemHolder;

final class PageChangeListener implements ViewPager.OnPageChangeListener {

    final AccActivity activity;

    PageChangeListener(AccActivity as) {
        activity = as;
    }

    @Override
    public final void onPageScrollStateChanged(int i) {

    }

    @Override
    public final void onPageScrolled(int i, float f, int j) {
        
    }

    @Override
    public final void onPageSelected(int i) {
        
        // A selected index at or past the page count is ignored, which also guards the get calls
        // below.
        if(activity.pages.size() > i) {
            // The third argument is false here, where TabClickListener passes true for the same
            // call.
            AccActivity.selectTab(activity, i, false);
            if(i == 0) {
                RevelationFragment fragment = (RevelationFragment)((ChatItemHolder)activity.pages
                        .get(i)).getFragment();
                // The unread flag is consumed: the fragment is told whether it was set, then the
                // flag is reset so the next visit does not see it again.
                fragment.refreshIfNeeded(activity.revelationUnread.booleanValue());
                activity.revelationUnread = Boolean.valueOf(false);
                // Page 0 caps input at 140 characters and every other page uses the configured
                // maximum. The filter is therefore replaced on each page change.
                activity.messageInput.setFilters(new InputFilter[] {
                    new android.text.InputFilter.LengthFilter(140)
                });
            } else {
                activity.messageInput.setFilters(new InputFilter[] {
                    new android.text.InputFilter.LengthFilter(MessageConfig.getMaxMessageLength())
                });
            }
            // Pages 2 and up are set up from their own holder. For example, selecting page 3
            // passes the name, timestamp and size of pages.get(3) together with the current room
            // and contact ids.
            if(i > 1) {
                PublicChatFragment fragment = (PublicChatFragment)((ChatItemHolder)activity.pages
                        .get(i)).getFragment();
                fragment.setRoomInfo(activity.eucId, ((ChatItemHolder)activity.pages.get(i))
                        .getName(), ((ChatItemHolder)activity.pages.get(i)).getTimestamp(),
                        activity.current_room_id, activity.current_contact_id, ((ChatItemHolder)activity.pages.get(i))
                        .getSize());
            }
            // Page 1 is not a pager-owned fragment here; the activity's publicChatFragment gets
            // the room thread instead.
            if(i == 1)
                activity.publicChatFragment.setThread(activity.eucId, activity.nick, activity.current_room_id, activity.current_contact_id);
        }

    }

}
