/*
 * Runs the about screen's list actions: each tap reads the row's SettingInfo id, compares it
 * case-insensitively against fixed ids and runs the matching branch. Ids that match no branch do
 * nothing. Most branches call AboutActivity helpers or start another activity. The version row
 * keeps its tap history in the activity's clickTimes array.
 */
package org.ralvoto.messages.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.SettingInfo;

import org.ralvoto.messages.util.ConnectionSettings;
import mobi.ralvoto.guide.Guide_Activity;
import org.ralvoto.about.AboutUs;

/**
 * Clicked listener.
 */

final class AboutItemClickListener implements AdapterView.OnItemClickListener {
	final AboutActivity activity;

	AboutItemClickListener(AboutActivity activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView<?> listView, View view, int index,
			long arg3) {
		SettingInfo settingInfo =(SettingInfo)listView.getItemAtPosition(index);
		String id = settingInfo.getId();

		if ("update".equalsIgnoreCase(id)) {
			AboutUs au = new AboutUs(activity);
			au.cancel();
			au.checkUpdate();
		}
		else if ("share".equalsIgnoreCase(id)) {
			AboutActivity.shareApp(activity);
		}
		else if ("feedback".equalsIgnoreCase(id)) {
			AboutActivity.openUserFeedback(activity);
		}
		else if ("validation".equalsIgnoreCase(id)) {
			ConnectionSettings.getInstance(activity).setLicensed(false);
		}
		else if ("more_ralvoto_apps".equalsIgnoreCase(id)) {
			new AboutUs(activity).openWebPage();
		}
		else if ("version".equalsIgnoreCase(id)) {
			// Shifts the tap history left and records this tap last, so clickTimes[0] is the
			// oldest of the last clickTimes.length taps. Build info shows when that tap is within
			// 500 ms of now. For example, with length 3 and taps at 1000, 1200 and 1400 ms,
			// clickTimes[0] is 1000, which is at least 1400 - 500, so the info appears.
			System.arraycopy(activity.clickTimes, 1, activity.clickTimes, 0, activity.clickTimes.length - 1);
			activity.clickTimes[activity.clickTimes.length - 1] = SystemClock.uptimeMillis();

			if (activity.clickTimes[0] >= SystemClock.uptimeMillis() - 500) {
				AboutActivity.showBuildInfo(activity);
			}
		}
		else if ("user_guide".equalsIgnoreCase(id)) {
			activity.startActivity(new Intent(activity, Guide_Activity.class));
		}
		else if ("copyright".equalsIgnoreCase(id)) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse("http://m.ralvoto.org");
			intent.setData(content_url);
			// startActivity throws when no app handles the VIEW intent, and the catch keeps that
			// failure inside this handler.
			try {
				activity.startActivity(intent);
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}
}
