/*
 * Renders one detail row of a contact record, either as read-only text or as an editable form,
 * with viewType choosing the row kind: 0 phone, 1 email, 2 four-part address, 3 IM, 4 company and
 * position, 5 nickname, 6 notes, 7 event. The constructor inflates one of two layouts and fills
 * text or edit fields from the MessageRecord. For typed rows it maps the record's stored code to a
 * spinner position through parallel label and code arrays. In edit mode, spinner changes write the
 * new code back to the record and into the hosting MePageActivity's update map, and the delete
 * button removes the row from the activity's lists and from its parent layout. The edit and delete
 * paths cast the context to MePageActivity, and a broadcast receiver is kept registered only while
 * the window is visible in edit mode.
 */
package org.ralvoto.messages.widget;

import android.text.method.DialerKeyListener;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.ralvoto.messages.activity.MePageActivity;
import org.ralvoto.messages.contact.MessageBase;
import org.ralvoto.messages.contact.MessageItem;
import org.ralvoto.messages.contact.MessageRecord;
import org.ralvoto.messages.util.ContactHelper;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages7.R;
import cn.belrotor.ioslikeui.display.DisplayUtil;

/**
 * Handles its own clicks, edit-field focus and spinner selection; every handler branches on
 * viewType, so a new row kind needs matching cases in the constructor, onClick and onItemSelected.
 */
public class ContactDetailItemView extends LinearLayout implements
		View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemSelectedListener {
	
	/**
	 * Four stacked rows; the constructor makes the second to fourth visible only for edit-mode
	 * address rows, and the second also for edit-mode company rows.
	 */
	private LinearLayout firstLayout, secondLayout, thirdLayout, fourthLayout;
	/**
	 * clearButton is re-pointed by updateClearButton to the clear icon inside the row of whichever
	 * edit field last changed focus.
	 */
	private ImageView firstIcon, clearButton;
	/**
	 * Assigned only in display mode and left null in edit mode; videoText carries the multi-line
	 * summary for address and company rows.
	 */
	private TextView firstText, secondText, thirdText, fourthText, videoText;
	private TextView typeLabel,bottomLine;
	/**
	 * Non-null exactly while registered with the context, which lets onWindowVisibilityChanged
	 * avoid registering or unregistering twice.
	 */
	private DelDetailReceiver changeReceiver;
	private TypeSpinnerAdapter typeAdapter;
	private Spinner typeSpinner;
	private RelativeLayout deleteLayout;
	private Typeface labelTypeface;
	private Typeface contentTypeface;

	/**
	 * editMode decides whether the receiver is registered again when the window becomes visible;
	 * deleteButtonShown makes the delete-area click toggle between showing and hiding the button.
	 */
	boolean editMode = false;
	boolean deleteButtonShown = false;
	private boolean skipInitialSelection = false;
	/**
	 * Parallel to phoneData2: spinner position i shows phoneType[i] and stores phoneData2[i], so
	 * position 1 stores code "3".
	 */
	public static int[] phoneType = { R.string.ed_add_more_family_num,
		R.string.ed_add_more_company_num, R.string.ed_phone_type_fax_work,
		R.string.ed_phone_type_fax_home, R.string.ed_add_more_phone_num,};
/**
 * Codes are not in index order (code "2" sits at position 4), so the constructor searches this
 * array for the stored code instead of parsing it.
 */
public static String[] phoneData2 = { "1", "3", "4", "5", "2",};
public static int[] addressType = { R.string.ed_phone_num_type_family,
	R.string.ed_phone_num_type_company };
public static String[] addressData2 = { "1", "2" };
public static int[] emailType = {
		R.string.ed_phone_num_type_family_email,
		R.string.ed_phone_num_type_company_email };
public static String[] emailData2 = { "1", "2" };

/**
 * Unlike the other type arrays, the IM position is taken directly from the parsed mime type, so
 * these entries must stay in the order of their numeric codes.
 */
public static int[] imType = { R.string.ed_im_protocol_aim,
		R.string.ed_im_protocol_msn, R.string.ed_im_protocol_yahoo,
		R.string.ed_im_protocol_skype, R.string.ed_im_protocol_qq,
		R.string.ed_im_protocol_googletalk, R.string.ed_im_protocol_icq,
		R.string.ed_im_protocol_jabber, R.string.ed_im_protocol, };
/**
 * Written to the record on IM selection; the last entry is not numeric, so parseIndex turns it
 * into -1 and the constructor falls back to the last position.
 */
public static String[] imData5 = { "0", "1", "2", "3", "4", "5", "6",
	"7", "data5" };

public static int[] eventType = {R.string.ed_event_type_anniversary,
	R.string.ed_event_type_birthday };
public static String[] eventData2 = { "1", "3"};

Context context;
/**
 * Owning item whose lists lose this record on delete and whose group entries get the new phone
 * type on selection.
 */
private MessageItem contactRecords;
/**
 * For phone, email, address and event rows, getAddress holds the type code; getSender holds the
 * main value for most kinds.
 */
MessageRecord contact;
int viewType;
EditText firstEdit, secondEdit, thirdEdit, fourthEdit;
Button deleteButton;
/**
 * Both are created lazily by showDatePicker and stay null until the first event-date tap.
 */
Calendar calendar;
DatePickerDialog datePicker;

/**
 * Builds only the base view; the fields used by the handlers are set up by the other constructor.
 */
public ContactDetailItemView(Context context, AttributeSet attrs) {
	super(context, attrs);
}

public ContactDetailItemView(Context context, boolean isEdit, int viewType,
		MessageRecord contact,MessageItem contactRecords) {
	super(context);
	this.contact = contact;
	this.editMode = isEdit;
	this.context = context;
	this.contactRecords= contactRecords;
	// Typefaces must be loaded before the lookups below, which apply them to the label and content
	// views.
	this.labelTypeface = MessageUtils.getTypeface(context);
	this.contentTypeface = DisplayUtil.getLightTypeface(context);
	this.viewType = viewType;
	LayoutInflater layoutInflater = LayoutInflater.from(context);
	// Both layouts use the same view ids, so the lookups that follow work for either mode.
	if (isEdit) {
		layoutInflater.inflate(
				R.layout.contacts_item_display_address_edit, this, true);
	} else {
		layoutInflater
				.inflate(R.layout.contacts_item_display_address, this, true);
	}
	
	firstLayout = (LinearLayout) findViewById(R.id.layout_1);
	secondLayout = (LinearLayout) findViewById(R.id.layout_2);
	thirdLayout = (LinearLayout) findViewById(R.id.layout_3);
	fourthLayout = (LinearLayout) findViewById(R.id.layout_4);
	
	firstIcon = (ImageView) firstLayout.findViewById(R.id.item_image);
	typeLabel = (TextView) firstLayout.findViewById(R.id.tv_content_type);
	bottomLine = (TextView)firstLayout.findViewById(R.id.bottom_line);
	
	typeLabel.setTypeface(labelTypeface);
	if(!isEdit){
		firstText = (TextView) firstLayout.findViewById(R.id.item_text);
		secondText = (TextView) secondLayout.findViewById(R.id.item_text);
		thirdText = (TextView) thirdLayout.findViewById(R.id.item_text);
		fourthText = (TextView) fourthLayout.findViewById(R.id.item_text);
		videoText = (TextView)firstLayout.findViewById(R.id.item_text_display);
		firstText.setTypeface(contentTypeface);
		secondText.setTypeface(contentTypeface);
		thirdText.setTypeface(contentTypeface);
		fourthText.setTypeface(contentTypeface);
		firstText.setOnClickListener(this);
		firstLayout.setOnClickListener(this);
	}else{
		// The adapter is shared by all typed rows; each case below gives it its own label array
		// before attaching it.
		typeAdapter = new TypeSpinnerAdapter(this);
		typeSpinner = (Spinner) firstLayout.findViewById(R.id.spinner_type);
		typeSpinner.setVisibility(View.VISIBLE);

		deleteLayout = (RelativeLayout) findViewById(R.id.iv_rm_layout);
		deleteButton = (Button)findViewById(R.id.btn_del);
		deleteLayout.setVisibility(View.VISIBLE);
		deleteLayout.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		
		
		firstEdit = (EditText) firstLayout.findViewById(R.id.et_item_text);
		secondEdit = (EditText) secondLayout.findViewById(R.id.et_item_text);
		thirdEdit = (EditText) thirdLayout.findViewById(R.id.et_item_text);
		fourthEdit = (EditText) fourthLayout.findViewById(R.id.et_item_text);
		firstEdit.setTypeface(contentTypeface);
		secondEdit.setTypeface(contentTypeface);
		thirdEdit.setTypeface(contentTypeface);
		fourthEdit.setTypeface(contentTypeface);
		
		firstEdit.setOnFocusChangeListener(this);
		secondEdit.setOnFocusChangeListener(this);
		thirdEdit.setOnFocusChangeListener(this);
		fourthEdit.setOnFocusChangeListener(this);

	}
	
	
	switch (viewType) {
	case 0:
		firstLayout.setVisibility(View.VISIBLE);
		if (isEdit) {
			firstEdit.setKeyListener(DialerKeyListener.getInstance());
			typeAdapter.setTypes(phoneType);
			typeSpinner.setAdapter(typeAdapter);
			// Example: stored code "3" matches phoneData2[1], so position is 1; a null, empty or
			// unmatched code leaves -1 and the range check selects position 4.
			int position = -1;
			if (this.contact.getAddress() != null
					&& this.contact.getAddress().length() > 0) {
				for (int i = 0; i < phoneType.length; i++) {
					if (phoneData2[i].equals(this.contact.getAddress())) {
						position = i;
						break;
					}
				}
			}
			if (position < 0 || position >= phoneType.length) {
				position = phoneType.length - 1;
			}
			typeSpinner.setSelection(position);
			if (TextUtils.isEmpty(this.contact.getSender()))
				firstEdit.setHint(R.string.ed_hint_phone);
			else
				firstEdit.setText(this.contact.getSender());

		} else {
			if (this.contact.getAddress() != null) {
				// A non-numeric code becomes -1 through parseIndex before it reaches the label
				// helper.
				typeLabel.setText(ContactHelper.getPhoneNumberLabel(this.context,
						parseIndex(this.contact.getAddress())));
			}
			firstText.setText(this.contact.getSender());

			firstIcon.setVisibility(View.VISIBLE);
			firstIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.phone_selector));
			firstIcon.setOnClickListener(this);
		}

		break;
	case 1:
		
		firstLayout.setVisibility(View.VISIBLE);
		if (isEdit) {
			typeAdapter.setTypes(emailType);
			typeSpinner.setAdapter(typeAdapter);
			// Defaults to the last email label, which is kept when the code is null or unmatched.
			int position = emailType.length - 1;

			if (this.contact.getAddress() != null) {
				for (int i = 0; i < emailType.length; i++) {
					if (emailData2[i].equals(this.contact.getAddress())) {
						position = i;
						break;
					}
				}
			}
			if (position < 0 || position > emailType.length - 1) {
				position = emailType.length - 1;
			}
			typeSpinner.setSelection(position);
			if (TextUtils.isEmpty(this.contact.getSender()))
				firstEdit.setHint(R.string.ed_hint_email);
			else
				firstEdit.setText(this.contact.getSender());
		} else {
			firstIcon.setVisibility(View.GONE);
			if (this.contact.getAddress() != null) {
				typeLabel.setText(ContactHelper.getEmailTypeLabel(this.context,parseIndex(this.contact.getAddress())));
			}
			firstText.setText(this.contact.getSender());
		}
		break;
	case 2:
		if (isEdit) {
			typeAdapter.setTypes(addressType);
			typeSpinner.setAdapter(typeAdapter);
			// Same lookup as email: an unmatched code keeps the last address label.
			int position = addressType.length - 1;
			if (this.contact.getAddress() != null) {
				for (int i = 0; i < addressType.length; i++) {
					if (addressData2[i].equals(this.contact.getAddress())) {
						position = i;

						break;
					}
				}
			}

			if (position < 0 || position > addressType.length - 1) {
				position = addressType.length - 1;
			}
			typeSpinner.setSelection(position);
			firstLayout.setVisibility(View.VISIBLE);
			secondLayout.setVisibility(View.VISIBLE);
			thirdLayout.setVisibility(View.VISIBLE);
			fourthLayout.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(this.contact.getContentType()))
				firstEdit.setHint(R.string.ed_hint_city);
			else
				firstEdit.setText(this.contact.getContentType());
			if (TextUtils.isEmpty(this.contact.getFileName()))
				secondEdit.setHint(R.string.ed_hint_region);
			else
				secondEdit.setText(this.contact.getFileName());
			if (TextUtils.isEmpty(this.contact.getFolder()))
				thirdEdit.setHint(R.string.ed_hint_street);
			else
				thirdEdit.setText(this.contact.getFolder());

			if (TextUtils.isEmpty(this.contact.getSummary()))
				fourthEdit.setHint(R.string.ed_hint_postcode);
			else
				fourthEdit.setText(this.contact.getSummary());

		} else {
			// The display summary is filled only when the first address part is non-empty; the
			// other three rows are hidden either way.
			if (!TextUtils.isEmpty(this.contact.getContentType())) {
				firstLayout.setVisibility(View.VISIBLE);
				videoText.setVisibility(View.VISIBLE);
				firstText.setVisibility(View.GONE);
				if (this.contact.getAddress() != null) {
					typeLabel.setText(ContactHelper.getPhoneTypeLabel(this.context,
							parseIndex(this.contact.getAddress())));
				}
				// summaryBuilder is one buffer per view, so it is emptied before reuse; parts "A",
				// empty, "C", "D" produce "A\nC\nD".
				if (summaryBuilder.length() > 0){
					summaryBuilder.delete(0, summaryBuilder.length());
				}
					
				if(!TextUtils.isEmpty(this.contact.getContentType()))
					summaryBuilder.append(this.contact.getContentType()).append("\n");
					
				if(!TextUtils.isEmpty(this.contact.getFileName()))
					summaryBuilder.append(this.contact.getFileName()).append("\n");
					
				if(!TextUtils.isEmpty(this.contact.getFolder()))
					summaryBuilder.append(this.contact.getFolder()).append("\n");
					
				if(!TextUtils.isEmpty(this.contact.getSummary()))
					summaryBuilder.append(this.contact.getSummary());
					
				videoText.setText(summaryBuilder.toString());
				firstIcon.setVisibility(View.GONE);
			}

			secondLayout.setVisibility(View.GONE);
			thirdLayout.setVisibility(View.GONE);
			fourthLayout.setVisibility(View.GONE);

		}
		break;
	case 3:
		
		firstLayout.setVisibility(View.VISIBLE);
		if (isEdit) {

			typeAdapter.setTypes(imType);
			typeSpinner.setAdapter(typeAdapter);
			// Example: mime type "4" selects position 4; "data5" parses to -1 and falls back to
			// position 8, the last label.
			int position = imType.length - 1;

			if (this.contact.getMimeType() != null
					&& this.contact.getMimeType().length() > 0)
				position = parseIndex(this.contact.getMimeType());
			if (position < 0 || position > imType.length - 1) {
				position = imType.length - 1;
			}
			typeSpinner.setSelection(position);
			if (TextUtils.isEmpty(this.contact.getSender()))
				firstEdit.setHint(R.string.ed_hint_im);
			else
				firstEdit.setText(this.contact.getSender());
		} else {
			firstIcon.setVisibility(View.GONE);
			if (this.contact.getMimeType() != null
					&& this.contact.getMimeType().length() > 0) {
				typeLabel.setText(ContactHelper.getImProtocolLabel(this.context,
						parseIndex(this.contact.getMimeType())));
			}
			firstText.setText(this.contact.getSender());
		}
		break;
	case 4:
		// Company rows have no spinner, so the fixed label stands in for a type.
		typeLabel.setVisibility(View.VISIBLE);
		typeLabel.setText(R.string.ed_hint_company);
		firstLayout.setVisibility(View.VISIBLE);
		if (isEdit) {

			typeSpinner.setVisibility(View.GONE);
			secondLayout.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(this.contact.getSender()))
				firstEdit.setHint(R.string.ed_hint_company);
			else
				firstEdit.setText(this.contact.getSender());
			if (TextUtils.isEmpty(this.contact.getFileName()))
				secondEdit.setHint(R.string.ed_hint_position);
			else
				secondEdit.setText(this.contact.getFileName());
		} else {

			firstIcon.setVisibility(View.GONE);
			// Joins company and position on two lines; when only the position exists, it appears
			// alone with no leading newline.
			if(summaryBuilder.length() >0 ){
				summaryBuilder.delete(0, summaryBuilder.length());
			}
			if(!TextUtils.isEmpty(this.contact.getSender())){
				summaryBuilder.append(this.contact.getSender()).append("\n");
			}
			if(!TextUtils.isEmpty(this.contact.getFileName())){
				summaryBuilder.append(this.contact.getFileName());
			}
			
			videoText.setVisibility(View.VISIBLE);
			videoText.setText(summaryBuilder.toString());
			
			firstText.setVisibility(View.GONE);
			secondText.setVisibility(View.GONE);
		}
		break;
	case 5:
		typeLabel.setVisibility(View.VISIBLE);
		typeLabel.setText(R.string.ed_hint_nickname);
		firstLayout.setVisibility(View.VISIBLE); 
		if (isEdit) {
			// Nickname and notes rows drop the bottom divider and hide the spinner because they
			// have no type to choose.
			bottomLine.setVisibility(View.GONE);
			typeSpinner.setVisibility(View.GONE);
			if (TextUtils.isEmpty(this.contact.getSender()))
				firstEdit.setHint(R.string.ed_hint_nickname);
			else
				firstEdit.setText(this.contact.getSender());
		} else {

			firstIcon.setVisibility(View.GONE);
			
			firstText.setText(this.contact.getSender());
			
		}
		break;
	case 6:
		typeLabel.setVisibility(View.VISIBLE);
		typeLabel.setText(R.string.ed_hint_notes);
		firstLayout.setVisibility(View.VISIBLE); 
		if (isEdit) {
			bottomLine.setVisibility(View.GONE);
			firstEdit.setSingleLine(false);
			typeSpinner.setVisibility(View.GONE);
			// The hint appears only when there is no record; a record with a null sender still
			// goes through setText.
			if (this.contact != null)
				firstEdit.setText(this.contact.getSender());
			else
				firstEdit.setHint(R.string.ed_hint_notes);
		} else {
			firstIcon.setVisibility(View.GONE);
			typeLabel.setTextColor(getResources().getColor(R.color.ui7_setting_text_footer_color));
			
			firstText.setVisibility(View.VISIBLE);
			firstText.setSingleLine(false);
			// Gives the notes text a minimum height of 100 pixels and lets it wrap over several
			// lines.
			firstText.setMinHeight(100);
			firstText.setGravity(Gravity.LEFT);
			if (this.contact != null && !TextUtils.isEmpty(this.contact.getSender())){
				firstText.setText(this.contact.getSender());
			}
		}
		break;
	case 7:
		firstLayout.setVisibility(View.VISIBLE);
		if (isEdit) {
			typeAdapter.setTypes(eventType);
			typeSpinner.setAdapter(typeAdapter);
			int position = eventType.length - 1;

			if (this.contact.getAddress() != null) {
				for (int i = 0; i < eventType.length; i++) {
					if (eventData2[i].equals(this.contact.getAddress())) {
						position = i;
						break;
					}
				}
			}
			if (position < 0 || position > eventType.length - 1) {
				position = eventType.length - 1;
			}
			typeSpinner.setSelection(position);
			if (TextUtils.isEmpty(this.contact.getSender()))
				firstEdit.setHint(R.string.ed_hint_event);
			else
				firstEdit.setText(this.contact.getSender());
			
			// Typing and focus are turned off so a tap reaches DetailItemClickListener instead of
			// raising the keyboard.
			firstEdit.setInputType(InputType.TYPE_NULL);
			firstEdit.setFocusable(false);
			firstEdit.setFocusableInTouchMode(false);
			firstEdit.setOnClickListener(new DetailItemClickListener(this));
		} else {
			firstIcon.setVisibility(View.GONE);
			if (this.contact.getAddress() != null) {
				typeLabel.setText(ContactHelper.getEventTypeLabel(this.context,parseIndex(this.contact.getAddress())));
			}
			firstText.setText(this.contact.getSender());
		}
		break;

	}

	if (isEdit) {
			
		// Each of the four edit fields gets its own watcher, including rows this view type keeps
		// hidden.
		firstEdit.addTextChangedListener(new NameTextWatcher(this));
		secondEdit.addTextChangedListener(new PhoneTextWatcher(this));
		thirdEdit.addTextChangedListener(new AddressTextWatcher(this));
		fourthEdit.addTextChangedListener(new NoteTextWatcher(this));
		
		IntentFilter intent = new IntentFilter();
		intent.addAction("mobi.ralvoto.detail.CHANGE_BTN_STATUS_ACTION");
		if(changeReceiver == null){
			changeReceiver = new DelDetailReceiver(this);
		}
		this.context.registerReceiver(changeReceiver, intent);
		
		// Set after setSelection above. The first layout pass may still report the initial
		// selection through onItemSelected, so that first report is skipped.
		skipInitialSelection = true;
		// Attached last, so the setSelection calls in the switch above do not reach onItemSelected
		// directly.
		typeSpinner.setOnItemSelectedListener(this);
	}

	
}

	/**
	 * Returns -1 when the value is null or not a whole number, since Integer.parseInt throws for
	 * both and the exception is swallowed; "7" gives 7.
	 */
	private static int parseIndex(String value) {
		int index = -1;
		
		try { index = Integer.parseInt(value); }
		catch (Exception ex) {  }
		return index;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_image:
			// The phone icon only dials for phone rows, using the shown number.
			if (viewType == 0) {
				dialNumber(firstText.getText().toString());
			}
			break;
		case R.id.item_text:
		case R.id.layout_1:
			switch (viewType) {
			case 0:
				dialNumber(firstText.getText().toString());
				break;
			}
			break;
		case R.id.iv_rm_layout:
			// The delete area toggles: the first tap slides the button in, the next tap slides it
			// out.
			if (deleteButtonShown) {
				hitDelDetailBtn();
			} else {
				showDelDetailBtn();
			}
			break;
		case R.id.btn_del:
			// Records with a non-negative id are queued in the activity's delete list; records
			// without one are dropped from its add list instead.
			if(contact.getMessageId() !=null && contact.getMessageId() >=0L){
				((MePageActivity)context).getDelContactList().add(contact.getMessageId());
			}else{
				((MePageActivity)context).getAddContactList().remove(contact);
			}
			switch(viewType){
			case 0:
				// A phone record without text is removed directly. Otherwise the loop does not
				// break, so the last group entry with equal text is removed, or the record itself
				// if none matches.
				if (this.contact.getText() == null)
					contactRecords.getGroups().remove(this.contact);
				else{
					MessageRecord record = this.contact;
					List<MessageBase> oldRecords2 = contactRecords.getGroups();
					if (oldRecords2 != null && oldRecords2.size() > 0) {
						MessageBase recordToDelete = record;
						for (MessageBase r : oldRecords2) {
							if (TextUtils
								.equals(r
									.getText(),
										record.getText())) {
									recordToDelete = r;
							}
						}
						if(recordToDelete != null){
							oldRecords2.remove(recordToDelete);
						}
					}
				}
					break;
			case 1: contactRecords.getTags().remove(this.contact); break;
			case 2: contactRecords.getAddresses().remove(this.contact); break;
			case 3: contactRecords.getContacts().remove(this.contact); break;
			case 4: contactRecords.getTexts().remove(this.contact); break;
			// Nickname and notes are single values on the item, so deleting clears them instead of
			// removing a list entry.
			case 5: this.contactRecords.setRecord(null); break;
			case 6: this.contactRecords.draft = null; break;
			}
			((LinearLayout)getParent()).removeView(this);
			((MePageActivity)context).hideCoverLayout();
			break;
		}
	}

	/**
	 * Builds an ACTION_CALL intent for "tel:" plus the number, or a bare "tel:" when the number is
	 * null or blank.
	 */
	private void dialNumber(String strPhoneNumber) {
		if (strPhoneNumber != null && strPhoneNumber.trim().length() != 0) {
			Uri u = Uri.parse("tel:" + strPhoneNumber);
			Intent i = new Intent(Intent.ACTION_CALL, u);
			// NEW_TASK lets startActivity launch the call from any context; failures such as a
			// missing call permission are only printed.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(i);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			Uri u = Uri.parse("tel:");
			Intent i = new Intent(Intent.ACTION_CALL, u);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			try {
				context.startActivity(i);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

	/**
	 * The first call after construction is swallowed through skipInitialSelection, so only user
	 * choices change the records.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (skipInitialSelection) {
			skipInitialSelection = false;
			return;
		}
		switch (viewType) {
		case 0:
			MessageRecord record = contact;
			// For phone rows the new code goes to the matching group entry (the last one with
			// equal text, else the record itself), not to the row's own address field; when the
			// group list is empty nothing is set.
			String newValue = ContactDetailItemView.phoneData2[position];
			List<MessageBase> oldRecords = contactRecords.getGroups();
			if (oldRecords != null && oldRecords.size() > 0) {
				MessageBase recordToUpdate = record;

				for (MessageBase r : oldRecords) {
					if (TextUtils
							.equals(r
									.getText(),
									record
											.getText())) {
							recordToUpdate = r;
					}
				}

				recordToUpdate.setState(newValue);
				
			}
			typeSpinner.setSelection(position);
			recordUpdate(phoneData2[position]);
			break;
		case 1:
			this.contact.setAddress(ContactDetailItemView.emailData2[position]);
			typeSpinner.setSelection(position);
			recordUpdate(emailData2[position]);
			break;
		case 2:
			this.contact.setAddress(ContactDetailItemView.addressData2[position]);
			typeSpinner.setSelection(position);
			recordUpdate(addressData2[position]);
			break;
		case 3:
			this.contact.setMimeType(ContactDetailItemView.imData5[position]);
			typeSpinner.setSelection(position);
			 
			// IM selections use key 5 in the per-record update map, and only records with a
			// non-negative id are tracked.
			if(contact.getMessageId() !=null && contact.getMessageId() >=0L){
				SparseArray<String> valueMap = ((MePageActivity)context).getUpdateContactMap().get(contact.getMessageId());
				if(valueMap == null){
					valueMap = new SparseArray<String>(10);
					valueMap.put(5, ContactDetailItemView.imData5[position]);
					((MePageActivity)context).getUpdateContactMap().put(contact.getMessageId(), valueMap);
				}
				else{
					valueMap.put(5, ContactDetailItemView.imData5[position]);
				}
			}
			break;
		case 7:
			this.contact.setAddress(ContactDetailItemView.eventData2[position]);
			typeSpinner.setSelection(position);
			recordUpdate(eventData2[position]);
			break;
		}
	}

	/**
	 * Stores the type code under key 2 in the activity's per-record update map, creating the map
	 * on first use. This happens only for records with a positive id, so unsaved rows are skipped.
	 */
	private void recordUpdate(String value) {
		if(contact.getMessageId() != null && contact.getMessageId() > 0L){
			SparseArray<String> valueMap = ((MePageActivity)context).getUpdateContactMap().get(contact.getMessageId());
			if(valueMap == null){
				valueMap = new SparseArray<String>(10);
				valueMap.put(2, value);
				((MePageActivity)context).getUpdateContactMap().put(contact.getMessageId(), valueMap);
			}
			else{
				valueMap.put(2, value);
			}
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
		
	}
	
	/**
	 * Shows the cover layout in the activity along with the button; the delete path hides it
	 * again.
	 */
	public void showDelDetailBtn() {
		deleteButton.setVisibility(View.VISIBLE);
		deleteButton.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.del_btn_enter));
		deleteButtonShown = true;
		
		((MePageActivity)context).showCoverLayout();
	}

	/**
	 * The button is not hidden here; AnimationEndListener is attached so the exit animation
	 * finishes first, while deleteButtonShown flips at once.
	 */
	public void hitDelDetailBtn() {
		Animation exitAnima = AnimationUtils.loadAnimation(context,R.anim.del_btn_exit);
		exitAnima.setAnimationListener(new AnimationEndListener(this));

		deleteButton.startAnimation(exitAnima);
		deleteButtonShown = false;
	}

	/**
	 * Registered only on the four edit fields, which makes the cast safe.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		EditText editText = (EditText) v;
		updateClearButton(editText, hasFocus);

	}
	
	
	/**
	 * Instance initializers run before the constructor body, so this buffer already exists when
	 * the constructor builds summaries.
	 */
	private final StringBuilder summaryBuilder = new StringBuilder();
	
	/**
	 * Picks the clear icon in the same row as the field. The icon shows only when the field has
	 * focus and holds text; an unfocused field or an empty one hides it.
	 */
	final void updateClearButton(EditText v, boolean hasFocus) {
		final EditText editText = v;
		if (v == firstEdit)
			clearButton = (ImageView) firstLayout
					.findViewById(R.id.btn_clear_et_iteam_all);
		else if (v == secondEdit)
			clearButton = (ImageView) secondLayout
					.findViewById(R.id.btn_clear_et_iteam_all);
		else if (v == thirdEdit)
			clearButton = (ImageView) thirdLayout
					.findViewById(R.id.btn_clear_et_iteam_all);
		else if (v == fourthEdit)
			clearButton = (ImageView) fourthLayout
					.findViewById(R.id.btn_clear_et_iteam_all);
		if (hasFocus && !TextUtils.isEmpty(editText.getText()))
			clearButton.setVisibility(View.VISIBLE);
		else
			clearButton.setVisibility(View.GONE);

		// A fresh listener bound to this field replaces the icon's previous one on every focus
		// change.
		clearButton.setOnClickListener(new ClearTextClickListener2(this, v));
	}

	/**
	 * Formats as four-digit year, two-digit month and two-digit day joined by hyphens; Locale.US
	 * keeps the digits ASCII on any device locale.
	 */
	static String formatDate(Calendar calendar) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
	}

	// Opens the event date picker; the calendar is reset on later calls.
	static void showDatePicker(ContactDetailItemView view) {
		if (view.calendar == null) {
			view.calendar = Calendar.getInstance();
		} else {
			view.calendar.clear();
		}
		// The dialog is built once with the first call's date and reused on later calls, so its
		// initial date does not follow the cleared calendar.
		if (view.datePicker == null) {
			view.datePicker = new DatePickerDialog(view.context, new DateSetListener(view),
					view.calendar.get(Calendar.YEAR), view.calendar.get(Calendar.MONTH),
					view.calendar.get(Calendar.DAY_OF_MONTH));
		}
		view.datePicker.show();
	}

	/**
	 * Treats the field as focused, so the clear icon shows whenever the field has text.
	 */
	static void showClearButton(ContactDetailItemView view, EditText editText) {
		view.updateClearButton(editText, true);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Unregistering on GONE and registering again on VISIBLE, only in edit mode and only when
		// no receiver is held, keeps at most one registration alive.
		if(visibility == View.GONE && changeReceiver != null){
			context.unregisterReceiver(changeReceiver);
			changeReceiver = null;
		} else if (visibility == View.VISIBLE && editMode && changeReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("mobi.ralvoto.detail.CHANGE_BTN_STATUS_ACTION");
			changeReceiver = new DelDetailReceiver(this);
			context.registerReceiver(changeReceiver, filter);
		}
		
	}
	
}
