/*
 * Supplies recipient suggestions from the contacts provider. runQueryOnBackgroundThread builds a
 * phone cursor and an email cursor for the typed text and merges them. bindView fills each row
 * with name, address and type label. convertToString turns a chosen row into the inserted text,
 * with name, contact id, label and number as Annotation spans over the whole string. bindView and
 * convertToString read columns by position, so both projections must keep the same column order.
 */
package org.ralvoto.messages.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony;
import android.text.Annotation;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import java.util.regex.Pattern;

import org.ralvoto.messages.voice.Contact;
import org.ralvoto.messages7.R;

public final class RecipientFilterAdapter extends ResourceCursorAdapter {

	private final Context context;
	private final ContentResolver contentResolver;

	public RecipientFilterAdapter(Context context) {
		super(context, R.layout.recipient_filter_item, null, false);
		
		this.context = context;
		
		contentResolver = context.getContentResolver();
	}

	/**
	 * Positions used elsewhere are 1 contact id, 2 type, 3 number, 4 label and 5 display name. The
	 * email projection mirrors this order so merged rows read alike.
	 */
	public static final String[] PHONE_PROJECTION = new String[] { Phone._ID,
			Phone.CONTACT_ID, Phone.TYPE, Phone.NUMBER, Phone.LABEL,
			Phone.DISPLAY_NAME, "data4" };

	public static final String[] EMAIL_PROJECTION = new String[] { Email._ID,
			Email.CONTACT_ID, Email.TYPE, Email.DATA, Email.LABEL,
			Email.DISPLAY_NAME_PRIMARY, "data4" };

	@Override
	public final CharSequence convertToString(Cursor cursor) {

		String contact = cursor.getString(3);

		// A row with no number or address yields an empty string that carries no annotations.
		if (contact == null) {
			return "";
		}

		// Removes every space, so " 138 0013 8000 " becomes "13800138000".
		contact = contact.trim().replace(" ", "");

		String name = cursor.getString(5);
		
		int type = cursor.getInt(2);
		String label = cursor.getString(4);
		final CharSequence displayLabel = Phone.getTypeLabel(
				context.getResources(), type, label);
		
		if (name == null) {
			name="";
		}
		
		// Commas become spaces, so "Doe, Jane" becomes "Doe Jane" and "A,B" becomes "A B".
		name = name.replace(", ", " ").replace(",", " ");

		String formatted = Contact.formatNumberAndName(contact, contact);
		formatted = formatted.replace("-", "");
		
		// Appends the name after a "<=>" separator unless the formatted text already contains one.
		// For example, formatted text "5550100" with name "Jane" becomes "5550100<=>Jane".
		if(formatted.indexOf("<=>")==-1){
			formatted+="<=>"+name;
		}
		
		final SpannableString out = new SpannableString(formatted);
		final int len = out.length();
		
		// When the contact has no name, the name annotation falls back to the space-stripped
		// number.
		if(!TextUtils.isEmpty(name)){
			out.setSpan(new Annotation("name", name), 0, len,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else{
			out.setSpan(new Annotation("name", contact), 0, len,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		String personId = cursor.getString(1);
		out.setSpan(new Annotation("person_id", personId), 0, len,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		out.setSpan(new Annotation("label", displayLabel.toString()), 0, len,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		out.setSpan(new Annotation("number", contact), 0, len,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return out;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {

		((TextView) view.findViewById(R.id.name)).setText(cursor.getString(5));

		((TextView) view.findViewById(R.id.number)).setText(cursor.getString(3));

		int type = cursor.getInt(2);
		String label = cursor.getString(4);

		final CharSequence displayLabel = Phone.getTypeLabel(
				this.context.getResources(), type, label);

		TextView vlabel = (TextView) view.findViewById(R.id.label);

		// Hides the label when it is empty or consists of a single no-break space (char 160).
		if ((displayLabel.length() == 0)
				|| ((displayLabel.length() == 1) && (displayLabel.charAt(0) == 160))) {

			vlabel.setVisibility(View.GONE);

		} else {
			// Email rows show a fixed email string instead of the label derived from phone type
			// codes.
			if (Telephony.Mms.isEmailAddress(cursor.getString(3))) {
				vlabel.setText(context.getResources().getText(R.string.em_tv_email_addres));
			} else {
				vlabel.setText(displayLabel);
			}
			vlabel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final Cursor runQueryOnBackgroundThread(CharSequence constraint1) {
		String constraint = null;
		if (constraint1 != null) {
			constraint = constraint1.toString();
		}
		Uri emailUri = Uri.withAppendedPath(Email.CONTENT_FILTER_URI,
				Uri.encode("%" + constraint));
		Cursor emailCursor = contentResolver.query(emailUri, EMAIL_PROJECTION,
				null, null, null);
		final String filterParam = constraint == null ? "" : constraint;
		// The pattern also matches an empty string, so empty or null input takes the digit branch.
		// Input "138" selects rows whose number or display name contains 138. Input "Jane" or
		// "+86" goes through the phone filter URI instead.
		final boolean isNumber = Pattern.compile("[0-9]*").matcher(filterParam)
				.matches();
		Cursor phoneCursor;
		if (isNumber) {
			String str = "data1 like '%" + filterParam + "%' or display_name like '%" + filterParam + "%'";
			phoneCursor = this.contentResolver.query(Phone.CONTENT_URI,
					PHONE_PROJECTION, str, null, null);
		} else {
			Uri phoneUri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI,
					Uri.encode(filterParam));
			phoneCursor = this.contentResolver.query(phoneUri,
					PHONE_PROJECTION, null, null, null);
		}
		// Phone rows come before email rows in the merged result.
		return new MergeCursor(new Cursor[] { phoneCursor, emailCursor });
	}

}
