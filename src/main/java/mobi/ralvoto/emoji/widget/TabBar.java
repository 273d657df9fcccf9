/*
 * Lays out tab views in a horizontal row, keeps one of them selected, and stores tab labels for
 * lookup by tag. addTab appends a TabInfo's view as a child and its label to the tabs list. For
 * tabs added this way, child indexes and list indexes line up. Each added child gets a
 * TabClickListener holding its index, plus the shared focus listener. The first tab added becomes
 * selected.
 */
package mobi.ralvoto.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab bar for emoji keyboard, similar with {@link android.widget.TabWidget}.
 */
public class TabBar extends LinearLayout {

    /**
     * Holds TabInfo entries in the order they were added through addTab.
     */
    private final List tabs = new ArrayList(2);
    /**
     * -1 until the first addTab sets it to 0; setCurrentTab only stores indexes within the child
     * count.
     */
    int selectedTab = -1;
    private ColorResources tabChangedListener = null;
    private final View.OnFocusChangeListener focusListener = new TabBarFocusListener(this);

    public TabBar(Context context) {
        this(context, null);
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        setFocusable(true);
        setOnFocusChangeListener(focusListener);
        setFocusableInTouchMode(true);

        // The bar takes focus itself only when none of its tabs takes it.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Child draw order is the default order but with the selected view last.
        if (i == childCount - 1) {
            // Draws the selected tab last so it paints over its neighbours. Example: 4 children
            // with tab 1 selected give the drawing order 0, 2, 3, 1.
            return selectedTab;
        } else if (i >= selectedTab) {
            return i + 1;
        } else {
            return i;
        }
    }

    public View getChildTabViewAt(int index) {
        return getChildAt(index);
    }

    public int getTabCount() {
        return getChildCount();
    }

    @Override
    public void childDrawableStateChanged(View child) {
        // Redraws the bar when the selected tab's drawable state changes.
        if (getTabCount() > 0 && child == getChildTabViewAt(selectedTab)) {
            invalidate();
        }
        super.childDrawableStateChanged(child);
    }

    public void setCurrentTab(int index) {
        // Out-of-range indexes are ignored and the selection stays unchanged.
        if (index < 0 || index >= getTabCount()) {
            return;
        }

        // Requires selectedTab to name an existing child; addTab sets it to 0 before its first
        // call here.
        getChildTabViewAt(selectedTab).setSelected(false);
        selectedTab = index;
        getChildTabViewAt(selectedTab).setSelected(true);

        if (tabChangedListener != null) {
        	getCurrentTabTag();
        }
    }

    public void setCurrentTabByTag(String label) {
    	for (int position=0;position<tabs.size();position++) {
    		// The first tab whose label equals the argument is selected; if none matches, nothing
    		// changes.
    		if (((TabInfo) tabs.get(position)).getLabel().equals(label)) {
    			setCurrentTab(position);
    			break;
    		}
    	}
    }

    public TabInfo newTabSpec(String label) {
        return new TabInfo(this, label);
    }

    public void focusCurrentTab(int index) {
        final int oldTab = selectedTab;

        // set the current tab
        setCurrentTab(index);

        // if the tab changed, move the focus to the new tab
        if (oldTab != index) {
            // Focus moves only when the index differs from the previous selection.
            getChildTabViewAt(index).requestFocus();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        final int count = getTabCount();
        for (int i = 0; i < count; i++) {
            // The enabled state is pushed to every child tab.
            getChildTabViewAt(i).setEnabled(enabled);
        }
    }

    @Override
    public void addView(View child) {
        if (child.getLayoutParams() == null) {
            // The default params give each tab zero width and weight 1, so the tabs share the row
            // equally.
            final LayoutParams lp = new LayoutParams(0, LayoutParams.FILL_PARENT, 1.0f);
            lp.setMargins(0, 0, 0, 0);
            child.setLayoutParams(lp);
        }

        // Ensure you can navigate to the tab with the keyboard, and click it
        child.setFocusable(true);
        child.setClickable(true);

        super.addView(child);

        // The index is read after super.addView, so it is the new child's own position.
        final TabClickListener listener = new TabClickListener(this, getTabCount() - 1);
        child.setOnClickListener(listener);

        child.setOnFocusChangeListener(focusListener);
    }

    public void addTab(TabInfo tab) {
        if (tab.view == null) {
            // A TabInfo without a view is rejected before anything is added.
            throw new IllegalArgumentException("you must specify a view.");
        }

        addView(tab.view);

        tabs.add(tab);

        if (selectedTab == -1) {
            selectedTab = 0;
            this.setCurrentTab(selectedTab);
        }
    }

    public int getCurrentTab() {
        return selectedTab;
    }

    /**
     * @return the tag for the currently selected tab. Returns null if there are no tabs or no
     *         tab has been selected.
     */
    public String getCurrentTabTag() {
        if (selectedTab >= 0 && selectedTab < tabs.size()) {
            return ((TabInfo) tabs.get(selectedTab)).getLabel();
        }
        return null;
    }

    public void setOnTabChangedListener(ColorResources backgroundResources) {
        this.tabChangedListener = backgroundResources;
    }
}
