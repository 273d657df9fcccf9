package org.ralvoto.messages.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class IosListOnClickListener implements AdapterView.OnItemClickListener {

	final MePageSettingActivity activity;

	IosListOnClickListener(MePageSettingActivity activity2) {
		activity = activity2;
	}

	/**
	 * Every row opens EMessageSettingActivity; the position and id are ignored.
	 */
	public final void onItemClick(AdapterView adapterview, View view, int i, long l) {

		Intent intent = new Intent(activity, EMessageSettingActivity.class);
		activity.startActivity(intent);
	}
}
