package org.ralvoto.messages.account;

import android.app.Activity;
import android.content.ClipData;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.IosLikeBottomPopupMenu;
import cn.belrotor.ioslikeui.NewRotationLoadDialog;
import cn.belrotor.ioslikeui.display.DisplayUtil;
import cn.belrotor.ioslikeui.display.IconDrawables;
import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mobi.ralvoto.common.account.AccountHelper;
import mobi.ralvoto.emoji.EmojiManager;
import mobi.ralvoto.emoji.widget.EmojiKeyboard;

import org.ralvoto.messages.MessageConfig;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.TempFileProvider;
import org.ralvoto.messages.acc.adapter.ContactListAdapter;
import org.ralvoto.messages.acc.adapter.MessageListAdapter;
import org.ralvoto.messages.acc.cache.ContactsCache;
import org.ralvoto.messages.acc.chat.ComposeFragment;
import org.ralvoto.messages.acc.chat.PublicChatFragment;
import org.ralvoto.messages.acc.chat.RevelationFragment;
import org.ralvoto.messages.acc.model.ChatItemHolder;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.acc.model.FileRecord;
import org.ralvoto.messages.acc.model.FileStatusTracker;
import org.ralvoto.messages.acc.model.MessageRecord;
import org.ralvoto.messages.acc.model.RoomOccupant;
import org.ralvoto.messages.acc.model.TransferStats;
import org.ralvoto.messages.acc.util.AccUiCallback;
import org.ralvoto.messages.acc.util.AttachmentCodec;
import org.ralvoto.messages.acc.util.AvatarLoader;
import org.ralvoto.messages.activity.AllVisitorsListActivity;
import org.ralvoto.messages.activity.CreateAccActivity;
import org.ralvoto.messages.activity.PersonalInfoActivity;
import org.ralvoto.messages.provider.MessageStatusWriter;
import org.ralvoto.messages.provider.sqlite.SqliteWrapper;
import org.ralvoto.messages.ui.BottomDialog;
import org.ralvoto.messages.ui.ComposeMessageActivity;
import org.ralvoto.messages.ui.TriButtonPopupWindow;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.voice.VoicePlayer;
import org.ralvoto.messages.widget.AnnouncementDialog;
import org.ralvoto.messages.widget.FmRecordEditText;
import org.ralvoto.messages.widget.IconTextDrawableSpan;
import org.ralvoto.messages.widget.UriImageSpan;
import org.ralvoto.messages.xmpp.RalvotoUserProfile;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages.xmpp.MucIdInfo;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

public class AccActivity extends MultiLanguageBaseActivity implements View.OnClickListener, View.OnTouchListener, AccUiCallback {

    final public int REQUEST_CODE_SEE_ACC_INFO = 100;

    static public String sPublicChat;
    static public String sRevelation;
    static public String sChannelId;
    static public String sClientId;

    private LayoutInflater             inflater;
    private AccPagerAdapter            pagerAdapter;
    private Resources                  resources;
    private ViewPager                  viewPager;
    HorizontalScrollView               tabScrollView;
    private LinearLayout               tabContainer;
    private ImageView                  tabIndicator;
    private EucStatusReceiver          eucStatusReceiver;
    private CountMessageReceiver       userCountReceiver;
    private RevelationFragment         revelationFragment;
    ComposeFragment                    publicChatFragment;

    DrawerLayout                       drawer;
    LinearLayout                       leftContent;
    private ListView                   memberList;

    private Typeface                   typeface;
    private TextView                   titleView;
    private TextView                   groupThemeView;
    private TextView                   groupTitleView;
    private TextView                   groupCountView;
    private TextView                   noticeView;
    private LinearLayout               titleLayout;
    private LinearLayout               meLayout;
    private LinearLayout               allMembersLayout;
    private LinearLayout               exitLayout;
    private RelativeLayout             backLayout;
    private RelativeLayout             groupInfoLayout;
    private Button                     backButton;
    private Button                     exitButton;
    private ImageView                  arrowImage;
    ImageView                          groupIcon;
    private ImageView                  cameraButton;
    private ImageView                  smileyButton;
    private Button                     sendButton;

    NewRotationLoadDialog              loadDialog;
    private Bitmap                     defaultAvatar;

    AvatarLoader                       avatarLoader;
    private int                        displayWidth;
    String                             eucId;
    String                             nick;
    private String                     titleName;

    public static final int KICKED_OUT_SCORE = -1000;
    static public final int PUBILISH_PUBLIC_CHAT_SCORE = 20;
    static public final int PUBILISH_PRIVATE_CHAT_SCORE = 5;
    static public final int PUBILISH_REVELATION_SCORE = 20;
    static public final int NEW_PUBILISH_PUBLIC_CHAT_SCORE = 5;
    static public final int NEW_PUBILISH_PRIVATE_CHAT_SCORE = 1;
    static public final int NEW_PUBILISH_REVELATION_SCORE = 1;
    static public final int SCORE_POINTS_AND_LINES = 10000;

    Context context;
    IXMPPScript xmppService;
    ContactsCache contactsCache;
    MessageStore eucDBManager;

    // CURRENT CHAT ID INFO
    long current_room_id;
    long current_contact_id;
    String current_nick_id;
    VoicePlayer voicePlayer;

    private float touchX;
    private float touchY;

    private int drawerRight;
    private int screenWidth;

    public static final int MSG_ONCLICK_PRIVATE = 103;
    public static final int MSG_ONCLICK_DISABLE = 104;
    public static final int MSG_ONCLICK_AT      = 105;
    public static final int MSG_ONCLICK_DELETE  = 106;
    public static final int MSG_REFRESH_ADAPTER = 107;
    public static final int MSG_CLOSE_DRAWERS   = 112;
    public static final int MSG_UPDATE_GROUP    = 113;

    private ChatMessage roomInfo;
    final ArrayList<RoomOccupant> members  = new ArrayList<RoomOccupant>();
    ContactListAdapter            lAdapter;

    // 1 selects the reduced occupant menu
    int occupantMenuType;
    IosLikeBottomPopupMenu occupantMenu;

    String announcement  = null;
    private int indicatorX   = 0;
    int tabWidth;
    int currentTab       = 1;
    int roomStatus       = 0;
    int memberCount      = 0;
    private int maxUsers = 0;
    Boolean revelationUnread  = false;
    Boolean pendingFlag  = false;

    final ArrayList<ChatItemHolder> pages = new ArrayList<ChatItemHolder>();
    final private ArrayList<ChatItemHolder> privateChats = new ArrayList<ChatItemHolder>();
    final long[] chatMenuIds     = { 2131166757L, 2131166308L, 2131166858L, 2131166859L, 2131165199L, 2131166142L };
    final long[] roomMenuIds     = { 2131166857L, 2131166872L, 2131165199L, 2131166142L };

    private int scoreDelta = 0;
    int userScore = 0;

    public static final int SYSTEM_KEYBOARD = 0;
    public static final int EMOJI_KEYBOARD  = 1;
    public static final int NEW_MESSAGE_PRIVATE_TYPE = 0;
    public static final int NEW_MESSAGE_PUBLIC_TYPE = 1;
    public static final int REMOVE_PRIVATE_CHAT_TYPE = 3;
    public static final int NEW_MESSAGE_NICKCHANGED_TYPE = 4;
    public static final int NEW_MESSAGE_REVELATION_TYPE = 5;

    EditText messageInput = null;
    private LinearLayout emojiLayout = null;
    private EmojiKeyboard emojiKeyboard = null;
    private android.content.DialogInterface.OnClickListener smileyMenuListener = null;

    BottomDialog fragmentPageManager = null;
    TriButtonPopupWindow actionPopup = null;
    FmRecordEditText messageEditor;
    private int smileyState = 0;
    private final long[] attachMenuIds = {2131165198L, 2131166401L, 2131166402L, 2131166403L, 2131166404L,
            2131166395L, 2131166487L, 2131165199L, 2131166142L};

    final Handler uiHandler = new AccActivityHandler(this);

    String atText = "";

    private final TextWatcher inputWatcher = new InputTextWatcher(this);
    TriButtonPopupWindow editPopup = null;
    int inputState = 0;
    final View.OnTouchListener touchListener = new InputTouchListener(this);
    private final View.OnLongClickListener longClickListener = new InputLongClickListener(this);
    Boolean skipTabUpdate = false;
    final DialogInterface.OnClickListener occupantMenuListener = new OccupantMenuListener(this);

    static void hideSoftInput(AccActivity activity) {
        InputMethodManager imm = (InputMethodManager) activity.context.getSystemService("input_method");
        if (imm != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    static void showOccupantMenu(AccActivity activity) {
        if (activity.occupantMenuType == 1) {
            activity.occupantMenu = new IosLikeBottomPopupMenu(activity.context, activity.roomMenuIds, activity.occupantMenuListener, -65536);
        } else {
            activity.occupantMenu = new IosLikeBottomPopupMenu(activity.context, activity.chatMenuIds, activity.occupantMenuListener, -65536);
        }
        activity.occupantMenu.setTitleColor(-7829368);
        activity.occupantMenu.show();
    }

    static ArrayList queryPrivateChats(AccActivity activity, String selection, String[] selArgs) {
        return activity.loadPrivateChats(selection, selArgs);
    }

    static void dismissPopup(PopupWindow window) {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    static void selectTab(AccActivity activity, int index, Boolean scrollPager) {
        activity.switchTab(index, scrollPager);
    }

    static void updateOccupant(AccActivity activity, int eventId, String occupantId) {
        if (!TextUtils.isEmpty(occupantId)) {
            String prefix = XmppUtils.truncateTo32(occupantId);
            int size = activity.pages.size();
            int pageIndex = 2;
            while (true) {
                if (pageIndex >= size) {
                    pageIndex = -1;
                    break;
                }
                String name = activity.pages.get(pageIndex).getName();
                if (name != null && name.startsWith(prefix)) {
                    activity.pages.get(pageIndex).setName(occupantId);
                    break;
                }
                pageIndex++;
            }
            String ownId;
            if (activity.xmppService != null) {
                try {
                    ownId = activity.xmppService.getStatusMessage();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    ownId = null;
                }
            } else {
                ownId = null;
            }
            boolean isSelf = ownId != null && occupantId.startsWith(ownId);
            new Thread(new RefreshOccupantTask(activity, occupantId, isSelf, eventId, pageIndex)).start();
        }
    }

    static void insertEventMessage(AccActivity activity, int eventId, String nickName, String occupantId, Boolean hasEmoji) {
        if (eventId != R.string.em_gc_event_user_change
                && R.string.em_gc_event_user_enter != eventId
                && eventId != R.string.em_gc_event_user_leave) {
            String cacheKey = XmppUtils.getCachedHash(activity.eucId, occupantId);
            RoomOccupant occupant = activity.eucDBManager.getOccupantByOccupantId(cacheKey);
            long contactId;
            if (occupant != null) {
                contactId = occupant.getId();
            } else {
                contactId = -1L;
            }
            if (contactId != -1L) {
                MessageRecord messageRecord = new MessageRecord();
                messageRecord.setRoomId(activity.current_room_id);
                messageRecord.setContactId(contactId);
                messageRecord.setContentType(5);
                messageRecord.setContent(activity.getResources().getString(eventId, nickName + "\n"));
                messageRecord.setHasEmoji(hasEmoji.booleanValue());
                messageRecord.setSendDate(System.currentTimeMillis());
                activity.eucDBManager.insertMessage(messageRecord, false);
            }
        }
    }

    static void onConnectionLost(AccActivity activity, Context context) {
        Toast.makeText(context,
                context.getResources().getString(R.string.em_toast_gc_lost_connection), Toast.LENGTH_LONG).show();
        activity.finish();
    }

    static void insertAttachment(AccActivity activity, Uri uri) {
        if (uri != null && !TextUtils.isEmpty(uri.toString()) && uri != null
                && !uri.toString().contains("content://org.ralvoto.messages.provider.mms")) {
            String mimeType = MessageUtils2.getMimeTypeFromUrl(uri.toString());
            if (mimeType != null) {
                if (mimeType.startsWith("image/")) {
                    activity.insertMedia(uri);
                } else {
                    mimeType.startsWith("video/");
                    MessageUtils.insertFileSpan(activity.context, uri.getPath(), activity.messageInput);
                }
            }
        }
    }

    static void showEditPopup(AccActivity activity, View anchor) {
        CutClickListener cutListener = new CutClickListener(activity);
        CopyClickListener copyListener = new CopyClickListener(activity);
        PasteClickListener pasteListener = new PasteClickListener(activity);
        activity.editPopup = new TriButtonPopupWindow(activity.context, activity.context.getResources().getString(R.string.em_cut),
                activity.context.getResources().getString(R.string.em_copy),
                activity.context.getResources().getString(R.string.em_paste), cutListener, copyListener, pasteListener);
        activity.editPopup.resetMode();
        activity.editPopup.showAt(anchor);
    }

    static void setInputText(AccActivity activity, CharSequence text) {
        activity.messageInput.setText(text);
        int length = text.toString().length();
        int limit;
        if (activity.currentTab == 0) {
            limit = 140;
        } else {
            limit = MessageConfig.getMaxMessageLength();
        }
        activity.messageInput.setSelection(length <= limit ? length : limit);
    }

    static void startParticipantUpdate(AccActivity activity, String first, String second) {
        new Thread(new ParticipantUpdateTask(activity, first, second)).start();
    }

    static void updateTabs(AccActivity activity, ArrayList tabsToAdd, boolean add) {
        activity.setupTabs(tabsToAdd, add);
    }

    static void reloadPrivateChat(AccActivity activity, ChatItemHolder chatItem) {
        for (int i = 0; i < activity.pages.size(); i++) {
            if (activity.pages.get(i).getSize() == chatItem.getSize()) {
                ((PublicChatFragment) activity.pages.get(i).getFragment())
                        .setRoomInfo(activity.eucId, activity.pages.get(i).getName(), activity.pages.get(i).getTimestamp(),
                        activity.current_room_id, activity.current_contact_id, activity.pages.get(i).getSize());
                break;
            }
        }
    }

    static void insertAtCursor(AccActivity activity, CharSequence text) {
        activity.messageInput.getEditableText().insert(activity.messageInput.getSelectionStart(), text);
    }

    static void applyTopic(AccActivity activity, String topic) {
        activity.setTopic(topic);
    }

    static void loadAvatarAt(AccActivity activity, int index) {
        activity.loadMemberAvatar(index);
    }

    static void applyTitleName(AccActivity activity, String name) {
        activity.setTitleName(name);
    }

    static void dismissLoadDialog(AccActivity activity) {
        if (activity.loadDialog != null) {
            activity.loadDialog.dismiss();
        }
    }

    static TriButtonPopupWindow clearEditPopup(AccActivity activity) {
        activity.editPopup = null;
        return null;
    }

    static ClipData.Item getClipItem(AccActivity activity) {
        ClipData primaryClip = ((ClipboardManager) activity.context.getSystemService("clipboard")).getPrimaryClip();
        return primaryClip == null ? null : primaryClip.getItemAt(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.acc_main);

        context = this;

        Intent intent = getIntent();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        displayWidth = metrics.widthPixels;

        initLoadDialog();
        if (loadDialog == null) {
            initLoadDialog();
        }
        loadDialog.show(context.getResources().getString(R.string.appdownload_loading));

        xmppService = MmsApp.getXmppScript();
        avatarLoader = AvatarLoader.getInstance(context);
        resources = getResources();
        typeface = DisplayUtil.getRegularTypeface(context);
        sPublicChat = resources.getString(R.string.em_gc_tab_public_chat);
        sRevelation = resources.getString(R.string.em_gc_tab_revelation);
        sClientId = AccountHelper.getClientId(context);
        sChannelId = AccountHelper.getChannel(context);
        screenWidth = MessageUtils2.getScreenWidth(context);
        defaultAvatar = MessageUtils.toCircleBitmap(((BitmapDrawable) getResources()
                .getDrawable(R.drawable.acc_defaul_group_user)).getBitmap());

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        leftContent = (LinearLayout) findViewById(R.id.acc_left_content_ll);
        memberList = (ListView) findViewById(R.id.acc_left_menber_lv);

        groupInfoLayout = (RelativeLayout) findViewById(R.id.acc_left_group_info_rl);
        meLayout = (LinearLayout) findViewById(R.id.acc_left_btm_me_ll);
        allMembersLayout = (LinearLayout) findViewById(R.id.acc_left_btm_all_ll);
        exitLayout = (LinearLayout) findViewById(R.id.acc_left_btm_exit_ll);
        groupIcon = (ImageView) findViewById(R.id.acc_left_group_icon_iv);
        groupTitleView = (TextView) findViewById(R.id.acc_left_group_title_tv);
        groupThemeView = (TextView) findViewById(R.id.acc_left_group_theme_tv);
        groupCountView = (TextView) findViewById(R.id.acc_left_group_count_tv);
        backLayout = (RelativeLayout) findViewById(R.id.back_layout);
        arrowImage = (ImageView) findViewById(R.id.acc_left_group_arrow);
        arrowImage.setImageDrawable(IconDrawables.createArrowDrawable(this));

        ViewGroup.LayoutParams params = leftContent.getLayoutParams();
        params.width = displayWidth * 85 / 100;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        leftContent.setLayoutParams(params);

        backButton = (Button) findViewById(R.id.backBtn);
        exitButton = (Button) findViewById(R.id.exitBtn);

        titleView = (TextView) findViewById(R.id.titleTv);
        titleLayout = (LinearLayout) findViewById(R.id.ll_title);
        noticeView = (TextView) findViewById(R.id.noticeTv);

        titleLayout.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);

        viewPager = (ViewPager)     findViewById(R.id.pager);
        tabScrollView  = (HorizontalScrollView) findViewById(R.id.mHsv);
        tabContainer = (LinearLayout) findViewById(R.id.rg_nav_content);
        tabIndicator = (ImageView) findViewById(R.id.iv_nav_indicator);

        // SET TYPEFACE
        groupThemeView.setTypeface(typeface);
        groupTitleView.setTypeface(typeface);
        backButton.setTypeface(typeface);
        exitButton.setTypeface(typeface);

        RelativeLayout.LayoutParams topHeadParams = (android.widget.RelativeLayout.LayoutParams) backButton.getLayoutParams();
        topHeadParams.height = DisplayUtil.scaleToScreen(context, 40);
        topHeadParams.width = DisplayUtil.scaleToScreen(context, 40);

        messageEditor = (FmRecordEditText) this.findViewById(R.id.fmrecordedittext);
        messageEditor.setHandler(uiHandler);
        emojiLayout = (LinearLayout) this.findViewById(R.id.emoji_keyboard_ll);
        emojiKeyboard = (EmojiKeyboard) this.findViewById(R.id.emoji_keyboard);
        cameraButton = messageEditor.getImageCamera();
        smileyButton = messageEditor.getImageSmiley();
        messageInput = messageEditor.getMsgContentEditText();
        sendButton = messageEditor.getButtonSend();
        emojiLayout.setVisibility(View.GONE);

        sendButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        smileyButton.setOnClickListener(this);
        messageInput.setOnTouchListener(this);
        messageInput.setOnLongClickListener(longClickListener);
        messageInput.addTextChangedListener(inputWatcher);

        smileyMenuListener = new AttachMenuClickListener(this);
        smileyState = 0;

        voicePlayer = VoicePlayer.getInstance(context);

        updateSendButtonState();

        handleIntent(intent);

        lAdapter = new ContactListAdapter(context, eucId, uiHandler);
        lAdapter.setItems(members);
        memberList.setAdapter(lAdapter);

        eucStatusReceiver = new EucStatusReceiver(this);
        IntentFilter filter = new IntentFilter("xmpp_receiver_broadcast");
        filter.setPriority(1000);
        registerReceiver(eucStatusReceiver, filter);

        userCountReceiver = new CountMessageReceiver(this);
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("org.ralvoto.user.COUNT_MESSAGE");
        this.context.registerReceiver(userCountReceiver, filter2);

        OwnerInfoAsyncTask ownerInfoAsyncTask = new OwnerInfoAsyncTask(this);
        ownerInfoAsyncTask.execute(eucId);

        RoomMapLoadTask roomMapLoadTask = new RoomMapLoadTask(this);
        roomMapLoadTask.execute();

    }

    private void handleIntent(Intent intent) {

        // CACHE RELATED
        contactsCache       = ContactsCache.getInstance(context);
        eucDBManager        = MessageStore.getInstance(getApplicationContext());

        // GET EUC INFO.
        eucId               = intent.getStringExtra("xmpp_mucroom");
        nick                = intent.getStringExtra("xmpp_muc_nickname");

        RalvotoUserProfile eucUserProfile = new RalvotoUserProfile(eucId, nick);

        // GET ROOM INFO.
        current_room_id         = intent.getLongExtra("room_id", -1);
        current_contact_id      = intent.getLongExtra("contact_id", -1);

        if (DebugLog.enabled) Log.e("accdebug", "onCreate>>>>>>>" + current_room_id + ":>>" + current_contact_id + ":>>" + eucId + ":>>" + nick);

        contactsCache.setRoom(current_room_id, eucId);

        current_nick_id = eucUserProfile.getMd5OccupantId();

        userScore = eucDBManager.getOccupantFlag(current_nick_id);

        String selection  =  "room_id = ?  ";
        String selArgs[]  = new String[]{String.valueOf(current_room_id)};

        loadPrivateChats(selection, selArgs);
        setupTabs(null, true);
        if ( pages.size() == 2 )
            tabWidth = displayWidth/2;
        else if ( pages.size() == 3 )
            tabWidth = displayWidth/3;
        else
            tabWidth = displayWidth/4;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabIndicator.getLayoutParams();
        layoutParams.width  = tabWidth;
        layoutParams.setMargins(tabWidth * currentTab, 0, 0, 0);
        tabIndicator.setLayoutParams(layoutParams);
        indicatorX = tabWidth;
        this.inflater      = LayoutInflater.from(context);
        buildTabs();

        FragmentManager  sfmManager = ((FragmentActivity) context).getSupportFragmentManager();
        pagerAdapter = new AccPagerAdapter(this, sfmManager);
        viewPager.setAdapter( pagerAdapter);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(currentTab);

        pages.get(currentTab).getTitleView().setSelected(true);

        viewPager.setOnPageChangeListener( new PageChangeListener(this) );
        drawer.setDrawerListener(new DrawerStateListener(this));
        groupInfoLayout.setOnClickListener(this);
        meLayout.setOnClickListener(this);
        allMembersLayout.setOnClickListener(this);
        exitLayout.setOnClickListener(this);

        new Thread(new PointsUpdateTask(this)).start();

        Handler showDetailAlert = new Handler();

        showDetailAlert.postDelayed(new ShowDetailAlertTask(this), 3000);

        updateTabSelection(currentTab);

        if (!TextUtils.isEmpty(eucId)) {
            MmsApp.currentRoomEucJid = eucId;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            handleIntent(intent);
            refreshRoomState();

            if (xmppService != null) {
                try {
                    if (!xmppService.isRoomOwner(eucId)) {
                        finish();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            messageInput.requestFocus();

            if (currentTab == 0) {
                ((RevelationFragment)pages.get(0).getFragment()).refreshIfNeeded(revelationUnread);
                this.revelationUnread =  false;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshRoomState();

        if (this.xmppService != null) {
            try {
                if (!this.xmppService.isRoomOwner(this.eucId)) {
                    finish();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {

        case MotionEvent.ACTION_DOWN:
            touchX = ev.getRawX();
            touchY = ev.getRawY();
            drawerRight = leftContent.getRight();
            break;

        case MotionEvent.ACTION_MOVE:
            float moveX = touchX - ev.getRawX();
            float moveY = touchY - ev.getRawY();

            // swallow horizontal swipes that start inside the drawer area
            if (touchX < (screenWidth * 85 / 100) && touchX > 20) {

                if ((Math.abs(moveX) - Math.abs(moveY)) > 50) {
                    if(drawerRight != 0){
                        return true;
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void refreshRoomState() {

        List<String> members = null;

        roomInfo = this.eucDBManager.getChatRoomById(this.current_room_id);
        if (roomInfo != null) roomStatus = roomInfo.getSendStatus();
        MucIdInfo mucIdInfo = new MucIdInfo(this.eucId);
        this.maxUsers = mucIdInfo.getMaxUsers();

        loadGroupInfo();

        refreshMembers();

        if (this.xmppService != null){
            try {
                members = xmppService.getRoomMembers(this.eucId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        if (members != null){
            for (int i=2;i<pages.size();i++) {
                for (String groupMember : members) {
                    String occupant    = XmppUtils.getResource(groupMember);
                    String occToCheck  = pages.get(i).getName();
                    if ( occToCheck != null )
                        if (XmppUtils.sameHash32(occToCheck, occupant)) {
                            if ( !occToCheck.equals(occupant) ) {
                                this.eucDBManager.setOccupantId(pages.get(i).getSize(),occupant);
                                pages.get(i).setName(occupant);
                            }
                            this.loadMemberAvatar(i);
                            break;
                        }
                    }
                }
        }
    }

    private void loadMemberAvatar(int index){
        new Thread( new RefreshOccupantAtTask(this, index) ).start();
    }

    final void refreshMembers() {

        List<String> members = null;
        String ourOccupantId = null;

        if (this.xmppService != null) {
            try {
                members = xmppService.getRoomMembers(eucId);
                ourOccupantId = xmppService.getStatusMessage();
                if ((members == null) || (ourOccupantId == null)) return;

                this.memberCount = members.size();
                this.updateMemberCount();

                new Thread( new LoadOccupantListTask(this, members , ourOccupantId)).start();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private ArrayList<ChatItemHolder> loadPrivateChats(String selFlag, String[] selArg) {

        String  title;
        long    startTime;
        String  occupantId;

        List<TransferStats> conversationList = eucDBManager.queryConversations(selFlag, selArg);

        if ( conversationList != null ) {
            privateChats.clear();
            for (int index = 0; index < conversationList.size(); index++ ) {
                ChatItemHolder chatItemHolder = new ChatItemHolder();
                startTime   =   conversationList.get(index).getStartTime();
                title       =   eucDBManager.getTitleById(startTime);
                occupantId  =   eucDBManager.getOccupantIdById(startTime);

                if ( title != null ) {
                    chatItemHolder.setText(title);
                    chatItemHolder.setTimestamp( conversationList.get(index).getBytesSent());
                    chatItemHolder.setName(occupantId);
                    chatItemHolder.setSize( conversationList.get(index).getStartTime());
                    chatItemHolder.setSelected(conversationList.get(index).getState() != 0? true : false);
                    if (DebugLog.enabled) {
                        Log.e("accdebug", "creat privateChat nickName :" + conversationList.get(index).getStartTime() + ";" + conversationList.get(index).getBytesSent() +";"+ title +";"+ occupantId +"---unRead:"+ conversationList.get(index).getState());
                    }
                    privateChats.add(chatItemHolder);
                }
            }
        }
        return privateChats;
    }

    private void setupTabs(ArrayList<ChatItemHolder> tabsToAdd, boolean add) {
        if ( tabsToAdd == null ) {
            pages.clear();

            revelationFragment = new RevelationFragment();
            ChatItemHolder revelationItem = new ChatItemHolder();
            revelationFragment.setAccListener(this, userScore);
            revelationItem.setFragment(revelationFragment);
            revelationItem.setState(0);
            revelationItem.setText(sRevelation);

            revelationUnread = MessageStatusWriter.getUnreadFlag(context, eucId);
            RevelationFragment.forceNetLoad = revelationUnread;
            if (this.currentTab == 0) {
                revelationItem.setSelected(false);
                MessageStatusWriter.setUnreadFlag(context, eucId, false);
            } else {
                revelationItem.setSelected(revelationUnread);
            }

            pages.add(revelationItem);
            revelationFragment.setEucRoom(eucId, current_room_id);

            publicChatFragment = new ComposeFragment();
            ChatItemHolder publicChatItem = new ChatItemHolder();
            publicChatFragment.setCallbacks(this, loadDialog);
            publicChatItem.setFragment(publicChatFragment);
            publicChatItem.setText(sPublicChat);
            publicChatItem.setState(1);
            pages.add(publicChatItem);

            publicChatFragment.setThread(eucId, nick, current_room_id, current_contact_id);

            for ( int index = 0; index < privateChats.size(); index++ ) {
                PublicChatFragment privateChatPage = new PublicChatFragment();
                ChatItemHolder chatItem = privateChats.get( index );
                privateChatPage.setInputHelper(this);
                chatItem.setFragment(privateChatPage);

                chatItem.setState(index + 2);
                if ( chatItem.getSelected() )
                    pages.add(2, chatItem);
                else
                    pages.add(chatItem);
                privateChatPage.setRoomInfo( eucId, chatItem.getName(), chatItem.getTimestamp(), current_room_id ,current_contact_id ,chatItem.getSize());

            }
        } else {
            if ( add ) {
                for (int i = 0;  i < tabsToAdd.size(); i++) {
                    PublicChatFragment privateChatPage = new PublicChatFragment();
                    ChatItemHolder chatItem = tabsToAdd.get( i );
                    privateChatPage.setInputHelper(this);
                    chatItem.setFragment(privateChatPage);
                    chatItem.setState(i + 2);
                    pages.add(chatItem);
                    privateChatPage.setRoomInfo( eucId, chatItem.getName(), chatItem.getTimestamp(), current_room_id ,current_contact_id,chatItem.getSize());
                }
            } else {
                pages.remove(tabsToAdd.get(0));
            }

            pagerAdapter.notifyDataSetChanged();

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        messageInput.requestFocus();
    }

    public void doShareLocationAction() {
        if (loadDialog == null) {
            initLoadDialog();
        }

        loadDialog.show(context.getResources().getString(R.string.em_processing));
        ComposeMessageActivity.getShareLocation(context, uiHandler);
    }

    private void initLoadDialog() {
        loadDialog = new NewRotationLoadDialog(this);
    }

    public void updateSendButtonState() {
        messageInput.setHint(R.string.em_item_essage);

        int color = -7437421;
        boolean enable = true;
        if (this.messageInput.getText().toString().trim().length() == 0) {
            enable = false;
        }

        this.messageEditor.setSendButtonEnable(enable);

        this.sendButton.setEnabled(enable);
        if (enable) {
            try {
                XmlResourceParser prser = getResources().getXml(R.color.emsg_send_selector);
                ColorStateList csl = ColorStateList.createFromXml(getResources(), prser);
                this.sendButton.setTextColor(csl);
            } catch (Exception e) {
                this.sendButton.setTextColor(-16745729);
            }
        } else {
            this.sendButton.setTextColor(color);
        }
        this.sendButton.setFocusable(enable);
    }

    final void loadGroupInfo() {

        new RoomInfoLoadTask(this).execute(eucId);

        if ( current_room_id > 2 ) {
            new GroupAvatarLoadTask(this).execute(eucId);
        } else {
            boolean isZh = eucId.startsWith("zh");

            int nAccSubject = isZh ? R.string.em_acc_default_subject_zh : R.string.em_acc_default_subject_en;
            int nAccName = isZh ? R.string.em_acc_default_name_zh : R.string.em_acc_default_name_en;
            int nAccAnnouncementId = isZh ? R.string.em_acc_default_announcement_zh : R.string.em_acc_default_announcement_en;
            this.announcement = context.getString(nAccAnnouncementId);

            this.setTopic(this.context.getString(nAccSubject));
            this.setTitleName(this.context.getString(nAccName));
            groupIcon.setImageBitmap(this.defaultAvatar);
            this.showAnnouncement();
        }
    }

    final void updateTabSelection( int nTab ) {
        Boolean allReaded = true;

        for ( int index = 0; index < pages.size(); index++ ) {
            TextView title = pages.get(index).getTitleView();
            if ( pages.get(index).getDetailView().getVisibility() == View.VISIBLE )
                allReaded = false;
            if ( nTab !=  index ) {
                title.setSelected(false);
            } else {
                title.setSelected(true);
            }
        }

        if ( allReaded ) {
            setRoomNotifyState(false);
        } else if (!allReaded && currentTab == 1){
            setRoomNotifyState(true);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (this.drawer.isDrawerOpen(Gravity.LEFT)) {
                this.drawer.closeDrawers();
            } else if (this.emojiLayout.getVisibility() == View.VISIBLE) {
                this.emojiLayout.setVisibility(View.GONE);
                if (MessageUtils2.isSmsEmoji(this.context)) {
                    this.smileyState = 0;
                    this.smileyButton.setImageResource(R.drawable.smily_black);

                }
            } else {
                Intent intent = new Intent("org.ralvoto.user.CLEAR_COUNT");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);

                finish();
                return super.onKeyDown(keyCode, event);
            }
            return true;
        default: return super.onKeyDown(keyCode, event);
        }
    }

    public void addAtString(String sInput) {
        String text;
        String sNick = sInput;
        if (!TextUtils.isEmpty(sNick)) {

            boolean found = false;
            Editable contents = messageInput.getText();
            if ( contents != null ) {
                UriImageSpan[] imageSpans = contents.getSpans(0, contents.length(), UriImageSpan.class);
                if (imageSpans != null && imageSpans.length > 0) {
                    found = true;
                } else {
                    IconTextDrawableSpan[] placeHolder = contents.getSpans(0, contents.length(), IconTextDrawableSpan.class);
                    if (placeHolder != null && placeHolder.length > 0) {
                        found = true;
                    }
                }
            }

            // the mention ends with a space and a separator character
            text = "@" + sNick + " \ufde2";
            if ( found ){
                this.messageInput.setText(text);
            } else {
                String oldText = this.messageInput.getText().toString();

                int sepPos = oldText.contains(" \ufde2") ?  oldText.indexOf(" \ufde2") : oldText.length();

                if (oldText.contains(" \ufde2")) {
                    this.messageInput.setText(text + oldText.subSequence(sepPos + 2, oldText.length()));
                } else {
                    this.messageInput.setText(text + oldText);
                }
            }
            atText = text;
            this.messageInput.setSelection(this.messageInput.getText().length());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The file rows of this screen's chats stop being tracked.
        FileStatusTracker.release(this);
        FileRecord.release(this);

        eucDBManager.deleteContentTypeFiveMessages();

        loadDialog = null;

        if ( eucStatusReceiver != null ){
            this.unregisterReceiver(eucStatusReceiver);
        }

        if ( userCountReceiver != null ){
            this.unregisterReceiver(userCountReceiver);
        }

        MessageListAdapter.selectedItems.clear();

        int availablescore = eucDBManager.getOccupantFlag(this.current_nick_id) + scoreDelta;

        if ( availablescore > 0 ) {
            eucDBManager.setOccupantScore(this.current_nick_id, availablescore);
        } else if ( availablescore < 0 ) {
            eucDBManager.setOccupantScore(this.current_nick_id, 0);
        }

        this.contactsCache.clear();
        updateTabSelection(currentTab);
        AvatarLoader.getInstance(getApplicationContext()).clear();
    }

    public void refreshUIList(String nickName, int delta) {
        refreshMembers();
    }

    public void sendMessage(Editable input) {
        sendButton.setEnabled(false);
        Fragment fragment = pages.get(currentTab).getFragment();

        if ( fragment instanceof RevelationFragment ) {
            ((RevelationFragment)fragment).publishContent(input);
        } else if ( fragment instanceof ComposeFragment) {
            ((ComposeFragment)fragment).sendMessage(input);
            int score = userScore > SCORE_POINTS_AND_LINES ? NEW_PUBILISH_PUBLIC_CHAT_SCORE : PUBILISH_PUBLIC_CHAT_SCORE;
            countScore(score);
            ((ComposeFragment)fragment).scrollToBottom();
        } else {
            ((PublicChatFragment)fragment).sendSpannable(input);
            int score = userScore > SCORE_POINTS_AND_LINES ? NEW_PUBILISH_PRIVATE_CHAT_SCORE : PUBILISH_PRIVATE_CHAT_SCORE;
            countScore(score);
            ((PublicChatFragment)fragment).scrollToBottom();
        }

        this.atText = "";
        this.messageInput.setText("");
        this.atText = "";
        sendButton.setEnabled(true);
    }

    public void sendLocalMessage(String message) {
        sendButton.setEnabled(false);
        Fragment fragment = pages.get(currentTab).getFragment();

        if ( fragment instanceof RevelationFragment ) {
            ((RevelationFragment)fragment).publishInBackground(message, 0);
        } else if ( fragment instanceof ComposeFragment) {
            ((ComposeFragment)fragment).sendText(message);
            int score = userScore > SCORE_POINTS_AND_LINES ? NEW_PUBILISH_PUBLIC_CHAT_SCORE : PUBILISH_PUBLIC_CHAT_SCORE;
            countScore(score);
            ((ComposeFragment)fragment).scrollToBottom();
        } else {

            ((PublicChatFragment)fragment).sendMessage(message);

            int score = userScore > SCORE_POINTS_AND_LINES ? NEW_PUBILISH_PRIVATE_CHAT_SCORE : PUBILISH_PRIVATE_CHAT_SCORE;
            countScore(score);
            ((PublicChatFragment)fragment).scrollToBottom();
        }


        this.atText = "";
        this.messageInput.setText("");
        this.atText = "";
        sendButton.setEnabled(true);
    }

    public String getEucId() {
        return eucId;
    }

    public MessageStore getEucDBManager() {
        return this.eucDBManager;
    }

    private void setRoomNotifyState(Boolean enable) {
        MessageStore.getInstance(this.context).setChatRoomUnread(enable.booleanValue(), this.current_room_id);
        if ( !enable )
            this.eucDBManager.setConversationRead(this.current_room_id, false);
        else
            this.eucDBManager.setConversationRead(this.current_room_id, true);
    }

    public void refreshUnReadStatus(long isStart) {
        for (int index = 0; index < pages.size(); index++ ) {
            if (pages.get(index).getTimestamp() == isStart){
                if ( currentTab != index  ) {
                    pages.get(index).getDetailView().setVisibility(View.VISIBLE);

                    pages.get(index).setSelected(true);
                    Handler showTabs = new Handler();
                    showTabs.post(new ScrollToPositionTask(this, index));
                } else {
                    if ( currentTab >= 2 )
                        eucDBManager.setConversationUnread(pages.get(currentTab).getSize(), 0);
                }
            }

        }
    }

    final void refreshTabs( int currentTab ) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        if ( pages.size() == 2 )
            tabWidth = displayWidth/2;
        else if ( pages.size() == 3 )
            tabWidth = displayWidth/3;
        else
            tabWidth = displayWidth/4;
        ViewGroup.LayoutParams layoutParams = tabIndicator.getLayoutParams();
        layoutParams.width  = tabWidth;
        tabIndicator.setLayoutParams(layoutParams);

        buildTabs();

        viewPager.setCurrentItem( currentTab );
        pages.get(currentTab).getTitleView().setSelected(true);
        this.switchTab(currentTab, false);
    }

    private void buildTabs() {
        tabContainer.removeAllViews();
        for ( int index = 0; index < pages.size(); index++ ) {
            LinearLayout tabLbl = (LinearLayout) inflater.inflate(R.layout.nav_radiogroup_item, null);
            tabLbl.setLayoutParams(new ViewGroup.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView title = (TextView)tabLbl.findViewById(R.id.tab_label);
            TextView unReadStatus = (TextView)tabLbl.findViewById(R.id.message_toast);
            tabLbl.setTag( index );
            tabLbl.setOnClickListener( new TabClickListener(this) );
            tabLbl.setOnLongClickListener( new TabLongClickListener(this));
            title.setText( pages.get(index).getText() );
            if ( pages.get(index).getSelected() )
                unReadStatus.setVisibility(View.VISIBLE);
            else
                unReadStatus.setVisibility(View.GONE);
            pages.get(index).setDetailView(unReadStatus);
            pages.get(index).setTitleView(title);
            pages.get(index).setContainer(tabLbl);
            tabContainer.addView(tabLbl);
        }
    }

    private void switchTab(int index, Boolean scrollPager) {
        currentTab = index;
        if (!skipTabUpdate) {
            pages.get(currentTab).setSelected(false);
            if (pages.get(currentTab).getDetailView().getVisibility() == View.VISIBLE) {
                pages.get(currentTab).getDetailView().setVisibility(View.GONE);
                if (currentTab >= 2) {
                    eucDBManager.setConversationUnread(pages.get(currentTab).getSize(), 0);
                } else if (currentTab == 0) {
                    MessageStatusWriter.setUnreadFlag(context, eucId, false);
                }
            }
        }
        skipTabUpdate = false;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabIndicator.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        tabIndicator.setLayoutParams(layoutParams);
        TranslateAnimation animation = new TranslateAnimation(indicatorX, tabWidth * index, 0.0F, 0.0F);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(100L);
        animation.setFillAfter(true);
        tabIndicator.startAnimation(animation);
        if (scrollPager) {
            viewPager.setCurrentItem(index);
        }
        indicatorX = tabWidth * index;
        if ("UnKnown".equals(pages.get(currentTab).getText())) {
            RoomOccupant occupant = contactsCache.loadContact(pages.get(currentTab).getSize());
            if (occupant != null) {
                String occupantName = occupant.getOccupantName();
                pages.get(currentTab).getTitleView().setText(occupantName);
            }
        }
        new Thread(new TabSwitchTask(this, index)).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_layout:
            this.drawer.openDrawer(this.leftContent);
            break;
        case R.id.exitBtn:

            Intent intent = new Intent("org.ralvoto.user.CLEAR_COUNT");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);

            this.finish();
            break;
        case R.id.ll_title: {
            if (!TextUtils.isEmpty(this.announcement)) {
                AnnouncementDialog announcementDlg = new AnnouncementDialog(this.context);
                announcementDlg.showMessage(this.announcement, new TitleAnnouncementListener(this, announcementDlg));
            }
            break;
        }
        case R.id.acc_left_group_info_rl:
            this.drawer.closeDrawers();
            Intent infoIntent = new Intent(this, CreateAccActivity.class);
            infoIntent.putExtra("is_edit_acc_info", true);
            infoIntent.putExtra("mucJid", eucId);
            startActivityForResult(infoIntent, REQUEST_CODE_SEE_ACC_INFO);
            break;

        case R.id.acc_left_btm_me_ll:
            this.drawer.closeDrawers();
            Intent meIntent = new Intent(this, PersonalInfoActivity.class);
            meIntent.putExtra("mucJid", eucId);
            meIntent.putExtra("room_id", current_room_id);
            meIntent.putExtra("nick_id", nick);
            meIntent.putExtra("edit", true);
            startActivity(meIntent);
            break;

        case R.id.acc_left_btm_all_ll:
            this.drawer.closeDrawers();
            Intent allIntent = new Intent(this.context, AllVisitorsListActivity.class);
            allIntent.putExtra("euc_id", eucId);
            allIntent.putExtra("room_id", current_room_id);
            allIntent.putExtra("room_name", this.titleName);
            startActivity(allIntent);
            break;

        case R.id.acc_left_btm_exit_ll:

            AccCountClearer.getInstance(getApplicationContext()).clearUnreadCount(current_room_id, eucId, false);

            finish();
            break;

        case R.id.message_camera_image: {
            IosLikeBottomPopupMenu popUpMenu = new IosLikeBottomPopupMenu(this, attachMenuIds, this.smileyMenuListener);
            popUpMenu.show();
            break;
        }

        case R.id.message_smiley_image:

            if (!MessageUtils2.isSmsEmoji(this.context)) {

                IosLikeBottomPopupMenu popUpMenu = new IosLikeBottomPopupMenu(this, attachMenuIds, this.smileyMenuListener);
                popUpMenu.show();

            } else {
                if (this.smileyState == 1) {
                    this.smileyState = 0;
                    this.smileyButton.setImageResource(R.drawable.smily_black);
                    this.emojiLayout.setVisibility(View.GONE);
                    getWindow().setSoftInputMode(16);
                    messageInput.requestFocus();
                    EmojiManager.getInstance().showKeyboard((View) messageInput);
                } else if (this.smileyState == 0) {
                    this.smileyState = 1;
                    this.smileyButton.setImageResource(R.drawable.keyboard_black);
                    this.emojiLayout.setVisibility(View.VISIBLE);
                    this.emojiKeyboard.bindEditText(this.messageInput);
                    getWindow().setSoftInputMode(48);
                    EmojiManager.getInstance().hideKeyboard(messageInput);
                }

                messageInput.setFocusable(true);
                messageInput.requestFocus();
            }
        break;

        case R.id.send_button:
            sendMessage(this.messageInput.getText());
            break;
        default:
            break;
        }
    }

    public void showErrowMessages(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void doDelete(Message msg) {
        Bundle occupantBundle = msg.getData();
        if(occupantBundle != null) {
            String occupantId = occupantBundle.getString("occupantId");
            IXMPPScript xmpp = MmsApp.getXmppScript();
            if ( xmpp != null ) {
                try {
                    if (xmpp.isLoggedIn()) {
                        xmpp.kickParticipant(eucId + "/" + occupantId, null);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            scoreDelta = scoreDelta - 1000;
        }
    }

    public void doDisable(Message msg) {
        Bundle occupantBundle = msg.getData();
        String occupantId = "";
        if(occupantBundle!= null) {
            occupantId = occupantBundle.getString("occupantId");
            if (eucDBManager.isOccupantDisabled(occupantId)){
                eucDBManager.setOccupantDisable(occupantId, false);
            } else {
                eucDBManager.setOccupantDisable(occupantId, true);
            }
            this.contactsCache.remove(occupantId);
        }
    }

    public void doPrivate(Message msg){
        Bundle occupantBundle = msg.getData();
        ChatItemHolder  chatItem = new ChatItemHolder();
        if(occupantBundle != null) {
            this.drawer.closeDrawers();

            long   contactIdL  = occupantBundle.getLong("contactId");
            String title = occupantBundle.getString("nickname");
            String occupantId = occupantBundle.getString("occupantId");
            if (!TextUtils.isEmpty(title)) {
                ArrayList<ChatItemHolder> tabItem = new ArrayList<ChatItemHolder>();
                chatItem.setText(title);
                chatItem.setName(occupantId);
                chatItem.setSize(contactIdL);
                TransferStats convo = this.eucDBManager.getConversationByContact(contactIdL);
                if ((convo == null) || (convo.getErrorCode() != 0)) {
                    TransferStats createConvo = new TransferStats();
                    if (convo == null) {
                        createConvo.setErrorCode(0);
                        createConvo.setStartTime(contactIdL);
                        createConvo.setBytesTotal(current_room_id);
                        Uri conUri = this.eucDBManager.insertConversation(createConvo);
                        chatItem.setTimestamp(ContentUris.parseId(conUri));
                    } else {
                        this.eucDBManager.setConversationDisplay(contactIdL, 0);
                        chatItem.setTimestamp(convo.getBytesSent());

                    }
                    tabItem.add( chatItem );
                    addPageFragment(tabItem);
                } else {
                    switchFragmentPage(chatItem);
                }
            }
        }
    }

    @Override
    public void addPageFragment(ArrayList privateChat) {
        setupTabs(privateChat, true);
        refreshTabs(pages.size() - 1);
        ((PublicChatFragment)pages.get(pages.size() - 1).getFragment()).setRoomInfo(eucId , ((ChatItemHolder) privateChat.get(0)).getName(), pages.get(pages.size() - 1).getTimestamp(), current_room_id,current_contact_id, ((ChatItemHolder) privateChat.get(0)).getSize());
        Toast.makeText(context, context.getResources().getString(R.string.em_gc_toast_close_private_chat), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void switchFragmentPage(ChatItemHolder  chatItem) {
        for (int i = 0; i < pages.size();i++) {
            if ( chatItem.getText().equals( pages.get(i).getText()) )
                viewPager.setCurrentItem(i);
        }
    }

    @Override
    public void refreshPrivateFragmentTab(String remarksName,long occId) {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getSize() == occId) {
                pages.get(i).setText(remarksName);
                break;
            }
        }
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE_SEE_ACC_INFO && resultCode == Activity.RESULT_OK) {
            finish();
        }

        switch(requestCode) {
            case 11:
            {
                try {
                    Date date = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                    String filename = sdf.format(date);
                    Uri mediaFileUri = TempFileProvider.moveTempPhoto(".jpg", filename, context);
                    insertMedia(mediaFileUri);
                } catch(Exception e) {
                    ;
                }
                break;
            }
            case 13:
            {
                if (Build.VERSION.SDK_INT >= 18 && !Build.MODEL.equals("HTC 802w")) {
                    Date date = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                    String filename = sdf.format(date);
                    Uri mediaFileUri = TempFileProvider.moveTempVideo(".3gp", filename, context);
                    if (mediaFileUri != null) {
                        MessageUtils.insertFileSpan(context, mediaFileUri.getPath(), messageInput);
                    }
                    break;
                }
                if (data != null && data.getData() != null) {
                    ContentResolver resolver = context.getContentResolver();
                    Cursor photoCursor = SqliteWrapper.query(context, resolver, data.getData(), null, null, null, null);
                    if (photoCursor != null) {
                        try {
                            if (photoCursor.moveToFirst()) {
                                String picturePath = photoCursor.getString(photoCursor.getColumnIndexOrThrow("_data"));
                                MessageUtils.insertFileSpan(context, picturePath, this.messageInput);
                            }
                        } catch (IndexOutOfBoundsException e) {
                            ;
                        } finally {
                            photoCursor.close();
                        }
                    }
                }
                break;
            }
            case 110:
            {
                if(data == null){
                    return;
                }

                ArrayList<String> pathes = data.getStringArrayListExtra("pathes");
                ArrayList<String> uriPathes = data.getStringArrayListExtra("uri_pathes");

                if (uriPathes != null && uriPathes.size() != 0) {
                    for (int i = 0; i < uriPathes.size(); i++) {
                        Uri uri = Uri.parse(uriPathes.get(i));
                        insertMedia(uri);
                    }
                } else {
                    for (int j = 0; j < pathes.size(); j++) {
                        String path = pathes.get(j);
                        MessageUtils.insertFileSpan(context, path, messageInput);
                    }
                }
                break;
            }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void insertMedia(Uri uri) {
        SpannableString ss = MessageUtils.buildImageSpan(context, uri);
        if (ss != null) {
            Editable text = this.messageInput.getText();
            if (text.length() != 0) {
                text.append("\n");
            }
            text.insert(text.length(), ss);
            this.messageInput.setSelection(text.length());
        }
        if (this.emojiLayout != null) {
            this.emojiLayout.setVisibility(View.GONE);
        }
    }

    private void setTopic(String topic) {
        groupThemeView.setText(topic);
        if (TextUtils.isEmpty(topic)) {
            noticeView.setVisibility(View.GONE);
            noticeView.setEnabled(false);
        } else {
            noticeView.setVisibility(View.VISIBLE);
            noticeView.setEnabled(true);
            noticeView.setText(topic);
        }
    }

    private void setTitleName(String name) {
        this.titleName = name;
        groupTitleView.setText(name);
        titleView.setText(name);
        this.revelationFragment.setRevelationId(name);
    }

    final void updateMemberCount() {
        groupCountView.setText(this.roomStatus + "," + this.memberCount + "/" + this.maxUsers);
    }

    final void showAnnouncement() {
        if (this.announcement != null) {
            int crc = this.announcement.hashCode();
            int oldcrc = MessageStatusWriter.getStoredHash(this.context, this.current_nick_id, 0);
            MessageStatusWriter.setStoredHash(this.context, this.current_nick_id, this.announcement.hashCode());
            if (oldcrc != crc) {
                AnnouncementDialog announcementDlg = new AnnouncementDialog(this.context);
                announcementDlg.showMessage(this.announcement, new AnnouncementListener(this, announcementDlg));
            }
        }
    }

    @Override
    public void countScore(int delta) {
        this.scoreDelta += delta;
    }

    @Override
    public void noticeDisable(String occupantId, Boolean result) {
        if (!TextUtils.isEmpty(occupantId)){
            List<RoomOccupant> items = this.lAdapter.getItems();
            if (items != null){
                for (int i=0;i<items.size();i++){

                    RoomOccupant occupant = items.get(i);

                    if (occupantId.equals(occupant.getStatus())) {

                        occupant.setVisible(result);
                        this.lAdapter.notifyDataSetChanged();

                        break;
                    }
                }
            }
        }
        this.contactsCache.remove(occupantId);
    }

    @Override
    public void setAtString(String nickName) {
        addAtString(nickName);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
        case R.id.message_smiley_image:

            ImageView smly = (ImageView) v;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (this.smileyState == 0) {
                    smly.setImageResource(R.drawable.smily_gray_alpha);
                } else if (this.smileyState == 1) {
                    smly.setImageResource(R.drawable.keyboard_gray_alpha);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (this.smileyState == 0) {
                    smly.setImageResource(R.drawable.smily_black);
                } else if (this.smileyState == 1) {
                    smly.setImageResource(R.drawable.keyboard_black);
                }
            }
            break;
        case R.id.embedded_text_editor:

            this.smileyState = 0;
            messageInput.requestFocus();

            if (MessageUtils2.isSmsEmoji(this.context)) {
                this.smileyButton.setImageResource(R.drawable.smily_black);
                this.emojiLayout.setVisibility(View.GONE);
            }
            getWindow().setSoftInputMode(16);
            break;
        default:
            break;
        }

        return false;
    }

    @Override
    public void hideKeyboard() {
        getWindow().setSoftInputMode(48);
        EmojiManager.getInstance().hideKeyboard(messageInput);
        if (this.emojiLayout.getVisibility() == View.VISIBLE) {
            this.emojiLayout.setVisibility(View.GONE);
        }
        if (MessageUtils2.isSmsEmoji(this.context)) {
            this.smileyState = 0;
            this.smileyButton.setImageResource(R.drawable.smily_black);
        }
    }

    static class EucStatusReceiver
    extends BroadcastReceiver {
        final AccActivity activity;

        EucStatusReceiver(AccActivity accActivity) {
            super();
            this.activity = accActivity;
        }

        @Override
        public void onReceive(Context pContext, Intent pIntent) {
            int index = 0;
            if (pIntent.getAction().equals("xmpp_receiver_broadcast")) {
                int type = pIntent.getIntExtra("xmpp_type", 0);
                String mucRoom = pIntent.getStringExtra("xmpp_mucroom");
                String from = pIntent.getStringExtra("xmpp_from");
                switch (type) {
                    case 1: {
                        this.activity.eucId.equals(mucRoom);
                        break;
                    }
                    case 2: {
                        if (this.activity.eucId.equals(mucRoom)) {
                            if (AttachmentCodec.isEncodedAttachment(pIntent.getStringExtra("xmpp_text"))) {
                                RevelationFragment.forceNetLoad = true;
                                if (activity.currentTab != 0) {
                                    this.activity.pages.get(0).getDetailView().setVisibility(0);
                                    MessageStatusWriter.setUnreadFlag(this.activity.context, this.activity.eucId, true);
                                    this.activity.pages.get(0).setSelected(true);
                                    new Handler().post(new RevelationUnreadTask(this));
                                    this.activity.revelationUnread = true;
                                    break;
                                }
                                MessageStatusWriter.setUnreadFlag(this.activity.context, this.activity.eucId, false);
                                this.activity.pages.get(0).getDetailView().setVisibility(8);
                                this.activity.pages.get(0).setSelected(false);
                                break;
                            }
                            String resource = XmppUtils.getResource(from);
                            if (!(this.activity.eucDBManager.isOccupantDisabled(XmppUtils.truncateTo32(resource)) || pIntent.getBooleanExtra("xmpp_muc_owner", false))) {
                                if (activity.currentTab != 1) {
                                    this.activity.pages.get(1).getDetailView().setVisibility(0);
                                    this.activity.pages.get(1).setSelected(true);
                                    new Handler().post(new PublicChatUnreadTask(this));
                                    break;
                                }
                                this.activity.pages.get(1).getDetailView().setVisibility(8);
                                this.activity.pages.get(1).setSelected(false);
                            }
                        }
                        break;
                    }
                    case 4: {
                        if (pIntent.getBooleanExtra("xmpp_error_mucnoexist", false) && this.activity.eucId.equals(mucRoom)) {
                            this.activity.finish();
                        }
                        break;
                    }
                    case 14: 
                    case 15: {
                        AccActivity.onConnectionLost(this.activity, pContext);
                        break;
                    }
                    case 60: {
                        if (this.activity.eucId.equals(mucRoom)) {
                            this.activity.loadGroupInfo();
                            String subject = pIntent.getStringExtra("xmpp_subject");
                            String occupantId = XmppUtils.getResource(from);
                            synchronized (this) {
                                int count = this.activity.members.size();
                                while (index < count) {
                                    if (!this.activity.members.get(index).getOccupantId().equals(occupantId)) {
                                        index++;
                                        continue;
                                    }
                                    if (this.activity.members.get(index).getOccupantName() != null) {
                                        MessageRecord messageRecord = new MessageRecord();
                                        messageRecord.setRoomId(this.activity.current_room_id);
                                        messageRecord.setContactId(this.activity.members.get(index).getId());
                                        messageRecord.setContentType(5);
                                        messageRecord.setContent(this.activity.getResources().getString(R.string.em_gc_event_subject_change, this.activity.members.get(index).getOccupantName() + "\n", subject));
                                        messageRecord.setHasEmoji(false);
                                        messageRecord.setSendDate(System.currentTimeMillis());
                                        this.activity.eucDBManager.insertMessage(messageRecord, false);
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    case 67: {
                        if (this.activity.eucId.equals(mucRoom)) {
                            this.activity.finish();
                        }
                        break;
                    }
                    case 81: {
                        String participant = pIntent.getStringExtra("xmpp_muc_participant");
                        if (this.activity.eucId.equals(mucRoom)) {
                            String occupantId = XmppUtils.getResource(participant);
                            String cacheKey = XmppUtils.getCachedHash(this.activity.eucId, occupantId);
                            this.activity.contactsCache.remove(cacheKey);
                            synchronized (this) {
                                int count = this.activity.members.size();
                                int i = 0;
                                while (true) {
                                    if (i >= count) {
                                        // the participant is not yet a known member
                                        index = 1;
                                        break;
                                    }
                                    String memberId = this.activity.members.get(i).getOccupantId();
                                    if (memberId != null && memberId.equals(occupantId)) {
                                        break;
                                    }
                                    i++;
                                }
                            }
                            if (index != 0) {
                                AccActivity.updateOccupant(this.activity, R.string.em_gc_event_user_enter, occupantId);
                            }
                            this.activity.refreshMembers();
                        }
                        break;
                    }
                    case 82: {
                        if (this.activity.eucId.equals(mucRoom)) {
                            String occupantId = XmppUtils.getResource(pIntent.getStringExtra("xmpp_muc_participant"));
                            synchronized (this) {
                                int count = this.activity.members.size();
                                while (index < count) {
                                    String memberId = this.activity.members.get(index).getOccupantId();
                                    if (memberId == null || !memberId.equals(occupantId)) {
                                        index++;
                                        continue;
                                    }
                                    if (this.activity.members.get(index).getOccupantName() != null) {
                                        AccActivity.insertEventMessage(this.activity, R.string.em_gc_event_user_leave, this.activity.members.get(index).getOccupantName(), occupantId, false);
                                    }
                                    break;
                                }
                            }
                            this.activity.refreshMembers();
                        }
                        break;
                    }
                    case 83: {
                        if (this.activity.eucId.equals(mucRoom)) {
                            String occupantId = XmppUtils.getResource(pIntent.getStringExtra("xmpp_muc_participant"));
                            synchronized (this) {
                                int count = this.activity.members.size();
                                for (; index < count; index++) {
                                    if (this.activity.members.get(index).getOccupantId().equals(occupantId) && this.activity.members.get(index).getOccupantName() != null) {
                                        AccActivity.insertEventMessage(this.activity, R.string.em_gc_event_kickout, this.activity.members.get(index).getOccupantName(), occupantId, false);
                                        break;
                                    }
                                }
                            }
                            this.activity.refreshMembers();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
