/*
 * Click handler that closes the given OnlineAvatarChooseActivity by calling finish().
 */
package org.ralvoto.messages.activity;

import android.view.View;

final class FinishClickListener2 implements View.OnClickListener {
	final OnlineAvatarChooseActivity activity;

	FinishClickListener2(OnlineAvatarChooseActivity activity2) {
		this.activity = activity2;
	}

	public final void onClick(View v) {
		this.activity.finish();
	}
}
