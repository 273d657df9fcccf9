/*
 * Handles a profile response for the coins settings screen. A non-null response is parsed into a
 * CoinsInfo that is stored on the activity. A status of "success" passes the raw response to
 * updateCoins. Any other status shows a network error toast and may close the loading dialog.
 */
package org.ralvoto.messages.activity;

import android.widget.Toast;

import org.ralvoto.messages.auth.CoinsInfo;
import org.ralvoto.messages.auth.ProfileCallback;
import org.ralvoto.messages7.R;

final class CoinsSettingResponseListener implements ProfileCallback {
	final MyCoinsSettingActivity activity;

	CoinsSettingResponseListener(MyCoinsSettingActivity myCoinsSettingActivity) {
		this.activity = myCoinsSettingActivity;
	}

	@Override
	public void onProfileResult(String response) {
		// A null response is ignored: no toast is shown and loadDialog is left open.
		if (response != null) {
			activity.coinsInfo = new CoinsInfo(response);
			if ("success".equals(activity.coinsInfo.getStatus())) {
				MyCoinsSettingActivity.updateCoins(activity, response);
			} else {
				Toast.makeText(activity.getApplicationContext(), activity
						.getResources().getString(
								R.string.em_network_error_descrip),
						Toast.LENGTH_SHORT).show();
				// The dialog is dismissed and cleared only when loadDialog exists;
				// otherwise only the toast is shown.
				if (activity.loadDialog != null) {
					activity.loadDialog.dismiss();
					MyCoinsSettingActivity.clearLoadDialog(activity);
				}
			}
		}
	}
}
