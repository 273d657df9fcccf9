package org.ralvoto.messages.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.PhoneStores;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages7.R;
import org.robolectric.Robolectric;

/** Job 16: the details of a number (from a message) show it and offer call, SMS and new contact. */
@RunWith(AppTestRunner.class)
public class NumberDetailsTest {

	@Test
	public void detailsOfANumberLeadToItsActions() {
		PhoneStores.register();
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		MessageUtils.openContactDetail(screen, "tel:+15550005555");
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(SmsContactsDetailsActivity.class.getName(), open.getComponent().getClassName());
		SmsContactsDetailsActivity details = Robolectric.buildActivity(SmsContactsDetailsActivity.class, open).setup().get();
		assertEquals("+15550005555", ((TextView) details.findViewById(R.id.top_name_text)).getText().toString());

		details.findViewById(R.id.call_text_view).performClick();
		Intent call = shadowOf(details).getNextStartedActivity();
		assertNotNull(call);
		assertEquals("tel:+15550005555", call.getDataString());

		details.findViewById(R.id.send_sms_text_view).performClick();
		Intent sms = shadowOf(details).getNextStartedActivity();
		assertNotNull(sms);
		assertEquals("smsto:+15550005555", sms.getDataString());

		details.findViewById(R.id.new_contacts_text_view).performClick();
		Intent add = shadowOf(details).getNextStartedActivity();
		assertNotNull(add);
		assertEquals(ContactDetailActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("+15550005555", add.getStringExtra("phone"));
	}
}
