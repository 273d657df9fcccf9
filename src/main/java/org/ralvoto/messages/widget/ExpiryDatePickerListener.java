/*
 * Turns the picked date into a UTC calendar, stores it as the key's expiry and shows it formatted
 * in the comment field.
 */
package org.ralvoto.messages.widget;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.GregorianCalendar;
import java.util.TimeZone;

final class ExpiryDatePickerListener implements DatePickerDialog.OnDateSetListener {
	final MyKeyDetailItemView view;

	ExpiryDatePickerListener(MyKeyDetailItemView itemView) {
		super();
		this.view = itemView;
	}

	@Override
	public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
		GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));

		// The picker's month is zero-based like Calendar's; hour and minute keep the UTC time at
		// which the calendar was created.
		calendar.set(year, month, dayOfMonth);
		this.view.key.setGExpiryDate(calendar);
		this.view.commentEdit.setText(MyKeyDetailItemView.formatDate(calendar));
	}
}
