/*
 * Builds one row of a key-detail screen from an AttachmentGroup, picking its content by viewType:
 * 1 shows a PgpUserId from attachments, 3 shows a Key from videos (its stored usage value sits in
 * audios at the same index), and 2 shows a SpanInfo from others in display mode only. The
 * constructor inflates either the edit or the display layout, binds the views for that mode, fills
 * them and sets the divider lines for the row's position. In edit mode it also wires the delete
 * control, text watchers and a broadcast receiver, and the receiver is unregistered again in
 * onWindowVisibilityChanged. Deleting removes the entry from the shared group lists, and for user
 * ids also from the hosting MyKeyDetailActivity's lists, before the row removes itself from its
 * parent.
 */
package org.ralvoto.messages.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IosLikeBottomPopupMenu;
import cn.belrotor.ioslikeui.display.DisplayUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.ralvoto.messages.activity.MyKeyDetailActivity;
import org.ralvoto.messages.contact.AttachmentGroup;
import org.ralvoto.messages.contact.PgpUserId;
import org.ralvoto.messages.contact.SpanInfo;
import org.ralvoto.messages.openpgp.pgp.Key;
import org.ralvoto.messages.openpgp.pgp.Utils;
import org.ralvoto.messages7.R;

public class MyKeyDetailItemView extends LinearLayout implements View.OnClickListener{

    /**
     * Shared group whose lists are read by index in the constructor and changed on delete, so
     * other rows built from the same group see the removal.
     */
    AttachmentGroup keyData;
    /**
     * Set only when viewType is 3, while userIdEntry is set only when it is 1; for other types
     * both stay null.
     */
    Key key;
    PgpUserId userIdEntry;

    private TextView titleText;
    private TextView emailText;
    private TextView commentText;
    private TextView usageText;
    public ImageView mItemArray;
    /**
     * Divider views shown or hidden by setLineVisable or setLineEditVisable according to where the
     * row sits in its list.
     */
    private TextView topLine,bottomLine,shortBottomLine;
    private RelativeLayout deleteLayout;
    private EditText nameEdit;
    EditText usageEdit;
    private TextView usageTopLine;
    private LinearLayout layout;

    private Typeface typeface;

    /**
     * Fixed at construction: it picks the inflated layout and which view fields get bound, and
     * fields belonging to the other mode stay null.
     */
    boolean editMode = false;
    int viewType;

    private EditText emailEdit;

    EditText commentEdit;
    Context context;

    /**
     * Both are created lazily by showDatePicker and then reused on later calls.
     */
    Calendar selectedCalendar;
    DatePickerDialog datePickerDialog;

    /**
     * These subkey-layout fields are bound only in display mode and are null in edit mode.
     */
    public LinearLayout mUserIdLayout;//layout for id display
    public RelativeLayout mSubkeyLayout;//layout for subkey display
    public RelativeLayout mEditSubkeyLayout;
    public TextView mTextNum;
    public TextView mSubkeyText;
    public ImageView mSubkeyEdit,mSubkeyLock;

    public MyKeyDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * size is this row's 1-based position and totalSize the row count (-1 is also accepted by
     * setLineEditVisable); index selects the entry in the group list that matches viewType.
     */
    public MyKeyDetailItemView(Context context, boolean editMode, int viewType, AttachmentGroup ag, String random, int size, int totalSize,
            int index) {
        super(context);
        //base on the view type to get the data
        this.viewType = viewType;
        // The casts assume the list entry at index has that type; any other type throws
        // ClassCastException.
        if (viewType == 1){//user id
            this.userIdEntry = (PgpUserId) ag.attachments.get(index);
        } else if (viewType == 3){//keys view
            this.key = (Key) ag.videos.get(index);
        }
        this.editMode = editMode;
        this.context = context;
        this.keyData = ag;
        typeface = DisplayUtil.getLightTypeface(context);//light typeface
        LayoutInflater organizer = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated layout becomes a child of this view, which is why
        // findViewById on this finds the divider lines.
        if(editMode){
            organizer.inflate(R.layout.my_key_item_display_address_edit, this, true);
        }else {
            organizer.inflate(R.layout.my_key_item_display_address, this, true);
        }

        layout = (LinearLayout) findViewById(R.id.layout_1);

        titleText = (TextView)layout.findViewById(R.id.item_text_1);
        emailText = (TextView)layout.findViewById(R.id.item_text_2);
        commentText = (TextView)layout.findViewById(R.id.item_text_3);
        topLine = (TextView)findViewById(R.id.display_line_top);
        bottomLine = (TextView)findViewById(R.id.display_line_bottom);
        shortBottomLine = (TextView) findViewById(R.id.short_line_bottom);

        //using subkey layout to display id
        if (!editMode){
            mUserIdLayout = (LinearLayout) layout.findViewById(R.id.user_id_layout);
            mSubkeyLayout = (RelativeLayout) layout.findViewById(R.id.subkey_layout);
            mEditSubkeyLayout = (RelativeLayout) layout.findViewById(R.id.edit_sukey_img_layout);
            mTextNum = (TextView) layout.findViewById(R.id.text_num);
            mSubkeyText = (TextView) layout.findViewById(R.id.subkey);
            mSubkeyEdit = (ImageView) layout.findViewById(R.id.edit_sukey_img);
            mSubkeyLock = (ImageView) layout.findViewById(R.id.lock_sukey_img);
        }

        if(editMode){//edit model
            deleteLayout = (RelativeLayout)findViewById(R.id.iv_rm_layout);
            // Tapping the delete layout only toggles the button; the removal itself runs when the
            // button is tapped, in onClick.
            deleteButton = (Button) findViewById(R.id.btn_del);
            deleteLayout.setVisibility(View.VISIBLE);
            deleteLayout.setOnClickListener(this);
            deleteButton.setOnClickListener(this);

            nameEdit = (EditText)layout.findViewById(R.id.et_item_text_1);
            emailEdit = (EditText)layout.findViewById(R.id.et_item_text_2);
            commentEdit = (EditText)layout.findViewById(R.id.et_item_text_3);
            usageEdit = (EditText)layout.findViewById(R.id.et_item_text_4);
            usageText = (TextView)layout.findViewById(R.id.item_text_4);
            usageTopLine = (TextView)layout.findViewById(R.id.text4_top_line);
            mItemArray = (ImageView)layout.findViewById(R.id.item_array);

            nameEdit.setTypeface(typeface);
            emailEdit.setTypeface(typeface);
            commentEdit.setTypeface(typeface);
            usageEdit.setTypeface(typeface);
        }

        switch (viewType){
            case 1: //userId
                layout.setVisibility(View.VISIBLE);
                String email2 = userIdEntry.getEmail();
                String name2 = userIdEntry.getName();
                String comment2 =userIdEntry.getComment();
                if(editMode){//edit mode
                    // In edit mode the item_text views serve as field labels and the EditTexts
                    // hold the values, while in display mode the same TextViews hold the values.
                    titleText.setText(getResources().getString(R.string.em_name));
                    emailText.setText(getResources().getString(R.string.em_email_address));
                    commentText.setText(getResources().getString(R.string.em_phone_number));

                    // User ids have no usage field, so the fourth row and its divider are hidden.
                    usageText.setVisibility(View.GONE);
                    usageEdit.setVisibility(View.GONE);
                    usageTopLine.setVisibility(View.GONE);

                    setLineEditVisable(size,totalSize);

                    // Empty values leave the edit field with whatever text the layout inflated.
                    if (!TextUtils.isEmpty(name2)){
                        nameEdit.setText(name2);
                    }
                    if (!TextUtils.isEmpty(email2)){
                        emailEdit.setText(email2);
                    }
                    if (!TextUtils.isEmpty(comment2)){
                        commentEdit.setText(comment2);
                    }
                } else {//display mode
                    mUserIdLayout.setVisibility(View.VISIBLE);
                    mSubkeyLayout.setVisibility(View.GONE);
                    setLineVisable(size,totalSize);
                    // The number shown is size, the row's 1-based position, not the list index.
                    mTextNum.setText(String.valueOf(size));
                    if (!TextUtils.isEmpty(name2)){
                        titleText.setText(name2);
                    }
                    if (!TextUtils.isEmpty(email2)){
                        emailText.setText(email2);
                    } else {

                        // Missing email or comment is replaced by a placeholder string, so the row
                        // never shows a blank value.
                        emailText.setText(context.getResources().getString(R.string.em_item_pgp_user_no_email));
                    }
                    if (!TextUtils.isEmpty(comment2)){
                        commentText.setText(comment2);
                    }else {
                        commentText.setText(context.getResources().getString(R.string.em_item_pgp_user_no_comment));
                    }
                }
                break;
            case 3: //keys
                layout.setVisibility(View.VISIBLE);
                if (editMode){//edit mode
                    mItemArray.setVisibility(View.VISIBLE);
                    titleText.setText(getResources().getString(R.string.em_key_id));
                    emailText.setText(getResources().getString(R.string.em_algorithm));
                    commentText.setText(getResources().getString(R.string.em_expiry));
                    usageText.setText(getResources().getString(R.string.em_usage_key));

                    setLineEditVisable(size,totalSize);
                    // The key at index 0 gets no visible delete control, so it cannot be removed
                    // from this row.
                    if (index == 0){
                        deleteLayout.setVisibility(View.INVISIBLE);
                    }
                    // The key id is rendered through Utils.toHex with a width of 16.
                    nameEdit.setText(Utils.toHex(key.getKeyId(), 16));
                    emailEdit.setText(key.getAlgorithmInfo());

                    // The key's calendar is rewritten to match what the field shows: null with the
                    // none label when there is no expiry, otherwise a UTC calendar at the expiry
                    // instant.
                    GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                    Date expiryDate = key.getExpiryDate();

                    if (expiryDate == null){
                        key.setGExpiryDate(null);
                        commentEdit.setText(getResources().getString(R.string.em_none));
                    } else {
                        calendar.setTime(expiryDate);
                        key.setGExpiryDate(calendar);
                        commentEdit.setText(DateFormat.getDateInstance().format(calendar.getTime()));
                    }

                    //calculate the usage for key: 554106883 sign and encrypt, 554106882 encrypt only, 554106881 sign only
                    int usage;
                    // Encryption keys get their usage from the key's own flags; other keys read
                    // the value stored in audios at the same index, where -1 falls back to
                    // sign-only. Example: a non-encryption key whose audios entry is -1 ends with
                    // usage 554106881 and the sign-only label.
                    if (key.isEncryptionKey()) {
                        if (key.isSigningKey()) {
                            usage = 554106883;
                        } else {
                            usage = 554106882;
                        }
                    } else {
                        usage = (Integer) keyData.audios.get(index);
                        if (usage == -1) {
                            usage = 554106881;
                        }
                    }

                    // Any value other than the two checked here is treated as sign-only, so
                    // setUsages only ever receives one of the three values.
                    if (usage == 554106883){
                        usageEdit.setText(getResources().getString(R.string.em_sign_and_encrypt));
                        key.setUsages(554106883);
                    } else if (usage == 554106882){
                        usageEdit.setText(getResources().getString(R.string.em_encrypt_only));
                        key.setUsages(554106882);
                    } else {
                        usageEdit.setText(getResources().getString(R.string.em_sign_only));
                        key.setUsages(554106881);
                    }

                    // Making the fields non-focusable stops the keyboard from opening; expiry and
                    // usage are changed through their click listeners instead.
                    nameEdit.setFocusable(false);
                    nameEdit.setFocusableInTouchMode(false);

                    emailEdit.setFocusable(false);
                    emailEdit.setFocusableInTouchMode(false);

                    // Blue text marks the expiry field as tappable.
                    commentEdit.setTextColor(Color.parseColor("#ff007aff"));
                    commentEdit.setFocusable(false);
                    commentEdit.setFocusableInTouchMode(false);
                    commentEdit.setOnClickListener(new ExpiryDateClickListener(this));

                    usageEdit.setFocusable(false);
                    usageEdit.setFocusableInTouchMode(false);
                    usageEdit.setOnClickListener(new UsageClickListener(this, index));
                } else {//display mode using subkey layout to show
                    // Only a value of 1 shows an icon; INVISIBLE rather than GONE keeps the icon's
                    // space so the subkey text stays aligned.
                    int canSign = key.getCanSign();
                    int canEncrypt = key.getCanEncrypt();

                    if (canSign == 1){
                        mSubkeyEdit.setVisibility(View.VISIBLE);
                    } else {
                        mSubkeyEdit.setVisibility(View.INVISIBLE);
                    }
                    if (canEncrypt == 1){
                        mSubkeyLock.setVisibility(View.VISIBLE);
                    } else {
                        mSubkeyLock.setVisibility(View.INVISIBLE);
                    }
                    setLineVisable(size,totalSize);
                    mUserIdLayout.setVisibility(View.GONE);
                    mSubkeyLayout.setVisibility(View.VISIBLE);
                    mSubkeyText.setText(key.getSubbKeyId()+" ("+key.getALGORITHM() +")");
                }

                break;
            case 2:

                // This type has no edit form, so in edit mode the row is hidden right after being
                // made visible.
                layout.setVisibility(View.VISIBLE);
                if (editMode){
                    layout.setVisibility(View.GONE);
                } else {
                    SpanInfo subkeyInfo = (SpanInfo) ag.others.get(index);

                    // The edit icon is reused as an unbind icon: tapping its layout unbinds the
                    // entry, and tapping the text opens the contact.
                    mSubkeyEdit.setBackgroundResource(R.drawable.unbinding);
                    mSubkeyEdit.setVisibility(View.VISIBLE);
                    mSubkeyLock.setVisibility(View.INVISIBLE);
                    setLineVisable(size, totalSize);
                    mUserIdLayout.setVisibility(View.GONE);
                    mSubkeyLayout.setVisibility(View.VISIBLE);
                    mSubkeyText.setText(subkeyInfo.label);
                    mEditSubkeyLayout.setOnClickListener(new UnbindClickListener(this,subkeyInfo));
                    mSubkeyText.setOnClickListener(new OpenContactClickListener(this,subkeyInfo));
                }
                break;
            default:
                break;
        }

        // Watchers are added only after the fields are filled, so the setText calls above don't
        // trigger them.
        if (editMode){
            setTextChangeListener(index);
        }
    }

    /**
     * Fixed yyyy-MM-dd pattern with Locale.US, so the output does not vary with the device
     * language.
     */
    static String formatDate(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    // shows the expiry date picker, starting from the given date or the current UTC date
    static void showDatePicker(MyKeyDetailItemView view, GregorianCalendar calendar) {
        // The calendar is created once and cleared on later calls, so each pick starts from an
        // empty calendar.
        if (view.selectedCalendar == null) {
            view.selectedCalendar = Calendar.getInstance();
        } else {
            view.selectedCalendar.clear();
        }
        // A null calendar means no expiry, and the picker then opens at the current UTC date.
        if (calendar == null) {
            calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        }
        // The dialog is built only on the first call, so its start date comes from that call;
        // later calls show the same dialog again.
        if (view.datePickerDialog == null) {
            view.datePickerDialog = new DatePickerDialog(view.context, new ExpiryDatePickerListener(view),
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
        view.datePickerDialog.show();
    }

    public ItemCallback mCallBack;
    public void setCallBack(ItemCallback mCallBack){
        this.mCallBack = mCallBack;

    }

    /**
     * Returns 3 when both arguments are 1; otherwise it checks the key's own flags, giving 2 if
     * the key can encrypt, else 1. Example: signable 1, encryptable 0 and a key with
     * getCanEncrypt() == 1 gives 2. Needs key to be non-null once the first test fails.
     */
    public int getSignAndEncrypt(int signable, int encryptable){
        int signAndEncyptKey = 1;
        if (signable == 1 && encryptable == 1){
            signAndEncyptKey = 3;
        } else if (key.getCanEncrypt() == 1 ) {
            signAndEncyptKey = 2;
        } else if (key.getCanSign() == 1){
            signAndEncyptKey = 1;
        }
        return signAndEncyptKey;
    }

    public void init() {
    }

    /**
     * A lone row shows both full lines; in longer lists the first row shows the top line plus the
     * short bottom line, the last shows the full bottom line, and middle rows show only the short
     * one. Example with totalSize 3: size 1 gets top and short, size 2 short only, size 3 the full
     * bottom. A totalSize of 0 or less leaves the lines as they are.
     */
    public void setLineVisable(int size,int totalSize){//display
        if (totalSize == 1){
            bottomLine.setVisibility(View.VISIBLE);
            topLine.setVisibility(View.VISIBLE);
            shortBottomLine.setVisibility(View.GONE);
        } else if (totalSize > 1){
            if (size == 1){
                topLine.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.GONE);
                shortBottomLine.setVisibility(View.VISIBLE);
            } else if (size == totalSize){
                bottomLine.setVisibility(View.VISIBLE);
                topLine.setVisibility(View.GONE);
                shortBottomLine.setVisibility(View.GONE);
            } else {
                bottomLine.setVisibility(View.GONE);
                topLine.setVisibility(View.GONE);
                shortBottomLine.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * -1 shows only the top line, and 1 shows both; in longer lists the first row shows both and
     * the rest only the bottom line, e.g. totalSize 3 with size 2 gives the bottom line only. The
     * short line is never touched here.
     */
    public void setLineEditVisable(int size,int totalSize){
        if (totalSize == -1){
            bottomLine.setVisibility(View.GONE);
            topLine.setVisibility(View.VISIBLE);
        } else if (totalSize == 1){
            bottomLine.setVisibility(View.VISIBLE);
            topLine.setVisibility(View.VISIBLE);
        } else if (totalSize > 1){
            if (size == 1){
                topLine.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.VISIBLE);
            } else {
                bottomLine.setVisibility(View.VISIBLE);
                topLine.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_rm_layout://my detail
                if (deleteButtonShown) {
                    hitDelDetailBtn();
                } else {
                    showDelDetailBtn();
                }
                break;
            case R.id.btn_del://delete corresponding id
                switch (viewType){
                    case 1:
                        // A user id with trust of 0 or more is queued on the activity's delete
                        // list, and any other is taken off its add list; both paths cast context,
                        // so this view must be created with a MyKeyDetailActivity.
                        if (userIdEntry != null && userIdEntry.getTrust() >= 0){//existing id: add to delete list
                            ((MyKeyDetailActivity)context).getDeleteUserList().add(userIdEntry);
                        } else {//delete my new add id
                            ((MyKeyDetailActivity)context).getAddUserList().remove(userIdEntry);
                        }
                        keyData.attachments.remove(userIdEntry);
                        break;

                    case 3:
                        // audios runs parallel to videos, so the usage entry is removed at the
                        // key's position first, while indexOf can still find the key.
                        int keyPos = keyData.videos.indexOf(key);
                        if (keyPos >= 0) {
                            keyData.audios.remove(keyPos);
                        }
                        keyData.videos.remove(key);
                        break;
                    default:
                        break;
                }
                ((LinearLayout)getParent()).removeView(this);
                break;
            default:
                break;

        }
    }

    private DeleteReceiver deleteReceiver;
    /**
     * Name, email and comment each get their own watcher class; the receiver is reused if one
     * exists and stays registered until the window becomes GONE.
     */
    private void setTextChangeListener(int index) {

        nameEdit.addTextChangedListener(new KeyDetailTextWatcher(this));
        emailEdit.addTextChangedListener(new KeyDetailFirstTextWatcher(this));
        commentEdit.addTextChangedListener(new KeyDetailSecondTextWatcher(this));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("mobi.ralvoto.detail.CHANGE_BTN_STATUS_ACTION");
        if (deleteReceiver == null) {
            deleteReceiver = new DeleteReceiver(this);
        }
        context.registerReceiver(deleteReceiver,intentFilter);

    }
    

    Button deleteButton;
    /**
     * Tracks whether the delete button is revealed, so onClick knows which way to toggle.
     */
    boolean deleteButtonShown = false;

    public void showDelDetailBtn() {
        deleteButton.setVisibility(View.VISIBLE);

        deleteButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.del_btn_enter));

        deleteButtonShown = true;
    }

    /**
     * The flag is cleared at once, while hiding the button is left to DelBtnAnimationListener when
     * the exit animation runs.
     */
    public void hitDelDetailBtn() {
        Animation delBtnAnimation =  AnimationUtils.loadAnimation(context, R.anim.del_btn_exit);
        delBtnAnimation.setAnimationListener(new DelBtnAnimationListener(this));
        deleteButton.startAnimation(delBtnAnimation);

        deleteButtonShown = false;
    }

    @Override
   protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.GONE && deleteReceiver != null) {
            context.unregisterReceiver(deleteReceiver);
            deleteReceiver = null;
        } else if (visibility == View.VISIBLE && editMode && deleteReceiver == null) {
            deleteReceiver = new DeleteReceiver(this);
            context.registerReceiver(deleteReceiver, new IntentFilter("mobi.ralvoto.detail.CHANGE_BTN_STATUS_ACTION"));
        }
    }

    /**
     * Opens a bottom popup with six menu entries, and the chosen one is handled by
     * UsageSelectListener.
     */
    public void showMenu(int index) {
        new IosLikeBottomPopupMenu(getContext(),
                new long[]{2131165198L, 2131166618L, 2131166619L, 2131166620L, 2131165199L, 2131165732L},
                new UsageSelectListener(this)).show();
    }

}
