/*
 * Shows one icon tab per pager page in a horizontally scrolling row, and keeps the selected tab,
 * the ViewPager's page and the scroll position in step. setViewPager registers this view as the
 * pager's page change listener and builds the tabs from the adapter. Page changes arrive through
 * onPageSelected and tab clicks through TabPageIndicatorClickListener; both end in setCurrentItem.
 * setCurrentItem casts the adapter to EmojiPagerAdapter, so only that adapter can be bound. It
 * also posts a ScrollToTabRunnable that scrolls the row toward the selected tab.
 */
package mobi.ralvoto.emoji.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import mobi.ralvoto.emoji.EmojiStringIds;
import mobi.ralvoto.emoji.ResourceDrawables;
import mobi.ralvoto.emoji.util.ScreenMetrics;

/**
 * A tab view to show all emoji categories.
 */
public class TabPageIndicator extends HorizontalScrollView implements TabPageChangeListener {

    /**
     * The latest pending scroll request; it is replaced on each selection and posted again on
     * attach.
     */
    Runnable scrollRunnable;
    ViewPager viewPager;
    /**
     * Outside listener that receives the pager events this view forwards, because this view
     * occupies the pager's own listener slot.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private final LinearLayoutWithDividers tabContainer;
    private int currentIndex;
    TabSelectedListener reselectedListener;
    /**
     * One click listener instance shared by every tab built in notifyDataSetChanged.
     */
    private final View.OnClickListener tabClickListener = new TabPageIndicatorClickListener(this);

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);

        // Tabs live in this container rather than in the scroll view directly, because a
        // HorizontalScrollView holds a single child.
        tabContainer = new LinearLayoutWithDividers(context);

        addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.FILL_PARENT));
    }

    /**
     * Set a listener to invoke when a tab is clicked.
     *
     */
    public void setOnTabReselectedListener(TabSelectedListener listener) {
        reselectedListener = listener;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exact width makes the content fill the viewport. When that width changes, the current
        // tab is selected again so the scroll runnable is posted anew.
        boolean lockedExpanded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
        setFillViewport(lockedExpanded);

        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();

        if (lockedExpanded && oldWidth != newWidth) {
            // Recenter the tab display if we're at a new (scrollable) size.
            setCurrentItem(currentIndex);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A scroll posted before attachment is posted again once the view is in a window;
        // detaching cancels it.
        if (scrollRunnable != null) {
            post(scrollRunnable);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Brings the tabs into step with swipes before passing the event on.
        setCurrentItem(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    public void setViewPager(ViewPager pager) {
        // Rebinding the same pager does nothing; a different previous pager stops sending its
        // events to this view.
        if (this.viewPager == pager) {
            return;
        }
        if (this.viewPager != null) {
            this.viewPager.setOnPageChangeListener(null);
        }
        final PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) {
            // The tabs are built from the adapter, so the adapter must be set on the pager first.
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        this.viewPager = pager;
        pager.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        tabContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        TabIconProvider iconProvider = null;
        if (adapter instanceof TabIconProvider) {
            iconProvider = (TabIconProvider) adapter;
        }

        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Without an icon provider each tab gets resource id 0.
            int drawableId = 0;
            if (iconProvider != null) {
                drawableId = iconProvider.getTabIcon(i);
            }
            TabView view = new TabView(this, getContext());
            view.index = i;
            view.setFocusable(true);
            view.setClickable(true);
            view.setOnClickListener(tabClickListener);
            view.setImageResource(drawableId);
            view.setBackgroundResource(ResourceDrawables.tabBackground);
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.FILL_PARENT);
            // The tab height is the sum of two dimension resources.
            int height = getContext().getResources().getDimensionPixelSize(
                    EmojiStringIds.emojiSecondaryStringId)
                    + getContext().getResources().getDimensionPixelSize(
                            EmojiStringIds.emojiPrimaryStringId);
            lp.height = height;
            // The width fits eight tabs plus seven 1 px margins across the short side. For a 1080
            // px short side: (1080 - 7) / 8 = 134 px, so the seven tabs span 7 × 135 = 945 px.
            int w = (ScreenMetrics.getShortSide(getContext()) - 7) / 8;
            lp.width = w;
            lp.rightMargin = 1;
            lp.gravity = Gravity.CENTER;
            view.setLayoutParams(lp);
            tabContainer.addView(view);
        }
        // An index greater than the new count drops to the last tab, and reselecting it then syncs
        // the pager and the tabs.
        if (currentIndex > count) {
            currentIndex = count - 1;
        }
        setCurrentItem(currentIndex);
        requestLayout();
    }

    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // The initial position is applied after the tabs have been rebuilt.
        setCurrentItem(initialPosition);
    }

    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        currentIndex = item;

        // onTabSelected runs before the page changes, so the recent page refreshes as its tab is
        // selected.
        EmojiPagerAdapter pagerAdapter = (EmojiPagerAdapter) viewPager.getAdapter();
        pagerAdapter.onTabSelected(item);

        viewPager.setCurrentItem(item);

        final int childCount = tabContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = tabContainer.getChildAt(i);
            // Every tab gets its selected state, but only the matching one schedules a scroll. It
            // first cancels any pending scroll so the latest selection wins. An index with no
            // matching tab selects none and schedules nothing.
            final boolean isSelected = (i == item);
            child.setSelected(isSelected);
            if (isSelected) {
                final View selectedChild = tabContainer.getChildAt(item);
                if (scrollRunnable != null) {
                    removeCallbacks(scrollRunnable);
                }
                scrollRunnable = new ScrollToTabRunnable(this, selectedChild);
                post(scrollRunnable);
            }
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Register outside page listeners here; setting one directly on the pager would replace
        // this view as its listener.
        pageChangeListener = listener;
    }
}
