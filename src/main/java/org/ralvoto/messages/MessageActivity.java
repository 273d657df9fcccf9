/*
 * Hosts the app's five-tab main screen and stores incoming chat traffic. onCreate builds the
 * favorites, messages, contacts, cloud and me tabs, in that order. Some tab indicator views go
 * into static fields so code without the instance can update them, and onResume sends the user to
 * a welcome or number-binding screen based on stored credentials and the SIM. The nested
 * XMPPReceiver reads XMPP broadcasts, works out the sender and branches on the message type. It
 * calls the static helpers, which refresh the sender's UserInfo, insert the message row, then
 * insert or update an attachment row linked by sms_id. The static appContext and tab views live
 * only between onCreate and onDestroy.
 */
package org.ralvoto.messages;

import android.app.ActivityManager;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.belrotor.ioslikeui.NewRotationLoadDialog;
import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageConfigs;

import java.io.File;
import java.util.List;

import org.ralvoto.about.AboutUs;
import org.ralvoto.messages.activity.CloudSettingActivity;
import org.ralvoto.messages.activity.ContactsActivity;
import org.ralvoto.messages.activity.EnhancedPasswordCipherActivity;
import org.ralvoto.messages.activity.EnhancedPasswordInputActivity;
import org.ralvoto.messages.activity.FavoritesActivity;
import org.ralvoto.messages.activity.GuideWelcomeActivity;
import org.ralvoto.messages.activity.MePageSettingActivity;
import org.ralvoto.messages.activity.MyNumberActivity;
import org.ralvoto.messages.openpgp.provider.KeychainContract;
import org.ralvoto.messages.provider.ConversationUris;
import org.ralvoto.messages.provider.EmessageContract;
import org.ralvoto.messages.provider.ExpandedMessageUris;
import org.ralvoto.messages.provider.MessageStore;
import org.ralvoto.messages.provider.UserInfo;
import org.ralvoto.messages.provider.UserInfoStore;
import org.ralvoto.messages.transaction.MessagingNotification;
import org.ralvoto.messages.util.ConnectionSettings;
import org.ralvoto.messages.util.ContactHelper;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.util.PackageVersionUtils;
import org.ralvoto.messages.voice.Conversation;
import org.ralvoto.messages7.R;
import org.ralvoto.uihelper.tip.UiHelperTip;
import org.jivesoftware.smack.util.StringUtils;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.media.MediaPlayer;
import android.os.RemoteException;
import android.util.Log;
import java.util.Map;
import java.util.regex.Matcher;
import mobi.ralvoto.common.account.AccountHelper;
import mobi.ralvoto.emoji.EmojiManager;
import org.ralvoto.messages.acc.util.ActionMessage;
import org.ralvoto.messages.acc.util.Attachment;
import org.ralvoto.messages.acc.util.AttachmentCodec;
import org.ralvoto.messages.openpgp.pgp.PgpHelper;
import org.ralvoto.messages.util.ActionEntry;
import org.ralvoto.messages.util.TimedActionCache;
import org.ralvoto.messages.xmpp.AccNoticerMessage;
import org.ralvoto.messages.xmpp.FileTransferStatus;
import org.ralvoto.messages.xmpp.GeoLocator;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages.xmpp.NotificationType;
import org.ralvoto.messages.xmpp.PermissionAction;
import org.ralvoto.messages.xmpp.XmppUtils;

public class MessageActivity extends TabActivity
        implements View.OnLongClickListener, TabHost.OnTabChangeListener {

    /**
     * Index of the tab last shown, written by onTabChanged; -1 means no tab change has been seen
     * yet or the activity has been destroyed.
     */
    public static int currentTabIndex = -1;

    TabHost tabHost;

    private Resources tabResources;

    static boolean initialized = false;

    /**
     * Count badge of the messages tab, assigned while addTab builds that indicator and cleared in
     * onDestroy; static so code without the activity instance can set the count.
     */
    static TextView messageCountText;

    /**
     * Count badge of the favorites tab, taken from the same view id as the messages badge but in
     * the favorites indicator.
     */
    static TextView favoritesCountText;

    /**
     * Tips marker on the me tab indicator, set in addTab and cleared in onDestroy.
     */
    static ImageView meTabTipsIcon;

    /**
     * Messages tab icon, swapped between the normal and secret images by updateMessageTabIcon
     * whenever secret mode may have changed.
     */
    ImageView messageTabIcon;

    /**
     * Registered in onCreate for the tab-update and ad-removal actions and unregistered in
     * onDestroy; the null check there keeps a second unregister from running.
     */
    private TabUpdateReceiver tabUpdateReceiver;

    /**
     * Application context kept for static code; the receiver's attachment branch reads it, and it
     * is null again after onDestroy.
     */
    static Context appContext;

    /**
     * Toast text of the cloud (communities) tab, found when that tab's indicator is inflated.
     */
    static TextView communityToastText;

    /**
     * Listener built in onCreate around this activity and set back to null in onDestroy, so a
     * non-null value means a live MessageActivity exists.
     */
    public static MessageSyncListener messageSyncListener;

    NewRotationLoadDialog loadDialog;

    int selectedTab = 0;

    /**
     * Starts true and becomes false at the first tab change.
     */
    boolean isFirstTabSelection = true;

    /**
     * Subscriber id read once in onCreate; onResume compares it with the stored IMSI to notice a
     * SIM swap.
     */
    String imsiOld = null;
    /**
     * Set by onResume: true when the user was sent to bind a number or to the welcome guide, false
     * when the stored SIM still matches.
     */
    boolean isNeedBind = false;
    /**
     * Whether the SIM was ready when the activity was created; the SIM-change check in onResume
     * runs only when it is true.
     */
    Boolean isSupportMySelf = true;

    /**
     * Inserts an attachment row for the message row dbId in ExpandedMessageUris. With a path, the
     * MIME type comes from the extension that MessageUtils.getFileExtension extracts, and the
     * file's own name is stored. Without a path, ct stays null and the fileName argument is used.
     * user_status is 1 only when an access URI is given, otherwise 0. Download percent starts at
     * 0.
     */
    static void insertImageFile(Context context, long dbId, String filePath, long fileSize, String fileDigest,
            String accessUri, String fileName, byte[] data) {
        String fileCt = null;
        File file;

        if (filePath != null) {
            file = new File(filePath);
            String extension = MessageUtils.getFileExtension(file.getName());
            fileCt = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        } else {
            file = null;
        }

        ContentValues values = new ContentValues();
        // The message id is written as a string here, while insertBase64Image and
        // insertBase64Attachment write the long directly; the provider receives both forms under
        // sms_id.
        values.put("sms_id", String.valueOf(dbId));
        values.put("ct", fileCt);
        values.put("fp", filePath);
        values.put("file_name", file != null ? file.getName() : fileName);
        values.put("size", fileSize);
        values.put("file_begin_date", System.currentTimeMillis());
        values.put("file_digest", fileDigest);
        values.put("access_url", accessUri);
        values.put("user_status", accessUri == null ? 0 : 1);
        values.put("file_status", 3);
        values.put("file_download_percent", 0);
        values.put("data", data);

        context.getContentResolver().insert(ExpandedMessageUris.CONTENT_URI, values);
    }

    /**
     * Keeps one UserInfo row per sender. Lookup is by client id when the message carries one,
     * otherwise by JID. In both cases the phone goes in as String.valueOf(phone), so a null phone
     * is passed as the text "null". An existing row gets a new timestamp and user id, and its
     * phone is replaced only when a phone is present, so a known number is never erased. A missing
     * row is inserted with the same fields.
     */
    static void updateUserInfo(Context context, MessageData messageData) {
        if (DebugLog.enabled) {
            DebugLog.debug("sss", "updateUserInfo ....... fromClientId= " + messageData.clientId);
        }

        if (messageData.clientId != null) {
            UserInfo userInfo = UserInfoStore.findByClientId(context, messageData.clientId,
                    String.valueOf(messageData.phone));
            if (userInfo != null) {
                // In the client-id branch the JID is rewritten as well, because the sender's JID
                // can change while the client id stays the same.
                userInfo.setJid(messageData.from);
                userInfo.setUserId(messageData.address);
                if (messageData.phone != null) {
                    userInfo.setPhone(messageData.phone);
                }
                userInfo.setUpdateTime(Long.valueOf(System.currentTimeMillis()));
                if (DebugLog.enabled) {
                    DebugLog.debug("sss", "processTextMessageToDB 1 userInfo= " + userInfo.toString());
                }
                UserInfoStore.update(context, userInfo);
            } else {
                UserInfo newInfo = new UserInfo();
                newInfo.setJid(messageData.from);
                newInfo.setUserId(messageData.address);
                newInfo.setClientId(messageData.clientId);
                if (messageData.phone != null) {
                    newInfo.setPhone(messageData.phone);
                }
                newInfo.setUpdateTime(Long.valueOf(System.currentTimeMillis()));
                if (DebugLog.enabled) {
                    DebugLog.debug("sss", "processTextMessageToDB 2 userInfo= " + newInfo.toString());
                }
                UserInfoStore.insert(context, newInfo);
            }
        } else {
            // Without a client id the JID is the lookup key, so the update below leaves it
            // untouched and the insert stores no client id.
            UserInfo userInfo = UserInfoStore.findByJid(context, messageData.from, String.valueOf(messageData.phone));
            if (userInfo != null) {
                userInfo.setUserId(messageData.address);
                if (messageData.phone != null) {
                    userInfo.setPhone(messageData.phone);
                }
                userInfo.setUpdateTime(Long.valueOf(System.currentTimeMillis()));
                if (DebugLog.enabled) {
                    DebugLog.debug("sss", "processTextMessageToDB 3 userInfo= " + userInfo.toString());
                }
                UserInfoStore.update(context, userInfo);
            } else {
                UserInfo newInfo = new UserInfo();
                newInfo.setJid(messageData.from);
                newInfo.setUserId(messageData.address);
                if (messageData.phone != null) {
                    newInfo.setPhone(messageData.phone);
                }
                newInfo.setUpdateTime(Long.valueOf(System.currentTimeMillis()));
                if (DebugLog.enabled) {
                    DebugLog.debug("sss", "processTextMessageToDB 4 userInfo= " + newInfo.toString());
                }
                UserInfoStore.insert(context, newInfo);
            }
        }
    }

    /**
     * Turns the existing message row dbId into an unread incoming message. The address is the
     * phone when one is known, else the XMPP address. secret_type and privacy are written only
     * when positive, so a zero in messageData leaves the row's current values in place. Afterwards
     * the sender's phone is handed to MessageStore.deleteNumber.
     */
    static void updateFileMessage(Context context, MessageData messageData, int emMessageType, int dbId) {
        ContentValues values = new ContentValues();
        values.put("address", TextUtils.isEmpty(messageData.phone) ? messageData.address : messageData.phone);
        values.put("date", System.currentTimeMillis());
        values.put("emessage_type", emMessageType);
        values.put("read", 0);
        values.put("status", 0);
        values.put("type", 1);
        values.put("subject", messageData.subject);

        if (messageData.type > 0)
            values.put("secret_type", messageData.type);

        if (messageData.privacy > 0)
            values.put("privacy", messageData.privacy);

        values.put("seen", 0);
        values.put("emessage_id", messageData.protocolId);
        values.put("emessage_address", messageData.address);

        context.getContentResolver().update(EmessageContract.CONTENT_URI, values, "_id = " + dbId, null);

        if (messageData.phone != null && !"".equals(messageData.phone)) {
            MessageStore.getInstance(context).deleteNumber(messageData.phone);
        }

        // type 5 is a voice message
        if (emMessageType != 5)
            MessagingNotification.updateNewMessageIndicator(context, true, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate so the window is created with it.
        setTheme(R.style.theme_end);

        super.onCreate(savedInstanceState);

        MultiLanguageConfigs configs = MultiLanguageConfigs.getInstance();
        // The locale and base resources come from super.getResources(), not from the overridden
        // getResources(), so the language lookup does not go through the multi-language resources
        // it is building.
        Resources resources = configs.getMultiLanguageResources(super.getResources().getConfiguration().locale,getPackageManager(),super.getResources());
        if(resources != null && configs.getInflaterFactory() != null)
        {
            // The inflater factory is installed only when language resources resolved and a
            // factory exists, and it must be in place before setContentView inflates the layout.
            this.getLayoutInflater().setFactory(configs.getInflaterFactory());
        }

        imsiOld = MessageUtils2.getSubscriberId2(getApplicationContext());

        appContext = getApplicationContext();

        setContentView(R.layout.main);

        isSupportMySelf = MessageUtils.isSimReady(this);

        // Taken through the overridden getResources(), so tab labels and icons come from the
        // multi-language resources when they are set.
        tabResources = getResources();

        tabHost = getTabHost();
        tabHost.setup();

        // The order of these calls fixes the tab indices: favorites 0, messages 1, contacts 2,
        // cloud 3, me 4. The contacts switch below and currentTabIndex rely on this order.
        addFavoritesTab();
        addMessagesTab();
        addContactsTab();
        addCloudTab();

        addMeTab();


        tabHost.setOnTabChangedListener(this);
        // Index 0 is the favorites tab, so the app opens there unless the intent check below picks
        // contacts.
        tabHost.setCurrentTab(0);

        String action = getIntent().getAction();
        String type = getIntent().getType();
        String dataString =getIntent().getDataString();

        if (DebugLog.enabled) DebugLog.info("tabs","  type " + type + "  action " + action + " data " + dataString);

        // Opened to view the contacts list: show the contacts tab
        if (Intent.ACTION_VIEW.equals(action) && "content://contacts/people".equals(dataString)) {
            // Index 2 is the contacts tab because addContactsTab is the third add call above.
            tabHost.setCurrentTab(2);
        }

        // A failed update check is only printed, so onCreate carries on with receiver registration
        // and the rest of setup.
        try {
            AboutUs aboutUs = new AboutUs(this);
            aboutUs.checkUpdate();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        tabUpdateReceiver = new TabUpdateReceiver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("ralvoto_message7_update_tabhost_page");
        filter.addAction("org.ralvoto.messages.REMOVE_ADMOD_ACTION");
        this.registerReceiver(tabUpdateReceiver, filter);

        // Creates the ConnectionSettings singleton with the application context before the static
        // checkAccess() is read.
        ConnectionSettings.getInstance(getApplicationContext());

        if(ConnectionSettings.checkAccess() == false) {
            try {
                ConnectionSettings.getInstance(getApplicationContext()).setLicensed(true);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }

        // A Handler made on the UI thread runs DelayedInitTask on the main looper one second after
        // creation, so that work does not delay the first frame.
        new Handler().postDelayed(new DelayedInitTask(this), 1000);

        messageSyncListener = new MessageSyncHandler(this, this);


        // A stored default master key id of 0 means none is chosen. The secret key ring returned
        // by getLatestCreation is then stored. If that lookup also yields 0, the check repeats on
        // the next onCreate.
        if(MessageUtils2.getDefaultMasterKeyId(appContext) == 0) {

            long kid = MessageUtils.getLatestCreation(appContext.getContentResolver(), KeychainContract.KeyRings.buildSecretKeyRingsUri());
            MessageUtils2.setDefaultMasterKeyId(appContext, kid);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // Mirrors the registerReceiver call in onCreate; nulling the field keeps a second pass
        // from unregistering again.
        if(tabUpdateReceiver != null) {
            unregisterReceiver(tabUpdateReceiver);
            tabUpdateReceiver = null;
        }

        // The static references are cleared so the destroyed activity's context and views are not
        // kept alive, and so static callers see that no screen is present.
        appContext = null;

        meTabTipsIcon = null;
        messageCountText = null;
        favoritesCountText = null;
        messageTabIcon = null;

        currentTabIndex = -1;

        messageSyncListener = null;

        // The shared date-format cache is emptied along with the rest of the activity's state.
        MessageUtils2.dateFormatCache.clear();

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent() calls return the newest intent; the intent checks in
        // onCreate do not run again for it.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    final void addFavoritesTab() {

        Intent intent = new Intent();
        intent.setClass(this, FavoritesActivity.class);

        // The tag and the label use the same string, and addTab compares the tag with this string
        // to find the favorites badge.
        addTab(tabHost, getResources().getString(R.string.ed_favorites), tabResources,
                R.string.ed_favorites, R.drawable.ic_tab_favorites, intent);
    }


    final void addMessagesTab() {

        Intent intent = new Intent();
        intent.setClass(this, RalvotoMessage.class);

        // Tagging the tab with em_message_title is what makes addTab treat it as the messages tab,
        // with secret icon, long-click and count badge.
        addTab(tabHost, getResources().getString(R.string.em_message_title), tabResources,
                R.string.em_message_title, R.drawable.ic_tab_messages, intent);
    }

    final void addMeTab() {
        Intent intent = new Intent();
        intent.setClass(this, MePageSettingActivity.class);

        addTab(tabHost, getResources().getString(R.string.em_me), tabResources,
                R.string.em_me, R.drawable.ic_tab_me, intent);
    }


    final void addContactsTab() {
        Intent intent = new Intent();
        intent.setClass(this, ContactsActivity.class);

        // The tag uses em_contact and the label uses em_contacts, so the label can differ from the
        // tag.
        addTab(tabHost, getResources().getString(R.string.em_contact), tabResources,
                R.string.em_contacts, R.drawable.ic_tab_contacts, intent);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Secret mode can change while the activity is in the background, so the icon is refreshed
        // on every resume.
        updateMessageTabIcon();

        try {

            String[] cres = MessageUtils2.getAccountCredentials(getApplicationContext());
            String storedNumber = MessageUtils2.getMyNumber(getApplicationContext());

            // && binds tighter than ||, so the user counts as signed in with either a full
            // credential pair (both entries non-empty) or MmsApp.isLoggedIn(). For example, empty
            // credentials with isLoggedIn() true still take the first branch.
            if (cres != null && !TextUtils.isEmpty(cres[0]) && !TextUtils.isEmpty(cres[1]) || MmsApp.isLoggedIn()) {

                // The SIM changed since the number was bound: ask to bind it again
                String imsiNew = MessageUtils2.getStoredImsi(getApplicationContext());
                // A binding is forced only when the SIM was ready at creation and a subscriber id
                // was read then. For example, an id of A read at creation against a stored IMSI of
                // B opens MyNumberActivity with isForceBind; a stored null against a non-null id
                // also counts as different.
                if(isSupportMySelf && imsiOld != null && !imsiOld.equals(imsiNew)) {

                    isNeedBind = true;

                    Intent intent = new Intent(this, MyNumberActivity.class);
                    intent.putExtra("type", "bind_phone");
                    intent.putExtra("isForceBind", true);
                    startActivity(intent);

                }else {
                    isNeedBind = false;
                }

            } else {
                // A user who is not signed in sees the welcome guide, and the current subscriber
                // id and number are saved so the next SIM comparison has a baseline.
                Intent intent = new Intent(this, GuideWelcomeActivity.class);
                startActivity(intent);

                isNeedBind = true;
                MessageUtils2.saveImsiAndNumber(getApplicationContext(), imsiOld, storedNumber);
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }

        // Show the helper tip once for each new version
        {
            // The tip shows once per app version. The key joins version name and code, for example
            // "2.1_21". It defaults to true and is set to false before show(), so a later resume
            // of the same version skips it, and a new version gives a new key.
            UiHelperTip uiHelper = new UiHelperTipTask(this);

            final MessageActivity vactivity = this;

            if (vactivity != null) {

                String name = vactivity.getPackageName();
                int versionCode = PackageVersionUtils.getVersionCode(vactivity, name);
                String versionName = PackageVersionUtils.getVersionName(vactivity, name);

                // key_first_install_uihelper is only cleared here; nothing in this class reads it
                // for a decision.
                if (HomeSettings.getBoolean2(vactivity, "key_first_install_uihelper", true)) {
                    HomeSettings.putBoolean2(vactivity, "key_first_install_uihelper", false);
                }

                String checkKey = versionName + "_" + versionCode;

                if (HomeSettings.getBoolean2(vactivity, checkKey, true)) {

                    HomeSettings.putBoolean2(vactivity, checkKey, false);
                    uiHelper.show();
                }
            }
        }
    }

    final void addCloudTab() {
        Intent intent = new Intent();
        intent.setClass(this, CloudSettingActivity.class);

        addTab(tabHost, getResources().getString(R.string.em_page_title_commnunities), tabResources,
                R.string.em_page_title_commnunities, R.drawable.ic_tab_cloud, intent);
    }

    private void addTab(TabHost tabHost, String tag, Resources res, int stringId, int drawableId, Intent intent) {

        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);

        String label = res.getString(stringId);
        Drawable icon = res.getDrawable(drawableId);

        // Initialize the inflater
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflate the tab indicator view
        LinearLayout indicator = (LinearLayout) inflater.inflate(R.layout.tab, null);
        // Special tabs are picked out by comparing the tag with localized strings read through the
        // same getResources(), so tag and comparison always come from one resource source. Only
        // the messages tab skips the static icon, because its icon depends on secret mode and can
        // change later.
        if (getResources().getString(R.string.em_message_title).equals(tag)) {
            messageTabIcon = (ImageView) indicator.findViewById(R.id.tab_icon);
            if (Conversation.isSecretMode()) {
                messageTabIcon.setImageResource(R.drawable.ic_tab_messages_secret);
            } else {
                messageTabIcon.setImageResource(R.drawable.ic_tab_messages);
            }
            // Only the messages indicator gets the long-click listener, which is how onLongClick
            // toggles secret mode.
            indicator.setOnLongClickListener(this);
            // The messages, favorites and other indicators share one layout, so the same view ids
            // are looked up in each; which static field gets the view depends on the tag.
            messageCountText = (TextView) indicator.findViewById(R.id.message_count_text);
        } else {
            // Set the icon of the tab
            ImageView imageView = (ImageView) indicator.findViewById(R.id.tab_icon);
            imageView.setImageDrawable(icon);

        }

        if (getResources().getString(R.string.em_page_title_commnunities).equals(tag)) {
            communityToastText = (TextView) indicator.findViewById(R.id.message_toast);
        }

        if (getResources().getString(R.string.ed_favorites).equals(tag)) {
            favoritesCountText = (TextView) indicator.findViewById(R.id.message_count_text);
        }

        if (getResources().getString(R.string.em_me).equals(tag)) {
            meTabTipsIcon = (ImageView) indicator.findViewById(R.id.tab_icon_tips);
        }

        // Set the text label of the tab
        TextView textView = (TextView) indicator.findViewById(R.id.tab_label);
        textView.setText(label);

        tabSpec.setIndicator(indicator);
        // The intent launches the tab's child activity as the tab content.
        tabSpec.setContent(intent);

        // Adds to the tabHost field rather than the parameter; every caller passes that same
        // field.
        this.tabHost.addTab(tabSpec);
    }

    @Override
    public Resources getResources() {
        // Every getResources() in this class, including the tag comparisons in addTab, returns the
        // multi-language resources when they are set, and falls back to the normal resources
        // otherwise.
        Resources resources = MultiLanguageConfigs.getInstance().getResources();
        if(resources == null)
        {
            resources = super.getResources();
        }
        return resources;
    }

    @Override
    public void onTabChanged(String s) {

        isFirstTabSelection = false;
        // Read by other code through the public static field; the first change also clears
        // isFirstTabSelection.
        currentTabIndex = tabHost.getCurrentTab();
    }

    /**
     * 插入图像类的消息数据
     *
     * @param context 上下文
     * @param rowId   数据Id
     * @param data    文件数据
     */
    public static void insertBase64Image(Context context, long rowId, String data) {

        // The content type is always the one registered for jpg, whatever the decoded bytes are,
        // and fp and file_name are stored as the literal text "null".
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");
        // The decoded bytes are stored in data, and their length is written as the size, so size
        // matches what is stored.
        byte[] inBuffer = StringUtils.decodeBase64(data);

        ContentValues values = new ContentValues();
        values.put("sms_id", rowId);
        values.put("ct", mimeType);
        values.put("fp", "null");
        values.put("size", inBuffer.length);
        values.put("file_name", "null");
        values.put("file_download_pos", 0);
        values.put("user_status", 1);
        values.put("data", inBuffer);
        values.put("file_status", 3);

        context.getContentResolver().insert(ExpandedMessageUris.CONTENT_URI, values);
    }

    /**
    *插入图像类的消息数据
    *@param context 上下文
    *@param rowId 数据Id
    *@param fileCt content type。图像类型信息
    *@param filePath 文件路径
    *@param fileName 文件名称
    */
  public static void insertBase64Attachment(Context context, long rowId,
                                             String data,String fileCt,String filePath,String fileName){
    // Stores the caller's content type, path and name with the decoded bytes; nothing is written
    // to filePath here, only the row. Status fields match insertBase64Image.
    byte[] inBuffer = StringUtils.decodeBase64(data);

    ContentValues values = new ContentValues();
    values.put("sms_id", rowId);
    values.put("ct", fileCt);
    values.put("fp", filePath);
    values.put("size", inBuffer.length);
    values.put("file_name", fileName);
    values.put("file_download_pos", 0);
    values.put("user_status", 1);
    values.put("data", inBuffer);
    values.put("file_status", 3);

    context.getContentResolver().insert(ExpandedMessageUris.CONTENT_URI, values);
  }

    /**
     * Inserts an incoming voice message row; both callers in this file pass type 5. synchronized
     * on the class, so it never runs at the same time as insertFinishedFile. The ContentValues
     * capacity of 3 is only an initial size.
     */
    static synchronized Uri insertMessage(Context context, MessageData messageData, int emMessageType) {
        ContentValues values = new ContentValues(3);

        values.put("address", TextUtils.isEmpty(messageData.phone) ? messageData.address : messageData.phone);
        values.put("date", System.currentTimeMillis());
        values.put("emessage_type", emMessageType);
        values.put("read", 0);
        values.put("status", 0);
        values.put("type", 1);
        values.put("subject", messageData.subject);
        values.put("seen", 0);
        values.put("emessage_id", messageData.protocolId);
        values.put("emessage_address", messageData.address);

        values.put("emessage_status", 4);

        if (messageData.type > 0)
            values.put("secret_type", messageData.type);

        if (messageData.privacy > 0)
            values.put("privacy", messageData.privacy);

        // Only a plain message (type 0) that is not yet private is checked. A sender who is a
        // type-1 contact, found by phone when known or else by address, turns the message private.
        // messageData.privacy is changed too, so the snippet choice below sees it.
        if(messageData.type == 0 && messageData.privacy != 1) {

            boolean isContract = false;

            if (!TextUtils.isEmpty(messageData.phone)) {
                isContract = ContactHelper.isContactOfTypeByPhone(context, messageData.phone, 1);
            } else {
                isContract = ContactHelper.isContactOfTypeByEmail(context, messageData.address, 1);
            }

            // Messages from private contacts are stored as private
            if (isContract) {
                values.put("privacy", 1);
                messageData.privacy = 1;
            }
        }

        // The snippet defaults to the voice text. Private messages get the secret text, and
        // encrypted or burn types get their own voice descriptions, checked in that order.
        String sms_snippet = context.getApplicationContext().getString(R.string.em_message_type_voice);

        if (messageData.privacy == 1) {
            sms_snippet = context.getApplicationContext().getResources().getString(R.string.em_encrypted_scret_text);
        } else {
            if (EmessageContract.isEncryptedType(messageData.type)) {

                sms_snippet = context.getApplicationContext().getResources().getString(R.string.em_encrypted_voice_desc);

            } else if (EmessageContract.isBurnType(messageData.type)) {

                sms_snippet = context.getApplicationContext().getResources().getString(R.string.em_encrypted_burn_voic);
            }
        }

        values.put("sms_snippet", sms_snippet);


        // The returned Uri holds the new row id; callers pass it through ContentUris.parseId as
        // the sms_id of the attachment row.
        Uri insert = MessageStore.getInstance(context).insertMessage(values);

        //插入后，删除会话记录。
        if (messageData.phone != null && !"".equals(messageData.phone)) {
            MessageStore.getInstance(context).deleteNumber(messageData.phone);
        }

        // The new-message indicator is always updated here, unlike updateFileMessage, which skips
        // it for voice.
        MessagingNotification.updateNewMessageIndicator(context, true, false);

        return insert;
    }

    /**
     * Inserts an attachment row that is already complete: file_status 1, finish time now, download
     * position equal to fileSize, and 100 percent. The attachment branch of the receiver passes a
     * size of 0, so such rows show position 0 with 100 percent. A duration of -1 means no voice
     * data; any other value is stored as voice_time with voice_play 0.
     */
    public static synchronized void insertFinishedFile(Context context, long dbID
            , String filePath, long fileSize, String byteFileDigest
            , String accesUri, String fileName, int duration) {
        //update message status to finish

        String fileCt = null;
        File file = null;

        if (filePath != null) {

            file = new File(filePath);

            String extension = MessageUtils.getFileExtension(file.getName());
            String ct = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            fileCt = ct;
        }

        ContentValues values = new ContentValues();
        values.put("sms_id", String.valueOf(dbID));
        values.put("ct", fileCt);
        values.put("fp", filePath);
        values.put("file_name", file != null
                ? file.getName() : fileName);
        values.put("size", fileSize);
        values.put("file_begin_date", System.currentTimeMillis());
        values.put("file_digest", byteFileDigest);
        values.put("access_url", accesUri);
        values.put("user_status", accesUri == null ? 0 : 1);
        values.put("file_status", 1);
        values.put("file_finish_date", System.currentTimeMillis());
        values.put("file_download_pos", fileSize);
        values.put("file_download_percent", 100);

        if (duration != -1) {
            values.put("voice_time", duration);
            values.put("voice_play", 0); // unplayed
        }

        context.getContentResolver().insert(ExpandedMessageUris.CONTENT_URI, values);
    }

    // Updates the download progress of the file attached to a message
    public static void updateFileProgress(Context context, long fileSize, float accpetSize, int dbID) {
        // -1 is the receiver's default when no xmpp_dbid extra was sent, and then nothing is
        // written.
        if (dbID != -1) {

            String where = "sms_id =" + dbID;
            // The math is done in float so small fractions are not truncated before scaling; for
            // example fileSize 2000 and accpetSize 500 give 100 × 500 / 2000 = 25.
            int percent = (int) (100.0F * accpetSize / fileSize);
            ContentValues values = new ContentValues();

            // The finish time is stamped once the accepted bytes reach the size; file_status is
            // left as it is and is set separately by updateFileStatus or acceptFileTransfer.
            if (accpetSize >= fileSize) {
                values.put("file_finish_date", System.currentTimeMillis());
            }

            values.put("file_download_pos", accpetSize);
            values.put("file_download_percent", percent);

            context.getContentResolver().update(ExpandedMessageUris.CONTENT_URI, values, where, null);
            // The explicit notifyChange makes observers of the attachment URI redraw the progress.
            context.getContentResolver().notifyChange(ExpandedMessageUris.CONTENT_URI, null);
        }
    }

    /**
     * Completes a received file for message row dbId. In encryptMode the message row becomes type
     * 2 and the scaled image bytes go into data. Otherwise data stays null, and ContentValues
     * writes that as a NULL data column. The attachment row is then marked finished at 100 percent
     * with status 3, the message row gets emessage_status 5, and the conversation list is
     * notified.
     */
    public static void acceptFileTransfer(Context context, String fileName, float accpetSize, String fileDigest, int dbId, boolean encryptMode) {

        if (dbId != -1) {
            byte[] data = null;

            File file = new File(fileName);

            if (encryptMode) {

                ContentValues values = new ContentValues();
                values.put("emessage_type", 2);

                context.getContentResolver().update(EmessageContract.CONTENT_URI, values, "_id = " + dbId, null);

                data = MessageUtils.decodeScaledBytes(file.getAbsolutePath());
            }

            String where = "sms_id =" + dbId;

            if (DebugLog.enabled)
                DebugLog.debug("XMPPReceiver", " acceptSuccesMmsFile filename " + file.getName() + " acceptSize " + accpetSize + " fileDigest " + fileDigest);


            ContentValues values = new ContentValues();
            values.put("file_finish_date", System.currentTimeMillis());
            values.put("file_download_pos", accpetSize);
            values.put("file_download_percent", 100);
            values.put("file_status", 3);

            values.put("data", data);

            context.getContentResolver().update(ExpandedMessageUris.CONTENT_URI, values, where, null);

            //修改会话列表里面的消息状态标志
            ContentValues tvalues = new ContentValues();
            tvalues.put("emessage_status", 5);

            context.getContentResolver().update(EmessageContract.CONTENT_URI, tvalues, "_id = " + dbId, null);

            context.getContentResolver().notifyChange(ConversationUris.CONTENT_URI, null);

            // Here a voice file (type 5) updates the new-message indicator, while
            // updateFileMessage skips it for the same type.
            int emMessageType = MessageUtils.getMessageType(fileName);

            if (emMessageType == 5)
                MessagingNotification.updateNewMessageIndicator(context, true, false);
        }

    }

    public static boolean isActivityOnTop(Context context, String activityName) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the first running task is inspected, and its top activity's full class name
            // must equal activityName. Any exception, such as an empty task list, ends in false.
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(2);

            ActivityManager.RunningTaskInfo activity = list.get(0);
            ComponentName currentActivity = activity.topActivity;

            if (currentActivity != null && activityName.equals(currentActivity.getClassName())) {
                return true;
            }

            return false;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Sets file_status on the attachment row of message dbId. The receiver uses 0, 1, 2, 4 and 5
     * for the other, running, paused, cancelled and refused transfer results.
     */
    public static void updateFileStatus(Context context, int status, int dbId) {
        ContentValues values = new ContentValues();
        values.put("file_status", status);

        String where = "sms_id =" + dbId;

        context.getContentResolver().update(ExpandedMessageUris.CONTENT_URI, values, where, null);
        context.getContentResolver().notifyChange(ExpandedMessageUris.CONTENT_URI, null);
    }

    @Override
    public boolean onLongClick(View view) {
        // Turning secret mode off happens at once. Turning it on needs secret support and a secret
        // key. Without a stored cipher key (0) the user first sets a password (request 100);
        // otherwise the stored key is passed for verification (request 101). Secret mode is
        // switched on only in onActivityResult.
        if (Conversation.isSecretMode()) {
            Conversation.setSecretMode(false, this);
        } else {
            if (MmsApp.isSecretEnabled()
                    && MmsApp.getSecretKey() != null) {
                int cipherKey = HomeSettings.getInt2(this, "secret_message_key", 0);
                if (cipherKey == 0) {
                    Intent intent = new Intent(this, EnhancedPasswordCipherActivity.class);
                    intent.putExtra("usage", 1);
                    this.startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(this, EnhancedPasswordInputActivity.class);
                    intent.putExtra("correct_password", cipherKey);
                    this.startActivityForResult(intent, 101);
                }
            }
        }
        updateMessageTabIcon();
        // Returning false does not consume the long click.
        return false;
    }

    /** The Messages tab shows the secret icon while secret mode is on. */
    final void updateMessageTabIcon() {
        if (messageTabIcon != null) {
            messageTabIcon.setImageResource(Conversation.isSecretMode() ? R.drawable.ic_tab_messages_secret
                    : R.drawable.ic_tab_messages);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The password's hashCode is stored as the key and read back by onLongClick; 0 is the
            // no-key value there.
            case 100:
                if (resultCode == RESULT_OK) {
                    String password = data.getStringExtra("password");
                    if (password != null) {
                        int cipherKey = password.hashCode();
                        HomeSettings.putInt2(this, "secret_message_key", cipherKey);
                        Conversation.setSecretMode(true, this);
                    }

                }
                break;
            case 101:
                if (resultCode == RESULT_OK) {
                    // Secret mode turns on only when the verification screen reports success; a
                    // cancelled or failed check leaves it off.
                    if (data.getBooleanExtra("verify_result", false)) {
                        Conversation.setSecretMode(true, this);
                    }

                }
                break;
        }
        // Runs for every result so the icon always matches the mode after either dialog closes.
        updateMessageTabIcon();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Broadcast receiver for incoming XMPP traffic. It stores text, attachment and file-transfer
     * events through MessageActivity's static helpers, and sends automatic replies through the
     * IXMPPScript connection given at construction.
     */
    public static class XMPPReceiver extends BroadcastReceiver {

            private final IXMPPScript xmppConnection;

            public XMPPReceiver(IXMPPScript xmppConnection) {
                this.xmppConnection = xmppConnection;
            }

            @Override
            public void onReceive(Context context, Intent intent) {

                // Only the xmpp_receiver_broadcast action is handled; multi-user chat intents are
                // also dropped below.
                if (!intent.getAction().equals("xmpp_receiver_broadcast")) {
                    return;
                }

                if (XmppUtils.isMucIntent(intent) == true) {
                    return;
                }

                boolean isSendOut = false;

                String from = intent.getStringExtra("xmpp_from");
                isSendOut = intent.getBooleanExtra("xmpp_send_status", false);

                // Nothing is stored without a sender or for messages this client sent itself.
                if (from == null || from.length() <= 0 || isSendOut == true) {
                    if (DebugLog.enabled)
                        DebugLog.debug("XMPPReceiver", " from " + from + " isSendOut " + isSendOut + " return");
                    return;
                }

                String text = intent.getStringExtra("xmpp_text");
                String subject = intent.getStringExtra("xmpp_subject");

                int emessageType = intent.getIntExtra("xmpp_type", 0);
                String emessageId = intent.getStringExtra("xmpp_eid");
                // -1 is the no-row value that updateFileProgress checks; 21 compares -2 to
                // recognise a received voice message.
                int fileId = intent.getIntExtra("xmpp_dbid", -1);
                String filename = intent.getStringExtra("xmpp_file");
                long fileSize = intent.getLongExtra("xmpp_file_size", -1);
                String fileDigest = intent.getStringExtra("xmpp_file_digest");
                String accessUri = intent.getStringExtra("xmpp_file_uri");

                String userID = null;
                String clientID = null;

                // The split JID gives the user id at index 0, a client id when there are at least
                // three parts, and a virtual phone only when there are exactly four. A null split
                // skips all further handling.
                String[] jids = XmppUtils.splitJid(from);
                if (jids != null) {
                    userID = jids[0];
                    if (jids.length >= 3)
                        clientID = jids[2];

                    String virtualPhone = jids.length == 4 ? jids[3] : null;

                    if (DebugLog.enabled) {
                        DebugLog.debug("XMPPReceiver", "onReceive   dbID " + fileId + " fileDigest " + fileDigest);
                        DebugLog.debug("XMPPReceiver", "onReceive access_uri " + accessUri);
                        DebugLog.debug("XMPPReceiver", "onReceive message id =" + emessageId + " fromClientID =" + clientID + " fromUserID " + userID);
                        DebugLog.debug("XMPPReceiver", "MesaageActivity onReceive   dbID " + fileId + " fileDigest " + fileDigest);
                    }

                    String rosterId = intent.getStringExtra("rosterId");
                    String rosterAccId = intent.getStringExtra("rosterAccId");

                    boolean isOfflineMsg = intent.getBooleanExtra("xmpp_offline_emsg", false);

                    if (DebugLog.enabled)
                        DebugLog.debug("XMPPReceiver", "MesaageActivity onReceive   virtualPhone " + rosterId + " isOfflineMsg " + isOfflineMsg);

                    String phoneNumber = null;

                    // A roster id is used as the phone and triggers the contact checks below;
                    // without one, the virtual phone from the JID is used and those checks are
                    // skipped.
                    if (!TextUtils.isEmpty(rosterId)) {
                        phoneNumber = rosterId;

                        boolean isSystemMessage = false;

                        if (AttachmentCodec.isEncodedLink(text)) {
                            ActionMessage actionMessage = null;

                            if (AttachmentCodec.isEncodedLink(text)) {
                                // One leading character is dropped before the rest is parsed as an
                                // ActionMessage, and the text becomes the message inside it.
                                String content = text.substring(1);
                                actionMessage = new ActionMessage(content);
                            }

                            text = actionMessage.message;

                            if ("system_message_manage_action_cancel".equals(actionMessage.action)) {

                                isSystemMessage = true;

                                // For a cancel action the client id is the part of the stored JID
                                // after the first slash. The room password comes from the cached
                                // hash of the chat-room JID. NoticeSyncTask gets its own thread so
                                // onReceive does not wait for it.
                                String targetJid = ContactHelper.getJidForPhoneNumber(context, phoneNumber);

                                if (!TextUtils.isEmpty(targetJid)) {
                                    int position = targetJid.indexOf("/");
                                    String targetClientId = targetJid.substring(position + 1);

                                    DebugLog.info("roster", "----" + targetClientId);

                                    String roomPass = XmppUtils.getCachedHash(XmppUtils.toChatroomJid(rosterAccId), XmppUtils.newRoomCode(context, 0));

                                    String myPhone = AccountHelper.getAccountId(context);

                                    String sendjid = MessageUtils2.getEmail(context);

                                    Thread sThread = new Thread(new NoticeSyncTask(this, context, myPhone, sendjid, rosterAccId, roomPass, targetClientId));
                                    sThread.start();
                                }

                            }
                        }

                        // Senders that are not in the contacts get an automatic cancel reply
                        if (ContactHelper.hasSystemContactWithPhone(context, phoneNumber) == false
                                && !isSystemMessage) {

                            // A roster sender whose phone matches no system contact, and who did
                            // not send a cancel action, gets a cancel reply. The reply is sent
                            // only when a connection and a non-empty occupant nickname exist. In
                            // every case the method returns without storing the message.
                            String systemMessage = context.getString(R.string.em_reply_not_my_friend);

                            ActionMessage actionMessage = new ActionMessage("system_message_manage_action_cancel", systemMessage);
                            // The reply is the ActionMessage text behind one prefix character, the
                            // same single character the branch above strips with substring(1)
                            // before parsing.
                            String content = "\ufde3" + actionMessage.toString();

                            try {
                                if (xmppConnection != null) {
                                    String nickName = XmppUtils.getOccupantId(context, rosterAccId);
                                    if (!TextUtils.isEmpty(nickName)) {
                                        String targetJid = XmppUtils.joinFields(from, nickName, rosterAccId);
                                        xmppConnection.sendMessage(targetJid, content, -1, null, false);

                                    }
                                }


                            } catch (RemoteException ex) {
                                ex.printStackTrace();
                            }

                            return;
                        }
                    } else {
                        phoneNumber = virtualPhone;
                    }

                    switch (emessageType) {
                        case 1: {

                            // The account id and, when both credential entries are non-empty, the
                            // credential's first entry become the local user id and email of the
                            // stored message.
                            String userId = AccountHelper.getAccountId(context);

                            String[] imcAc = MessageUtils2.getAccountCredentials(context);

                            String email = null;

                            if (imcAc != null) {
                                if (!TextUtils.isEmpty(imcAc[0]) && !TextUtils.isEmpty(imcAc[1])) {
                                    email = imcAc[0];
                                }
                            }

                            boolean isSecret = intent.getBooleanExtra("xmpp_otr", false);
                            if (isSecret) {
                                // For an OTR message a timed entry is scheduled at now plus the
                                // configured time, tagged with the sender's user id. The default
                                // 28800000 ms is 8 hours.
                                long otrMessageTimer = HomeSettings.getLong2(context, "otr_message_time_key", Long.valueOf(28800000L));

                                ActionEntry entry = new ActionEntry();
                                entry.setEndTime(otrMessageTimer + System.currentTimeMillis());
                                entry.setAction("otr_timer_task_tag");
                                entry.setAppend(userID);
                                TimedActionCache.getInstance(context).addEntry(entry);
                            }

                            boolean isOfflineEmsg = intent.getBooleanExtra("xmpp_offline_emsg", false);
                            long offlinetime = intent.getLongExtra("xmpp_offline_emsg_timestamp", 0);

                            // A decoded attachment is written to disk and stored as voice or
                            // image, and those branches return. Any other attachment type falls
                            // through to the text handling below.
                            Attachment attachment = AttachmentCodec.decodeAttachment(text);
                            if (attachment != null) {
                                MessageData messageData = new MessageData(email, userId, from, userID, clientID, phoneNumber, subject, attachment.name, emessageId, 0, 0, isOfflineEmsg, offlinetime);

                                try {
                                    // Uses the static appContext rather than the receiver's
                                    // context; inside the try, a failure here still lets the
                                    // message be stored.
                                    MessageActivity.updateUserInfo(MessageActivity.appContext, messageData);

                                }catch(Exception ex){
                                    ex.printStackTrace();
                                }

                                int msgType = attachment.type;

                                Uri messageUri = null;

                                String mimeType = MessageUtils.getMimeType(attachment.name);
                                // The path keeps only the last name part of the attachment name,
                                // so the file lands in the app directory for its MIME type.
                                String attachmentPath = resolveAttachmentPath(mimeType, attachment.name);
                                AttachmentCodec.writeFile(attachment, attachmentPath);

                                // type 3 is a voice file, type 1 an image
                                if (msgType == 3) {
                                    // The message row is inserted first so its id can link the
                                    // attachment row. The duration comes from MediaPlayer,
                                    // converted by MessageUtils.toSeconds. The player is released
                                    // on both paths, and the duration stays 0 if preparing fails.
                                    if (DebugLog.enabled) Log.d("xmpprcv", "XMPPReceiver ChatRecord.CONTENT_TYPE_VOICE_FILE ");

                                    int emMessageType = 5;
                                    messageUri = MessageActivity.insertMessage(context, messageData, emMessageType);

                                    MediaPlayer mediaPlayer = new MediaPlayer();
                                    int totleTime = 0;

                                    try {
                                        mediaPlayer.setDataSource(attachmentPath);
                                        mediaPlayer.prepare();

                                        totleTime = MessageUtils.toSeconds(mediaPlayer.getDuration());
                                        mediaPlayer.release();

                                    } catch (Exception e) {
                                        mediaPlayer.release();
                                        e.printStackTrace();
                                    }

                                    MessageActivity.insertFinishedFile(context, ContentUris.parseId(messageUri), attachmentPath, 0, fileDigest, null, attachment.name, totleTime);

                                    return;

                                } else if (msgType == 1) {
                                    // The image message text is the file-detail string with the
                                    // file name; the attachment row then gets scaled image bytes,
                                    // the file's real length and the access URI.
                                    if (DebugLog.enabled) Log.d("xmpprcv", "XMPPReceiver ChatRecord.CONTENT_TYPE_IMAGE ");

                                    File file = new File(attachmentPath);

                                    String mycontent = context.getApplicationContext().getString(R.string.em_message_type_file_detail, file.getName());
                                    messageData.message = mycontent;

                                    int emMessageType = 2;
                                    messageUri = insertIncomingMessage(context, messageData, emMessageType);

                                    Context appContext = MessageActivity.appContext;
                                    byte[] data = MessageUtils.decodeScaledBytes(attachmentPath);

                                    MessageActivity.insertImageFile(context, ContentUris.parseId(messageUri), attachmentPath,
                                            file.length(), fileDigest, accessUri, file.getName(), data);

                                    return;
                                }

                            }


                            if (DebugLog.enabled) DebugLog.debug("XMPPReceiver", "onReceive text " + text);
                            // Bit flags built from the leading marker: isOptionFour sets 1,
                            // isOptionEight sets 2, isOptionOne sets 4, and isOptionTwo sets
                            // privacy 1.
                            int encrypType = 0x0;
                            int privacyType = 0x0;

                            //评估body
                            // The leading code point marks the encryption and privacy type
                            if (!TextUtils.isEmpty(text)) {

                                // For example, a prefix that satisfies both isOptionFour and
                                // isOptionTwo gives encryption 1 and privacy 1. Because a flag was
                                // found, one leading character is then removed from the text.
                                int prefixCode = text.codePointAt(0);
                                if (MessageStore.isOptionEight(prefixCode)) {
                                    encrypType |= 2;
                                }
                                if (MessageStore.isOptionFour(prefixCode)) {
                                    encrypType |= 1;
                                }
                                if (MessageStore.isOptionTwo(prefixCode)) {
                                    privacyType |= 1;
                                }

                                if (MessageStore.isOptionOne(prefixCode)) {
                                    encrypType |= 4;
                                }

                                if (DebugLog.enabled) {
                                    DebugLog.debug("XMPPReceiver", "onReceive  userId" + email + " encrypType=" + encrypType + " privacyType=" + privacyType + " prefixCode=" + prefixCode);
                                }

                                if (encrypType > 0x0 || privacyType > 0x0) {
                                    text = text.substring(1);
                                }
                            }

                            // Private text has emoji spread links removed, and burn-type text is
                            // decrypted with the default key; if decryption fails, the text stays
                            // as it was.
                            if (privacyType == 1) {
                                text = MessageUtils.removeEmojiSpreadLinkLoose(text);
                            }

                            if (EmessageContract.isBurnType(encrypType)) {

                                String body = MessageUtils.removeEmojiSpreadLinkLoose(text);
                                try {
                                    String decryptStuff = XmppUtils.decryptWithDefaultKey(body);
                                    text = decryptStuff;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            int subjectEncrypType = 0x0;
                            int subjectPrivacyType = 0x0;

                            //评估subject
                            if (!TextUtils.isEmpty(subject)) {

                                // The subject is checked with the same prefix rules and stripped
                                // the same way.
                                int prefixCode = subject.codePointAt(0);
                                if (MessageStore.isOptionEight(prefixCode)) {
                                    subjectEncrypType |= 2;
                                }
                                if (MessageStore.isOptionFour(prefixCode)) {
                                    subjectEncrypType |= 1;
                                }
                                if (MessageStore.isOptionTwo(prefixCode)) {
                                    subjectPrivacyType |= 1;
                                }

                                if (MessageStore.isOptionOne(prefixCode)) {
                                    subjectEncrypType |= 4;
                                }

                                if (DebugLog.enabled) {
                                    DebugLog.debug("XMPPReceiver", "onReceive  userId" + email + " encrypType=" + encrypType + " privacyType=" + privacyType + " prefixCode=" + prefixCode);
                                }

                                if (subjectEncrypType > 0x0 || subjectPrivacyType > 0x0) {
                                    subject = subject.substring(1);
                                }
                            }

                            // Subject flags are OR'd into the body flags and OTR adds 8. For
                            // example, body 1, subject 2 and OTR give 1 | 2 | 8 = 11 as the stored
                            // secret type.
                            encrypType = encrypType | subjectEncrypType;

                            if (isSecret) {
                                encrypType = encrypType | 8;
                            }

                            MessageData messageData = new MessageData(email, userId, from, userID, clientID, phoneNumber, subject, text, emessageId, encrypType, privacyType | subjectPrivacyType, isOfflineEmsg, offlinetime);

                            try {

                                MessageActivity.updateUserInfo(context, messageData);

                                // Geo URIs are stored as type 6, plain text as type 1, and text
                                // that matchesDavInfo as type 1 plus an inline image attachment.
                                if (GeoLocator.isGeoUri(text)) {

                                    int emMessageType = 6;
                                    insertIncomingMessage(context, messageData, emMessageType);

                                } else {

                                    if (!MessageUtils.matchesDavInfo(messageData.message)) {
                                        int emMessageType = 1;
                                        insertIncomingMessage(context, messageData, emMessageType);
                                    } else {

                                        // The last line carries the base64 image data
                                        String[] items = text.split("\n");
                                        // For text "a\nb.gif\nXYZ", the last line XYZ is the
                                        // base64 data, the stored message becomes "a\nb.gif" after
                                        // the trailing newline is cut, and the second line b.gif
                                        // becomes the file name.
                                        String davInfo = items[items.length - 1];

                                        StringBuilder newMessage = new StringBuilder();
                                        for (int index = 0; index < items.length - 1; index++) {
                                            newMessage.append(items[index]).append("\n");
                                            if (index == 1)
                                                filename = items[1];
                                        }

                                        newMessage.deleteCharAt(newMessage.length() - 1);

                                        messageData.message = newMessage.toString();

                                        int emMessageType = 1;
                                        Uri uri = insertIncomingMessage(context, messageData, emMessageType);

                                        int dbId = -1;
                                        try {
                                            // The new row id comes from the last path segment; if
                                            // parsing fails it stays -1 and no attachment row is
                                            // written.
                                            dbId = Integer.valueOf(uri.getLastPathSegment());
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                        if (dbId != -1) {
                                            // Only names ending in gif keep their own type and a
                                            // resolved path; every other image goes through
                                            // insertBase64Image and is stored as jpg.
                                            if (filename != null && filename.endsWith("gif")) {
                                                String mimeType = MessageUtils.getMimeType(filename);
                                                String attachmentPath = resolveAttachmentPath(mimeType, filename);

                                                MessageActivity.insertBase64Attachment(context, dbId, davInfo, mimeType, attachmentPath, filename);
                                            } else {

                                                MessageActivity.insertBase64Image(context, dbId, davInfo);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        break;

                        case 11: {

                            if (DebugLog.enabled) {
                                DebugLog.debug("XMPPReceiver", " XMPP_EMTYPE_FILE onReceive filename " + filename);
                            }

                            if (TextUtils.isEmpty(text)) {
                                text = "";
                            }

                            // A file offer updates the existing row fileId instead of inserting
                            // one, with empty email and user id; progress starts at 0 when a file
                            // name is present.
                            MessageData messageData = new MessageData("", "", from, userID, clientID, phoneNumber, subject, text, emessageId);

                            try {
                                MessageActivity.updateUserInfo(context, messageData);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            int emMessageType = MessageUtils.getMessageType(filename);

                            MessageActivity.updateFileMessage(context, messageData, emMessageType, fileId);

                            if (!TextUtils.isEmpty(filename)) {
                                float fileProgress = 0;
                                MessageActivity.updateFileProgress(context, fileSize, fileProgress, fileId);
                            }

                        }
                        break;

                        case 25: { //显示发送图片的进度
                            // Progress reports use -1 as the default when no progress extra is
                            // sent.
                            long fileProgress = intent.getLongExtra("xmpp_file_progress", -1);

                            if (DebugLog.enabled)
                                DebugLog.debug("XMPPReceiver", "MessageActivity XMPP_EMTYPE_FILEPROGRESS onReceive filename " + filename + " fileSize " + fileSize + " accpetSize " + fileProgress);

                            if (!TextUtils.isEmpty(filename)) {

                                MessageActivity.updateFileProgress(context, fileSize, fileProgress, fileId);
                            }
                        }
                        break;

                        case 21: {
                            // Transfer results compare the int extra with FileTransferStatus
                            // ordinals, so the enum order must stay in step with the sender. A
                            // missing status defaults to FT_ERROR and lands in the final branch.
                            int encrypType = intent.getIntExtra("xmpp_encryp_type", 0);
                            int privacyType = intent.getIntExtra("xmpp_privacy_type", 0);

                            int status = intent.getIntExtra("xmpp_result_filetransfer", FileTransferStatus.FT_ERROR.ordinal());
                            // The type is worked out from the name after stripEncSuffix removes
                            // any suffix tied to the encryption type.
                            String strippedName = MessageUtils.stripEncSuffix(encrypType, filename);
                            int emMessageType = MessageUtils.getMessageType(strippedName);

                            if (status == FileTransferStatus.FT_OK.ordinal()) {

                                // The image check becomes acceptFileTransfer's encryptMode, so
                                // completed images get type 2 and scaled bytes.
                                boolean isEncrype = MessageUtils.isImageFile(strippedName);

                                //语音消息
                                // A received voice message is marked with file id -2
                                if (emMessageType == 5 && fileId == -2) {

                                    // The duration is measured only for non-encrypted types and
                                    // stays 0 otherwise. The voice message gets a new row plus a
                                    // finished attachment row, with the path used as both path and
                                    // name.
                                    int duration = 0;
                                    if (!EmessageContract.isEncryptedType(encrypType)) {

                                        MediaPlayer mediaPlayer = new MediaPlayer();

                                        try {
                                            mediaPlayer.setDataSource(filename);

                                            mediaPlayer.prepare();
                                            duration = MessageUtils.toSeconds(mediaPlayer.getDuration());
                                            mediaPlayer.release();

                                        } catch (Exception e) {
                                            e.printStackTrace();

                                            if (DebugLog.enabled) DebugLog.warn("XMPPReceiver", "Exception  ");

                                            mediaPlayer.release();
                                        }

                                    }

                                    if (TextUtils.isEmpty(text)) {
                                        text = "";
                                    }

                                    MessageData messageData = new MessageData("", "", from, userID, clientID, phoneNumber, subject, text, emessageId, encrypType, privacyType);

                                    try {
                                        MessageActivity.updateUserInfo(context, messageData);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    Uri messageUri = MessageActivity.insertMessage(context, messageData, emMessageType);
                                    MessageActivity.insertFinishedFile(context, ContentUris.parseId(messageUri), filename, fileSize, fileDigest, accessUri, filename, duration);

                                } else {

                                    // Any other finished transfer completes the existing row
                                    // fileId.
                                    MessageActivity.acceptFileTransfer(context, filename, fileSize, fileDigest, fileId, isEncrype);
                                }

                            } else if (status == FileTransferStatus.FT_CANCEL.ordinal()) {

                                // Cancelled, refused and failed transfers set statuses 4, 5 and 0
                                // unless the file is voice, and always delete the local file when
                                // a name exists. Pause and running only set status 2 or 1.
                                if (!(emMessageType == 5)) {
                                    MessageActivity.updateFileStatus(context, 4, fileId);
                                }

                                if (!TextUtils.isEmpty(filename)) {
                                    File file = new File(filename);
                                    file.delete();
                                }

                            } else if (status == FileTransferStatus.FT_PAUSE.ordinal()) {
                                MessageActivity.updateFileStatus(context, 2, fileId);

                            } else if (status == FileTransferStatus.FT_RUNNING.ordinal()) {
                                MessageActivity.updateFileStatus(context, 1, fileId);
                            } else if (status == FileTransferStatus.FT_REFUSED.ordinal()) {

                                if (!(emMessageType == 5)) {
                                    MessageActivity.updateFileStatus(context, 5, fileId);
                                }

                                if (!TextUtils.isEmpty(filename)) {
                                    File file = new File(filename);
                                    file.delete();
                                }

                            } else {

                                if (!(emMessageType == 5)) {
                                    MessageActivity.updateFileStatus(context, 0, fileId);
                                }

                                if (!TextUtils.isEmpty(filename)) {
                                    File file = new File(filename);
                                    file.delete();
                                }
                            }
                        }
                        break;

                    }

                    if (DebugLog.enabled) DebugLog.debug("XMPPReceiver", "=================================");
                }
            }

            /**
             * Inserts one incoming message row and returns its Uri, or null when a notice started
             * an activity instead. Notices from the service account get a notice snippet and
             * status. Other messages may be re-encrypted for privacy, and get a snippet from their
             * type, location, PGP content or subject. OTR-type addresses are stored through
             * Conversation.encryptAddress.
             */
            private static Uri insertIncomingMessage(Context context, MessageData messageData, int emMessageType) {
                ContentValues values = new ContentValues(3);

                String address = TextUtils.isEmpty(messageData.phone) ? messageData.address : messageData.phone;

                if (EmessageContract.isOtrType(messageData.type)) {
                    address = Conversation.encryptAddress(address);
                }

                values.put("address", address);
                values.put("date", System.currentTimeMillis());
                values.put("emessage_type", emMessageType);
                values.put("read", 0);
                values.put("status", 0);
                values.put("type", 1);
                values.put("subject", messageData.subject);
                values.put("seen", 0);
                values.put("emessage_id", messageData.protocolId);
                values.put("emessage_address", messageData.address);

                values.put("emessage_status", 4);
                // emessage_online holds 1 for messages delivered offline and 0 otherwise.
                values.put("emessage_online", messageData.isOfflineEmsg ? 1 : 0);

                values.put("privacy", messageData.privacy);

                values.put("body", messageData.message);

                values.put("secret_type", messageData.type);
                if ("notices@service.example".equals(XmppUtils.getBareJid(messageData.from))) {
                    // An autointent entry in the notice's action map starts an activity for that
                    // URI, and nothing is stored. Otherwise each notice type gets its own snippet
                    // string and emessage_status (7, 11, 13, 18, or 15 for the rest), and the row
                    // type becomes 7.
                    AccNoticerMessage noticerMessage = AccNoticerMessage.parse(messageData.message);
                    Map map = noticerMessage.getActionMap();
                    if (map != null) {
                        String autoIntent = (String) map.get(PermissionAction.AUTOINTENT.toString());
                        if (!TextUtils.isEmpty(autoIntent)) {
                            Intent intent = new Intent();
                            intent.setData(Uri.parse(autoIntent));
                            context.startActivity(intent);
                            return null;
                        }
                    }
                    if (NotificationType.FRIEND_REQUEST.equals(noticerMessage.getType())) {
                        values.put("sms_snippet",
                                context.getString(R.string.em_acc_notice_subject_friend_request));
                        values.put("emessage_status", 7);

                    } else if (NotificationType.FRIEND_REQUEST_ALLOWED.equals(noticerMessage.getType())) {
                        values.put("sms_snippet",
                                context.getString(R.string.em_acc_notice_subject_friend_request_allowed));
                        values.put("emessage_status", 11);

                        // Accepted and rejected friend requests broadcast a response with the room
                        // and occupant ids; an accepted one also updates the contact from the
                        // notice.
                        sendFriendRequestResponse(context, noticerMessage.getType().toString(),
                                noticerMessage.getAccName(), noticerMessage.getOccupantId());

                        ContactHelper.updateContactFromNotice(context, noticerMessage);
                    } else if (NotificationType.FRIEND_REQUEST_REJECTED.equals(noticerMessage.getType())) {
                        values.put("sms_snippet",
                                context.getString(R.string.em_acc_notice_subject_friend_request_rejected));
                        values.put("emessage_status", 13);

                        sendFriendRequestResponse(context, noticerMessage.getType().toString(),
                                noticerMessage.getAccName(), noticerMessage.getOccupantId());
                    } else if (NotificationType.GOT_NEW_GIFT.equals(noticerMessage.getType())) {
                        values.put("sms_snippet",
                                context.getString(R.string.em_acc_notice_subject_new_gift));
                        values.put("emessage_status", 18);
                    } else {
                        values.put("sms_snippet",
                                context.getString(R.string.em_acc_notice_subject_generic));
                        values.put("emessage_status", 15);
                    }
                    values.put("emessage_type", 7);
                    if (messageData.isOfflineEmsg) {
                        // An offline notice keeps the sender's time instead of the arrival time.
                        values.put("date", messageData.sendTime);
                    }
                } else {
                    // A private message with both secret keys is decrypted with the default key
                    // and re-encrypted with the secret keys; if that fails the body stays as
                    // received. Without the keys only bit 0x10 is added to the type.
                    if (messageData.privacy == 1) {

                        String secretKey = MmsApp.getSecretKey();
                        String secretPublicKey = MmsApp.getPublicKey();

                        if (secretPublicKey != null && secretKey != null) {
                            try {

                                String defaultDec = XmppUtils.decryptWithDefaultKey(messageData.message);
                                String secretBody = XmppUtils.encryptSecretMessage(secretKey, defaultDec, secretPublicKey);
                                values.put("body", secretBody);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            messageData.type = messageData.type | 0x10;
                        }
                    } else if (messageData.type == 0 && messageData.privacy != 1) {

                        // A plain message from a type-1 contact is made private. With both secret
                        // keys it is encrypted with them; otherwise it is encrypted with the
                        // default key and bit 0x10 is set, so type 0 becomes 16.
                        boolean isContract = false;

                        if (!TextUtils.isEmpty(messageData.phone)) {
                            isContract = ContactHelper.isContactOfTypeByPhone(context, messageData.phone, 1);
                        } else {
                            isContract = ContactHelper.isContactOfTypeByEmail(context, messageData.address, 1);
                        }

                        // Messages from private contacts are stored encrypted
                        if (isContract) {

                            String secretKey = MmsApp.getSecretKey();
                            String secretPublicKey = MmsApp.getPublicKey();

                            if (secretPublicKey != null && secretKey != null) {
                                try {

                                    String secretBody = XmppUtils.encryptSecretMessage(secretKey, messageData.message, secretPublicKey);
                                    values.put("body", secretBody);

                                    values.put("privacy", 1);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {

                                values.put("body", XmppUtils.encryptWithDefaultKey(messageData.message));
                                values.put("privacy", 1);

                                messageData.privacy = 1;
                                messageData.type = messageData.type | 0x10;
                            }
                        }

                    }

                    // Written again because the branches above may have set bit 0x10 after the
                    // first put.
                    values.put("secret_type", messageData.type);

                    String sms_snippet = messageData.message;

                    if (messageData.privacy == 1) {
                        sms_snippet = context.getApplicationContext().getResources().getString(R.string.em_encrypted_scret_text);
                    } else {
                        if (EmessageContract.isEncryptedType(messageData.type)) {

                            sms_snippet = context.getApplicationContext().getResources().getString(R.string.em_encrypted_text_desc);

                        } else if (EmessageContract.isBurnType(messageData.type)) {

                            sms_snippet = context.getApplicationContext().getResources().getString(R.string.em_encrypted_burn_text);
                        } else if (EmessageContract.isOtrType(messageData.type)) {

                            sms_snippet = context.getApplicationContext().getResources().getString(R.string.em_otr_desc);

                        } else if (emMessageType == 6) {

                            // For a location message the snippet is the location-detail string
                            // filled with element 1 of the parsed location, when parsing succeeds.
                            String[] dst = GeoLocator.parseGeoLocation(sms_snippet);

                            if (dst != null) {
                                String myString = context.getApplicationContext().getString(R.string.em_message_type_location_detail, dst[1]);
                                sms_snippet = myString;
                            }
                        }
                    }

                    if (!TextUtils.isEmpty(sms_snippet)) {

                        // A snippet containing a PGP public key block is replaced with a fixed
                        // string.
                        Matcher m = PgpHelper.PGP_PUBLIC_KEY.matcher(sms_snippet);
                        if (m.find()) {
                            sms_snippet = context.getApplicationContext().getResources().getString(R.string.em_pgp_dec);
                        }
                    }

                    // A non-empty subject is shown as the snippet, unless the message is burn
                    // type.
                    if (TextUtils.isEmpty(messageData.subject) || EmessageContract.isBurnType(messageData.type)) {

                        values.put("sms_snippet", sms_snippet);
                    } else {
                        values.put("sms_snippet", messageData.subject);
                    }
                }

                EmojiManager manager = EmojiManager.getInstance();
                if (manager == null) {
                    // The emoji manager is created on first use; has_emoji is set only when the
                    // stored body contains an emoji.
                    EmojiManager.init(context.getApplicationContext());
                    manager = EmojiManager.getInstance();
                }

                if (manager != null && manager.containsEmoji(values.getAsString("body"))) {
                    values.put("has_emoji", 1);
                }

                Uri insert = MessageStore.getInstance(context).insertMessage(values);

                //插入后，删除会话记录。
                if (messageData.phone != null && !"".equals(messageData.phone)) {
                    MessageStore.getInstance(context).deleteNumber(messageData.phone);
                }

                // Messages delivered while offline do not update the new-message indicator.
                if (messageData.isOfflineEmsg != true)
                    MessagingNotification.updateNewMessageIndicator(context, true, false);

                return insert;
            }

            // Builds the local path of a received attachment from its last name component only
            private static String resolveAttachmentPath(String mimeType, String name) {
                // Only the last name part is kept, so "../../x.jpg" becomes "x.jpg", and a bare
                // "." or ".." becomes "_". A null name stays null and the path ends in "/null".
                String baseName = name != null ? new File(name).getName() : name;
                if (".".equals(baseName) || "..".equals(baseName)) {
                    baseName = "_";
                }
                return MessageUtils.getRalvotoDirectoryWithFlag(mimeType, false) + "/" + baseName;
            }

            /**
             * Broadcasts the friend-request response action with the notice type, room id and
             * target id as extras.
             */
            private static void sendFriendRequestResponse(Context context, String type, String roomid, String targitid) {
                Intent intent = new Intent();
                intent.setAction("org.ralvoto.messages.action.friend_request_response");

                intent.putExtra("type", type);
                intent.putExtra("roomid", roomid);
                intent.putExtra("targitid", targitid);

                context.sendBroadcast(intent);
            }
        }
}
