package mobi.ralvoto.emoji.widget;

import android.support.v4.view.ViewPager;

/**
 * A PageChangeListener provides {@link #onPageScrolled(int, float, int)} callback
 * methods which are called during user interaction and animated transitions to
 * indicate changes in page position.
 */
public interface TabPageChangeListener extends ViewPager.OnPageChangeListener {
}
