/*
 * Copies the toggle state into the user info: checked stores 1 through setSubscribeComment,
 * unchecked stores 0.
 */
package org.ralvoto.messages.activity;

import cn.belrotor.ioslikeui.IosLikeToggleButton;

final class PersonalInfoToggleListener implements IosLikeToggleButton.OnCheckedChangeListener {
	final PersonalInfoActivity activity;

	PersonalInfoToggleListener(PersonalInfoActivity activity2) {
		this.activity = activity2;
	}

	public final void onCheckedChanged(
			IosLikeToggleButton iosLikeToggleButton, boolean isChecked) {
		this.activity.userInfo.setSubscribeComment(isChecked

		? 1 : 0);
	}
}
