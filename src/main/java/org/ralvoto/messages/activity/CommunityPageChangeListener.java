/*
 * Keeps the category radio buttons in step with the pager. Selecting a page performs a click on
 * the radio button at the same index, so radioButtons needs an entry for every page position.
 * Scroll callbacks are ignored.
 */
package org.ralvoto.messages.activity;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

final class CommunityPageChangeListener implements ViewPager.OnPageChangeListener {
	final AllCommunitiesActivity activity;
	
	CommunityPageChangeListener(AllCommunitiesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {

		((RadioButton) activity.radioButtons.get(position)).performClick();
	}
}
