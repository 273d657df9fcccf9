/*
 * Supplies a ViewPager with the views held in the activity's pageViews list. Each page object is
 * the view itself: it is added on instantiate and removed by index on destroy, so isViewFromObject
 * compares by identity. No pager state is saved or restored.
 */
package org.ralvoto.messages.activity;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

final class AllCommunitiesPagerAdapter extends PagerAdapter {
	final AllCommunitiesActivity activity;
	
	AllCommunitiesPagerAdapter(AllCommunitiesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView(activity.pageViews.get(position));
	}

	@Override
	public void finishUpdate(View arg0) {

	}

	@Override
	public int getCount() {
		// The count reads pageViews live, so the pager only notices list changes after
		// notifyDataSetChanged.
		return activity.pageViews.size();
	}

	@Override
	public Object instantiateItem(View collection, int position) {

		View v = activity.pageViews.get(position);
		((ViewPager) collection).addView(v);
		return v;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {

	}

}
