package org.ralvoto.messages.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeBottomPopupMenu;
import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.NewRotationLoadDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.acc.util.ImagePicker;
import org.ralvoto.messages.contact.MessageBase;
import org.ralvoto.messages.contact.MessageItem;
import org.ralvoto.messages.contact.MessageRecord;
import org.ralvoto.messages.util.ContactHelper;
import org.ralvoto.messages.widget.FmContactDetailItemCategoryView;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages.xmpp.RalvotoMUCRoomInfo;
import org.ralvoto.messages7.R;

/**
 * Shows one contact of the phone's address book with all its numbers, addresses and keys, and
 * edits it: names and company here, the other rows through their category views, which record
 * their changes in the update, add and delete lists read back when saving. "CONTACT_ID" opens a
 * contact, "creatnewcontact" starts a new one, "phone" adds a number, "return_result" hands the
 * contact id back when saved.
 */
public class ContactDetailActivity extends AbsSettingsActivity {

    static final int REQUEST_CAMERA = 100;
    static final int REQUEST_LOCAL_IMAGE = 102;
    static final int REQUEST_CROP = 103;
    static final int REQUEST_SYSTEM_CROP = 104;

    static final int[] CATEGORIES = { FmContactDetailItemCategoryView.PHONE, FmContactDetailItemCategoryView.EMAIL,
            FmContactDetailItemCategoryView.ADDRESS, FmContactDetailItemCategoryView.IM,
            FmContactDetailItemCategoryView.NICKNAME, FmContactDetailItemCategoryView.EVENT,
            FmContactDetailItemCategoryView.REMARK, FmContactDetailItemCategoryView.KEY };

    /** The names and company of the shown contact. */
    static final class ContactInfo {
        String contactId;
        String rawContactId;
        String phone;
        String organization;
        String organizationId;
        String displayName;
        private String name = "";
        private String secondName = "";

        String getName() {
            return name;
        }

        void setName(String name) {
            this.name = name == null ? "" : name;
        }

        String getSecondName() {
            return secondName;
        }

        void setSecondName(String secondName) {
            this.secondName = secondName == null ? "" : secondName;
        }

        /** Changes of the company are recorded under the id of its data row. */
        Long getContactKey() {
            return TextUtils.isEmpty(organizationId) ? null : Long.valueOf(organizationId);
        }
    }

    final Handler handler = new ContactDetailHandler(this);
    Context context;
    final ContactInfo contactInfo = new ContactInfo();
    MessageItem contact;
    String roomJid;
    boolean initializing = true;
    Dialog confirmDialog;

    final HashMap<Long, SparseArray> contactUpdates = new HashMap<Long, SparseArray>();
    final List newDataRows = new ArrayList();
    private final List addContactList = new ArrayList();
    private final List delContactList = new ArrayList();

    TextView displayNameView;
    TextView organizationView;
    private ImageView photoView;
    private EditText givenNameEdit;
    private EditText familyNameEdit;
    private EditText companyEdit;
    private View editLayout;
    private LinearLayout detailLayout;
    private View coverLayout;
    private FmContactDetailItemCategoryView keyCategory;

    private NewRotationLoadDialog loadingDialog;
    private ImagePicker photoPicker;
    private boolean isEdit;
    private boolean isNew;
    private boolean returnResult;
    private boolean photoChanged;

    @Override
    protected final void a() {
        context = this;
        Intent intent = getIntent();
        contactInfo.contactId = intent.getStringExtra("CONTACT_ID");
        contactInfo.phone = intent.getStringExtra("phone");
        roomJid = intent.getStringExtra("roomJid");
        isNew = intent.getBooleanExtra("creatnewcontact", false) || contactInfo.contactId == null;
        returnResult = intent.getBooleanExtra("return_result", false);
        // A number added to a contact, or a new contact, opens in edit mode.
        isEdit = isNew || intent.getBooleanExtra("AddExistingContacts", false);

        View content = LayoutInflater.from(this).inflate(R.layout.contact_detail_activity, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT;
        addLinearView(content, params);
        displayNameView = (TextView) content.findViewById(R.id.tv_name);
        organizationView = (TextView) content.findViewById(R.id.tv_company);
        photoView = (ImageView) content.findViewById(R.id.photo);
        givenNameEdit = (EditText) content.findViewById(R.id.add_edit_given_name);
        familyNameEdit = (EditText) content.findViewById(R.id.add_edit_family_name);
        companyEdit = (EditText) content.findViewById(R.id.add_edit_company_name);
        editLayout = content.findViewById(R.id.add_edit_name);
        detailLayout = (LinearLayout) content.findViewById(R.id.detail_content_layout);
        coverLayout = content.findViewById(R.id.cover_loayout);
        content.findViewById(R.id.photo_layout).setOnClickListener(this);
        content.findViewById(R.id.btn_del_detail).setOnClickListener(this);
        coverLayout.setOnClickListener(this);
        givenNameEdit.addTextChangedListener(new ContactDetailNameWatcher(this));
        familyNameEdit.addTextChangedListener(new ContactDetailSecondNameWatcher(this));
        companyEdit.addTextChangedListener(new ContactDetailOrganizationWatcher(this));

        loadingDialog = new NewRotationLoadDialog(this);
        photoPicker = new ImagePicker(this);
        photoPicker.setCropSize();
        setTitle(getResources().getString(isNew ? R.string.ed_add_new_contact : R.string.em_contact));

        if (isNew) {
            contact = new MessageItem();
            contact.setGroups(new ArrayList());
            contact.setTags(new ArrayList());
            contact.setAddresses(new ArrayList());
            contact.setContacts(new ArrayList());
            contact.setTexts(new ArrayList());
            contact.setReplies(new ArrayList());
            contact.setImages(new ArrayList());
            onDetailLoaded(this);
        } else {
            loadingDialog.show(getResources().getString(R.string.appdownload_loading));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    contact = loadContact();
                    handler.sendEmptyMessage(contact != null ? 1 : 2);
                }
            }).start();
        }
        IXMPPScript script = MmsApp.getXmppScript();
        if (!TextUtils.isEmpty(roomJid) && script != null) {
            new RoomInfoFetchThread(this, script).start();
        }
    }

    /** The contact with the keys linked to it; null when it is gone. */
    private MessageItem loadContact() {
        MessageItem item = ContactHelper.loadSystemContact(getApplicationContext(), contactInfo.contactId);
        if (item != null) {
            item.setImages(ContactHelper.loadContactKeyRings(getApplicationContext(), contactInfo.contactId));
        }
        return item;
    }

    /** Puts the loaded contact on the screen. */
    static void onDetailLoaded(ContactDetailActivity activity) {
        MessageItem contact = activity.contact;
        activity.initializing = true;
        if (contact.sender != null) {
            activity.contactInfo.contactId = contact.sender;
        }
        activity.contactInfo.rawContactId = contact.recipient;
        activity.contactInfo.setName(contact.getPhone());
        activity.contactInfo.setSecondName(contact.getTitle());
        activity.contactInfo.displayName = contact.subject != null ? contact.subject
                : activity.contactInfo.getName() + activity.contactInfo.getSecondName();
        activity.contactInfo.organization = contact.path;
        activity.contactInfo.organizationId = contact.uri;
        // A number handed in by the caller is added as a new mobile number.
        if (!TextUtils.isEmpty(activity.contactInfo.phone) && !hasPhone(contact, activity.contactInfo.phone)) {
            MessageBase phone = new MessageRecord();
            phone.setRecipient(activity.contactInfo.phone);
            phone.setState("2");
            contact.getGroups().add(phone);
            MessageRecord record = new MessageRecord();
            record.setMimeType("vnd.android.cursor.item/phone_v2");
            record.setSender(activity.contactInfo.phone);
            record.setAddress("2");
            activity.addContactList.add(record);
        }
        activity.givenNameEdit.setText(activity.contactInfo.getName());
        activity.familyNameEdit.setText(activity.contactInfo.getSecondName());
        activity.companyEdit.setText(activity.contactInfo.organization);
        if (contact.thumbnail != null) {
            activity.photoView.setImageBitmap(contact.thumbnail);
        }
        activity.initializing = false;
        activity.buildViews();
    }

    private static boolean hasPhone(MessageItem contact, String phone) {
        List phones = contact.getGroups();
        for (int i = 0; phones != null && i < phones.size(); i++) {
            if (phone.equals(((MessageBase) phones.get(i)).getRecipient())) {
                return true;
            }
        }
        return false;
    }

    /** Builds the category rows for showing or editing. */
    private void buildViews() {
        detailLayout.removeAllViews();
        editLayout.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        for (int i = 0; i < CATEGORIES.length; i++) {
            FmContactDetailItemCategoryView category = new FmContactDetailItemCategoryView(this);
            category.setOrientation(LinearLayout.VERTICAL);
            category.setData(this, CATEGORIES[i], contact, isEdit, null, handler);
            if (CATEGORIES[i] == FmContactDetailItemCategoryView.KEY) {
                keyCategory = category;
            }
            detailLayout.addView(category);
        }
        setFavoriteLine();
        refreshContactView(this);
        enableRightButton(true, getResources().getString(isEdit ? R.string.em_save : R.string.em_edit), this);
    }

    static void refreshContactView(ContactDetailActivity activity) {
        String name = activity.contactInfo.displayName;
        activity.displayNameView.setText(name);
        activity.organizationView.setText(activity.contactInfo.organization);
        activity.organizationView.setVisibility(TextUtils.isEmpty(activity.contactInfo.organization)
                ? View.GONE : View.VISIBLE);
    }

    /** Shows the community a community contact stands for. */
    final void refreshCommunitey(RalvotoMUCRoomInfo info) {
        if (info != null) {
            displayNameView.setText(info.getName());
            organizationView.setText(info.getSubject());
            organizationView.setVisibility(View.VISIBLE);
        }
    }

    /** The keys row is shown only while the contact has keys. */
    public final void setFavoriteLine() {
        if (keyCategory != null) {
            keyCategory.setVisibility(contact.getImages() != null && contact.getImages().size() > 0
                    ? View.VISIBLE : View.GONE);
        }
    }

    public final HashMap<Long, SparseArray> getUpdateContactMap() {
        return contactUpdates;
    }

    public final List getAddContactList() {
        return addContactList;
    }

    public final List getDelContactList() {
        return delContactList;
    }

    public final boolean getIsEdit() {
        return isEdit;
    }

    public final void showCoverLayout() {
        coverLayout.setVisibility(View.VISIBLE);
    }

    public final void hideCoverLayout() {
        coverLayout.setVisibility(View.GONE);
    }

    final void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    final void onTakePhotoChosen() {
        photoPicker.openCamera();
    }

    final void onPickFromLocalFile() {
        photoPicker.openLocalImages();
    }

    /** Removes the community roster entry of a deleted contact; what 5 then closes the screen. */
    final void cancelAddRoster(String contactId) {
        IXMPPScript script = MmsApp.getXmppScript();
        String[] info = ContactHelper.getRalvotoInfoByContactId(this, contactId);
        String jid = !TextUtils.isEmpty(roomJid) ? roomJid : (info != null && info.length > 0 ? info[0] : null);
        if (script != null && !TextUtils.isEmpty(jid)) {
            new CancelRosterThread(this, script, jid).start();
        } else {
            handler.sendEmptyMessage(5);
        }
    }

    /** After saving: the id goes back to the caller, or the saved contact is shown again. */
    final void doAction() {
        dismissLoading();
        if (returnResult || isNew) {
            Intent data = new Intent();
            data.putExtra("contact_id", contactInfo.contactId);
            setResult(Activity.RESULT_OK, data);
            finish();
            return;
        }
        isEdit = false;
        addContactList.clear();
        delContactList.clear();
        contactUpdates.clear();
        newDataRows.clear();
        contactInfo.phone = null;
        loadingDialog.show(getResources().getString(R.string.appdownload_loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                contact = loadContact();
                handler.sendEmptyMessage(contact != null ? 1 : 2);
            }
        }).start();
    }

    /** Writes the changes into the address book off the UI thread; what 3 follows. */
    private void save() {
        loadingDialog.show(getResources().getString(R.string.appdownload_loading));
        contact.subject = contactInfo.displayName;
        boolean renamed = !contactInfo.getName().equals(TextUtils.isEmpty(contact.getPhone()) ? "" : contact.getPhone())
                || !contactInfo.getSecondName().equals(TextUtils.isEmpty(contact.getTitle()) ? "" : contact.getTitle());
        contact.setPhone(contactInfo.getName());
        contact.path = contactInfo.organization;
        // A changed name goes to the contact's name row ("null" is stored as an empty part), or to a new row.
        if (renamed && contact.getNameRowId() != null) {
            SparseArray<String> names = new SparseArray<String>();
            names.put(2, contactInfo.getName().length() > 0 ? contactInfo.getName() : "null");
            names.put(3, contactInfo.getSecondName().length() > 0 ? contactInfo.getSecondName() : "null");
            contactUpdates.put(Long.valueOf(contact.getNameRowId()), names);
        } else if (renamed) {
            MessageRecord name = new MessageRecord();
            name.setMimeType("vnd.android.cursor.item/name");
            name.setAddress(contactInfo.getName());
            name.setLabel(contactInfo.getSecondName());
            addContactList.add(name);
        }
        contact.setTitle(contactInfo.getSecondName());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isNew) {
                        long id = ContactHelper.insertRawContact(getApplicationContext(), contact, null);
                        contactInfo.contactId = String.valueOf(id);
                    } else {
                        ContactHelper.updateSystemDataRows(getApplicationContext(), contactUpdates);
                        ContactHelper.deleteSystemDataRows(getApplicationContext(), delContactList);
                        List rows = new ArrayList(addContactList);
                        rows.addAll(newDataRows);
                        if (!TextUtils.isEmpty(contactInfo.rawContactId)) {
                            ContactHelper.insertSystemDataRows(getApplicationContext(), rows,
                                    Long.parseLong(contactInfo.rawContactId));
                        }
                        if (photoChanged) {
                            ContactHelper.updateContactPhoto(getApplicationContext(), contact);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            Toast.makeText(context, R.string.em_operation_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                handler.sendEmptyMessage(3);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.buttonRight) {
            if (isEdit) {
                save();
            } else {
                isEdit = true;
                buildViews();
            }
        } else if (id == R.id.photo_layout) {
            if (isEdit) {
                new IosLikeBottomPopupMenu(this, new long[] { R.string.take_photo, R.string.pick_photo,
                        R.string.cancel_button }, new PhotoChoiceDialogListener(this)).show();
            }
        } else if (id == R.id.btn_del_detail) {
            new IosLikeBottomPopupMenu(this, new long[] { R.string.menu_delete, R.string.cancel_button },
                    new ContactDeleteDialogListener(this), -65536).show();
        } else if (id == R.id.cover_loayout) {
            // A tap beside an open delete button closes it.
            buildViews();
            hideCoverLayout();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
        case REQUEST_CAMERA:
        case REQUEST_LOCAL_IMAGE:
            photoPicker.onActivityResult(data, requestCode == REQUEST_CAMERA);
            break;
        case REQUEST_CROP:
        case REQUEST_SYSTEM_CROP:
            Bitmap bitmap = requestCode == REQUEST_CROP ? photoPicker.getCroppedBitmap()
                    : photoPicker.getResultBitmap();
            if (bitmap != null) {
                contact.thumbnail = bitmap;
                photoChanged = true;
                photoView.setImageBitmap(bitmap);
            } else {
                Toast.makeText(this, R.string.em_failed_to_resize_image, Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        super.onDestroy();
    }
}
