/*
 * Keeps the category buttons in step with paging. When a page is selected, the button for that
 * index is clicked in code, so the same handler runs as for a tap. Indexes 0 to 7 map to mask,
 * girl, boy, cute baby, pet, cartoon, landscape and aesthetic; any other index does nothing.
 */
package org.ralvoto.messages.activity;

import android.support.v4.view.ViewPager;

final class AvatarPageChangeListener implements ViewPager.OnPageChangeListener {
	final OnlineAvatarChooseActivity activity;

	private AvatarPageChangeListener(OnlineAvatarChooseActivity activity2) {
		this.activity = activity2;
	}

	// The byte argument only selects this package-visible overload.
	AvatarPageChangeListener(OnlineAvatarChooseActivity activity2, byte unused) {
		this(activity2);
	}

	public final void onPageScrollStateChanged(int arg1) {
	}

	public final void onPageScrolled(int arg1, float arg2, int arg3) {}

	/**
	 * For example, swiping to index 3 calls cuteBabyButton.performClick().
	 */
	public final void onPageSelected(int arg2) {

		if (arg2 == 1) {
			this.activity.girlButton.performClick();
		} else if (arg2 == 2) {
			this.activity.boyButton.performClick();
		} else if (arg2 == 3) {
			this.activity.cuteBabyButton.performClick();
		} else if (arg2 == 4) {
			this.activity.petButton.performClick();
		} else if (arg2 == 5) {
			this.activity.cartoonButton.performClick();
		} else if (arg2 == 6) {
			this.activity.landscapeButton.performClick();
		} else if (arg2 == 7) {
			this.activity.aestheticButton.performClick();
		} else if (arg2 == 0) {
			this.activity.maskButton.performClick();
		}
	}
}
