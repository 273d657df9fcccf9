/*
 * Dispatches taps on the contact-details actions by view id: call, send an SMS, create a contact,
 * or add to an existing one, each using the activity's phoneNumber. Sharing a vCard goes through
 * the activity's static helper instead. Taps on any other id are ignored.
 */
package org.ralvoto.messages.activity;

import android.view.View;

import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages7.R;

final class ContactsDetailsClickListener implements View.OnClickListener {
	final SmsContactsDetailsActivity activity;
	
	ContactsDetailsClickListener(SmsContactsDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call_text_view:
			MessageUtils.callNumber(activity,
					activity.phoneNumber);
			break;
		case R.id.send_sms_text_view:
			MessageUtils.openSmsApp(activity, activity.phoneNumber);
			break;
		case R.id.new_contacts_text_view:
			MessageUtils.createContact(activity,
					activity.phoneNumber);
			break;
		case R.id.add_existing_text_view:
			MessageUtils.pickContact(activity, activity.phoneNumber);
			break;
		case R.id.share_text_view:
			SmsContactsDetailsActivity.shareContactVcard(activity);
			break;
		}
	}

}
