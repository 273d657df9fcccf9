package org.ralvoto.messages.ui;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.IPhoneDialog.BuilderEx;
import cn.belrotor.ioslikeui.IosLikeBottomPopupMenu;
import cn.belrotor.ioslikeui.NewRotationLoadDialog;
import cn.belrotor.ioslikeui.display.DisplayUtil;
import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import mobi.ralvoto.dialog.DialogUtil;
import mobi.ralvoto.emoji.EmojiManager;
import mobi.ralvoto.emoji.widget.EmojiKeyboard;
import mobi.ralvoto.guide.net.RalvotoApi;

import org.ralvoto.messages.EncrypTypeManager;
import org.ralvoto.messages.RalvotoMessage;
import org.ralvoto.messages.MessageActivity;
import org.ralvoto.messages.MessageConfig;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.TempFileProvider;
import org.ralvoto.messages.activity.EnhancedPasswordCipherActivity;
import org.ralvoto.messages.activity.EnhancedPasswordInputActivity;
import org.ralvoto.messages.activity.GuideRalvotoIdActivity;
import org.ralvoto.messages.activity.MyLocalFilesActivity;
import org.ralvoto.messages.contact.DownloadTracker;
import org.ralvoto.messages.mms.ContentType;
import org.ralvoto.messages.mms.MmsException;
import org.ralvoto.messages.mms.pdu.PduBodyContents;
import org.ralvoto.messages.mms.pdu.PduPart;
import org.ralvoto.messages.model.AttachmentModel;
import org.ralvoto.messages.model.PduBody;
import org.ralvoto.messages.provider.ContactInfo;
import org.ralvoto.messages.provider.ContactLookup;
import org.ralvoto.messages.provider.EmessageContract;
import org.ralvoto.messages.provider.FingerprintUris;
import org.ralvoto.messages.provider.MessageStore;
import org.ralvoto.messages.provider.MmsAllUris;
import org.ralvoto.messages.provider.SmsUris;
import org.ralvoto.messages.provider.ThreadIds;
import org.ralvoto.messages.provider.sqlite.SqliteWrapper;
import org.ralvoto.messages.transaction.MessagingNotification;
import org.ralvoto.messages.transaction.ems.EmsFileSender;
import org.ralvoto.messages.util.ConnectionSettings;
import org.ralvoto.messages.util.ContactHelper;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.util.MessageUtils3;
import org.ralvoto.messages.voice.Contact;
import org.ralvoto.messages.voice.ContactList;
import org.ralvoto.messages.voice.Conversation;
import org.ralvoto.messages.voice.ConversationListener;
import org.ralvoto.messages.voice.MessageSendListener;
import org.ralvoto.messages.voice.TextUtil;
import org.ralvoto.messages.voice.VoicePlayer;
import org.ralvoto.messages.widget.ComposeTitleController;
import org.ralvoto.messages.widget.FmRecordEditText;
import org.ralvoto.messages.widget.IconTextDrawableSpan;
import org.ralvoto.messages.widget.MsgControlBarLayout;
import org.ralvoto.messages.widget.MyRelativeLayout;
import org.ralvoto.messages.widget.NavigateTitleBar7;
import org.ralvoto.messages.widget.OtrAuthDialog;
import org.ralvoto.messages.widget.RecipientsEditor;
import org.ralvoto.messages.widget.RecipientsLayout;
import org.ralvoto.messages.widget.RotationLoadDialog2;
import org.ralvoto.messages.widget.ScrollOverListener;
import org.ralvoto.messages.xmpp.GeoLocator;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

/**
 * The activity is its own click, touch and editor-action listener, receives send callbacks from
 * the working message (onPreMessageSent, onMessageSent and the others), which hand their work to
 * runOnUiThread so they may arrive on any thread, receives contact updates through onUpdate, and
 * receives pull and motion events from the history list.
 */
public class ComposeMessageActivity extends MultiLanguageBaseActivity
        implements View.OnClickListener, View.OnTouchListener, TextView.OnEditorActionListener,
        MessageSendListener, ConversationListener, ScrollOverListener {
    /**
     * Request code for binding a number to a contact; onActivityResult then renames the single
     * recipient and redraws the title.
     */
    public static final int BIND_NUM_TO_CONTACT = 111;
    /**
     * Values of emojiMode: SYSTEM_KEYBOARD (0) while the soft keyboard is in use, EMOJI_KEYBOARD
     * (1) while the emoji panel replaces it.
     */
    public static final int EMOJI_KEYBOARD = 1;
    /**
     * Page size appended to the conversation URI by startMsgListQuery; onCreate resets
     * loadItemCount to this value.
     */
    public static final int LOAD_ITEM_COUNT = 20;
    public static final int MSG_ENTRY_SECRET_MODE = 1001;
    public static final int MSG_EXIT_SECRET_MODE = 1002;
    /**
     * Result codes of the password screens: PASSWORD_CIPHER_RESULT after setting a new secret
     * password, PASSWORD_INPUT_RESULT after verifying one, PGP_PASSWORD_INPUT_RESULT after a PGP
     * password is entered for one message.
     */
    public static final int PASSWORD_CIPHER_RESULT = 200;
    public static final int PASSWORD_INPUT_RESULT = 201;
    public static final int PGP_PASSWORD_INPUT_RESULT = 202;
    /**
     * Broadcast action registered for RalvotoStatusReceiver in onCreate and unregistered in
     * onDestroy.
     */
    public static final String REFRES_UI_ACTION = "org.ralvoto.REFRES_UI_ACTION";
    /**
     * Request codes for sub-activities; each is matched in onActivityResult, where every code
     * other than the two camera codes is handled only when data is non-null.
     */
    public static final int REQUEST_CODE_ADD_CONTACT = 18;
    public static final int REQUEST_CODE_ATTACH_IMAGE = 10;
    public static final int REQUEST_CODE_ATTACH_SOUND = 14;
    public static final int REQUEST_CODE_ATTACH_VIDEO = 12;
    public static final int REQUEST_CODE_CREATE_SLIDESHOW = 16;
    public static final int REQUEST_CODE_ECM_EXIT_DIALOG = 17;
    public static final int REQUEST_CODE_PICK = 109;
    public static final int REQUEST_CODE_RECORD_SOUND = 15;
    public static final int REQUEST_CODE_TAKE_PICTURE = 11;
    public static final int REQUEST_CODE_TAKE_VIDEO = 13;
    public static final int REQUEST_FILE_SELECT_CODE = 110;
    public static final int SMS2MMS_LIMIT = 480;
    public static final int SYSTEM_KEYBOARD = 0;
    /**
     * Device model for which a video result is read from the returned content URI instead of being
     * moved from the temporary video file.
     */
    public static final String TAKE_VIDEO_ERROR_MODEL = "HTC 802w";
    /**
     * Shared empty list that getRecipients returns while the recipients editor is shown; created
     * lazily on first use and also set as the conversation's recipients by sendMessageIfNeeded
     * when no typed recipient is valid.
     */
    private static ContactList sEmptyRecipients;
    /**
     * One static handler shared by all instances; onCreate creates it once and points it at the
     * newest activity, onDestroy sets it back to null.
     */
    public static Handler sComposeMessageHandler;
    public static Boolean sendLocalMessageTag = false;
    /**
     * Delay in milliseconds before a shared file path is inserted into the editor by
     * handleSharedStream.
     */
    static int uriPostDelay = 200;
    TextView counterText;
    MessageListView mHistoryList;
    /**
     * True when a hardware keyboard is out, read from the configuration in initialize; it decides
     * whether editors take focus in touch mode and which editor onStart focuses.
     */
    private boolean isKeyboardOpen;
    boolean isLandscape;
    /**
     * When true, markReadIfFocused marks the conversation read the next time the window has focus,
     * then clears the flag so it happens once.
     */
    boolean needsReload;
    /**
     * Set by the back key when the message is worth saving, so that saveDraft shows the "saved as
     * draft" toast.
     */
    private boolean showDraftSavedToast;
    /**
     * True between startActivityForResult (non-negative code) and onActivityResult; while set,
     * saveDraft keeps even an empty working message instead of discarding it.
     */
    private boolean waitingForSubActivity;
    /**
     * Guards sendMessage and sendMulteMessage against sending twice; sendMessage leaves it true
     * and resetMessage clears it.
     */
    boolean sendingMessage;
    Intent addContactIntent;
    /**
     * Semicolon-joined recipient string written by updateTitle and used by sendMessage; when still
     * empty, sendMessage rebuilds it from the conversation.
     */
    private String sendRecipients;
    private ComposeTitleController titleController;
    NavigateTitleBar7 titleBar;
    RecipientsLayout recipientsLayout;
    private ImageView cameraButton;
    ImageView smileyButton;
    private ImageView deleteButton;
    private ImageView replyButton;
    private RelativeLayout deleteLayout;
    /**
     * XMPP address of the OTR peer, filled by resolveOtrAddress and set back to null by
     * stopOtrSession and onDestroy.
     */
    String otrAddress;
    /**
     * Set by confirmSendMessage: hasFileSpans when the editor holds file markers, onlyHasFile
     * when, besides those markers, the text is only spaces and newlines.
     */
    private boolean onlyHasFile;
    private boolean hasFileSpans;
    private OrtReceiver otrReceiver;
    OtrSendDialogAdapter otrSendAdapter;
    /**
     * Set once the default-SMS prompt has been shown or the default package could not be read, so
     * onResume does not ask again for this activity.
     */
    private boolean defaultSmsChecked;
    /**
     * While true, startMsgListQuery returns without querying; set when the contact picker or the
     * number choice menu is open.
     */
    boolean pickingRecipient;
    /**
     * When true, the next non-empty text passed to addSpanIfLoadedDraft is parsed for stored file
     * and picture paths; it is cleared as soon as tags are found.
     */
    boolean draftLoadPending;
    /**
     * Set on a touch down in the history list, so that only the first following move hides the
     * contacts panel.
     */
    private boolean motionDown;
    private RelativeLayout replyLayout;
    /**
     * SMS bodies of the checked messages joined by newlines, rebuilt on each getForWordMessages
     * call and read by forwardMessage.
     */
    private StringBuilder forwardBody;
    /**
     * Label for the title bar's left button, from the "back_title" intent extra; when null the
     * default message title is used.
     */
    private String backTitle;
    VoicePlayer voicePlayer;
    private SimpleCallback secretCallback;
    private View subjectLine;
    private MyRelativeLayout contentLayout;
    private ContentResolver contentResolver;
    ConversationQueryHandler queryHandler;
    /**
     * Forwarded content read from the "uri_list" and "body" extras in initialize when
     * "forwarded_message" is set.
     */
    ArrayList forwardUris;
    String forwardText;
    public EncrypTypeManager mEncryptionTypeManager;
    public MsgControlBarLayout mMsgControlBarLayout;
    public MessageListAdapter mMsgListAdapter;
    public RecipientsEditor mRecipientsEditor;
    public EmsFileSender mSendFileWorker;
    public TextUtil mWorkingMessage;
    NewRotationLoadDialog loadDialog;
    RotationLoadDialog2 rotationDialog;
    OtrAuthDialog otrAuthDialog;
    Conversation conversation;
    /**
     * Set when sendMessageIfNeeded empties the conversation's recipients; getRecipientCount then
     * rebuilds the conversation once the editor holds a recipient again.
     */
    private boolean recipientsDirty;
    /**
     * From the "exit_on_sent" extra or saved state; when true the activity finishes right after a
     * send.
     */
    private boolean exitOnSent;
    FmRecordEditText recordEditText;
    private View bottomPanel;
    Button sendButton;
    /**
     * Number of messages requested per query; it becomes a path segment of the query URI in
     * startMsgListQuery.
     */
    Integer loadItemCount = 20;
    /**
     * Attachment file path passed in the "attchmentPath" extra of a forward; when non-empty it
     * takes precedence over forwardUris.
     */
    private String attachmentPath = "";
    final ArrayList attachmentList = new ArrayList<>();
    Boolean forwardTextAdded = false;
    final List sharedItems = new ArrayList<>();
    EditText messageEditor = null;
    EditText secondaryEditor = null;
    EditText subjectEditor = null;
    /**
     * Sent with the message query as the "sleep" parameter; set by each startMsgListQuery call.
     */
    boolean sleepQuery = false;
    public boolean mIsForwordMessage = false;
    public boolean mIsNewMessage = false;
    /**
     * True when the activity was opened without a data URI (or initialize found a URI for a new
     * message); onStop then keeps the adapter's cursor.
     */
    private boolean isNewAtCreate = false;
    EmojiKeyboard emojiKeyboard = null;
    LinearLayout emojiKeyboardLayout = null;
    private RelativeLayout editLayout = null;
    private LinearLayout bottomSendLayout = null;
    Context appContext = null;
    int emojiMode = 0;
    /**
     * True while the history list is in selection mode for deleting and forwarding; onResume and
     * the cancel button leave it.
     */
    boolean editMode = false;
    final long[] editMenuIds = {2131165198L, 2131166401L, 2131166402L, 2131166403L, 2131166404L, 2131166395L,
            2131166487L, 2131165199L, 2131166142L};
    /**
     * Menu item ids for IosLikeBottomPopupMenu: editMenuAllIds is shown when every message of the
     * thread is checked, editMenuPartialIds otherwise.
     */
    private final long[] editMenuAllIds = {2131165198L, 2131166163L, 2131165199L, 2131166142L};
    private final long[] editMenuPartialIds = {2131165198L, 2131166164L, 2131165199L, 2131166142L};
    DialogInterface.OnClickListener menuClickListener = null;
    /**
     * Set from "auto_send_sms" when started with the SENDTO action; consumed on the first window
     * focus, which sends once if canSend allows.
     */
    private boolean autoSend = false;
    /**
     * Set by updateRecipientFlags for a single recipient: knownAccount keeps the subject field
     * visible, hideComposer hides the bottom panel and the control bar.
     */
    private boolean knownAccount = false;
    private boolean hideComposer = false;
    /**
     * A message waiting to be marked secret; when the password screen succeeds, onActivityResult
     * calls markAsSecret with these values and resets them.
     */
    long secretMsgId = 0L;
    long secretSmsId = 0L;
    String secretBody = null;
    BottomDialog bottomDialog = null;
    TriButtonPopupWindow attachmentPopup = null;
    TriButtonPopupWindow editPopup = null;
    int requestCount = 0;
    /**
     * XMPP connection state read once in onCreate; updateSendButtonState uses it for the hint and
     * the send button colour.
     */
    boolean loggedIn = false;
    private RalvotoStatusReceiver ralvotoStatusReceiver = null;
    final View.OnTouchListener selectionTouchListener = new SelectionTouchListener(this);
    private final View.OnLongClickListener longClickListener = new EditorLongClickListener(this);
    public Handler mComposeMessageHandler = new ComposeMessageHandler(this, this);
    private final ComposeBaseHelper uiHandler = new MessageTypeHandler(this, this);
    /**
     * OTR state shown in the title bar: null until a key is known; onCreate stores true only when
     * hasOtrKey reports one and maps false to null.
     */
    Boolean otrEstablished = null;
    int otrRetryCount = 0;
    /**
     * 2 while answering a peer's OTR question (showOtrAnswerDialog), 1 while asking one from the
     * title click.
     */
    int otrMode = 2;
    /**
     * Timer for the OTR build timeout; buildOtrSession schedules otrTimeoutTask 60 s after
     * starting a session and stopOtrSession cancels the timer.
     */
    Timer otrTimer = new Timer();
    TimerTask otrTimeoutTask = new OtrTimeoutTask(this);
    Runnable preSentRunnable = new PreSentRunnable(this);
    final ResizeCallback fileCallback = new AttachmentResizeCallback(this);
    /**
     * Set just before code changes the editor text (attachImage, insertForwardContent), so the
     * change can be told apart from typing.
     */
    boolean skipTextChange = false;
    /** Where a text selection started, set on touch down in the editor. */
    int selectionStart = 0;
    /** The question picked in the OTR question list. */
    int selectedPickIndex = 0;
    boolean mLoadedDraft = false;
    boolean restoringDraft = false;
    /** Slideshows of the forwarded messages, loaded by LoadAttachmentsTask. */
    final List pduBodies = new ArrayList();
    /** Pictures and texts of a draft, in slide order, waiting to be put back in the editor. */
    final List draftItems = new ArrayList();
    final TextWatcher contentWatcher = new ContentTextWatcher(this);
    private final View.OnKeyListener subjectKeyListener = new SubjectKeyListener(this);
    private final TextWatcher subjectWatcher = new SubjectTextWatcher(this);
    private final AdapterCallback adapterCallback = new MessageListCallback(this);
    /**
     * PGP password callbacks keyed by message URI string, added by setPgpStatusListener and called
     * with the password in onActivityResult.
     */
    private final Map pgpCallbacks = new HashMap<>();

    /**
     * Passes true, so the scan of file spans and their size limits is skipped; the recipient
     * routing that follows still runs.
     */
    void confirmSendWithoutFileCheck() {
        confirmSendMessage(true);
    }

    /**
     * Opens MyLocalFilesActivity at the parent of external storage; the chosen files come back
     * under REQUEST_FILE_SELECT_CODE as "pathes" or "uri_pathes".
     */
    void startFileSelect() {
        Intent intent = new Intent();
        intent.setDataAndType(Uri.fromFile(Environment.getExternalStorageDirectory().getParentFile()), "*/*");
        intent.putExtra("intentFromKey", MyLocalFilesActivity.INTENT_FROM_COMPOSEMESSAGE_ACTIVITY);
        intent.setClass(this, MyLocalFilesActivity.class);
        startActivityForResult(intent, REQUEST_FILE_SELECT_CODE);
    }

    /**
     * The dialog is created on first use; the null check after creation only avoids calling show
     * on a failed construction.
     */
    void showLoadDialog() {
        if (loadDialog == null) {
            createLoadDialog();
        }
        if (loadDialog != null) {
            loadDialog.show();
        }
    }

    /**
     * Rebinds the screen to the first typed recipient only. The address is kept as typed when it
     * is a valid address or an id-style address, otherwise it is normalized as a phone number,
     * then a one-contact conversation is bound to the working message and the adapter and the
     * history is queried again. With no recipients nothing changes.
     */
    void rebuildConversationFromRecipients() {
        String[] numbers = getCurrentRecipients().getAddressArray();
        if (numbers != null && numbers.length != 0) {
            String number = numbers[0];
            boolean keepNumber = MessageUtils3.isValidAddress(number)
                    || RecipientValidator.isRalvotoAddress(Conversation.stripAddress(number));
            String address = Conversation.formatAddress(keepNumber ? number
                    : MessageUtils.normalizePhoneNumber(appContext, number));
            ContactList contactList = new ContactList();
            Contact contact = Contact.getContact(address, true);
            contact.setNumber(address);
            contactList.add(contact);
            conversation = Conversation.get(this, contactList);
            mWorkingMessage.setConversation(conversation);
            mMsgListAdapter.setConversation(conversation);
            startMsgListQuery(false);
        }
    }

    /**
     * Clears the composer after a send and starts a fresh TextUtil bound to the same conversation;
     * it also hides the recipients editor, redraws the bottom panel, refreshes the send button and
     * clears sendingMessage.
     */
    void resetMessage() {
        messageEditor.requestFocus();
        if (DebugLog.enabled) {
            debugLog("resetMessage", "-->mTextEditor.removeTextChangedListener(mTextEditorWatcher)");
        }
        // The watcher is removed around the clear so emptying the editor is not handled as user
        // input, and added back right after.
        messageEditor.removeTextChangedListener(contentWatcher);
        TextKeyListener.clear(messageEditor.getText());
        messageEditor.addTextChangedListener(contentWatcher);
        mWorkingMessage = TextUtil.create(this);
        mWorkingMessage.setConversation(conversation);
        recipientsLayout.hideRecipientEditor();
        drawBottomPanel();
        updateSendButtonState();
        if (isLandscape) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(messageEditor.getWindowToken(), 0);
        }
        subjectEditor.setText("");
        sendingMessage = false;
        counterText.setVisibility(View.GONE);
    }

    /**
     * Hides the character counter once the message has fewer than two lines.
     */
    void updateCounterVisibility() {
        int lineCount = messageEditor.getLineCount();
        if (lineCount < 2) {
            counterText.setVisibility(View.GONE);
        } else if (lineCount > 2) {
            counterText.getVisibility();
        }
    }

    MessageItem getMessageItem(String type, long msgId) {
        return mMsgListAdapter.getMessageItem(type, msgId, null);
    }

    /**
     * Loads the PDU body of a stored MMS and attaches its media: image parts go to attachImage,
     * video and audio parts to showVideoAttachment, other parts are skipped. If the body cannot be
     * loaded the exception is printed and nothing is attached.
     */
    void addAttachmentsFromPdu(Uri uri) {
        PduBodyContents body = null;
        try {
            body = PduBody.getPduBody(appContext, uri);
        } catch (MmsException e) {
            e.printStackTrace();
        }
        if (body != null) {
            for (int i = 0; i < body.getPartsNum(); i++) {
                PduPart part = body.getPart(i);
                Uri partUri = part.getDataUri();
                String type = new String(part.getContentType());
                if (ContentType.isImageType(type)) {
                    attachImage(partUri);
                } else if (ContentType.isVideoType(type)) {
                    showVideoAttachment(partUri);
                } else if (ContentType.isAudioType(type)) {
                    showVideoAttachment(partUri);
                }
            }
        }
    }

    /**
     * Attachment loading for a forward runs on its own thread; a null URI is ignored.
     */
    void startForwardAttachment(Uri uri, Boolean forwarded) {
        if (uri != null) {
            new Thread(new ForwardAttachmentTask(this, uri, forwarded)).start();
        }
    }

    /**
     * A new cut/copy/paste popup is built for every call; onPause dismisses it and clears the
     * field.
     */
    void showEditPopup(View view) {
        editPopup = new TriButtonPopupWindow(appContext, appContext.getResources().getString(R.string.em_cut),
                appContext.getResources().getString(R.string.em_copy),
                appContext.getResources().getString(R.string.em_paste), new CutClickListener(this),
                new CopyClickListener(this), new PasteClickListener(this));
        editPopup.resetMode();
        editPopup.showAt(view);
    }

    /**
     * Shows an SMS length counter once the editor has at least two lines. In SMS mode, or whenever
     * text shrank (before > count), SmsMessage.calculateLength gives {message count, units used,
     * units remaining, unit size}; the counter shows used units over units per message. Example:
     * 200 seven-bit characters give {2, 200, 106, ...}, so (200 + 106) / 2 = 153 and the text is
     * "200 / 153".
     */
    void updateCounter(CharSequence text, int before, int count) {
        int defaultCount = 1;
        if (messageEditor.getLineCount() >= 2) {
            TextUtil workingMessage = mWorkingMessage;
            if (!workingMessage.isMmsMode() || before > count) {
                int[] params = null;
                try {
                    // Any failure here is swallowed; params stays null and the counter is left as
                    // it was.
                    params = SmsMessage.calculateLength(text, true);
                } catch (Exception e) {
                }
                if (params != null) {
                    int usedUnits = params[1];
                    int remainingUnits = params[2];
                    // Without multipart SMS, a text reaching the configured threshold of units
                    // switches the working message to MMS.
                    if (!MessageConfig.getMultipartSmsEnabled()) {
                        mWorkingMessage.setLengthRequiresMms(usedUnits >= MessageConfig.getSmsToMmsTextThreshold(),
                                true);
                    }
                    boolean showCounter = !workingMessage.isMmsMode();
                    workingMessage.isMmsMode();
                    sendButton.setText(R.string.em_send);
                    if (showCounter) {
                        // params[0] is the message count; the guard avoids dividing by zero when
                        // it is 0.
                        String counter = usedUnits + " / "
                                + (usedUnits + remainingUnits) / (params[0] != 0 ? params[0] : defaultCount);
                        counterText.setText(counter);
                        counterText.setVisibility(View.VISIBLE);
                    } else {
                        counterText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (counterText.getVisibility() == View.VISIBLE) {
            counterText.setVisibility(View.GONE);
        }
    }

    /**
     * Answers an OTR authentication question from a peer. It needs a network connection, names the
     * peer by the first recipient's display name or, failing that, its number, and opens
     * OtrAuthDialog with a fresh question list; the listeners get the XMPP script, sender,
     * question and request id.
     */
    void showOtrAnswerDialog(String from, String question, int requestId) {
        otrMode = 2;
        if (!RalvotoApi.isNetworkAvailable(appContext)) {
            Toast.makeText(appContext,
                    appContext.getResources().getString(R.string.license_title_network_error), Toast.LENGTH_LONG)
                    .show();
        } else {
            ContactList contactList = getCurrentRecipients();
            // Assumes at least one recipient; get(0) is read without a size check.
            String name = ((Contact) contactList.get(0)).getDisplayName();
            if (name == null) {
                name = ((Contact) contactList.get(0)).getNumber();
            }
            String address = name != null ? Conversation.stripAddress(name) : name;
            IXMPPScript xmppScript = MmsApp.getXmppScript();
            if (xmppScript == null) {
                MessageUtils.sendXmppRetryBroadcast(appContext);
            }
            if (otrAuthDialog == null) {
                otrAuthDialog = new OtrAuthDialog(appContext, false);
            }
            otrSendAdapter = new OtrSendDialogAdapter(this, buildOtrQuestions());
            otrAuthDialog.showRecAuth(address, question,
                    new OtrAnswerListener(this, xmppScript, from, question, requestId),
                    new OtrAnswerCancelListener(this));
        }
    }

    /**
     * Rebuilds the editor from forwarded items in order: strings are appended with a newline
     * between items, bitmaps are scaled to two thirds of the screen width and placed as picture
     * spans. Example: a 1080-pixel screen gives a 720-pixel target width.
     */
    void insertForwardContent(List items) {
        // Marks the following editor changes as made by code.
        skipTextChange = true;
        int size = items.size();
        messageEditor.setText("");
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                Editable text = messageEditor.getText();
                Object item = items.get(i);
                if (item instanceof String) {
                    if (text.length() != 0) {
                        text.append("\n");
                    }
                    text.append(MessageUtils.removeEmojiSpreadLink((String) item));
                } else if (item instanceof Bitmap) {
                    int screenWidth = MessageUtils2.getScreenWidth(this);
                    Drawable drawable;
                    try {
                        drawable = resizeImage((Bitmap) item, screenWidth * 2 / 3, screenWidth * 2 / 3);
                    } catch (Exception e) {
                        e.printStackTrace();
                        drawable = null;
                    }
                    if (drawable != null) {
                        // The drawable bounds are inset by 5 pixels on every side.
                        drawable.setBounds(5, 5, drawable.getIntrinsicWidth() - 5, drawable.getIntrinsicHeight() - 5);
                        SpannableString imageText = new SpannableString("img_ralvoto_tag");
                        // The placeholder text is covered by an ImageSpan aligned to the baseline
                        // (1) with SPAN_EXCLUSIVE_EXCLUSIVE flags (33), so the picture is drawn
                        // instead of the tag.
                        imageText.setSpan(new ImageSpan(drawable, 1), 0, 14, 33);
                        // The forwarded text is added once, just before the first picture;
                        // forwardTextAdded keeps later pictures from repeating it.
                        if (forwardText != null && !forwardTextAdded) {
                            forwardTextAdded = true;
                            if (text.length() != 0) {
                                text.append("\n");
                            }
                            text.append(MessageUtils.removeEmojiSpreadLink(forwardText));
                        }
                        text.insert(text.length(), imageText);
                    }
                }
                messageEditor.setSelection(text.length());
            }
        }
    }

    /**
     * Picks the long-press menu for a message by its mmsStatus; each listener class handles the
     * ids it is given. Status 1 gets a menu only in a secret conversation. When no listener was
     * chosen, an XMPP sender not yet known as a contact gets the add-friend menu, an address not
     * starting with "+0" outside box 17 gets the resend menu, and all others the simple menu.
     * Private items always get FailedMessageMenuListener.
     */
    void showMessageItemMenu(MessageItem item) {
        long[] menuIds = null;
        DialogInterface.OnClickListener listener = null;
        if (!item.isPrivate) {
            switch (item.mmsStatus) {
                case 1:
                    if (conversation.isSecret()) {
                        menuIds = new long[]{2131166904L, 2131166277L, 2131165199L, 2131166142L};
                        listener = new TextMenuListener(this, item);
                    }
                    break;
                case 3:
                    menuIds = new long[]{2131166904L, 2131166346L, 2131166277L, 2131165199L, 2131166142L};
                    listener = new FileMenuListener(this, item);
                    break;
                case 4:
                    menuIds = new long[]{2131166904L, 2131166277L, 2131165199L, 2131166142L};
                    listener = new VideoMenuListener(this, item);
                    break;
                case 5:
                    menuIds = new long[]{2131166904L, 2131166277L, 2131165199L, 2131166142L};
                    listener = new VoiceMenuListener(this, item);
                    break;
                default:
                    break;
            }
            if (listener == null) {
                if (XmppUtils.isXmppAddress(item.address) && !ContactHelper.hasRalvotoInfoByRalvotoId(appContext, item.address)) {
                    menuIds = new long[]{2131166089L, 2131165199L, 2131166142L};
                    listener = new AddFriendMenuListener(this);
                } else if (!item.address.startsWith("+0") && item.box != 17) {
                    menuIds = new long[]{2131166089L, 2131166278L, 2131166277L, 2131165199L, 2131166142L};
                    listener = new ResendMenuListener(this, item);
                } else {
                    menuIds = new long[]{2131166904L, 2131166277L, 2131165199L, 2131166142L};
                    listener = new SimpleResendMenuListener(this, item);
                }
            }
        } else {
            menuIds = new long[]{2131166089L, 2131166277L, 2131165199L, 2131166142L};
            listener = new FailedMessageMenuListener(this, item);
        }
        IosLikeBottomPopupMenu menu = new IosLikeBottomPopupMenu(this, menuIds, listener);
        menu.setTitleColor(R.color.ios_navigation_bar_title_shadow_color);
        menu.show();
    }

    /**
     * Replaces the last paths.length block-character markers in the editor with file spans, in
     * order. The first loop walks from the end: for "a▓b▓" and two paths it finds 3, cuts the text
     * to "a▓b", then finds 1, so tagIndexes becomes [1, 3]. Files that are missing or are
     * directories keep their plain marker.
     */
    void addFileSpansForDraft(String[] paths) {
        int length = paths.length;
        int[] tagIndexes = new int[length];
        String content = messageEditor.getText().toString();
        for (int i = length - 1; i >= 0; i--) {
            int lastIndexOf = content.lastIndexOf("\u2593");
            content = content.substring(0, lastIndexOf);
            tagIndexes[i] = lastIndexOf;
        }
        for (int i = 0; i < length; i++) {
            String filePath = paths[i];
            if (DebugLog.enabled) {
                debugLog("addSpanForDraft", "i=" + i + " filePath=" + filePath);
            }
            File file = new File(filePath);
            if (file.exists() && !file.isDirectory()) {
                String fileSize = MessageUtils.formatFileSize(file.length());
                IconTextDrawableSpan span = new IconTextDrawableSpan(appContext,
                        MessageUtils2.getFileIcon(file.getName()), file.getName(), fileSize,
                        messageEditor.getWidth());
                span.setLabel(filePath);
                SpannableString fileText = new SpannableString("\u2593");
                fileText.setSpan(span, 0, 1, 33);
                int indexTag = tagIndexes[i];
                if (indexTag < 0) {
                    if (DebugLog.enabled) {
                        debugLog("addSpanForDraft", "indexTag<0 continue");
                    }
                } else {
                    Editable text = messageEditor.getText();
                    // The one-character marker is replaced by a one-character span text, so the
                    // positions found for later markers stay valid.
                    text.delete(indexTag, indexTag + 1);
                    text.insert(indexTag, fileText);
                }
            } else if (DebugLog.enabled) {
                debugLog("addSpanForDraft", "!file.exists() || file.isDirectory() continue");
            }
        }
        Editable text = messageEditor.getText();
        messageEditor.setSelection(text.length());
    }

    /**
     * Copies every image, video and audio part of an MMS to the Downloads folder. The result is
     * true only when every copied part succeeded, and false when the body could not be loaded.
     */
    boolean saveAttachments(long msgId) {
        boolean result = false;
        PduBodyContents body = null;
        try {
            body = PduBody.getPduBody(this, ContentUris.withAppendedId(MmsAllUris.CONTENT_URI, msgId));
        } catch (MmsException e) {
            e.printStackTrace();
        }
        if (body != null) {
            int partNum = body.getPartsNum();
            result = true;
            for (int i = 0; i < partNum; i++) {
                PduPart part = body.getPart(i);
                String type = new String(part.getContentType());
                if (ContentType.isImageType(type) || ContentType.isVideoType(type) || ContentType.isAudioType(type)) {
                    // The hex message id names files that carry no usable name; id 255 gives "ff".
                    result &= copyPart(part, Long.toHexString(msgId));
                }
            }
        }
        return result;
    }

    /**
     * Turns the path lists that a saved draft appends to its text back into spans. The text is
     * "body + start tag + paths joined by the separator". The body goes back into the editor and
     * the paths go to mComposeMessageHandler as message 11 with arg1 0 (files), 1 (pictures) or 2
     * (both). Example: "hi" + file start tag + "/a" + separator + "/b" gives body "hi", paths
     * ["/a", "/b"] and type 0. Returns true when tags were found.
     */
    boolean addSpanIfLoadedDraft(CharSequence sequence) {
        boolean handled = false;
        if (draftLoadPending && !TextUtils.isEmpty(sequence)) {
            String content = sequence.toString();
            int fileIndex = content.indexOf("database_ralvoto_file_separater_start");
            int imgIndex = content.indexOf("database_ralvoto_img_separater_start");
            if (fileIndex >= 0 || imgIndex >= 0) {
                String resultStr = "";
                String[][] bothPaths = null;
                String[] paths;
                int spanType;
                // 36 and 35 are the lengths of the file and image start tags
                if (imgIndex < 0) {
                    String pathStr = content.substring(fileIndex + 36);
                    paths = pathStr.split("database_ralvoto_file_separater");
                    if (DebugLog.enabled) {
                        debugLog("addSpanIfLoadedDraft", "startTagLen=36 pathStr=" + pathStr);
                    }
                    int count = paths.length;
                    if (count <= 0) {
                        return handled;
                    }
                    if (fileIndex > 0) {
                        resultStr = content.substring(0, fileIndex);
                    }
                    if (DebugLog.enabled) {
                        debugLog("addSpanIfLoadedDraft",
                                "str=" + content + " indexStart=" + fileIndex + " resultStr=" + resultStr + " N=" + count);
                    }
                    spanType = 0;
                } else if (fileIndex < 0) {
                    String pathStr = content.substring(imgIndex + 35);
                    paths = pathStr.split("database_ralvoto_img_separater");
                    if (DebugLog.enabled) {
                        debugLog("addSpanIfLoadedDraft", "startTagLen=35 pathStr=" + pathStr);
                    }
                    if (paths.length <= 0) {
                        return handled;
                    }
                    resultStr = imgIndex > 0 ? content.substring(0, imgIndex) : resultStr;
                    spanType = 1;
                } else {
                    // With both tags present, the file paths are the text between the file start
                    // tag and the picture start tag, so the file list is read as coming first.
                    String filePathStr = content.substring(0, imgIndex).substring(fileIndex + 36);
                    String imgPathStr = content.substring(imgIndex + 35);
                    paths = filePathStr.split("database_ralvoto_file_separater");
                    String[] imgPaths = imgPathStr.split("database_ralvoto_img_separater");
                    if (DebugLog.enabled) {
                        debugLog("addSpanIfLoadedDraft", "sFileTagLen=36 pathStr=" + filePathStr);
                    }
                    if (paths.length <= 0 && imgPaths.length <= 0) {
                        return handled;
                    }
                    bothPaths = new String[][]{paths, imgPaths};
                    if (fileIndex > 0) {
                        resultStr = content.substring(0, fileIndex);
                    } else {
                        resultStr = "";
                    }
                    spanType = 2;
                }
                // Cleared before setText, so a later call sees it false and does not parse again.
                draftLoadPending = false;
                messageEditor.setText(resultStr);
                Message message = mComposeMessageHandler.obtainMessage(11);
                message.arg1 = spanType;
                if (spanType == 2) {
                    message.obj = bothPaths;
                } else {
                    message.obj = paths;
                }
                // Spans are added 150 ms later from the handler, after the editor has taken the
                // plain body text.
                mComposeMessageHandler.sendMessageDelayed(message, 150L);
                handled = true;
            }
        }
        return handled;
    }

    void showImageAttachError(int status) {
        showAttachError(status, R.string.em_type_picture);
    }

    /**
     * Chooses by the MIME type derived from the URI text: images become picture attachments, every
     * other type becomes a file span from the URI path; a URI with no known type is ignored.
     */
    void attachSharedUri(Uri uri) {
        String mimeType = MessageUtils2.getMimeTypeFromUrl(uri.toString());
        if (mimeType != null) {
            if (mimeType.startsWith("image/")) {
                attachImage(uri);
            } else {
                mimeType.startsWith("video/");
                MessageUtils.insertFileSpan(this, uri.getPath(), messageEditor);
            }
        }
    }

    /**
     * Loads an existing message into the composer. A conversation holding one message or none is
     * reset first. Subject is copied for non-text items, and for status 2 the stored picture
     * (looked up by message id) is attached, after which the body is set again.
     */
    void editMessageItem(MessageItem item) {
        synchronized (conversation) {
            if (conversation.getMessageCount() <= 1) {
                conversation.reset();
            }
        }
        mWorkingMessage.setText(item.body);
        if (item.mmsStatus != 0) {
            mWorkingMessage.setSubject(item.subject, false);
        }
        if (item.mmsStatus == 2) {
            String path = MessageStore.getInstance(getBaseContext()).getFingerprint(item.id);
            attachImage(Uri.fromFile(new File(path)));
            mWorkingMessage.setText(item.body);
        }
    }

    /**
     * Like addFileSpansForDraft, but for picture tags: the last paths.length tags are found from
     * the end, each readable file is added as an image attachment and its tag replaced by a
     * picture span. When addAttachment returns -4 or -2 the image goes to resizeAttachment with
     * fileCallback instead.
     */
    void addImageSpansForDraft(String[] paths) {
        int length = paths.length;
        int[] tagIndexes = new int[length];
        String content = messageEditor.getText().toString();
        for (int i = length - 1; i >= 0; i--) {
            int lastIndexOf = content.lastIndexOf("img_ralvoto_tag");
            content = content.substring(0, lastIndexOf);
            tagIndexes[i] = lastIndexOf;
        }
        for (int i = 0; i < length; i++) {
            String filePath = paths[i];
            if (DebugLog.enabled) {
                debugLog("addSpanForDraft", "i=" + i + " filePath=" + filePath);
            }
            File file = new File(filePath);
            if (file.exists() && !file.isDirectory()) {
                Uri uri = Uri.fromFile(file);
                int result = mWorkingMessage.addAttachment(1, uri, true);
                if (result != -4 && result != -2) {
                    int indexTag = tagIndexes[i];
                    if (indexTag < 0) {
                        if (DebugLog.enabled) {
                            debugLog("addSpanForDraft", "indexTag<0 continue");
                        }
                    } else {
                        SpannableString pictureText = MessageUtils.buildImageSpan(this, uri);
                        Editable text = messageEditor.getText();
                        text.delete(indexTag, indexTag + 14);
                        if (pictureText != null) {
                            text.insert(indexTag, pictureText);
                        }
                    }
                } else {
                    RecipientValidator.resizeAttachment(this, uri, mComposeMessageHandler, fileCallback);
                }
            } else if (DebugLog.enabled) {
                debugLog("addSpanForDraft", "!file.exists() || file.isDirectory() continue");
            }
        }
        Editable text = messageEditor.getText();
        messageEditor.setSelection(text.length());
    }

    /**
     * Returns the first item of the primary clip, or null when the clipboard is empty.
     */
    ClipData.Item getClipboardItem() {
        ClipData primaryClip = ((ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip();
        return primaryClip == null ? null : primaryClip.getItemAt(0);
    }

    /**
     * Reads the "fp" column of the first fingerprint row for this SMS id; returns null when there
     * is no cursor or no row.
     */
    String queryFingerprint(int smsId) {
        String fingerprint = null;
        Cursor cursor = appContext.getContentResolver().query(FingerprintUris.CONTENT_URI, null, "sms_id = ? ",
                new String[]{String.valueOf(smsId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                fingerprint = cursor.getString(cursor.getColumnIndex("fp"));
            }
            cursor.close();
        }
        return fingerprint;
    }

    /**
     * Attaches the stored picture of a message, found by message id, copying its subject first for
     * non-text items.
     */
    void attachItemImage(MessageItem item) {
        if (item.mmsStatus != 0) {
            mWorkingMessage.setSubject(item.subject, false);
        }
        String path = MessageStore.getInstance(getBaseContext()).getFingerprint(item.id);
        attachImage(Uri.fromFile(new File(path)));
    }

    /**
     * Replaces the working message with one loaded from the item's URI; when loading fails the
     * current message stays.
     */
    void editMessageFromUri(MessageItem item) {
        TextUtil message = TextUtil.fromUri(this, item.uri);
        if (message != null) {
            mWorkingMessage.discard();
            mWorkingMessage = message;
            mWorkingMessage.setConversation(conversation);
            mWorkingMessage.setSubject(item.subject, false);
        }
    }

    /**
     * True when some e-message of type 1 sent to the same normalized address is dated after this
     * item; the query is limited to one row, newest first.
     */
    boolean isRecentSentEms(MessageItem item) {
        if (DebugLog.enabled) {
            debugLog("isRecentSentEms",
                    "msgItem.mMsgId=" + item.id + " msgItem.dataTime=" + item.date + " address=" + item.address);
        }
        String number = MessageUtils.normalizePhoneNumber(appContext, item.address);
        Cursor cursor = appContext.getContentResolver().query(EmessageContract.CONTENT_URI,
                new String[]{"_id", "date", "body"}, "date> ? and emessage_type = ? and type = ? and address = ?",
                new String[]{String.valueOf(item.date), "1", "1", number}, "date desc limit 1");
        boolean recent;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                if (DebugLog.enabled) {
                    debugLog("isRecentSentEms", cursor.getString(2) + " date=" + cursor.getLong(1));
                }
                recent = true;
            } else {
                recent = false;
            }
            cursor.close();
        } else {
            recent = false;
        }
        return recent;
    }

    /**
     * Replaces the working message with the item's stored message. When it cannot be loaded from
     * the URI, one is built from the body and slideshow, with message type 1 if any slide holds an
     * AttachmentModel; if that fails the method returns and keeps the current message.
     */
    void reeditMessage(MessageItem item) {
        TextUtil newWorkingMessage = TextUtil.fromUri(this, item.uri);
        Log.d("www", "++++++++++++++++++++++++++====newWorkingMessage=" + newWorkingMessage);
        if (newWorkingMessage == null) {
            newWorkingMessage = TextUtil.create(this);
            try {
                newWorkingMessage.setText(item.body);
                PduBody slideshow = item.mmsParser;
                int messageType = 0;
                for (int i = 0; i < slideshow.size(); i++) {
                    if (slideshow.getSlide(i).getMedia() instanceof AttachmentModel) {
                        messageType = 1;
                    }
                }
                newWorkingMessage.setMessageType(messageType);
                newWorkingMessage.setSlideshow(slideshow);
            } catch (Exception e) {
                Log.e("www", "e=" + e.getMessage());
                return;
            }
        }
        mWorkingMessage.discard();
        mWorkingMessage = newWorkingMessage;
        mWorkingMessage.setConversation(conversation);
        mWorkingMessage.setSubject(item.subject, false);
    }

    /**
     * The resend runs on its own thread; items without a URI are skipped.
     */
    void resendMessage(MessageItem item) {
        Uri messageUri = item.uri;
        if (messageUri != null) {
            new Thread(new ResendMessageTask(this, messageUri, item)).start();
        }
    }

    /**
     * True only when e-messages are enabled and XMPP is connected; otherwise the activation dialog
     * is shown and false returned.
     */
    boolean checkEmessageReady() {
        boolean ready = false;
        boolean isOpenEMsg = MessageUtils2.isEmessageEnabled(appContext);
        if (!isOpenEMsg) {
            showActivateDialog(isOpenEMsg);
        } else if (!isXmppLoggedIn()) {
            showActivateDialog(isOpenEMsg);
        } else {
            ready = true;
        }
        return ready;
    }

    /**
     * Created on first use and then reused.
     */
    void ensureSendFileWorker() {
        if (mSendFileWorker == null) {
            mSendFileWorker = new EmsFileSender(appContext);
        }
    }

    /**
     * true switches the title bar and bottom area to selection mode (cancel and remove-all
     * buttons, edit layout); false restores the contact button, back label and send layout.
     */
    public void updateUI(boolean otr_flag) {
        if (otr_flag) {
            titleBar.enableRightButton(true, getResources().getString(R.string.em_cancel), this);
            titleBar.enableLeftButton(true, getResources().getString(R.string.em_remove_all_contacts), this);
            editLayout.setVisibility(View.VISIBLE);
            bottomSendLayout.setVisibility(View.GONE);
            titleBar.setArrowLeftVisible(View.GONE);
        } else {
            int right = conversation.getRecipients().size() > 1 ? R.string.em_contacts : R.string.em_contact;
            titleBar.enableRightButton(true, getResources().getString(right), this);
            if (backTitle != null) {
                titleBar.enableLeftButton(true, backTitle, this);
            } else {
                titleBar.enableLeftButton(true, getResources().getString(R.string.em_message_title), this);
            }
            editLayout.setVisibility(View.GONE);
            bottomSendLayout.setVisibility(View.VISIBLE);
            titleBar.setArrowLeftVisible(View.VISIBLE);
        }
    }

    /**
     * Negative request codes do not deliver a result, so only non-negative ones mark the activity
     * as waiting; saveDraft relies on this flag.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (requestCode >= 0) {
            waitingForSubActivity = true;
        }
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * SettingsClickListener receives whether e-messages are already enabled, so it can choose what
     * the activation step opens.
     */
    private void showActivateDialog(boolean isOpenEMsg) {
        SettingsClickListener listener = new SettingsClickListener(this, isOpenEMsg);
        DialogUtil.showDialog(appContext, R.string.em_alert, R.string.em_please_activate_emessage,
                R.string.cancel_button, null, R.string.em_yes, listener);
    }

    /**
     * Returns the XMPP connection state; with no script it asks for a reconnect by broadcast and
     * returns false, and a RemoteException also yields false.
     */
    final boolean isXmppLoggedIn() {
        boolean loggedIn = false;
        try {
            IXMPPScript xmppScript = MmsApp.getXmppScript();
            if (xmppScript == null) {
                MessageUtils.sendXmppRetryBroadcast(getApplicationContext());
            }
            if (xmppScript != null) {
                loggedIn = MmsApp.getXmppScript().isConnected();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return loggedIn;
    }

    /**
     * Full send path including the file size checks.
     */
    private void confirmAndSend() {
        confirmSendMessage(false);
    }

    /**
     * Starts a send. Unless checkedFileSize is true, it records whether the editor holds file
     * markers and checks every file span's size. It then routes: one recipient (or recipient type
     * 1) goes to e-message or SMS depending on state, several recipients go to sendMulteMessage
     * when the text has no files and the device can send SMS; otherwise an alert says only text
     * can go to several recipients.
     */
    private void confirmSendMessage(boolean checkedFileSize) {
        DebugLog.flush();
        if (!checkedFileSize) {
            // Newlines are dropped so they do not count as text beside the file markers.
            String temp = messageEditor.getText().toString().replace("\n", "");
            boolean find = Pattern.compile("[\u2593]+").matcher(temp).find();
            TextUtil workingMessage = mWorkingMessage;
            onlyHasFile = find;
            workingMessage.mIsOnlyHasFile = find;
            hasFileSpans = find;
            if (find) {
                Editable text = messageEditor.getText();
                IconTextDrawableSpan[] spans = text.getSpans(0, text.length(), IconTextDrawableSpan.class);
                mWorkingMessage.setSpans(spans);
                for (IconTextDrawableSpan span : spans) {
                    String attachPath = span.getLabel();
                    long fileSize = new File(attachPath).length();
                    boolean checkSize;
                    // Full version: over 1 GiB is refused; 20 MiB or more without Wi-Fi asks for
                    // confirmation; anything else passes. Otherwise the cap is 10 MiB. Example: a
                    // 15 MiB file passes on mobile data in the full version but is refused
                    // otherwise.
                    if (MessageUtils2.isFullVersion(this)) {
                        if (1073741824L < fileSize) {
                            DialogUtil.showDialog(appContext, getString(R.string.em_alert),
                                    getResources().getString(R.string.em_file_size_beyond_alert));
                            checkSize = false;
                        } else if (fileSize >= 20971520L && !MessageUtils.isWifiAvailable(this)) {
                            showSelectorDialog(R.string.em_alert, R.string.em_file_too_large_confirm_send,
                                    R.string.em_try_to_send, R.string.cancel_button, new ActivityClickListener(this));
                            checkSize = false;
                        } else {
                            checkSize = true;
                        }
                    } else if (10485760L < fileSize) {
                        DialogUtil.showDialog(appContext, getString(R.string.em_alert),
                                getResources().getString(R.string.em_file_too_large_alert));
                        checkSize = false;
                    } else {
                        checkSize = true;
                    }
                    // one file that can't be sent blocks the whole message
                    if (!checkSize) {
                        // Before leaving, onlyHasFile is cleared when there is real text beside
                        // the markers.
                        if (!"".equals(temp.replace("\u2593", "").replace(" ", ""))) {
                            TextUtil message = mWorkingMessage;
                            onlyHasFile = false;
                            message.mIsOnlyHasFile = false;
                        }
                        return;
                    }
                }
            } else {
                mWorkingMessage.setSpans((IconTextDrawableSpan[]) null);
            }
            if (onlyHasFile && !"".equals(temp.replace("\u2593", "").replace(" ", ""))) {
                TextUtil message = mWorkingMessage;
                onlyHasFile = false;
                message.mIsOnlyHasFile = false;
            }
        }

        ContactList contactList = getCurrentRecipients();
        // Single-recipient path: every branch below reads contactList.get(0), so it needs one
        // contact.
        if (conversation.getRecipientType() != 1 && (contactList == null || contactList.size() <= 1)) {
            boolean isLogin = isXmppLoggedIn();
            boolean isOpenEMsg = MessageUtils2.isEmessageEnabled(appContext);
            if (DebugLog.enabled) {
                debugLog("confirmSendMessageIfNeeded+++++++++++++++++++++++++++",
                        "isLogin=" + isLogin + " isOpenEMsg=" + isOpenEMsg + " mIsOnlyHasFile=" + onlyHasFile);
            }
            // A text-only message to a phone number that is in no known contact data goes straight
            // to SMS, provided the device can send SMS and the number is not empty or
            // zero-prefixed.
            if (!hasFileSpans && !MmsAllUris.isRalvotoId(((Contact) contactList.get(0)).getNumber())) {
                String number = ((Contact) contactList.get(0)).getNumber();
                String preNumber = MessageUtils.normalizePhoneNumber(this, number);
                if (ContactLookup.findByNumber(this, preNumber) == null) {
                    String contactId = MessageUtils.findContactId(appContext, number, null);
                    String[] eidCid;
                    if (!TextUtils.isEmpty(contactId)) {
                        eidCid = ContactHelper.getRalvotoInfoByContactAndPhone(appContext, contactId, preNumber);
                        if (DebugLog.enabled) {
                            debugLog("confirmSendMessageIfNeeded++++++++++++++++++++++",
                                    " eidCid=" + eidCid + " contactId=" + contactId + " preNumber=" + preNumber);
                        }
                    } else {
                        eidCid = null;
                    }
                    if (eidCid == null && MessageUtils2.hasSmsCapability(appContext)
                            && !MessageUtils.isEmptyOrZeroPrefix(preNumber)) {
                        sendMessageIfNeeded();
                        return;
                    }
                }
            }
            // Order of choice: e-message when enabled and connected; a message with files needs
            // e-messages, so the activation dialog is shown; a device without SMS still sends
            // through the working message; otherwise SMS/MMS.
            if (contactList != null && isOpenEMsg && isLogin) {
                mWorkingMessage.send(contactList);
            } else if (hasFileSpans) {
                showActivateDialog(isOpenEMsg);
            } else if (contactList != null && !MessageUtils2.hasSmsCapability(appContext)) {
                mWorkingMessage.send(contactList);
            } else {
                sendMessageIfNeeded();
            }
        } else if (!onlyHasFile && MessageUtils2.hasSmsCapability(appContext)) {
            sendMulteMessage(contactList);
        } else {
            DialogUtil.showDialog(appContext,
                    appContext.getApplicationContext().getString(R.string.em_alert),
                    appContext.getApplicationContext().getString(R.string.em_only_send_text_to_multeple_recipients));
        }
    }

    /**
     * Sends to several recipients over e-message when enabled and connected, otherwise falls back
     * to sendMessageIfNeeded. The contact listener is removed during the send so updates do not
     * refresh the screen mid-send, and the activity finishes afterwards when exitOnSent is set.
     */
    public void sendMulteMessage(ContactList contactList) {
        boolean isLogin = isXmppLoggedIn();
        boolean isOpenEMsg = MessageUtils2.isEmessageEnabled(appContext);
        if (DebugLog.enabled) {
            debugLog("sendMulteMessage+++++++++++++++++++++++++++",
                    "isLogin=" + isLogin + " isOpenEMsg=" + isOpenEMsg + " mSendingMessage=" + sendingMessage);
        }
        if (contactList != null && isOpenEMsg && isLogin) {
            conversation = Conversation.get(this, contactList);
            titleBar.initProgress();
            titleBar.showProgress(false);
            if (!sendingMessage) {
                sendingMessage = true;
                Contact.removeListener(this);
                mWorkingMessage.send(contactList, exitOnSent);
                Contact.addListener(this);
                sendingMessage = false;
            }
            if (exitOnSent) {
                finish();
            }
        } else {
            sendMessageIfNeeded();
        }
    }

    /**
     * Rebinds the conversation to the current recipients, then sends. With the editor hidden it
     * sends at once. With the editor shown: some invalid and some valid recipients ask for
     * confirmation; no valid recipient empties the conversation's recipients and attachments, sets
     * recipientsDirty and shows why the send failed.
     */
    public void sendMessageIfNeeded() {
        conversation = Conversation.get(this, getCurrentRecipients());
        if (!recipientsLayout.isRecipientsEditorVisible()) {
            if (DebugLog.enabled) {
                debugLog("sendMessageIfNeeded", "1=sendMessage(true) text=" + mWorkingMessage.getText());
            }
            String pringRecipients = "log 1.0 ComposeMessageActivity text=" + mWorkingMessage.getText();
            DebugLog.flush();
            sendMessage();
            titleBar.initProgress();
            titleBar.showProgress(false);
        } else {
            boolean isMms = mWorkingMessage.isMmsMode();
            if (mRecipientsEditor.hasInvalidRecipient(isMms)) {
                if (mRecipientsEditor.hasValidRecipient(isMms)) {
                    String invalidNumbers = mRecipientsEditor.formatInvalidNumbers(isMms);
                    String title = getResources().getString(R.string.em_has_invalid_recipient, invalidNumbers);
                    new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(title)
                            .setMessage(R.string.em_invalid_recipient_message)
                            .setPositiveButton(R.string.em_try_to_send, new RecipientsClickListener(this))
                            .setNegativeButton(R.string.em_no, new RecipientsFocusDialogListener(this))
                            .show();
                } else {
                    recipientsDirty = true;
                    conversation.setRecipients(sEmptyRecipients);
                    mWorkingMessage.setAttachments((List) null);
                    DialogUtil.showDialog(appContext, getString(R.string.em_cannot_send_message),
                            getResources().getString(R.string.em_cannot_send_message_reason));
                    if (recipientsLayout.isRecipientsEditorVisible()) {
                        mRecipientsEditor.requestFocus();
                    }
                }
            } else {
                if (DebugLog.enabled) {
                    debugLog("sendMessageIfNeeded", "2=   sendMessage(true)");
                }
                String pringRecipients = "log 1.1 text=" + mWorkingMessage.getText();
                DebugLog.flush();
                sendMessage();
                titleBar.initProgress();
                titleBar.showProgress(false);
            }
        }
    }

    /**
     * Opens ForwardMessageActivity for the checked messages. Items with status 2, 3 or 4 pass
     * their stored attachment path, other items pass forwardBody; an SMS passes its own body,
     * other types pass the subject with the forward prefix. When getForWordMessages returns null
     * nothing opens.
     */
    private void forwardMessage(MessageItem msgItem) {
        if (DebugLog.enabled) {
            debugLog("forwardMessage", " -->createIntent(this, 0)");
        }
        Intent intent = createIntent(this, 0L);
        intent.putExtra("exit_on_sent", true);
        intent.putExtra("forwarded_message", true);
        ArrayList forwordUris = getForWordMessages();
        if (forwordUris != null) {
            intent.putExtra("uri_list", forwordUris);
            if (msgItem.mmsStatus == 2 || msgItem.mmsStatus == 4 || msgItem.mmsStatus == 3) {
                intent.putExtra("attchmentPath", MessageStore.getInstance(appContext).getFingerprint(msgItem.id));
            }
            if (forwardBody != null && msgItem.mmsStatus != 2 && msgItem.mmsStatus != 4 && msgItem.mmsStatus != 3) {
                intent.putExtra("body", forwardBody.toString());
            }
            if (msgItem.type.equals("sms") && msgItem.mmsStatus != 2 && msgItem.mmsStatus != 4
                    && msgItem.mmsStatus != 3) {
                intent.putExtra("sms_body", msgItem.body);
            } else {
                String temp_sub = getString(R.string.em_forward_prefix);
                if (msgItem.subject != null) {
                    intent.putExtra("subject", temp_sub + msgItem.subject);
                }
            }
            intent.setClassName(this, "org.ralvoto.messages.ui.ForwardMessageActivity");
            startActivity(intent);
        }
    }

    /**
     * Copies one MMS part to the Downloads folder. The name comes from the part's name, filename
     * or content location, in that order; File.getName drops any directory part, and an empty, "."
     * or ".." name falls back to the given name. Example: "dir/photo.final.jpg" gives name "photo"
     * and extension "final.jpg", since the split is at the first dot.
     */
    private boolean copyPart(PduPart part, String fallback) {
        Uri uri = part.getDataUri();
        InputStream input = null;
        FileOutputStream fout = null;
        try {
            input = contentResolver.openInputStream(uri);
            if (input instanceof FileInputStream) {
                FileInputStream fin = (FileInputStream) input;
                byte[] location = part.getName();
                if (location == null) {
                    location = part.getFilename();
                }
                if (location == null) {
                    location = part.getContentLocation();
                }
                String fileName;
                if (location == null) {
                    fileName = fallback;
                } else {
                    fileName = new File(new String(location)).getName();
                    if (fileName.length() == 0 || fileName.equals(".") || fileName.equals("..")) {
                        fileName = fallback;
                    }
                }
                String dir = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
                String extension;
                int index = fileName.indexOf(".");
                if (index == -1) {
                    String type = new String(part.getContentType());
                    // A name without a dot takes its extension from the part's MIME type.
                    extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
                } else {
                    extension = fileName.substring(index + 1, fileName.length());
                    fileName = fileName.substring(0, index);
                }
                File file = getUniqueDestination(dir + fileName, extension);
                File parentFile = file.getParentFile();
                if (!parentFile.exists() && !parentFile.mkdirs()) {
                    Log.d("ComposeMessageActivity", "[MMS] copyPart: mkdirs for " + parentFile.getPath() + " failed!");
                    return false;
                }
                fout = new FileOutputStream(file);
                byte[] buffer = new byte[8000];
                int size;
                while ((size = fin.read(buffer)) != -1) {
                    fout.write(buffer, 0, size);
                }
                // The media scanner broadcast makes the new file show up in media providers.
                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
            }
        } catch (IOException e) {
            Log.e("ComposeMessageActivity", "IOException caught while opening or reading stream", e);
            return false;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e("ComposeMessageActivity", "IOException caught while closing stream", e);
                    return false;
                }
            }
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    Log.e("ComposeMessageActivity", "IOException caught while closing stream", e);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the first free file name: for base "/d/photo" and "jpg" it tries photo.jpg, then
     * photo_2.jpg, photo_3.jpg and so on.
     */
    private static File getUniqueDestination(String base, String extension) {
        File file = new File(base + "." + extension);
        int i = 2;
        while (file.exists()) {
            file = new File(base + "_" + i + "." + extension);
            i++;
        }
        return file;
    }

    /**
     * While the recipients editor is shown this returns the shared empty list, so callers that
     * need typed recipients use getCurrentRecipients.
     */
    public ContactList getRecipients() {
        ContactList recipients;
        if (recipientsLayout.isRecipientsEditorVisible()) {
            if (sEmptyRecipients == null) {
                sEmptyRecipients = new ContactList();
            }
            recipients = sEmptyRecipients;
        } else {
            recipients = conversation.getRecipients();
        }
        return recipients;
    }

    /**
     * Builds the list from the editor text while the editor is shown, otherwise uses
     * getRecipients.
     */
    final ContactList getCurrentRecipients() {
        return recipientsLayout.isRecipientsEditorVisible() ? mRecipientsEditor.constructContactsFromInput(false)
                : getRecipients();
    }

    /**
     * Redraws the title bar for the given recipients. A new message with the recipients row shown
     * gets the "new message" title; otherwise the title follows the count: none shows the editor
     * text without colons (or "new message"), one shows the display name or number and sets the
     * add-friend button, more show the roll-out text and push the list down. It also stores
     * sendRecipients, shows the XMPP nickname in secret mode, and hides controls for system
     * addresses.
     */
    public void updateTitle(ContactList list) {
        titleController.setContactList(list);
        updateOtrStatus();
        String title;
        if (mIsNewMessage && recipientsLayout.getVisibility() == View.VISIBLE) {
            title = getString(R.string.em_new_message);
            titleBar.enableLeftButton(false, getString(R.string.em_message_title), this);
            titleBar.enableRightButton(true, getString(R.string.return_button), this);
        } else {
            if (backTitle != null) {
                if (!editMode) {
                    titleBar.enableLeftButton(true, backTitle, this);
                }
            } else if (!editMode) {
                titleBar.enableLeftButton(true, getString(R.string.em_message_title), this);
            }
            switch (list.size()) {
                case 0: {
                    titleBar.enableRightButton(false, this);
                    String recipientsText;
                    if (mRecipientsEditor != null) {
                        recipientsText = mRecipientsEditor.getText().toString();
                    } else {
                        recipientsText = null;
                    }
                    if (TextUtils.isEmpty(recipientsText)) {
                        title = getString(R.string.em_new_message);
                        break;
                    }
                    title = recipientsText.replace(":", "");
                    break;
                }
                case 1: {
                    if (!editMode) {
                        titleController.enableRightButton(getString(R.string.em_contact), this);
                    }
                    String name = ((Contact) list.get(0)).getDisplayName();
                    if (DebugLog.enabled) {
                        debugLog("updateTitle", "title=" + name);
                    }
                    title = MessageUtils2.getDisplayName(this, name);
                    String number = ((Contact) list.get(0)).getNumber();
                    if (title == null) {
                        title = MessageUtils2.getDisplayName(this, number);
                        if (DebugLog.enabled) {
                            debugLog("updateTitle", "title=" + title);
                        }
                    }
                    // Add-friend is hidden when the account is not known and the number either
                    // does not start with "+0" or is an XMPP address; it is shown in every other
                    // case.
                    if (!MessageUtils2.isKnownAccount(number)
                            && (!number.startsWith("+0") || XmppUtils.isXmppAddress(number))) {
                        titleController.setAddFriendVisible(false);
                        break;
                    }
                    titleController.setAddFriendVisible(true);
                    break;
                }
                default:
                    if (!editMode) {
                        titleController.enableRightButton(getString(R.string.em_contacts), this);
                    }
                    title = getString(R.string.em_roll_out);
                    updateListMargin(list);
                    titleController.setContactList(list);
                    break;
            }
        }
        // sendMessage reads this string later, so the title must be drawn before a send.
        sendRecipients = list.toSemicolonString();
        titleBar.setTitle(Conversation.stripAddress(title));
        if (conversation.isSecret()) {
            String address = Conversation.stripAddress(title);
            String nickname;
            if (GuideRalvotoIdActivity.checkEmail(address)) {
                List jids = ContactHelper.getJidsByEmail(this, address);
                if (jids.size() > 0) {
                    nickname = XmppUtils.getNickname(this, (String) jids.get(0));
                } else {
                    nickname = null;
                }
            } else {
                String jid = ContactHelper.getJidForPhoneNumber(this, address);
                if (jid != null) {
                    nickname = XmppUtils.getNickname(this, jid);
                } else {
                    nickname = null;
                }
            }
            if (TextUtils.isEmpty(nickname)) {
                titleBar.setTitle(address);
            } else {
                titleBar.setTitle(nickname);
            }
            updateOtrButtons(otrEstablished);
        }
        if (hideComposer) {
            titleBar.enableRightButton(false, null, null);
            if (mMsgControlBarLayout != null) {
                mMsgControlBarLayout.setVisibility(View.GONE);
            }
            if (titleBar != null) {
                titleBar.enableTitle(null, true);
                titleBar.setEncrypLayoutGone();
            }
        }
    }

    /**
     * Only while connected and outside secret mode: the OTR control is enabled when the editor
     * holds at least one recipient.
     */
    public void updateOtrStatus() {
        if (isXmppLoggedIn() && !conversation.isSecret() && mRecipientsEditor != null) {
            int recipientCount = mRecipientsEditor.getRecipientCount();
            if (mMsgControlBarLayout != null) {
                if (recipientCount == 0) {
                    mMsgControlBarLayout.setOtrEnable(false);
                } else {
                    mMsgControlBarLayout.setOtrEnable(true);
                }
            }
        }
    }

    /**
     * In secret mode the title bar gets the abort button with the OTR state, and subject, control
     * bar, voice recording and camera are turned off; outside secret mode nothing changes.
     */
    void updateOtrButtons(Boolean established) {
        if (conversation.isSecret()) {
            if (titleBar != null) {
                titleBar.enableOtrRightButton(R.string.em_otr_title_abort, established, this);
                titleBar.setEncrypOtrVisible(true);
            }
            subjectEditor.setVisibility(View.GONE);
            subjectLine.setVisibility(View.GONE);
            if (mMsgControlBarLayout != null) {
                mMsgControlBarLayout.setVisibility(View.GONE);
            }
            recordEditText.setSendButtonEnable(true);
            recordEditText.getImgRecord().setEnabled(false);
            if (cameraButton != null) {
                cameraButton.setEnabled(false);
                cameraButton.setImageResource(R.drawable.camera_gray_alpha);
            }
        }
    }

    /**
     * Returns true when the intent comes from the failed-delivery notification, after cancelling
     * that notification by its fixed id.
     */
    public static boolean cancelFailedToDeliverNotification(Intent intent, Context context) {
        boolean cancelled;
        if (MessagingNotification.isFailedToDeliver(intent)) {
            MessagingNotification.cancelNotification(context, 789);
            cancelled = true;
        } else {
            cancelled = false;
        }
        return cancelled;
    }

    /**
     * Same as above for the failed-download notification and its own fixed id.
     */
    public static boolean cancelFailedDownloadNotification(Intent intent, Context context) {
        boolean cancelled;
        if (MessagingNotification.isFailedToDownload(intent)) {
            MessagingNotification.cancelNotification(context, 531);
            cancelled = true;
        } else {
            cancelled = false;
        }
        return cancelled;
    }

    /**
     * Order matters: the editors, list, title controller and query handler are set up before
     * initialize, which uses them to pick the conversation, build the adapter and load drafts;
     * mWorkingMessage and conversation are only read after initialize has set them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DebugLog.enabled) {
            DebugLog.log("ComposeMessageActivity", this + " onCreate ");
        }
        setContentView(R.layout.compose_message_activity);
        setProgressBarVisibility(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        appContext = this;
        // A missing data URI marks a new message; initialize may still set this for some data
        // URIs.
        mIsNewMessage = getIntent().getData() == null;
        isNewAtCreate = mIsNewMessage;
        mEncryptionTypeManager = new EncrypTypeManager();
        titleController = new ComposeTitleController(this);
        titleController.setEncrypTypeManager(mEncryptionTypeManager);
        recipientsLayout = titleController.getRecipientsLayout();
        titleBar = titleController.getTitleBar();
        mHistoryList = (MessageListView) findViewById(R.id.history);
        recordEditText = (FmRecordEditText) findViewById(R.id.fmrecordedittext);
        recordEditText.setHandler(mComposeMessageHandler);
        counterText = (TextView) findViewById(R.id.text_counter);
        mHistoryList.setOnRefreshListener(new LoadMoreAction(this));
        mHistoryList.setDivider(null);
        mHistoryList.setTranscriptMode(2);
        bottomPanel = findViewById(R.id.bottom_panel);
        messageEditor = recordEditText.getMsgContentEditText();
        subjectEditor = recordEditText.getMsgSubjectEditText();
        subjectEditor.addTextChangedListener(subjectWatcher);
        subjectLine = recordEditText.getViewLine();
        subjectEditor.setOnKeyListener(subjectKeyListener);
        messageEditor.addTextChangedListener(contentWatcher);
        // The editor's length is capped at the configured maximum.
        messageEditor.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MessageConfig.getMaxLength())});
        sendButton = recordEditText.getButtonSend();
        sendButton.setOnClickListener(this);
        // loggedIn is only a snapshot at creation; later checks call isXmppLoggedIn.
        if (MessageUtils.isNetworkAvailable(this)) {
            IXMPPScript xmppScript = MmsApp.getXmppScript();
            if (xmppScript != null) {
                try {
                    if (xmppScript.isConnected()) {
                        loggedIn = true;
                    }
                } catch (Exception e) {
                }
            }
        }
        contentResolver = getContentResolver();
        queryHandler = new ConversationQueryHandler(contentResolver);
        queryHandler.setReference(this);
        if (DebugLog.enabled) {
            debugLog("onCreate", " -->initialize() action=" + getIntent().getAction());
        }
        initialize(savedInstanceState, 0L);
        deleteButton = (ImageView) findViewById(R.id.edit_delete);
        replyButton = (ImageView) findViewById(R.id.edit_reply);
        cameraButton = recordEditText.getImageCamera();
        smileyButton = recordEditText.getImageSmiley();
        deleteLayout = (RelativeLayout) findViewById(R.id.edit_delete_layout);
        replyLayout = (RelativeLayout) findViewById(R.id.edit_replay_layout);
        contentLayout = (MyRelativeLayout) findViewById(R.id.compose_content_layout);
        contentLayout.startTime();
        emojiKeyboardLayout = (LinearLayout) findViewById(R.id.emoji_keyboard_ll);
        deleteLayout.setOnTouchListener(this);
        replyLayout.setOnTouchListener(this);
        emojiMode = SYSTEM_KEYBOARD;
        emojiKeyboardLayout.setVisibility(View.GONE);
        if (MessageUtils2.isSmsEmoji(appContext)) {
            smileyButton.setImageResource(smileyButton.isEnabled() ? R.drawable.smily_black
                    : R.drawable.smily_gray_alpha);
        } else {
            smileyButton.setImageResource(R.drawable.ic_emoji_camera_normal);
        }
        messageEditor.setOnTouchListener(new EditorFocusTouchListener(this));
        subjectEditor.setOnTouchListener(new AttachmentFocusTouchListener(this));
        Boolean subjectEnabled = MessageUtils2.isShowSubjectField(this);
        updateRecipientFlags();
        if (subjectEnabled || knownAccount) {
            subjectEditor.setVisibility(View.VISIBLE);
            subjectLine.setVisibility(View.VISIBLE);
        }
        messageEditor.setOnLongClickListener(longClickListener);
        if (mWorkingMessage.hasSubject()) {
            subjectEditor.setText(mWorkingMessage.getSubject());
        }
        editLayout = (RelativeLayout) findViewById(R.id.edit_layout);
        bottomSendLayout = (LinearLayout) findViewById(R.id.message_bottom_send_layout);
        emojiKeyboard = (EmojiKeyboard) findViewById(R.id.emoji_keyboard);
        menuClickListener = new MenuClickListener(this);
        cameraButton.setOnClickListener(new CameraClickListener(this));
        smileyButton.setOnTouchListener(new SmileyTouchListener(this));
        smileyButton.setOnClickListener(new SmileyClickListener(this));
        mMsgListAdapter.setConversation(conversation);
        ralvotoStatusReceiver = new RalvotoStatusReceiver(this);
        registerReceiver(ralvotoStatusReceiver, new IntentFilter(REFRES_UI_ACTION));
        String action = getIntent().getAction();
        if (action != null && action.equals("org.ralvoto.intent.action7.SENDTO")) {
            autoSend = getIntent().getBooleanExtra("auto_send_sms", false);
        }
        backTitle = getIntent().getStringExtra("back_title");
        loadItemCount = LOAD_ITEM_COUNT;
        MessageItem.latest = null;
        voicePlayer = VoicePlayer.getInstance(this);
        otrReceiver = new OrtReceiver(this);
        IntentFilter otrWaitIntentFilter = new IntentFilter("xmpp_receiver_broadcast");
        registerReceiver(otrReceiver, otrWaitIntentFilter);
        // The static handler is kept across instances; only its activity reference changes.
        if (sComposeMessageHandler == null) {
            sComposeMessageHandler = new ActivityHandler();
        }
        ((ActivityHandler) sComposeMessageHandler).setActivity(this);
        // A secret conversation adds encryption type 8 and checks the OTR room: not joined starts
        // a session build showing the re-build text, joined reads whether a key already exists.
        if (conversation.isSecret()) {
            mEncryptionTypeManager.addType(8);
            resolveOtrAddress();
            IXMPPScript xmppScript = MmsApp.getXmppScript();
            if (xmppScript == null) {
                MessageUtils.sendXmppRetryBroadcast(appContext);
            }
            // rebuild the encrypted session if it is not running yet
            if (xmppScript != null && otrAddress != null) {
                try {
                    Boolean isRun = xmppScript.isRoomJoined(otrAddress);
                    if (DebugLog.enabled) {
                        Log.e("otr", "checkOtrStatus-->" + isRun + ";" + otrAddress);
                    }
                    if (!isRun) {
                        buildOtrSession(xmppScript, Boolean.valueOf(true));
                        otrEstablished = null;
                    } else {
                        otrEstablished = xmppScript.hasOtrKey(otrAddress);
                        if (!otrEstablished) {
                            otrEstablished = null;
                        }
                    }
                } catch (RemoteException e) {
                }
            }
            if (mMsgControlBarLayout != null) {
                mMsgControlBarLayout.setVisibility(View.GONE);
            }
            updateOtrButtons(otrEstablished);
        }
    }

    /**
     * Ends the OTR session for the given address, or for the stored one when null. With
     * exitInstanceAction the normal title, control bar and OTR control come back. The timer is
     * cancelled, the screen finishes when the given address is the stored peer, and otrAddress is
     * cleared in every case.
     */
    void stopOtrSession(String address, Boolean exitInstanceAction) {
        IXMPPScript xmppScript = MmsApp.getXmppScript();
        if (xmppScript == null) {
            MessageUtils.sendXmppRetryBroadcast(appContext);
        }
        if (xmppScript != null) {
            try {
                if (address != null) {
                    xmppScript.endOtrSession(address);
                } else if (otrAddress != null) {
                    xmppScript.endOtrSession(otrAddress);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (exitInstanceAction) {
            updateTitle(conversation.getRecipients());
            if (mMsgControlBarLayout != null) {
                mMsgControlBarLayout.setOtrEnable(true);
                mMsgControlBarLayout.setVisibility(View.VISIBLE);
            }
            titleBar.setEncrypOtrVisible(false);
        }
        if (otrTimer != null) {
            otrTimer.cancel();
        }
        if (address != null && address.equals(otrAddress)) {
            finish();
        }
        otrAddress = null;
    }

    /**
     * Takes the control bar from the title controller and gives it the listener that starts an OTR
     * conversation with the current XMPP script (which may be null).
     */
    public void setOtrBuildConvasationListener() {
        mMsgControlBarLayout = titleController.getControlBar();
        updateOtrStatus();
        IXMPPScript xmppScript = MmsApp.getXmppScript();
        if (xmppScript == null) {
            MessageUtils.sendXmppRetryBroadcast(appContext);
        }
        mMsgControlBarLayout.setOtrBuildConversationListener(new OtrBuildListener(this, xmppScript));
    }

    /**
     * Shows the build progress dialog (re-build text when needRetry), then, with a network and a
     * script, resolves the peer and starts the session with a 60 s timeout. When no peer address
     * resolves and the control bar exists, OtrRetryRunnable is posted after 1 s.
     */
    void buildOtrSession(IXMPPScript xmppScript, Boolean needRetry) {
        if (rotationDialog == null) {
            rotationDialog = new RotationLoadDialog2(appContext);
        }
        int msgId = needRetry.booleanValue() ? R.string.em_otr_re_buliding_text : R.string.em_otr_buliding_text;
        rotationDialog.showMessageWithAction(appContext.getResources().getString(msgId), new OtrCancelListener(this));
        if (!RalvotoApi.isNetworkAvailable(appContext)) {
            Toast.makeText(appContext,
                    appContext.getResources().getString(R.string.license_title_network_error), Toast.LENGTH_LONG)
                    .show();
        } else if (xmppScript != null) {
            resolveOtrAddress();
            try {
                if (otrAddress != null) {
                    xmppScript.startOtrSession(otrAddress);
                    otrTimer.schedule(otrTimeoutTask, 60000L);
                } else if (mMsgControlBarLayout != null) {
                    mComposeMessageHandler.postDelayed(new OtrRetryRunnable(this), 1000L);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
    }

    /**
     * An e-mail recipient becomes an XMPP address from the e-mail itself; a phone number is
     * normalized and looked up for a stored JID. With no match the progress dialog is closed and a
     * failure toast shown, and otrAddress keeps its old value.
     */
    private void resolveOtrAddress() {
        String name = Conversation.stripAddress(((Contact) getCurrentRecipients().get(0)).getNumber());
        if (GuideRalvotoIdActivity.checkEmail(name)) {
            otrAddress = XmppUtils.buildJid(name, "xmpp.chat.example", null, null);
        } else {
            String number = MessageUtils.normalizePhoneNumber(appContext, name);
            ContactInfo contactInfo = ContactLookup.findByNumber(appContext, number);
            if (contactInfo != null) {
                otrAddress = XmppUtils.buildJid(contactInfo.getJid(), "xmpp.chat.example", null, null);
            } else {
                if (rotationDialog != null) {
                    rotationDialog.dismiss();
                }
                Toast.makeText(appContext,
                        appContext.getResources().getString(R.string.em_otr_bulid_conversation_fail_text),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds the OTR question list from settings: three questions that fall back to built-in
     * defaults, then a fourth and fifth only when they were saved. Only the first holder is
     * flagged true.
     */
    final List buildOtrQuestions() {
        List questionList = new ArrayList<>();
        String question1 = HomeSettings.getString2(this, "otr_message_first",
                getResources().getString(R.string.em_otr_first_default_question));
        ActivityHolder mAnswerHolderOne = new ActivityHolder(this);
        mAnswerHolderOne.setFlag(Boolean.valueOf(true));
        mAnswerHolderOne.setText(question1);
        questionList.add(mAnswerHolderOne);
        String question2 = HomeSettings.getString2(this, "otr_message_scond",
                getResources().getString(R.string.em_otr_second_default_question));
        ActivityHolder mAnswerHolderTwo = new ActivityHolder(this);
        mAnswerHolderTwo.setFlag(Boolean.valueOf(false));
        mAnswerHolderTwo.setText(question2);
        questionList.add(mAnswerHolderTwo);
        String question3 = HomeSettings.getString2(this, "otr_message_three",
                getResources().getString(R.string.em_otr_three_default_question));
        ActivityHolder mAnswerHolderThree = new ActivityHolder(this);
        mAnswerHolderThree.setFlag(Boolean.valueOf(false));
        mAnswerHolderThree.setText(question3);
        questionList.add(mAnswerHolderThree);
        String question4 = HomeSettings.getString2(this, "otr_message_four", null);
        if (question4 != null) {
            ActivityHolder mAnswerHolderFour = new ActivityHolder(this);
            mAnswerHolderFour.setFlag(Boolean.valueOf(false));
            mAnswerHolderFour.setText(question4);
            questionList.add(mAnswerHolderFour);
        }
        String question5 = HomeSettings.getString2(this, "otr_message_five", null);
        if (question5 != null) {
            ActivityHolder mAnswerHolderFive = new ActivityHolder(this);
            mAnswerHolderFive.setFlag(Boolean.valueOf(false));
            mAnswerHolderFive.setText(question5);
            questionList.add(mAnswerHolderFive);
        }
        return questionList;
    }

    /**
     * Chooses the conversation in this order: saved state, "thread_id" extra, data URI, "address"
     * extra, else a new conversation. Then it cancels failure notifications, builds the adapter
     * once, takes shared content or forwarded content, loads the draft when neither was given,
     * sets up the recipients editor and reads the keyboard configuration.
     */
    public void initialize(Bundle savedInstanceState, long originalThreadId) {
        Intent intent = getIntent();
        normalizeEmessageIntent(intent);
        mWorkingMessage = TextUtil.create(this);
        if (DebugLog.enabled) {
            debugLog("initialize", "originalThreadId=" + originalThreadId + " -->initActivityState()");
        }
        if (DebugLog.enabled) {
            debugLog("initActivityState", "bundle=" + savedInstanceState);
        }
        if (savedInstanceState != null) {
            String recipients = savedInstanceState.getString("recipients");
            if (DebugLog.enabled) {
                debugLog("initActivityState", "get mConversation by recipients " + recipients);
            }
            conversation = Conversation.get(this, ContactList.parse(recipients, true));
            Contact.addListener(this);
            exitOnSent = savedInstanceState.getBoolean("exit_on_sent", false);
            // Saved state stores recipients as the semicolon string written by
            // onSaveInstanceState.
            mWorkingMessage.readState(savedInstanceState);
        } else {
            long threadId = intent.getLongExtra("thread_id", 0L);
            if (threadId > 0L) {
                if (DebugLog.enabled) {
                    debugLog("initActivityState", "get mConversation by threadId " + threadId);
                }
                conversation = Conversation.get(this, threadId);
            } else {
                Uri intentData = intent.getData();
                if (intentData != null) {
                    if (DebugLog.enabled) {
                        debugLog("initActivityState", "get mConversation by intentData " + intentData);
                    }
                    conversation = Conversation.get(this, intentData);
                    // A data URI with no thread that is not a /conversations path is treated as a
                    // new message and resolved 300 ms later; other URIs may carry the text in a
                    // "body=" parameter.
                    if (conversation.getThreadId() == 0L && intentData.getPath() != null
                            && !intentData.getPath().startsWith("/conversations")) {
                        mIsNewMessage = true;
                        isNewAtCreate = mIsNewMessage;
                        mComposeMessageHandler.postDelayed(new ResolveIntentDataTask(this, intentData), 300L);
                    } else {
                        mWorkingMessage.setText(extractBodyParam(intentData));
                    }
                } else {
                    String address = intent.getStringExtra("address");
                    if (!TextUtils.isEmpty(address)) {
                        if (DebugLog.enabled) {
                            debugLog("initActivityState", "get mConversation by address " + address);
                        }
                        conversation = Conversation.get(this, ContactList.parse(address, true));
                    } else {
                        if (DebugLog.enabled) {
                            debugLog("initActivityState", "create new conversation");
                        }
                        conversation = Conversation.createNew(this);
                    }
                }
            }
            Contact.addListener(this);
            exitOnSent = intent.getBooleanExtra("exit_on_sent", false);
            if (intent.hasExtra("sms_body")) {
                mWorkingMessage.setText(intent.getStringExtra("sms_body"));
            }
            String subject = intent.getStringExtra("subject");
            mWorkingMessage.setSubject(subject, true);
        }
        // Only logs a warning; the re-initialization goes on.
        if (originalThreadId != 0L && originalThreadId == conversation.getThreadId()) {
            String error = "ComposeMessageActivity.initialize:  threadId didn't change from: " + originalThreadId;
            Log.e("Mms", "WARNING!!!! " + error);
        }
        cancelFailedToDeliverNotification(getIntent(), this);
        cancelFailedDownloadNotification(getIntent(), this);
        // The adapter is built only on the first call, so later calls from onNewIntent keep it.
        if (mMsgListAdapter == null) {
            updateListMargin(conversation.getRecipients());
            String highlightString = getIntent().getStringExtra("highlight");
            // The highlight matches the quoted string at a word start, ignoring case: "cat"
            // matches "Cat" in "Catalog".
            Pattern highlight = highlightString == null
                    ? null
                    : Pattern.compile("\\b" + Pattern.quote(highlightString), Pattern.CASE_INSENSITIVE);
            mMsgListAdapter = new MessageListAdapter(this, mHistoryList, highlight);
            mMsgListAdapter.setCallback(adapterCallback);
            mMsgListAdapter.setHandler(uiHandler);
            mHistoryList.setAdapter(mMsgListAdapter);
            mHistoryList.setItemsCanFocus(false);
            mHistoryList.setVisibility(View.VISIBLE);
        }

        Bundle attachments = intent.getExtras();
        int attachmentLoadStatus;
        if (attachments != null) {
            String type = intent.getType();
            String action = intent.getAction();
            if (Intent.ACTION_SEND.equals(action)) {
                if (attachments.containsKey(Intent.EXTRA_STREAM)) {
                    handleSharedStream((Uri) attachments.getParcelable(Intent.EXTRA_STREAM));
                    attachmentLoadStatus = 1;
                } else if (attachments.containsKey(Intent.EXTRA_TEXT)) {
                    mWorkingMessage.setText(attachments.getString(Intent.EXTRA_TEXT));
                    attachmentLoadStatus = 1;
                } else {
                    attachmentLoadStatus = 0;
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && attachments.containsKey(Intent.EXTRA_STREAM)) {
                PduBody attachmentBody = mWorkingMessage.getAttachments();
                ArrayList uris = attachments.getParcelableArrayList(Intent.EXTRA_STREAM);
                int totalAttachmentSize;
                if (attachmentBody != null) {
                    totalAttachmentSize = attachmentBody.size();
                } else {
                    totalAttachmentSize = 0;
                }
                int currentAttachmentSize = uris.size();
                // At most 10 attachments in total: with 7 already present and 5 shared, 3 are
                // taken and a toast says so.
                if (currentAttachmentSize + totalAttachmentSize > 10) {
                    currentAttachmentSize = Math.min(10 - totalAttachmentSize, currentAttachmentSize);
                    Toast.makeText(this, getString(R.string.em_too_many_attachments, Integer.valueOf(10),
                            Integer.valueOf(currentAttachmentSize)), Toast.LENGTH_LONG).show();
                }
                new Thread(new SendUriMessagesTask(this, currentAttachmentSize, uris, type), "addAttachment").start();
                attachmentLoadStatus = 1;
            } else {
                attachmentLoadStatus = 0;
            }
        } else {
            attachmentLoadStatus = 0;
        }
        int forwarded;
        // Forwarded content is only read when no shared content was loaded, and the draft only
        // when there was neither.
        if (attachmentLoadStatus == 0) {
            Intent forwardIntent = getIntent();
            if (!forwardIntent.getBooleanExtra("forwarded_message", false)) {
                forwarded = 0;
            } else {
                Bundle extras = forwardIntent.getExtras();
                if (extras != null) {
                    forwardUris = (ArrayList) extras.get("uri_list");
                    forwardText = (String) extras.get("body");
                    attachmentPath = (String) extras.get("attchmentPath");
                }
                // A single attachment path wins over the URI list; an empty list falls back to the
                // "sms_body" text.
                if (!TextUtils.isEmpty(attachmentPath)) {
                    Uri attchmentUri = Uri.fromFile(new File(attachmentPath));
                    mComposeMessageHandler.postDelayed(new DeleteUriTask(this, attchmentUri), 100L);
                } else if (forwardUris.size() > 0) {
                    mWorkingMessage = TextUtil.create(this);
                    new Thread(new LoadAttachmentsTask(this)).start();
                } else {
                    mWorkingMessage.setText(forwardIntent.getStringExtra("sms_body"));
                }
                if (forwardUris != null && forwardUris.size() == 0 && forwardText != null
                        && forwardText.length() > 0) {
                    mWorkingMessage.setText(MessageUtils.removeEmojiSpreadLink(forwardText));
                }
                // The history cursor is cleared, so the forward screen shows no old messages.
                mMsgListAdapter.changeCursor(null);
                forwarded = 1;
            }
            if (forwarded == 0) {
                if (DebugLog.enabled) {
                    debugLog("initialize", " -->loadDraft()");
                }
                loadDraft();
            }
        } else {
            forwarded = 0;
        }

        mWorkingMessage.setConversation(conversation);
        // Both branches hide the editor first; only a new or multi-recipient conversation then
        // sets it up again and asks for the soft keyboard.
        if (conversation.getThreadId() > 0L && conversation.getRecipients().size() <= 1) {
            recipientsLayout.hideRecipientEditor();
        } else {
            recipientsLayout.hideRecipientEditor();
            recipientsLayout.initRecipientsEditor();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        updateSendButtonState();
        drawBottomPanel();

        Configuration config = getResources().getConfiguration();
        isKeyboardOpen = config.keyboardHidden == Configuration.KEYBOARDHIDDEN_NO;
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isKeyboardOpen) {
            if (mRecipientsEditor != null) {
                mRecipientsEditor.setFocusableInTouchMode(true);
            }
            messageEditor.setFocusableInTouchMode(true);
        } else {
            if (mRecipientsEditor != null) {
                mRecipientsEditor.setFocusable(false);
            }
            messageEditor.setFocusable(false);
        }

        // After a forward the recipients editor gets focus so a recipient can be typed first.
        if (forwarded != 0 && recipientsLayout.isRecipientsEditorVisible()) {
            mRecipientsEditor.requestFocus();
        }
    }

    /**
     * Rewrites an "emessageto:" URI whose value does not start with "+": the 11-character prefix
     * is removed, the rest is split on "/" and parts[0] and parts[1] are formatted into a phone
     * number.
     */
    private void normalizeEmessageIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            String s = uri.toString();
            if (s.startsWith("emessageto:")) {
                String splitString = s.substring(11);
                if (!splitString.startsWith("+")) {
                    String[] parts = splitString.split("/");
                    intent.setData(Uri.parse("emessageto:" + XmppUtils.formatPhoneNumber(appContext, parts[0], parts[1])));
                }
            }
        }
    }

    /**
     * Reuses the screen for a new intent. A thread id always counts as a different conversation;
     * without one, a new-message screen checks whether the intent data matches the current
     * conversation. When different, the draft is saved and initialize runs again with the old
     * thread id. Outside secret mode the title and camera are restored; in secret mode encryption
     * types 2, 4, 1 and 32 are removed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (DebugLog.enabled) {
            debugLog("onNewIntent", ".............");
        }
        setIntent(intent);
        long oldThreadId = conversation.getThreadId();
        long threadId = intent.getLongExtra("thread_id", 0L);
        Uri intentData = intent.getData();
        normalizeEmessageIntent(intent);
        Conversation newConversation;
        boolean equalConversation;
        if (threadId > 0L) {
            newConversation = Conversation.get(this, threadId);
            equalConversation = false;
        } else {
            if (conversation.getThreadId() == 0L) {
                mWorkingMessage.syncDraft();
                equalConversation = conversation.matches(intentData);
            } else {
                equalConversation = false;
            }
            if (!equalConversation) {
                newConversation = Conversation.get(this, intentData);
            } else {
                newConversation = null;
            }
        }
        if (newConversation != null) {
            newConversation.setInForeground(true);
            // A conversation counts as the same only when the thread id and equals both agree.
            equalConversation = newConversation.getThreadId() == conversation.getThreadId()
                    && newConversation.equals(conversation);
        }
        if (!equalConversation) {
            saveDraft();
            initialize(null, oldThreadId);
            updateRecipientFlags();
            loadMessageContent();
        }
        if (!conversation.isSecret()) {
            updateTitle(conversation.getRecipients());
            cameraButton.setEnabled(true);
            cameraButton.setImageResource(R.drawable.camera_selector);
            if (titleBar != null) {
                titleBar.setEncrypOtrVisible(false);
            }
        } else {
            mEncryptionTypeManager.removeType(2);
            mEncryptionTypeManager.removeType(4);
            mEncryptionTypeManager.removeType(1);
            mEncryptionTypeManager.removeType(32);
        }
    }

    /**
     * A discarded message is restored when it still has content. An empty one with the recipients
     * editor shown sends the user back to the conversation list; otherwise the draft is loaded
     * again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (DebugLog.enabled) {
            debugLog("onRestart", ".............");
        }
        if (mWorkingMessage.isDiscarded()) {
            if (DebugLog.enabled) {
                debugLog("onRestart", "mWorkingMessage.isDiscarded()=true");
            }
            if (mWorkingMessage.isWorthSaving()) {
                if (DebugLog.enabled) {
                    debugLog("onRestart", "-->mWorkingMessage.unDiscard()");
                }
                mWorkingMessage.unDiscard();
            } else if (recipientsLayout.isRecipientsEditorVisible()) {
                if (DebugLog.enabled) {
                    debugLog("onRestart", "-->goToConversationList()");
                }
                finish();
                startActivity(new Intent(this, RalvotoMessage.class));
            } else {
                loadDraft();
                if (DebugLog.enabled) {
                    debugLog("onRestart", "-mConversation=" + conversation);
                }
                mWorkingMessage.setConversation(conversation);
            }
        }
    }

    /**
     * Every start reloads history and draft: focus goes to the recipients editor only when it is
     * shown, empty and the message editor is not focused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        conversation.setInForeground(true);
        if (DebugLog.enabled) {
            debugLog("onStart", " ------------>loadMessageContent()");
        }
        if (isKeyboardOpen) {
            if (recipientsLayout.isRecipientsEditorVisible() && TextUtils.isEmpty(mRecipientsEditor.getText())
                    && !messageEditor.isFocused()) {
                mRecipientsEditor.requestFocus();
            } else {
                messageEditor.requestFocus();
            }
        }
        loadMessageContent();
        pickingRecipient = false;
        loadDraft();
        mWorkingMessage.syncDraft();
        titleController.hideContacts();
        updateTitle(conversation.getRecipients());
    }

    private void updateRecipientFlags() {
        ContactList contactList = getCurrentRecipients();
        if (contactList != null && contactList.size() == 1) {
            knownAccount = MessageUtils2.isKnownAccount(((Contact) contactList.get(0)).getNumber());
            hideComposer = MessageUtils2.isSystemAddress(((Contact) contactList.get(0)).getNumber());
        } else {
            knownAccount = false;
            hideComposer = false;
        }
    }

    public void loadMessageContent() {
        if (DebugLog.enabled) {
            debugLog("loadMessageContent", " ------------>startMsgListQuery()");
        }
        startMsgListQuery(false);
        updateSendFailedStatus();
        drawBottomPanel();
    }

    /**
     * Runs the failed-send status update on its own thread, only for a saved thread.
     */
    final void updateSendFailedStatus() {
        long threadId = conversation.getThreadId();
        if (threadId > 0L) {
            new Thread(new UpdateSendFailedTask(this, threadId), "updateSendFailedNotification").start();
        }
    }

    /**
     * Recipients are saved as a semicolon string for ContactList.parse in initialize; exitOnSent
     * is only stored when true.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("recipients", getRecipients().toSemicolonString());
        mWorkingMessage.saveState(outState);
        if (exitOnSent) {
            outState.putBoolean("exit_on_sent", exitOnSent);
        }
    }

    /**
     * On API 19 and later, getDefaultSmsPackage is called by reflection (a static method, so the
     * receiver passed to invoke is ignored); if another package is the default, the system prompt
     * to change it is opened once. A pending selection mode is left, the contact listener added
     * back and the title redrawn after 100 ms.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (DebugLog.enabled) {
            debugLog("onResume", " ");
        }
        if (Build.VERSION.SDK_INT > 18 && !defaultSmsChecked) {
            String myPackageName = getPackageName();
            String defaultSmsApp = "";
            try {
                defaultSmsApp = (String) Telephony.Sms.class.getMethod("getDefaultSmsPackage", Context.class)
                        .invoke("", this);
                if (defaultSmsApp == null) {
                    defaultSmsChecked = true;
                }
                Log.d("aaa", "defaultPackage=" + defaultSmsApp);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (defaultSmsApp != null && !defaultSmsApp.equals(myPackageName)) {
                defaultSmsChecked = true;
                Intent dialogIntent = new Intent("android.provider.Telephony.ACTION_CHANGE_DEFAULT");
                dialogIntent.putExtra("package", myPackageName);
                Log.d("aaa", "myPackageName=" + myPackageName + " -->startActivity(intent);");
                startActivity(dialogIntent);
            }
        }
        if (editMode) {
            editMode = false;
            mHistoryList.setTranscriptMode(2);
            mMsgListAdapter.setEditMode(false);
            mMsgListAdapter.notifyDataSetChanged();
            updateUI(false);
        }
        Contact.addListener(this);
        uiHandler.postDelayed(new UpdateTitleTask(this), 100L);
    }

    /**
     * Dismisses open popups and menus of visible list items; the contact listener removed here is
     * added back in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (bottomDialog != null) {
            bottomDialog.dismiss();
            bottomDialog = null;
        }
        if (attachmentPopup != null) {
            attachmentPopup.dismiss();
            attachmentPopup = null;
        }
        if (editPopup != null) {
            editPopup.dismiss();
            editPopup = null;
        }
        int count = mHistoryList.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = mHistoryList.getChildAt(i);
            if (v instanceof MessageListItem) {
                ((MessageListItem) v).dissmiss_popup();
            }
        }
        Contact.removeListener(this);
    }

    /**
     * Saves the draft on every stop; the adapter cursor is released unless the screen started as a
     * new message.
     */
    @Override
    protected void onStop() {
        super.onStop();
        conversation.setInForeground(false);
        if (mMsgListAdapter != null && !isNewAtCreate) {
            mMsgListAdapter.changeCursor(null);
        }
        saveDraft();
        titleBar.cancelAnim();
    }

    /**
     * Unregisters both receivers, releases the voice player and clears the static adapter
     * selections and pending download list. The static handler is set to null even though onCreate
     * only creates it when missing.
     */
    @Override
    protected void onDestroy() {
        if (DebugLog.enabled) {
            DebugLog.log("ComposeMessageActivity", this + " enter onDestroy ");
        }
        if (ralvotoStatusReceiver != null) {
            unregisterReceiver(ralvotoStatusReceiver);
            ralvotoStatusReceiver = null;
        }
        contentLayout.cancelTime();
        MessageItem.latest = null;
        sComposeMessageHandler = null;
        if (DownloadTracker.getPending() != null) {
            DownloadTracker.getPending().clear();
        }
        voicePlayer.release();
        if (rotationDialog != null) {
            rotationDialog.dismiss();
        }
        if (otrReceiver != null) {
            unregisterReceiver(otrReceiver);
        }
        MessageListAdapter.pendingCheckedStates.clear();
        otrAddress = null;
        super.onDestroy();
        if (DebugLog.enabled) {
            DebugLog.log("ComposeMessageActivity", this + " end onDestroy ");
        }
        MessageListAdapter.protectedUris.clear();
        MessageListAdapter.selectedIds.clear();
        MessageListAdapter.excludedIds.clear();
        if (mMsgListAdapter != null) {
            mMsgListAdapter.changeCursor(null);
        }
    }

    /**
     * Any touch or key marks the conversation read once needsReload is set.
     */
    @Override
    public void onUserInteraction() {
        markReadIfFocused();
    }

    /**
     * autoSend is consumed on the first focus so a SENDTO intent sends at most once.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            markReadIfFocused();
            if (autoSend) {
                autoSend = false;
                if (canSend()) {
                    confirmSendMessage(false);
                }
            }
        }
    }

    /**
     * Back first closes the emoji panel. After that an empty message simply finishes; when the
     * typed recipients are all invalid a discard dialog asks first; otherwise the draft-saved
     * toast is enabled and the screen finishes (the draft itself is saved in onStop). Enter and
     * D-pad centre send when canSend allows. Delete on a focused history row asks to delete that
     * message.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (emojiKeyboardLayout.getVisibility() == View.VISIBLE) {
                    emojiKeyboardLayout.setVisibility(View.GONE);
                    if (MessageUtils2.isSmsEmoji(appContext)) {
                        emojiMode = SYSTEM_KEYBOARD;
                        smileyButton.setImageResource(smileyButton.isEnabled() ? R.drawable.smily_black
                                : R.drawable.smily_gray_alpha);
                    }
                    return true;
                }
                Runnable runnable = new FinishActivityTask(this);
                if (!mWorkingMessage.isWorthSaving()) {
                    runnable.run();
                    return true;
                }
                if (recipientsLayout.isRecipientsEditorVisible()
                        && !mRecipientsEditor.hasValidRecipient(mWorkingMessage.isMmsMode())) {
                    DiscardClickListener listener = new DiscardClickListener(this);
                    DialogUtil.showDialog(appContext, R.string.em_discard_message,
                            R.string.em_discard_message_reason, R.string.cancel_button, null, R.string.em_yes,
                            listener);
                    return true;
                }
                showDraftSavedToast = true;
                runnable.run();
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (canSend()) {
                    confirmAndSend();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DEL:
                if (mMsgListAdapter != null && mHistoryList.isFocused()) {
                    Cursor cursor;
                    try {
                        cursor = (Cursor) mHistoryList.getSelectedItem();
                    } catch (ClassCastException e) {
                        Log.e("ComposeMessageActivity", "Unexpected ClassCastException.", e);
                        return super.onKeyDown(keyCode, event);
                    }
                    if (cursor != null) {
                        // Lock flag, id and type are read from fixed column positions of the list
                        // projection.
                        boolean locked = cursor.getInt(20) != 0;
                        DeleteMessageDialogListener listener = new DeleteMessageDialogListener(this,
                                cursor.getLong(1), cursor.getString(0), locked);
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(locked ? R.string.em_confirm_dialog_locked_title
                                : R.string.em_confirm_dialog_title);
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.setCancelable(true);
                        builder.setMessage(locked ? R.string.em_confirm_delete_locked_message
                                : R.string.em_confirm_delete_message);
                        builder.setPositiveButton(R.string.em_delete, listener);
                        builder.setNegativeButton(R.string.em_no, null);
                        builder.show();
                        cursor.close();
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onAttachmentChanged() {
        runOnUiThread(new RefreshSendButtonTask(this));
    }

    @Override
    public void onProtocolChanged(boolean mms) {
        runOnUiThread(new CharCountVisibilityTask(this, mms));
    }

    @Override
    public void onPreMessageSent() {
        runOnUiThread(preSentRunnable);
    }

    @Override
    public void onMessageSent() {
        if (DebugLog.enabled) {
            DebugLog.log("ComposeMessageActivity", "onMessageSent, adapter count: " + mMsgListAdapter.getCount());
        }
        // The sending state is cleared on the UI thread only when the list is still empty.
        if (mMsgListAdapter.getCount() == 0) {
            runOnUiThread(new ClearSendingTask(this));
        }
    }

    @Override
    public void onMaxPendingMessagesReached() {
        // The draft is saved before the toast so the unsent text is kept.
        saveDraft();
        runOnUiThread(new TooManyUnsentMmsToast(this));
    }

    @Override
    public void onAttachmentError(int error) {
        runOnUiThread(new MessageSentTask(this, error));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The working message is saved first when needed, so results that replace or change it start
     * from stored state. Picked recipients update the conversation, and a contact binding renames
     * the recipient. The switch then attaches media, reads picker results and completes the
     * password and PGP flows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        waitingForSubActivity = false;
        if (mWorkingMessage.needsSave()) {
            mWorkingMessage.saveNow();
        }
        if (requestCode == REQUEST_CODE_PICK) {
            mWorkingMessage.updateConversation(conversation);
        }
        if (requestCode == BIND_NUM_TO_CONTACT) {
            Contact contact = (Contact) conversation.getRecipients().get(0);
            String number = ((Contact) conversation.getRecipients().get(0)).getNumber();
            String titleC = GuideRalvotoIdActivity.checkEmail(number) ? ContactHelper.getDisplayNameByEmail(this, number)
                    : MessageUtils2.getDisplayName(this, number);
            if (!MessageUtils2.isKnownAccount(number)) {
                contact.setName(titleC);
            }
            updateTitle(conversation.getRecipients());
        }
        // camera results need RESULT_OK, all other results only need data
        boolean handleResult = requestCode == REQUEST_CODE_TAKE_PICTURE || requestCode == REQUEST_CODE_TAKE_VIDEO
                ? resultCode == RESULT_OK : data != null;
        if (handleResult) {
            switch (requestCode) {
                case REQUEST_CODE_ATTACH_IMAGE:
                    attachImage(data.getData());
                    break;
                case REQUEST_CODE_TAKE_PICTURE:
                    try {
                        Date day = new Date();
                        attachImage(TempFileProvider.moveTempPhoto(".jpg",
                                new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(day), this));
                    } catch (Exception e) {
                    }
                    break;
                case REQUEST_CODE_ATTACH_VIDEO:
                case REQUEST_CODE_TAKE_VIDEO:
                    // On API 18 and later, except the listed model, the recorded video is moved
                    // from the temporary file; otherwise its path is read from the "_data" column
                    // of the returned URI.
                    if (Build.VERSION.SDK_INT >= 18 && !Build.MODEL.equals(TAKE_VIDEO_ERROR_MODEL)) {
                        Date date = new Date();
                        Uri uri = TempFileProvider.moveTempVideo(".3gp",
                                new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(date), this);
                        if (uri != null) {
                            MessageUtils.insertFileSpan(this, uri.getPath(), messageEditor);
                        }
                        break;
                    }
                    if (data != null && data.getData() != null) {
                        ContentResolver cr = appContext.getContentResolver();
                        Cursor c = SqliteWrapper.query(appContext, cr, data.getData(), null, null, null, null);
                        if (c != null) {
                            try {
                                if (c.moveToFirst()) {
                                    MessageUtils.insertFileSpan(this, c.getString(c.getColumnIndexOrThrow("_data")),
                                            messageEditor);
                                }
                            } catch (IndexOutOfBoundsException e) {
                            } finally {
                                c.close();
                            }
                        }
                    }
                    break;
                case REQUEST_CODE_ATTACH_SOUND: {
                    Uri uri = (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    // Picking the default ringtone entry adds no attachment.
                    if (!Settings.System.DEFAULT_RINGTONE_URI.equals(uri)) {
                        addAudioAttachment(uri);
                    }
                    break;
                }
                case REQUEST_CODE_RECORD_SOUND:
                    addAudioAttachment(data.getData());
                    break;
                case REQUEST_CODE_CREATE_SLIDESHOW:
                    if (data != null) {
                        TextUtil temp = TextUtil.fromUri(this, data.getData());
                        if (temp != null) {
                            mWorkingMessage = temp;
                            mWorkingMessage.setConversation(conversation);
                            updateSendButtonState();
                        }
                    }
                    break;
                case REQUEST_CODE_ECM_EXIT_DIALOG:
                    if (data.getBooleanExtra("exit_ecm_result", false)) {
                        sendMessage();
                    }
                    break;
                case REQUEST_CODE_ADD_CONTACT:
                    if (addContactIntent != null) {
                        String address = addContactIntent.getStringExtra("email");
                        if (address == null) {
                            address = addContactIntent.getStringExtra("phone");
                        }
                        if (address != null) {
                            Contact contact = Contact.getContact(address, false);
                            if (contact != null) {
                                contact.refresh();
                            }
                        }
                    }
                    break;
                case REQUEST_CODE_PICK:
                    if (data != null) {
                        processPickResult(data);
                    }
                    break;
                case REQUEST_FILE_SELECT_CODE: {
                    ArrayList<String> pathes = data.getStringArrayListExtra("pathes");
                    ArrayList<String> pathesUri = data.getStringArrayListExtra("uri_pathes");
                    // Image URIs win: when "uri_pathes" has entries, the "pathes" list is not
                    // read.
                    if (pathesUri != null && pathesUri.size() != 0) {
                        for (int i = 0; i < pathesUri.size(); i++) {
                            attachImage(Uri.parse(pathesUri.get(i)));
                        }
                        break;
                    }
                    for (int i = 0; i < pathes.size(); i++) {
                        MessageUtils.insertFileSpan(this, pathes.get(i), messageEditor);
                    }
                    break;
                }
                case PASSWORD_CIPHER_RESULT: {
                    String pwd = data.getStringExtra("password");
                    if (pwd != null) {
                        // Only the password's hashCode is stored; PASSWORD_INPUT compares against
                        // this value, and a stored 0 means no password was set (see
                        // startSecretActivity).
                        HomeSettings.putInt2(appContext, "secret_message_key", pwd.hashCode());
                        Conversation.setSecretMode(true, this);
                        // A pending message to mark takes priority; the secret callback only runs
                        // when none is waiting.
                        if (secretMsgId > 0L) {
                            markAsSecret(secretMsgId, secretSmsId, secretBody);
                            secretMsgId = 0L;
                            secretSmsId = 0L;
                            secretBody = null;
                            break;
                        }
                        if (secretCallback != null) {
                            secretCallback.onCallback();
                        }
                    }
                    break;
                }
                case PASSWORD_INPUT_RESULT:
                    if (data.getBooleanExtra("verify_result", false)) {
                        Conversation.setSecretMode(true, this);
                        if (secretMsgId > 0L) {
                            markAsSecret(secretMsgId, secretSmsId, secretBody);
                            secretMsgId = 0L;
                            secretSmsId = 0L;
                            secretBody = null;
                            break;
                        }
                        if (secretCallback != null) {
                            secretCallback.onCallback();
                        }
                    }
                    break;
                case PGP_PASSWORD_INPUT_RESULT: {
                    String pwd = data.getStringExtra("my_password");
                    String msgUri = data.getStringExtra("messageUri");
                    if (pgpCallbacks.get(msgUri) != null) {
                        ((StringCallback) pgpCallbacks.get(msgUri)).onResult(pwd);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Encrypts one stored e-message with the app's secret and public keys and marks it private
     * with an encrypted snippet. Returns false when the id is not positive, the body is null or
     * either key is missing. With an SMS id, a stored body that decodes to plain text replaces the
     * given body; otherwise the SMS row is rewritten with an encrypted placeholder.
     */
    public boolean markAsSecret(long msgId, long smsId, String secretBody) {
        boolean ret = false;
        if (msgId <= 0L || secretBody == null) {
            return ret;
        }
        String secretMd5 = MmsApp.getSecretKey();
        String deviceId = MmsApp.getPublicKey();
        if (deviceId == null || secretMd5 == null) {
            return ret;
        }
        if (smsId > 0L) {
            String plainSmsText = XmppUtils.parseSecretText(XmppUtils.decryptWithDefaultKey(secretBody));
            if (plainSmsText != null && !plainSmsText.equals("SECRET")) {
                secretBody = plainSmsText;
            } else {
                ContentValues values = new ContentValues();
                values.put("body", XmppUtils.encryptWithDefaultKey(XmppUtils.buildSecretPlaceholder(secretBody)));
                appContext.getContentResolver().update(SmsUris.CONTENT_URI, values, "_id = " + smsId, null);
            }
        }
        ContentValues values = new ContentValues();
        values.put("body", XmppUtils.encryptSecret(secretMd5, secretBody, deviceId));
        values.put("privacy", Integer.valueOf(1));
        values.put("sms_snippet", appContext.getResources().getString(R.string.em_encrypted_scret_text));
        appContext.getContentResolver().update(EmessageContract.CONTENT_URI, values, "_id = " + msgId, null);
        ret = true;
        return ret;
    }

    /** Result of adding an attachment (0 is success); a failure is shown. */
    void updateSendResult(int result) {
        showAttachError(result, R.string.em_type_picture);
        updateSendButtonState();
    }

    /** Adds the picked numbers or e-mail addresses to the recipients. */
    void addRecipients(String[] addresses) {
        if (addresses != null) {
            for (int i = 0; i < addresses.length; i++) {
                populatePickResult(addresses[i]);
            }
        }
    }

    public Conversation getConversation() {
        return conversation;
    }

    void onPickerDismissed() {
        pickingRecipient = false;
    }

    /**
     * Status 0 means success and shows nothing; other codes are shown on the UI thread with the
     * media type name.
     */
    private void showAttachError(int status, int resId) {
        if (status != 0) {
            runOnUiThread(new ResizeErrorTask(this, resId, status));
        }
    }

    /**
     * Adds a picture attachment and appends its span on a new line at the end of the editor.
     * Results -4 and -2 do not add a span; the image goes to resizeAttachment and fileCallback
     * finishes the job. Other non-zero results are reported through showAttachError.
     */
    private void attachImage(Uri uri) {
        int result = mWorkingMessage.addAttachment(1, uri, true);
        if (result != -4 && result != -2) {
            if (emojiKeyboardLayout != null) {
                emojiKeyboardLayout.setVisibility(View.GONE);
            }
            skipTextChange = true;
            SpannableString pictureText = MessageUtils.buildImageSpan(this, uri);
            if (pictureText != null) {
                Editable editable = messageEditor.getText();
                if (editable.length() != 0) {
                    editable.append("\n");
                }
                editable.insert(editable.length(), pictureText);
                messageEditor.setSelection(editable.length());
            }
            showAttachError(result, R.string.em_type_picture);
        } else {
            RecipientValidator.resizeAttachment(this, uri, mComposeMessageHandler, fileCallback);
        }
    }

    /**
     * Scales by w / width on both axes, so the aspect ratio is kept: a 1000x500 bitmap with w =
     * 720 becomes 720x360. Any failure, including an OutOfMemoryError, returns null.
     */
    public Drawable resizeImage(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = (float) w / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        BitmapDrawable result = null;
        Bitmap newbm;
        try {
            newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        } catch (Exception e) {
            return result;
        } catch (Throwable e) {
            return result;
        }
        result = new BitmapDrawable(newbm);
        return result;
    }

    private void showVideoAttachment(Uri uri) {
        if (uri != null) {
            // Video attachments are added as type 2; a null URI is ignored.
            showAttachError(mWorkingMessage.addAttachment(2, uri, true), R.string.em_type_video);
        }
    }

    private void addAudioAttachment(Uri uri) {
        // Audio is added as type 3 with false as the last argument, unlike pictures and video.
        showAttachError(mWorkingMessage.addAttachment(3, uri, false), R.string.em_type_audio);
    }

    /**
     * Copies the working message's text and subject into the editors. For system addresses the
     * whole panel is hidden instead. An empty subject hides the subject row unless the subject
     * setting is on or the recipient is a known account.
     */
    final void drawBottomPanel() {
        if (hideComposer) {
            bottomPanel.setVisibility(View.GONE);
        } else {
            bottomPanel.setVisibility(View.VISIBLE);
            CharSequence text = mWorkingMessage.getText();
            CharSequence subject = mWorkingMessage.getSubject();
            if (DebugLog.enabled) {
                debugLog("drawBottomPanel", "text=" + text + " subject=" + subject);
            }
            if (text != null) {
                messageEditor.setTextKeepState(text);
            } else {
                messageEditor.setText("");
            }
            boolean subjectshow = MessageUtils2.isShowSubjectField(this);
            if (!TextUtils.isEmpty(subject)) {
                subjectEditor.setTextKeepState(subject);
                subjectEditor.setVisibility(View.VISIBLE);
                subjectLine.setVisibility(View.VISIBLE);
            } else {
                subjectEditor.setText("");
                if (!subjectshow && !knownAccount) {
                    subjectEditor.setVisibility(View.GONE);
                    subjectLine.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The title tap opens OTR authentication when the room is joined and access is allowed
     * (otrMode 1), marks the connection unlicensed when access is denied, and builds a session
     * when the room is not joined. Other buttons open the delete menu, forward the first checked
     * message, send and scroll to the end, go back to MessageActivity, end OTR or leave selection
     * mode, and open the contact picker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title:
                if (!editMode) {
                    IXMPPScript xmppScript = MmsApp.getXmppScript();
                    if (xmppScript == null) {
                        MessageUtils.sendXmppRetryBroadcast(appContext);
                    }
                    if (xmppScript != null) {
                        if (otrAddress == null) {
                            resolveOtrAddress();
                        }
                        if (otrAddress != null) {
                            try {
                                if (xmppScript.isRoomJoined(otrAddress)) {
                                    ConnectionSettings.getInstance(appContext);
                                    if (ConnectionSettings.checkAccess()) {
                                        String address = otrAddress;
                                        otrMode = 1;
                                        if (mMsgControlBarLayout != null) {
                                            mMsgControlBarLayout.setVisibility(View.GONE);
                                        }
                                        if (!RalvotoApi.isNetworkAvailable(appContext)) {
                                            Toast.makeText(appContext,
                                                    appContext.getResources()
                                                            .getString(R.string.license_title_network_error),
                                                    Toast.LENGTH_LONG).show();
                                            break;
                                        }
                                        IXMPPScript answerScript = MmsApp.getXmppScript();
                                        if (answerScript == null) {
                                            MessageUtils.sendXmppRetryBroadcast(appContext);
                                        }
                                        if (otrAuthDialog == null) {
                                            otrAuthDialog = new OtrAuthDialog(appContext, true);
                                        }
                                        otrSendAdapter = new OtrSendDialogAdapter(this, buildOtrQuestions());
                                        otrAuthDialog.showAuthList(otrSendAdapter,
                                                new SendAnswerClickListener(this, answerScript, address),
                                                new DismissDialogClickListener(this),
                                                new SelectItemClickListener(this));
                                        break;
                                    }
                                    ConnectionSettings.getInstance(appContext).setLicensed(false);
                                    break;
                                }
                                buildOtrSession(xmppScript, Boolean.valueOf(true));
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            case R.id.edit_delete_layout:
                if (MessageListAdapter.checkedIds.size() == mMsgListAdapter.getCount()) {
                    new IosLikeBottomPopupMenu(this, editMenuAllIds, menuClickListener, 0xFFFF0000).show();
                    break;
                }
                new IosLikeBottomPopupMenu(this, editMenuPartialIds, menuClickListener, 0xFFFF0000).show();
                break;
            case R.id.edit_replay_layout:
                if (MessageListAdapter.checkedIds.size() > 0) {
                    forwardMessage((MessageItem) MessageListAdapter.checkedIds.get(0));
                }
                break;
            case R.id.send_button:
                if (canSend()) {
                    confirmSendMessage(false);
                    mHistoryList.setTranscriptMode(2);
                    if (mHistoryList.getAdapter() != null && mHistoryList.getAdapter().getCount() > 1) {
                        mHistoryList.setSelection(mHistoryList.getAdapter().getCount() - 1);
                    }
                }
                if (contentLayout != null) {
                    contentLayout.startTime();
                }
                break;
            case R.id.buttonLeft:
                if (editMode) {
                    new IosLikeBottomPopupMenu(this, editMenuAllIds, menuClickListener, 0xFFFF0000).show();
                    break;
                }
                try {
                    startActivity(new Intent(getApplicationContext(), MessageActivity.class));
                    Intent intent = new Intent("ralvoto_message7_update_tabhost_page");
                    // Page 0 is requested when the back label equals the favourites label, page 1
                    // for any other or missing label.
                    intent.putExtra("page", backTitle == null
                            || !backTitle.equals(getResources().getString(R.string.ed_favorites)) ? 1 : 0);
                    intent.putExtra("force", true);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
                break;
            case R.id.buttonRight: {
                String title = titleBar.getRightButton().getText().toString();
                // Abort ends OTR without restoring the controls and then asks to delete the whole
                // thread.
                if (getString(R.string.em_otr_title_abort).equals(title)) {
                    stopOtrSession(otrAddress, Boolean.valueOf(false));
                    RalvotoMessage.confirmDeleteThread(conversation.getThreadId(), RalvotoMessage.mQueryHandler);
                    break;
                }
                if (editMode && getString(R.string.em_cancel).equals(title)) {
                    if (conversation.isSecret()) {
                        updateOtrButtons(otrEstablished);
                        editLayout.setVisibility(View.GONE);
                        bottomSendLayout.setVisibility(View.VISIBLE);
                        titleBar.setArrowLeftVisible(View.VISIBLE);
                        if (backTitle != null) {
                            titleBar.enableLeftButton(true, backTitle, this);
                        } else {
                            titleBar.enableLeftButton(true, getResources().getString(R.string.em_message_title), this);
                        }
                    } else {
                        updateUI(false);
                    }
                    editMode = false;
                    mHistoryList.setTranscriptMode(2);
                    mMsgListAdapter.setEditMode(false);
                    mMsgListAdapter.notifyDataSetChanged();
                    break;
                }
                titleController.onRightButtonClick();
                break;
            }
            case R.id.recipients_picker: {
                pickingRecipient = true;
                Intent intent = new Intent("org.ralvoto.messages.contactlist.PICK_UP");
                intent.putExtra("hide_title", true);
                startActivityForResult(intent, REQUEST_CODE_PICK);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Always builds a new dialog and replaces the old reference.
     */
    final void createLoadDialog() {
        loadDialog = new NewRotationLoadDialog(appContext);
    }

    final void dismissLoadDialog() {
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    /**
     * Starts one delete thread per checked message; items without a URI are skipped. Selection
     * mode ends in the adapter right away, before the deletes finish.
     */
    public void deleteMessageItem() {
        int selectedAmount = MessageListAdapter.checkedIds.size();
        for (int i = 0; i < selectedAmount; i++) {
            MessageItem item = (MessageItem) MessageListAdapter.checkedIds.get(i);
            Uri deleteUri = item.uri;
            IXMPPScript xmppScript = MmsApp.getXmppScript();
            if (deleteUri != null) {
                new Thread(new DeleteMessageTask(this, item, xmppScript, deleteUri)).start();
            }
        }
        mHistoryList.setTranscriptMode(2);
        mMsgListAdapter.setEditMode(false);
    }

    /**
     * Reads the picked contact's phone numbers and e-mails. With more than one, a menu is built as
     * [display name of the first, numbers..., e-mails..., separator, cancel]: two phones and one
     * e-mail give six entries. With one or none, the number and the first e-mail found are added
     * directly.
     */
    private void processPickResult(Intent data) {
        String number = null;
        String idString;
        if (data != null) {
            idString = data.getStringExtra("contact_id");
        } else {
            idString = null;
        }
        if (idString != null) {
            List listEmail = MessageUtils.getContactEmails(appContext, idString);
            Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    "contact_id = ?", new String[]{idString}, null);
            int cursorCount = c.getCount() + listEmail.size();
            if (cursorCount > 1) {
                String[] temItems = new String[cursorCount + 3];
                int i = 1;
                while (c.moveToNext()) {
                    temItems[i] = c.getString(c.getColumnIndex("data1"));
                    i++;
                }
                for (int j = 0; j < listEmail.size(); j++) {
                    temItems[i] = (String) listEmail.get(j);
                    i++;
                }
                temItems[0] = Contact.getContact(temItems[1], true).getDisplayName();
                temItems[cursorCount + 1] = appContext.getResources().getString(R.string.transparent_separator);
                temItems[cursorCount + 2] = appContext.getResources().getString(R.string.em_cancel);
                try {
                    if (!c.isClosed()) {
                        c.close();
                    }
                } catch (Exception ex) {
                    if (DebugLog.enabled) {
                        debugLog("processPickResult", "Exception e=" + ex.getMessage());
                    }
                }
                PickResultClickListener onClickListener = new PickResultClickListener(this, cursorCount, temItems);
                IosLikeBottomPopupMenu bottomMenu = new IosLikeBottomPopupMenu(this, temItems, onClickListener);
                bottomMenu.setTitleColor(R.color.ios7_bottom_popup_title);
                bottomMenu.show(new DialogDismissListener(this));
                pickingRecipient = true;
            } else {
                while (c.moveToNext()) {
                    number = c.getString(c.getColumnIndex("data1"));
                }
                try {
                    if (!c.isClosed()) {
                        c.close();
                    }
                } catch (Exception ex) {
                    if (DebugLog.enabled) {
                        debugLog("processPickResult", "Exception e=" + ex.getMessage());
                    }
                }
                if (!TextUtils.isEmpty(number)) {
                    populatePickResult(number);
                }
                if (listEmail.size() > 0) {
                    populatePickResult((String) listEmail.get(0));
                }
            }
        }
    }

    /**
     * Spaces are removed before the address is added; the conversation is reset and the recipient
     * added on a worker thread.
     */
    void populatePickResult(String phonenumber) {
        if (phonenumber != null) {
            if (DebugLog.enabled) {
                debugLog("populatePickResult", "phoneNumber=" + phonenumber);
            }
            String number = phonenumber.replace(" ", "");
            conversation.reset();
            new Thread(new PopulateRecipientsTask(this, number)).start();
        }
    }

    /**
     * Shift with Enter is not handled, so the editor's default handling runs; every other action
     * sends when canSend allows.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = true;
        if (event != null) {
            if (!event.isShiftPressed()) {
                if (canSend()) {
                    confirmSendMessage(false);
                }
            } else {
                handled = false;
            }
        } else if (canSend()) {
            confirmSendMessage(false);
        }
        return handled;
    }

    /**
     * Queries one page of the conversation asynchronously. Nothing is queried while a recipient is
     * being picked. Without a URI only a thread id is ensured. Otherwise the previous query with
     * token 9527 is cancelled and a new one starts: with loadItemCount 20 the URI is the
     * conversation URI + "/20" with the secret and sleep flags as query parameters.
     */
    void startMsgListQuery(boolean sleep) {
        sleepQuery = sleep;
        if (pickingRecipient) {
            if (DebugLog.enabled) {
                debugLog("startMsgListQuery", " mIsPickReicient=" + pickingRecipient + " return");
            }
        } else {
            Uri conversationUri = conversation.getUri();
            if (DebugLog.enabled) {
                DebugLog.log("ComposeMessageActivity", this + " startMsgListQuery ");
                debugLog("startMsgListQuery",
                        " conversationUri=" + conversationUri + " ; threadId = " + conversation.getThreadId());
            }
            if (conversationUri == null) {
                conversation.ensureThreadId();
                Uri newUri = conversation.getUri();
                if (DebugLog.enabled) {
                    debugLog("startMsgListQuery", "return conversationUri=" + newUri);
                }
            } else {
                queryHandler.cancelOperation(9527);
                try {
                    dismissLoadDialog();
                    Uri pageUri = Uri.withAppendedPath(conversationUri, loadItemCount.toString());
                    // Mode 1 scrolls to the end only when the list was already there, so loading
                    // older messages keeps the position.
                    mHistoryList.setTranscriptMode(1);
                    Uri queryUri = pageUri.buildUpon()
                            .appendQueryParameter("secret", String.valueOf(Conversation.getSecretFlag()))
                            .appendQueryParameter("sleep", String.valueOf(sleepQuery))
                            .build();
                    queryHandler.startQuery(9527, null, queryUri, MessageListAdapter.projection, null, null, null);
                } catch (SQLiteException e) {
                    SqliteWrapper.checkSQLiteException(this, e);
                }
            }
        }
    }

    /**
     * With more than one recipient the list gets a top margin of 88 units scaled to the screen,
     * clearing the contacts header; otherwise 0.
     */
    private void updateListMargin(ContactList contacts) {
        int margin = contacts.size() > 1 ? DisplayUtil.scaleToScreen(this, 88) : 0;
        ((LinearLayout.LayoutParams) mHistoryList.getLayoutParams()).setMargins(0, margin, 0, 0);
    }

    /**
     * Replaces the working message with the stored draft only when the current one holds nothing
     * worth saving; DraftLoadedRunnable runs when loading completes.
     */
    private void loadDraft() {
        if (DebugLog.enabled) {
            debugLog("loadDraft", "isWorthSaving=" + mWorkingMessage.isWorthSaving());
        }
        if (mWorkingMessage.isWorthSaving()) {
            Log.w("ComposeMessageActivity", "called with non-empty working message");
            return;
        }
        mWorkingMessage = TextUtil.load(this, conversation, new DraftLoadedRunnable(this));
        mWorkingMessage.setConversation(conversation);
    }

    /**
     * Saves the working message as a draft unless it was discarded. An empty message is discarded
     * unless a sub-activity result is pending or a typed recipient passes the id checks. The
     * editor's file spans are handed over first so their paths are saved with the text.
     */
    private void saveDraft() {
        if (DebugLog.enabled) {
            debugLog("saveDraft", " isDiscarded=" + mWorkingMessage.isDiscarded() + " 2="
                    + mWorkingMessage.isWorthSaving() + " mWaitingForSubActivity=" + waitingForSubActivity);
        }
        if (mWorkingMessage.isDiscarded()) {
            if (DebugLog.enabled) {
                debugLog("saveDraft", " mWorkingMessage.isDiscarded()==true return");
            }
            return;
        }
        if (!waitingForSubActivity && !mWorkingMessage.isWorthSaving()) {
            // an empty message is only kept for an Ralvoto recipient typed into the editor
            boolean discard;
            if (recipientsLayout.isRecipientsEditorVisible() && getRecipientCount() != 0) {
                String recipient = getCurrentRecipients().getAddressArray()[0];
                discard = !(MmsAllUris.isRalvotoNumber(recipient) || MmsAllUris.isRalvotoId(recipient));
            } else {
                discard = true;
            }
            if (discard) {
                mWorkingMessage.discard();
                if (DebugLog.enabled) {
                    debugLog("saveDraft", " mWorkingMessage.discard() return");
                }
                return;
            }
        }
        Editable editable = messageEditor.getText();
        IconTextDrawableSpan[] spans = editable.getSpans(0, editable.length(), IconTextDrawableSpan.class);
        mWorkingMessage.setSpans(spans);
        mWorkingMessage.saveDraft();
        if (showDraftSavedToast) {
            Toast.makeText(this, R.string.em_message_saved_as_draft, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs between 1 and the configured recipient limit and at least a body, an attachment or a
     * subject.
     */
    final boolean canSend() {
        int recipientCount = getRecipientCount();
        return recipientCount > 0 && recipientCount <= MessageConfig.getRecipientLimit()
                && (mWorkingMessage.hasBody() || mWorkingMessage.hasAttachments() || mWorkingMessage.hasSubject());
    }

    /**
     * Counts typed recipients while the editor is shown; when recipientsDirty is set and the
     * conversation has none, the conversation is rebuilt from the typed ones and the flag cleared.
     */
    private int getRecipientCount() {
        int recipientCount;
        if (recipientsLayout.isRecipientsEditorVisible()) {
            recipientCount = mRecipientsEditor.getRecipientCount();
            if (recipientCount > 0 && conversation != null && recipientsDirty
                    && conversation.getRecipients().size() <= 0) {
                if (DebugLog.enabled) {
                    debugLog("recipientCount", "mConversation.getRecipients().size()<=0");
                }
                conversation = Conversation.get(appContext, getCurrentRecipients());
                mWorkingMessage.setConversation(conversation);
                recipientsDirty = false;
            }
        } else {
            recipientCount = getRecipients().size();
        }
        return recipientCount;
    }

    /**
     * Sends once: while sendingMessage is true a second call sends nothing, though exitOnSent
     * still finishes the screen. Contact updates are paused around the send.
     */
    final void sendMessage() {
        if (!sendingMessage) {
            Contact.removeListener(this);
            if (TextUtils.isEmpty(sendRecipients)) {
                sendRecipients = conversation.getRecipients().toSemicolonString();
            }
            String pringRecipients = "log 2.0 SendingMessage=" + sendingMessage;
            DebugLog.flush();
            mWorkingMessage.send(sendRecipients);
            sendingMessage = true;
            Contact.addListener(this);
        }
        if (exitOnSent) {
            finish();
        }
    }

    /**
     * Sets the send button, hint and input buttons. One recipient whose number starts with "+0"
     * blocks sending unless e-messages are enabled and connected. A known recipient with
     * e-messages and login gets the e-message hint and colour; otherwise a secret conversation
     * cannot send. Recording, camera and smiley follow the block state outside secret mode.
     */
    public void updateSendButtonState() {
        ContactList contactList = getCurrentRecipients();
        boolean dontSend;
        boolean recipientExists;
        if (contactList.size() == 1) {
            String number = ((Contact) contactList.get(0)).getNumber();
            dontSend = number.startsWith("+0");
            recipientExists = MessageUtils3.isValidAddress(number) || MessageUtils.isEmailAddress(number);
            if (!recipientExists) {
                String formatted = MessageUtils.normalizePhoneNumber(appContext, Conversation.stripAddress(number));
                recipientExists = ContactLookup.exists(appContext, formatted);
            }
        } else {
            dontSend = false;
            recipientExists = false;
        }
        boolean isOpenMsg = MessageUtils2.isEmessageEnabled(this);
        boolean canSendOtr;
        if (recipientExists && isOpenMsg && loggedIn) {
            messageEditor.setHint(R.string.em_item_essage);
            canSendOtr = true;
        } else {
            canSendOtr = !conversation.isSecret();
            messageEditor.setHint(R.string.em_sms_mms);
        }
        boolean blocked = dontSend && (!isOpenMsg || !isXmppLoggedIn());
        boolean enabled = canSend() && !blocked && canSendOtr;
        boolean otherEnable = !blocked;
        recordEditText.setSendButtonEnable(mWorkingMessage.hasBody() || mWorkingMessage.hasAttachments()
                || mWorkingMessage.hasSubject());
        sendButton.setEnabled(enabled);
        if (enabled) {
            try {
                XmlResourceParser xrp = recipientExists && isOpenMsg && loggedIn
                        ? getResources().getXml(R.color.emsg_send_selector)
                        : getResources().getXml(R.color.sms_send_selector);
                ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
                sendButton.setTextColor(csl);
            } catch (Exception e) {
                // When the colour selectors cannot be read, fixed colours are used: blue for
                // e-message, green for SMS; a disabled button is grey.
                int color = recipientExists && isOpenMsg && loggedIn ? 0xFF007AFF : 0xFF29C519;
                sendButton.setTextColor(color);
            }
        } else {
            sendButton.setTextColor(0xFF8E8393);
        }
        sendButton.setFocusable(enabled);
        if (DebugLog.enabled) {
            Log.d("sendstate", "enable=" + enabled + " otherEnable=" + otherEnable + " canSendOtr=" + canSendOtr);
        }
        if (conversation.isSecret()) {
            recordEditText.setSendButtonEnable(true);
            recordEditText.getImgRecord().setEnabled(false);
        } else {
            recordEditText.getImgRecord().setEnabled(otherEnable);
            recordEditText.getImageCamera().setEnabled(otherEnable);
            recordEditText.getImageSmiley().setEnabled(otherEnable);
            int image_res = otherEnable ? R.drawable.camera_selector : R.drawable.camera_gray_alpha;
            int record_res = otherEnable ? R.drawable.record_mic_selector : R.drawable.recording_mic_select;
            int emoji_res = otherEnable ? R.drawable.smily_black : R.drawable.smily_gray_alpha;
            recordEditText.getImgRecord().setImageResource(record_res);
            recordEditText.getImageCamera().setImageResource(image_res);
            recordEditText.getImageSmiley().setImageResource(emoji_res);
        }
    }

    /**
     * Marks the conversation read only with window focus, once per needsReload.
     */
    void markReadIfFocused() {
        if (needsReload && hasWindowFocus()) {
            conversation.markAsRead();
            needsReload = false;
        }
    }

    @Override
    public void onUpdate(Contact updated) {
        // Contact changes refresh the screen through the UI handler, off the calling thread.
        uiHandler.post(new ConversationRefreshRunnable(this));
    }

    /**
     * A thread id of 0 or less leaves the data unset, which opens a new message.
     */
    public static Intent createIntent(Context context, long threadId) {
        Intent intent = new Intent(context, ComposeMessageActivity.class);
        if (threadId > 0L) {
            intent.setData(Conversation.uriFor(threadId));
        }
        return intent;
    }

    public static Intent createIntent(Context context, long threadId, String backTitle) {
        Intent intent = new Intent(context, ComposeMessageActivity.class);
        if (threadId > 0L) {
            intent.setData(Conversation.uriFor(threadId));
        }
        intent.putExtra("back_title", backTitle);
        return intent;
    }

    /**
     * Returns the URL-decoded value of the first "body=" parameter: "sms:123?body=hello%20there"
     * gives "hello there". Returns null when there is no "?" or no body parameter.
     */
    static String extractBodyParam(Uri data) {
        String result = null;
        if (data != null) {
            String schemeSpecificPart = data.getSchemeSpecificPart();
            if (schemeSpecificPart.contains("?")) {
                String params = schemeSpecificPart.substring(schemeSpecificPart.indexOf('?') + 1);
                for (String item : params.split("&")) {
                    if (item.startsWith("body=")) {
                        try {
                            return URLDecoder.decode(item.substring(5), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Pulling the list down hides both keyboards and stops window resizing for the soft keyboard;
     * the event is consumed.
     */
    @Override
    public boolean onListViewTopAndPullDown(MotionEvent mv, int delta) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        EmojiManager.getInstance().hideKeyboard(messageEditor);
        if (emojiKeyboardLayout.getVisibility() == View.VISIBLE) {
            emojiKeyboardLayout.setVisibility(View.GONE);
        }
        if (MessageUtils2.isSmsEmoji(appContext)) {
            emojiMode = SYSTEM_KEYBOARD;
            smileyButton.setImageResource(smileyButton.isEnabled() ? R.drawable.smily_black
                    : R.drawable.smily_gray_alpha);
        }
        return true;
    }

    @Override
    public boolean onListViewTopAndPullUp(MotionEvent mv, int delta) {
        return false;
    }

    @Override
    public boolean onListViewBottomAndPullUp(MotionEvent event, int itemCount) {
        return true;
    }

    @Override
    public boolean onMotionDown(MotionEvent event) {
        motionDown = true;
        return false;
    }

    @Override
    public boolean onMotionMove(MotionEvent event, int lastItemCount) {
        // Only the first move after a down hides the contacts panel.
        if (motionDown) {
            titleController.hideContacts();
            motionDown = false;
        }
        return false;
    }

    @Override
    public boolean onMotionUp(MotionEvent event) {
        return false;
    }

    /**
     * While editing with nothing checked, the delete and reply buttons are dimmed to alpha 70;
     * otherwise fully opaque.
     */
    public void updateDeleteBackground(boolean editing) {
        Drawable deleteButtonBackground = deleteButton.getBackground();
        Drawable replyButtonBackground = replyButton.getBackground();
        if (editing && MessageListAdapter.checkedIds.size() <= 0) {
            deleteButtonBackground.setAlpha(70);
            replyButtonBackground.setAlpha(70);
        } else {
            deleteButtonBackground.setAlpha(255);
            replyButtonBackground.setAlpha(255);
        }
        deleteButton.setBackgroundDrawable(deleteButtonBackground);
        replyButton.setBackgroundDrawable(replyButtonBackground);
    }

    final void debugLog(String methodName, String argString) {
        if (mIsForwordMessage) {
            Log.d("ComposeMessageActivity", "++++++ForwordMessage+++++++++++" + methodName + "()  ==" + argString);
        } else {
            Log.d("ComposeMessageActivity", methodName + "()... ====" + argString);
        }
    }

    /**
     * Splits the checked messages for forwarding: SMS bodies go into forwardBody joined by
     * newlines, other messages add their URIs. Example: checked SMS "a", an MMS X and SMS "b" give
     * "a\nb" and [X's URI]. A single voice message, or any null item, returns null; voice items
     * among several are skipped with a toast.
     */
    public ArrayList getForWordMessages() {
        int textCount = 0;
        int forwordSelectedAmount = MessageListAdapter.checkedIds.size();
        ArrayList forworduri = new ArrayList<>();
        forwardBody = new StringBuilder();
        if (forwordSelectedAmount == 1) {
            MessageItem msgItem = (MessageItem) MessageListAdapter.checkedIds.get(0);
            if (msgItem == null) {
                return null;
            }
            if (msgItem.mmsStatus == 5) {
                Toast.makeText(this, getResources().getString(R.string.em_voice_toast), Toast.LENGTH_LONG).show();
                return null;
            }
        }
        for (int i = 0; i < forwordSelectedAmount; i++) {
            MessageItem msgItem = (MessageItem) MessageListAdapter.checkedIds.get(i);
            if (msgItem == null) {
                forworduri = null;
                break;
            }
            if (msgItem.mmsStatus == 5) {
                Toast.makeText(this, getResources().getString(R.string.em_voice_toast), Toast.LENGTH_LONG).show();
            } else if (msgItem.isSms()) {
                if (++textCount == 1) {
                    forwardBody.append(msgItem.body);
                } else {
                    forwardBody.append("\n").append(msgItem.body);
                }
            } else {
                forworduri.add(msgItem.uri);
            }
        }
        return forworduri;
    }

    public void disCardMessage() {
        if (mWorkingMessage != null) {
            mWorkingMessage.discard();
        }
    }

    /**
     * Always returns true and consumes the touch, so the delete menu and the forward are started
     * from ACTION_UP in MotionEventUpdateBackground, and only with something checked.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int selectedAmount = MessageListAdapter.checkedIds.size();
        switch (v.getId()) {
            case R.id.edit_delete_layout:
                if (selectedAmount > 0) {
                    MotionEventUpdateBackground(v, event);
                }
                break;
            case R.id.edit_replay_layout:
                if (selectedAmount > 0) {
                    MotionEventUpdateBackground(v, event);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Dims the pressed button while the finger is down and restores it on up or cancel. On up, the
     * delete-all menu is only offered when the checked count equals both the loaded items and the
     * thread's stored message count, since the adapter may hold only one page.
     */
    public void MotionEventUpdateBackground(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (v == deleteLayout) {
                    updateViewBackground(deleteButton, 70);
                    break;
                }
                if (v == replyLayout) {
                    updateViewBackground(replyButton, 70);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (v == deleteLayout) {
                    updateViewBackground(deleteButton, 255);
                    int selectedAmount_delete = MessageListAdapter.checkedIds.size();
                    if (selectedAmount_delete == mMsgListAdapter.getCount()) {
                        int count = getMessageCount(this);
                        if (count != -1 && count == selectedAmount_delete) {
                            new IosLikeBottomPopupMenu(this, editMenuAllIds, menuClickListener, 0xFFFF0000).show();
                            break;
                        }
                    }
                    new IosLikeBottomPopupMenu(this, editMenuPartialIds, menuClickListener, 0xFFFF0000).show();
                    break;
                }
                if (v == replyLayout) {
                    updateViewBackground(replyButton, 255);
                    forwardMessage((MessageItem) MessageListAdapter.checkedIds.get(0));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                updateViewBackground(deleteButton, 255);
                updateViewBackground(replyButton, 255);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the thread's stored message count; returns -1 when the query fails or finds no row.
     */
    public int getMessageCount(Context context) {
        int retVal = -1;
        Cursor cursor = null;
        try {
            Uri threadMessageUri = ThreadIds.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();
            cursor = context.getContentResolver().query(threadMessageUri, new String[]{"message_count"},
                    "_id=" + conversation.getThreadId(), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                retVal = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retVal;
    }

    public void updateViewBackground(View view, int alpha) {
        Drawable viewBackground = view.getBackground();
        viewBackground.setAlpha(alpha);
        view.setBackgroundDrawable(viewBackground);
    }

    public ListView getHistory() {
        return mHistoryList;
    }

    /**
     * Shows the large-file dialog with a "don't remind again" box; the cancel label goes on the
     * positive button with no action and the confirm label on the negative button with the
     * listener.
     */
    public void showSelectorDialog(int titleResId, int messageResId, int confirmResId, int cancelResId,
            View.OnClickListener listener) {
        BuilderEx builder = new BuilderEx(this);
        builder.setTitle(getResources().getString(titleResId));
        ViewGroup dialogView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.file_size_dialog, null);
        builder.setView(dialogView);
        TextView titleView = (TextView) dialogView.findViewById(R.id.content);
        TextView statusView = (TextView) dialogView.findViewById(R.id.alter_view);
        CheckBox isDialog = (CheckBox) dialogView.findViewById(R.id.prompt_box);
        titleView.setText(getResources().getString(messageResId));
        statusView.setText(getResources().getString(R.string.em_no_remind_later));
        isDialog.setOnCheckedChangeListener(new ToggleCheckListener(this));
        builder.setPositiveButton(cancelResId, null);
        builder.setNegativeButton(confirmResId, listener);
        builder.show();
    }

    /**
     * Content URIs are turned into file paths first; the path is inserted after uriPostDelay, and
     * an empty path is ignored.
     */
    final void handleSharedStream(Uri shareUri) {
        String path = shareUri.getPath();
        if (shareUri.toString().startsWith("content:")) {
            path = getContentPath(shareUri);
        }
        if (!TextUtils.isEmpty(path)) {
            mComposeMessageHandler.postDelayed(new InsertFilePathTask(this, path), uriPostDelay);
        }
    }

    /**
     * Reads the "_data" column for the URI, or null when the query fails. The activity manages the
     * cursor; it is closed here only below API 14.
     */
    public String getContentPath(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor;
        try {
            cursor = managedQuery(uri, proj, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            cursor = null;
        }
        String path;
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
            if (Build.VERSION.SDK_INT < 14) {
                cursor.close();
            }
        } else {
            path = null;
        }
        return path;
    }

    /**
     * Shows the processing dialog and looks up the location on a worker thread, with results going
     * to mComposeMessageHandler.
     */
    public void doShareLocationAction() {
        if (loadDialog == null) {
            createLoadDialog();
        }
        loadDialog.show(appContext.getResources().getString(R.string.em_processing));
        getShareLocation(appContext, mComposeMessageHandler);
    }

    public static void getShareLocation(Context context, Handler handler) {
        GeoLocator geoLocator = new GeoLocator(context);
        new Thread(new ConnectionCheckRunnable(geoLocator, handler)).start();
    }

    /**
     * A stored hash of 0 means no password yet, so the setup screen opens; otherwise the input
     * screen gets the expected hash to compare with.
     */
    public void startSecretActivity() {
        int pwd = HomeSettings.getInt2(appContext, "secret_message_key", 0);
        if (pwd == 0) {
            Intent intent = new Intent(appContext, EnhancedPasswordCipherActivity.class);
            intent.putExtra("usage", 1);
            startActivityForResult(intent, PASSWORD_CIPHER_RESULT);
        } else {
            Intent intent = new Intent(appContext, EnhancedPasswordInputActivity.class);
            intent.putExtra("correct_password", pwd);
            startActivityForResult(intent, PASSWORD_INPUT_RESULT);
        }
    }

    /**
     * Only one secret callback is kept; a new one replaces the old.
     */
    public void setSecretStatusListener(SimpleCallback callback) {
        secretCallback = callback;
    }

    public void setPgpStatusListener(String messageUri, StringCallback callback) {
        pgpCallbacks.put(messageUri, callback);
    }

    /**
     * Leaves secret mode in the title and queries the history again.
     */
    public void exitSecretMsgStatus() {
        if (titleController != null) {
            titleController.exitSecretMode();
        }
        startMsgListQuery(false);
    }

    /**
     * True when the editor holds anything other than spaces and newlines.
     */
    public boolean ifTextEditorHasContent() {
        return messageEditor != null
                && !TextUtils.isEmpty(messageEditor.getText().toString().replace(" ", "").replace("\n", ""));
    }
}
