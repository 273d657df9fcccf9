/*
 * Writes the date chosen in a DatePickerDialog into the item view's calendar, then shows it in the
 * view's first edit field, formatted by ContactDetailItemView.formatDate.
 */
package org.ralvoto.messages.widget;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class DateSetListener implements DatePickerDialog.OnDateSetListener {
	final ContactDetailItemView itemView;

	DateSetListener(ContactDetailItemView view) {
		itemView = view;		
	}

	@Override
	public final void onDateSet(DatePicker datepicker, int year, int month, int day) {
		// Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH
		this.itemView.calendar.set(1, year);
		// The picker gives the month zero-based, as Calendar's month field expects, so it is
		// stored unchanged.
		this.itemView.calendar.set(2, month);
		this.itemView.calendar.set(5, day);
		this.itemView.firstEdit.setText(ContactDetailItemView.formatDate(this.itemView.calendar));
	}
}
