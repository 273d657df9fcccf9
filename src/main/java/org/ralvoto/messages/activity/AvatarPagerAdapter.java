/*
 * Serves the activity's prebuilt pageViews to a ViewPager. The page count is the list size.
 * instantiateItem adds the view at that index to the pager and returns the view itself as the page
 * key, and destroyItem removes that same view. No pager state is saved or restored.
 */
package org.ralvoto.messages.activity;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

final class AvatarPagerAdapter extends PagerAdapter {
	final OnlineAvatarChooseActivity activity;

	private AvatarPagerAdapter(OnlineAvatarChooseActivity activity2) {
		this.activity = activity2;
	}

	// The byte argument only selects this package-visible overload.
	AvatarPagerAdapter(OnlineAvatarChooseActivity activity2, byte unused) {
		this(activity2);
	}

	public final int getCount() {
		return this.activity.pageViews.size();
	}

	/**
	 * The key object is the view itself, so comparing identity is enough.
	 */
	public final boolean isViewFromObject(View arg1, Object arg2) {
		return arg1 == arg2;
	}

	public final void startUpdate(View arg2) {
	}

	/**
	 * The container must be a ViewPager; the cast fails for any other parent.
	 */
	public final Object instantiateItem(View arg2, int arg3) {
		View v = (View) this.activity.pageViews.get(arg3);
		((ViewPager) arg2).addView(v);
		return v;
	}

	public final void destroyItem(View container, int position, Object object) {

		((ViewPager) container).removeView((View) this.activity.pageViews
				.get(position));
	}

	public final void finishUpdate(View arg2) {
	}

	public final Parcelable saveState() {
		return null;
	}

	public final void restoreState(Parcelable arg2, ClassLoader arg3) {
	}
}
