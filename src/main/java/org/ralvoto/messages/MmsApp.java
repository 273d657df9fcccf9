/*
 * Application object that sets up the main process and holds state shared by the rest of the app.
 * onCreate returns early in every process other than the main one; the ":misc" process only binds
 * the XMPP service. The main process installs Bouncy Castle, migrates stored credentials, starts
 * the XMPP connect task, creates caches and helpers, and registers the broadcast receivers,
 * including EUCReceiver and OtrReceiver on one shared XMPP action. Static members expose the bound
 * IXMPPScript and thin wrappers around it, while workerExecutor runs the receivers' background
 * tasks one at a time.
 */
package org.ralvoto.messages;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import cn.belrotor.ioslikeui.ServiceHelper;

import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import mobi.ralvoto.core.EventBus;
import mobi.ralvoto.core.EventCallback;
import mobi.ralvoto.common.account.AccountHelper;
import mobi.ralvoto.emoji.EmojiThemeManager;

import org.ralvoto.about.CrashHandler;
import org.ralvoto.image.ImageCache;
import org.ralvoto.cache.ImageCacheConfig;
import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.config.ConfigurationHandler;
import org.ralvoto.messages.openpgp.PRNGFixes;
import org.ralvoto.messages.provider.AccContract;
import org.ralvoto.messages.provider.RalvotoIdDbHelper;
import org.ralvoto.messages.provider.MmsSmsSyncService;
import org.ralvoto.messages.provider.SmsMmsManager;
import org.ralvoto.messages.transaction.MessagingNotification;
import org.ralvoto.messages.transaction.NewSmsNotificationReciver;
import org.ralvoto.messages.util.BootstrapHelper;
import org.ralvoto.messages.util.ConnectionSettings;
import org.ralvoto.messages.util.ContactInitializer;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.util.MemoryCache;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.util.NotificationInitializer;
import org.ralvoto.messages.util.StateListener;
import org.ralvoto.messages.util.ThumbnailCache;
import org.ralvoto.messages.util.TimedActionCache;
import org.ralvoto.messages.util.ActionEntry;
import org.ralvoto.messages.voice.Contact;
import org.ralvoto.messages.voice.Conversation;
import org.ralvoto.messages.xmpp.ConnectionState;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.uihelper.util.UiHelper;
import org.spongycastle.jce.provider.BouncyCastleProvider;

public class MmsApp extends Application {

    public static boolean debugFlag = false;
    /** e-message room whose chat screen is open; its notifications are not shown. */
    public static String currentRoomEucJid = "";
    /** Set when the user cancels the registration of the guide. */
    public static boolean registerCancelled = false;
    /** e-messages, and their rows, whose time to be sent has run out. */
    public static final List expiredEids = new ArrayList();
    public static final SparseArray expiredDbIds = new SparseArray();
    /**
     * Set in onCreate in every process, before the process check. getInstance and the static
     * helpers below see null until then.
     */
    static MmsApp instance = null;
    public static final List pendingList = new ArrayList();
    public static final SparseArray sparseCache = new SparseArray(20);
    public static String defaultText = "";
    /**
     * Created lazily by getSharedExecutor; it stays null until first requested.
     */
    public static Executor sharedExecutor = null;
    private ContentObserver contactsObserver;
    private TelephonyManager telephonyManager;
    final private List activities = new ArrayList();
    private XmppRetryConnReceiver xmppRetryReceiver;
    private NewSmsNotificationReciver smsReceiver;
    private RalvotoIdReceiver ralvotoIdReceiver;
    private OtrReceiver otrReceiver;
    private EUCReceiver eucReceiver;
    private TimerManagerReceiver timerReceiver;
    int counter = 0;
    /**
     * Assigned only at the end of onCreate in the main process. Other processes leave it null.
     */
    MessageStore messageStore;
    /**
     * Kept so that checkToken can tell whether a previous token check is still running.
     */
    Thread tokenThread;
    private MessageSoundPlayer soundPlayer;
    private final Handler messageHandler = new MessageHandler(this);
    /**
     * May be null. Every wrapper below tests it before use and treats a RemoteException as no
     * result.
     */
    static IXMPPScript xmppScript;
    /**
     * The one connection object used by onCreate, bindXmppAndCheck and XmppRetryConnReceiver for
     * every bind.
     */
    final ServiceConnection xmppConnection = new XmppServiceConnection(this);
    private final StateListener stateListener = new XmppEventHandler(this);
    private final EventCallback eventCallback = new XmppEventListener(this);

    /**
     * These helpers set MessageUtils2's state flag to true or false for the application context.
     */
    static void setStateFlagOn(MmsApp app) {
        MessageUtils2.setStateFlag(app.getApplicationContext(), true);
    }

    static void setStateFlagOff(MmsApp app) {
        MessageUtils2.setStateFlag(app.getApplicationContext(), false);
    }

    @Override
    public void onCreate() {
        // StrictMode logging of main-thread network use and of leaked SQLite or closable objects
        // is turned on only in debug builds above API level 10.
        if(DebugLog.enabled && android.os.Build.VERSION.SDK_INT > 10){
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
            .detectNetwork()
            .penaltyLog()
            .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects()
                .penaltyLog()
                .build());
        }

        // Runs before super.onCreate and before the process check, so every process of the app
        // initializes AccountHelper.
        AccountHelper.init(this);

        super.onCreate();
        instance = this;

        // processHash comes from the process name and later gives each process its own image cache
        // name.
        String processName = UiHelper.getProcessName(this.getApplicationContext());
        processHash = String.valueOf(processName.hashCode());
        String packagename = this.getApplicationContext().getPackageName();
        // Only the main process, whose name equals the package name, continues past this check.
        // The ":misc" process binds the XMPP service when e-messages are enabled, and any other
        // process does nothing more.
        if(!packagename.equals(processName)){
            if((packagename + ":misc").equals(processName)){
                if(MessageUtils2.isEmessageEnabled(this.getApplicationContext())){
                    MessageUtils.bindXmppService(this.getApplicationContext(), xmppConnection);
                }

            }
            return;
        }

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this.getApplicationContext());

        EventBus.getInstance(this.getApplicationContext()).register(eventCallback);
        // A failure to start the EventBus is printed and startup continues.
        try{
            EventBus.getInstance(this.getApplicationContext()).start();
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            // Bouncy Castle is inserted at position 1, ahead of the platform providers, and then
            // PRNGFixes is applied. A failure in either step is printed and skipped.
            Security.insertProviderAt(new BouncyCastleProvider(), 1);
            PRNGFixes.apply();
        }catch(Exception e){
            e.printStackTrace();
        }
        if(DebugLog.enabled){
            DebugLog.log("RalvotoPgp", "Bouncy Castle set and PRNG Fixes applied!");
            Provider[] providers = Security.getProviders();
            Log.d("RalvotoPgp", "Installed Security Providers:");
            int length = providers.length;
            for(int i=0;i<length;i++){
                Provider p = providers[i];
                Log.d("RalvotoPgp", "provider class: "+p.getClass().getName());
            }
        }
        try{
            // If the older email key holds a value, it and the password are moved into
            // saveCredentials and both old keys are removed. Otherwise, stored accounts with both
            // entries non-empty are saved again together with the SIM IMSI and number.
            // ralvoto_my_number_key is preferred over the database number, and clearMyNumber runs
            // afterwards. Any exception is printed.
            String emailKey = HomeSettings.getString2(getApplicationContext(), "ralvoto_email_key", "");
            if(!TextUtils.isEmpty(emailKey)){
                String passwordKey = HomeSettings.getString2(getApplicationContext(), "ralvoto_pass_key", "");
                HomeSettings.removeValue(getApplicationContext(), "ralvoto_email_key");
                HomeSettings.removeValue(getApplicationContext(), "ralvoto_pass_key");
                MessageUtils2.saveCredentials(getApplicationContext(), emailKey, passwordKey);
            }else{
                String[] accounts = MessageUtils2.getStoredAccounts(getApplicationContext());
                if(accounts!=null && !TextUtils.isEmpty(accounts[0]) && !TextUtils.isEmpty(accounts[1])){
                    MessageUtils2.saveCredentials(getApplicationContext(), accounts[0], accounts[1]);
                    RalvotoIdDbHelper dbHelper = new RalvotoIdDbHelper(getApplicationContext());
                    String usrImsi = dbHelper.getSimImsi();
                    String myNumberKey = HomeSettings.getString2(getApplicationContext(), "ralvoto_my_number_key", "");
                    String usrNumber = TextUtils.isEmpty(myNumberKey)?dbHelper.getSimNumber():myNumberKey;

                    MessageUtils2.saveImsiAndNumber(getApplicationContext(), usrImsi, usrNumber);
                    MessageUtils2.clearMyNumber(getApplicationContext());
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // The connect task starts on every launch of the main process. The bind and token check
        // follow only while e-messages are enabled.
        new Thread(new XmppConnectTask(this)).start();
        if(MessageUtils2.isEmessageEnabled(this.getApplicationContext())){
            bindXmppAndCheck();
        }
        Context context = this.getApplicationContext();
        // Both caches exist only in the main process, so their getters return null elsewhere.
        memoryCache = new MemoryCache(context);
        thumbnailCache = new ThumbnailCache(context);

        MessageConfig.init(this);
        Contact.init(this);
        NotificationInitializer.init(this);
        Conversation.init(this);
        ContactInitializer.init(this);
        BootstrapHelper.init(this);
        ConfigurationHandler.init(this);

        MessagingNotification.registerDeletedReceiver(this);
        // The observer is registered once on AccContract.CONTENT_URI without descendants. A
        // registration failure is ignored.
        if(this.contactsObserver == null){
            this.contactsObserver = new ContactsObserver(this, new Handler());
            try{
                this.getContentResolver().registerContentObserver(AccContract.CONTENT_URI, false, contactsObserver);
            }catch (Exception e) {
            }
        }

        ConnectionSettings my = ConnectionSettings.getInstance(this.getApplicationContext());
        my.addStateListener(this.stateListener);

        SmsMmsManager smsMmsManager = SmsMmsManager.getInstance(this.getApplicationContext());
        smsMmsManager.startSyncService();

        soundPlayer = new MessageSoundPlayer(this);
        soundPlayer.start();

        this.xmppRetryReceiver = new XmppRetryConnReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("org.ralvoto.messages.XMPP_RETRY_CONN_ACTION");
        this.registerReceiver(xmppRetryReceiver, filter);

        this.smsReceiver = new NewSmsNotificationReciver();
        IntentFilter smsFilter = new IntentFilter();
        smsFilter.addAction("org.ralvoto.messages.receive_new_message_action");
        smsFilter.addAction("xmpp_vcard_receiver_broadcast");
        smsFilter.addAction("org.ralvoto.messages.NONE_ACTION");
        smsFilter.addAction("org.ralvoto.messages.TIMER_ACTION");
        smsFilter.addAction("xmpp_pep_broadcast");
        this.registerReceiver(smsReceiver,smsFilter);

        this.ralvotoIdReceiver = new RalvotoIdReceiver();
        IntentFilter idFilter = new IntentFilter();
        idFilter.addAction("org.ralvoto.messages.RALVOTO_ID_TIPS_ACTION");
        idFilter.addAction("org.ralvoto.messages7.COUNTS_ACTION");
        idFilter.addAction("org.ralvoto.messages7.FAVORITES_ACTION");
        idFilter.addAction("org.ralvoto.user.COUNT_MESSAGE_NEW");
        idFilter.addAction("org.ralvoto.user.CLEAR_COUNT_NEW");
        this.registerReceiver(ralvotoIdReceiver,idFilter);

        otrReceiver = new OtrReceiver(this);
        String universalNamspace = "xmpp_receiver_broadcast";
        // OtrReceiver and EUCReceiver share the xmpp_receiver_broadcast action, and each ignores
        // the half it does not handle. Both must stay registered for all XMPP events to be
        // processed.
        IntentFilter xmppFilter = new IntentFilter(universalNamspace);
        this.registerReceiver(otrReceiver, xmppFilter);

        eucReceiver = new EUCReceiver(this);
        IntentFilter eucFilter = new IntentFilter(universalNamspace);
        this.registerReceiver(eucReceiver, eucFilter);

        timerReceiver = new TimerManagerReceiver(messageHandler);
        String timerBroadcastReceiverAction = "timer_broadcast_receiver_action";
        IntentFilter timerFilter = new IntentFilter(timerBroadcastReceiverAction);
        this.registerReceiver(timerReceiver,timerFilter);

        HomeSettings.getInstance(this.getApplicationContext());
        // ServiceHelper is given a 60000 ms repeat and the sync service before start() is called.
        ServiceHelper.getInstance(this).setRepeating(60000);
        ServiceHelper.getInstance(this).addService(MmsSmsSyncService.class.getName(), new Intent(MmsApp.this, MmsSmsSyncService.class));
        ServiceHelper.getInstance(this).start();
        SmsMmsManager.getInstance(this).setTextProcessor(new MmsProviderBridge(this));

        // messageStore is assigned only here, after the receivers are registered. An empty message
        // is then posted to MessageHandler with a 3000 ms delay.
        messageStore = MessageStore.getInstance(this.getApplicationContext());
        this.messageHandler.sendEmptyMessageDelayed(1001, 3000);
    }

    /**
     * Binds the service and starts the token check only when xmppScript is already set. Any
     * exception is printed, not thrown.
     */
    public final void bindXmppAndCheck() {
        try{
            MessageUtils.bindXmppService(this.getApplicationContext(), this.xmppConnection);
            if(xmppScript != null){
                this.checkToken();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while xmppScript is null; a RemoteException is printed.
     */
    public static void connect(){
        if(xmppScript!=null) {
            try{
                xmppScript.connect();
            }catch(RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static IXMPPScript getXmppScript() {
        return xmppScript;
    }

    /**
     * Creates a fixed pool of five threads on the first call and returns that same pool
     * afterwards.
     */
    public static Executor getSharedExecutor() {
        if(sharedExecutor == null){
            sharedExecutor = Executors.newFixedThreadPool(5);
        }
        return sharedExecutor;
    }

    public static synchronized MmsApp getInstance() {
        return instance;
    }

    @Override
    public void onTerminate() {
        if(DebugLog.enabled) DebugLog.log("MmsApp", "------------------------ MmsApp onTerminate()");
        EmojiThemeManager emojiThemeManager = null;
        if((emojiThemeManager = EmojiThemeManager.getInstance()) != null){
            emojiThemeManager.clearCache();
        }
        if(this.xmppRetryReceiver != null){
            try{
                this.unregisterReceiver(this.xmppRetryReceiver);
            }catch(Exception e){
            }
            this.xmppRetryReceiver = null;
        }

        if(this.smsReceiver != null){
            try {
                this.unregisterReceiver(smsReceiver);
            }catch(Exception e) {
            }
            this.smsReceiver = null;
        }

        if(this.ralvotoIdReceiver != null){
            try{
                this.unregisterReceiver(ralvotoIdReceiver);
            }catch(Exception e){
            }
            this.ralvotoIdReceiver = null;
        }
        soundPlayer.release();
        if(otrReceiver != null){
            this.unregisterReceiver(otrReceiver);
        }
        if(eucReceiver != null){
            this.unregisterReceiver(eucReceiver);
        }
        if(timerReceiver != null){
            this.unregisterReceiver(timerReceiver);
        }
        if(contactsObserver != null){
            try{
                this.getContentResolver().unregisterContentObserver(contactsObserver);
                contactsObserver = null;
            }catch(Exception e){
            }
        }
    }

    @Override
    public void onLowMemory() {
        if(DebugLog.enabled) DebugLog.log("MmsApp", "------------------------ MmsApp onLowMemory()");
        super.onLowMemory();
        // The null checks cover processes other than the main one, where onCreate returned before
        // creating the caches.
        if(memoryCache!=null) {
            memoryCache.trim();
        }
        if(thumbnailCache!=null) {
            thumbnailCache.trim();
        }
    }
    private MemoryCache memoryCache;
    private ThumbnailCache thumbnailCache;
    public final MemoryCache getMemoryCache(){
        return memoryCache;
    }

    public final ThumbnailCache getThumbnailCache(){
        return thumbnailCache;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Configuration changes are passed to ConfigurationHandler, and any exception is ignored.
        try{
            ConfigurationHandler confHandler = ConfigurationHandler.getInstance();
            confHandler.applyConfiguration(newConfig);
        }catch(Exception ignored){
        }
    }

    public final TelephonyManager getTelephonyManager(){
        // Fetched from the system service on first use and reused afterwards.
        if(this.telephonyManager == null){
            this.telephonyManager = (TelephonyManager)this.getApplicationContext().getSystemService(TELEPHONY_SERVICE);
        }
        return this.telephonyManager;
    }

    final void checkToken(){
        // Starts a new token-check thread only when none is alive and both stored credentials are
        // non-null. The phone number is passed as read, even if it is null.
        if(this.tokenThread == null || !this.tokenThread.isAlive()){
            String[] accounts = MessageUtils2.getAccountCredentials(MmsApp.getInstance());
            String phoneNumber = MessageUtils2.getMyNumber(MmsApp.getInstance());
            if(accounts!=null && accounts[0]!=null && accounts[1]!=null){
                this.tokenThread = new Thread(new AppStartTask(this, accounts, phoneNumber));
                this.tokenThread.setName("check token");
                this.tokenThread.start();
            }
        }
    }

    public static void loginXmpp(Context context, IXMPPScript xmppScript, String accNumber, String ralvotoId, String tag) {
        // Login runs only with a non-null script and e-messages enabled, and it needs both the
        // number and the id. XmppUtils.concatIfNotNull joins the IMSI and tag into the third login
        // argument.
        if(xmppScript!=null && MessageUtils2.isEmessageEnabled(context)){
            String imsi = AccountHelper.getImsi(context);
            if(accNumber!=null && ralvotoId!=null){
                MessageUtils.resolveDialingNumber(context, accNumber, tag, imsi, ralvotoId);
                try{
                    // After LOGIN_OK, the connection is dropped again when getSmsMeId returns -1,
                    // and WebDAV info is refreshed in either case. Other login results do nothing
                    // more.
                    if(xmppScript.login(accNumber, ralvotoId, XmppUtils.concatIfNotNull(imsi, tag), true) == ConnectionState.LOGIN_OK.ordinal()){
                        if(MessageUtils2.getSmsMeId(context) == -1){
                            xmppScript.disconnect();
                        }
                        XmppUtils.refreshWebDavInfo(context);
                    }
                }catch(RemoteException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Activities collected here are all finished, and the list cleared, by finishActivities.
     */
    public final void addActivity(Activity activity) {
        if(this.activities != null) {
            this.activities.add(activity);
        }
    }

    public final void finishActivities(){
        Iterator activityIter = this.activities.iterator();
        while(activityIter.hasNext()){
            Activity activity = (Activity)activityIter.next();
            activity.finish();
        }
        this.activities.clear();
    }

    public final void startOccupantUpdate(Context context, String mParticipant, String participant , String fromMucRoom) {
        // Each call starts a new thread running OccupantUpdateTask, stamped with the current time.
        long capacity = System.currentTimeMillis();
        new Thread(new OccupantUpdateTask(this, context, mParticipant, capacity, fromMucRoom, participant)).start();
    }

    /**
     * Queues a TIMER_ACTION entry in TimedActionCache at a time aligned to the interval: 60000 ms
     * on Wi-Fi and 600000 ms otherwise.
     */
    public final void scheduleTimer() {
        long interval;
        if(MessageUtils.isWifiAvailable(this)) {
            interval = 60000;
        }else{
            interval = 600000;
        }
        long now = System.currentTimeMillis();
        // Integer division rounds down, so the result is the start of the interval two steps after
        // the one containing now. With interval 60000 and now 125000: 185000/60000 = 3, plus 1 is
        // 4, giving 240000, which is 115000 ms ahead. The wait is always more than one interval
        // and at most two.
        long nextTime = (1+(now+interval)/interval)*interval;
        ActionEntry entry = new ActionEntry();
        entry.setAction("org.ralvoto.messages.TIMER_ACTION");
        entry.setEndTime(nextTime);
        TimedActionCache cache = TimedActionCache.getInstance(this);
        cache.addEntry(entry);
    }

    /**
     * Posts message 1004 to messageHandler after count milliseconds. It carries the room, text,
     * sender and the same count under the keys that handleXmppMessage reads. An empty participant
     * posts nothing.
     */
    public final void sendDelayedXmpp(String participant, String result, String jid, int count) {
        if(TextUtils.isEmpty(participant)){
            return;
        }
        Message msg = messageHandler.obtainMessage(1004);
        Bundle b = new Bundle();
        b.putString("xmpp_mucroom", participant);
        b.putString("xmpp_text", result);
        b.putString("xmpp_from", jid);
        b.putInt("delay", count);
        msg.setData(b);
        this.messageHandler.sendMessageDelayed(msg, (long)count);
    }

    /**
     * Ignores a bundle without a room. Otherwise it queues MucJoinTask on workerExecutor with the
     * sender, delay, text and room.
     */
    public final void handleXmppMessage(Bundle data) {
        String mucRoom = data.getString("xmpp_mucroom");
        if(TextUtils.isEmpty(mucRoom)){
            return;
        }
        String text = data.getString("xmpp_text");
        String sender = data.getString("xmpp_from");
        int delay = data.getInt("delay");
        Context context = this.getApplicationContext();
        this.workerExecutor.execute(new MucJoinTask(this, sender, delay, context, text, mucRoom));
    }

    final synchronized void refreshUnreadBroadcast() {
        // The query, limited to one row, only tests whether any chat room has unread = 1. The
        // result picks COUNT_MESSAGE_NEW or CLEAR_COUNT_NEW, both of which RalvotoIdReceiver is
        // registered for in onCreate. synchronized keeps concurrent callers from interleaving
        // their query and broadcast.
        List items = MessageStore.getInstance(this.getApplicationContext()).queryChatRooms("unread = 1", "unread asc limit 1");
        if(items!=null && items.size()>0) {
            Intent intent = new Intent("org.ralvoto.user.COUNT_MESSAGE_NEW");
            intent.setPackage(this.getPackageName());
            this.sendBroadcast(intent);
            if(DebugLog.enabled) Log.i("MmsUnread","registerObserver sendBroadcast COUNT_RALVOTO_USER_MESSAGE_NEW ");
        }else{
            if(DebugLog.enabled) Log.i("MmsUnread","registerObserver sendBroadcast COUNT_RALVOTO_USER_CLEAR_COUNT_NEW");
            Intent intent = new Intent("org.ralvoto.user.CLEAR_COUNT_NEW");
            intent.setPackage(this.getPackageName());
            this.sendBroadcast(intent);
        }
    }

    private ImageCache imageCache = null;
    private ImageCacheConfig imageCacheConfig = null;
    private String processHash;
    public final ImageCache getImageCache(){
        if(imageCache == null){
            // The cache name includes processHash, so each process that builds a cache uses its
            // own name.
            imageCacheConfig = new ImageCacheConfig(MmsApp.this, "image_" + processHash);
            // one eighth of the maximum heap, in KB
            int cacheSetting = Math.round(0.125f * Runtime.getRuntime().maxMemory() / 1024.0f);
            imageCacheConfig.maxSize = cacheSetting;
            imageCache = new ImageCache(this);
            imageCache.setConfig(imageCacheConfig);
        }
        return imageCache;
    }
    //独立线程完成以下操作
    final Executor workerExecutor = Executors.newFixedThreadPool(1, Executors.defaultThreadFactory());

    /**
     * This and the other static accessors return null or false when xmppScript is null or the
     * remote call throws RemoteException.
     */
    public static String getAccountJid() {
        String result = null;
        try{
            if(xmppScript != null) {
                result = xmppScript.getAccountJid();
            }
        }catch(RemoteException ignored){
        }
        return result;
    }

    public static boolean isLoggedIn() {
        boolean isLoggedIn = false;
        try{
            if(xmppScript != null) {
                isLoggedIn = xmppScript.isLoggedIn();
            }
        }catch(RemoteException ignored){
        }
        return isLoggedIn;
    }

    /**
     * First half of the key of private messages: the id of this account, or null while no
     * account is signed up.
     */
    public static String getSecretKey() {
        String accountId = instance != null ? AccountHelper.getAccountId(instance) : null;
        // An empty account id is also turned into null, so callers need to test only for null.
        return TextUtils.isEmpty(accountId) ? null : accountId;
    }

    /**
     * Second half of the key of private messages: bound to this account on this device, so the
     * messages cannot be read elsewhere. Null while no account is signed up.
     */
    public static String getPublicKey() {
        String accountId = getSecretKey();
        // Hashing happens only after getSecretKey returned an id, which means instance was
        // non-null.
        return accountId == null ? null : XmppUtils.hashWithDeviceId(instance, accountId);
    }

    /** Secret mode belongs to the e-messages, so it is offered only while they are on. */
    public static boolean isSecretEnabled() {
        return instance != null && MessageUtils2.isEmessageEnabled(instance);
    }

    public static String getNickname() {
        String nickname = null;
        try{
            if(xmppScript != null) {
                nickname = xmppScript.getNickname();
            }
        }catch(RemoteException ignored){
        }
        return nickname;
    }
}
