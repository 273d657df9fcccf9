package org.ralvoto.messages.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeBottomPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.ralvoto.messages.VCardImporter;
import org.ralvoto.messages.acc.util.ImagePicker;
import org.ralvoto.messages.contact.MessageBase;
import org.ralvoto.messages.contact.MessageItem;
import org.ralvoto.messages.contact.MessageRecord;
import org.ralvoto.messages.util.ContactHelper;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.vacard.VCardImportListener;
import org.ralvoto.messages.vacard.VCardService;
import org.ralvoto.messages.widget.ContactDetailItemCategoryView;
import org.ralvoto.messages7.R;

/**
 * The user's own card ("Me"): name, photo and the rows of the local contact kept under the Me id,
 * shown and edited with the contact category views and saved to the local contact tables; the
 * share button exports it as a vCard file. Opened with a vCard file as data, it shows the contacts
 * read from the file and adds them to the address book.
 */
public class MePageActivity extends AbsSettingsActivity implements View.OnTouchListener {

    static final int REQUEST_CAMERA = 100;
    static final int REQUEST_LOCAL_IMAGE = 102;
    static final int REQUEST_CROP = 103;
    static final int REQUEST_SYSTEM_CROP = 104;

    static final int[] CATEGORIES = { ContactDetailItemCategoryView.PHONE, ContactDetailItemCategoryView.EMAIL,
            ContactDetailItemCategoryView.ADDRESS, ContactDetailItemCategoryView.IM,
            ContactDetailItemCategoryView.COMPANY, ContactDetailItemCategoryView.NICKNAME,
            ContactDetailItemCategoryView.EVENT, ContactDetailItemCategoryView.REMARK };

    final Handler handler = new MePageHandler(this, this);
    Context context;
    /** The shown card; its name is in subject and its photo in thumbnail. */
    MessageItem profile;
    long smsMeId = -1L;
    TextView nameView;

    VCardImporter vcardImporter;
    VCardImportThread importThread;
    VCardImportListener importListener;
    CacheTaskCallback cacheTaskCallback;
    private VCardServiceConnection vcardConnection;
    /** Contacts read from the opened vCard file, in file order. */
    private final List importedCards = new ArrayList();

    private final HashMap<Long, SparseArray<String>> updateContactMap = new HashMap<Long, SparseArray<String>>();
    private final List addContactList = new ArrayList();
    private final List delContactList = new ArrayList();

    private EditText nameEdit;
    private ImageView photoView;
    private LinearLayout detailLayout;
    private View coverLayout;
    private View shareButton;
    private ImagePicker photoPicker;
    private AccountChangeReceiver accountReceiver;
    private boolean isImport;
    private boolean isEdit;

    @Override
    protected final void a() {
        context = this;
        View content = LayoutInflater.from(this).inflate(R.layout.contact_detail_activity_layout, null);
        addLinearView(content);
        nameView = (TextView) content.findViewById(R.id.tv_name);
        nameEdit = (EditText) content.findViewById(R.id.add_edit_name);
        photoView = (ImageView) content.findViewById(R.id.photo);
        detailLayout = (LinearLayout) content.findViewById(R.id.detail_content_layout);
        coverLayout = content.findViewById(R.id.cover_loayout);
        shareButton = content.findViewById(R.id.btn_share);
        content.findViewById(R.id.photo_layout).setOnClickListener(this);
        coverLayout.setClickable(false);
        coverLayout.setOnTouchListener(this);
        shareButton.setOnClickListener(this);
        nameEdit.addTextChangedListener(new MePageNameWatcher(this));
        photoPicker = new ImagePicker(this);
        photoPicker.setCropSize();
        enableLeftButton(true, getResources().getString(R.string.return_button), this);

        Uri data = getIntent().getData();
        if (data != null) {
            // A vCard file: its contacts are read through VCardService and listed here.
            isImport = true;
            profile = newCard();
            setTitle(data.getLastPathSegment());
            refreshViews();
            new VCardImportRunnable(this, new Uri[] { data }).run();
            vcardConnection = new VCardServiceConnection(this, (byte) 0);
            bindService(new Intent(this, VCardService.class), vcardConnection, Context.BIND_AUTO_CREATE);
        } else {
            setTitle(getResources().getString(R.string.em_me));
            smsMeId = MessageUtils2.getSmsMeId(this);
            onSmsMeIdChanged(this);
            refreshViews();
            // The Me card is written elsewhere too (a vCard sent to oneself); the page follows.
            accountReceiver = new AccountChangeReceiver(this);
            registerReceiver(accountReceiver, new IntentFilter(MePageSettingActivity.ME_VCARD_REFRESH));
        }
    }

    /** Loads the card kept under smsMeId, or an empty one while there is none; pending edits go. */
    static void onSmsMeIdChanged(MePageActivity activity) {
        activity.clearChanges();
        if (activity.smsMeId != -1L) {
            activity.profile = ContactHelper.loadMessageContact(activity, String.valueOf(activity.smsMeId));
        } else {
            activity.profile = newCard();
        }
    }

    private static MessageItem newCard() {
        MessageItem card = new MessageItem();
        card.setGroups(new ArrayList());
        card.setTags(new ArrayList());
        card.setAddresses(new ArrayList());
        card.setContacts(new ArrayList());
        card.setTexts(new ArrayList());
        card.setReplies(new ArrayList());
        return card;
    }

    private void clearChanges() {
        updateContactMap.clear();
        addContactList.clear();
        delContactList.clear();
    }

    /** Puts the card (or the cards of the vCard file) and the buttons of the mode on the screen. */
    final void refreshViews() {
        nameView.setText(profile.subject);
        nameView.setVisibility(isEdit ? View.GONE : View.VISIBLE);
        nameEdit.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        if (isEdit) {
            nameEdit.setText(profile.subject);
        }
        if (profile.thumbnail != null) {
            photoView.setImageBitmap(MessageUtils.toCircleBitmap(profile.thumbnail));
        }
        hideCoverLayout();
        detailLayout.removeAllViews();
        if (isImport) {
            for (int i = 0; i < importedCards.size(); i++) {
                MessageItem card = (MessageItem) importedCards.get(i);
                TextView cardName = new TextView(this);
                cardName.setText(card.subject);
                detailLayout.addView(cardName);
                addCategories(card);
            }
            shareButton.setVisibility(View.GONE);
            enableRightButton(importedCards.size() > 0, getResources().getString(R.string.ed_add_new_contact), this);
        } else {
            addCategories(profile);
            shareButton.setVisibility(isEdit ? View.GONE : View.VISIBLE);
            enableRightButton(true, getResources().getString(isEdit ? R.string.em_save : R.string.em_edit), this);
        }
    }

    private void addCategories(MessageItem card) {
        for (int i = 0; i < CATEGORIES.length; i++) {
            ContactDetailItemCategoryView category = new ContactDetailItemCategoryView(this);
            category.setOrientation(LinearLayout.VERTICAL);
            // A category with rows (or, when editing, an add row) shows itself.
            category.setVisibility(View.GONE);
            category.setData(this, CATEGORIES[i], card, isEdit);
            detailLayout.addView(category);
        }
    }

    public final HashMap<Long, SparseArray<String>> getUpdateContactMap() {
        return updateContactMap;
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

    /** Laid over the rows while a row shows its delete button; a tap on it closes the button. */
    public final void showCoverLayout() {
        coverLayout.setVisibility(View.VISIBLE);
    }

    public final void hideCoverLayout() {
        coverLayout.setVisibility(View.GONE);
    }

    /** Shows the text of resId through the handler, from any thread. */
    final void sendFailToast(int resId) {
        handler.obtainMessage(1, getResources().getString(resId)).sendToTarget();
    }

    final void onTakePhotoChosen() {
        photoPicker.openCamera();
    }

    final void onPickFromLocalFile() {
        photoPicker.openLocalImages();
    }

    /** Hands the import job made by VCardImportThread to the bound VCardService. */
    final void importVCard(VCardImporter importer) {
        List requests = new ArrayList();
        requests.add(importer);
        vcardConnection.importVCards(requests);
    }

    /** One contact read from the vCard file (UI thread). */
    final void onVCardParsed(com.android.a.f vcard) {
        importedCards.add(toCard(vcard));
        refreshViews();
    }

    /** Turns the properties of a vCard entry into a card laid out as the contact tables are. */
    static MessageItem toCard(com.android.a.f vcard) {
        MessageItem card = newCard();
        for (Iterator it = vcard.getProperties().iterator(); it.hasNext();) {
            com.android.a.ao property = (com.android.a.ao) it.next();
            String name = property.a();
            List values = property.d();
            Collection types = (Collection) property.b().get("TYPE");
            String value = property.c();
            if (name.equals("FN")) {
                card.subject = value;
            } else if (name.equals("N")) {
                card.setTitle(part(values, 0));
                card.setPhone(part(values, 1));
            } else if (name.equals("TEL")) {
                MessageBase phone = new MessageBase();
                phone.setRecipient(value);
                phone.setState(phoneType(types));
                card.getGroups().add(phone);
            } else if (name.equals("EMAIL")) {
                MessageRecord email = new MessageRecord();
                email.setMimeType("vnd.android.cursor.item/email_v2");
                email.setSender(value);
                email.setAddress(types.contains("WORK") ? "2" : "1");
                card.getTags().add(email);
            } else if (name.equals("ADR")) {
                MessageRecord address = new MessageRecord();
                address.setMimeType("vnd.android.cursor.item/postal-address_v2");
                address.setAddress(types.contains("WORK") ? "2" : "1");
                address.setFileName(part(values, 2));
                address.setContentType(part(values, 3));
                address.setFolder(part(values, 4));
                address.setSummary(part(values, 5));
                address.setSender(part(values, 2) + part(values, 3) + part(values, 4) + part(values, 5));
                card.getAddresses().add(address);
            } else if (name.equals("ORG")) {
                MessageRecord org = new MessageRecord();
                org.setMimeType("vnd.android.cursor.item/organization");
                org.setSender(part(values, 0));
                card.getTexts().add(org);
            } else if (name.equals("TITLE")) {
                if (card.getTexts().isEmpty()) {
                    MessageRecord org = new MessageRecord();
                    org.setMimeType("vnd.android.cursor.item/organization");
                    card.getTexts().add(org);
                }
                ((MessageRecord) card.getTexts().get(0)).setFileName(value);
            } else if (name.equals("NICKNAME")) {
                MessageRecord nickname = new MessageRecord();
                nickname.setMimeType("vnd.android.cursor.item/nickname");
                nickname.setSender(value);
                card.setRecord(nickname);
            } else if (name.equals("NOTE")) {
                MessageRecord note = new MessageRecord();
                note.setMimeType("vnd.android.cursor.item/note");
                note.setSender(part(values, 0));
                card.draft = note;
            } else if (name.equals("BDAY") || name.equals("ANNIVERSARY")) {
                MessageRecord event = new MessageRecord();
                event.setMimeType("vnd.android.cursor.item/contact_event");
                event.setSender(value);
                event.setAddress(name.equals("BDAY") ? "3" : "1");
                card.getReplies().add(event);
            } else if (name.equals("PHOTO")) {
                byte[] bytes = property.e();
                if (bytes != null) {
                    card.thumbnail = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
            } else {
                int protocol = imProtocol(name);
                if (protocol >= 0) {
                    MessageRecord im = new MessageRecord();
                    im.setSender(value);
                    // The protocol goes where the contact tables keep it for the IM rows.
                    im.setMimeType(String.valueOf(protocol));
                    card.getContacts().add(im);
                }
            }
        }
        if (TextUtils.isEmpty(card.subject)) {
            card.subject = (card.getPhone() == null ? "" : card.getPhone())
                    + (card.getTitle() == null ? "" : card.getTitle());
        } else if (TextUtils.isEmpty(card.getPhone()) && TextUtils.isEmpty(card.getTitle())) {
            // A card with only a formatted name keeps it as the given name.
            card.setPhone(card.subject);
        }
        return card;
    }

    private static String part(List values, int index) {
        return values != null && index < values.size() ? (String) values.get(index) : "";
    }

    /** vCard telephone types to the phone types of the contact tables. */
    private static String phoneType(Collection types) {
        if (types.contains("FAX")) {
            return types.contains("HOME") ? "5" : "4";
        }
        if (types.contains("CELL")) {
            return "2";
        }
        if (types.contains("WORK")) {
            return "3";
        }
        if (types.contains("HOME")) {
            return "1";
        }
        return "7";
    }

    /** Index of an IM property in ContactDetailItemView.imType, or -1. */
    private static int imProtocol(String name) {
        String[] names = { "X-AIM", "X-MSN", "X-YAHOO", "X-SKYPE-USERNAME", "X-QQ", "X-GOOGLE-TALK", "X-ICQ",
                "X-JABBER" };
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Writes the card as a vCard file into the app's folder and offers it to share. False when
     * there is no card, no storage or the file cannot be written.
     */
    static boolean exportContacts(MePageActivity activity) {
        MessageItem card = activity.profile;
        String dir = MessageUtils.getEmDirectory();
        if (card == null || TextUtils.isEmpty(card.subject) || dir == null
                || !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        final File file = new File(dir, card.subject + ".vcf");
        try {
            a.a.a.a.a.e vCardFile = new a.a.a.a.a.e();
            a.a.a.a.a.a_2 vCard = new a.a.a.a.a.a_2();
            vCard.a = card.subject;
            List<a.a.a.a.a.d> numbers = new ArrayList<a.a.a.a.a.d>();
            for (int i = 0; card.getGroups() != null && i < card.getGroups().size(); i++) {
                MessageBase phone = (MessageBase) card.getGroups().get(i);
                a.a.a.a.a.d number = new a.a.a.a.a.d();
                number.b = phone.getRecipient();
                number.a = phoneTypeNumber(phone.getState());
                number.d = i == 0;
                numbers.add(number);
            }
            vCard.f = numbers;
            List<a.a.a.a.a.c> imFields = new ArrayList<a.a.a.a.a.c>();
            String[] protocols = { "aim", "msn", "yahoo", "skype", "qq", "gtalk", "icq", "xmpp" };
            for (int i = 0; card.getContacts() != null && i < card.getContacts().size(); i++) {
                MessageRecord im = (MessageRecord) card.getContacts().get(i);
                int protocol = parseInt(im.getMimeType());
                if (protocol >= 0 && protocol < protocols.length) {
                    a.a.a.a.a.c imField = new a.a.a.a.a.c();
                    imField.a = protocols[protocol];
                    imField.b = im.getSender();
                    imFields.add(imField);
                }
            }
            vCard.h = imFields;
            for (int i = 0; card.getTexts() != null && i < card.getTexts().size(); i++) {
                vCard.b.add(((MessageRecord) card.getTexts().get(i)).getSender());
            }
            if (card.thumbnail != null) {
                vCard.d = MessageUtils.bitmapToJpegBytes(card.thumbnail);
            }
            OutputStreamWriter vcf = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            try {
                vcf.write(vCardFile.a(vCard));
            } finally {
                vcf.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        final MePageActivity page = activity;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/x-vcard");
                intent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                try {
                    page.startActivity(Intent.createChooser(intent, page.getString(R.string.share_name)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return true;
    }

    /** Phone type of the contact tables to the writer's number type (1 home, 2 mobile, 3 work). */
    private static int phoneTypeNumber(String state) {
        int type = parseInt(state);
        return type == 1 || type == 3 ? type : 2;
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return -1;
        }
    }

    /** Writes the edits of the card to the local contact tables; a first card gets the Me id. */
    private void saveProfile() {
        if (smsMeId == -1L) {
            long id = ContactHelper.insertContactRecord(this, profile);
            if (id != -1L) {
                MessageUtils2.setSmsMeId(this, id);
                smsMeId = id;
            }
        } else {
            profile.sender = String.valueOf(smsMeId);
            ContactHelper.updateContactRecord(this, profile);
            ContactHelper.updateLocalDataRows(this, updateContactMap);
            ContactHelper.deleteLocalDataRows(this, delContactList);
            ContactHelper.insertLocalDataRows(this, addContactList, smsMeId);
        }
        setResult(Activity.RESULT_OK);
    }

    /** Adds the contacts of the vCard file to the address book. */
    private void saveImportedCards() {
        for (int i = 0; i < importedCards.size(); i++) {
            try {
                ContactHelper.insertRawContact(this, (MessageItem) importedCards.get(i), null);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.ed_error_nodata, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.buttonRight) {
            if (isImport) {
                saveImportedCards();
            } else if (isEdit) {
                saveProfile();
                isEdit = false;
                onSmsMeIdChanged(this);
                refreshViews();
            } else {
                isEdit = true;
                refreshViews();
            }
        } else if (id == R.id.buttonLeft) {
            if (isEdit) {
                // Leaving edit mode drops the edits.
                isEdit = false;
                onSmsMeIdChanged(this);
                refreshViews();
            } else {
                finish();
            }
        } else if (id == R.id.photo_layout) {
            if (isEdit) {
                new IosLikeBottomPopupMenu(this, new long[] { R.string.no_title, R.string.take_photo,
                        R.string.pick_photo, R.string.transparent_separator, R.string.cancel_button },
                        new PhotoChooserClickListener(this)).show();
            }
        } else if (id == R.id.btn_share) {
            new Thread(new ExportContactsFailRunnable(this)).start();
        } else {
            super.onClick(v);
        }
    }

    /**
     * The cover lets a touch on a shown delete button through; any other touch closes the delete
     * buttons (the rows listen for this action).
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        Rect rect = new Rect();
        for (int i = 0; i < detailLayout.getChildCount(); i++) {
            View category = detailLayout.getChildAt(i);
            if (category instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) category).getChildCount(); j++) {
                    View button = ((ViewGroup) category).getChildAt(j).findViewById(R.id.btn_del);
                    if (button != null && button.getVisibility() == View.VISIBLE && button.getGlobalVisibleRect(rect)
                            && rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        return false;
                    }
                }
            }
        }
        Intent intent = new Intent(MyKeyDetailActivity.CHANGE_BTN_STATUS_ACTION);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        hideCoverLayout();
        return true;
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
                profile.thumbnail = bitmap;
                photoView.setImageBitmap(MessageUtils.toCircleBitmap(bitmap));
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
        if (importThread != null) {
            importThread.cancel();
        }
        if (vcardConnection != null) {
            unbindService(vcardConnection);
            vcardConnection = null;
        }
        if (accountReceiver != null) {
            unregisterReceiver(accountReceiver);
            accountReceiver = null;
        }
        super.onDestroy();
    }
}
