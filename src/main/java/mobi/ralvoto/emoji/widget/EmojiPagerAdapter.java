/*
 * Feeds the ViewPager one EmojiPage per tab and supplies tab icons to the indicator. Pages are
 * inflated on first request, given their group name and the shared selection listener, and cached
 * by position. destroyItem therefore only removes a page from the container, and a later
 * instantiateItem reuses it with its data. The keyboard calls reloadPages and releasePages on this
 * cache. The indicator calls onTabSelected so the recent page refreshes when its tab is chosen.
 */
package mobi.ralvoto.emoji.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import mobi.ralvoto.emoji.EmojiArrayIds;
import mobi.ralvoto.emoji.ResourceDrawables;

/**
 * An adapter for emoji pages.
 */
public final class EmojiPagerAdapter extends PagerAdapter implements TabIconProvider {
    /**
     * Parallel arrays indexed by page position: position 0 is the recent tab, and both arrays have
     * TAB_COUNT entries.
     */
    private static final int[] tabIcons = {
            ResourceDrawables.recentTabIcon, ResourceDrawables.peopleTabIcon,
            ResourceDrawables.objectsTabIcon, ResourceDrawables.natureTabIcon,
            ResourceDrawables.placesTabIcon, ResourceDrawables.symbolsTabIcon,
            ResourceDrawables.smileyTabIcon};
    private static final String[] tabNames = {
            EmojiKeyboard.TAB_RECENT, EmojiKeyboard.TAB_PEOPLE, EmojiKeyboard.TAB_OBJECTS,
            EmojiKeyboard.TAB_NATURE, EmojiKeyboard.TAB_PLACES, EmojiKeyboard.TAB_SYMBOLS,
            EmojiKeyboard.TAB_SMILEY};

    private Context context = null;
    private int tabCount = 0;
    EmojiKeyboard keyboard = null;

    /**
     * Keyed by page position, and read and written only inside synchronized blocks on this
     * adapter.
     */
    private final SparseArray pages = new SparseArray();

    /**
     * Kept so onTabSelected can refresh recent data without searching the cache.
     */
    EmojiPage recentPage;
    /**
     * One listener instance is shared by every page this adapter inflates.
     */
    OnEmojiIconClickListener emojiListener = new EmojiSelectionListener(this);

    public EmojiPagerAdapter(Context context, EmojiKeyboard keyboard) {
        this.context = context;
        tabCount = EmojiKeyboard.TAB_COUNT;
        this.keyboard = keyboard;
    }

    @Override
    public final int getCount() {
        return tabCount;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
        viewGroup.removeView((View) object);
    }

    public final void onTabSelected(int tabIndex) {
        // reload data for recent tab.
        if (tabIndex == 0 && recentPage != null) {
            recentPage.loadRecentTabData();
        }
    }

    @Override
    public final Object instantiateItem(ViewGroup viewGroup, int position) {
        synchronized (this) {
            EmojiPage page = (EmojiPage) pages.get(position);
            // A cached page is reused as it is; its group data was set when it was first inflated.
            if (page == null) {
                page = (EmojiPage) LayoutInflater.from(context)
                        .inflate(EmojiArrayIds.emojiArrayId, viewGroup, false);
                String tabName = tabNames[position];
                if (EmojiKeyboard.TAB_RECENT.equals(tabName)) {
                    recentPage = page;
                }
                // setEmojiGroupName needs the grid found in the page's onFinishInflate, which has
                // already run during inflation.
                page.setEmojiGroupName(tabName);
                page.setOnEmojiIconClickListener(emojiListener);
                pages.put(position, page);
            }
            page.requestFocus();
            viewGroup.addView(page);
            return page;
        }
    }

    /**
     * Reload all created emoji pages.
     */
    public final void reloadPages() {
        synchronized (this) {
            // Looks up keys 0 through size()-1 and skips nulls. Each page found notifies its grid
            // adapter so the grid redraws.
            int count = pages.size();
            for (int index = 0; index < count; index++) {
                EmojiPage page = (EmojiPage) pages.get(index);
                if (page != null) {
                    page.reload();
                }
            }
        }
    }

    /**
     * Recycle all created emoji pages.
     */
    public final void releasePages() {
        synchronized (this) {
            // Uses the same key walk as reloadPages; each page found drops its icon drawables.
            int count = pages.size();
            for (int index = 0; index < count; index++) {
                EmojiPage page = (EmojiPage) pages.get(index);
                if (page != null) {
                    page.releaseView();
                }
            }
        }
    }

    @Override
    public final int getTabIcon(int position) {
        // Throws ArrayIndexOutOfBoundsException for positions outside 0 to 6.
        return tabIcons[position];
    }
}
