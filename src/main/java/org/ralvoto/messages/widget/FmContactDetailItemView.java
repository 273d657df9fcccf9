/*
 * Builds one row of a contact detail screen for a single field kind chosen by an integer type:
 * phone, email, address, instant messaging, company, nickname, note, event, key or pubsub. The row
 * can be read-only or editable. The constructor inflates a layout, binds the row's views and fills
 * them from a MessageRecord and its owning MessageItem. In edit mode it also wires a type spinner,
 * text watchers and a broadcast receiver. Spinner picks and delete taps write back into the
 * record, the MessageItem's collections and the hosting ContactDetailActivity's add, delete and
 * update lists, so the host context must be that activity. In display mode, taps on the action
 * icons start a call, an email or the SMS app.
 */
package org.ralvoto.messages.widget;

import android.text.method.DialerKeyListener;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import android.widget.Toast;

import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.display.DisplayUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.ralvoto.messages.activity.ContactDetailActivity;
import org.ralvoto.messages.contact.ContactInfo;
import org.ralvoto.messages.contact.MessageBase;
import org.ralvoto.messages.contact.MessageItem;
import org.ralvoto.messages.contact.MessageRecord;
import org.ralvoto.messages.contact.SpanInfo;
import org.ralvoto.messages.openpgp.pgp.PgpKeyHelper;
import org.ralvoto.messages.util.ContactHelper;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

/**
 * Each instance shows one entry, and viewType, editable and contactEntry are fixed by the
 * constructor that every handler branches on. The row is its own click, focus and
 * spinner-selection listener, so the id of the clicked view decides the action in onClick.
 */
public class FmContactDetailItemView extends LinearLayout implements View.OnClickListener, 
View.OnFocusChangeListener, AdapterView.OnItemSelectedListener{
    /**
     * The four rows of the inflated layout. Single-value kinds use only the first row, address
     * uses all four and company uses two. Every row holds its own text view, input and clear
     * button under the same ids, so lookups are always scoped to a row.
     */
    private LinearLayout layout1;
    private RelativeLayout delLayout;
    private RelativeLayout phoneLayout;
    private RelativeLayout smsLayout;
    private LinearLayout layout2;
    private LinearLayout layout3;
    private LinearLayout layout4;
    /**
     * The two action icons of the first row. Phone rows use them to dial and to message, valid
     * email rows use them to send mail and to message, and the other kinds hide them.
     */
    private ImageView phoneIcon;
    private ImageView smsIcon;
    private TextView itemText1;
    private TextView itemText2;
    private TextView itemText3;
    private TextView itemText4;
    /**
     * In display mode this holds the localized name of the value's type; company, nickname and
     * note put a fixed caption here instead.
     */
    private TextView typeLabel;
    private TextView bottomLine;
    
    /**
     * The record this row shows and edits, with its getters reused per kind. Sender holds the main
     * value and address holds the numeric type code for phone, email, address and event. MimeType
     * holds the IM protocol number. ContentType, fileName, folder and summary hold the four
     * address parts, and fileName also holds the company position.
     */
    MessageRecord contactEntry;
    Context context;
    boolean editable = false;
    Button delButton;
    /**
     * True while the delete button is shown; a tap on the delete area reads it to toggle between
     * showing and hiding.
     */
    boolean delShown = false;
    private Spinner typeSpinner;
    /**
     * Only created in edit mode; the constructor points it at the label array of the current kind
     * before attaching it to the spinner.
     */
    private ContactTypeAdapter typeAdapter;
    /**
     * Registered only in edit mode. A null value means not registered, which the constructor and
     * onWindowVisibilityChanged both check before registering again.
     */
    private ContactDeleteReceiver statusReceiver;
    private boolean skipInitialSelection = false;
    
    /**
     * Spinner labels for phone types, parallel to phoneData2: position i shows phoneType[i] and
     * stores phoneData2[i], so both arrays must keep the same length and order.
     */
    public static int[] phoneType = { 
        R.string.ed_add_more_family_num,
        R.string.ed_add_more_phone_num,
        R.string.ed_add_more_company_num,
        R.string.ed_phone_type_fax_work,
        R.string.ed_phone_type_fax_home,
        R.string.ed_phone_type_other
        };
    /**
     * Stored phone type codes. There is no code 6, so position 5 stores 7; on load code 7 minus
     * one is 6, past the end, and falls back to position 5, the same entry.
     */
    public static String[] phoneData2 = {
        "1","2","3","4","5","7"
        };
    /**
     * Email type labels, parallel to emailData2; position i stores code i + 1.
     */
    public static int[] emailType = {
        R.string.ed_phone_num_type_family_email,
        R.string.ed_phone_num_type_company_email,
        R.string.ed_phone_type_other
        };
    /**
     * Address type codes, parallel to addressType; on load the code minus one gives the position
     * back.
     */
    public static String[] addressData2 = {
        "1","2","3"
        };
    public static int[] addressType = { 
        R.string.ed_phone_num_type_family,
        R.string.ed_phone_num_type_company,
        R.string.ed_phone_type_other
        };
    /**
     * Email type codes, parallel to emailType; for example position 1 stores "2" and loading "2"
     * selects position 1.
     */
    public static String[] emailData2 = { 
        "1","2","3"
        };
    /**
     * IM protocol labels, parallel to imData5. Position 8 is chosen on load for a stored -1 or 6
     * whose value contains a slash, and position 9 is the fallback for anything out of range.
     */
    public static int[] imType = {
        R.string.ed_im_protocol_aim,
        R.string.ed_im_protocol_msn,
        R.string.ed_im_protocol_yahoo,
        R.string.ed_im_protocol_skype,
        R.string.ed_im_protocol_qq,
        R.string.ed_im_protocol_googletalk,
        R.string.ed_im_protocol_icq,
        R.string.ed_im_protocol_jabber,
        R.string.em_im_label,
        R.string.ed_im_protocol
    };
    /**
     * Unlike the other code arrays, this one maps position to value directly without the minus
     * one. onItemSelected stores the "-1" at position 8 as "6", and position 9 stores its text as
     * it stands.
     */
    public static String[] imData5 = { "0", "1", "2", "3", "4", "5", "6", "7", "-1", "data5" };
    
    /**
     * Event type labels, parallel to eventData2. Position 2, code 3, is the birthday label, and
     * position 1 is the shared "other" label.
     */
    public static int[] eventType = {
        R.string.ed_event_type_anniversary,
        R.string.ed_phone_type_other,
        R.string.ed_event_type_birthday
        };
    public static String[] eventData2 = {
        "1","2","3"
        };
    /**
     * Edit-mode inputs, one per row. editText1 carries the main value for every kind; the other
     * three are filled only for address and company.
     */
    EditText editText1;
    EditText editText2;
    EditText editText3;
    EditText editText4;
    /**
     * Starts as the separator of the first row. Address and company repoint it to their last
     * visible row, and the end of the constructor hides whichever separator it holds.
     */
    private View horizontalLine;
    
    /**
     * Built lazily by showDatePicker and then kept for reuse, together with the calendar it was
     * created from.
     */
    DatePickerDialog datePicker;
    Calendar calendar;
    
    /**
     * Shared by all four rows; setupClearButton repoints it at the clear icon of whichever input
     * last changed focus.
     */
    private ImageView clearButton;
    private MessageItem contactBook;
    private Typeface valueTypeface;
    private Typeface labelTypeface;
    public ItemCallback mCallBack;
    public Handler mHandler; 
    /**
     * The kind code passed to the constructor, 0 to 9; onClick and onItemSelected branch on it.
     */
    int viewType;
    
    /**
     * Formats as a four-digit year, month and day joined by dashes. Locale.US keeps the digits
     * ASCII whatever the device locale, and a new formatter per call avoids sharing a
     * SimpleDateFormat, which is not thread-safe.
     */
    static String formatDate(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }
    
    /**
     * On the first call the calendar is the current time and the dialog is built from it, so it
     * opens on today. Later calls clear the calendar but show the dialog built the first time,
     * which is not rebuilt from the cleared values. ContactDateSetListener is given this view when
     * the dialog is created.
     */
    static void showDatePicker(FmContactDetailItemView view) {
        if (view.calendar == null) {
            view.calendar = Calendar.getInstance();
        } else {
            view.calendar.clear();
        }
        if (view.datePicker == null) {
            view.datePicker = new DatePickerDialog(view.context, new ContactDateSetListener(view),
                    view.calendar.get(Calendar.YEAR), view.calendar.get(Calendar.MONTH),
                    view.calendar.get(Calendar.DAY_OF_MONTH));
        }
        view.datePicker.show();
    }
    
    /**
     * Passes hasFocus as true, so the clear button still appears only when the field already holds
     * text.
     */
    static void showClearButton(FmContactDetailItemView view, EditText text) {
        view.setupClearButton(text, true);
    }
    
    /**
     * Inflates nothing and binds no views, leaving editable false; all row setup happens in the
     * other constructor.
     */
    public FmContactDetailItemView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }
    /**
     * Builds the row in one pass: inflate, bind views, fill by type, then in edit mode attach
     * watchers, the receiver and the spinner listener. For types 8 and 9, index selects the
     * SpanInfo or ContactInfo in contactBook; other types do not read it. value is matched against
     * the sender to recolor phone and email rows.
     */
    public FmContactDetailItemView(Context context, boolean editable, int type, MessageRecord contactEntry, 
            MessageItem contactBook, String value, int index,Handler handler) {
        super(context);
        this.contactEntry=contactEntry;
        this.editable = editable;
        this.context = context;
        this.contactBook = contactBook;
        this.mHandler =handler;
        
        // Labels and values get different typefaces, and each bound text view or input below takes
        // one of them.
        labelTypeface = MessageUtils.getTypeface(context);
        valueTypeface = DisplayUtil.getLightTypeface(context);
        
        viewType = type;
    	LayoutInflater inflater = LayoutInflater.from(context);
        // Types 8 and 9 inflate their own layouts later in initKeyView and initEUCView, so in
        // display mode the generic layout is skipped for them.
        if( editable ) {
            inflater.inflate(R.layout.fm_contacts_item_display_address_edit, this, true);
        } else if (viewType != 8
                && viewType != 9) {
            inflater.inflate(R.layout.fm_contacts_item_display_address,  this, true);
        }
        // Row, icon and input lookups are skipped for types 8 and 9, since their views come only
        // from their own layouts.
        if (viewType != 8
                && viewType != 9) {
	    layout1 = (LinearLayout)findViewById(R.id.layout_1);
	    layout2 = (LinearLayout)findViewById(R.id.layout_2);
	    layout3 = (LinearLayout)findViewById(R.id.layout_3);
	    layout4 = (LinearLayout)findViewById(R.id.layout_4);    
	
	    phoneIcon = (ImageView)layout1.findViewById(R.id.item_image_phone);
	    smsIcon = (ImageView)layout1.findViewById(R.id.item_image_sms);
	    smsLayout = (RelativeLayout)layout1.findViewById(R.id.sms_layout);
	    phoneLayout = (RelativeLayout)layout1.findViewById(R.id.phone_layout);
	    typeLabel = (TextView)layout1.findViewById(R.id.tv_content_type);
	    bottomLine = (TextView)layout1.findViewById(R.id.bottom_line);
	    
	    typeLabel.setTypeface(labelTypeface);
	    
	    // Display mode binds plain text views and makes the first value and its row clickable.
	    // Edit mode instead binds the type spinner, the delete controls and the four inputs.
	    if( ! editable ) {
	        itemText1 = (TextView)layout1.findViewById(R.id.item_text);
	        itemText2 = (TextView)layout2.findViewById(R.id.item_text);
	        itemText3 = (TextView)layout3.findViewById(R.id.item_text);
	        itemText4 = (TextView)layout4.findViewById(R.id.item_text);
	        itemText1.setTypeface(valueTypeface);
	        itemText2.setTypeface(valueTypeface);
	        itemText3.setTypeface(valueTypeface);
	        itemText4.setTypeface(valueTypeface);

	        itemText1.setOnClickListener(this);
	        layout1.setOnClickListener(this);
	    } else {
	        typeAdapter = new ContactTypeAdapter(this);
	        typeSpinner = (Spinner)layout1.findViewById(R.id.spinner_type);
	        typeSpinner.setVisibility(View.VISIBLE);
	        
	        delLayout = (RelativeLayout)this.findViewById(R.id.iv_rm_layout);
	        delButton = (Button)this.findViewById(R.id.btn_del);
	        
	        // Tapping the delete area toggles the delete button, and tapping that button removes
	        // the entry; both are handled in onClick.
	        delLayout.setVisibility(View.VISIBLE);
	        delLayout.setOnClickListener(this);
	        delButton.setOnClickListener(this);
	        
	        editText1 = (EditText)layout1.findViewById(R.id.et_item_text);
	        editText2 = (EditText)layout2.findViewById(R.id.et_item_text);
	        editText3 = (EditText)layout3.findViewById(R.id.et_item_text);
	        editText4 = (EditText)layout4.findViewById(R.id.et_item_text);
	        editText1.setTypeface(valueTypeface);
	        editText2.setTypeface(valueTypeface);
	        editText3.setTypeface(valueTypeface);
	        editText4.setTypeface(valueTypeface);
	        horizontalLine = layout1.findViewById(R.id.v_line_horizontal);
	        // Focus changes on any input drive setupClearButton for that input's row.
	        editText1.setOnFocusChangeListener(this);
	        editText2.setOnFocusChangeListener(this);
	        editText3.setOnFocusChangeListener(this);
	        editText4.setOnFocusChangeListener(this);
	    }
        }

        switch( type ) {
        case 0: {   // phone
            layout1.setVisibility(View.VISIBLE);
            
            if (editable) {
                // DialerKeyListener limits typing to the characters a dial string accepts.
                editText1.setKeyListener(DialerKeyListener.getInstance());
                String[] arrayOfString1 = new String[phoneType.length];
                int n = 0;
                for( n = 0; n < phoneType.length; n++ ){
                    arrayOfString1[n] = context.getResources().getString(phoneType[n]);
                }
                typeAdapter.setItems(phoneType);
                typeSpinner.setAdapter(typeAdapter);

                // The address holds a 1-based type code, so the code minus one is the spinner
                // position. For example, "2" gives position 1, and "7" gives 6, which is past the
                // end and falls to 5. An empty or non-numeric address leaves -1 or -2 and also
                // falls to the last position.
                int selection = -1;
                if( contactEntry.getAddress() != null && contactEntry.getAddress().length() > 0 ) {
                    selection = parseIntSafely(contactEntry.getAddress()) - 1;
                }
                if (selection < 0 || selection >= phoneType.length) {
                    selection = phoneType.length - 1;
                }
                typeSpinner.setSelection(selection);
                // Same pattern for every kind: an empty value shows a hint, otherwise the input is
                // prefilled with the stored value.
                if(TextUtils.isEmpty(contactEntry.getSender())){
                    editText1.setHint(R.string.ed_hint_phone);
                } else {
                    editText1.setText(contactEntry.getSender());
                }
                break;
            }
            
            // The display label is looked up with the raw stored code, not a spinner position.
            if (contactEntry.getAddress() != null) {
                typeLabel.setText(ContactHelper.getPhoneNumberLabel(context, parseIntSafely(contactEntry.getAddress())));
            }
            itemText1.setText(contactEntry.getSender());
            
            // Phone rows show both actions: the first icon dials and the second opens messaging,
            // each handled in onClick.
            phoneIcon.setVisibility(View.VISIBLE);
            smsIcon.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.VISIBLE);
            smsLayout.setVisibility(View.VISIBLE);
            phoneIcon.setImageDrawable(getResources().getDrawable(R.drawable.contacts_detail_phone_selector));
            smsIcon.setImageDrawable(getResources().getDrawable(R.drawable.contacts_detail_sms_selector));
            phoneLayout.setOnClickListener(this);
            smsLayout.setOnClickListener(this);
            smsIcon.setOnClickListener(this);
            phoneIcon.setOnClickListener(this);
            
            String senderValue = contactEntry.getSender();

            // Highlights the number when it and value match after dashes and spaces are removed,
            // with containment checked in either direction. For example, value "555-0100" and
            // sender "555 0100" both become "5550100" and the text takes the fixed highlight
            // color. A value of "0100" also matches, because the sender contains it.
            if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(value)) {
                String str1 = value.replace("-", "").replace(" ", "");
                String str2 = senderValue.replace("-", "").replace(" ", "").trim();
                String str3 = str1.trim();

                if (str3.contains(str2) || str2.contains(str3)) {
                    itemText1.setTextColor(-16745729);
                }
            }
            
            break;
        }
        case 1:   // email
            layout1.setVisibility(View.VISIBLE);
            
            if( editable ){
                String[] arrayOfString2 = new String[emailType.length];
                int j = 0;
                for( j = 0; j < emailType.length; j++ ){
                    arrayOfString2[j] = context.getResources().getString(emailType[j]);
                }
                typeAdapter.setItems(emailType);
                typeSpinner.setAdapter(typeAdapter);

                // Same 1-based mapping as phone, but any non-null address is parsed, so an empty
                // address gives -2 and falls back to the last position.
                int selection ;
                selection = emailType.length - 1;
                if( contactEntry.getAddress() != null ) {
                    selection = parseIntSafely(contactEntry.getAddress()) - 1;
                }
                if (selection < 0 || selection > emailType.length - 1) {
                    selection = emailType.length - 1;
                }
                typeSpinner.setSelection(selection);
                editText1.setInputType(33);
                if(TextUtils.isEmpty(contactEntry.getSender())){
                    editText1.setHint(R.string.ed_hint_email);
                } else {
                    editText1.setText(contactEntry.getSender());
                }
            }else{
                String senderValue = contactEntry.getSender();
                // The action icons appear only when MessageUtils.isValidEmail accepts the sender;
                // otherwise the row shows text only.
                if(senderValue==null||!MessageUtils.isValidEmail(senderValue)){
                    phoneIcon.setVisibility(View.GONE);
                    smsIcon.setVisibility(View.GONE);
                    phoneLayout.setVisibility(View.GONE);
                    smsLayout.setVisibility(View.GONE);
                }else{
                    // Both sides are trimmed so the highlight check below ignores surrounding
                    // spaces. value is trimmed only on this branch.
                    senderValue=senderValue.trim();
                    if(value!=null)
                        value=value.trim();
                    phoneIcon.setVisibility(View.VISIBLE);
                    smsIcon.setVisibility(View.VISIBLE);
                    phoneLayout.setVisibility(View.VISIBLE);
                    smsLayout.setVisibility(View.VISIBLE);
                    phoneIcon.setImageDrawable(getResources().getDrawable(R.drawable.contacts_detail_email_selector));
                    smsIcon.setImageDrawable(getResources().getDrawable(R.drawable.contacts_detail_sms_selector));
                    smsIcon.setOnClickListener(this);
                    phoneIcon.setOnClickListener(this);
                    phoneLayout.setOnClickListener(this);
                    smsLayout.setOnClickListener(this);
                }
                if( contactEntry.getAddress() != null ) {
                    typeLabel.setText(ContactHelper.getEmailTypeLabel(context, parseIntSafely(contactEntry.getAddress())));
                }
                itemText1.setText(senderValue);
                // Email highlighting needs exact equality, unlike the containment match used for
                // phone numbers.
                if (!TextUtils.isEmpty(value) && value.equals(senderValue)) {
                    itemText1.setTextColor(-16745729);
                }
            }

            break;
        case 2: // address
            if( editable ) {
                String[] arrayOfString3 = new String[addressType.length];
                int k = 0;
                for( k = 0; k < addressType.length; k++ ){
                    arrayOfString3[k] = context.getResources().getString(addressType[k]);
                }
                typeAdapter.setItems(addressType);
                typeSpinner.setAdapter(typeAdapter);
                
                // Same 1-based mapping with a fallback to the last position, the "other" label.
                int i1 = addressType.length - 1;
                if(contactEntry.getAddress()!=null) {
                    i1=parseIntSafely(contactEntry.getAddress())-1;
                }
                if (i1 < 0 || i1 > addressType.length - 1) {
                    i1 = addressType.length - 1;
                }
                typeSpinner.setSelection(i1);
                
                // All four rows are shown when editing: city from contentType, region from
                // fileName, street from folder and postcode from summary.
                layout1.setVisibility(View.VISIBLE);
                layout2.setVisibility(View.VISIBLE);
                layout3.setVisibility(View.VISIBLE);
                layout4.setVisibility(View.VISIBLE);
                                
                if(TextUtils.isEmpty(contactEntry.getContentType())){
                    editText1.setHint(R.string.ed_hint_city);    
                } else {
                    editText1.setText(contactEntry.getContentType());
                }
                if(TextUtils.isEmpty(contactEntry.getFileName())){
                    editText2.setHint(R.string.ed_hint_region);
                } else {
                    editText2.setText(contactEntry.getFileName());
                }
                if(TextUtils.isEmpty(contactEntry.getFolder())){
                    editText3.setHint(R.string.ed_hint_street);
                } else {
                    editText3.setText(contactEntry.getFolder());
                }
                if(TextUtils.isEmpty(contactEntry.getSummary())){
                    editText4.setHint(R.string.ed_hint_postcode);       
                } else {
                    editText4.setText(contactEntry.getSummary());
                }
                
                // The separator to hide becomes the last row's, since that row now ends the item.
                horizontalLine = layout4.findViewById(R.id.v_line_horizontal);
            }else{
                // In display mode only non-empty parts become visible rows. The type label is set
                // in the first row only when the city part is present.
                if (!TextUtils.isEmpty(contactEntry.getContentType())) {
                    layout1.setVisibility(View.VISIBLE);
                    
                    if( contactEntry.getAddress() != null ) {
                        typeLabel.setText(ContactHelper.getPhoneTypeLabel(context, parseIntSafely(contactEntry.getAddress())));
                    }
                    itemText1.setText(contactEntry.getContentType());
                    
                    phoneIcon.setVisibility(View.GONE);
                    smsIcon.setVisibility(View.GONE);
                    phoneLayout.setVisibility(View.GONE);
                    smsLayout.setVisibility(View.GONE);
                }
                // Rows two to four pick up a label only if none is bound yet; otherwise they show
                // just their text.
                if (!TextUtils.isEmpty(contactEntry.getFileName())) {
                    layout2.setVisibility(View.VISIBLE);
                    if( typeLabel == null ) {
                        typeLabel = (TextView)layout2.findViewById(R.id.tv_content_type);
                        if( contactEntry.getAddress() != null ) {
                            typeLabel.setText(ContactHelper.getPhoneTypeLabel(context, parseIntSafely(contactEntry.getAddress())));
                        }
                    }
                    itemText2.setText(contactEntry.getFileName());
                }
                if (!TextUtils.isEmpty(contactEntry.getFolder())) {
                    layout3.setVisibility(View.VISIBLE);
                    if( typeLabel == null ) {
                        typeLabel = (TextView)layout3.findViewById(R.id.tv_content_type);
                        if( contactEntry.getAddress() != null ) {
                            typeLabel.setText(ContactHelper.getPhoneTypeLabel(context, parseIntSafely(contactEntry.getAddress())));
                        }
                    }
                    itemText3.setText(contactEntry.getFolder());
                }
                if (!TextUtils.isEmpty(contactEntry.getSummary())) {
                    layout4.setVisibility(View.VISIBLE);
                    if( typeLabel == null ) {
                        typeLabel = (TextView)layout4.findViewById(R.id.tv_content_type);
                        if( contactEntry.getAddress() != null ) {
                            typeLabel.setText(ContactHelper.getPhoneTypeLabel(context, parseIntSafely(contactEntry.getAddress())));
                        }
                    }
                    itemText4.setText(contactEntry.getSummary());
                }
            }

            break;
        case 3: // instant messaging
            layout1.setVisibility(View.VISIBLE);
            
            if( editable ){
                String[] arrayOfString5 = new String[imType.length];
                int i = 0;
                for( i = 0; i < imType.length; i++ ){
                    arrayOfString5[i] = context.getResources().getString(imType[i]);
                }
                typeAdapter.setItems(imType);
                typeSpinner.setAdapter(typeAdapter);
                
                // IM uses the stored protocol number as the position directly. For example, "4"
                // selects 4. A "-1" or "6" with a slash in the sender selects 8. Without a slash,
                // "-1" is below zero and falls to 9, while "6" stays at 6.
                int i2=imType.length-1;
                if(contactEntry.getMimeType()!=null && contactEntry.getMimeType().length()>0){
                	i2=parseIntSafely(contactEntry.getMimeType());
                	if(	-1==i2 
                			|| 6==i2
                			){
                    	// getSender() is dereferenced here, so a record whose protocol is -1 or 6
                    	// needs a non-null sender.
                    	if(contactEntry.getSender().contains("/")){
                    		i2 = imType.length-2;
                    	}
                	}
                }
                if (i2 < 0 || i2 > imType.length - 1) {
                    i2 = imType.length - 1;
                }
                typeSpinner.setSelection(i2);
                if(TextUtils.isEmpty(contactEntry.getSender())){
                    editText1.setHint(R.string.ed_hint_im);
                }else{
                    editText1.setText(contactEntry.getSender());
                }
            }else{
                phoneIcon.setVisibility(View.GONE);
                smsIcon.setVisibility(View.GONE);
                phoneLayout.setVisibility(View.GONE);
                smsLayout.setVisibility(View.GONE);
                
                // The display label follows the same rule as the spinner: -1 or 6 with a slash
                // shows the custom IM label, and any other number is resolved by ContactHelper.
                String mimeType = contactEntry.getMimeType();
                if (mimeType != null && mimeType.length() > 0) {
                	int mTypeNum = parseIntSafely(mimeType);
                	if(	-1==mTypeNum 
                			|| 6==mTypeNum
                			){
                    	if(contactEntry.getSender().contains("/")){
                    		typeLabel.setText(getResources().getString(R.string.em_im_label));
                    	}else{
                    		typeLabel.setText(ContactHelper.getImProtocolLabel(context, parseIntSafely(contactEntry.getMimeType())));
                    	}
                	}else{
                		typeLabel.setText(ContactHelper.getImProtocolLabel(context, parseIntSafely(contactEntry.getMimeType())));
                	}
                }
                itemText1.setText(contactEntry.getSender());
            }
            break;
        case 4: // company
            // Company has no type, so the label is a fixed caption, and in edit mode the spinner
            // is hidden while the second row holds the position.
            typeLabel.setVisibility(View.VISIBLE);
            typeLabel.setText(R.string.ed_hint_company);
            layout1.setVisibility(View.VISIBLE);
            if( editable ) {
                typeSpinner.setVisibility(View.GONE);
                
                layout2.setVisibility(View.VISIBLE);
                
                if(TextUtils.isEmpty(contactEntry.getSender())){
                    editText1.setHint(R.string.ed_hint_company);
                }else{
                    editText1.setText(contactEntry.getSender());
                }

                if(TextUtils.isEmpty(contactEntry.getFileName())){
                    editText2.setHint(R.string.ed_hint_position);
                }else{
                    editText2.setText(contactEntry.getFileName());
                }

                horizontalLine = layout2.findViewById(R.id.v_line_horizontal);
            }else{
                phoneIcon.setVisibility(View.GONE);
                smsIcon.setVisibility(View.GONE);
                phoneLayout.setVisibility(View.GONE);
                smsLayout.setVisibility(View.GONE);

                itemText1.setText(contactEntry.getSender());
                // The position row becomes visible only when fileName is non-empty, although its
                // text is assigned either way.
                if(contactEntry.getFileName() != null && contactEntry.getFileName().length()>0) {
                    layout2.setVisibility(View.VISIBLE);
                }
                itemText2.setText(contactEntry.getFileName());
            }
            break;
        
        case 5: // nickname
            typeLabel.setVisibility(View.VISIBLE);
            typeLabel.setText(R.string.ed_hint_nickname);
            layout1.setVisibility(View.VISIBLE);
            if( editable ) {
                // Nickname and note are single fields without a type, so both the bottom line and
                // the spinner are hidden when editing.
                bottomLine.setVisibility(View.GONE);
                typeSpinner.setVisibility(View.GONE);
                if(TextUtils.isEmpty(contactEntry.getSender())){
                    editText1.setHint(R.string.ed_hint_nickname);
                }else{
                    editText1.setText(contactEntry.getSender());
                }
            }else{
                phoneIcon.setVisibility(View.GONE);
                smsIcon.setVisibility(View.GONE);
                phoneLayout.setVisibility(View.GONE);
                smsLayout.setVisibility(View.GONE);

                itemText1.setText(contactEntry.getSender());
            }
            break;
        
        case 6: // note
            typeLabel.setVisibility(View.VISIBLE);
            typeLabel.setText(R.string.ed_hint_notes);
            layout1.setVisibility(View.VISIBLE);
            if( editable ) {
                bottomLine.setVisibility(View.GONE);
                editText1.setSingleLine(false);
                typeSpinner.setVisibility(View.GONE);
                if(TextUtils.isEmpty(contactEntry.getSender())){
                    editText1.setHint(R.string.ed_hint_notes);
                }else{
                    editText1.setText(contactEntry.getSender());
                }
            }else{
        
                phoneIcon.setVisibility(View.GONE);
                phoneLayout.setVisibility(View.GONE);
                smsLayout.setVisibility(View.GONE);

                // In display mode a note shows as multi-line, left-aligned text with a minimum
                // height of 100 pixels, because setMinHeight takes pixels. Its text is set only
                // when the sender is non-empty.
                typeLabel.setTextColor(this.getResources().getColor(R.color.ui7_setting_text_footer_color));
                itemText1.setVisibility(View.VISIBLE);
                itemText1.setSingleLine(false);
                itemText1.setMinHeight(100);
                itemText1.setGravity(Gravity.LEFT);
                if(contactEntry!=null&&!TextUtils.isEmpty(contactEntry.getSender())){
                	itemText1.setText(contactEntry.getSender());
                }
            }
            break;
        case 7: // event
            layout1.setVisibility(View.VISIBLE);
            if( editable ) {
                String[] arrayOfString6 = new String[eventType.length];
                int i1 = 0;
                for( i1 = 0; i1 < eventType.length; i1++ ){
                    arrayOfString6[i1] = context.getResources().getString(eventType[i1]);
                }
                typeAdapter.setItems(eventType);
                typeSpinner.setAdapter(typeAdapter);
                
                // Same 1-based mapping; for example, address "3" gives position 2, the birthday
                // label.
                int i3=eventType.length-1;
                if(contactEntry.getAddress()!=null) {
                    i3=parseIntSafely(contactEntry.getAddress())-1;
                }
                if (i3 < 0 || i3 > eventType.length - 1) {
                    i3 = eventType.length - 1;
                }
                typeSpinner.setSelection(i3);
                if(TextUtils.isEmpty(contactEntry.getSender())) {
                    editText1.setHint(R.string.ed_hint_event);
                } else {
                    editText1.setText(contactEntry.getSender());
                }
                // The date is not typed. The input has no input type and cannot take focus, so a
                // tap reaches the click listener set next instead of opening a keyboard.
                editText1.setInputType( InputType.TYPE_NULL );
                editText1.setFocusable(false);
                editText1.setFocusableInTouchMode(false);
                editText1.setOnClickListener( new DeleteClickListener( this ) );
            }else{
                phoneIcon.setVisibility(View.GONE);
                smsIcon.setVisibility(View.GONE);
                phoneLayout.setVisibility(View.GONE);
                smsLayout.setVisibility(View.GONE);

                if( contactEntry.getAddress() != null ) {
                    typeLabel.setText(ContactHelper.getEventTypeLabel(context, parseIntSafely(contactEntry.getAddress())));
                }
                itemText1.setText(contactEntry.getSender());
            }
            break;
        case 8: // key
        	// index must be in range for the MessageItem's images or parts list, and the element
        	// there must be of the cast type.
        	initKeyView(inflater,(SpanInfo)contactBook.getImages().get(index));
        	break;
        case 9: // pubsub
        	initEUCView(inflater,(ContactInfo)contactBook.getParts().get(index));
        	break;
        }
        
        // Runs for every editable kind. Each input gets its own watcher class, the separator held
        // in horizontalLine is hidden, and the status receiver is registered once per instance.
        if(editable){
        	horizontalLine.setVisibility(View.GONE);
            editText1.addTextChangedListener(new ContactTextWatcher(this));
            editText2.addTextChangedListener(new ContactFieldTextWatcher(this));
            editText3.addTextChangedListener(new ContactSubFieldTextWatcher(this));
            editText4.addTextChangedListener(new ContactNoteTextWatcher(this));
            IntentFilter filter = new IntentFilter();
            filter.addAction("mobi.ralvoto.detail.CHANGE_BTN_STATUS_ACTION");
            if (statusReceiver == null) {
        	statusReceiver = new ContactDeleteReceiver(this);
              }
            context.registerReceiver(statusReceiver, filter);
            
            // Set last so setSelection during setup does not go through onItemSelected before the
            // listener exists; the first layout pass may still call it once, so that first call
            // is skipped.
            skipInitialSelection = true;
            typeSpinner.setOnItemSelectedListener(this);
        }
    }
    
    /**
     * Stores the callback in the public field mCallBack; nothing in this class invokes it.
     */
    public void setCallBack(ItemCallback back) {
    	mCallBack = back;
    }
    
    /**
     * Returns -1 for null, empty, non-numeric or out-of-int-range input, since Integer.parseInt
     * throws NumberFormatException for all of these. Callers treat -1 as "no code", but cannot
     * tell it apart from a stored "-1".
     */
    private static int parseIntSafely(String s) {
        int i = -1;
        try {
            i = Integer.parseInt(s);
        } catch (Exception expetion) {

        }
        return i;
    }
    
    @Override
    public void onClick(View v) {
        switch( v.getId() ) {
        case R.id.item_text:   
        case R.id.layout_1:    
            switch( viewType ) {
            case 0: // phone
                MessageUtils2.getBooleanPref(this.getContext(), "is_call", false);
                break;
            }
            break;
            
        // The delete area toggles: a second tap runs the exit animation instead of showing the
        // button again.
        case R.id.iv_rm_layout: 
            if (delShown) { 
                hitDelDetailBtn();
            } else {
                showDelDetailBtn();
            }   
            break;
        
        case R.id.btn_del:      
            
            // An id of zero or more means a stored entry, which is queued on the activity's delete
            // list by id. Any other entry is removed from the activity's add list by identity.
            if (contactEntry.getMessageId() != null && contactEntry.getMessageId() >= 0) {
                ((ContactDetailActivity)context).getDelContactList().add(contactEntry.getMessageId());
            } else {
                ((ContactDetailActivity)context).getAddContactList().remove(contactEntry);
            }
            
            switch( viewType ) {
            case 0: // phone
                // A phone record without metadata is removed from groups by identity. With
                // metadata, the last groups record whose metadata equals this one's is removed,
                // falling back to this record when none matches.
                if (contactEntry.getMetadata() == null) {
                    contactBook.getGroups().remove(contactEntry);
                } else {
                    
                    MessageRecord tel = contactEntry;
                    List<MessageBase> list = contactBook.getGroups();
                    MessageBase cr = tel;
                    if (list != null && list.size() > 0) {
                        for (MessageBase rd : list) {
                            if (TextUtils.equals(((MessageRecord) rd).getMetadata(), tel.getMetadata())) {
                                cr = rd;
                            }
                        }
                        if (cr != null) {
                            list.remove(cr);
                        }
                    }
                }
                break;
            case 1: // email
                contactBook.getTags().remove(contactEntry);
                break;
            case 2: // address
                contactBook.getAddresses().remove(contactEntry);
                break;
            case 3: // instant messaging
                contactBook.getContacts().remove(contactEntry);
                break;
            case 4: // company
                contactBook.getTexts().remove(contactEntry);
                break;
            // Nickname and note are single values on the MessageItem, so deleting clears the field
            // instead of removing from a list.
            case 5: // nickname
                contactBook.setRecord(null);
                break;
            case 6: // note
                contactBook.draft = null;
                break;
            }
            
            // Detaches this row from its parent, which must be a LinearLayout, then hides the
            // cover the activity showed when the delete button appeared.
            LinearLayout pLayout = (LinearLayout)this.getParent();
            pLayout.removeView(this);
            ((ContactDetailActivity)context).hideCoverLayout();
            break;
        case R.id.phone_layout: 
        case R.id.item_image_phone:    
            // Dialing happens only while the is_call preference is false. An empty number shows a
            // toast and still starts ACTION_CALL with a bare tel: URI, while a non-empty one is
            // first saved under dial_number. ACTION_CALL needs the CALL_PHONE permission.
            if( viewType == 0 ) {
                boolean isSIMEnable = MessageUtils2.getBooleanPref(this.getContext(), "is_call", false);
                if (!isSIMEnable) {
                    String number = itemText1.getText().toString();
                    Uri uri;
                    if (number == null || number.trim().length() == 0) {
                        Toast.makeText(context, R.string.ed_error_nodata, Toast.LENGTH_SHORT).show();
                        uri = Uri.parse("tel:");
                    } else {
                        MessageUtils2.saveStringPref(context, "dial_number", number);
                        uri = Uri.parse("tel:" + number);
                    }
                    Intent intent = new Intent(Intent.ACTION_CALL, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } else if( viewType == 1 ) {
            	// Mail is sent only while is_call is false and the shown address is non-empty and
            	// passes isValidEmail.
            	boolean isSIMEnable = MessageUtils2.getBooleanPref(this.getContext(),
                        "is_call", false);
                if (!isSIMEnable) {
                    String emailAddress = itemText1.getText().toString();
                    boolean isEmail = MessageUtils.isValidEmail(emailAddress);
                    if (!TextUtils.isEmpty(emailAddress) && isEmail) {
                    	MessageUtils.sendEmail(getContext(), emailAddress);
                    }
                }
            }
            
            break;
        case R.id.sms_layout:
        case R.id.item_image_sms:
            // For phone and email rows the shown text goes to the SMS app; when is_call is true
            // nothing happens.
            if (viewType == 0
                    || viewType == 1) {
                boolean isSIMEnable = MessageUtils2.getBooleanPref(this.getContext(), "is_call", false);
                if (isSIMEnable) {
                    return;
                }
                String number = itemText1.getText().toString();
                MessageUtils.openSmsApp(getContext(), number);
            }
            break;
        }
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int pos, long id) {
        // Writes the picked position back as a stored code. The first call after the listener is
        // attached is dropped, as the constructor explains.
        if (skipInitialSelection) {
            skipInitialSelection = false;
            return;
        }
        String slot;
        switch ( viewType ) {
        case 0: // phone
            // The state is set on the last groups record whose metadata matches, or on this record
            // when none matches. Nothing is set when groups is null or empty, but the code is
            // still saved to the update map.
            MessageRecord tel = contactEntry;  
            slot = phoneData2[pos];  
            List<MessageBase> list = contactBook.getGroups();
            MessageBase cr = tel;
            if (list !=null && list.size() > 0) {
                for (MessageBase rd : list) {
                    if (TextUtils.equals(((MessageRecord) rd).getMetadata(), tel.getMetadata())) {
                        cr = rd;
                    }
                }
                cr.setState(slot);
            }
            typeSpinner.setSelection( pos );    
            saveUpdatedValue(phoneData2[pos]);
            break;
        case 1: // email
            contactEntry.setAddress(emailData2[pos]);
            typeSpinner.setSelection( pos ); 
            saveUpdatedValue(emailData2[pos]);
            break;
        case 2: // address
            contactEntry.setAddress(addressData2[pos]);
            typeSpinner.setSelection( pos );
            saveUpdatedValue(addressData2[pos]);
            break;
        case 3: // instant messaging
            // A picked "-1" is stored as "6", so when the row is rebuilt, position 8 comes back
            // only if the sender contains a slash.
            slot = imData5[pos];
            
            if(slot.equals(String.valueOf(-1))) {
        		slot = "6";
        	}
            
            contactEntry.setMimeType(slot);
            typeSpinner.setSelection( pos ); 
            // IM changes go into the update map under key 5 rather than the key 2 used by
            // saveUpdatedValue, and this check also accepts an id of 0.
            if (contactEntry.getMessageId() != null && contactEntry.getMessageId() >= 0) {
                SparseArray<String> sp = ((ContactDetailActivity)context).getUpdateContactMap().get(contactEntry.getMessageId());
                if (sp == null) {
                    sp = new SparseArray<String>(10);
                    sp.put(5, slot);
                    ((ContactDetailActivity)context).getUpdateContactMap().put(contactEntry.getMessageId(), sp);
                } else {
                    sp.put(5, slot);
                }
            }
            
            break;
        case 7: // event
            contactEntry.setAddress(eventData2[pos]);
            typeSpinner.setSelection( pos ); 
            saveUpdatedValue(eventData2[pos]);
            break;           
        }
        
        
    }
    
    /**
     * Records the type code under key 2 in the entry's SparseArray inside the activity's update
     * map, creating that array with capacity 10 when absent. Entries whose id is null, zero or
     * negative are not recorded; only the in-memory change made by the caller remains.
     */
    private void saveUpdatedValue(String slot) {
        if (contactEntry.getMessageId() != null && contactEntry.getMessageId() > 0) {
            SparseArray<String> sp = ((ContactDetailActivity)context).getUpdateContactMap().get(contactEntry.getMessageId());
            if (sp == null) {
                sp = new SparseArray<String>(10);
                sp.put(2, slot);
                ((ContactDetailActivity)context).getUpdateContactMap().put(contactEntry.getMessageId(), sp);
            } else {
                sp.put(2, slot);
            }
        }
    }
    
	/**
	 * A cleared selection writes nothing, so the last stored code stays.
	 */
	@Override
    public void onNothingSelected(AdapterView parent) {
    }
    
    /**
     * Shows the delete button with its enter animation and covers the rest of the activity. A
     * delete in onClick hides the cover again.
     */
    public void showDelDetailBtn() {
        delButton.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.del_btn_enter);
        delButton.startAnimation(animation);
        delShown = true;
        ((ContactDetailActivity)context).showCoverLayout();
    }
    
    /**
     * Starts the exit animation and clears delShown at once. The button's visibility is not
     * changed here; DelAnimationListener receives the animation's events.
     */
    public void hitDelDetailBtn() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.del_btn_exit);
        animation.setAnimationListener(new DelAnimationListener(this));
        delButton.startAnimation(animation);
        delShown = false;
    }

    /**
     * Only the four inputs register this listener, so the cast to EditText holds.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        setupClearButton((EditText)v, hasFocus);
    }
    
    /**
     * Points clearButton at the clear icon in the same row as et, then shows it only while et has
     * focus and text. A new ClearTextClickListener is attached on every call. If et is none of the
     * four inputs, clearButton keeps its previous target.
     */
    final void setupClearButton(EditText et, boolean hasFocus) {
        if (et == editText1) {
                clearButton = (ImageView)layout1 
                        .findViewById(R.id.btn_clear_et_iteam_all);
        } else if (et == editText2) {
                clearButton = (ImageView)layout2
                        .findViewById(R.id.btn_clear_et_iteam_all);
        } else if (et == editText3) {
                clearButton = (ImageView)layout3
                        .findViewById(R.id.btn_clear_et_iteam_all);
        } else if (et == editText4) {
            clearButton = (ImageView)layout4
                    .findViewById(R.id.btn_clear_et_iteam_all);
    }
        boolean showClear = hasFocus && !TextUtils.isEmpty(et.getText());
        clearButton.setVisibility(showClear ? View.VISIBLE : View.GONE);
        clearButton.setOnClickListener(new ClearTextClickListener(this,et)); 
    }
    
    @Override
    protected void onWindowVisibilityChanged(int visible) {
    	super.onWindowVisibilityChanged(visible);
    	
    	// Unregistering on GONE pairs with the registration in the constructor or on VISIBLE; the
    	// null reset stops a second unregister.
    	switch( visible ) {
    	case View.VISIBLE:
    		if (editable && statusReceiver == null) {
    			IntentFilter filter = new IntentFilter();
    			filter.addAction("mobi.ralvoto.detail.CHANGE_BTN_STATUS_ACTION");
    			statusReceiver = new ContactDeleteReceiver(this);
    			context.registerReceiver(statusReceiver, filter);
    		}
    		break;
    	case View.GONE:
    		if (statusReceiver != null) {
        		context.unregisterReceiver(statusReceiver);
        		statusReceiver = null;
        	}
    		break;
    	}
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Forwards down, move and up events to the icons and action areas so they see the same
		// touches as the whole row. Other actions, such as cancel, are not forwarded, and the
		// row's own handling still runs afterwards.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setEvent(event);
			break;
		case MotionEvent.ACTION_UP:
			setEvent(event);
			break;
		case MotionEvent.ACTION_MOVE:
			setEvent(event);
			break;
		}
		return super.onTouchEvent(event);
    }
	
    /**
     * Each target is null-checked because rows of type 8 and 9 never bind these views.
     */
    public void setEvent(MotionEvent e) {
        if (smsIcon != null) {
        	smsIcon.onTouchEvent(e);
        }
        if (phoneIcon != null) {
        	phoneIcon.onTouchEvent(e);
        }
        if(phoneLayout!=null){
        	phoneLayout.onTouchEvent(e);
        }
        if(smsLayout!=null){
        	smsLayout.onTouchEvent(e);
        }
    }
    
    /**
     * Shows the key's label and a short hex form of the id held in endTime. A count of 1 marks the
     * primary key with the filled star. The row, the star and the delete icon each get a listener
     * built from this view and the same SpanInfo.
     */
    public void initKeyView( LayoutInflater inflater,SpanInfo si ){
    	inflater.inflate(R.layout.contact_key_layout, this, true);
    	TextView favorite = (TextView)findViewById(R.id.contact_key_user_name);
    	TextView id=(TextView)findViewById(R.id.contact_key_id);
    	LinearLayout layout =(LinearLayout)findViewById(R.id.name_id);

    	favorite.setTypeface(valueTypeface);
    	id.setTypeface(valueTypeface);
        ImageView image = (ImageView)findViewById(R.id.delete_contact_key);
        ImageView star =(ImageView)findViewById(R.id.favorit_contact_key);
        favorite.setText(si.label);
        id.setText(PgpKeyHelper.convertKeyIdToHexShortWithoutPrefix(si.endTime));
        
        if (si.count == 1) {
        	star.setBackgroundResource(R.drawable.favorite_default);
        }else{
        	star.setBackgroundResource(R.drawable.not_favorite_fault);
        	
        }
        layout.setOnClickListener(new KeyDetailClickListener(this, si));
        star.setOnClickListener(new FavoriteClickListener(this, si));
        image.setOnClickListener(new UnbindKeyClickListener(this, si));
        
    }
    
    /**
     * The row's height is set to the library's title-bar height constant, the text is the part's
     * address, and a tap on the row goes to MessageClickListener.
     */
    public void initEUCView(LayoutInflater inflater,ContactInfo ci){
    	inflater.inflate(R.layout.contact_pubstate_layout, this, true);
    	RelativeLayout layout=(RelativeLayout)findViewById(R.id.contact_pubsub_layout);
    	TextView pubsubId=(TextView) findViewById(R.id.contact_pubsub_name);
    	pubsubId.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
    	pubsubId.setTypeface(valueTypeface);
        pubsubId.setText(ci.getAddress());
        layout.setOnClickListener(new MessageClickListener(this));
    }
    
    /**
     * Makes the key whose startTime equals currentStartTime the only one with count 1. Each change
     * is saved through ContactHelper and its star is redrawn. Non-matching keys already at 0 are
     * skipped.
     */
    public void updateFavoriteKey(long currentStartTime) {
    	int position=0;
    	for (SpanInfo si : (List<SpanInfo>) contactBook.getImages()) {
    		// position is incremented before use, so key k of images (0-based) is read from parent
    		// child k + 1; for example, the first key is child 1. The parent must hold exactly one
    		// view before the key rows.
    		position++;
			if (currentStartTime != si.startTime && si.count !=0) {
				si.count = 0;
				ContactHelper.setContactKeyRingPrimary(context, si.startTime, 0);
				ImageView imageView = (ImageView)((LinearLayout)this.getParent()).getChildAt(position).findViewById(R.id.favorit_contact_key);
				imageView.setBackgroundResource(R.drawable.not_favorite_fault);
			}else if (currentStartTime == si.startTime) {
				si.count = 1;
				ContactHelper.setContactKeyRingPrimary(context, currentStartTime, 1);
				ImageView imageView = (ImageView)((LinearLayout)this.getParent()).getChildAt(position).findViewById(R.id.favorit_contact_key);
				imageView.setBackgroundResource(R.drawable.favorite_default);
			}
			
		}
    	
    	
    	
  	}
    
    
    
    
}
