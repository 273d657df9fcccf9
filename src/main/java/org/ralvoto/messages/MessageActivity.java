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

import cn.belrotor.ioslikeui.RotationLoadDialog;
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

public class MessageActivity extends TabActivity
        implements View.OnLongClickListener, TabHost.OnTabChangeListener {

    public static int currentTabIndex = -1;

    TabHost tabHost;

    private Resources tabResources;

    static boolean initialized = false;

    static TextView messageCountText;

    static TextView favoritesCountText;

    static ImageView meTabTipsIcon;

    ImageView messageTabIcon;

    private TabUpdateReceiver tabUpdateReceiver;

    static Context appContext;

    static TextView communityToastText;

    public static MessageSyncListener messageSyncListener;

    RotationLoadDialog loadDialog;

    int selectedTab = 0;

    boolean isFirstTabSelection = true;

    String imsiOld = null;
    boolean isNeedBind = false;
    Boolean isSupportMySelf = true;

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

    static void updateUserInfo(Context context, MessageData messageData) {
        if (DebugLog.enabled) {
            DebugLog.debug("sss", "updateUserInfo ....... fromClientId= " + messageData.clientId);
        }

        if (messageData.clientId != null) {
            UserInfo userInfo = UserInfoStore.findByClientId(context, messageData.clientId,
                    String.valueOf(messageData.phone));
            if (userInfo != null) {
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

        setTheme(R.style.theme_end);

        super.onCreate(savedInstanceState);

        MultiLanguageConfigs configs = MultiLanguageConfigs.getInstance();
        Resources resources = configs.getMultiLanguageResources(super.getResources().getConfiguration().locale,getPackageManager(),super.getResources());
        if(resources != null && configs.getInflaterFactory() != null)
        {
            this.getLayoutInflater().setFactory(configs.getInflaterFactory());
        }

        imsiOld = MessageUtils2.getSubscriberId2(getApplicationContext());

        appContext = getApplicationContext();

        setContentView(R.layout.main);

        isSupportMySelf = MessageUtils.isSimReady(this);

        tabResources = getResources();

        tabHost = getTabHost();
        tabHost.setup();

        addFavoritesTab();
        addMessagesTab();
        addContactsTab();
        addCloudTab();

        addMeTab();


        tabHost.setOnTabChangedListener(this);
        tabHost.setCurrentTab(0);

        String action = getIntent().getAction();
        String type = getIntent().getType();
        String dataString =getIntent().getDataString();

        if (DebugLog.enabled) DebugLog.info("tabs","  type " + type + "  action " + action + " data " + dataString);

        // Opened to view the contacts list: show the contacts tab
        if (Intent.ACTION_VIEW.equals(action) && "content://contacts/people".equals(dataString)) {
            tabHost.setCurrentTab(2);
        }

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

        ConnectionSettings.getInstance(getApplicationContext());

        if(ConnectionSettings.isConfigured() == false) {
            try {
                ConnectionSettings.getInstance(getApplicationContext()).setEnabled(true);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }

        new Handler().postDelayed(new DelayedInitTask(this), 1000);

        messageSyncListener = new MessageSyncHandler(this, this);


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

        if(tabUpdateReceiver != null) {
            unregisterReceiver(tabUpdateReceiver);
            tabUpdateReceiver = null;
        }

        appContext = null;

        meTabTipsIcon = null;
        messageCountText = null;
        favoritesCountText = null;
        messageTabIcon = null;

        currentTabIndex = -1;

        messageSyncListener = null;

        MessageUtils2.dateFormatCache.clear();

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        super.onNewIntent(intent);
    }

    final void addFavoritesTab() {

        Intent intent = new Intent();
        intent.setClass(this, FavoritesActivity.class);

        addTab(tabHost, getResources().getString(R.string.ed_favorites), tabResources,
                R.string.ed_favorites, R.drawable.ic_tab_favorites, intent);
    }


    final void addMessagesTab() {

        Intent intent = new Intent();
        intent.setClass(this, RalvotoMessage.class);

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

        addTab(tabHost, getResources().getString(R.string.em_contact), tabResources,
                R.string.em_contacts, R.drawable.ic_tab_contacts, intent);
    }

    @Override
    protected void onResume() {

        super.onResume();

        try {

            String[] cres = MessageUtils2.getAccountCredentials(getApplicationContext());
            String storedNumber = MessageUtils2.getMyNumber(getApplicationContext());

            if (cres != null && !TextUtils.isEmpty(cres[0]) && !TextUtils.isEmpty(cres[1]) || MmsApp.isLoggedIn) {

                // The SIM changed since the number was bound: ask to bind it again
                String imsiNew = MessageUtils2.getStoredImsi(getApplicationContext());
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
            UiHelperTip uiHelper = new UiHelperTipTask(this);

            final MessageActivity vactivity = this;

            if (vactivity != null) {

                String name = vactivity.getPackageName();
                int versionCode = PackageVersionUtils.getVersionCode(vactivity, name);
                String versionName = PackageVersionUtils.getVersionName(vactivity, name);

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
        if (getResources().getString(R.string.em_message_title).equals(tag)) {
            messageTabIcon = (ImageView) indicator.findViewById(R.id.tab_icon);
            if (Conversation.isSecretMode()) {
                messageTabIcon.setImageResource(R.drawable.ic_tab_messages_secret);
            } else {
                messageTabIcon.setImageResource(R.drawable.ic_tab_messages);
            }
            indicator.setOnLongClickListener(this);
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
        tabSpec.setContent(intent);

        this.tabHost.addTab(tabSpec);
    }

    @Override
    public Resources getResources() {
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
    }

    /**
     * 插入图像类的消息数据
     *
     * @param context 上下文
     * @param rowId   数据Id
     * @param data    文件数据
     */
    public static void insertBase64Image(Context context, long rowId, String data) {

        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");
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


        Uri insert = MessageStore.getInstance(context).insertMessage(values);

        //插入后，删除会话记录。
        if (messageData.phone != null && !"".equals(messageData.phone)) {
            MessageStore.getInstance(context).deleteNumber(messageData.phone);
        }

        MessagingNotification.updateNewMessageIndicator(context, true, false);

        return insert;
    }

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
        if (dbID != -1) {

            String where = "sms_id =" + dbID;
            int percent = (int) (100.0F * accpetSize / fileSize);
            ContentValues values = new ContentValues();

            if (accpetSize >= fileSize) {
                values.put("file_finish_date", System.currentTimeMillis());
            }

            values.put("file_download_pos", accpetSize);
            values.put("file_download_percent", percent);

            context.getContentResolver().update(ExpandedMessageUris.CONTENT_URI, values, where, null);
            context.getContentResolver().notifyChange(ExpandedMessageUris.CONTENT_URI, null);
        }
    }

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

            int emMessageType = MessageUtils.getMessageType(fileName);

            if (emMessageType == 5)
                MessagingNotification.updateNewMessageIndicator(context, true, false);
        }

    }

    public static boolean isActivityOnTop(Context context, String activityName) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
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

    public static void updateFileStatus(Context context, int status, int dbId) {
        ContentValues values = new ContentValues();
        values.put("file_status", status);

        String where = "sms_id =" + dbId;

        context.getContentResolver().update(ExpandedMessageUris.CONTENT_URI, values, where, null);
        context.getContentResolver().notifyChange(ExpandedMessageUris.CONTENT_URI, null);
    }

    @Override
    public boolean onLongClick(View view) {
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
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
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
                    if (data.getBooleanExtra("verify_result", false)) {
                        Conversation.setSecretMode(true, this);
                    }

                }
                break;
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
