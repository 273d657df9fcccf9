package org.ralvoto.messages.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.belrotor.client.ClientInfo;
import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeBottomPopupMenu;
import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.IosLikeToggleButton;
import cn.belrotor.ioslikeui.NewRotationLoadDialog;

import java.util.ArrayList;
import java.util.Map;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.acc.util.AccDeleteManager;
import org.ralvoto.messages.acc.util.AccRoomLoader;
import org.ralvoto.messages.acc.util.AvatarLoader;
import org.ralvoto.messages.acc.util.DeleteCallback;
import org.ralvoto.messages.acc.util.ImagePicker;
import org.ralvoto.messages.acc.view.WheelSelectItemView;
import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.widget.MyScrollView;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.MucIdInfo;
import org.ralvoto.messages.xmpp.RalvotoMUCRoomInfo;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

/**
 * Creates a community, or shows one ("is_edit_acc_info" with "mucJid"): its owner can edit and
 * delete it, anyone else can join it. The room id is made of language, category, kind, maximum
 * users, minimum age and a digest ("en-sys-z-999-00-...").
 */
public class CreateAccActivity extends AbsSettingsActivity {

    static final int REQUEST_ONLINE_AVATAR = 1;
    static final int REQUEST_CAMERA = 100;
    static final int REQUEST_LOCAL_IMAGE = 102;
    static final int REQUEST_CROP = 103;
    static final int REQUEST_SYSTEM_CROP = 104;

    final long[] avatarMenuIds = { 2131166740L, 2131166401L, 2131166403L, 2131166142L };
    final long[] deleteMenuIds = { 2131166760L, 2131166142L };

    final Handler handler = new CreateAccHandler(this);
    Context context;
    ChatMessage accountInfo;
    RalvotoMUCRoomInfo roomInfo;
    AccRoomLoader accountLoader;
    AccDeleteManager deleteManager;
    DeleteCallback avatarHelper;
    ImagePicker photoPicker;
    NewRotationLoadDialog loadingDialog;

    boolean isEdit;
    boolean isEditEnabled;
    boolean isOwner;
    boolean isSystemCategory;
    boolean isLoading;
    boolean isUpdating;
    boolean isCreating;
    String password;

    MyScrollView scrollView;
    EditText nameEdit;
    EditText subjectEdit;
    EditText announcementEdit;
    private EditText passwordEdit;
    private EditText passwordRepeatEdit;
    private EditText maxUsersEdit;
    IosLikeToggleButton passwordToggle;
    View maxOnlineUsersView;
    WheelSelectItemView languageView;
    WheelSelectItemView categoryView;
    WheelSelectItemView ageView;
    private ImageView photoView;
    private View deleteView;

    private String[] languageCodes;
    private String[] ageOptions;
    private final ArrayList categoryCodes = new ArrayList();
    private String language;
    private String category;
    private String iconValue;

    @Override
    protected final void a() {
        context = this;
        Intent intent = getIntent();
        isEdit = intent.getBooleanExtra("is_edit_acc_info", false);
        String mucJid = intent.getStringExtra("mucJid");
        language = intent.getStringExtra("language");
        category = intent.getStringExtra("category");
        if (language == null) {
            language = MessageUtils2.getLanguage(this);
        }

        loadingDialog = new NewRotationLoadDialog(this);
        photoPicker = new ImagePicker(this);
        photoPicker.setCropSize();
        languageCodes = getResources().getStringArray(R.array.em_acc_language_code);
        ageOptions = getResources().getStringArray(R.array.em_acc_age_limit);

        View content = LayoutInflater.from(this).inflate(R.layout.euc_create_acc_activity, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT;
        addLinearView(content, params);
        findViews(content);

        if (isEdit) {
            setTitle(getResources().getString(R.string.em_page_title_commnunities));
            accountInfo = MessageStore.getInstance(this).getChatRoomByEucId(XmppUtils.toChatroomJid(mucJid));
            if (accountInfo == null) {
                accountInfo = new ChatMessage();
                accountInfo.setBody(XmppUtils.toChatroomJid(mucJid));
            }
            MucIdInfo idInfo = new MucIdInfo(XmppUtils.getUsername(accountInfo.getBody()));
            isSystemCategory = "sys".equals(idInfo.getCategory());
            isOwner = isRoomOwner(accountInfo.getBody());
            accountLoader = new AccRoomLoader(this, accountInfo.getBody(), new ExtraInfoCallback(this));
            fillAccountInfo();
            setEditEnabled(this, false);
            if (isOwner) {
                deleteView.setVisibility(View.VISIBLE);
            }
        } else {
            setTitle(getResources().getString(R.string.em_gc_create_acc));
            accountInfo = new ChatMessage();
            isOwner = true;
            setEditEnabled(this, true);
            enableRightButton(true, getResources().getString(R.string.em_yes), new CreateAccClickListener(this));
        }
        enableLeftButton(true, new RightButtonClickListener(this));
        // what 4 loads the categories, and for a shown community its room and extra info.
        handler.sendEmptyMessage(4);
    }

    private void findViews(View content) {
        scrollView = (MyScrollView) content.findViewById(R.id.acc_info_layout_scrollview);
        photoView = (ImageView) content.findViewById(R.id.acc_info_photo_icon);
        nameEdit = (EditText) content.findViewById(R.id.acc_info_name);
        subjectEdit = (EditText) content.findViewById(R.id.acc_info_subject);
        announcementEdit = (EditText) content.findViewById(R.id.acc_info_announcement);
        passwordToggle = (IosLikeToggleButton) content.findViewById(R.id.acc_info_password_togggle_button);
        passwordEdit = (EditText) content.findViewById(R.id.acc_info_password_edit);
        passwordRepeatEdit = (EditText) content.findViewById(R.id.acc_info_password_repeat);
        maxOnlineUsersView = content.findViewById(R.id.acc_info_max_online_users);
        maxUsersEdit = (EditText) content.findViewById(R.id.acc_info_desc);
        languageView = (WheelSelectItemView) content.findViewById(R.id.acc_info_other_language_view);
        categoryView = (WheelSelectItemView) content.findViewById(R.id.acc_info_other_category_view);
        ageView = (WheelSelectItemView) content.findViewById(R.id.acc_info_other_age_view);
        deleteView = content.findViewById(R.id.acc_info_delete_cap);

        content.findViewById(R.id.acc_info_photo_layout).setOnClickListener(this);
        deleteView.setOnClickListener(this);
        deleteView.setVisibility(View.GONE);
        nameEdit.addTextChangedListener(new MaxLengthTextWatcher(this));
        subjectEdit.addTextChangedListener(new CreateAccNameWatcher(this));
        announcementEdit.addTextChangedListener(new CreateAccDescriptionWatcher(this));
        passwordEdit.addTextChangedListener(new CreateAccTextWatcher(this));
        passwordToggle.setOnCheckedChangeListener(new ToggleCheckedListener(this));
        SexWheelListener wheelListener = new SexWheelListener(this);
        languageView.setCallLisenter(wheelListener);
        categoryView.setCallLisenter(wheelListener);
        ageView.setCallLisenter(wheelListener);
        updateMaxUserView(View.GONE);
    }

    private static boolean isRoomOwner(String roomJid) {
        IXMPPScript script = MmsApp.getXmppScript();
        if (script == null) {
            return false;
        }
        try {
            return script.isRoomOwner(roomJid);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    final Button getRightButton() {
        return (Button) findViewById(R.id.buttonRight);
    }

    /** Switches the fields and the right button between showing and editing. */
    static void setEditEnabled(CreateAccActivity activity, boolean enabled) {
        activity.isEditEnabled = enabled;
        activity.nameEdit.setEnabled(enabled && !activity.isEdit);
        activity.subjectEdit.setEnabled(enabled);
        activity.announcementEdit.setEnabled(enabled);
        activity.passwordToggle.setEnabled(enabled);
        activity.passwordEdit.setEnabled(enabled);
        activity.passwordRepeatEdit.setEnabled(enabled);
        // Language, category and age are part of the room id, so they are chosen only once.
        activity.languageView.setWheelEnabled(enabled && !activity.isEdit);
        activity.categoryView.setWheelEnabled(enabled && !activity.isEdit);
        activity.ageView.setWheelEnabled(enabled && !activity.isEdit);
        if (activity.isEdit) {
            String label;
            if (!activity.isOwner) {
                label = activity.getResources().getString(R.string.em_gc_action_join);
            } else if (enabled) {
                label = activity.getResources().getString(R.string.em_yes);
            } else {
                label = activity.getResources().getString(R.string.elp_notification_edit_text);
            }
            activity.enableRightButton(true, label, new CreateAccClickListener(activity));
        }
    }

    static boolean hasMissingInfo(CreateAccActivity activity) {
        if (TextUtils.isEmpty(activity.nameEdit.getText().toString().trim())
                || TextUtils.isEmpty(activity.subjectEdit.getText().toString().trim())) {
            Toast.makeText(activity, R.string.em_error_name_toast, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /** A missing field, or a password that is empty or not repeated alike, stops the creation. */
    static boolean isPasswordInvalid(CreateAccActivity activity) {
        if (hasMissingInfo(activity)) {
            return true;
        }
        if (activity.passwordToggle.isChecked()) {
            String again = activity.passwordRepeatEdit.getText().toString();
            if (TextUtils.isEmpty(activity.password)) {
                Toast.makeText(activity, R.string.em_change_password_none, Toast.LENGTH_SHORT).show();
                return true;
            }
            if (!activity.password.equals(again)) {
                Toast.makeText(activity, R.string.em_tip_passwd_inconsistencies, Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }

    /** Registers the new community's info; handlerAfterRegister then creates the room. */
    static void createAccount(CreateAccActivity activity) {
        activity.isCreating = true;
        String email = MessageUtils2.getEmail(activity.context);
        int maxUsers = activity.getMaxUsers();
        String code = activity.selectedLanguage() + "-" + activity.selectedCategory() + "-n-"
                + maxUsers + "-" + activity.selectedAge() + "-"
                + MessageUtils.hmacMd5(activity.accountInfo.getJid() + System.currentTimeMillis(),
                        email == null ? "" : email);
        activity.accountInfo.setBody(XmppUtils.toChatroomJid(code));
        new Thread(new XmppRegisterRunnable(activity, ClientInfo.getClientId(activity.context), email, code,
                activity.accountInfo.getJid(), activity.iconValue(), activity.accountInfo.getTo())).start();
    }

    static void saveAccount(CreateAccActivity activity) {
        activity.isUpdating = true;
        new Thread(new XmppUpdateRunnable(activity, ClientInfo.getClientId(activity.context),
                MessageUtils2.getEmail(activity.context), XmppUtils.getUsername(activity.accountInfo.getBody()),
                activity.iconValue == null && !TextUtils.isEmpty(activity.accountInfo.getFrom())
                        ? activity.accountInfo.getFrom() : activity.iconValue(),
                activity.accountInfo.getTo())).start();
    }

    private String iconValue() {
        if (iconValue == null) {
            // Without a chosen photo one of the default community pictures is used.
            iconValue = String.valueOf(49563 + new java.util.Random().nextInt(25));
        }
        return iconValue;
    }

    private int getMaxUsers() {
        try {
            return Integer.parseInt(maxUsersEdit.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 999;
        }
    }

    private String selectedLanguage() {
        int position = languageView.getPosition();
        return position >= 0 && position < languageCodes.length ? languageCodes[position] : language;
    }

    private String selectedCategory() {
        int position = categoryView.getPosition();
        if (position >= 0 && position < categoryCodes.size()) {
            return (String) categoryCodes.get(position);
        }
        return category != null ? category : "other";
    }

    private String selectedAge() {
        int position = ageView.getPosition();
        String age = position >= 0 && position < ageOptions.length ? ageOptions[position] : "0";
        return age.length() < 2 ? "0" + age : age;
    }

    /** The room is created over XMPP once its info is registered, then the owner's profile opens. */
    final void handlerAfterRegister(MapResult result) {
        isCreating = false;
        if (result != null && result.getResultCode() == ResultCode.TYPE_OK) {
            IXMPPScript script = MmsApp.getXmppScript();
            if (script == null) {
                dismissLoadingDialog();
                showCreateFailedToast();
                return;
            }
            String roomId = XmppUtils.getUsername(accountInfo.getBody());
            RalvotoMUCRoomInfo info = new RalvotoMUCRoomInfo(roomId, accountInfo.getJid(),
                    accountInfo.getLocalPath(), accountInfo.getTo());
            info.setPasswordProtected(passwordToggle.isChecked());
            if (passwordToggle.isChecked()) {
                info.setPassword(password);
                XmppUtils.cachePassword(accountInfo.getBody(), password);
            }
            try {
                script.createRoom(info);
            } catch (RemoteException e) {
                e.printStackTrace();
                dismissLoadingDialog();
                showCreateFailedToast();
                return;
            }
            accountInfo.setMessageId(MessageUtils2.getEmail(context));
            Uri uri = MessageStore.getInstance(context).insertChatRoom(accountInfo);
            long id = uri != null ? ContentUris.parseId(uri) : -1L;
            dismissLoadingDialog();
            Intent intent = new Intent(this, PersonalInfoActivity.class);
            intent.putExtra("mucJid", accountInfo.getBody());
            intent.putExtra("room_id", id);
            intent.putExtra("nick_id", XmppUtils.submitDavInfo(context, MessageStore.getInstance(context).getOwnerOccupantId(
                    String.valueOf(id)), MessageUtils.getContactMessageCount(context, accountInfo.getBody(), id)));
            startActivity(intent);
            finish();
        } else if (result != null && result.getResultCode() == ResultCode.TYPE_BADVER) {
            dismissLoadingDialog();
            showLowVersionToast();
        } else {
            dismissLoadingDialog();
            showCreateFailedToast();
        }
    }

    final void handlerAfterUpdate(MapResult result) {
        isUpdating = false;
        dismissLoadingDialog();
        if (result != null && result.getResultCode() == ResultCode.TYPE_OK) {
            ContentValues values = new ContentValues();
            values.put("subject", accountInfo.getTo());
            values.put("notice", accountInfo.getLocalPath());
            values.put("desc", accountInfo.getThumbUrl());
            if (accountInfo.getId() > 0) {
                MessageStore.getInstance(context).updateChatRoom(accountInfo.getId(), values);
            }
            setEditEnabled(this, false);
            setResult(Activity.RESULT_OK);
        } else if (result != null && result.getResultCode() == ResultCode.TYPE_BADVER) {
            showLowVersionToast();
        } else {
            Toast.makeText(this, R.string.em_operation_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /** Leaves editing: click(false) drops the changes, click(true) saves them. */
    final void click(boolean save) {
        if (save) {
            if (!hasMissingInfo(this)) {
                loadingDialog.show(getResources().getString(R.string.appdownload_loading));
                saveAccount(this);
            }
        } else {
            ChatMessage stored = MessageStore.getInstance(context).getChatRoomByEucId(accountInfo.getBody());
            if (stored != null) {
                accountInfo = stored;
            }
            fillAccountInfo();
            setEditEnabled(this, false);
        }
    }

    /** Loads the categories for the wheels. */
    final void getRoomInfo() {
        isLoading = true;
        new Thread(new XmppLoginRunnable(this, ClientInfo.getClientId(this), ClientInfo.getChannel(this),
                selectedLanguage())).start();
    }

    final void initWheelViews() {
        isLoading = false;
        languageView.setTitle(R.string.em_gc_global_language);
        categoryView.setTitle(R.string.em_acc_info_category);
        ageView.setTitle(R.string.em_acc_info_age);
        languageView.setWheelArray(getResources().getStringArray(R.array.em_acc_language));
        ageView.setWheelArray(ageOptions);
        ageView.setPosition(0);
        int languageIndex = 0;
        for (int i = 0; i < languageCodes.length; i++) {
            if (languageCodes[i].equals(language)) {
                languageIndex = i;
                break;
            }
        }
        languageView.setPosition(languageIndex);
    }

    /** The categories come as code to name; the one the screen was opened with is preselected. */
    final void fillWheelView(Map categories) {
        categoryCodes.clear();
        ArrayList names = new ArrayList();
        int selected = 0;
        if (categories != null) {
            for (Object key : categories.keySet()) {
                if (key.equals(category)) {
                    selected = categoryCodes.size();
                }
                categoryCodes.add(key);
                names.add(String.valueOf(categories.get(key)));
            }
        }
        categoryView.setWheelArray((String[]) names.toArray(new String[names.size()]));
        categoryView.setPosition(selected);
        showWheelView();
    }

    final void showWheelView() {
        languageView.setVisibility(View.VISIBLE);
        categoryView.setVisibility(View.VISIBLE);
        ageView.setVisibility(View.VISIBLE);
    }

    /** Shows the community's stored and loaded info in the fields. */
    final void fillAccountInfo() {
        if (roomInfo != null) {
            if (!TextUtils.isEmpty(roomInfo.getName())) {
                accountInfo.setJid(roomInfo.getName());
            }
            if (!TextUtils.isEmpty(roomInfo.getSubject())) {
                accountInfo.setTo(roomInfo.getSubject());
            }
            if (!TextUtils.isEmpty(roomInfo.getDescription())) {
                accountInfo.setLocalPath(roomInfo.getDescription());
            }
        }
        nameEdit.setText(accountInfo.getJid());
        subjectEdit.setText(accountInfo.getTo());
        announcementEdit.setText(accountInfo.getLocalPath());
        if (!TextUtils.isEmpty(accountInfo.getFrom())) {
            AvatarLoader.getInstance(context).displayAvatar(accountInfo.getFrom(), photoView, null);
        }
        if (isEdit) {
            MucIdInfo idInfo = new MucIdInfo(XmppUtils.getUsername(accountInfo.getBody()));
            maxUsersEdit.setText(String.valueOf(idInfo.getMaxUsers()));
        }
    }

    final void updateMaxUserView(int visibility) {
        maxOnlineUsersView.setVisibility(visibility);
    }

    final void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    final void showCreateFailedToast() {
        Toast.makeText(context, R.string.em_toast_create_acc_failed, Toast.LENGTH_LONG).show();
    }

    /** May be called from a worker thread. */
    final void showLowVersionToast() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, R.string.em_toast_low_version, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.acc_info_photo_layout) {
            if (isEditEnabled) {
                new IosLikeBottomPopupMenu(this, avatarMenuIds, new AvatarOptionClickListener(this)).show();
            }
        } else if (id == R.id.acc_info_delete_cap) {
            new IosLikeBottomPopupMenu(this, deleteMenuIds, new DeleteAccountClickListener(this), -65536).show();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_ONLINE_AVATAR:
            if (resultCode == OnlineAvatarChooseActivity.CHOOSE_RESULT && data != null) {
                iconValue = String.valueOf(data.getIntExtra("entryId", 0));
                AvatarLoader.getInstance(context).displayAvatar(iconValue, photoView, null);
            }
            break;
        case REQUEST_CAMERA:
        case REQUEST_LOCAL_IMAGE:
            if (resultCode == Activity.RESULT_OK) {
                photoPicker.onActivityResult(data, requestCode == REQUEST_CAMERA);
            }
            break;
        case REQUEST_CROP:
        case REQUEST_SYSTEM_CROP:
            if (resultCode == Activity.RESULT_OK) {
                Bitmap bitmap = requestCode == REQUEST_CROP ? photoPicker.getCroppedBitmap()
                        : photoPicker.getResultBitmap();
                if (bitmap != null) {
                    photoView.setImageBitmap(bitmap);
                    iconValue = MessageUtils.bitmapToBase64(bitmap);
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        if (deleteManager != null) {
            try {
                deleteManager.unregisterReceiver2();
            } catch (Exception e) {
            }
        }
        dismissLoadingDialog();
        super.onDestroy();
    }
}
