/*
 * Opens ContactDetailActivity from the owner's context when clicked. It passes the contact's size
 * field as a string extra named CONTACT_ID, so size 42 is sent as "42".
 */
package org.ralvoto.messages.widget;

import android.content.Intent;
import android.view.View;

import org.ralvoto.messages.activity.ContactDetailActivity;
import org.ralvoto.messages.contact.SpanInfo;

final class OpenContactClickListener implements View.OnClickListener {

	final MyKeyDetailItemView owner;
	final SpanInfo contact;

	OpenContactClickListener(MyKeyDetailItemView view, SpanInfo span) {
		owner = view;
		contact = span;
	}

	public void onClick(View v) {
		// open the contact detail for the contact
		Intent intent = new Intent(owner.context,
				ContactDetailActivity.class);
		intent.putExtra(
				"CONTACT_ID",
				String.valueOf(contact.size));
		owner.context.startActivity(intent);
	}
}
