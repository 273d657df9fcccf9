/*
 * On click, trims the given field's text, shows the loading dialog, sets isSaved, and uploads the
 * personal info with the user's room jid and that text.
 */
package org.ralvoto.messages.activity;

import android.view.View;
import android.widget.EditText;

import org.ralvoto.messages7.R;

final class PersonalInfoSaveClickListener implements View.OnClickListener {
	final PersonalInfoActivity activity;
	final EditText text;

	PersonalInfoSaveClickListener(PersonalInfoActivity activity2,
			EditText editText) {
		this.activity = activity2;
		this.text = editText;
	}

	public final void onClick(View v) {
		String passwd = this.text.getText().toString().trim();
		this.activity.loadingDialog.show(this.activity.getResources()
				.getString(R.string.appdownload_loading));
		this.activity.isSaved = true;
		this.activity.uploadPersonalInfo(this.activity.userInfo.getMucJid(),
				passwd);
	}
}
