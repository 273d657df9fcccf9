/*
 * Renders one message row of a conversation list and handles taps on it. bind() picks a rendering
 * path from the message's box, status and type fields: an MMS download prompt, linked text, an
 * image, a file, a voice clip, a location, or OpenPGP text or keys. It inflates the matching view
 * stubs on demand and hides the others. onClick and the helper listener classes may start OpenPGP
 * decryption through PgpIntentService, with replies sent back through a Messenger to the handler
 * fields. They may also open, download or import attachments, or show a bottom action menu.
 * Burn-type rows are drawn almost transparent until tapped, then handed to scheduleDelayedUpdate.
 * Static collections on MessageListAdapter carry checked, decrypted and protected state across
 * recycled rows.
 */
package org.ralvoto.messages.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Messenger;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.LineHeightSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.IPhoneDialog;
import cn.belrotor.ioslikeui.IosLikeBottomPopupMenu;
import cn.belrotor.ioslikeui.NewRotationLoadDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.ralvoto.emoji.EmojiManager;
import mobi.ralvoto.guide.net.RalvotoApi;
import org.ralvoto.image.drawable.AnimatedDrawable;
import org.ralvoto.messages.acc.util.AvatarLoader;
import org.ralvoto.messages.activity.EnhancedPasswordPgpConfirmActivity;
import org.ralvoto.messages.activity.FilesDownloadActivity;
import org.ralvoto.messages.activity.MePageActivity;
import org.ralvoto.messages.activity.ShowBurnPicActivity;
import org.ralvoto.messages.contact.DownloadTracker;
import org.ralvoto.messages.voice.Contact;
import org.ralvoto.messages.voice.Conversation;
import org.ralvoto.messages.voice.VoicePlayer;
import org.ralvoto.messages.voice.VoiceUpdateListener;
import org.ralvoto.messages.openpgp.ImportPGPKeyTextExcute;
import org.ralvoto.messages.openpgp.pgp.PgpHelper;
import org.ralvoto.messages.openpgp.pgp.PgpKeyHelper;
import org.ralvoto.messages.openpgp.provider.ProviderHelper;
import org.ralvoto.messages.openpgp.service.PassphraseCacheService;
import org.ralvoto.messages.openpgp.service.PgpIntentService;
import org.ralvoto.messages.provider.EmessageContract;
import org.ralvoto.messages.provider.FilesContract;
import org.ralvoto.messages.provider.MessageStore;
import org.ralvoto.messages.util.TimedActionCache;
import org.ralvoto.messages.util.ContactInitializer;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.LinkClickSpan;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.util.ActionEntry;
import org.ralvoto.messages.widget.UnreadConversationCircle;
import org.ralvoto.messages.xmpp.DavFileInfo;
import org.ralvoto.messages.xmpp.GeoLocator;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

/**
 * Besides taps, the row takes voice playback callbacks through VoiceUpdateListener and thumbnail
 * output through SlideDisplay. The presenter feeds it images and videos through setImage, setVideo
 * and setVideoThumbnail.
 */
public class MessageListItem extends LinearLayout implements View.OnClickListener, VoiceUpdateListener, SlideDisplay {

    public static final String EXTRA_URLS = "org.ralvoto.messages.ExtraUrls";
    public static final int MSG_LIST_EDIT_MMS = 1;

    private static final String TAG = "MessageListItem";

    /**
     * The message currently bound. Almost every method dereferences it, so it must be set by
     * bind() before any click, callback or setChecked() reaches the row.
     */
    MessageItem messageItem;

    Conversation conversation;

    SmartPopupWindow popupMenu = null;
    LinearLayout contentLayout = null;

    /**
     * Resource ids for the bottom popup menu. onClick copies one of these arrays into menuItemIds,
     * chosen by the attachment's file status and user status, just before showPopupMenu() builds
     * the menu from it.
     */
    private final long[] fullMenuIds;
    private final long[] sendMenuIds;
    private final long[] failedMenuIds;
    private final long[] mmsMenuIds;
    private long[] menuItemIds;
    private DialogInterface.OnClickListener menuClickListener = null;

    TextView textView;

    private TextView mmsTextView;

    TextView downloadingLabel;

    ImageView editImage;
    private ImageView localImage;
    private View localLayout;
    private View localView;

    private ImageView mediaImage;
    private ImageView previewImage;

    private ImageView burnIcon;
    private ImageView localBurnIcon;
    private ImageView mmsBurnIcon;

    ImageView fileBurnIcon;

    ImageView voiceImage;
    ImageView voiceBurnIcon;
    TextView voiceTime;
    private View voiceView;
    ImageView voiceLoadProgress;
    private ImageView pgpLockIcon;
    UnreadConversationCircle unreadVoiceIcon;
    private ImageView offlineImage;

    private TextView slideshowButton;
    private TextView localInfo;
    private TextView localSubject;

    private View fileView;
    ImageView fileImage;
    TextView fileName;
    TextView fileSize;
    TextView fileAlert;
    ProgressBar fileProgress;

    /**
     * Tracks the current message's attachment. Each bind path keeps the existing tracker when its
     * sms id equals the bound message id. Otherwise it replaces the tracker, so a recycled row
     * never reads another message's attachment state.
     */
    DownloadTracker attachment;

    /**
     * The container holding the media image, burn icon and slideshow button. It is the MMS layout
     * for "mms" messages and the image layout for everything else, and ensureContentStub() swaps
     * between them.
     */
    private View contentStubView;

    private View offlineImageLayout;
    private View offlineImageContainer;

    private TextView offlineTitle;
    private TextView offlineSize;
    private TextView offlineDesc;

    private TextView subjectView;
    private TextView contactView;

    private TextView typeView;

    TextView deliveredIndicatorText;
    private TextView timeView;
    private ImageView deliveredIndicator;

    private NewRotationLoadDialog loadDialog;

    private LeadingMarginSpan leadingMarginSpan;

    Runnable deferredRunnable;
    int itemPosition = -1;
    boolean touchFlag = false;

    Context context;

    Handler handler;

    /**
     * Set in bind() from EmessageContract.isBurnType(secretType). Burn rows hide their content
     * behind faint colours and burn icons until tapped.
     */
    Boolean burnEnabled = false;

    /**
     * True while a secret message's plaintext or decrypted file is not available. bind() clears it
     * when MessageListAdapter.pendingCheckedStates already holds a decryption result for the
     * message URI. bindFileMessage() sets it for attachment names ending in ".enc".
     */
    Boolean pgpEncrypted = false;

    boolean editMode = false;

    /**
     * Key used for the last decryption request. It is set by startDecryptionService() and
     * decFile(), and read by afterEnterPass() to cache the passphrase and by
     * showEncryptPasswordDialog() to choose the password UI.
     */
    long masterKeyId;
    /**
     * The ciphertext text or encrypted file path most recently sent for decryption.
     * isDuplicateDecrypt() compares against it to suppress repeat requests, and
     * clearDecryptingSource() resets it.
     */
    String decryptingSource;

    private BasePresenter thumbnailPresenter;
    private ThumbnailCallback thumbnailViewCallback;

    private MessageListAdapter adapter;

    /**
     * Each listener and handler below keeps a reference back to this row. They are created once
     * per row and keep working after the row is rebound to another message.
     */
    final View.OnLongClickListener longClickListener = new MessageLongClickListener(this);
    private final View.OnClickListener editClickListener = new EditClickListener(this);
    View.OnTouchListener touchListener = new TextTouchListener(this);
    private final LineHeightSpan lineHeightSpan = new TimestampLineHeightSpan(this);
    TextAppearanceSpan labelSpan = new TextAppearanceSpan(getContext(), android.R.style.TextAppearance_Small);
    ForegroundColorSpan timestampSpan = null;
    private final ListItemHandler decryptHandler = new DecryptTextHandler(this, this);
    private final DecryptFileHandler decFileHandler = new DecryptFileHandler(this);

    /**
     * Resets the duplicate-decryption guard so the same ciphertext or file can be submitted again.
     * The return value is always null.
     */
    static String clearDecryptingSource(MessageListItem item) {
        item.decryptingSource = null;
        return null;
    }

    /**
     * Maps a failed decryption reply to user feedback by comparing its "error" string with
     * localized resource strings. A wrong passphrase shows a toast and asks for the password
     * again. A missing secret key shows its own toast. Any other error, or a reply with no "error"
     * key, shows the generic failure toast.
     */
    static void processDecryptError(MessageListItem item, Bundle returnData) {
        if (returnData.containsKey("error")) {
            String error = returnData.getString("error");
            String wrongPassphrase = item.getContext().getResources()
                    .getString(R.string.em_error_wrong_passphrase);
            String noSecretKey = item.getContext().getResources()
                    .getString(R.string.em_error_no_secret_key_found);
            if (wrongPassphrase.equals(error)) {
                if (DebugLog.ENABLED) logDebug("processDecryptError", "1 MESSAGE_EXCEPTION err = " + error);
                Toast.makeText(item.context,
                        item.context.getResources().getString(R.string.em_toast_pgp_decrypt_bad_passphrase),
                        Toast.LENGTH_LONG).show();
                item.showEncryptPasswordDialog();
            } else if (noSecretKey.equals(error)) {
                if (DebugLog.ENABLED) logDebug("processDecryptError", "2 MESSAGE_EXCEPTION err = " + error);
                item.showNoSecretKeyToast();
            } else {
                if (DebugLog.ENABLED) logDebug("processDecryptError", "3 MESSAGE_EXCEPTION err = " + error);
                item.showDecryptFailedToast();
            }
        } else {
            if (DebugLog.ENABLED) logDebug("processDecryptError", "else -------- ");
            item.showDecryptFailedToast();
        }
    }

    /**
     * Called once a passphrase has been entered. It caches the passphrase under masterKeyId, then
     * retries the decryption. Inbox-like messages decrypt their text body. Other messages decrypt
     * the attachment file, building and storing an output path when the message has none yet.
     */
    static void afterEnterPass(MessageListItem item, String password) {
        if (DebugLog.ENABLED) logDebug("afterEnterPass", "password entered");
        PassphraseCacheService.addCachedPassphrase(item.context, item.masterKeyId, password);
        if (item.getMessageItem().isInboxLike()) {
            item.startDecryptionService(item.getMessageItem().body, item.masterKeyId);
        } else {
            String decFilePath = item.getMessageItem().getDecryptFilePath();
            if (TextUtils.isEmpty(decFilePath)) {
                decFilePath = item.buildDecryptFilePath();
                item.getMessageItem().setDecryptFilePath(decFilePath);
            }
            item.decFile(item.attachment.getFilePath(), decFilePath);
        }
    }

    /**
     * Handles a tap on a voice clip. For secret messages, a downloaded attachment gets its
     * decrypted-file path, and that path is played if the file exists. Burn clips schedule an
     * update for the clip length plus 5 s; for example, a 12 s clip gives 12 * 1000 + 5000 = 17000
     * ms. Encrypted clips that still need decryption return without playing. Nothing happens in
     * edit mode.
     */
    static void playVoice(MessageListItem item, VoicePlayer voicePlayer, String path) {
        if (item.messageItem.isSecret) {
            if (item.isAttachmentReady()) {
                String decFilePath = item.buildDecryptFilePath();
                item.messageItem.setDecryptFilePath(decFilePath);
            }
            if (item.messageItem.decryptFileExists()) {
                path = item.messageItem.getDecryptFilePath();
            }
        }
        // Edit mode turns a voice tap into a no-op, so selecting rows cannot start playback.
        if (!item.editMode) {
            if (item.burnEnabled) {
                item.scheduleDelayedUpdate(item.attachment.getVoiceTime() * 1000 + 5000);
                if (item.messageItem.isPrivate) {
                    item.voiceBurnIcon.setVisibility(View.GONE);
                    item.voiceTime.setTextColor(Color.BLACK);
                    item.voiceImage.setVisibility(View.VISIBLE);
                } else {
                    item.voiceBurnIcon.setVisibility(View.GONE);
                    item.voiceTime.setTextColor(Color.WHITE);
                    item.voiceImage.setVisibility(View.VISIBLE);
                }
            } else if (item.pgpEncrypted && (item.messageItem.isPrivate || item.isAttachmentReady())
                    && item.decryptIfNeeded()) {
                return;
            }
            // The clip is marked as played both in the tracker and in the store, so the red unread
            // dot stays hidden when the row is rebound.
            if (item.unreadVoiceIcon != null) {
                item.unreadVoiceIcon.setVisibility(View.GONE);
                item.attachment.markVoicePlayed();
                MessageUtils.markVoicePlayed(item.getContext(), item.messageItem.id);
            }
            // A second tap on the clip that is already playing stops it and restores the static
            // icon. A tap on a different clip resets the shared player before switching sources.
            if (voicePlayer.isPlaying()) {
                if (voicePlayer.isDataSource(path)) {
                    voicePlayer.stopPlayback();
                    if (item.messageItem.isPrivate) {
                        item.voiceImage.setBackgroundResource(R.drawable.voice_black);
                        return;
                    }
                    item.voiceImage.setBackgroundResource(R.drawable.voice_white);
                    return;
                }
                voicePlayer.resetPlayer();
            }
            // The listener is registered before playback starts, so this row receives
            // voiceupdate() when playback stops.
            voicePlayer.setListener(item);
            if (item.messageItem.isPrivate) {
                item.voiceImage.setBackgroundResource(R.anim.black_voice_left_progress);
            } else {
                // Setting an animation resource makes the background an AnimationDrawable, which
                // is started here and stopped again in voiceupdate().
                item.voiceImage.setBackgroundResource(R.anim.white_voice_right_progress);
            }
            ((AnimationDrawable) item.voiceImage.getBackground()).start();
            voicePlayer.setDataSource(path);
            voicePlayer.startPlayback();
        }
    }

    static void bindMms(MessageListItem item, MessageItem msgItem) {
        item.bindMmsMessage(msgItem);
    }

    static void updateStatus(MessageListItem item, MessageItem msgItem, Boolean isEncrypting) {
        item.updateStatusIndicator(msgItem, isEncrypting);
    }

    /**
     * Queues deletion of a decrypted file in TimedActionCache after the user-configured delay. A
     * delay of zero or less queues nothing. For example, a delay of 600000 ms sets the end time
     * ten minutes after now.
     */
    static void scheduleFileDeletion(MessageListItem item, String path) {
        long delay = MessageUtils2.getPgpDeleteFileTime(item.context);
        if (delay > 0L) {
            ActionEntry action = new ActionEntry();
            action.setAction("action_delete_file");
            action.setAppend(path);
            action.setEndTime(delay + System.currentTimeMillis());
            TimedActionCache.getInstance(item.context).addEntry(action);
        }
    }

    /**
     * Five seconds is the default delay used for burn rows after they are opened.
     */
    static void scheduleDefaultUpdate(MessageListItem item) {
        item.scheduleDelayedUpdate(5000);
    }

    /**
     * Both constructors build the same menu arrays because the fields are final. Only the
     * inflating constructor below also creates timestampSpan.
     */
    public MessageListItem(Context context) {
        super(context);

        fullMenuIds = new long[]{2131165198L, 2131166405L, 2131166407L, 2131165199L, 2131166142L};
        sendMenuIds = new long[]{2131165198L, 2131166408L, 2131165199L, 2131166142L};
        failedMenuIds = new long[]{2131165198L, 2131165798L, 2131165199L, 2131166142L};
        mmsMenuIds = new long[]{2131165198L, 2131166406L, 2131166408L, 2131165199L, 2131166142L};
    }

    public MessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        fullMenuIds = new long[]{2131165198L, 2131166405L, 2131166407L, 2131165199L, 2131166142L};
        sendMenuIds = new long[]{2131165198L, 2131166408L, 2131165199L, 2131166142L};
        failedMenuIds = new long[]{2131165198L, 2131165798L, 2131165199L, 2131166142L};
        mmsMenuIds = new long[]{2131165198L, 2131166406L, 2131166408L, 2131165199L, 2131166142L};

        // The timestamp colour is resolved once per row into timestampSpan, which
        // buildMessageText() applies to the info line.
        int colorId = getContext().getResources().getColor(R.color.timestamp_color);
        timestampSpan = new ForegroundColorSpan(colorId);
    }

    public void setConversation(Conversation mConversation) {
        conversation = mConversation;
    }

    /**
     * Records the selection state for the bound message in the adapter's static collections. If
     * this message is the first entry of removedIds, it is forced to checked and removedIds is
     * emptied. checkedIds gets no duplicate entries because of the contains() check, and the edit
     * icon switches between checked and unchecked drawables.
     */
    public void setChecked(boolean checked){
        if(MessageListAdapter.removedIds.size()>0 && MessageListAdapter.removedIds.get(0) == this.messageItem.id){
            checked = true;
            MessageListAdapter.removedIds.clear();
        }

        MessageListAdapter.checkedStates.put(messageItem.id,checked);
        if(checked){
            if(!MessageListAdapter.checkedIds.contains(messageItem)){
                MessageListAdapter.checkedIds.add(messageItem);
            }
            editImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.checked));
        }else {
            MessageListAdapter.checkedIds.remove(messageItem);
            editImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.unchecked));
        }

    }

    /**
     * Resolves the views that are always present in the layout. File, voice, local, offline and
     * media views sit in view stubs and are looked up later, when a bind path first needs them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        contentLayout = (LinearLayout)findViewById(R.id.content);

        textView = (TextView) findViewById(R.id.text_view);
        mmsBurnIcon = (ImageView)findViewById(R.id.iv_mms_burn);

        subjectView = (TextView) findViewById(R.id.msg_subject_tv);
        subjectView.getPaint().setFakeBoldText(true);


        deliveredIndicator = (ImageView) findViewById(R.id.delivered_indicator);

        editImage = (ImageView)findViewById(R.id.edit_image);

        timeView = (TextView) findViewById(R.id.message_time);
        typeView = (TextView) findViewById(R.id.message_type_tv);
        contactView = (TextView) findViewById(R.id.msg_item_contact);
        deliveredIndicatorText = (TextView) findViewById(R.id.delivered_indicator_textview);
        voiceLoadProgress = (ImageView) findViewById(R.id.voice_load_progress);

        unreadVoiceIcon = (UnreadConversationCircle) findViewById(R.id.unread_voice_icon);

        pgpLockIcon = (ImageView) findViewById(R.id.iv_pgp_lock);

        // The unread-voice dot may be missing from some layouts, so it is null-checked here and
        // wherever else it is used.
        if (unreadVoiceIcon!=null) {
            unreadVoiceIcon.setCircleColor(Color.RED);
            unreadVoiceIcon.setVisibility(View.GONE);
        }

        voiceLoadProgress.setVisibility(GONE);


        // The text view carries a touch listener and the click handler, while the content bubble
        // takes both the click and long-click handlers.
        textView.setOnTouchListener(touchListener);

        textView.setOnClickListener(this);
        contentLayout.setOnLongClickListener(longClickListener);
        contentLayout.setOnClickListener(this);

    }


    /**
     * Entry point used for each list position. It stores the context and message, works out the
     * burn and PGP flags, then chooses between the MMS download-prompt layout (box 130) and
     * bindMessage() for everything else.
     */
    public void bind(Context context, MessageItem msgItem) {

        this.context = context;

        this.messageItem = msgItem;

        this.burnEnabled = EmessageContract.isBurnType(msgItem.secretType);

        // A decryption result cached under the message URI survives row recycling. For inbox-like
        // messages it is the decrypted body. For other messages it is a decrypted file path, which
        // only clears pgpEncrypted if that file still exists.
        if(msgItem.isSecret){
            pgpEncrypted = true;
            if(MessageListAdapter.pendingCheckedStates.containsKey(msgItem.uri.toString())){
                String decryptPath = MessageListAdapter.pendingCheckedStates.get(msgItem.uri.toString());
                if(!msgItem.isInboxLike()){
                    msgItem.setDecryptFilePath(decryptPath);
                    if(msgItem.decryptFileExists()){
                        pgpEncrypted = false;
                    }
                }else{
                    msgItem.setDecryptedBody(decryptPath);
                    pgpEncrypted = false;
                }
            }
        }else{
            pgpEncrypted = false;
        }

        // Inside ComposeMessageActivity the row registers for PGP status changes keyed by the
        // message URI, replacing any listener registered earlier under that URI.
        if (this.context instanceof ComposeMessageActivity) {
            ((ComposeMessageActivity)this.context).setPgpStatusListener(msgItem.uri.toString(), new PgpStatusChangeListener(this));
        }


        // Long clicks start disabled, and only the branches that offer a long-press action turn
        // them back on.
        setLongClickable(false);

        switch(msgItem.mmsBox){
            case 130:

                setMmsViewVisible(true);
                setFileViewVisible(true);

                mmsBurnIcon.setVisibility(View.GONE);
                pgpLockIcon.setVisibility(View.GONE);

                setContactVisible(false);

                // The priority field is shown as a size in kilobytes, rounded up with (priority +
                // 1023) / 1024. For example, 1500 gives 2, 1024 gives 1 and 0 gives 0.
                String sizeString = getContext().getString(R.string.em_message_size_label)
                        + String.valueOf((msgItem.priority + 1023) / 1024)
                        + getContext().getString(R.string.em_kilobyte);
                if(!this.messageItem.type.equals("mms")){
                    textView.setText(buildMessageText(msgItem, msgItem.contactName, msgItem.mmsSubject, sizeString + "\n" + msgItem.sentOnText, msgItem.pattern, msgItem.name));

                    if(TextUtils.isEmpty(msgItem.subject)){
                        subjectView.setVisibility(View.GONE);
                    }else{
                        subjectView.setVisibility(View.VISIBLE);
                        subjectView.setSingleLine(false);
                        subjectView.setText(msgItem.subject);
                    }

                }else{
                    subjectView.setSingleLine(true);
                    subjectView.setEllipsize(TextUtils.TruncateAt.END);
                    subjectView.setText(msgItem.mmsSubject);
                }

                // Burn rows get no auto-linking, so their hidden text cannot be tapped as a link.
                if(!burnEnabled){
                    textView.setAutoLinkMask(Linkify.ALL);
                    textView.setLinksClickable(true);
                }else {
                    textView.setAutoLinkMask(0);
                    textView.setLinksClickable(false);
                }

                // The background matches the bubble side. isPrivate rows use the received bubble;
                // other rows use the sent bubble, or the alternate sent bubble when hasError is
                // set.
                if(!this.messageItem.isPrivate){
                    if (msgItem.hasError) {
                        contentLayout.setBackgroundResource(R.drawable.imsg_item_sent_bg_nomal);
                    } else {
                        contentLayout.setBackgroundResource(R.drawable.msg_item_sent_bg);
                    }
                }else{
                    contentLayout.setBackgroundResource(R.drawable.msg_item_rcv_bg);
                }

                // Replace the URL spans with clickable link spans
                CharSequence text = textView.getText();

                // Each URLSpan is swapped for a LinkClickSpan over the same range. clearSpans()
                // empties the copy first, so only the new link spans remain on the text set back
                // into the view.
                if (text instanceof Spannable) {
                    int end = text.length();
                    Spannable sp = (Spannable) textView.getText();
                    URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);

                    final SpannableStringBuilder style = new SpannableStringBuilder(text);
                    style.clearSpans();//should clear old spans
                    for(URLSpan urlSpan : urlSpans){
                        LinkClickSpan mSpan = new LinkClickSpan(getContext(),urlSpan.getURL(),msgItem.fileId != null);
                        style.setSpan(mSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    textView.setText(style);

                }

                if(msgItem.hasEmoji){
                    EmojiManager.getInstance().insertEmojiSpans(textView);
                }

                EmojiManager.getInstance().insertEmojiSpans(subjectView);

                // Download state 129 shows a "downloading" label with no click action. Any other
                // state shows a "download" label that starts the download through
                // DownloadClickListener and makes the row long-clickable.
                switch(ContactInitializer.getInstance().getDownloadState(msgItem.uri)){
                    case 129:{
                        ensureDownloadingView();
                        downloadingLabel.setText(R.string.em_downloading);
                        downloadingLabel.setTextColor(getContext().getResources()
                                .getColor(R.color.mms_text_downloading));
                        downloadingLabel.setVisibility(View.VISIBLE);
                    }
                    break;
                    default:{
                        setLongClickable(true);
                        ensureDownloadingView();
                        downloadingLabel.setText(R.string.em_download);
                        downloadingLabel.setTextColor(getContext().getResources()
                                .getColor(R.color.mms_text_download));
                        downloadingLabel.setVisibility(View.VISIBLE);

                        downloadingLabel.setOnClickListener(new DownloadClickListener(this, msgItem));
                    }
                    break;
                }


                deliveredIndicator.setVisibility(View.GONE);
                deliveredIndicatorText.setVisibility(View.GONE);

                break;
            default:
                bindMessage(msgItem);
                break;
        }

    }

    /**
     * Detaches click targets and stops the thumbnail presenter's background loading before the row
     * is reused for another message.
     */
    public void unbind() {
        if (mediaImage != null) {
            mediaImage.setOnClickListener(null);
        }

        if (null != slideshowButton) {
            slideshowButton.setTag(null);
        }

        if (null != thumbnailPresenter) {
            thumbnailPresenter.cancelBackgroundLoading();
        }
    }

    public MessageItem getMessageItem() {
        return this.messageItem;
    }

    public void setMsgListItemHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Binds every message outside the box-130 path. It sets the text and link spans, colours,
     * timestamp, type label and bubble, then dispatches on isSms() and mmsStatus. SMS rows go to
     * location, image, pending file, voice (status 5), PGP or plain text. Other rows go to
     * location or MMS.
     */
    private void bindMessage(final MessageItem msgItem) {
        setContactVisible(false);

        if (downloadingLabel != null) {
            downloadingLabel.setVisibility(View.GONE);
        }
        if (mmsBurnIcon != null) {
            mmsBurnIcon.setVisibility(View.GONE);
        }
        pgpLockIcon.setVisibility(View.GONE);

        if(!messageItem.type.equals("mms")){
            if(!msgItem.isPgpPublicKey()&&!msgItem.isPgpPrivateKey()) {
                // Key messages skip the body text here because bindPgpMessage() shows key details
                // in the local view instead.
                textView.setText(MessageUtils.removeEmojiSpreadLink(msgItem.getDisplayText()));
            }

            if(TextUtils.isEmpty(msgItem.subject)){
                subjectView.setVisibility(View.GONE);
            }else{
                subjectView.setVisibility(View.VISIBLE);
                subjectView.setSingleLine(false);
                subjectView.setText(msgItem.subject);

            }

        }else{
            subjectView.setVisibility(View.VISIBLE);
            subjectView.setSingleLine(true);
            subjectView.setEllipsize(TextUtils.TruncateAt.END);
            subjectView.setText(msgItem.mmsSubject);
        }

        // Replace the URL spans with clickable link spans
        CharSequence text = textView.getText();

        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) textView.getText();
            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);

            final SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();//should clear old spans
            for(URLSpan urlSpan : urlSpans){
                LinkClickSpan mSpan = new LinkClickSpan(getContext(),urlSpan.getURL(),msgItem.fileId != null);
                style.setSpan(mSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(style);
        }


        // Non-burn text is fully opaque: dark blue links on black text for isPrivate rows, white
        // otherwise. Burn text uses alpha 0x00 or 0x0C, so it is invisible or barely visible until
        // onClick restores the opaque colours.
        if(!burnEnabled){
            textView.setAutoLinkMask(Linkify.ALL);
            textView.setLinksClickable(true);
            if(messageItem.isPrivate){
                textView.setLinkTextColor(0xFF0D3BA3);
                textView.setTextColor(Color.BLACK);
                subjectView.setLinkTextColor(0xFF0D3BA3);
                subjectView.setTextColor(Color.BLACK);
            }else{
                textView.setLinkTextColor(Color.WHITE);
                textView.setTextColor(Color.WHITE);
                subjectView.setLinkTextColor(Color.WHITE);
                subjectView.setTextColor(Color.WHITE);
            }

            if(msgItem.hasEmoji){
                EmojiManager.getInstance().insertEmojiSpansWithAlpha(textView,false);
            }

            EmojiManager.getInstance().insertEmojiSpansWithAlpha(subjectView,false);
        }else {
            textView.setAutoLinkMask(0);
            textView.setLinksClickable(false);
            if(messageItem.isPrivate){
                textView.setLinkTextColor(0x000D3BA3);
                textView.setTextColor(0x00000000);
                subjectView.setLinkTextColor(0x000D3BA3);
                subjectView.setTextColor(0x00000000);
            }else{
                textView.setLinkTextColor(0x0CFFFFFF);
                textView.setTextColor(0x0CFFFFFF);
                subjectView.setLinkTextColor(0x0CFFFFFF);
                subjectView.setTextColor(0x0CFFFFFF);
            }

            if(msgItem.hasEmoji){
                EmojiManager.getInstance().insertEmojiSpansWithAlpha(textView,true);
            }

            EmojiManager.getInstance().insertEmojiSpansWithAlpha(subjectView,true);
        }


        // Only the first message of a time group shows a timestamp. SMS dates are passed through
        // as-is; others are multiplied by 1000 before formatting.
        if (msgItem.isFirstInGroup) {
            timeView.setVisibility(View.VISIBLE);

            // MMS dates are stored in seconds
            if(msgItem.isSms()){
                timeView.setText(MessageUtils2.formatFullTimestamp(getContext(), msgItem.date));
            }else{
                timeView.setText(MessageUtils2.formatFullTimestamp(getContext(), msgItem.date*1000L));
            }

        } else {
            timeView.setVisibility(View.GONE);
        }

        // The type label appears only when showDate is set, and its text depends on hasError.
        if (msgItem.showDate) {
            typeView.setVisibility(View.VISIBLE);
            if(msgItem.hasError){
                typeView.setText(R.string.em_notification_type_emessage);
            }else{
                typeView.setText(R.string.em_message_type_sms_mms);
            }
        } else {
            typeView.setVisibility(View.GONE);
        }

        if(!messageItem.isPrivate){
            if (msgItem.hasError) {
                contentLayout.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.imsg_item_sent_bg_nomal));
            } else {
                contentLayout.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.msg_item_sent_bg));
            }
        }else{
            contentLayout.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.msg_item_rcv_bg));
        }

        if (msgItem.isSms()) {
            // Location messages are checked first, so a geo URI wins over any image, file or voice
            // status on the same message.
            if (GeoLocator.isGeoUri(msgItem.getDisplayText())) {
                bindXmppMessage(msgItem);
            }else if(msgItem.mmsStatus == 2 || msgItem.hasImage){
                hideEmsVoiceView();
                setFileViewVisible(false);
                setOfflineLayoutVisible(false);
                setLocalViewVisible(false);
                setMmsViewVisible(false);


                ensureContentStub();
                contentStubView.setVisibility(View.VISIBLE);

                subjectView.setVisibility(View.GONE);

                steSmsBodyTextViewVisibility(View.GONE);

                voiceLoadProgress.setVisibility(View.GONE);

                burnIcon.setVisibility(View.GONE);

                // Drawables are cached under "MessageListItem_<id>". On a miss an ImageLoadTask
                // loads the image. On a hit the image is reloaded only when the attachment asks
                // for a refresh and the drawable is not animated. setImage() shows the placeholder
                // while the cache is empty.
                Drawable itemDrawable = getItemDrawableFromCache(msgItem.id);

                if (itemDrawable == null) {
                    ImageLoadTask task = new ImageLoadTask(this, msgItem);
                    task.execute(new Long[]{msgItem.id});
                }

                mediaImage.setOnClickListener(new BurnPicClickListener(this, msgItem));

                // For long press the image
                mediaImage.setOnLongClickListener(new ImageLongClickListener(this));

                // The tracker is kept only when it already belongs to this message id; otherwise a
                // new tracker is created, and load() then reports progress to
                // ImageLoadStatusListener.
                if (attachment != null && attachment.getSmsId() == msgItem.id) {
                    attachment.setSmsId(msgItem.id);
                } else {
                    attachment = new DownloadTracker(msgItem.id);
                }

                if (attachment != null) {
                    attachment.load(getContext(), new ImageLoadStatusListener(this, msgItem));
                }


                if (itemDrawable != null && msgItem.attachment != null && msgItem.attachment.refreshNeeded
                        && !(itemDrawable instanceof AnimatedDrawable)) {
                    ImageLoadTask task = new ImageLoadTask(this, msgItem);
                    task.execute(new Long[]{msgItem.id});
                }

                setImage(null, itemDrawable);

            } else if (msgItem.isPendingStatus()) {

                bindFileMessage(msgItem);

            } else if (msgItem.mmsStatus == 5) {

                // Voice rows use the shared VoicePlayer instance, and the voice stub is inflated
                // and looked up only once per row.
                VoicePlayer voicePlayer = VoicePlayer.getInstance(getContext());

                if (voiceView == null) {
                    findViewById(R.id.ems_voice_layout_stub).setVisibility(View.VISIBLE);

                    voiceView = findViewById(R.id.voice_content);
                    voiceImage = (ImageView) findViewById(R.id.mms_voice_img);
                    voiceBurnIcon = (ImageView)findViewById(R.id.iv_voice_burn);
                    voiceTime = (TextView) findViewById(R.id.mms_voice_time);
                }

                setMmsViewVisible(false);
                setOfflineLayoutVisible(false);
                setFileViewVisible(false);
                setLocalViewVisible(false);
                setMmsViewVisible(false);

                subjectView.setVisibility(View.GONE);

                steSmsBodyTextViewVisibility(View.GONE);

                voiceView.setOnLongClickListener(longClickListener);
                voiceView.setVisibility(View.VISIBLE);
                voiceImage.setVisibility(View.VISIBLE);
                voiceTime.setVisibility(View.VISIBLE);
                voiceBurnIcon.setVisibility(View.GONE);

                if (attachment != null && attachment.getSmsId() == msgItem.id) {
                    attachment.setSmsId(msgItem.id);
                } else {
                    attachment = new DownloadTracker(msgItem.id);
                }

                if (attachment != null) {
                    attachment.load(getContext(), new VoiceLoadStatusListener(this, msgItem));
                }

                // Bubble width grows with clip length: time / 60 * width * 2/3 + width / 3, capped
                // at the maximum width. With a 600 px maximum, a 30 s clip gives 200 + 200 = 400
                // px, a 0 s clip gives 200 px, and any clip of 60 s or more gets the full 600 px.
                int dp = getResources().getDimensionPixelSize(R.dimen.msg_list_item_content_maxwidth_portrait);
                int voiceWidth = (int) (attachment.getVoiceTime() / 60.0F * dp / 3.0F * 2.0F + dp / 3.0F);
                voiceWidth = voiceWidth <= dp ? voiceWidth : dp;

                LinearLayout.LayoutParams voiceParams = new LinearLayout.LayoutParams(
                        voiceWidth,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );

                voiceView.setLayoutParams(voiceParams);

                String voicePath;
                if(attachment!=null){
                    voicePath = attachment.getFilePath();
                }else{
                    voicePath = MessageStore.getInstance(getContext()).getFingerprint(messageItem.id);
                }

                // The duration is shown in seconds followed by a double-quote mark, for example
                // 12".
                voiceTime.setText(String.valueOf(attachment.getVoiceTime() + "\""));


                // The red dot is shown only for isPrivate clips whose tracker reports they have
                // never been played.
                if(unreadVoiceIcon!=null && messageItem.isPrivate){
                    if(attachment.getVoicePlay() == 0){
                        //如果是未播放，就显示红点
                        unreadVoiceIcon.setVisibility(View.VISIBLE);
                    }else{
                        //否则就隐藏
                        unreadVoiceIcon.setVisibility(View.GONE);
                    }
                }


                // If the shared player is already playing this clip, the animation is restarted
                // and the listener re-registered, so a recycled row keeps receiving the stop
                // callback.
                if (voicePlayer.isPlaying() && voicePlayer.isDataSource(voicePath)) {

                    if(messageItem.isPrivate){
                        voiceImage.setBackgroundResource(R.anim.black_voice_left_progress);
                    }else{
                        voiceImage.setBackgroundResource(R.anim.white_voice_right_progress);
                    }

                    ((AnimationDrawable) voiceImage.getBackground()).start();

                    voicePlayer.setListener(this);
                } else if(messageItem.isPrivate){
                    voiceImage.setBackgroundResource(R.drawable.voice_black);
                    resetVoiceBlack();
                }else{
                    voiceImage.setBackgroundResource(R.drawable.voice_white);
                    resetVoiceWhite();
                }

                setVoiceListener(voicePlayer, voicePath);

            }else if(msgItem.isSecret || msgItem.isPgpPublicKey() || msgItem.isPgpPrivateKey()){
                bindPgpMessage(msgItem);
            } else {
                // Plain text path: media, file and voice views are hidden, and the body text is
                // shown with the secure-state styling.
                hideEmsVoiceView();

                setMmsViewVisible(true);
                setOfflineLayoutVisible(true);
                setFileViewVisible(true);

                if(voiceView != null){
                    voiceView.setVisibility(View.GONE);
                    steSmsBodyTextViewVisibility(View.VISIBLE);
                    voiceLoadProgress.setVisibility(View.GONE);
                }

                setLocalViewVisible(true);
                updateSecureViews();

                // The sender name is shown only in conversations with exactly one recipient.
                // setConversation() must therefore have been called before bind() reaches this
                // branch.
                if(conversation.getRecipientCount() == 1){
                    setContactVisible(true);

                    Contact c = Contact.getContact(msgItem.address, false);

                    contactView.setText(c.getDisplayName());
                }else{
                    setContactVisible(false);
                }

                if (msgItem.hasImage) {
                    textView.setVisibility(View.GONE);

                    // The offline-image stub is inflated once, and its container is sized to the
                    // maximum content width and the files layout height.
                    if (offlineImageLayout == null) {
                        findViewById(R.id.mms_offline_image_view_stub).setVisibility(View.VISIBLE);

                        offlineImage = (ImageView)findViewById(R.id.offline_image_view);
                        offlineImageLayout = findViewById(R.id.mms_offline_image_rl_view);
                        offlineImageContainer = findViewById(R.id.mms_offline_image_view);
                        offlineTitle = (TextView)findViewById(R.id.tv_offline_title);
                        offlineSize = (TextView)findViewById(R.id.file_offline_size);
                        offlineDesc = (TextView)findViewById(R.id.file_offline_desc);

                        int width = getResources().getDimensionPixelSize(R.dimen.msg_list_item_content_maxwidth_portrait);
                        int heightPx = getResources().getDimensionPixelSize(R.dimen.msg_list_item_files_detail_layout_height);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,heightPx);
                        offlineImageContainer.setLayoutParams(layoutParams);
                    }

                    offlineImageContainer.setVisibility(View.VISIBLE);

                    Drawable itemDrawable = getItemDrawableFromCache(msgItem.id);

                    if (itemDrawable == null) {
                        ImageLoadTask task = new ImageLoadTask(this, msgItem);
                        task.execute(new Long[0]);
                    }

                    if (itemDrawable != null && msgItem.attachment != null && msgItem.attachment.refreshNeeded
                            && !(itemDrawable instanceof AnimatedDrawable)) {
                        ImageLoadTask task = new ImageLoadTask(this, msgItem);
                        task.execute(new Long[]{msgItem.id});
                    }

                    setOfflineImage(null, itemDrawable);

                    // The body must hold at least three lines: a slash-separated type, a size and
                    // a description. For example, "image/jpeg\n120 KB\nphoto" gives the title
                    // "jpeg", the size "120 KB" and the description "photo".
                    String[] bodyArray = msgItem.body.split("\n");
                    String firstLine = bodyArray[0];
                    String[] typeArray = firstLine.split("/");

                    String title = typeArray != null ? typeArray[typeArray.length - 1] : firstLine;

                    offlineTitle.setText(title);
                    offlineSize.setText(bodyArray[1]);
                    offlineDesc.setText(bodyArray[2]);

                } else {
                    textView.setVisibility(View.VISIBLE);
                    setOfflineLayoutVisible(true);
                }

                if(contentStubView!=null){
                    contentStubView.setVisibility(View.GONE);
                }

                // The attachment tracker is matched to this message, then loaded with
                // MmsLoadStatusListener to report progress.
                if (attachment != null && attachment.getSmsId() == msgItem.id) {
                    attachment.setSmsId(msgItem.id);
                } else {
                    attachment = new DownloadTracker(msgItem.id);
                }

                if (attachment != null && attachment.getSmsId() == msgItem.id) {
                    attachment.setSmsId(msgItem.id);
                } else {
                    attachment = new DownloadTracker(msgItem.id);
                }
                if (attachment != null) {
                    attachment.load(getContext(), new MmsLoadStatusListener(this, msgItem));
                }
            }

            // Privacy messages get the privacy lock icon. Secret messages that have been sent or
            // have failed get the PGP lock icon. All other rows hide the icon.
            if (msgItem.isPrivacyMessage) {
                pgpLockIcon.setVisibility(View.VISIBLE);
                pgpLockIcon.setBackgroundResource(R.drawable.secret_item_privacy);
            }else if(msgItem.isSecret && (msgItem.isFailedStatus() || msgItem.isSentStatus())){
                pgpLockIcon.setVisibility(View.VISIBLE);
                pgpLockIcon.setBackgroundResource(R.drawable.secret_item_pgp);
            }else{
                pgpLockIcon.setVisibility(View.GONE);
            }
        } else {
            // Non-SMS rows use either the location layout or the MMS layout, and both get the
            // delivery status line.
            if (GeoLocator.isGeoUri(msgItem.getDisplayText())) {
                bindXmppMessage(msgItem);
            } else {
                bindMmsMessage(msgItem);
            }
            updateStatusIndicator(msgItem, false);
        }

        // Layout is requested again because the branches above change view visibility and layout
        // params.
        requestLayout();
    }

    /**
     * Voice styling for isPrivate rows. Burn clips show the burn icon with faint time text and a
     * hidden play icon. Encrypted clips replace the voice bubble with the "encrypted voice" text
     * and hide the unread dot. Other clips show normal black styling.
     */
    final void resetVoiceBlack() {

        steSmsBodyTextViewVisibility(View.GONE);
        voiceView.setVisibility(View.VISIBLE);

        if (burnEnabled) {
            voiceBurnIcon.setVisibility(View.VISIBLE);
            voiceTime.setTextColor(0x0C000000);
            voiceImage.setVisibility(View.INVISIBLE);

        }else if(pgpEncrypted){
            steSmsBodyTextViewVisibility(View.VISIBLE);
            voiceBurnIcon.setVisibility(View.GONE);
            voiceView.setVisibility(View.GONE);

            voiceImage.setVisibility(View.INVISIBLE);

            unreadVoiceIcon.setVisibility(View.GONE);

            textView.setText(getContext().getResources().getString(R.string.em_encrypted_voice));
        } else {
            voiceBurnIcon.setVisibility(View.GONE);
            voiceTime.setTextColor(Color.BLACK);
            voiceImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Voice styling for the other rows. It follows resetVoiceBlack(), except that encrypted clips
     * also show the PGP lock icon.
     */
    final void resetVoiceWhite(){
        if (burnEnabled) {
            voiceBurnIcon.setVisibility(View.VISIBLE);
            voiceTime.setTextColor(0x0CFFFFFF);
            voiceImage.setVisibility(View.INVISIBLE);
        }else if(pgpEncrypted){
            steSmsBodyTextViewVisibility(View.VISIBLE);
            voiceBurnIcon.setVisibility(View.GONE);
            voiceView.setVisibility(View.GONE);

            voiceImage.setVisibility(View.INVISIBLE);

            textView.setText(getContext().getResources().getString(R.string.em_encrypted_voice));

            pgpLockIcon.setBackgroundResource(R.drawable.secret_item_pgp);
            pgpLockIcon.setVisibility(View.VISIBLE);

        } else {
            voiceBurnIcon.setVisibility(View.GONE);
            voiceTime.setTextColor(Color.WHITE);
            voiceImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * File row colours for isPrivate rows. Burn files use text alpha 0x05 and a hidden icon behind
     * the burn icon; others use black text. The lock icon is always hidden here.
     */
    final void applyDarkTextColors(){
        if (burnEnabled) {
            fileBurnIcon.setVisibility(View.VISIBLE);
            fileAlert.setTextColor(0x05000000);
            fileName.setTextColor(0x05000000);
            fileSize.setTextColor(0x05000000);
            fileImage.setVisibility(INVISIBLE);
        } else {
            fileBurnIcon.setVisibility(View.GONE);
            fileAlert.setTextColor(Color.BLACK);
            fileName.setTextColor(Color.BLACK);
            fileSize.setTextColor(Color.BLACK);
            fileImage.setVisibility(VISIBLE);
        }
        pgpLockIcon.setVisibility(View.GONE);
    }

    /**
     * File row colours for the other rows: faint white for burn files, opaque white otherwise. The
     * lock icon is again hidden.
     */
    final void applyLightTextColors(){
        if (burnEnabled) {
            fileBurnIcon.setVisibility(View.VISIBLE);
            fileAlert.setTextColor(0x0CFFFFFF);
            fileName.setTextColor(0x0CFFFFFF);
            fileSize.setTextColor(0x0CFFFFFF);
            fileImage.setVisibility(INVISIBLE);
        } else {
            fileBurnIcon.setVisibility(View.GONE);
            fileAlert.setTextColor(Color.WHITE);
            fileName.setTextColor(Color.WHITE);
            fileSize.setTextColor(Color.WHITE);
            fileImage.setVisibility(VISIBLE);
        }
        pgpLockIcon.setVisibility(View.GONE);
    }

    /**
     * Applies burn and PGP state to text and MMS rows. Burn rows show the MMS burn icon and lose
     * link handling. Encrypted rows show the lock icon, and only isPrivate rows have their text
     * replaced by the "encrypted text" placeholder.
     */
    private void updateSecureViews(){
        pgpLockIcon.setVisibility(View.GONE);
        if(messageItem.isPrivate){
            if (burnEnabled) {
                mmsBurnIcon.setVisibility(View.VISIBLE);
                textView.setAutoLinkMask(0);
                textView.setLinksClickable(false);

                subjectView.setAutoLinkMask(0);
                subjectView.setLinksClickable(false);
            } else if(pgpEncrypted){

                mmsBurnIcon.setVisibility(View.GONE);
                pgpLockIcon.setVisibility(View.VISIBLE);
                pgpLockIcon.setBackgroundResource(R.drawable.secret_item_pgp);
                textView.setText(getContext().getResources().getString(R.string.em_encrypted_text));

            } else {
                mmsBurnIcon.setVisibility(View.GONE);
                if (burnIcon != null) {
                    burnIcon.setVisibility(View.GONE);
                }
            }
        }else{
                if (burnEnabled) {
                    mmsBurnIcon.setVisibility(View.VISIBLE);
                    textView.setAutoLinkMask(0);
                    textView.setLinksClickable(false);

                    subjectView.setAutoLinkMask(0);
                    subjectView.setLinksClickable(false);
                } else if(pgpEncrypted){

                    mmsBurnIcon.setVisibility(View.GONE);
                    pgpLockIcon.setVisibility(View.VISIBLE);
                    pgpLockIcon.setBackgroundResource(R.drawable.secret_item_pgp);

                } else {
                    mmsBurnIcon.setVisibility(View.GONE);
                    if (burnIcon != null) {
                        burnIcon.setVisibility(View.GONE);
                    }
                }
            }
    }

    /**
     * Binds a location message into the local view. parseGeoLocation() must return at least two
     * parts: element 1 is shown as the address, and onClick later passes element 0 to the map app.
     */
    private void bindXmppMessage(MessageItem msgItem) {
        String[] contents = GeoLocator.parseGeoLocation(msgItem.getDisplayText());

        ensureLocalStub();

        setOfflineLayoutVisible(false);
        setFileViewVisible(false);
        setMmsViewVisible(false);
        hideEmsVoiceView();

        setLocalViewVisible(true);
        localView.setVisibility(View.VISIBLE);

        subjectView.setVisibility(View.GONE);
        steSmsBodyTextViewVisibility(View.GONE);
        localImage.setVisibility(View.VISIBLE);
        localBurnIcon.setVisibility(View.GONE);
        pgpLockIcon.setVisibility(View.GONE);
        deliveredIndicator.setVisibility(View.GONE);
        localInfo.setVisibility(View.VISIBLE);

        if(messageItem.isPrivate){
            localImage.setBackgroundResource(R.drawable.local_share_rec);

            if (burnEnabled) {
                localBurnIcon.setVisibility(View.VISIBLE);
                localInfo.setTextColor(0x05000000);
                localImage.setVisibility(View.INVISIBLE);
                setLocalSubject(TextUtils.isEmpty(msgItem.subject),msgItem.subject);
            } else if (msgItem.isSecret && !msgItem.isPgpDecrypted()) {
                textView.setText(getContext().getResources().getString(R.string.em_encrypted_text));
                steSmsBodyTextViewVisibility(View.VISIBLE);
                localView.setVisibility(View.GONE);
                setLocalSubject(true,msgItem.subject);
            } else {
                localBurnIcon.setVisibility(View.GONE);
                localInfo.setTextColor(Color.BLACK);
                localImage.setVisibility(View.VISIBLE);
                setLocalSubject(TextUtils.isEmpty(msgItem.subject),msgItem.subject);
            }

        }else{
            localImage.setBackgroundResource(R.drawable.local_share_send);

            if (burnEnabled) {
                localBurnIcon.setVisibility(View.VISIBLE);
                localInfo.setTextColor(0x05ffffff);
                localImage.setVisibility(View.INVISIBLE);
            } else {
                localBurnIcon.setVisibility(View.GONE);
                localInfo.setTextColor(Color.WHITE);
            }
            setLocalSubject(TextUtils.isEmpty(msgItem.subject),msgItem.subject);
        }

        // The location card keeps the fixed height with two lines of address text.
        setLocalVeiwWidth(true);

        localInfo.setText(contents[1]);

        updateStatusIndicator(msgItem, false);
    }

    /**
     * Binds an attachment that is still in progress. The file stub is inflated once, the other
     * layouts are hidden, and the card is sized to full width. The tracker is then loaded, and the
     * name, icon, size and colours are filled in.
     */
    private void bindFileMessage(MessageItem msgItem) {

        if (fileView == null) {
            findViewById(R.id.ems_layout_view_stub).setVisibility(View.VISIBLE);

            fileView = findViewById(R.id.ems_file_view);
            fileImage = (ImageView) findViewById(R.id.file_image_view);
            fileBurnIcon = (ImageView)findViewById(R.id.iv_file_burn);
            fileName = (TextView) findViewById(R.id.file_name);
            fileSize = (TextView) findViewById(R.id.file_size);
            fileAlert = (TextView) findViewById(R.id.file_alert);
            fileProgress = (ProgressBar)findViewById(R.id.file_progressbar);

        }


        setOfflineLayoutVisible(false);
        setMmsViewVisible(false);
        setLocalViewVisible(false);
        hideEmsVoiceView();


        subjectView.setVisibility(View.GONE);

        steSmsBodyTextViewVisibility(View.GONE);

        voiceLoadProgress.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);
        fileView.setVisibility(View.VISIBLE);
        fileImage.setVisibility(View.VISIBLE);
        fileName.setVisibility(View.VISIBLE);
        fileSize.setVisibility(View.VISIBLE);
        fileAlert.setVisibility(View.VISIBLE);
        fileProgress.setVisibility(View.VISIBLE);
        fileBurnIcon.setVisibility(View.GONE);

        int width = getResources().getDimensionPixelSize(R.dimen.msg_list_item_content_maxwidth_portrait);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.WRAP_CONTENT);
        fileView.setLayoutParams(layoutParams);

        if(attachment!=null && attachment.getSmsId() == msgItem.id){
            attachment.setSmsId(msgItem.id);
        }else{
            attachment = new DownloadTracker(msgItem.id);
        }

        if(attachment != null){
            attachment.load(getContext(), new FileLoadStatusListener(this, msgItem));

            String fileNameText = attachment.getFileName();
            // A ".enc" suffix marks an encrypted attachment; for example, "report.pdf.enc" is
            // shown as "report.pdf". isPrivate rows show the "encrypted file" placeholder until
            // the decrypted file exists.
            if(fileNameText.endsWith(".enc")){
                pgpEncrypted = true;
                fileNameText = fileNameText.substring(0,fileNameText.length()-4);
                if(messageItem.isPrivate && !getMessageItem().decryptFileExists()){
                    fileName.setText(getContext().getResources().getString(R.string.em_encrypted_file));
                }else{
                    fileName.setText(fileNameText);
                }
            }else{
                fileName.setText(fileNameText);
            }

            // Secret files use the PGP icons. Other files get an icon chosen from the name after
            // the suffix has been removed.
            if(messageItem.isPrivate){
                if(messageItem.isSecret){
                    fileImage.setBackgroundResource(R.drawable.pgp_file_g);
                }else{
                    fileImage.setBackgroundResource(MessageUtils2.getGrayFileIcon(fileNameText));
                }
            }else{
                if(messageItem.isSecret){
                    fileImage.setBackgroundResource(R.drawable.pgp_file_w);
                }else{
                    fileImage.setBackgroundResource(MessageUtils2.getWhiteFileIcon(fileNameText));
                }
            }

            fileSize.setText(getContext().getResources().getString(R.string.em_just_size)+ MessageUtils.formatFileSize(attachment.getFileSize()));
        }


        if(msgItem.isPrivate){
            applyDarkTextColors();
        }else{
            applyLightTextColors();
        }


    }

    /**
     * Acts only after the offline stub has been inflated. The container is always hidden; the
     * argument controls only the body text visibility.
     */
    private void setOfflineLayoutVisible(boolean visible) {
        if (offlineImageContainer != null) {
            offlineImageContainer.setVisibility(View.GONE);
            textView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A null drawable is replaced by the adapter's missing-picture bitmap, so setAdapter() must
     * have been called first. Animations restart from their first frame. An OutOfMemoryError is
     * logged and leaves the previous image in place.
     */
    public void setOfflineImage(String path, Drawable drawable) {
        try {
            if (drawable == null) {
                drawable = new BitmapDrawable(context.getResources(), adapter.getMissingPicture());
            }

            if (drawable != null) {
                offlineImage.setImageDrawable(drawable);

                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).stop();
                    ((AnimationDrawable) drawable).start();
                }
            }

        } catch (java.lang.OutOfMemoryError e) {
            e.printStackTrace();
            Log.e(TAG, "setImage: out of memory: ", e);
        }
    }

    /**
     * Binds MMS content into the content stub. If the message's parser is not ready, the text
     * stays hidden and MmsParserListener is registered on the message. Otherwise the body or
     * location text is shown and the thumbnail presenter is pointed at the parsed model. The
     * slideshow button, click behaviour and secure styling then follow sentState.
     */
    private void bindMmsMessage(final MessageItem msgItem) {

        setFileViewVisible(false);
        setLocalViewVisible(false);
        setOfflineLayoutVisible(false);
        hideEmsVoiceView();


        ensureContentStub();

        steSmsBodyTextViewVisibility(View.GONE);

        previewImage.setVisibility(View.VISIBLE);
        mediaImage.setImageDrawable(null);
        mediaImage.setVisibility(View.GONE);
        contentStubView.setVisibility(View.VISIBLE);

        slideshowButton.setVisibility(View.GONE);

        if (messageItem.mmsParser == null) {
            mmsTextView.setVisibility(View.GONE);
            messageItem.setListener(new MmsParserListener(this));
        } else {
            String displayBodyText = MessageUtils.removeEmojiSpreadLink(msgItem.getDisplayText());
            if(TextUtils.isEmpty(msgItem.getDisplayText())){
                mmsTextView.setVisibility(View.GONE);
            }else{
                mmsTextView.setVisibility(View.VISIBLE);

                if (GeoLocator.isGeoUri(displayBodyText)) {
                    String[] locationInfo = GeoLocator.parseGeoLocation(displayBodyText);
                    // A location body shows only its address part, and falls back to the whole
                    // text when parsing does not give exactly two parts.
                    String address = locationInfo != null && locationInfo.length == 2 ? locationInfo[1] : displayBodyText;

                    mmsTextView.setText(contentLayout.getResources().getString(R.string.em_message_type_location_detail, address));

                } else {
                    mmsTextView.setText(displayBodyText);
                }

                EmojiManager.getInstance().insertEmojiSpans(mmsTextView);
            }
            previewImage.setVisibility(View.GONE);
            // The presenter and its callback are created once per row and retargeted on later
            // binds, because rows are recycled across messages.
            if(thumbnailPresenter==null){
                thumbnailPresenter = ThumbnailPresenterFactory.getPresenter("MmsThumbnailPresenter", context, this,messageItem.mmsParser);
            }else{
                thumbnailPresenter.setModel(messageItem.mmsParser);
                thumbnailPresenter.setView(this);
            }
            if(thumbnailViewCallback==null){
                thumbnailViewCallback = new ThumbnailCallback(this);
            }else {
                thumbnailViewCallback.updateMsgId(this);
            }
            thumbnailPresenter.present(thumbnailViewCallback);
        }

        // States 0 to 4 get a slideshow button tagged with the message. onClick reads that tag to
        // open the message.
        switch (msgItem.sentState) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                slideshowButton.setTag(msgItem);
                slideshowButton.setOnClickListener(this);
                slideshowButton.setVisibility(View.VISIBLE);
                setLongClickable(true);
                slideshowButton.setOnLongClickListener(longClickListener);
                break;
            default:
                slideshowButton.setVisibility(View.GONE);
                break;

        }

        // Nonzero states set the media image's click behaviour through the MessageItem overload of
        // setOnClickListener; state 0 shows the file view path instead.
        if (msgItem.sentState != 0) {
            voiceLoadProgress.setVisibility(View.GONE);
            setOnClickListener(msgItem);
        } else {
            hideEmsVoiceView();
            setFileViewVisible(true);
        }

        updateSecureViews();
    }

    /**
     * Binds OpenPGP text or key messages into the local view with a lock icon. The icon and text
     * colour depend on whether the message is secret and on isPrivate.
     */
    private void bindPgpMessage(MessageItem msgItem) {
        int textColor = Color.BLACK;

        ensureLocalStub();

        setFileViewVisible(false);
        setMmsViewVisible(false);
        hideEmsVoiceView();

        setLocalViewVisible(true);
        localView.setVisibility(View.VISIBLE);

        subjectView.setVisibility(View.GONE);
        steSmsBodyTextViewVisibility(View.GONE);
        localImage.setVisibility(View.VISIBLE);
        localBurnIcon.setVisibility(View.GONE);
        pgpLockIcon.setVisibility(View.VISIBLE);
        pgpLockIcon.setBackgroundResource(R.drawable.secret_item_pgp);
        localInfo.setVisibility(View.VISIBLE);

            if(msgItem.isSecret){
                if(messageItem.isPrivate){
                    localImage.setBackgroundResource(R.drawable.pgp_text_g);
                }else{
                    textColor = Color.WHITE;
                    localImage.setBackgroundResource(R.drawable.pgp_text_w);
                }
            }else{
                if(messageItem.isPrivate){
                    localImage.setBackgroundResource(R.drawable.pgp_key_gray);
                }else{
                    textColor = Color.WHITE;
                    localImage.setBackgroundResource(R.drawable.pgp_key_white);
                }
            }

        localInfo.setTextColor(textColor);

        // Undecrypted secret text gets the placeholder at fixed height. Keys show the importer's
        // summary or the raw text at wrap height. Decrypted secret text wraps, and non-secret text
        // keeps the fixed height.
        if (msgItem.getDecryptedBody()==null && (msgItem.isPrivate||msgItem.isPgpMessage())&&msgItem.isSecret) {
            localInfo.setText(getContext().getResources().getString(R.string.em_encrypted_text));
            setLocalVeiwWidth(true);
            setLocalSubject(true,msgItem.subject);
        } else if (msgItem.isPgpPublicKey()||msgItem.isPgpPrivateKey()) {
            ImportPGPKeyTextExcute importer = msgItem.getKeyImporter();
            String keyInfo = null;
            if(importer!=null){
                keyInfo = importer.getKeyInfoStr(localInfo);
            }
            if (keyInfo != null) {
                localInfo.setText(keyInfo);
            } else {
                localInfo.setText(msgItem.getDisplayText());
            }
            setLocalVeiwWidth(false);
            setLocalSubject(TextUtils.isEmpty(msgItem.subject),msgItem.subject);
        } else {
            if(msgItem.isSecret){
                localInfo.setText(msgItem.getDisplayText());
                setLocalVeiwWidth(false);
                setLocalSubject(TextUtils.isEmpty(msgItem.subject),msgItem.subject);
            }else{
                localInfo.setText(msgItem.getDisplayText());
                setLocalVeiwWidth(true);
                setLocalSubject(TextUtils.isEmpty(msgItem.subject),msgItem.subject);
            }

        }

        if(msgItem.hasEmoji){
            EmojiManager.getInstance().insertEmojiSpansWithAlpha(localInfo,false);
        }

        updateStatusIndicator(msgItem, false);
    }

    /**
     * true gives a fixed-height card limited to two lines of text; false gives a wrap-content card
     * that allows up to 2000 lines.
     */
    private void setLocalVeiwWidth(boolean showEmoji){
        int width = getResources().getDimensionPixelSize(R.dimen.msg_list_item_content_maxwidth_portrait);
        int heightPx = getResources().getDimensionPixelSize(R.dimen.msg_list_item_files_detail_layout_height);

        if(showEmoji){
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,heightPx);
            localLayout.setLayoutParams(layoutParams);
            localInfo.setMaxLines(2);
        }else{
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,RelativeLayout.LayoutParams.WRAP_CONTENT);
            localLayout.setLayoutParams(layoutParams);
            localInfo.setMaxLines(2000);
        }

    }

    /**
     * localSubject exists only after ensureLocalStub(). When the subject is present it is coloured
     * to match the bubble side.
     */
    private void setLocalSubject(boolean isEmpty,String subject){
        if(localSubject!=null){
            if(isEmpty){
                localSubject.setVisibility(View.GONE);
            }else{
                localSubject.setVisibility(View.VISIBLE);
                localSubject.setText(subject);

                if(messageItem.isPrivate){
                    localSubject.setLinkTextColor(0xFF0D3BA3);
                    localSubject.setTextColor(Color.BLACK);
                }else{
                    localSubject.setLinkTextColor(Color.WHITE);
                    localSubject.setTextColor(Color.WHITE);
                }
            }
        }
    }

    /**
     * Hides the voice bubble, the unread dot and the loading spinner. Each view is null-checked
     * because the voice stub may never have been inflated.
     */
    public void hideEmsVoiceView() {
        if (unreadVoiceIcon != null) {
            unreadVoiceIcon.setVisibility(View.GONE);
        }
        if (voiceView != null) {
            voiceView.setVisibility(View.GONE);
        }
        if (voiceLoadProgress != null) {
            voiceLoadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Like setOfflineLayoutVisible(): once the file stub exists, the file card is always hidden
     * and the argument only decides whether the body text shows.
     */
    private void setFileViewVisible(boolean visible) {

        if (fileView != null) {
            fileView.setVisibility(View.GONE);

            steSmsBodyTextViewVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setLocalViewVisible(boolean visible) {

        if (localView != null) {
            localView.setVisibility(View.GONE);

            steSmsBodyTextViewVisibility(visible ? View.VISIBLE : View.GONE);

        }
    }

    /**
     * Hides both media stubs (MMS and image) and sets the body text from the argument. It does
     * nothing until a content stub has been resolved.
     */
    private void setMmsViewVisible(boolean visible) {
        if (contentStubView != null) {
            contentStubView.setVisibility(View.GONE);
            View contentMmsStubView = findViewById(R.id.mms_layout_view_stub);
            if(contentMmsStubView != null){
                contentMmsStubView.setVisibility(View.GONE);
            }
            View contentEmsStubView = findViewById(R.id.ems_img_layout_view_stub);
            if(contentEmsStubView != null){
                contentEmsStubView.setVisibility(View.GONE);
            }
            steSmsBodyTextViewVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setContactVisible(boolean visible) {

        if (contactView != null) {
            contactView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    public void startAudio() {

    }

    public void startVideo() {
    }

    @Override
    public void setAudio(Uri audioUri, String name, Map extras) {

    }

    @Override
    public void setImage(String name, Bitmap bitmap) {
        setImage(name, new BitmapDrawable(context.getResources(), bitmap));
    }

    /**
     * showTemp records that no real drawable was given. For secret messages, the "encrypted image"
     * text replaces the media area until a decrypted file exists and a real drawable arrives. Burn
     * images stay invisible behind the burn icon. OutOfMemoryError is caught and logged.
     */
    public void setImage(String name, Drawable drawable) {

        ensureContentStub();

        Boolean showTemp = drawable == null;

        try {
            if (drawable == null) {
                drawable = new BitmapDrawable(context.getResources(), adapter.getMissingPicture());
            }

            MessageItem item = getMessageItem();

            if (drawable != null) {
                mediaImage.setImageDrawable(drawable);

                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).stop();
                    ((AnimationDrawable) drawable).start();
                }
            }

            if (burnEnabled) {
                burnIcon.setVisibility(View.VISIBLE);
                mediaImage.setVisibility(INVISIBLE);
            } else if(item.isSecret){

                mediaImage.setVisibility(VISIBLE);

                // Once the attachment is downloaded, a missing decrypted-file path is derived
                // here, so decryptFileExists() checks the right location.
                if(isAttachmentReady()&&item.getDecryptFilePath()==null){
                    item.setDecryptFilePath(buildDecryptFilePath());
                }

                if(!item.decryptFileExists()||showTemp){
                    this.contentStubView.setVisibility(View.GONE);
                    steSmsBodyTextViewVisibility(View.VISIBLE);
                    textView.setText(getContext().getResources().getString(R.string.em_encrypted_img));
                }else{
                    this.contentStubView.setVisibility(View.VISIBLE);
                }

                pgpLockIcon.setVisibility(View.VISIBLE);
                pgpLockIcon.setBackgroundResource(R.drawable.secret_item_pgp);

            } else {
                mediaImage.setVisibility(VISIBLE);
                burnIcon.setVisibility(View.GONE);
            }

        } catch (java.lang.OutOfMemoryError e) {
            e.printStackTrace();
            Log.e(TAG, "setImage: out of memory: ", e);
        }
    }


    /**
     * The container is resolved again when none is set yet, when the mms_view container is set but
     * the message has an error, or when an "mms" message sits on a non-mms_view container. The
     * media image, burn icon and slideshow button are always looked up in the chosen container;
     * the preview image and MMS text only for "mms".
     */
    private void ensureContentStub() {
        if (contentStubView == null
                || (this.contentStubView.getId() == R.id.mms_view && messageItem.hasError)
                || (this.contentStubView.getId() != R.id.mms_view && messageItem.type.equals("mms"))) {

            this.contentStubView = null;

            if (messageItem.type.equals("mms")) {
                contentStubView = findViewById(R.id.mms_layout_view_stub);
                previewImage = (ImageView) contentStubView.findViewById(R.id.iv_pre);
                mmsTextView = (TextView)contentStubView.findViewById(R.id.mms_text_view);
            } else {
                contentStubView = findViewById(R.id.ems_img_layout_view_stub);
            }

            mediaImage = (ImageView) contentStubView.findViewById(R.id.image_view);
            burnIcon = (ImageView)contentStubView.findViewById(R.id.iv_burn);
            slideshowButton = (TextView) contentStubView.findViewById(R.id.play_slideshow_button);
        }
    }

    /**
     * Inflates the local (location and PGP) stub once and starts it at the fixed card size.
     * localInfo is disabled and made non-clickable, so it does not take taps itself.
     */
    private void ensureLocalStub() {

        if (localView == null) {
            findViewById(R.id.mms_layout_view_local_stub).setVisibility(View.VISIBLE);

            localImage = (ImageView) findViewById(R.id.local_image_view);
            localLayout = findViewById(R.id.mms_local_rl_view);
            localView = findViewById(R.id.mms_local_view);
            localInfo = (TextView) findViewById(R.id.tv_local_info);
            localSubject = (TextView)findViewById(R.id.tv_local_subject);
            localBurnIcon = (ImageView)findViewById(R.id.iv_local_burn);

            localInfo.setEnabled(false);
            localInfo.setClickable(false);

            int width = getResources().getDimensionPixelSize(R.dimen.msg_list_item_content_maxwidth_portrait);
            int heightPx = getResources().getDimensionPixelSize(R.dimen.msg_list_item_files_detail_layout_height);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,heightPx);
            localLayout.setLayoutParams(layoutParams);
            localInfo.setMaxLines(2);
        }
    }


    /**
     * Inflates the download label once, then makes the media area INVISIBLE, which keeps its space
     * but hides the content.
     */
    private void ensureDownloadingView() {
        if (downloadingLabel == null) {

            ViewStub stub = (ViewStub) findViewById(R.id.mms_downloading_view_stub);
            if (stub != null) {
                stub.setVisibility(View.VISIBLE);
            }
            downloadingLabel = (TextView) findViewById(R.id.label_downloading);
        }

        if (contentStubView != null) {
            contentStubView.setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.mms_layout_view_stub).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the text of the box-130 row. The em_name_colon line has its %s replaced by the
     * contact name, followed by an optional inline subject. A newline then starts the info line,
     * which gets the small label style, line height and timestamp colour. An empty info becomes a
     * single space so those spans still cover something. Pending sends show "sending" as the info.
     */
    private CharSequence buildMessageText(
            MessageItem msgItem, String contact, String subject, String info,
            Pattern highlight, String sender) {
        CharSequence titleText = getContext().getResources().getText(R.string.em_name_colon);
        SpannableStringBuilder buf = new SpannableStringBuilder(TextUtils.replace(titleText, new String[]{"%s"}, new CharSequence[]{contact}));

        boolean hasSubject = !TextUtils.isEmpty(subject);

        if (hasSubject) {
            buf.append(getContext().getResources().getString(R.string.em_inline_subject, subject));
        }

        String body = null;

        if (!TextUtils.isEmpty(body)) {
            if (sender != null && "text/html".equals(sender)) {
                buf.append("\n");
                buf.append(Html.fromHtml(body));
            } else {
                if (hasSubject) {
                    buf.append(" - ");
                }
                buf.append(body);
            }
        }

        if (msgItem.isPendingSend()) {
            info = getContext().getResources().getString(R.string.em_sending_message);
        }

        buf.append("\n");
        buf.length();
        int indexLine = buf.length();
        buf.append(TextUtils.isEmpty(info) ? " " : info);

        buf.setSpan(labelSpan, indexLine, buf.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        buf.setSpan(lineHeightSpan, indexLine + 1, buf.length(), 0);
        buf.setSpan(timestampSpan, indexLine, buf.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Each match of the highlight pattern is made bold. The leading-margin span then covers
        // the whole text.
        if (highlight != null) {
            Matcher m = highlight.matcher(buf.toString());

            while (m.find()) {
                buf.setSpan(new StyleSpan(Typeface.BOLD), m.start(), m.end(), 0);
            }
        }
        buf.setSpan(leadingMarginSpan, 0, buf.length(), 0);
        return buf;
    }

    /**
     * A tag is present only on the slideshow button, and it opens the message unless the row is in
     * edit mode. Other taps go through voice decryption, burn reveal, PGP decryption or key
     * import, cloud download, location, and finally a switch on the attachment's file status.
     */
    @Override
    public void onClick(View v) {
        MessageItem tag = (MessageItem) v.getTag();
        if (tag != null) {
            switch (tag.sentState) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    // Burn messages opened from the slideshow also get the delayed update, and any
                    // open popup is dismissed.
                    if(!editMode){
                        RecipientValidator.viewMessage(getContext(), tag.uri, tag.mmsParser, tag.mmsSubject, conversation);
                        if (this.burnEnabled) {
                            scheduleDelayedUpdate(5000);
                        }
                    }

                    if(popupMenu!=null && popupMenu.isShowing()){
                        popupMenu.dismiss();
                    }
                    return;
                default:
                    break;
            }
        }

        final MessageItem msgItem = getMessageItem();

        // A tap on the voice row itself only triggers decryption; playback is started by the voice
        // bubble's own listener.
        if (msgItem.mmsStatus == 5) {
            if (pgpEncrypted && (this.messageItem.isPrivate || isAttachmentReady())) {
                decryptIfNeeded();
            }
            return;
        }

        if (this.burnEnabled) {
            // Clearing secretType changes only the in-memory item. burnEnabled keeps its value
            // until the next bind(). Text rows (status 0 or 1) are revealed in opaque colours and
            // then scheduled for update.
            msgItem.secretType = 0;
            if (getMessageItem().mmsStatus == 0 || getMessageItem().mmsStatus == 1) {

                if (msgItem.hasEmoji) {
                    EmojiManager.getInstance().insertEmojiSpansWithAlpha(textView, false);
                }
                EmojiManager.getInstance().insertEmojiSpansWithAlpha(subjectView, false);

                if(this.messageItem.isPrivate){
                    textView.setLinkTextColor(0xFF0D3BA3);
                    textView.setTextColor(Color.BLACK);

                    subjectView.setLinkTextColor(0xFF0D3BA3);
                    subjectView.setTextColor(Color.BLACK);
                }else{
                    textView.setLinkTextColor(Color.WHITE);
                    textView.setTextColor(Color.WHITE);

                    subjectView.setLinkTextColor(Color.WHITE);
                    subjectView.setTextColor(Color.WHITE);
                }


                scheduleDelayedUpdate(5000);

                mmsBurnIcon.setVisibility(View.GONE);

                return;
            }
        }else {
            // Encrypted inbox-like text is decrypted first. Key messages with a secret message key
            // are imported. Messages with a cloud fileId open the download screen, after a toast
            // if there is no network.
            if(pgpEncrypted && (msgItem.isPrivate || msgItem.isPgpMessage()) && msgItem.isInboxLike() && decryptIfNeeded()){
                return;
            }
            if(msgItem.isSecretMessageKey() && (msgItem.isPgpPublicKey() || msgItem.isPgpPrivateKey())){
                if(DebugLog.ENABLED)logDebug("importPGPKey"," ="+msgItem.getDisplayText());
                ImportPGPKeyTextExcute importer = msgItem.getKeyImporter();
                if(importer!=null){
                    importer.excuteImportKey();
                }
                return;
            }
            if (getMessageItem().fileId != null) {
                if(!RalvotoApi.isNetworkAvailable(getContext())){
                    Toast.makeText(getContext(),getContext().getResources()
                            .getString(R.string.em_guide_network_Error),Toast.LENGTH_SHORT).show();
                }
                startDownloadService(getContext(), 0);
                return;
            }
        }

        // The remaining actions are skipped in edit mode.
        if(editMode){
            return;
        }
        final String uri = msgItem.getDisplayText();
        if (GeoLocator.isGeoUri(uri)) {
            if (uri != null) {

                // Burn locations are revealed and scheduled for update before the map app opens at
                // element 0 of the parsed location.
                if (this.burnEnabled) {
                    localBurnIcon.setVisibility(View.GONE);
                    localInfo.setTextColor(Color.WHITE);
                    localImage.setVisibility(View.VISIBLE);

                    scheduleDelayedUpdate(5000);
                }

                String[] contents = GeoLocator.parseGeoLocation(uri);
                GeoLocator.openMapApp(getContext(), contents[0]);
            }
            return;

        }


        if (attachment == null) {
            return;
        }

        // Status 3 is the downloaded state (see isAttachmentReady). Status 1 shows the full menu
        // when userStatus is 1, otherwise the send menu. Status 2 shows the MMS menu only when
        // userStatus is 1. Status 4 shows the failed menu for rows that are not isPrivate. Status
        // 0 opens keys or vCards for rows that are not isPrivate.
        switch (attachment.getFileStatus()) {
            case 0:
                if(!this.messageItem.isPrivate){
                    if(attachment.isAsc()){
                        importPgpKeyFromFile(msgItem,attachment.getFilePath());
                    }else if(attachment.isVcard()){
                        openFileViewer(attachment.getFilePath());
                    }
                }

                break;
            case 1:{

                if(1 == attachment.getUserStatus()){
                    menuItemIds = fullMenuIds;
                }else{
                    menuItemIds = sendMenuIds;
                }
                showPopupMenu();
            }
            break;
            case 2:{
                if(1 == attachment.getUserStatus()){
                    menuItemIds = mmsMenuIds;
                    showPopupMenu();
                }
            }
            break;

            case 3:
                // A downloaded burn attachment is opened by kind: burn pictures in
                // ShowBurnPicActivity, ".asc" keys imported, vCards viewed, anything else sent to
                // an external app. Every case schedules the 5 s update.
                if (this.burnEnabled) {
                    if (getMessageItem().mmsStatus == 2) {
                        Intent mIntent = new Intent(getContext(), ShowBurnPicActivity.class);
                        String path = MessageStore.getInstance(getContext()).getFingerprint(getMessageItem().id);
                        mIntent.putExtra("path", path);
                        getContext().startActivity(mIntent);
                    } else if(attachment.isAsc()){
                        importPgpKeyFromFile(msgItem,attachment.getFilePath());
                    } else if(attachment.isVcard()){
                        openFileViewer(attachment.getFilePath());
                    }else {
                        openAttachment(this.burnEnabled);
                    }

                    scheduleDelayedUpdate(5000);
                    break;
                }
                // Downloaded encrypted files are decrypted first. Non-"mms" attachments are then
                // opened through an external app.
                if(pgpEncrypted && (this.messageItem.isPrivate || isAttachmentReady()) && decryptIfNeeded()){
                    break;
                }
                if(attachment.isAsc()){
                    importPgpKeyFromFile(msgItem,attachment.getFilePath());
                }else if(attachment.isVcard()){
                    openFileViewer(attachment.getFilePath());
                }else {
                    if (!msgItem.type.equals("mms")) {
                        openAttachment(this.burnEnabled);
                    }
                }
                break;

            case 4:
                if(!messageItem.isPrivate){
                    menuItemIds = failedMenuIds;
                    showPopupMenu();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Returns true when the caller should stop because work was started or a problem was already
     * reported. Inbox-like messages always return true unless already decrypted. Files return true
     * only when decFile() was called. It returns false when the content is already decrypted or a
     * decrypted file is found on disk; in both cases the content is refreshed, and for the file
     * case the path is first recorded in pendingCheckedStates.
     */
    final boolean decryptIfNeeded(){
        boolean result = false;
        MessageItem msgItem = getMessageItem();
        if(msgItem.isPgpDecrypted()){
            refreshMessageContent();
        }else{
            if (msgItem.isInboxLike()) {
                String displayText = msgItem.getDisplayText();
                long masterKeyId;

                try {
                    // The key id is read from the armoured text and mapped to the master key of
                    // the local secret key ring. Any exception, such as a missing ring, leaves 0,
                    // which produces the "no secret key" toast.
                    long secretKeyId = PgpHelper.getDecryptionKeyId(getContext(), new ByteArrayInputStream(displayText.getBytes()));
                    masterKeyId = PgpKeyHelper.getMasterKey(ProviderHelper.getPGPSecretKeyRingByKeyId(getContext(), secretKeyId)).getKeyID();
                } catch (Exception e) {
                    e.printStackTrace();
                    masterKeyId = 0L;
                }


                if(DebugLog.ENABLED)logDebug("decryptMessage","===========================master_key_id="+masterKeyId);

                if (masterKeyId == 0L) {
                    showNoSecretKeyToast();
                }else if(!isDuplicateDecrypt(displayText)){
                    startDecryptionService(displayText,masterKeyId);
                }

                result = true;
            }else{
                String decFilePath = buildDecryptFilePath();

                msgItem.setDecryptFilePath(decFilePath);


                if (msgItem.decryptFileExists()) {
                    MessageListAdapter.pendingCheckedStates.put(msgItem.uri.toString(), decFilePath);
                    refreshMessageContent();
                } else {
                    decFile(attachment.getFilePath(), decFilePath);
                    result = true;
                }
            }

            if (loadDialog == null) {
                loadDialog = new NewRotationLoadDialog(getContext());
            }
        }

        return result;
    }

    /**
     * Returns true while the same text or path is already being decrypted. Otherwise it records
     * the source and posts message 120 to decryptHandler two seconds later.
     */
    private boolean isDuplicateDecrypt(String text){
        boolean result;
        if(decryptingSource !=null && decryptingSource.equals(text)){
            if(DebugLog.ENABLED)logDebug("decryptMessage","text is decrypting.return-src="+text);
            result = true;
        }else {
            decryptingSource = text;

            decryptHandler.sendEmptyMessageDelayed(120,2000L);
            result = false;
        }

        return result;
    }

    private void openAttachment(Boolean burnEnabled) {
        Intent mIntent = new Intent();
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.setAction(Intent.ACTION_VIEW);

        MessageItem msgItem = getMessageItem();
        String path;
        if(msgItem.isSecret && msgItem.decryptFileExists()){
            path = msgItem.getDecryptFilePath();
        }else{
            path = MessageStore.getInstance(getContext()).getFingerprint(messageItem.id);
        }

        if (path != null) {
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            String type = MessageUtils2.getMimeTypeFromUrl(uri.toString());
            if (type != null && type.startsWith("image")) {
                MessageUtils.openFile(context, path);
            } else {
                mIntent.setDataAndType(uri, type);
                try {
                    getContext().startActivity(mIntent);
                } catch (Exception e) {
                    mIntent.setDataAndType(uri, "*/*");
                    getContext().startActivity(mIntent);
                }
                if (burnEnabled) {
                    scheduleDelayedUpdate(5000);
                }
            }

        }

    }

    /**
     * Adds the message URI to the adapter's protected set, then starts a new thread running
     * DelayedUpdateRunnable with the given delay in milliseconds. Each call starts its own thread.
     */
    private void scheduleDelayedUpdate(int delay) {

        MessageListAdapter.protectedUris.add(getMessageItem().uri.toString());

        new Thread(new DelayedUpdateRunnable(this, delay)).start();
    }

    /**
     * The click listener is created once per row; the menu is built from whichever id array
     * onClick stored in menuItemIds.
     */
    private void showPopupMenu(){
        if(menuClickListener == null){
            menuClickListener = new MessageActionListener(this);
        }

        IosLikeBottomPopupMenu ilbpm = new IosLikeBottomPopupMenu(getContext(),menuItemIds,menuClickListener);
        ilbpm.show();

    }



    /**
     * An overload taking a MessageItem, separate from View.setOnClickListener. Sending states 1
     * and 2 make the image open through SendingImageClickListener and keep long-press; every other
     * state removes the image's click listener.
     */
    private void setOnClickListener(final MessageItem msgItem) {
        switch (msgItem.sentState) {
            case 1:
            case 2:
                mediaImage.setOnClickListener(new SendingImageClickListener(this, msgItem));
                mediaImage.setOnLongClickListener(longClickListener);
                break;
            default:
                mediaImage.setOnClickListener(null);
                break;
        }
    }

    private void setErrorIndicatorClickListener(final MessageItem msgItem) {
        // Messages of type "sms" are resent with type 2, and all others with type 1.
        final int resendType = msgItem.type.equals("sms") ? 2 : 1;
        deliveredIndicator.setOnClickListener(new ResendClickListener(this, resendType, msgItem));
    }


    /**
     * Draws the delivery status. While encrypting it shows only "encrypting" text. Outbox rows, or
     * box 2, that are locked or failed show the red failure text and an alert icon that resends on
     * tap. Only the latest message shows progress text, taken from mmsType for hasError rows or
     * from box 6 and box 2 otherwise. Every other row hides both indicators.
     */
    final void updateStatusIndicator(MessageItem msgItem, Boolean isEncrypting) {

        if(isEncrypting){
            deliveredIndicatorText.setTextColor(getResources().getColor(R.color.ios_navigation_bar_text_shadow_color));
            deliveredIndicatorText.setVisibility(View.VISIBLE);
            deliveredIndicatorText.setText(getContext().getString(R.string.em_encrypting));
        }else {
            if (msgItem.isOutbox() || msgItem.box == 2) {
                if (msgItem.isLocked() || msgItem.deliveryStatus == DeliveryStatus.FAILED) {
                    deliveredIndicator.setImageResource(R.drawable.ic_list_alert_sms_failed_selector);

                    setErrorIndicatorClickListener(msgItem);

                    deliveredIndicator.setVisibility(View.VISIBLE);
                    deliveredIndicatorText.setVisibility(VISIBLE);
                    deliveredIndicatorText.setTextColor(Color.RED);
                    deliveredIndicatorText.setText(getResources().getString(R.string.em_sms_send_failure));

                    if (voiceLoadProgress != null) {
                        voiceLoadProgress.setVisibility(View.GONE);
                    }

                    return;
                }

                if (MessageItem.latest != null && MessageItem.latest.id == msgItem.id) {
                    deliveredIndicator.setVisibility(View.GONE);
                    deliveredIndicatorText.setTextColor(getResources().getColor(R.color.ios_navigation_bar_text_shadow_color));
                    if (msgItem.hasError) {
                        if (msgItem.mmsType == 3) {
                            String statusText = MessageUtils2.formatFullTimestamp(getContext(), msgItem.expireTime) + " "
                                    + getContext().getResources().getString(R.string.em_status_read);
                            deliveredIndicatorText.setText(statusText);

                        } else if (msgItem.mmsType == 0) {
                            deliveredIndicatorText.setText(R.string.em_sms_send_sending);
                        } else if (msgItem.mmsType == 2) {
                            deliveredIndicatorText.setText(R.string.em_sms_send_delivered);
                        } else if (msgItem.mmsType != 7 && msgItem.mmsType == 1) {
                            deliveredIndicatorText.setText(R.string.em_sms_send_sent);
                        }

                    } else if (msgItem.box == 6) {
                        deliveredIndicatorText.setText(R.string.em_sms_send_sending);
                    } else if (msgItem.box == 2) {
                        deliveredIndicatorText.setText(R.string.em_sms_send_sent);
                    }
                    deliveredIndicatorText.setVisibility(View.VISIBLE);
                    return;
                }
            }
            deliveredIndicator.setVisibility(View.GONE);
            deliveredIndicatorText.setVisibility(View.GONE);
        }
    }

    public void setImageRegionFit(String fit) {

    }

    public void setImageVisibility(boolean visible) {

    }

    public void setText(String name, String text) {
    }

    public void setTextVisibility(boolean visible) {
    }

    /**
     * Video thumbnails are cached under the URI string. On a miss a VideoThumbnailTask is started
     * and the placeholder is shown meanwhile.
     */
    public void setVideo(String name, Uri uri) {
        Drawable drawable = getItemDrawableFromCache(uri.toString());

        if (drawable == null) {
            VideoThumbnailTask task = new VideoThumbnailTask(this, getContext());
            task.execute(new Uri[]{uri});
        }

        setVideo(name, drawable);
    }

    /**
     * A null drawable is replaced by the adapter's missing-video bitmap. Burn videos stay hidden
     * behind the burn icon. Encrypted isPrivate videos show "encrypted file" text in place of the
     * media area, and other encrypted videos show the thumbnail.
     */
    public void setVideo(String name, Drawable drawable) {
        ensureContentStub();

        try {
            if (drawable == null) {
                drawable = new BitmapDrawable(context.getResources(), adapter.getMissingVideo());
            }

            mediaImage.setImageDrawable(drawable);

            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
                ((AnimationDrawable) drawable).start();
            }

            if (this.burnEnabled) {
                burnIcon.setVisibility(View.VISIBLE);
                mediaImage.setVisibility(INVISIBLE);
            } else if(pgpEncrypted){
                mediaImage.setVisibility(View.VISIBLE);
                if(this.messageItem.isPrivate){
                    this.contentStubView.setVisibility(View.GONE);
                    steSmsBodyTextViewVisibility(View.VISIBLE);
                    textView.setText(getContext().getResources().getString(R.string.em_encrypted_file));
                }else{
                    this.contentStubView.setVisibility(View.VISIBLE);
                }
            } else {
                burnIcon.setVisibility(View.GONE);
                mediaImage.setVisibility(View.VISIBLE);
            }
        } catch (java.lang.OutOfMemoryError e) {
            Log.e(TAG, "setVideo: out of memory: ", e);
        }
    }

    /**
     * Puts the generated thumbnail into the media image. OutOfMemoryError is logged and leaves the
     * view unchanged.
     */
    @Override
    public void setVideoThumbnail(String name, Bitmap bitmap) {

        try {
            mediaImage.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
            mediaImage.setVisibility(View.VISIBLE);
        } catch (java.lang.OutOfMemoryError e) {
            Log.e(TAG, "setVideo: out of memory: ", e);
        }
    }

    public void setVideoVisibility(boolean visible) {
    }

    public void stopAudio() {
    }

    public void stopVideo() {
    }

    @Override
    public void reset() {
        if (mediaImage != null) {
            mediaImage.setVisibility(View.GONE);
        }
    }

    public void setVisibility(boolean vis) {

    }

    public void pauseAudio() {

    }

    public void pauseVideo() {

    }

    public void seekAudio(int seekTo) {

    }

    public void seekVideo(int seekTo) {

    }

    /**
     * Shows or hides the selection checkbox image used by setChecked().
     */
    public void setEditViewVisible(int visibility) {
        editImage.setVisibility(visibility);
    }

    public void setItemPosition(int position) {

    }

    /**
     * In edit mode, long-press is removed everywhere and taps on the text, local card, voice
     * bubble and the row itself go to editClickListener. Leaving edit mode restores the long-press
     * handlers, the local card's click handler and the text's touch listener.
     */
    public void setEditState(boolean isEdit) {
        editMode = isEdit;

        if(editMode){
            textView.setOnLongClickListener(null);

            contentLayout.setOnLongClickListener(null);


            if (mediaImage != null) {
                mediaImage.setOnLongClickListener(null);
            }

            textView.setOnClickListener(editClickListener);
            if (localView != null) {
                localView.setOnClickListener(editClickListener);
            }
            setOnClickListener(editClickListener);
            if (this.slideshowButton!=null) {
                this.slideshowButton.setOnLongClickListener(null);
            }
            if (voiceView!=null) {
                voiceView.setOnClickListener(editClickListener);
            }
        }else{
            if (localView !=null) {
                localView.setOnClickListener(this);
                localView.setOnLongClickListener(longClickListener);
            }

            textView.setOnTouchListener(touchListener);

            contentLayout.setOnLongClickListener(longClickListener);

            if (mediaImage != null) {
                mediaImage.setOnLongClickListener(longClickListener);
            }

            if (this.slideshowButton!=null) {
                this.slideshowButton.setOnLongClickListener(longClickListener);
            }
        }
    }

    /**
     * Dismisses any open popup and drops the reference, so a later tap creates a fresh one.
     */
    public void dissmiss_popup(){
        if(popupMenu!=null){
            popupMenu.dismiss();
            popupMenu = null;
        }
    }

    final boolean copyFileToSdcard(String srcFileName, String dstFileName) {

        FileInputStream in = null;
        FileOutputStream out = null;

        try {
            in = new FileInputStream(srcFileName);

            File dstFileFile = new File(dstFileName);
            dstFileName = dstFileFile.getName();

            String prefix = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
            int pos = dstFileName.lastIndexOf('.');
            String dstExt;
            if (pos == -1) {
                dstExt = MimeTypeMap.getSingleton().getExtensionFromMimeType("image/*");
            } else {
                dstExt = dstFileName.substring(pos + 1, dstFileName.length());
                dstFileName = dstFileName.substring(0, pos);
            }

            File f = uniqueFile(prefix + dstFileName, dstExt);

            File d = f.getParentFile();
            if (!d.exists() && !d.mkdirs()) {
                Log.e(TAG, "[MMS] copyPart: mkdirs for " + d.getPath() + " failed!");
                return false;
            }

            out = new FileOutputStream(f);

            // Data is copied in 8000-byte chunks until read() returns -1.
            byte[] buffer = new byte[8000];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }

            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
            Toast.makeText(getContext(), R.string.em_copy_to_sdcard_success, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Log.e(TAG, "IOException caught while opening or reading stream", e);
            Toast.makeText(getContext(), R.string.em_copy_to_sdcard_fail, Toast.LENGTH_SHORT).show();
            return false;
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException caught while closing stream", e);
                    return false;
                }
            }

            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException caught while closing stream", e);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Adds _2, _3 and so on until the name is free. For example, if photo.jpg and photo_2.jpg
     * exist, the result is photo_3.jpg.
     */
    private static File uniqueFile(String prefix, String extension) {
        File file = new File(prefix+"."+extension);
        int i = 2;
        while(file.exists()) {
            file = new File(prefix +"_"+i+"."+extension);
            i++;
        }
        return file;
    }

    /**
     * Opens the screen for downloading a cloud file attached to the message. The account id is the
     * sender address for isPrivate rows and the user's own number otherwise. The domain stays
     * "0000" for email addresses, becomes null for formatted phone numbers, and otherwise takes
     * the last four characters. For example, "abc1234" gives "1234". A 3-character id gives index
     * -1 and keeps "0000"; shorter ids throw and also fall back to "0000".
     */
    public void startDownloadService(Context context,int pos){

        String bareJid;
        if(messageItem.isPrivate){
            bareJid = messageItem.address;
        }else{
            bareJid = MessageUtils2.getMyNumber(context);
        }

        String domain = "0000";

        if(!MessageUtils.isEmailAddress(bareJid)){
            try{
                int index = bareJid.length()-4;

                if(index!=-1){
                    if(XmppUtils.isFormattedPhoneNumber(bareJid)){
                        domain=null;
                    }else{
                        domain = bareJid.substring(index, bareJid.length());
                    }
                }

            }catch (Exception e){
                domain = "0000";
            }
        }

        // The file entry's key is the hash code of the file name, as a string.
        DavFileInfo file = new DavFileInfo(String.valueOf(messageItem.fileName.hashCode()),messageItem.fileName,messageItem.fileId, domain, messageItem.fileSize);

        // The thumbnail comes from the cached drawable: its bitmap, or the first frame of an
        // animated drawable. If neither applies, null is passed to bitmapToBase64().
        Drawable drawable = getItemDrawableFromCache(messageItem.id);
        Bitmap bitmap = null;
        if(drawable instanceof BitmapDrawable){
            bitmap = ((BitmapDrawable)drawable).getBitmap();
        }else if(drawable instanceof AnimatedDrawable){
            Drawable drawable1 = ((AnimatedDrawable) drawable).getFrame(0);
            if(drawable1 instanceof BitmapDrawable){
                bitmap = ((BitmapDrawable)drawable1).getBitmap();
            }
        }

        file.thumbnail = MessageUtils.bitmapToBase64(bitmap);

        Intent intent;
        // Image files open in the burn-picture viewer with the burn flag, and burn ones are also
        // scheduled for update. Other files open in the download screen.
        if(MessageUtils.isImageFile(messageItem.fileName)){
            intent = new Intent(getContext(), ShowBurnPicActivity.class);
            if(burnEnabled){
                scheduleDelayedUpdate(5000);
            }
            intent.putExtra("burn_pic",burnEnabled);
        }else{
            intent = new Intent(getContext(), FilesDownloadActivity.class);
        }
        Bundle bunde = new Bundle();
        bunde.putSerializable("cloud_key", file);
        bunde.putString("cloudType", "1");
        intent.putExtras(bunde);
        context.startActivity(intent);
    }

    /**
     * Playback callback: stops the running animation and puts back the static voice icon for this
     * row's bubble side. A background that is not an AnimationDrawable raises ClassCastException,
     * which is caught, and the icon is still reset.
     */
    @Override
    public void voiceupdate() {
        AnimationDrawable ad = null;
        try {
            ad = (AnimationDrawable) voiceImage.getBackground();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ad != null) {
            ad.stop();
        }

        if(messageItem.isPrivate){
            voiceImage.setBackgroundResource(R.drawable.voice_black);
        }else{
            voiceImage.setBackgroundResource(R.drawable.voice_white);
        }
    }

    /**
     * The voice bubble's tap plays or stops the given path through VoiceClickListener.
     */
    public void setVoiceListener(final VoicePlayer voicePlayer, final String path) {
        voiceView.setOnClickListener(new VoiceClickListener(this, voicePlayer, path));
    }

    /**
     * Asks for the key passphrase. Keys with an enhanced password open a confirmation activity for
     * result 202, passing the message URI; this requires the context to be an Activity. Other keys
     * get a dialog with a masked single-line field. The dialog cannot be closed by touching
     * outside it or by the back key, only by its OK or cancel buttons.
     */
    final void showEncryptPasswordDialog(){
        if(ProviderHelper.isUseEnhancedPassword(context, masterKeyId)){
            Intent intent = new Intent(context, EnhancedPasswordPgpConfirmActivity.class);
            intent.putExtra("title_id", R.string.em_confirm_code);
            intent.putExtra("messageUri", messageItem.uri.toString());
            ((Activity)context).startActivityForResult(intent, 202);
        }else{
            IPhoneDialog.BuilderEx builder = new IPhoneDialog.BuilderEx(context);
            builder.setTitle(getResources().getString(R.string.em_confirm_code));

            final EditText passText = new EditText(context);
            passText.setSingleLine();

            builder.setView(passText);
            builder.setViewHeight((int)passText.getTextSize()*3);

            //set focus
            passText.setFocusable(true);
            passText.setFocusableInTouchMode(true);
            passText.requestFocus();

            passText.setTransformationMethod(PasswordTransformationMethod.getInstance());

            builder.setPositiveButton(R.string.ok_button, new PasswordConfirmListener(this, passText));
            builder.setNegativeButton(R.string.cancel_button, new PasswordCancelListener(this));

            builder.show();
            IPhoneDialog.BuilderEx.getCurrentDialog().setCanceledOnTouchOutside(false);
            ((IPhoneDialog)IPhoneDialog.BuilderEx.getCurrentDialog()).setIgnoreBackKey(true);
        }
    }

    /**
     * Sends the armoured text to PgpIntentService for in-memory decryption (target 1). The text is
     * encoded with String.getBytes(), and the reply goes through a Messenger to decryptHandler.
     * masterKeyId is updated first so a passphrase prompt uses the right key.
     */
    private void startDecryptionService(String receivedText, long masterkey_id) {
        if(DebugLog.ENABLED)logDebug("startDecryptionService","mMasterkeyId="+masterKeyId+" receivedText="+receivedText);

        this.masterKeyId = masterkey_id;

        Bundle data = new Bundle();
        data.putInt("target", 1);
        data.putLong("secret_key_id", masterkey_id);
        data.putByteArray("ciphertext_bytes", receivedText.getBytes());
        data.putBoolean("assume_symmetric", false);
        data.putBoolean("return_binary", false);

        Intent intent = new Intent(getContext(), PgpIntentService.class);
        intent.setAction("org.ralvoto.messages.openpgp.intent.DECRYPT_VERIFY");
        intent.putExtra("data", data);

        // Create a new Messenger for the communication back
        intent.putExtra("messenger", new Messenger(decryptHandler));

        getContext().startService(intent);

    }

    /**
     * Decrypts an attachment file into decFile through PgpIntentService (target 2). A path already
     * being decrypted is ignored. A key that cannot be resolved shows the "no secret key" toast
     * and sends nothing. decFileHandler receives the message id, URI and output path before the
     * request, because the handler is shared by every bind of this row.
     */
    public void decFile(String textPath, String decFile) {

        if(isDuplicateDecrypt(textPath)){
            return;
        }

        long masterKeyId = 0L;
        try {
            FileInputStream in = new FileInputStream(textPath);
            long secretKeyId = PgpHelper.getDecryptionKeyId(context, in);
            masterKeyId = PgpKeyHelper.getMasterKey(ProviderHelper.getPGPSecretKeyRingByKeyId(context, secretKeyId)).getKeyID();
            in.close();
        } catch (Exception e) {
            if(DebugLog.ENABLED)logDebug("decFile","Exception e="+e.getMessage());
            e.printStackTrace();
        }

        if(masterKeyId == 0L){
            showNoSecretKeyToast();
            return;
        }

        this.masterKeyId = masterKeyId;

        if(DebugLog.ENABLED)logDebug("decFile","===========================master_key_id="+masterKeyId);

        // build and send message
        Bundle data = new Bundle();
        data.putInt("target", 2);
        data.putLong("secret_key_id", masterKeyId);
        data.putString("input_file", textPath);
        data.putString("output_file", decFile);
        data.putBoolean("return_binary", false);
        data.putBoolean("assume_symmetric", false);

        Intent intent = new Intent(context, PgpIntentService.class);
        intent.setAction("org.ralvoto.messages.openpgp.intent.DECRYPT_VERIFY");
        intent.putExtra("data", data);

        // Create a new Messenger for the communication back
        Messenger messenger = new Messenger(decFileHandler);
        decFileHandler.setMessageId(messageItem.id);
        decFileHandler.setMessageUri(messageItem.uri);
        decFileHandler.setOutputPath(decFile);
        intent.putExtra("messenger", messenger);

        context.startService(intent);
    }



    /**
     * Redraws the row after decryption. Voice rows restore the bubble and, if no duration is
     * stored yet, measure it from the file, save it and resize the bubble. Image rows store scaled
     * image bytes for the message and show the image. Location, pending-file and PGP rows are
     * bound again. The lock icon is then updated, and pending rows hide the media area.
     */
    final void refreshMessageContent(){
        MessageItem msgItem = getMessageItem();

        if(msgItem.mmsStatus == 5){
            if(this.voiceView != null){
                this.voiceView.setVisibility(View.VISIBLE);

                steSmsBodyTextViewVisibility(View.GONE);

                this.voiceImage.setVisibility(View.VISIBLE);

                int textColor = msgItem.isPrivate ? Color.BLACK : Color.WHITE;
                this.voiceTime.setTextColor(textColor);

                if (unreadVoiceIcon!=null) {
                    if (attachment.getVoicePlay() == 0) {
                        unreadVoiceIcon.setVisibility(View.VISIBLE);
                    } else {
                        unreadVoiceIcon.setVisibility(View.GONE);
                    }
                }

                // A known duration means the bubble was already sized by bindMessage(), so there
                // is nothing more to do.
                if(attachment.getVoiceTime()>0){
                    // already has voice time.
                    return;
                }

                String voicePath;
                if(messageItem.decryptFileExists()){
                    voicePath = messageItem.getDecryptFilePath();
                }else{
                    if(attachment!=null){
                        voicePath = attachment.getFilePath();
                    }else{
                        voicePath = MessageStore.getInstance(getContext()).getFingerprint(messageItem.id);
                    }
                }

                int dp = getResources().getDimensionPixelSize(R.dimen.msg_list_item_content_maxwidth_portrait);

                int time = 0;
                // The duration comes from preparing a MediaPlayer on the file. On failure the
                // player is released and the duration stays 0, which gives the minimum bubble
                // width.
                MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(voicePath);
                    mediaPlayer.prepare();
                    time = MessageUtils.toSeconds(mediaPlayer.getDuration());
                    mediaPlayer.release();
                } catch (Exception e) {
                    mediaPlayer.release();
                    e.printStackTrace();
                }

                // Same width rule as in bindMessage(), capped at the maximum content width.
                int voiceWidth = (int) (time / 60.0F * dp / 3.0F * 2.0F + dp / 3.0F);

                MessageUtils.updateVoiceTime(this.context, messageItem.id, time);
                voiceWidth = voiceWidth <= dp ? voiceWidth : dp;

                LinearLayout.LayoutParams voiceParams = new LinearLayout.LayoutParams(
                        voiceWidth,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );

                voiceView.setLayoutParams(voiceParams);

                voiceTime.setText(String.valueOf(time + "\""));
            }

        }else if (msgItem.mmsStatus == 2) {
            if(this.contentStubView != null){
                this.contentStubView.setVisibility(View.VISIBLE);
            }
            steSmsBodyTextViewVisibility(View.GONE);
            // Nothing is written when the database already has image data for this message or the
            // decrypted file is missing.
            if(MessageUtils.hasImageData(this.context,this.getMessageItem().id)  || !this.getMessageItem().decryptFileExists()){
                return;
            }
            String imageFilePath = messageItem.getDecryptFilePath();
            byte[] data = MessageUtils.decodeScaledBytes(imageFilePath);
            if (data == null) {
                return;
            }
            // The scaled image bytes are written to the files table row whose sms_id matches, then
            // the drawable is taken from the cache or loaded from that row and cached before
            // display.
            String selection = "sms_id =" + this.getMessageItem().id;
            ContentValues contentValues = new ContentValues();
            contentValues.put("data", data);
            this.context.getContentResolver().update(FilesContract.RALVOTO_URI, contentValues, selection, null);
            Drawable imgUploading;
            imgUploading = getItemDrawableFromCache(msgItem.id);
            if (imgUploading == null) {
                imgUploading = MessageUtils.loadFileDrawableBySms(this.getContext(), this.getMessageItem().id);
            }
            if (imgUploading != null) {
                addItemDrawableToCache(this.getMessageItem().id, imgUploading);
            }
            setImage(null, imgUploading);
            steSmsBodyTextViewVisibility(View.GONE);
            if (this.contentStubView!=null) {
                this.contentStubView.setVisibility(View.VISIBLE);
            }
        }else if (!editMode && GeoLocator.isGeoUri(msgItem.getDisplayText())) {
            pgpEncrypted = false;
            bindXmppMessage(msgItem);
        } else if (!editMode && msgItem.isPendingStatus()) {
            if (fileView != null) {
                fileView.setVisibility(View.VISIBLE);
            }

            if (contentStubView!=null) {
                this.contentStubView.setVisibility(View.VISIBLE);
            }

            bindFileMessage(msgItem);
        } else {
            bindPgpMessage(msgItem);

            if (contentStubView!=null) {
                this.contentStubView.setVisibility(View.GONE);
            }

            if(fileView!=null){
                fileView.setVisibility(View.GONE);
            }
        }

        if (messageItem.isSecret && (msgItem.isFailedStatus()||msgItem.isSentStatus())  ) {
            pgpLockIcon.setVisibility(View.VISIBLE);
            pgpLockIcon.setBackgroundResource(R.drawable.secret_item_pgp);
        }else{
            pgpLockIcon.setVisibility(View.GONE);
        }

        if(messageItem.isPendingStatus()&&contentStubView!=null){
            contentStubView.setVisibility(View.GONE);
        }
    }


    final void showNoSecretKeyToast(){
        Toast.makeText(context, context.getResources().getString(R.string.em_toast_pgp_decrypt_no_secret_key),Toast.LENGTH_LONG).show();
    }

    final void showDecryptFailedToast(){
        Toast.makeText(context, context.getResources().getString(R.string.em_toast_pgp_decrypt_failed),Toast.LENGTH_LONG).show();
    }

    /**
     * Derives where the decrypted copy of the attachment goes. The file name is cut at the first
     * ".enc"; for example, "clip.amr.enc" becomes "clip.amr". A name starting with ".enc" is kept
     * whole because the index must be above 0. The directory is chosen from the MIME type of the
     * shortened name.
     */
    final String buildDecryptFilePath(){

        String fileName;
        if(messageItem.isPrivate){
            fileName = new File(attachment.getFileName()).getName();
        }else{
            fileName = MessageUtils.getFileName(attachment.getFilePath());
        }

        Log.d(TAG,"build file path, fileName="+fileName);

        int index = fileName.indexOf(".enc");
        if(index > 0){
            fileName = fileName.substring(0,index);
        }

        String mimeType = MessageUtils.getMimeType(fileName);

        return MessageUtils.getRalvotoDirectoryFor(mimeType, true, true) + "/" + fileName;
    }

    /**
     * Imports a key file through the importer the message provides; nothing happens when it
     * returns null.
     */
    private static void importPgpKeyFromFile(MessageItem msgItem,String fileName){
        if(DebugLog.ENABLED)logDebug("importPGPKeyFromFile"," ="+fileName);
        ImportPGPKeyTextExcute importer = msgItem.getFileImporter(fileName);
        if(importer!=null){
            importer.excuteImportKey();
        }
    }

    /**
     * Opens an existing file in MePageActivity as a new task. A missing file does nothing, and a
     * failure to start the activity is ignored.
     */
    private void openFileViewer(String fileName){
        if(MessageUtils.isExistingFile(fileName)){
            Intent intent = new Intent(context.getApplicationContext(), MePageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Uri data = Uri.fromFile(new File(fileName));
            intent.setData(data);
            try {
                context.startActivity(intent);
            }catch (Exception e){

            }
        }
    }

    /**
     * An attachment counts as ready only at file status 3; no tracker means not ready.
     */
    final boolean isAttachmentReady(){
        return attachment==null ? false : attachment.getFileStatus() == 3;
    }

    static void logDebug(String method, String message) {
        Log.d("ppp", "MessageListItem." + method + "()====" + message);
    }

    /**
     * "mms" rows always hide the body text view because their text appears in the MMS text view;
     * other rows take the requested visibility.
     */
    public void steSmsBodyTextViewVisibility(int visibility){
        if (messageItem.type.equals("mms"))
            textView.setVisibility(View.GONE);
        else
            textView.setVisibility(visibility);
    }

    @Override
    public void voiceProgressUpdate(int progress) {
    }

    public void setAdapter(MessageListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Builds the drawable cache key; for example, message id 42 gives "MessageListItem_42".
     */
    public String generateKey(long messageId) {
        StringBuilder sb = new StringBuilder();
        sb.append(MessageListItem.class.getSimpleName());
        sb.append("_");
        sb.append(String.valueOf(messageId));
        return sb.toString();
    }

    public Drawable getItemDrawableFromCache(long messageId) {
        return getItemDrawableFromCache(generateKey(messageId));
    }

    /**
     * An empty key yields null without querying the AvatarLoader cache.
     */
    public Drawable getItemDrawableFromCache(String generatedKey) {
        return TextUtils.isEmpty(generatedKey) ? null : AvatarLoader.getInstance(context).getDrawable(generatedKey);
    }

    public void addItemDrawableToCache(long messageId, Drawable drawable) {
        addItemDrawableToCache(generateKey(messageId), drawable);
    }

    /**
     * A null drawable or an empty key is ignored, so a failed load never puts an empty entry in
     * the cache.
     */
    public void addItemDrawableToCache(String generatedKey, Drawable drawable) {
        if (null != drawable && !TextUtils.isEmpty(generatedKey)) {
            AvatarLoader.getInstance(context).putDrawable(generatedKey, drawable);
        }
    }

}
