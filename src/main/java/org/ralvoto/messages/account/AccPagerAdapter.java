/*
 * Supplies the tab pager's fragments straight from activity.pages, so the page count and order
 * follow that list. getItemPosition makes the pager rebuild every page on notifyDataSetChanged.
 * For PublicChatFragment pages, instantiateItem also refreshes the tab title and the fragment's
 * room info.
 */
package org.ralvoto.messages.account;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import org.ralvoto.messages.acc.chat.PublicChatFragment;

/**
 * Pager adapter providing the tab pages of AccActivity.
 *
 */
public final class AccPagerAdapter extends FragmentStatePagerAdapter {

    final AccActivity activity;

    public AccPagerAdapter(AccActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        return activity.pages.size();
    }

    @Override
    public final Fragment getItem(int position) {
        // Positions past the end of pages return null instead of throwing.
        if (position < activity.pages.size()) {
            return activity.pages.get(position).getFragment();
        }

        return null;
    }

    @Override
    public final int getItemPosition(Object object) {
        // POSITION_NONE makes FragmentStatePagerAdapter treat every page as removed on
        // notifyDataSetChanged, so changes to pages appear in the pager.
        return POSITION_NONE;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);

        if (fragment instanceof PublicChatFragment) {
            // This runs only when the page has a title view. The title text is set, room info is
            // passed to the page's fragment, and the returned fragment is swapped for the page's
            // own fragment from getItem.
            if (activity.pages.get(position).getTitleView() != null) {
                activity.pages.get(position).getTitleView().setText(activity.pages.get(position).getText());

                if (activity.pages.get(position).getFragment() != null) {
                    ((PublicChatFragment) activity.pages.get(position).getFragment()).setRoomInfo(activity.eucId,
                            activity.pages.get(position).getName(), activity.pages.get(position).getTimestamp(),
                            activity.current_room_id, activity.current_contact_id, activity.pages.get(position).getSize());
                }

                fragment = getItem(position);
            }
        }

        return fragment;
    }
}
