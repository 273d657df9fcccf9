/*
 * Click handler that closes the given PersonalInfoActivity by calling finish().
 */
package org.ralvoto.messages.activity;

import android.view.View;

final class PersonalInfoCloseClickListener implements View.OnClickListener {
	final PersonalInfoActivity activity;

	PersonalInfoCloseClickListener(PersonalInfoActivity activity2) {
		this.activity = activity2;
	}

	public final void onClick(View v) {
		this.activity.finish();
	}
}
