/*
 * Click handler that clears the activity's isSaved flag and then calls unregisterJoinEcu on the
 * given PersonalInfoActivity.
 */
package org.ralvoto.messages.activity;

import android.view.View;

final class JoinEcuCancelClickListener implements View.OnClickListener {
	final PersonalInfoActivity activity;

	JoinEcuCancelClickListener(PersonalInfoActivity activity2) {
		this.activity = activity2;
	}

	public final void onClick(View v) {
		this.activity.isSaved = false;
		this.activity.unregisterJoinEcu();
	}
}
