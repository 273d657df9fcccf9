package org.ralvoto.messages.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IPhoneDialog;
import cn.belrotor.ioslikeui.IosLikeBottomPopupMenu;
import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.IosLikeToggleButton;
import cn.belrotor.ioslikeui.NewRotationLoadDialog;
import mobi.ralvoto.guide.net.BitmapLoader;

import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.acc.model.RoomOccupant;
import org.ralvoto.messages.acc.util.ImagePicker;
import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.wheel.WheelAdapter;
import org.ralvoto.messages.wheel.WheelView;
import org.ralvoto.messages.xmpp.Gender;
import org.ralvoto.messages.xmpp.RalvotoUserProfile;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

/**
 * Nickname, sex, age, mood and photo of the user in one community. Opened before joining a
 * community (the right button joins), or from the community screen with "edit" (the right button
 * switches between showing and editing the saved profile).
 */
public class PersonalInfoActivity extends AbsSettingsActivity {

    /** Detail text of the last profile upload, shown once by the community screen. */
    public static String mDetail;
    public static boolean isStartAccIntent;

    static final int REQUEST_ONLINE_AVATAR = 1;
    static final int REQUEST_CAMERA = 100;
    static final int REQUEST_LOCAL_IMAGE = 102;
    static final int REQUEST_CROP = 103;
    static final int REQUEST_SYSTEM_CROP = 104;

    final long[] avatarMenuIds = { 2131166740L, 2131166401L, 2131166403L, 2131166142L };

    final Handler handler = new PersonalInfoHandler(this);
    Context context;
    Intent intent;
    MessageStore accountManager;
    RalvotoUserProfile userInfo;
    RalvotoUserProfile tempUserInfo;
    String mucJid;
    String nickId;
    long roomId;
    String roomName;
    String roomSubject;
    boolean isSaved;
    boolean isEditMode;
    boolean isEditIntent;

    NewRotationLoadDialog loadingDialog;
    ImagePicker avatarPicker;
    IosLikeToggleButton showMessageToggle;
    IosLikeToggleButton publishMessageToggle;
    private IosLikeToggleButton subscriptionToggle;

    String[] sexOptions;
    TextView sexEditValue;
    private WheelView sexWheel;
    private ImageView headView;
    private Bitmap headBitmap;
    private EditText nameEdit;
    private EditText ageEdit;
    private EditText moodEdit;
    private TextView nameValue;
    private TextView sexValue;
    private TextView ageValue;
    private TextView moodValue;
    private View sexLayout;
    private View sexEditLayout;
    private View ageLayout;
    private View ageEditLayout;

    private JoinResultReceiver joinReceiver;

    @Override
    protected final void a() {
        context = this;
        intent = getIntent();
        mucJid = intent.getStringExtra("mucJid");
        roomId = intent.getLongExtra("room_id", -1L);
        nickId = intent.getStringExtra("nick_id");
        isEditIntent = intent.getBooleanExtra("edit", false);
        // A new member fills the fields in at once; a member opens the saved profile read-only.
        isEditMode = !isEditIntent;

        accountManager = MessageStore.getInstance(this);
        roomName = accountManager.getRoomName(roomId);
        ChatMessage room = accountManager.getChatRoomById(roomId);
        roomSubject = room != null ? room.getTo() : null;
        if (TextUtils.isEmpty(roomName)) {
            roomName = XmppUtils.getUsername(mucJid);
        }

        setTitle(getResources().getString(R.string.em_title_occupant_profile));
        loadingDialog = new NewRotationLoadDialog(this);
        avatarPicker = new ImagePicker(this);
        avatarPicker.setCropSize();
        sexOptions = getResources().getStringArray(R.array.em_gc_person_sex_options);

        View content = LayoutInflater.from(this).inflate(R.layout.presonal_info_layout, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT + IosLikeConstant.ITEM_TOP_MARGIN;
        addLinearView(content, params);
        findViews(content);

        userInfo = new RalvotoUserProfile(mucJid, nickId);
        if (isEditIntent) {
            // The saved profile comes from the server; what 2 or 3 fills the screen.
            loadingDialog.show(getResources().getString(R.string.appdownload_loading));
            handler.sendEmptyMessageDelayed(8, 30000L);
            new JoinRoomThread(this, getApplicationContext(), mucJid, nickId).start();
        } else {
            initData(getUserInfoFromDatabase());
            setRightButtonVisble();
        }
    }

    private void findViews(View content) {
        headView = (ImageView) content.findViewById(R.id.user_info_photo_icon);
        content.findViewById(R.id.user_info_photo_layout).setOnClickListener(this);
        nameEdit = (EditText) content.findViewById(R.id.nickname);
        nameValue = (TextView) content.findViewById(R.id.tv_nickname);
        sexLayout = content.findViewById(R.id.personal_sex_layout);
        sexEditLayout = content.findViewById(R.id.personal_sex_edit_layout);
        sexValue = (TextView) content.findViewById(R.id.sex_value);
        sexEditValue = (TextView) content.findViewById(R.id.sex_edit_value);
        sexWheel = (WheelView) content.findViewById(R.id.sex_wheelview);
        ageLayout = content.findViewById(R.id.personal_age_layout);
        ageEditLayout = content.findViewById(R.id.personal_age_edit_layout);
        ageValue = (TextView) content.findViewById(R.id.age_value);
        ageEdit = (EditText) content.findViewById(R.id.age_eidt_value);
        moodValue = (TextView) content.findViewById(R.id.mood_essay_value);
        moodEdit = (EditText) content.findViewById(R.id.mood_essay_edit_value);
        publishMessageToggle = (IosLikeToggleButton) content.findViewById(R.id.publish_message_toggle);
        showMessageToggle = (IosLikeToggleButton) content.findViewById(R.id.show_message_toggle);
        subscriptionToggle = (IosLikeToggleButton) content.findViewById(R.id.subscription_message_toggle);

        ageEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        sexEditLayout.setOnClickListener(this);
        sexWheel.setVisibleItems(5);
        sexWheel.setAdapter(new WheelAdapter(sexOptions, (byte) 0));
        sexWheel.addChangingListener(new SexWheelListener2(this));
        subscriptionToggle.setOnCheckedChangeListener(new PersonalInfoToggleListener(this));
        publishMessageToggle.setChecked(true);
        showMessageToggle.setChecked(true);
    }

    /**
     * Fills the screen with the profile; the watchers are added afterwards, so filling does not
     * count as an edit.
     */
    final void initData(RalvotoUserProfile profile) {
        if (profile != null) {
            userInfo = profile;
        }
        if (userInfo.getGender() == null) {
            userInfo.setGender(getSexGender(0));
        }
        // The copy keeps what was loaded, so the upload can tell whether anything changed.
        tempUserInfo = copyOf(userInfo);

        nameEdit.setText(userInfo.getNickname());
        ageEdit.setText(userInfo.getAge() > 0 ? String.valueOf(userInfo.getAge()) : "");
        moodEdit.setText(userInfo.getMood());
        int sexIndex = userInfo.getGender().ordinal() < sexOptions.length ? userInfo.getGender().ordinal() : 0;
        sexEditValue.setText(sexOptions[sexIndex]);
        sexWheel.setCurrentItem(sexIndex);
        subscriptionToggle.setChecked(userInfo.getSubscribeComment() == 1);
        if (!TextUtils.isEmpty(userInfo.getAvatar())) {
            refreshHeadView(XmppUtils.decodeBase64Bitmap(userInfo.getAvatar()));
        } else {
            refreshHeadView(null);
        }

        nameEdit.addTextChangedListener(new NameTextWatcher(this));
        ageEdit.addTextChangedListener(new AgeTextWatcher(this));
        moodEdit.addTextChangedListener(new DescriptionTextWatcher(this));
        initShowView();
        updateRightButton();
    }

    private static RalvotoUserProfile copyOf(RalvotoUserProfile profile) {
        RalvotoUserProfile copy = new RalvotoUserProfile(profile.getMucJid(), profile.getOccupantId());
        copy.setNickname(profile.getNickname());
        copy.setAge(profile.getAge());
        copy.setMood(profile.getMood());
        copy.setGender(profile.getGender());
        copy.setAvatar(profile.getAvatar());
        copy.setSubscribeComment(profile.getSubscribeComment());
        return copy;
    }

    /**
     * The user's stored row in this room, or a profile with the default nickname when there is
     * none yet.
     */
    final RalvotoUserProfile getUserInfoFromDatabase() {
        RalvotoUserProfile profile = new RalvotoUserProfile(mucJid, nickId);
        long rowId = accountManager.getSelfOccupantRowId(roomId);
        RoomOccupant occupant = rowId > 0 ? accountManager.getOccupantById(rowId) : null;
        if (occupant != null) {
            profile.setDbId(rowId);
            profile.setNickname(occupant.getOccupantName());
            profile.setAge(occupant.getAge());
            profile.setMood(occupant.getMood());
            profile.setGenderFromCode(occupant.getCharacteristics());
            profile.setAvatar(occupant.getIcon());
        } else {
            profile.setNickname(XmppUtils.getDefaultNickname(getApplicationContext(), nickId));
        }
        return profile;
    }

    /** Shows the edit rows while editing and the plain values otherwise. */
    final void initShowView() {
        int edit = isEditMode ? View.VISIBLE : View.GONE;
        int show = isEditMode ? View.GONE : View.VISIBLE;
        nameEdit.setVisibility(edit);
        nameValue.setVisibility(show);
        sexEditLayout.setVisibility(edit);
        sexLayout.setVisibility(show);
        ageEditLayout.setVisibility(edit);
        ageLayout.setVisibility(show);
        moodEdit.setVisibility(edit);
        moodValue.setVisibility(show);
        if (!isEditMode) {
            sexWheel.setVisibility(View.GONE);
        }
        nameValue.setText(userInfo.getNickname());
        sexValue.setText(sexEditValue.getText());
        ageValue.setText(userInfo.getAge() > 0 ? String.valueOf(userInfo.getAge()) : "");
        moodValue.setText(userInfo.getMood());
    }

    /** The switches can be changed only while the profile is being edited. */
    final void updateInfoSwitchOpen() {
        subscriptionToggle.setEnabled(isEditMode);
        publishMessageToggle.setEnabled(isEditMode);
        showMessageToggle.setEnabled(isEditMode);
        subscriptionToggle.setChecked(userInfo.getSubscribeComment() == 1);
    }

    final void setRightButtonVisble() {
        enableRightButton(true, rightButtonLabel(), this);
    }

    /** The key, the rows and the switches show the mode now set; after Save (what 7) it runs once the handler has left edit mode. */
    final void updateRightButton() {
        setRightButtonText(rightButtonLabel());
        initShowView();
        updateInfoSwitchOpen();
    }

    private String rightButtonLabel() {
        if (!isEditIntent) {
            return getResources().getString(R.string.em_gc_action_join);
        }
        return getResources().getString(isEditMode ? R.string.em_save : R.string.em_edit);
    }

    final Gender getSexGender(int index) {
        Gender[] genders = Gender.values();
        return index >= 0 && index < genders.length ? genders[index] : Gender.Male;
    }

    final void setHeadIcon(Bitmap bitmap) {
        if (bitmap != null) {
            headBitmap = bitmap;
            refreshHeadView(bitmap);
        }
    }

    /** Shows the given photo, or the chosen one, or the default photo. */
    final void refreshHeadView(Bitmap bitmap) {
        Bitmap shown = bitmap != null ? bitmap : headBitmap;
        if (shown != null) {
            headView.setImageBitmap(shown);
        } else {
            headView.setImageResource(R.drawable.acc_defaul_group_user);
        }
    }

    /** Puts a newly chosen photo into the profile before it is uploaded. */
    final void setIconFile(RalvotoUserProfile profile) {
        if (headBitmap != null) {
            profile.setAvatar(MessageUtils.bitmapToBase64(headBitmap));
        }
    }

    /** True when the profile differs from what was loaded, or a new photo was chosen. */
    final boolean differentPersonalInfo() {
        return headBitmap != null || !userInfo.equals(tempUserInfo);
    }

    final void uploadPersonalInfo(String accountJid, String password) {
        if (!TextUtils.isEmpty(password)) {
            XmppUtils.cachePassword(accountJid, password);
        }
        if (!isEditIntent) {
            registerJoinEcu();
        }
        new PersonalInfoUploadThread(this, accountJid, password).start();
    }

    private void save() {
        if (TextUtils.isEmpty(userInfo.getNickname()) || TextUtils.isEmpty(userInfo.getNickname().trim())) {
            Toast.makeText(this, R.string.em_toast_enter_nickname, Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.show(getResources().getString(R.string.appdownload_loading));
        isSaved = true;
        uploadPersonalInfo(userInfo.getMucJid() != null ? userInfo.getMucJid() : mucJid, null);
    }

    private void registerJoinEcu() {
        if (joinReceiver == null) {
            joinReceiver = new JoinResultReceiver(this);
            registerReceiver(joinReceiver, new IntentFilter("xmpp_receiver_broadcast"));
        }
    }

    final void unregisterJoinEcu() {
        if (joinReceiver != null) {
            try {
                unregisterReceiver(joinReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            joinReceiver = null;
        }
    }

    /** The room asks for a password: it is typed in and the join is tried again. */
    final void inputPasswordDialog() {
        IPhoneDialog.BuilderEx builder = new IPhoneDialog.BuilderEx(this);
        builder.setTitle(getResources().getString(R.string.em_password));
        EditText passwordEdit = new EditText(this);
        passwordEdit.setSingleLine();
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        builder.setView(passwordEdit);
        builder.setViewHeight((int) passwordEdit.getTextSize() * 3);
        builder.setPositiveButton(R.string.ok_button, new PersonalInfoSaveClickListener(this, passwordEdit));
        builder.setNegativeButton(R.string.cancel_button, new JoinEcuCancelClickListener(this));
        builder.show();
    }

    final void uploadFaild() {
        unregisterJoinEcu();
        Toast.makeText(this, R.string.em_toast_gc_faild_to_join_general, Toast.LENGTH_SHORT).show();
    }

    final void showErrowMessages(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    final void dismissLoading() {
        handler.removeMessages(8);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.buttonRight) {
            if (isEditIntent && !isEditMode) {
                isEditMode = true;
                initShowView();
                updateInfoSwitchOpen();
                updateRightButton();
            } else {
                save();
            }
        } else if (id == R.id.user_info_photo_layout) {
            if (isEditMode) {
                new IosLikeBottomPopupMenu(this, avatarMenuIds, new PersonalInfoDialogClickListener(this)).show();
            }
        } else if (id == R.id.personal_sex_edit_layout) {
            sexWheel.setVisibility(sexWheel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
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
                // Fetched off the main thread and handed on as a gallery photo is (1), or 9 if it fails.
                final String url = data.getStringExtra("thiumbnailUrl");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = BitmapLoader.getInstance(getApplicationContext()).loadBitmap(url, Boolean.FALSE);
                        handler.sendMessage(bitmap != null ? handler.obtainMessage(1, bitmap) : handler.obtainMessage(9));
                    }
                }).start();
            }
            break;
        case REQUEST_CAMERA:
        case REQUEST_LOCAL_IMAGE:
            if (resultCode == Activity.RESULT_OK) {
                avatarPicker.onActivityResult(data, requestCode == REQUEST_CAMERA);
            }
            break;
        case REQUEST_CROP:
        case REQUEST_SYSTEM_CROP:
            if (resultCode == Activity.RESULT_OK) {
                Bitmap bitmap = requestCode == REQUEST_CROP ? avatarPicker.getCroppedBitmap()
                        : avatarPicker.getResultBitmap();
                if (bitmap != null) {
                    setHeadIcon(bitmap);
                } else {
                    handler.sendEmptyMessage(9);
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        unregisterJoinEcu();
        dismissLoading();
        super.onDestroy();
    }
}
