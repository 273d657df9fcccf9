package org.ralvoto.messages.widget;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

/*******************************************************************************
 * Listener for a date set event.
 * 
 ******************************************************************************/
final class ContactDateSetListener implements DatePickerDialog.OnDateSetListener {

	/** contact detail item view entity */
	final FmContactDetailItemView owner;
	
	/**
	 * Constructor with single parameter
	 * 
	 * @param itemView
	 *            FmContactDetailItemView entity
	 */
	ContactDateSetListener(FmContactDetailItemView itemView) {
		owner = itemView;
	}

	/**
	 * monthOfYear is zero-based as the picker reports it, which matches Calendar.MONTH, so no
	 * adjustment is needed.
	 */
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		owner.calendar.set(Calendar.YEAR, year);
		owner.calendar.set(Calendar.MONTH, monthOfYear);
		owner.calendar.set(Calendar.DATE, dayOfMonth);

		// The formatted date replaces the field text, so editText1 always reflects the calendar
		// after a pick.
		owner.editText1.setText(FmContactDetailItemView.formatDate(owner.calendar));
	}

}
