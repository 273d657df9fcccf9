/*
 * Shows a group chat room's stored message history and lets the user compose and send text, images
 * and files to that room. onCreate takes the editor, camera, smiley and send controls from one
 * composite input widget, registers a status receiver and builds the list adapter. onStart then
 * queries a window of records beginning at loadOffset. Sending goes through EucSenderService:
 * sendMessages splits the editor content into image spans, file spans and plain text, and starts
 * the service once per piece, each time with the room id and nickname. inputMode tracks whether
 * the system keyboard or the emoji panel is active, and the smiley icon mirrors it.
 */
package org.ralvoto.messages.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.IosLikeBottomPopupMenu;
import cn.belrotor.ioslikeui.NewRotationLoadDialog;
import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;
import cn.belrotor.ioslikeui.swipe.SwipeRefreshHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import mobi.ralvoto.emoji.EmojiManager;
import mobi.ralvoto.emoji.widget.EmojiKeyboard;

import org.ralvoto.messages.MessageConfig;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.TempFileProvider;
import org.ralvoto.messages.voice.Contact;
import org.ralvoto.messages.voice.ConversationListener;
import org.ralvoto.messages.voice.MessageSendListener;
import org.ralvoto.messages.voice.TextUtil;
import org.ralvoto.messages.euc.EucMessageItem;
import org.ralvoto.messages.euc.EucMessageListAdapter;
import org.ralvoto.messages.euc.EucRecordStore;
import org.ralvoto.messages.euc.EucSenderService;
import org.ralvoto.messages.euc.OnContentChangedListener;
import org.ralvoto.messages.provider.EucMessageContract;
import org.ralvoto.messages.provider.EucRecordContract;
import org.ralvoto.messages.provider.sqlite.SqliteWrapper;
import org.ralvoto.messages.voice.VoicePlayer;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.widget.FmRecordEditText;
import org.ralvoto.messages.widget.UriImageSpan;
import org.ralvoto.messages.widget.ScrollOverListener;
import org.ralvoto.messages.widget.IconTextDrawableSpan;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages.xmpp.XmppMessageUtils;
import org.ralvoto.messages7.R;

public class EucMessageActivity extends MultiLanguageBaseActivity implements View.OnClickListener, View.OnTouchListener,
        TextView.OnEditorActionListener, MessageSendListener, ConversationListener, ScrollOverListener {

    /**
     * Room address used by onResume to check that the room is still joined, and by the back button
     * to leave it and clear its records.
     */
    public static final String MUCJID = "na-sys-z-999-00-00000000@chatroom.xmpp.example";
    /**
     * Size of the history window. onCreate sets loadOffset to the stored count minus this value,
     * so 35 records give an offset of 15 and 8 records give -12, which is passed on as is.
     */
    public static final int LOAD_ITEM_COUNT = 20;
    Context context;
    private ListView messageListView;
    private Button backButton;
    private Button exitButton;
    private TextView titleView;
    private ImageView cameraButton;
    private ImageView smileyButton;//EMOJI表情按钮

    /**
     * When true, refreshMessages adds sleep=true to the query URI.
     */
    boolean sleepMode = false;

    Button sendButton;
    EditText messageEditText = null;                    /* 文字输入框*/

    /**
     * Composite input widget. The camera and smiley icons, the text editor and the send button are
     * all taken from it, so it must be looked up before any of them are used.
     */
    FmRecordEditText recordEditText;

    SwipeRefreshHelper swipeRefresher;

    /**
     * Read from the launching intent. createSenderBundle adds it, with nickname, to every send
     * request, and refreshMessages does nothing while it is null or empty.
     */
    private String mucRoomId;
    private String nickname;
    private EucQueryHandler queryHandler;                  /* query 处理的Handler*/
    private ContentResolver contentResolver;

    private NewRotationLoadDialog loadDialog;
    public EucMessageListAdapter mMsgListAdapter;

    TextUtil sessionManager;
    private EuctatusReceiver statusReceiver;

    private EucRecordStore recordStore;

    /** 软键盘/表情 切换 */
    public static final int SYSTEM_KEYBOARD = 0;
    /**
     * inputMode holds one of these two values, and onTouch, onClick and onListViewTopAndPullDown
     * keep the smiley icon in step with it.
     */
    public static final int EMOJI_KEYBOARD = 1;
    private LinearLayout emojiKeyboardContainer = null;
    private EmojiKeyboard emojiKeyboard = null;

    private DialogInterface.OnClickListener popupMenuListener = null;
    /**
     * Menu entries passed to IosLikeBottomPopupMenu. The camera button uses them, and so does the
     * smiley button when emoji input is off. Choices go to popupMenuListener.
     */
    private final long[] cameraMenuItems = {
        2131165198L,
        2131166368L,
        2131166369L,
        2131166370L,
        2131166371L,
        2131166360L,
        2131166455L,
        2131165199L,
        2131166105L
    };

    /**
     * 键盘输入类型：系统键盘/表情键盘
     */
    private int inputMode = SYSTEM_KEYBOARD;

    private final MessageItemListener queryListener = new EucMessageItemListener(this, this);
    private final OnContentChangedListener listListener =
            new EucContentChangedListener(this);

    private final TextWatcher textWatcher = new EucTextWatcher(this);

    /**
     * Given to recordEditText in onCreate and set to null in onDestroy.
     */
    public Handler mEucMessageHandler = new EucMessageHandler(this, this);

    TriButtonPopupWindow attachmentPopup = null;

    TriButtonPopupWindow tempPopup = null;
    TriButtonPopupWindow cutCopyPastePopup = null;

    int pendingCount = 0;

    /**
     * Start index of the history window that refreshMessages asks the provider for. onCreate sets
     * it and onDestroy resets it to 0.
     */
    int loadOffset;

    final View.OnTouchListener inputTouchListener = new EucInputTouchListener(this);
    private final View.OnLongClickListener longClickListener = new EucLongClickListener(this);

    /**
     * These static helpers let the package's listener classes reach this activity's private
     * methods and fields. This one asks the adapter for the item with the given id, passing null
     * as the second argument.
     */
    static EucMessageItem findMessageItem(EucMessageActivity activity, long id) {
        return activity.mMsgListAdapter.findItem(id, null);
    }

    /**
     * A null window or one that is already hidden is left alone.
     */
    static void dismissPopupWindow(PopupWindow window) {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    static void notifyConnectionLost(EucMessageActivity activity, Context context) {
        activity.showConnectionLost(context);
    }

    static void attachPickedMedia(EucMessageActivity activity, Uri uri) {
        // Skips null or empty URIs and any URI from the app's own mms provider.
        if (uri != null && !TextUtils.isEmpty(uri.toString()) && uri != null
                && !uri.toString().contains("content://org.ralvoto.messages.provider.mms")) {
            String mimeType = MessageUtils.getMimeType(uri.toString());
            if (mimeType != null) {
                // An image MIME type becomes an inline picture. Any other recognised type is
                // inserted as a file span built from uri.getPath(). A URI whose MIME type cannot
                // be found is dropped.
                if (mimeType.startsWith("image/")) {
                    activity.attachMedia(uri);
                } else {
                    mimeType.startsWith("video/");
                    MessageUtils.insertFileSpan(activity, uri.getPath(), activity.messageEditText);
                }
            }
        }
    }

    static void showEditActionPopup(EucMessageActivity activity, View view) {
        EucCutListener cutListener = new EucCutListener(activity);
        EucCopyListener copyListener = new EucCopyListener(activity);
        EucPasteListener pasteListener = new EucPasteListener(activity);
        // A new popup is built on every call and replaces the previous reference in
        // cutCopyPastePopup.
        activity.cutCopyPastePopup = new TriButtonPopupWindow(activity.context,
                activity.context.getResources().getString(R.string.em_cut),
                activity.context.getResources().getString(R.string.em_copy),
                activity.context.getResources().getString(R.string.em_paste), cutListener, copyListener, pasteListener);
        activity.cutCopyPastePopup.resetMode();
        activity.cutCopyPastePopup.showAt(view);
    }

    static void replaceInputText(EucMessageActivity activity, CharSequence text) {
        activity.messageEditText.setText(text);
        int length = text.toString().length();
        int maxLength = MessageConfig.getMaxTextLength();
        // The LengthFilter may have cut the text short, so the cursor is clamped. With a
        // 600-character text and a limit of 500, the cursor lands at 500 rather than past the end.
        activity.messageEditText.setSelection(length <= maxLength ? length : maxLength);
    }

    static void dispatchGroupMessage(EucMessageActivity activity, String content) {
        activity.sendGroupMessage(content);
    }

    static void insertInputText(EucMessageActivity activity, CharSequence text) {
        // Inserts at the cursor and keeps the text on both sides of it.
        activity.messageEditText.getEditableText().insert(activity.messageEditText.getSelectionStart(), text);
    }

    static void dispatchTextMessage(EucMessageActivity activity, String text) {
        activity.sendTextMessage(text);
    }

    static ClipData.Item getClipboardItem(EucMessageActivity activity) {
        // "clipboard" is Context.CLIPBOARD_SERVICE. Returns the first clip item, or null when the
        // clipboard holds nothing.
        ClipData primaryClip = ((ClipboardManager) activity.context.getSystemService("clipboard")).getPrimaryClip();
        return primaryClip == null ? null : primaryClip.getItemAt(0);
    }

    /**
     * Clears the field and always returns null.
     */
    static TriButtonPopupWindow clearEditActionPopup(EucMessageActivity activity) {
        activity.cutCopyPastePopup = null;
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.euc_message_activity);
        context = this;

        // The room id and nickname come from intent extras and are used for every outgoing
        // message.
        mucRoomId = getIntent().getStringExtra("xmpp_mucroom");
        nickname = getIntent().getStringExtra("xmpp_muc_nickname");

        recordStore = new EucRecordStore(context);
        contentResolver = getContentResolver();

        queryHandler = new EucQueryHandler(contentResolver);
        // The handler needs this activity so it can act on query results.
        queryHandler.setActivity(this);

        clearEditActionPopup(this);

        swipeRefresher = new SwipeRefreshHelper(this);
        // The list view belongs to the swipe helper, so the helper must be attached before the
        // adapter is set up.
        swipeRefresher.attach(findViewById(R.id.swipe_refresh_layout));
        messageListView = swipeRefresher.getListView();

        backButton = (Button) findViewById(R.id.backBtn);
        exitButton = (Button) findViewById(R.id.exitBtn);
        titleView = (TextView) findViewById(R.id.titleTv);
        recordEditText = (FmRecordEditText) findViewById(R.id.fmrecordedittext);
        // the title row and input bar are this screen's own: the room's chat pages (same layout) keep them hidden
        ((View) backButton.getParent()).setVisibility(View.VISIBLE);
        recordEditText.setVisibility(View.VISIBLE);
        recordEditText.setHandler(mEucMessageHandler);
        // 找到相关的播放控件
        cameraButton = recordEditText.getImageCamera();
        smileyButton = recordEditText.getImageSmiley();
        messageEditText = recordEditText.getMsgContentEditText();
        sendButton = recordEditText.getButtonSend();

        //  设置输入框最大输入长度
        messageEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MessageConfig.getMaxTextLength())});

        emojiKeyboardContainer = (LinearLayout) findViewById(R.id.emoji_keyboard_ll);
        emojiKeyboard = (EmojiKeyboard) findViewById(R.id.emoji_keyboard);

        //表情键盘隐藏
        emojiKeyboardContainer.setVisibility(View.GONE);
        inputMode = SYSTEM_KEYBOARD;

        titleView.setText(getResources().getString(R.string.em_gc_ralvoto_user_community));
        sendButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        smileyButton.setOnClickListener(this);
        // onTouch handles touches on the editor so that they switch back to the system keyboard.
        messageEditText.setOnTouchListener(this);
        messageEditText.setOnLongClickListener(longClickListener);
        messageEditText.addTextChangedListener(textWatcher);

        backButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);

        popupMenuListener = new EucAttachMenuListener(this);

        sessionManager = TextUtil.create(this);

        statusReceiver = new EuctatusReceiver(this);

        // Receives the chat service's status broadcasts, which EuctatusReceiver turns into a
        // lost-connection exit. The receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("xmpp_receiver_broadcast");
        filter.setPriority(1000);
        registerReceiver(statusReceiver, filter);

        // 更新发送按钮状态
        updateSendButtonState();

        // The history window ends at the newest record and starts LOAD_ITEM_COUNT records before
        // it.
        loadOffset = recordStore.getCount();
        loadOffset = loadOffset - LOAD_ITEM_COUNT;

        // 取历史数据
        if (mMsgListAdapter == null) {
            String highlightString = getIntent().getStringExtra("highlight");
            Pattern highlight = highlightString == null
                    ? null
                    : Pattern.compile("\\b" + Pattern.quote(highlightString), Pattern.CASE_INSENSITIVE);

            // The adapter reports content changes through listListener and item actions through
            // queryListener.
            mMsgListAdapter = new EucMessageListAdapter(this, messageListView);
            mMsgListAdapter.setOnContentChangedListener(listListener);
            mMsgListAdapter.setItemListener(queryListener);

            messageListView.setAdapter(mMsgListAdapter);
            messageListView.setItemsCanFocus(false);
            messageListView.setVisibility(View.VISIBLE);
            // Stacking from the bottom keeps the newest messages, which the query sorts last by
            // send_date, in view.
            messageListView.setStackFromBottom(true);

            swipeRefresher.setOnRefreshListener(new EucRefreshListener(this));
        }
    }

    @Override
    protected void onResume() {

        // Ensure the session is still active before allowing further user actions, finish the active Activity if
        // the session isn't active
        super.onResume();

        // 取得XMPP的大管家
        IXMPPScript mXmppManager = MmsApp.getXmppScript();

        try {
            if (mXmppManager != null) {
                // If the room is no longer joined, or no chat script exists, the user sees a toast
                // and the screen closes. A RemoteException is only logged, and the screen stays
                // open.
                if (!mXmppManager.isRoomJoined(EucMessageActivity.MUCJID)) {
                    showConnectionLost(this);
                }
            } else {
                showConnectionLost(this);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // 取历史数据
        refreshMessages();
    }

    @Override
    protected void onDestroy() {
        // Clears the unread count before teardown. Back and exit also send this broadcast.
        sendBroadcast(new Intent("org.ralvoto.user.CLEAR_COUNT"));
        super.onDestroy();
        loadOffset = 0;
        mEucMessageHandler = null;
        clearEditActionPopup(this);

        VoicePlayer.getInstance(this).release();
        // pendingRecordIds is static and shared with the adapter, so it is cleared here so that
        // the next instance does not start with stale ids.
        EucMessageListAdapter.pendingRecordIds.clear();

        if (statusReceiver != null) {
            unregisterReceiver(statusReceiver);
        }
    }

    final void refreshMessages() {
        if (!TextUtils.isEmpty(mucRoomId)) {
            // Cancels any query still running with the same token, so only the latest window's
            // result arrives.
            queryHandler.cancelOperation(1001);
            try {
                dismissLoadDialog();

                // Normal transcript mode scrolls to new rows only when the last row is already
                // visible, so reloading does not pull a user who has scrolled up back to the
                // bottom.
                messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                Uri threadUri = EucMessageContract.CONTENT_URI.buildUpon().appendQueryParameter("index", String.valueOf(loadOffset)).build();

                if (sleepMode) {
                    threadUri = threadUri.buildUpon().appendQueryParameter("sleep", "true").build();
                }

                // Rows come back ordered by send_date, oldest first.
                queryHandler.startQuery(1001, null, threadUri, EucMessageContract.PROJECTION, null, null,
                        "send_date");
            } catch (SQLiteException e) {
                SqliteWrapper.checkSQLiteException(this, e);
            }
        }
    }


    public void showReSendDialog(final EucMessageItem m) {
        long[] outgoingMsgMenuItems = null;
        final int status = m.status;

        EucResendMenuListener menuListener = null;

        // Only messages with status 0 or 4 get the resend menu. For any other status nothing is
        // shown.
        switch (status) {
            case 0:
            case 4:
                outgoingMsgMenuItems = new long[]{2131166240L, 2131166241L, 2131165199L, 2131166105L};
                menuListener = new EucResendMenuListener(this, m);
                break;
        }

        if (outgoingMsgMenuItems != null) {
            IosLikeBottomPopupMenu menu = new IosLikeBottomPopupMenu(this, outgoingMsgMenuItems, menuListener);
            menu.setTitleColor(R.color.ios_navigation_bar_title_shadow_color);
            menu.show();
        }
    }

    private void attachMedia(Uri uri) {
        SpannableString span = MessageUtils.buildImageSpan(EucMessageActivity.this, uri);
        if (span != null) {
            Editable text = messageEditText.getText();
            // A newline separates the picture from any existing text. The cursor then moves to the
            // end.
            if (text.length() != 0) {
                text.append("\n");
            }
            text.insert(text.length(), span);
            messageEditText.setSelection(text.length());
        }
        //  选择多媒体后隐藏EmojiKeyboard
        if (emojiKeyboardContainer != null) {
            emojiKeyboardContainer.setVisibility(View.GONE);
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Camera photo: the temporary capture is moved to a .jpg named by the current time in
            // yyyyMMdd_HHmmss, then attached inline. Any failure is swallowed.
            case 11:
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                    Date date = new Date();
                    String dateStr = sdf.format(date);
                    Uri uri = TempFileProvider.moveTempPhoto(".jpg", dateStr, this);
                    attachMedia(uri);
                } catch (Exception e) {
                }
                break;

            case 13:
                // From API 18 the recorded video is taken from the temporary file. Older versions
                // read the file path from the DATA column of the returned content URI.
                if (Build.VERSION.SDK_INT >= 18) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.US);
                    Date date = new Date();
                    String dateStr = sdf.format(date);
                    Uri uri = TempFileProvider.moveTempVideo(".3gp", dateStr, this);

                    if (uri != null) {
                        MessageUtils.insertFileSpan(this, uri.getPath(), messageEditText);
                    }
                } else {
                    if (data != null && data.getData() != null) {
                        ContentResolver contentResolver = context.getContentResolver();
                        Cursor cursor = SqliteWrapper.query(context, contentResolver, data.getData(), null, null, null, null);
                        if (cursor != null) {
                            try {
                                if (cursor.moveToFirst()) {
                                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                    MessageUtils.insertFileSpan(this, path, messageEditText);
                                }
                            } catch (IndexOutOfBoundsException e) {
                                //  ignore
                            } finally {
                                cursor.close();
                            }
                        }
                    }
                }
                break;

            // Multi-pick result. The URI list is preferred when it is not empty and each entry
            // becomes an inline picture. Otherwise each plain path becomes a file span.
            case 110:
                if (data != null) {
                    ArrayList<String> pathList = data.getStringArrayListExtra("pathes");
                    ArrayList<String> uriList = data.getStringArrayListExtra("uri_pathes");

                    if (uriList == null || uriList.size() == 0) {

                        for (int i = 0; i < pathList.size(); i++) {

                            MessageUtils.insertFileSpan(this, pathList.get(i), messageEditText);
                        }
                    } else {
                        for (int i = 0; i < uriList.size(); i++) {
                            Uri uri = Uri.parse(uriList.get(i));
                            attachMedia(uri);
                        }
                    }


                }

                break;
        }
    }

    final void dismissLoadDialog() {
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    /**
     * do shared location
     */
    public void doShareLocationAction() {

        // The dialog is created once and reused. The location task runs on its own thread so that
        // the UI thread is not blocked.
        if (loadDialog == null) {
            loadDialog = new NewRotationLoadDialog(context);
        }
        loadDialog.show(context.getResources().getString(R.string.em_processing));

        new Thread(new EucShareLocationTask(this)).start();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always returns false, so the view's own handling, such as focus and cursor placement,
        // still runs.
        boolean isTouch = false;
        switch (v.getId()) {
            // Gives the smiley icon a pressed look on down and restores it on up, in whichever
            // mode is active.
            case R.id.message_smiley_image: {
                ImageView smileyButton = (ImageView) v;
                //  按下效果
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (inputMode == SYSTEM_KEYBOARD) {
                        smileyButton.setImageResource(R.drawable.smily_gray_alpha);
                    } else if (inputMode == EMOJI_KEYBOARD) {
                        smileyButton.setImageResource(R.drawable.keyboard_gray_alpha);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (inputMode == SYSTEM_KEYBOARD) {
                        smileyButton.setImageResource(R.drawable.smily_black);
                    } else if (inputMode == EMOJI_KEYBOARD) {
                        smileyButton.setImageResource(R.drawable.keyboard_black);
                    }
                }
                break;
            }
            case R.id.embedded_text_editor:
                // Touching the editor always returns to the system keyboard. When emoji input is
                // on, the icon is reset and the emoji panel is hidden. ADJUST_RESIZE lets the list
                // shrink above the keyboard.
                messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                inputMode = SYSTEM_KEYBOARD;
                messageEditText.requestFocus();
                if (MessageUtils2.isSmsEmoji(context)) {
                    smileyButton.setImageResource(R.drawable.smily_black);
                    emojiKeyboardContainer.setVisibility(View.GONE);
                }
                getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                break;
            default:
                break;
        }
        return isTouch;
    }

    /**
     * This callback and the sender and conversation callbacks that follow do nothing on this
     * screen.
     */
    @Override
    public void onUpdate(Contact update) {

    }

    @Override
    public void onProtocolChanged(boolean groupMessage) {

    }

    @Override
    public void onAttachmentChanged() {

    }

    @Override
    public void onPreMessageSent() {

    }

    @Override
    public void onMessageSent() {

    }

    @Override
    public void onMaxPendingMessagesReached() {

    }

    @Override
    public void onAttachmentError(int error) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves editor actions to the default handling.
        return false;
    }

    @Override
    public void onClick(View v) {
        if (org.ralvoto.messages.util.DebugLog.DEBUG) Log.e("bb","onClick  id --->" +v);
        switch (v.getId()) {
            case R.id.backBtn:
                // Leaving the room: clears the current room marker, leaves the room, clears its
                // records, deletes every record row with a non-negative id and cancels each
                // pending send. A RemoteException skips the remaining steps, but the broadcast and
                // finish still run.
                MmsApp.currentRoomEucJid = "";
                IXMPPScript mXmppManager = MmsApp.getXmppScript();
                if (mXmppManager != null) {
                    try {
                        mXmppManager.leaveRoom(EucMessageActivity.MUCJID);
                        recordStore.clearRecords(EucMessageActivity.MUCJID);

                        getContentResolver().delete(EucRecordContract.CONTENT_URI, "euc_record_id >= 0",  null);

                        if (EucMessageListAdapter.pendingRecordIds.size() > 0){

                            for (int i = 0 ;i < EucMessageListAdapter.pendingRecordIds.size() ; i++){
                                // Pending ids are stored as strings and parsed to int before
                                // cancelling.
                                mXmppManager.cancelMessage(Integer.valueOf((String) EucMessageListAdapter.pendingRecordIds.get(i)).intValue());
                            }

                        }

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                sendBroadcast(new Intent("org.ralvoto.user.CLEAR_COUNT"));
                finish();
                break;
            case R.id.exitBtn:
            	// Exit only closes the screen. The room stays joined and its records are kept.
            	sendBroadcast(new Intent("org.ralvoto.user.CLEAR_COUNT"));
                finish();
                break;
            case R.id.message_camera_image:
                new IosLikeBottomPopupMenu(EucMessageActivity.this, cameraMenuItems, popupMenuListener).show();
                break;
            case R.id.message_smiley_image:
                // With emoji input off, the smiley button opens the same menu as the camera
                // button.
                if (!MessageUtils2.isSmsEmoji(context)) {
                    new IosLikeBottomPopupMenu(EucMessageActivity.this, cameraMenuItems, popupMenuListener).show();
                } else {
                    if (inputMode == EucMessageActivity.EMOJI_KEYBOARD) { //  回到系统键盘
                        inputMode = EucMessageActivity.SYSTEM_KEYBOARD;
                        smileyButton.setImageResource(R.drawable.smily_black);
                        emojiKeyboardContainer.setVisibility(View.GONE);
                        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        messageEditText.requestFocus();
                        EmojiManager.getInstance().showKeyboard(messageEditText); // show
                        messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    } else if (inputMode == EucMessageActivity.SYSTEM_KEYBOARD) { //  切换到EmojiKeyboard
                        inputMode = EucMessageActivity.EMOJI_KEYBOARD;
                        smileyButton.setImageResource(R.drawable.keyboard_black);
                        emojiKeyboardContainer.setVisibility(View.VISIBLE);
                        emojiKeyboard.bindEditText(messageEditText);
                        // ADJUST_NOTHING lets the emoji panel take the keyboard's place without
                        // resizing the window.
                        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                        EmojiManager.getInstance().hideKeyboard(messageEditText); // hide
                        messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    }
                }
                break;
            case R.id.send_button:
                // The button is disabled while the pieces are handed to the sender service, and
                // the editor is cleared afterwards.
                sendButton.setEnabled(false);
                sendMessages(messageEditText.getText());
                messageEditText.setText("");
                sendButton.setEnabled(true);
                break;
        }
    }

    @Override
    public boolean onListViewTopAndPullDown(MotionEvent e, int delta) {
        // Pulling down at the top of the list hides both the system keyboard and the emoji panel
        // and resets the mode to the system keyboard. Returning true reports the gesture as
        // handled.
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        EmojiManager.getInstance().hideKeyboard(messageEditText);
        if (emojiKeyboardContainer.getVisibility() == View.VISIBLE) {
            emojiKeyboardContainer.setVisibility(View.GONE);
        }
        if (MessageUtils2.isSmsEmoji(context)) {
            inputMode = SYSTEM_KEYBOARD;
            this.smileyButton.setImageResource(R.drawable.smily_black);
        }
        return true;
    }

    @Override
    public boolean onListViewBottomAndPullUp(MotionEvent e, int delta) {
        // Only the two pull gestures at the list edges return true. The other hooks return false.
        return true;
    }

    @Override
    public boolean onListViewTopAndPullUp(MotionEvent e, int delta) {
        return false;
    }

    @Override
    public boolean onMotionMove(MotionEvent ev, int delta) {
        return false;
    }

    @Override
    public boolean onMotionDown(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onMotionUp(MotionEvent ev) {
        return false;
    }

    /**
     * 发送输入框中的图片、视频和文本
     *
     * @param editable
     */
    private void sendMessages(final Editable editable) {
        // Each image span becomes its own type 3 request, using the path resolveFilePath finds.
        // Images go first, then file spans, then text.
        UriImageSpan[] gifs = editable.getSpans(0, editable.length(),
                UriImageSpan.class);
        if (gifs != null && gifs.length > 0) {
            for (UriImageSpan gif : gifs) {
                String path = resolveFilePath(gif.getUri());
                Intent svc = createSenderIntent();
                svc.putExtra("type", 3);
                Bundle bundle = createSenderBundle();
                bundle.putString("path", path);
                svc.putExtras(bundle);
                context.startService(svc);
            }
        }

        // File spans carry their path as the label, and each one becomes a type 2 request.
        IconTextDrawableSpan[] videos = editable.getSpans(0, editable.length(),
                IconTextDrawableSpan.class);
        if (videos != null && videos.length > 0) {
            for (IconTextDrawableSpan video : videos) {
                if (video != null && video.getLabel() != null) {
                    String path = video.getLabel();
                    Intent svc = createSenderIntent();
                    svc.putExtra("type", 2);
                    Bundle bundle = createSenderBundle();
                    bundle.putString("path", path);
                    svc.putExtras(bundle);
                    context.startService(svc);
                }
            }
        }

        String content = TextUtil.toPlainText(editable.toString());
        // Text that is empty or only whitespace is not sent. Group-format text goes as type 1 and
        // anything else as type 0.
        if (null != content && content.trim().length() > 0) {
            if(XmppMessageUtils.isGroupMessage(content)){
                sendGroupMessage(content);
            }else{
                sendTextMessage(content);
            }
        }
    }

    /**
     * 发送文本消息
     *
     * @param text
     */
    private void sendTextMessage(String text) {
        Intent svc = createSenderIntent();
        svc.putExtra("type", 0);
        Bundle bundle = createSenderBundle();
        bundle.putString("content", text);
        svc.putExtras(bundle);
        context.startService(svc);
    }

    private void sendGroupMessage(String content) {
        Intent svc = createSenderIntent();
        svc.putExtra("type", 1);
        Bundle bundle = createSenderBundle();
        bundle.putString("content", content);
        svc.putExtras(bundle);
        context.startService(svc);
    }

    private Intent createSenderIntent() {
        Intent svc = new Intent(this, EucSenderService.class);
        return svc;
    }

    private Bundle createSenderBundle() {
        Bundle bundle = new Bundle();
        // Every request names the room and the sender's nickname.
        bundle.putString("euc_id", mucRoomId);
        bundle.putString("occupant_id", nickname);
        return bundle;
    }

    /**
     * 返回文件的绝对路径
     *
     * @param uri
     * @return
     */
    private String resolveFilePath(Uri uri) {
        String path = null;
        String scheme = uri.getScheme();
        Cursor query = null;
        // For android.resource URIs the path is read from the DATA column. For file URIs it is the
        // URI's own path.
        if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            // 如果是系统的资源的话走这个分支找到真实的资源路径
            query = SqliteWrapper.query(context,
                    context.getContentResolver(),
                    uri,
                    null, null, null, null);
            if (query != null) {
                if (query.moveToFirst()) {
                    int columnIndex = query.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    path = query.getString(columnIndex);
                }
                try {
                    query.close();
                } catch (Exception e) {
                }
            }

        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        }

        // Any other scheme, such as content, or an earlier lookup that found nothing, falls back
        // to one content query. Null is returned when that also finds no row.
        if (path == null) {
            // 如果path为null的话那么直接从内容解析器查找，查找出来的数据不为null说明找到了相关的资源
            // 否则返回null，表示找不到这个文件或者已经不存在
            query = SqliteWrapper.query(context,
                    context.getContentResolver(),
                    uri,
                    null, null, null, null);
            if (query != null) {
                if (query.moveToFirst()) {
                    path = query.getString(query.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
                try {
                    query.close();
                } catch (Exception e) {
                }
            }
        }
        return path;
    }

    /**
     * 判断SendButton是否可用
     */
    public void updateSendButtonState() {
        // 重设messageEditText的Hint
        messageEditText.setHint(R.string.em_item_essage);

        // 更新发送按钮可用状态
        boolean isEditMode = (messageEditText.getText().toString().length() == 0);   // for all input mode
        // The send button is enabled only when the editor holds text. Both the widget and the
        // button itself are updated.
        recordEditText.setSendButtonEnable(!isEditMode);
        sendButton.setEnabled(!isEditMode);
        if (!isEditMode) {
            try {
                // Uses the selector color list for enabled text. If the resource cannot be parsed,
                // it falls back to a fixed color.
                XmlResourceParser xrp = getResources().getXml(R.color.emsg_send_selector);
                ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
                sendButton.setTextColor(csl);
            } catch (Exception e) {
                sendButton.setTextColor(0xFF007AFF);
            }
        } else {
            sendButton.setTextColor(0xFF8E8393);
        }

        sendButton.setFocusable(!isEditMode);
    }

    private void showConnectionLost(Context context) {
        Toast.makeText(context, context.getResources().getString(R.string.em_toast_gc_lost_connection), Toast.LENGTH_LONG).show();
        // The toast is created from the given context before the screen finishes.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	// Back clears the unread count, then the default handling closes the screen.
            	sendBroadcast(new Intent("org.ralvoto.user.CLEAR_COUNT"));
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
