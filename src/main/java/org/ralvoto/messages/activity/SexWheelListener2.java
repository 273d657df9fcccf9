package org.ralvoto.messages.activity;

import android.util.Log;

import org.ralvoto.messages.wheel.OnWheelChangedListener;

final class SexWheelListener2 implements OnWheelChangedListener {

final  PersonalInfoActivity activity;

		SexWheelListener2(final PersonalInfoActivity personalInfoActivity) {
			activity = personalInfoActivity;
		}

		/**
		 * newValue indexes sexOptions directly, so the wheel range must match that array's length.
		 */
		@Override
		public final void onValueChanged(int newValue) {
			activity.sexEditValue.setText(activity.sexOptions[newValue]);
			activity.userInfo.setGender(activity.getSexGender(newValue));
			Log.i("alex", " newValue " + newValue);
		}
	}
