/*
 * Shows a details screen for one phone number or email address, with rows to call, send a message,
 * add a new or existing contact, and share. The number comes from the launching intent. init wires
 * every row to one shared listener and sizes the layout from IosLikeConstant values.
 * exportContactVcard writes a .vcf file, and shareContactVcard reuses its location.
 * onActivityResult chains the add-to-existing-contact flow and closes the screen once the address
 * is found in contacts.
 */
package org.ralvoto.messages.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.ralvoto.messages.contact.MessageItem;
import org.ralvoto.messages.contact.MessageRecord;
import org.ralvoto.messages.util.ContactHelper;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages7.R;

/**
 * [Ralvoto Messages] Contact Details Settings Activity.
 */

public class SmsContactsDetailsActivity extends AbsSettingsActivity{
	
	/**
	 * Intent extra holding the number to show. When it is absent, the number is read from the name
	 * text view instead.
	 */
	public static final String KEY_NUMBER = "number";

	// export contact path
			String exportPath;
	private TextView shareBottomLine;
	private TextView addBottomLine;
	private TextView contactBottomLine;
	private TextView smsBottomLine;
	private TextView callBottomLine;
	private LinearLayout bottomLayout;
	private LinearLayout detailCenterLayout;
	private TextView topNameText;
	private TextView callTextView;
	private TextView sendSmsTextView;
	private TextView newContactsTextView;
	private TextView addExistingTextView;
	private TextView shareTextView;

	private MessageItem contactInfo;
	
	/**
	 * One listener instance serves all five action rows set up in init.
	 */
	private final View.OnClickListener clickListener= new ContactsDetailsClickListener(this);

	/**
	 * Starts empty and is replaced in a(). It names the exported file and is the address looked up
	 * in onActivityResult.
	 */
	String phoneNumber = "";
	
	
  //-----------------------------------------------------------

	// Exports the contact as a vCard file and offers it for sharing
	static void shareContactVcard(SmsContactsDetailsActivity activity) {
		// Shares only after a successful export, because exportPath is assigned there and the file
		// must exist. The path built here must match the one in exportContactVcard.
		if (activity.exportContactVcard()) {
			try {
				File file = new File(activity.exportPath, activity.phoneNumber + ".vcf");
				Intent intent = new Intent("android.intent.action.SEND");
				intent.setType("text/x-vcard");
				intent.putExtra("android.intent.extra.SUBJECT", file.getName());
				// The file is attached as a file Uri under the standard stream extra. Any failure
				// while starting the chooser is only printed.
				intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
				activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_name)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Inflates the details layout into the settings container, then runs init before topNameText
	 * is read; before init that field is still null.
	 */
	@Override
	protected final void a() {
		enableReturnButton(true);
		setTitle(R.string.em_hub_app_sdes);

		LayoutInflater mInflater = LayoutInflater.from(SmsContactsDetailsActivity.this);  
		View view= mInflater.inflate(R.layout.contacts_details_layout, null);
		addLinearView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,	LinearLayout.LayoutParams.FILL_PARENT));

		init();
		
		// With no extra, the number falls back to the trimmed text the layout gives topNameText.
		// With an extra, that text is overwritten.
		phoneNumber = getIntent().getStringExtra(KEY_NUMBER);
		if (phoneNumber == null) {
			// get user name
			phoneNumber = topNameText.getText().toString().trim();
		} else {
			topNameText.setText(phoneNumber);
		}

		contactInfo = new MessageItem((byte) 0);

	}

	public void init() {
		detailCenterLayout = (LinearLayout) findViewById(R.id.detail_center_layout);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		
		callBottomLine = (TextView) findViewById(R.id.call_bottom_line);
		smsBottomLine = (TextView) findViewById(R.id.sms_bottom_line);
		contactBottomLine = (TextView) findViewById(R.id.contact_bottom_line);
		addBottomLine = (TextView) findViewById(R.id.add_bottom_line);
		shareBottomLine = (TextView) findViewById(R.id.share_bottom_line);
		
		
		
		topNameText = (TextView) findViewById(R.id.top_name_text);
		callTextView = (TextView) findViewById(R.id.call_text_view);
		sendSmsTextView = (TextView) findViewById(R.id.send_sms_text_view);
		newContactsTextView = (TextView) findViewById(R.id.new_contacts_text_view);
		addExistingTextView = (TextView) findViewById(R.id.add_existing_text_view);
		shareTextView = (TextView) findViewById(R.id.share_text_view);
		
		callTextView.setText(getResources().getString(R.string.ed_call));
		sendSmsTextView.setText(getResources().getString(R.string.em_mms_send));
		newContactsTextView.setText(getResources().getString(R.string.ed_add_new_contact));
		addExistingTextView.setText(getResources().getString(R.string.ed_add_to_existing_contact));
		shareTextView.setText(getResources().getString(R.string.em_contact_share));
		
		callTextView.setOnClickListener(clickListener);
		sendSmsTextView.setOnClickListener(clickListener);
		newContactsTextView.setOnClickListener(clickListener);
		addExistingTextView.setOnClickListener(clickListener);
		shareTextView.setOnClickListener(clickListener);
		
		
		// Twice the item left margin serves as both the dividers' left margin and the rows' left
		// padding, so dividers start where row text starts.
		int width = IosLikeConstant.ITEM_LEFT_MARGIN * 2;// item title left margin
		LinearLayout.LayoutParams detailCenterLayoutParams = (LinearLayout.LayoutParams)detailCenterLayout.getLayoutParams();
		detailCenterLayoutParams.topMargin = IosLikeConstant.ITEM_TOP_MARGIN;
		LinearLayout.LayoutParams bottomLayoutParams = (LinearLayout.LayoutParams)bottomLayout.getLayoutParams();
		bottomLayoutParams.topMargin = IosLikeConstant.ITEM_TOP_MARGIN;
		LinearLayout.LayoutParams topNameTextParams = (LinearLayout.LayoutParams)topNameText.getLayoutParams();
		// The name sits below one title-bar height plus the usual item top margin.
		topNameTextParams.topMargin = IosLikeConstant.ITEM_TOP_MARGIN +IosLikeConstant.TITLE_BAR_HEIGHT;
		topNameTextParams.leftMargin = width;
		LinearLayout.LayoutParams callBottomLineParams = (LinearLayout.LayoutParams)callBottomLine.getLayoutParams();
		callBottomLineParams.leftMargin = width;
		LinearLayout.LayoutParams smsBottomLineParams = (LinearLayout.LayoutParams)smsBottomLine.getLayoutParams();
		smsBottomLineParams.leftMargin = width;
		LinearLayout.LayoutParams contactBottomLineParams = (LinearLayout.LayoutParams)contactBottomLine.getLayoutParams();
		contactBottomLineParams.leftMargin = width;
		LinearLayout.LayoutParams addBottomLineParams = (LinearLayout.LayoutParams)addBottomLine.getLayoutParams();
		addBottomLineParams.leftMargin = width;	
		LinearLayout.LayoutParams shareBottomLineParams = (LinearLayout.LayoutParams)shareBottomLine.getLayoutParams();
		shareBottomLineParams.leftMargin = width;
		
		callTextView.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
		callTextView.setPadding(width, 0, 0, 0);
		sendSmsTextView.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
		sendSmsTextView.setPadding(width, 0, 0, 0);
		newContactsTextView.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
		newContactsTextView.setPadding(width, 0, 0, 0);
		addExistingTextView.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
		addExistingTextView.setPadding(width, 0, 0, 0);
		shareTextView.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
		shareTextView.setPadding(width, 0, 0, 0);
		
		// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so ITEM_TEXT_SIZE is applied as raw pixels.
		callTextView.setTextSize(0, IosLikeConstant.ITEM_TEXT_SIZE);
		sendSmsTextView.setTextSize(0, IosLikeConstant.ITEM_TEXT_SIZE);
		newContactsTextView.setTextSize(0, IosLikeConstant.ITEM_TEXT_SIZE);
		addExistingTextView.setTextSize(0, IosLikeConstant.ITEM_TEXT_SIZE);
		shareTextView.setTextSize(0, IosLikeConstant.ITEM_TEXT_SIZE);
		topNameText.setTextSize(0, IosLikeConstant.ITEM_TEXT_SIZE);
		
		
	}
	


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 returns the picked contact's id under contact_id. A missing intent or id
		// ends the flow silently.
		if (requestCode == 100) {
			if (data != null) {
				String contactID = data.getStringExtra("contact_id");
				if (contactID != null) {
					Intent intent = new Intent(this, ContactDetailActivity.class);
					intent.putExtra("CONTACT_ID", contactID);
					intent.putExtra("phone", phoneNumber);
					intent.putExtra("AddExistingContacts", true);
					intent.putExtra("FROM_RALVOTO_MESSAGE7", true);
					intent.putExtra("return_result", true);
					// The extras pass the number and mark this as adding to an existing contact.
					// The result comes back as request 101.
					startActivityForResult(intent, 101);
				}
			}
		} else if (requestCode == 101) {
			List idList = null;
			// The address is looked up as an email when checkEmail accepts it, and as a phone
			// number otherwise. The screen finishes with RESULT_OK when the lookup returns null or
			// at least one id; an empty list leaves it open.
			if (GuideRalvotoIdActivity.checkEmail(phoneNumber)) {
				idList = ContactHelper.findContactIdsByEmail(this, phoneNumber);
			} else {
				idList = ContactHelper.findContactIdsByPhone(this, phoneNumber);
			}
			if (idList == null || idList.size() > 0) {
				setResult(RESULT_OK, new Intent());
				finish();
			}

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}


	
	/**
	 * Returns true only after the file is written and closed. A null directory or unmounted
	 * external storage shows a toast and returns false. Any exception while writing is printed and
	 * also gives false. exportPath is assigned even on failure.
	 */
	final boolean exportContactVcard() {
		boolean result = false;

		exportPath = MessageUtils.getEmDirectory();
		if (exportPath == null) {
			String message = getResources().getString(R.string.ed_export_contact_error);
			Toast.makeText(SmsContactsDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
			return result;
		}

		// export
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				// The file is named after the number, for example 5551234.vcf, overwritten if it
				// exists, and encoded as UTF-8.
				File file = new File(exportPath, phoneNumber + ".vcf");

				OutputStreamWriter vcf = new OutputStreamWriter(
						new FileOutputStream(file), "UTF-8");

				a.a.a.a.a.e vCardFile = new a.a.a.a.a.e();
				a.a.a.a.a.a_2 vCard = new a.a.a.a.a.a_2();
				vCard.a = phoneNumber;

				List<a.a.a.a.a.d> numbers = new ArrayList<a.a.a.a.a.d>();
				a.a.a.a.a.d number = new a.a.a.a.a.d();
				number.b = phoneNumber;

				number.a = Integer.parseInt("1");

				number.d = false;
				numbers.add(number);
				vCard.f = numbers;

				List<a.a.a.a.a.c> imFields = new ArrayList<a.a.a.a.a.c>();
				// Adds one entry per record from contactInfo.getTexts(), copying its file name and
				// sender, but only when getGroups() is non-null; otherwise the list stays empty.
				if (contactInfo.getGroups() != null) {
					for (MessageRecord record : (List<MessageRecord>) contactInfo.getTexts()) {
						a.a.a.a.a.c imField = new a.a.a.a.a.c();
						imField.a = record.getFileName();
						imField.b = record.getSender();

						imFields.add(imField);
					}
				}
				vCard.h = imFields;

				// The draft's sender and the thumbnail, as JPEG bytes, are added only when
				// contactInfo has them.
				if (contactInfo.draft != null) {
					vCard.b.add(contactInfo.draft.getSender());
				}

				if (contactInfo.thumbnail != null) {
					vCard.d = MessageUtils.bitmapToJpegBytes(contactInfo.thumbnail);
				}
				vcf.write(vCardFile.a(vCard));

				vcf.close();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(SmsContactsDetailsActivity.this, "失败",
					Toast.LENGTH_SHORT).show();
		}
		return result;
	}
}
