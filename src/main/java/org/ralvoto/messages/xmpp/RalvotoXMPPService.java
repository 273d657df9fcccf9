/*
 * Runs as an Android service that owns one Smack XMPP TCP connection and turns it into app-level
 * operations: logging in, one-to-one and multi-recipient messages, multi-user rooms, OTR-encrypted
 * chat, pubsub nodes, vCards and file-transfer bookkeeping. Incoming stanzas reach the listener
 * objects created as fields, which call back into methods here. Those methods repackage each
 * stanza as an intent of action xmpp_receiver_broadcast, limited to the app's own package and
 * tagged with an xmpp_type code. Joined rooms sit in a static map guarded by its own lock, OTR
 * state and the file-task registry are static as well, and reconnect timing is guarded by the
 * scheduler object. The usual order is onCreate starting XmppInitRunnable, initConnection building
 * the connection, login or connect authenticating it, and initChatManager attaching managers, room
 * auto-join and the local lookup; onDisconnect and cleanupConnection drop the per-connection
 * managers so the next login creates new ones.
 */
package org.ralvoto.messages.xmpp;

import android.app.Notification;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.SparseArray;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.util.InetAddressUtils;
import org.ralvoto.messages.MessageActivity;
import org.ralvoto.messages.otr.OtrCallback;
import org.ralvoto.messages.otr.OtrCallbackAdapter;
import org.ralvoto.messages.otr.OtrException;
import org.ralvoto.messages.otr.OtrKeyStore;
import org.ralvoto.messages.otr.OtrKeyStoreBase;
import org.ralvoto.messages.otr.OtrListener;
import org.ralvoto.messages.otr.OtrManager;
import org.ralvoto.messages.otr.session.OtrAccount;
import org.ralvoto.messages.otr.session.OtrSession;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.PackageVersionUtils;
import org.ralvoto.messages7.R;
import mobi.ralvoto.common.account.AccountHelper;
import mobi.ralvoto.guide.net.RalvotoApi;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smackx.address.MultipleRecipientInfo;
import org.jivesoftware.smackx.address.MultipleRecipientManager;
import org.jivesoftware.smackx.address.packet.MultipleAddresses;
import org.jivesoftware.smackx.bytestreams.ibb.InBandBytestreamManager;
import org.jivesoftware.smackx.bytestreams.socks5.Socks5BytestreamManager;
import org.jivesoftware.smackx.bytestreams.socks5.Socks5Proxy;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.iqversion.VersionManager;
import org.jivesoftware.smackx.iqversion.packet.Version;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.pubsub.AccessModel;
import org.jivesoftware.smackx.pubsub.ConfigureForm;
import org.jivesoftware.smackx.pubsub.FormType;
import org.jivesoftware.smackx.pubsub.LeafNode;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.jivesoftware.smackx.pubsub.PublishModel;
import org.jivesoftware.smackx.pubsub.Subscription;
import org.jivesoftware.smackx.pubsub.listener.ItemEventListener;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.FormField;
import org.jivesoftware.smackx.xevent.MessageEventManager;
import org.jivesoftware.smackx.xevent.MessageEventNotificationListener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RalvotoXMPPService extends Service {
    /**
     * Supplies the threads of the two-thread pool below; being static, it is created once per
     * process rather than once per service instance.
     */
    private final static ThreadFactory threadFactory = new AgreeClickListener();
    /**
     * Shared by every instance of the service: reconnect() submits ServiceStartRunnable here and
     * transferExecutor is the same pool. With two threads, a third task queues until one of the
     * running tasks ends.
     */
    static final Executor executor = Executors.newFixedThreadPool(2, threadFactory);
    /**
     * Maps a transfer id to a WeakReference of its FileTransferTask, so a task nobody else holds
     * can be collected; getFileTask then returns null for its id instead of keeping the task
     * alive.
     */
    private static SparseArray taskRegistry = new SparseArray();
    public static volatile boolean running = true;
    /**
     * Static lock taken by login() inside the service monitor, so logins run one at a time even
     * across two service instances in the same process.
     */
    private static Object connectionLock = new Object();

    /**
     * Holds the host, port and service name that createConnection reads; updateHostPort changes
     * the port, which takes effect only on the next createConnection.
     */
    final RalvotoXMPPHostInfo hostInfo = new RalvotoXMPPHostInfo();
    /**
     * Handed out by onBind and getScript, and given to the XMPPReceiver registered in onCreate, so
     * both paths drive the service through the same object.
     */
    private final IXMPPScriptStub binder = new XMPPServiceStub(this);
    ConnectionConfiguration connectionConfig;
    FileTransferManager fileTransferManager = null;
    ChatManager chatManager = null;
    /**
     * Compared with the resource part of a room sender; resetConnection and clearConnectionFields
     * set it back to null, which turns the owner check off.
     */
    String mucOwnerPrefix;
    SmackAndroid smackAndroid;
    RalvotoTCPConnection xmppConnection;
    String loginName;
    String loginPassword; // xmppLogin account parameters.
    String loginResource;
    MessageEventManager messageEventManager = null;
    /**
     * setVCard runs the vCard parser with a VCardFieldHandler built on this service and then saves
     * this shared card to the server.
     */
    final VCard vCard = new VCard();
    private NetworkChangeReceiver networkChangeReceiver;
    /**
     * Joined or created rooms keyed by MultiUserChat.getRoom(). Every access synchronizes on the
     * map itself; it is static so static helpers such as tryGetMucChat and getRoomOwners can read
     * it, and an older instance's entries can still be present when onCreate runs.
     */
    static final HashMap mucRooms = new HashMap();
    /**
     * Per-room participant lists handed to MucParticipantListener. enterMuc treats a key already
     * present as proof that the room's listeners are registered, and removeMucRoom,
     * leaveAllMucRooms and clearMucRooms drop it together with the room under the mucRooms lock.
     */
    HashMap mucParticipants = new HashMap();
    PubSubManager pubSubManager = null;
    LeafNode ownNode = null;
    Version versionInfo;
    String loggedInJid;
    /**
     * Filled by code outside these methods; nothing here reads or writes it after construction.
     */
    final ArrayList pendingList = new ArrayList();
    
    MessageListener messageListener = new ChatMessageListener(this);
    final IncomingSocks5Listener socks5Listener = new IncomingSocks5Listener(this);
    final IncomingIbbListener ibbListener = new IncomingIbbListener(this);
    final ChatManagerListener chatManagerListener = new ChatCreationListener(this);
    /**
     * Single-thread scheduler for delayed reconnect attempts; the same object serves as the lock
     * for reconnectFuture and reconnectAttempts.
     */
    final ScheduledExecutorService scheduler = new ScheduledThreadPoolExecutor(1);
    ItemEventListener itemEventListener = new PepItemEventListener(this);
    PubSubItemsListener pubSubItemsListener = new PubSubItemsListener(this, itemEventListener);
    private MessageActivity.XMPPReceiver xmppReceiver;

    /**
     * Asks MessageUtils for the directory that suits the file's MIME type and returns it with a
     * trailing slash, creating the directory when it is missing. When no directory is given, null
     * comes back so callers can refuse to save. Example: a directory of /sdcard/app/images yields
     * "/sdcard/app/images/".
     */
    static String getExternalPath(String fileName, boolean flag) {
        String externalPath = MessageUtils.getRalvotoDirectoryWithFlag(MessageUtils.getMimeType(fileName), flag);
        if (DebugLog.enabled) {
            DebugLog.info("XMPPService", "get external path " + externalPath + "  fileName " + fileName);
        }
        String result;
        if (externalPath == null) {
            result = null;
        } else {
            File file = new File(externalPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            result = externalPath + "/";
        }
        return result;
    }

    void updateHostPort(int port) {
        hostInfo.setPort(port);
    }

    /**
     * Turns a room stanza into a broadcast. Only groupchat messages with a body and error messages
     * produce one; any other type, or a groupchat message without a body such as a subject change,
     * passes silently.
     */
    void broadcastMucMessage(Context context, Message message, String room) {
        Message.Type type = message.getType();
        String body = message.getBody();
        if (type == Message.Type.groupchat && body != null) {
            String from = message.getFrom();
            String packetID = message.getPacketID();
            Intent intent = createBroadcastIntent(getApplicationContext());
            String resource = XmppUtils.getResource(from);
            // A nickname starting with mucOwnerPrefix, when one is set, marks the message as
            // coming from the room owner.
            if (resource != null && mucOwnerPrefix != null && resource.startsWith(mucOwnerPrefix)) {
                intent.putExtra("xmpp_muc_owner", true);
            }
            // A delay element means the room replayed the message from its history, so the
            // receiver gets a flag and the original send time in epoch milliseconds instead of
            // treating it as new.
            DelayInformation delay = (DelayInformation) message.getExtension("delay", "urn:xmpp:delay");
            if (delay != null) {
                intent.putExtra("xmpp_offline_emsg", true);
                intent.putExtra("xmpp_offline_emsg_timestamp", delay.getStamp().getTime());
            }
            // The type goes out as the ordinal of Smack's Message.Type enum, so receivers compare
            // against those ordinals and depend on that enum's order.
            intent.putExtra("xmpp_type", type.ordinal());
            intent.putExtra("xmpp_from", from);
            intent.putExtra("xmpp_text", body);
            intent.putExtra("xmpp_eid", packetID);
            intent.putExtra("xmpp_muc_msg", true);
            intent.putExtra("xmpp_send_status", false);
            intent.putExtra("xmpp_mucroom", room);
            context.sendBroadcast(intent);
        } else if (type == Message.Type.error) {
            Intent intent = createBroadcastIntent(getApplicationContext());
            intent.putExtra("xmpp_type", type.ordinal());
            intent.putExtra("xmpp_from", message.getFrom());
            intent.putExtra("xmpp_eid", message.getPacketID());
            intent.putExtra("xmpp_muc_msg", true);
            intent.putExtra("xmpp_mucroom", room);
            XMPPError error = message.getError();
            String condition = error != null ? error.getCondition() : null;
            if (error != null) {
                intent.putExtra("xmpp_error_code", error.getType());
                intent.putExtra("xmpp_error_msg", error.getMessage());
                intent.putExtra("xmpp_error_condition", condition);
            }
            // item-not-found from a room means it no longer exists on the server, so the local
            // copy is left as well as being flagged to the screens.
            if (XMPPError.Condition.item_not_found.equals(condition)) {
                intent.putExtra("xmpp_error_mucnoexist", true);
                MultiUserChat muc = tryGetMucChat(room);
                if (muc != null) {
                    RalvotoXMPPService.leaveSilent(muc);
                }
            }
            context.sendBroadcast(intent);
        }
    }

    /**
     * Status code 52 separates OTR state changes from message broadcasts; otr_encrypt carries the
     * ordinal of OtrEncryptStatus, so receivers depend on that enum's order.
     */
    void sendOtrSessionBroadcast(String from, OtrEncryptStatus status) {
        if (DebugLog.enabled) {
            DebugLog.debug("XMPPService", "sendOtrSessionBroadcast " + status);
        }
        Intent intent = createBroadcastIntent(getApplicationContext());
        intent.putExtra("xmpp_type", 52);
        intent.putExtra("xmpp_from", from);
        intent.putExtra("otr_encrypt", status.ordinal());
        sendBroadcast(intent);
    }

    /**
     * Builds the version text as versionName, underscore, versionCode; for example versionName 2.1
     * with code 35 gives "2.1_35". It is registered with VersionManager so the connection answers
     * version queries with it. getServerVersion copies versionInfo for its request, and
     * onConnected calls this method first.
     */
    void initVersionInfo(XMPPConnection connection) {
        Context applicationContext = getApplicationContext();
        String packageName = applicationContext.getPackageName();
        String versionString = PackageVersionUtils.getVersionName(applicationContext, packageName) + "_"
                + String.valueOf(PackageVersionUtils.getVersionCode(applicationContext, packageName));
        String appName = applicationContext.getString(R.string.em_app_name);
        versionInfo = new Version(appName, versionString, "");
        if (DebugLog.enabled) {
            DebugLog.debug("XMPPService", "version info ===> " + appName + " : " + versionString);
        }
        VersionManager.getInstanceFor(connection).setVersion(versionInfo);
    }

    /**
     * Main path for one-to-one messages: decrypts OTR traffic, builds the receiver broadcast and
     * answers delivery-receipt requests. Messages without a body are dropped at once; of the rest,
     * only chat and error types produce a broadcast.
     */
    void sendXmppReceiverBroadcast(Message message) {
        if (message != null && message.getBody() != null) {
            if (DebugLog.enabled) {
                DebugLog.debug("XMPPService",
                        message.getType() + " sendXMPPReceiverBroadcast, to " + message.getTo()
                        + "; received message : " + message.getBody() + ": from " + message.getFrom());
            }
            Message.Type type = message.getType();
            String body = message.getBody();
            // Both roster properties are read before the type check, because the chat branch and
            // the error branch both copy them into their broadcast.
            String rosterId = (String) JivePropertiesManager.getProperty(message, "rosterId");
            String rosterAccId = (String) JivePropertiesManager.getProperty(message, "rosterAccId");
            if (type == Message.Type.chat && body != null) {
                String packetID = message.getPacketID();
                String from = message.getFrom();
                boolean otr;
                // A body starting with ?OTR is OTR protocol data, so it is decrypted before
                // anything is shown. The exact query ?OTRv23? asks for a new session: the old one
                // is reset and a fresh one is obtained. Any other OTR body must belong to an
                // existing session, and without one the message is dropped.
                if (body.startsWith("?OTR")) {
                    // initOtr has to run before getOtrSession or findOtrSession, because those use
                    // the static manager that initOtr creates.
                    initOtr(xmppConnection.getUser());
                    OtrSession otrSession;
                    if (body.equals("?OTRv23?")) {
                        otrManager.resetSession(from);
                        otrSession = getOtrSession(from);
                    } else {
                        otrSession = findOtrSession(from);
                    }
                    if (otrSession == null) {
                        return;
                    }
                    try {
                        body = otrSession.transformReceiving(body);
                    } catch (OtrException ex) {
                        DebugLog.error("RalvotoOTR", "transform receiving message exception " + ex);
                        return;
                    }
                    if (DebugLog.enabled) {
                        DebugLog.debug("RalvotoOTR", " transform receiving message: " + body);
                    }
                    // A null result or one still starting with ?OTR is handshake or key-exchange
                    // traffic that the session consumed, so there is nothing to show and no
                    // broadcast is sent.
                    if (body == null || body.startsWith("?OTR")) {
                        return;
                    }
                    otr = true;
                } else {
                    otr = false;
                }
                if (DebugLog.enabled) {
                    DebugLog.debug("XMPPService", "send receiver broadcast, content is \"" + body + "\"");
                }
                Intent intent = createBroadcastIntent(getApplicationContext());
                // For an addressed group message the recipient list is the TO addresses with the
                // sender removed. Trace: TO list [a, b, c] from b gives [a, c]; a sender missing
                // from the list is added and then removed again, leaving the list as it was.
                MultipleRecipientInfo recipientInfo = MultipleRecipientManager.getMultipleRecipientInfo(message);
                if (recipientInfo != null) {
                    intent.putExtra("xmpp_multi_recipient", true);
                    ArrayList<String> recipients = new ArrayList<>();
                    for (MultipleAddresses.Address address : (List<MultipleAddresses.Address>) recipientInfo.getTOAddresses()) {
                        recipients.add(address.getJid());
                    }
                    if (!recipients.contains(from)) {
                        recipients.add(from);
                    }
                    String user = xmppConnection.getUser();
                    if (!recipients.remove(from)) {
                        recipients.remove(XmppUtils.getBareJid(user));
                    }
                    intent.putStringArrayListExtra("xmpp_to", recipients);
                } else {
                    intent.putExtra("xmpp_to", message.getTo());
                }
                intent.putExtra("xmpp_type", type.ordinal());
                intent.putExtra("xmpp_subject", message.getSubject());
                intent.putExtra("xmpp_from", from);
                intent.putExtra("xmpp_text", body);
                intent.putExtra("xmpp_otr", otr);
                intent.putExtra("xmpp_eid", packetID);
                intent.putExtra("xmpp_send_status", false);
                if (!TextUtils.isEmpty(rosterId)) {
                    intent.putExtra("rosterId", rosterId);
                }
                if (!TextUtils.isEmpty(rosterAccId)) {
                    intent.putExtra("rosterAccId", rosterAccId);
                }
                // A sender in the chat-room domain means a private message from a room occupant,
                // so both room flags are set for the receiver.
                if (XmppUtils.getBareJid(from).endsWith("@chatroom.xmpp.example")) {
                    intent.putExtra("xmpp_muc_msg", true);
                    intent.putExtra("xmpp_muc_privmsg", true);
                }
                DelayInformation delay = (DelayInformation) message.getExtension("delay", "urn:xmpp:delay");
                if (delay != null) {
                    intent.putExtra("xmpp_offline_emsg", true);
                    intent.putExtra("xmpp_offline_emsg_timestamp", delay.getStamp().getTime());
                }
                sendBroadcast(intent);
                // When the sender asked for a receipt, a normal-type message is sent back carrying
                // a DeliveryReceipt with the received packet id, so the sender can mark that
                // message delivered. A failed send is only logged, after the broadcast has already
                // gone out.
                if ((DeliveryReceiptRequest) message.getExtension("request", "urn:xmpp:receipts") != null
                        && xmppConnection != null) {
                    Message receipt = new Message(from, Message.Type.normal);
                    receipt.addExtension(new DeliveryReceipt(packetID));
                    try {
                        xmppConnection.sendPacket(receipt);
                    } catch (Exception ex) {
                        if (DebugLog.enabled) {
                            DebugLog.debug("XMPPService", "Exception " + ex);
                        }
                    }
                }
            } else if (type == Message.Type.error) {
                Intent intent = createBroadcastIntent(getApplicationContext());
                String from = message.getFrom();
                String bareJid = XmppUtils.getBareJid(from);
                XMPPError error = message.getError();
                String condition = error != null ? error.getCondition() : null;
                if (error != null) {
                    intent.putExtra("xmpp_error_code", error.getType());
                    intent.putExtra("xmpp_error_msg", error.getMessage());
                    intent.putExtra("xmpp_error_condition", condition);
                }
                // An error from a room JID with a resource concerns a private message to an
                // occupant; one from the bare room JID concerns the room itself, where
                // item-not-found means the room is gone and it is left.
                if (bareJid != null && bareJid.endsWith("@chatroom.xmpp.example")) {
                    if (!TextUtils.isEmpty(XmppUtils.getResource(from))) {
                        intent.putExtra("xmpp_muc_privmsg", true);
                    } else {
                        intent.putExtra("xmpp_muc_msg", true);
                        if (XMPPError.Condition.item_not_found.equals(condition)) {
                            intent.putExtra("xmpp_error_mucnoexist", true);
                            intent.putExtra("xmpp_mucroom", bareJid);
                            MultiUserChat muc = tryGetMucChat(bareJid);
                            if (muc != null) {
                                RalvotoXMPPService.leaveSilent(muc);
                            }
                        }
                    }
                }
                if (!TextUtils.isEmpty(rosterId)) {
                    intent.putExtra("rosterId", rosterId);
                }
                if (!TextUtils.isEmpty(rosterAccId)) {
                    intent.putExtra("rosterAccId", rosterAccId);
                }
                intent.putExtra("xmpp_type", type.ordinal());
                intent.putExtra("xmpp_from", message.getFrom());
                intent.putExtra("xmpp_eid", message.getPacketID());
                sendBroadcast(intent);
            }
        }
    }

    /**
     * True only when a connection object exists and its socket is open; authentication is not
     * checked here.
     */
    boolean isXmppConnected() {
        return xmppConnection != null && xmppConnection.isConnected();
    }

    /**
     * Attaches the chat, message-event, bytestream and file-transfer machinery to a connection; a
     * null connection changes nothing. It runs again after each reconnect, and chatManager,
     * messageEventManager and fileTransferManager are created only while null, which
     * cleanupConnection resets for a new connection.
     */
    void initManagers(XMPPConnection connection) {
        if (connection != null) {
            if (chatManager == null) {
                chatManager = ChatManager.getInstanceFor(connection);
                // SUPPLIED_JID makes incoming messages reuse a chat only when their sender matches
                // the JID that chat was made with.
                chatManager.setMatchMode(ChatManager.MatchMode.SUPPLIED_JID);
            }
            // Called again after each reconnect. The check stops the chat listener from being
            // added twice. The bytestream listeners below are taken off before being added again.
            if (!chatManager.getChatListeners().contains(chatManagerListener)) {
                chatManager.addChatListener(chatManagerListener);
                if (DebugLog.enabled) {
                    DebugLog.debug("XMPPService", "add chat listener...");
                }
            }
            if (messageEventManager == null) {
                messageEventManager = new MessageEventManager(connection);
                messageEventManager.addMessageEventNotificationListener(messageEventListener);
            }
            // Waits up to 60 seconds for a peer to answer a SOCKS5 offer and 20 seconds to reach a
            // proxy; both values are in milliseconds.
            Socks5BytestreamManager socks5Manager = Socks5BytestreamManager.getBytestreamManager(connection);
            socks5Manager.setTargetResponseTimeout(60000);
            socks5Manager.setProxyConnectionTimeout(20000);
            // Removing before adding keeps one copy of each listener when this runs again on the
            // same connection.
            socks5Manager.removeIncomingBytestreamListener(socks5Listener);
            socks5Manager.addIncomingBytestreamListener(socks5Listener);
            InBandBytestreamManager ibbManager = InBandBytestreamManager.getByteStreamManager(connection);
            if (ibbManager != null) {
                ibbManager.removeIncomingBytestreamListener(ibbListener);
                ibbManager.addIncomingBytestreamListener(ibbListener);
            }
            if (fileTransferManager == null) {
                fileTransferManager = new FileTransferManager(connection);
                fileTransferManager.addFileTransferListener(fileTransferListener);
            }
        }
    }

    boolean isXmppAuthenticated() {
        return xmppConnection != null && xmppConnection.isAuthenticated();
    }

    /**
     * setPackage keeps the broadcast inside the app, so only its own receivers get
     * xmpp_receiver_broadcast.
     */
    public static Intent createBroadcastIntent(final Context ctx) {
        final Intent intent = new Intent("xmpp_receiver_broadcast");
        intent.setFlags(32);
        intent.setPackage(ctx.getPackageName());
        return intent;
    }

    public final IXMPPScript getScript() {
        return binder;
    }
    
    /**
     * Reports the send result of a room message: code 20 with xmpp_send_status true, the database
     * row id and the room. The eid extra is added only when known.
     */
    final void broadcastMucDbResult(final int msgId, final String jid,
            final String eid, final boolean bResult) {
        final Intent localIntent = createBroadcastIntent(this.getApplicationContext());
        localIntent.putExtra("xmpp_type", 20);
        localIntent.putExtra("xmpp_muc_msg", true);
        localIntent.putExtra("xmpp_dbid", msgId);
        localIntent.putExtra("xmpp_mucroom", jid);
        localIntent.putExtra("xmpp_send_status", true);
        localIntent.putExtra("xmpp_result", bResult);
        if (eid != null) {
            localIntent.putExtra("xmpp_eid", eid);
        }
        this.sendBroadcast(localIntent);
    }

    @Override
    public IBinder onBind(Intent paramIntent) {
        return this.binder;
    }

    @Override
    public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2) {
        return super.onStartCommand(paramIntent, 1, paramInt2);
    }

    /**
     * Stores the credentials that connect() reuses; null values clear them, as login does before
     * switching to another user. Synchronized so a reader never sees a mix of old and new values.
     */
    final synchronized void setLoginInfo(final String username, final String password, final String resource) {
        if (DebugLog.enabled) {
            DebugLog.debug("XMPPService", "setLoginInfo " + username + ", " + resource);
        }
        this.loginName = username;
        loginPassword = password;
        this.loginResource = resource;
    }

    /**
     * Sends a version GET to the given JID and waits up to 5000 ms for the reply that matches its
     * packet id. It returns the version text only for a RESULT reply; a timeout, an error reply or
     * a lost connection gives null.
     */
    final String getServerVersion(final String to) {
        final Version getVersion = new Version(versionInfo);
        getVersion.setType(IQ.Type.GET);
        getVersion.setTo(to);
        final PacketCollector collector = this.xmppConnection.createPacketCollector(new PacketIDFilter(getVersion.getPacketID()));
        try {
            this.xmppConnection.sendPacket(getVersion);
            final IQ iq = (IQ) collector.nextResult(5000L);
            if (iq != null && iq.getType() == IQ.Type.RESULT) {
                final String result = ((Version) iq).getVersion();
                if (DebugLog.enabled) {
                    DebugLog.debug("XMPPService", "xmppGetVersion result: " + result);
                }
                return result;
            }
        } catch (SmackException.NotConnectedException ex) {
        }
        return null;
    }
    
    /**
     * Announces a login state twice: once through MessageUtils as the state's ordinal, and once as
     * a UI refresh broadcast of type esperid_status limited to this package.
     */
    final void notifyRalvotoIdStatus(final ConnectionState loginstate){
    	if(DebugLog.enabled){
    	   	DebugLog.debug("XMPPService", "service notify ralvoto id status " + loginstate.toString());
    	}
    	MessageUtils.sendRalvotoIdTipsBroadcast(getApplicationContext(), loginstate.ordinal());
    	// Handed on as the Me page's and the thread's login state; 2 (server not reached, also a
    	// refused password) reads as a failed sign-in.
    	sendBroadcast(new Intent("org.ralvoto.REFRES_UI_ACTION").putExtra("type", "esperid_status")
    			.putExtra("status", loginstate == ConnectionState.SERVER_NOT_CONNECT ? 1 : loginstate.ordinal()).setPackage(getPackageName()));
    }

    /**
     * Clears the managers and leaves any rooms still in the static map, since that map can outlive
     * an earlier instance of the service. The connection setup runs on a new thread with
     * XmppInitRunnable, keeping network work off the main thread.
     */
    @Override
    public void onCreate() {
        this.connectionConfig = null;
        this.chatManager = null;
        this.messageEventManager = null;
        this.fileTransferManager = null;
        this.pubSubManager = null;
        this.ownNode = null;
        this.leaveAllMucRooms();
        super.onCreate();
        if (DebugLog.enabled) {
            SmackConfiguration.DEBUG_ENABLED = true;
            DebugLog.debug("XMPPService", "service create... ");
        }
        new Thread(new XmppInitRunnable(this)).start();
        // Before API 18 the service is put in the foreground with an empty notification; onDestroy
        // stops the foreground state under the same API check.
        if (Build.VERSION.SDK_INT < 18)
        {
            final Notification notification = new Notification();
            notification.flags |= 0x40;
            this.startForeground(1, notification);
        }
        // The receiver forwards xmpp_receiver_broadcast and new-message actions to the binder; it
        // is unregistered in onDestroy.
        this.xmppReceiver = new MessageActivity.XMPPReceiver(this.binder);
        final IntentFilter filter = new IntentFilter("xmpp_receiver_broadcast");
        filter.addAction("org.ralvoto.messages.receive_new_message_action");
        this.registerReceiver(this.xmppReceiver, filter);
        // Watches connectivity changes so the connection can react when the network comes or goes;
        // unregistered in onDestroy.
        this.networkChangeReceiver = new NetworkChangeReceiver(this, (byte) 0);
        final IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        this.registerReceiver(this.networkChangeReceiver, intentFilter);
    }

    /**
     * Builds a new connection from hostInfo with stream compression, Smack's own reconnection
     * allowed, roster loading at login off and TLS used when the server offers it. Because
     * sendPresence is false, logging in does not announce the user; presence goes out through
     * setPresenceModeState.
     */
    final synchronized void createConnection() {
        connectionConfig = new ConnectionConfiguration(hostInfo.getHost(), hostInfo.getPort(), hostInfo.getServiceName());
        connectionConfig.setCompressionEnabled(true);
        connectionConfig.setReconnectionAllowed(true);
        connectionConfig.setRosterLoadedAtLogin(false);
        connectionConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
        connectionConfig.setSendPresence(false);
        xmppConnection = new RalvotoTCPConnection(this, connectionConfig);
    }
    
    /**
     * Creates the connection when none exists and opens its socket. It returns true only when
     * connect() returned normally; on any exception it resets the connection's SASL state through
     * initSasl so a later attempt starts a fresh authentication.
     */
    private synchronized boolean connectToServer(){
    	boolean flag = false;
        if (this.xmppConnection == null){
        	this.createConnection();
        }
        try {
            xmppConnection.connect();
            flag = true;
        } catch (Exception e) {
        	initSasl(xmppConnection);
            if (DebugLog.enabled) {
                DebugLog.error("XMPPService", "createConnection: connect to xmpp error. " + e);
            }
        }
    	return flag;
    }
    
    /**
     * Only a RalvotoTCPConnection has SASL state to reset; any other connection type is left as it
     * is.
     */
    static void initSasl(final XMPPTCPConnection xmppTcpConnection) {
        if (xmppTcpConnection instanceof RalvotoTCPConnection) {
            ((RalvotoTCPConnection) xmppTcpConnection).resetSasl();
        }
    }

    /**
     * Takes the pubsub listener off and tells the ReconnectionManager the connection closed on
     * purpose, so no automatic reconnect follows. The receivers are unregistered and nulled so a
     * second call skips them, and the disconnect itself runs on a new thread with
     * DisconnectRunnable.
     */
    @Override
    public void onDestroy() {
        if (DebugLog.enabled) {
            DebugLog.debug("XMPPService", "service destroy");
        }
        if (xmppConnection != null) {
        	xmppConnection.removePacketListener(this.pubSubItemsListener);
            ReconnectionManager.getInstanceFor(xmppConnection).connectionClosed();
        }
        if (smackAndroid != null) {
            smackAndroid.onDestroy();
        }
        if (xmppReceiver != null) {
            unregisterReceiver(xmppReceiver);
            xmppReceiver = null;
        }
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
            networkChangeReceiver = null;
        }
        super.onDestroy();
        if (Build.VERSION.SDK_INT < 18) {
            stopForeground(true);
        }
        new Thread(new DisconnectRunnable(this)).start();
    }

    /**
     * Requires xmppConnection to be non-null; login calls it only inside that check. The
     * connection object is kept for reuse, while its authenticated flag, the user, owner prefix,
     * own node and every room are cleared before the socket is closed.
     */
    private void resetConnection() {
    	this.xmppConnection.clearAuthenticated();
        this.loggedInJid = null;
        this.mucOwnerPrefix = null;
        this.ownNode = null;
        leaveAllMucRooms();
        this.disconnect();
    }

    /**
     * Returns a ConnectionState instead of throwing. It holds the service lock, then the static
     * connectionLock, then the service lock again (reentrant), so two logins never interleave. A
     * different user, password or resource drops the current session first; an already
     * authenticated connection for the same account returns LOGIN_OK without a new login. Example:
     * connected as alice/phone, login("bob", ...) clears the stored credentials, resets,
     * reconnects and logs in bob.
     */
    final ConnectionState login(final String userName, final String password, final String resource) {
    	synchronized(this){
    		synchronized(connectionLock){
    			if (DebugLog.enabled) {
                    DebugLog.info("XMPPService", "Login>>> xmppLogin parameters :" + userName + " -- " + resource);
                }
                synchronized(this){
                	if (xmppConnection != null) {
                        String connectedUser = xmppConnection.getUser();
                        if (DebugLog.enabled) {
                            DebugLog.debug("XMPPService", "Login>>> connection user " + connectedUser);
                        }
                        if(connectedUser != null){
                        	String lastuserName = XmppUtils.getUsername(connectedUser);
                        	String lastresource = XmppUtils.getResource(connectedUser);
                        	// The password comes from the connection configuration, which Smack
                        	// fills at login, so it is null when this connection never logged in.
                        	String lastpassword = this.connectionConfig.getPassword();
                        	
                        	// Any difference in user or resource (case-insensitive) or password (exact)
                        	// drops the current session and clears the stored credentials. The
                        	// same user logging in again reuses the connection; an empty resource
                        	// is the one the server gave.
                        	if( (lastuserName != null && !lastuserName.equalsIgnoreCase(userName)) || 
                        	    (lastpassword != null && !lastpassword.equals(password)) ||
                        	    (lastresource != null && !TextUtils.isEmpty(resource) && !lastresource.equalsIgnoreCase(resource))) {
                        		 if (DebugLog.enabled) {
                                     DebugLog.debug("XMPPService", "Login>>> switch user, disconnect firstly. ");
                                 }
                        		 this.setLoginInfo((String)null, (String)null, (String)null);
                        		 this.resetConnection();
                        	}
                        }else{
                        	this.resetConnection();
                        }
                    }
                	
                	try {
                		
                		// When no connection exists, connectToServer creates and opens one; if
                		// that fails the result is SERVER_NOT_CONNECT without any login attempt.
                		if(xmppConnection != null || connectToServer()){
                			// Covers a kept connection whose socket was closed, for example after
                			// resetConnection or a network loss.
                			if (!this.xmppConnection.isConnected()) {
                                if (DebugLog.enabled) {
                                    DebugLog.info("XMPPService", "Login>>> Check login, Not connected to server, reconnect.");
                                }
                                this.xmppConnection.connect();
                            }
                			
                            if (this.xmppConnection.isAuthenticated()) {
                                if (DebugLog.enabled) {
                                    DebugLog.info("XMPPService", "Login>>> Already logged in to server.");
                                }
                                this.setLoginInfo(userName, password, resource);
                                return ConnectionState.LOGIN_OK;
                            }
                            else {
                                if (DebugLog.enabled) {
                                    DebugLog.info("XMPPService", "Login>>> try login to server.");
                                }
                                this.xmppConnection.login(userName, password, resource);
                                // The credentials are stored only after login() returned, so a
                                // failed login leaves nothing for connect() to retry with.
                                this.setLoginInfo(userName, password, resource);
                                if (DebugLog.enabled) {
                                    DebugLog.debug("XMPPService", "Login>>> success");
                                }
                                return ConnectionState.LOGIN_OK;
                            }
                			
                		}else{
                			return ConnectionState.SERVER_NOT_CONNECT;
                		}                		                		
                	}
                	catch (XMPPException ex2) {
                        if (DebugLog.enabled) {
                            DebugLog.error("XMPPService", "Login>>> Check login, Not connected to server, connect failure." + ex2);
                        }
                        if (this.xmppConnection != null && this.xmppConnection.isAuthenticated()) {
                            if (DebugLog.enabled) {
                                DebugLog.debug("XMPPService", "disconnect, exception " + ex2);
                            }
                            this.disconnect();
                        }
                        
                        initSasl(this.xmppConnection);
                        return ConnectionState.SERVER_NOT_CONNECT;
                    }
                    catch (IllegalStateException ex) {
                        if (DebugLog.enabled) {
                            DebugLog.error("XMPPService", "Login>>> Check login, Login failure, illegal state exception." + ex);
                        }
                        if (this.xmppConnection.isConnected()) {
                            if (this.xmppConnection.isAuthenticated()) {
                                return ConnectionState.LOGIN_OK;
                            }
                            return ConnectionState.UNKNOWN_CONNECT_ERROR;
                        }
                        else {
                            return ConnectionState.SERVER_NOT_CONNECT;
                        }
                    }
                    catch (Exception ex3) {
                        if (DebugLog.enabled) {
                            DebugLog.info("XMPPService", "Login>>> Exception: " + ex3);
                        }
                        if (this.xmppConnection != null && this.xmppConnection.isConnected()) {
                        	initSasl(this.xmppConnection);
                            return ConnectionState.LOGIN_FAIL;
                        }
                        return ConnectionState.SERVER_NOT_CONNECT;
                    }
                }
    		}
    	}
    }

    /**
     * Gate used by every send and query in this class; it logs and returns false unless the socket
     * is open and the user authenticated.
     */
    final synchronized boolean isConnectedAndAuthenticated() {
        if (xmppConnection != null && xmppConnection.isConnected() && xmppConnection.isAuthenticated()) {
            return true;
        } else {
        	if (DebugLog.enabled) {
                DebugLog.debug("XMPPService", "checkConnection: please connect server and login before sending message.");
            }
            return false;
        }
    }
    
    /**
     * Sends one message to a list of TO addresses through MultipleRecipientManager, with no CC or
     * BCC lists. The packet id is read before sending so the caller can match receipts to it. It
     * returns null when not logged in or when sending fails with any of the four caught
     * exceptions.
     */
    private String sendMultipleRecipientMessage(final List targetList, final String message, final String s) {
        String targetList2 = null;
        if (this.isConnectedAndAuthenticated()) {
            try {
                final Message message2 = new Message();
                message2.setSubject(s);
                message2.setBody(message);
                final String packetID = message2.getPacketID();
                MultipleRecipientManager.send(this.xmppConnection, message2, targetList, (List)null, (List)null);
                targetList2 = packetID;
            }
            catch (SmackException.NoResponseException ex2) {
                if (DebugLog.enabled) {
                    DebugLog.error("XMPPService", "Send multiple recipient text message failure: " + ex2.toString());
                }
            }
            catch (XMPPException.XMPPErrorException ex3) {
                if (DebugLog.enabled) {
                    DebugLog.error("XMPPService", "Send multiple recipient text message failure: " + ex3.toString());
                }
            }
            catch (SmackException.FeatureNotSupportedException ex4) {
                if (DebugLog.enabled) {
                    DebugLog.error("XMPPService", "Send multiple recipient text message failure: " + ex4.toString());
                }
            }
            catch (SmackException.NotConnectedException ex5) {
                if (DebugLog.enabled) {
                    DebugLog.error("XMPPService", "Send multiple recipient text message failure: " + ex5.toString());
                }
            }
        }
        return targetList2;
    }

    /**
     * Returns the packet id of the sent message, or null when not logged in, without a chat
     * manager, without a chat for the JID, or on any send failure. A remembered chat is reused;
     * otherwise a new one is created and remembered.
     */
    private String sendChatMessage(final String userJid, final String text, final String subject, final HashMap ext) {
        String packetID = null;
        if (!this.isConnectedAndAuthenticated()) {
            return packetID;
        }
        if (this.chatManager == null) {
            return packetID;
        }
        Chat chat = this.getUserChat(userJid);
        if (chat == null) {
            chat = this.createChat(userJid);
        }
        if (chat == null) {
            return packetID;
        }
        try {
            final Message message = new Message();
            message.setSubject(subject);
            message.setBody(text);
            // Each extra entry becomes a Jive property on the message; entries with an empty or
            // null value are skipped, so receivers see only filled properties.
            if (ext != null) {
                for (Iterator iterator = ext.keySet().iterator(); iterator.hasNext(); ) {
                    final String key = (String) iterator.next();
                    final String s2 = (String)ext.get(key);
                    if (!TextUtils.isEmpty( (CharSequence)s2)) {
                        JivePropertiesManager.addProperty(message, key, s2);
                    }
                }
            }
            // Adds a delivery-receipt request, which the peer answers with the receipt that
            // ReceiptListener handles.
            DeliveryReceiptManager.addDeliveryReceiptRequest(message);
            // Of the four XEP-0022 event kinds (offline, delivered, displayed, composing), only
            // displayed is requested.
            MessageEventManager.addNotificationsRequests(message, false, false, true, false);
            packetID = message.getPacketID();
            chat.sendMessage(message);

        }
        catch (Exception ex) {
            if (DebugLog.enabled) {
                DebugLog.error("XMPPService", "Send text message failure: " + ex.toString());
            }
            return null;
        }

        return packetID;
    }

    /**
     * Creates a chat bound to messageListener, so replies reach the service's handler, and
     * remembers it under both the full and the bare JID. It returns null without a connection or
     * chat manager, or when creation throws.
     */
    private Chat createChat(final String jid) {
        Chat chat = null;
        
        if (this.xmppConnection == null || this.chatManager == null) {
            return chat;
        }
        try {
            chat = this.chatManager.createChat(jid, (MessageListener)this.messageListener);
            rememberChat(chat);
        }
        catch (Exception ex) {
            if (DebugLog.enabled) {
                DebugLog.error("XMPPService", " create chat " + ex);
            }
        }
        return chat;
    }

    /**
     * Loads the user's own vCard from the server and converts it into a map keyed by Android
     * contact MIME types, each holding a list of ContentValues rows. The final call in the try
     * block turns that map into the returned string. It returns null when not logged in or when
     * anything fails.
     */
    final String getVCardString() {
        String vCardString = null;
        
        if (!isConnectedAndAuthenticated()) {
            return vCardString;
        }
        
        // A fresh card is loaded here rather than the shared vCard field, so reading never
        // disturbs the card that setVCard fills.
        final VCard card = new VCard();
        
        try {
            card.load(xmppConnection);
            final com.android.a.d vCardComposer = new com.android.a.d(this);
            Map map = new HashMap();
            
            	//name
            	List list1 = new ArrayList();            	
            	// The name row is added even when FN is missing, so the result holds a name entry
            	// in every case.
            	ContentValues values1 = new ContentValues();
            	values1.put("data1", card.getField("FN"));
            	list1.add(values1);
            	map.put("vnd.android.cursor.item/name", list1);
            	
            	//avatar
            	byte[] abyte0 = card.getAvatar();
            	if (abyte0 != null)
            	{
            		List list2 = new ArrayList();            	
	            	ContentValues values2 = new ContentValues();
	            	values2.put("data15", abyte0);
	            	list2.add(values2);
	            	map.put("vnd.android.cursor.item/photo", list2);
            	}
            	
            	// phone
            	List list3 = new ArrayList();
            	// Each of these telephone type names is looked up first as a work number and then
            	// as a home number; every number found becomes its own phone row in list3.
            	String arrayOfString[] = { "VOICE", "FAX", "PAGER", "MSG", "CELL", "VIDEO", "BBS", "MODEM", "ISDN", "PCS", "PREF"};
            	Map type2_for_working_map = new HashMap();
            	type2_for_working_map.put("FAX", Integer.valueOf(5));
            	type2_for_working_map.put("CELL", Integer.valueOf(17));
            	type2_for_working_map.put("MSG", Integer.valueOf(3));
            	Map type2_for_home_map = new HashMap();
            	type2_for_home_map.put("FAX", Integer.valueOf(4));
            	type2_for_working_map.put("CELL", Integer.valueOf(2));
            	type2_for_working_map.put("MSG", Integer.valueOf(1));
            	int i;
                for (i = 0; arrayOfString.length > i; i++) {
                	String s2 = arrayOfString[i];
                	String s3 = card.getPhoneWork(s2);
                	if (s3 != null) {
                		ContentValues values3 = new ContentValues();
                		values3.put("data1", s3);
                		values3.put("data2", (Integer)type2_for_home_map.get(s2));
                		list3.add(values3);
                	}
                }
                int j = arrayOfString.length;
                for (i = 0; j > i; i++) {
                	String s2 = arrayOfString[i];
                	String s3 = card.getPhoneHome(s2);
                	if (s3 != null) {
                		ContentValues values4 = new ContentValues();
                		values4.put("data1", s3);
                		values4.put("data2", (Integer)type2_for_working_map.get(s2));
                		list3.add(values4);
                	}
                }
                map.put("vnd.android.cursor.item/phone_v2", list3);
            	
	            	//company and title
	            	String s4 = card.getOrganization();
	                String s5 = card.getOrganizationUnit();
	                // An organization row is written only when both the organization and the unit
	                // are present; with either one missing, neither is exported.
	                if (s4 != null && s5 != null)
	                {
	                	List list13 = new ArrayList();
	                	ContentValues contentvalues5 = new ContentValues();
	                	contentvalues5.put("data1", s4);
	                	contentvalues5.put("data4", s5);
	                	list13.add(contentvalues5);
	                	map.put("vnd.android.cursor.item/organization", list13);
	                }
	                
	            //notes
	            String s6 = card.getField("NOTE");
	            if (s6 != null)
	            {
	            	List list6 = new ArrayList();
	            	ContentValues values6 = new ContentValues();
	            	values6.put("data1", s6);
	            	list6.add(values6);
	            	map.put("vnd.android.cursor.item/note", list6);
	            }
	            //nickname
	            String s7 = card.getNickName();
	            if (s7 != null)
	            {
	            	List list7 = new ArrayList();
	            	ContentValues values7 = new ContentValues();
	            	values7.put("data1", s7);
	            	list7.add(values7);
	            	map.put("vnd.android.cursor.item/nickname", list7);
	            }
	            
	            //email
            	String s8 = card.getEmailHome();
            	String s9 = card.getEmailWork();
            	// Home email takes type 1 and work email type 2, the Android contact email type
            	// codes for home and work.
            	if (s8 != null || s9 != null)
            	{
	            	List list8 = new ArrayList();
	            	if (s8 != null)
	            	{
	            		ContentValues values8 = new ContentValues();
	            		values8.put("data1", s8);
	            		values8.put("data2", Integer.valueOf(1));
	            		list8.add(values8);
	            	}
	            	if (s9 != null)
	            	{
	            		ContentValues value9 = new ContentValues();
	            		value9.put("data1", s9);
	            		value9.put("data2", Integer.valueOf(2));
	            		list8.add(value9);
	            	}
	            	
	            	map.put("vnd.android.cursor.item/email_v2", list8);
            	}
            	
            	//address
            	List list9 = new ArrayList();
            	ContentValues values10 = new ContentValues();
            	values10.put("data2", Integer.valueOf(1));
            	values10.put("data1", card.getAddressFieldHome("PREF"));
            	list9.add(values10);
            	ContentValues values11 = new ContentValues();
            	values11.put("data2", Integer.valueOf(2));
            	values11.put("data1", card.getAddressFieldWork("PREF"));
            	list9.add(values11);
            	map.put("vnd.android.cursor.item/postal-address_v2", list9);
            	
            	//birthday
            	String s10 = card.getField("BDAY");
	            if (s10 != null)
	            {
	            	List list10 = new ArrayList();
	            	ContentValues values12 = new ContentValues();
	            	values12.put("data1", s10);
	            	// Type 3 is the Android contact event code for a birthday.
	            	values12.put("data2", Integer.valueOf(3));
	            	list10.add(values12);
	            	map.put("vnd.android.cursor.item/contact_event", list10);
	            }
	            
	            vCardString = vCardComposer.a(map);
        } catch (Exception e) {
        	DebugLog.error("XMPPService", "get vcard exception " + e);
        }
        return vCardString;
    }

    /**
     * Parses the given vCard text and saves the result as the user's own card. It returns false
     * for a null string, when not logged in, or when parsing or saving throws; the exception is
     * not logged.
     */
    final boolean setVCard(final String vCardString) {
        boolean result = false;
    	
    	if (vCardString == null || !this.isConnectedAndAuthenticated()) {
            if (DebugLog.enabled) {
                DebugLog.debug("XMPPService", "SetVCard error. no login or null vcard");
            }
            return result;
        }
    	
    	if (DebugLog.enabled) {
            DebugLog.debug("XMPPService", "vcard string : " + vCardString);
        }
        
        try {
            final com.android.a.af vCardParser = com.android.a.aq.a();
            // getBytes uses the platform's default charset, which is UTF-8 on Android.
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(vCardString.getBytes());
            vCardParser.a(new VCardFieldHandler(this));
            vCardParser.a(byteArrayInputStream);
            this.vCard.save(this.xmppConnection);
            
            result = true;
        }
        catch (Exception ex) {
            
        }
        return result;
    }

    /**
     * Returns null for a null list, "" for an empty one and the sole element for one element. With
     * two or more, each element is appended followed by a semicolon, so ["a", "b"] gives "a;b;".
     */
    public static String joinSemicolon(final List list) {
        if (list == null) {
            return null;
        }
        final int size = list.size();
        if (size > 1) {
            final StringBuilder sb = new StringBuilder();
            int i = 0;
            for (final String s : (List<String>) list) {
                sb.append(s);
                i = size - 1;
                if (i > 0) {
                    sb.append(";");
                }
            }
            return sb.toString();
        }
        if (size == 1) {
            return (String) list.get(0);
        }
        return "";
    }

    /**
     * Returns a new, empty file in the directory s whose name does not yet exist, or null when it
     * cannot be created. Synchronized and static so two threads never pick the same name. A number
     * in parentheses goes before the extension and before a trailing .enc: photo.jpg becomes
     * photo(1).jpg, then photo(2).jpg; doc.pdf.enc becomes doc(1).pdf.enc.
     */
    public static synchronized File createUniqueFile(final String s, final String s2) {
        File file = new File(s + s2);
        if (file.exists()) {
            int i = 0;
            String s3;
            if (s2.endsWith(".enc")) {
                s3 = s2.substring(0, s2.lastIndexOf(".enc"));
                i = 1;
            }
            else {
                s3 = s2;
            }
            String s4;
            if (i != 0) {
                s4 = ".enc";
            }
            else {
                s4 = "";
            }
            // 46 is '.'. A dot at index 0 does not count as an extension separator, so .bashrc
            // becomes .bashrc(1).
            final int lastIndex = s3.lastIndexOf(46);
            int count = 0;
            String substring;
            if (lastIndex > 0 && lastIndex < s3.length()) {
                substring = s3.substring(0, lastIndex);
            }
            else {
                substring = s3;
            }
            String substring2;
            if (lastIndex > 0 && lastIndex < s3.length()) {
                substring2 = s3.substring(lastIndex);
            }
            else {
                substring2 = "";
            }

            // Counts up from 1 until a free name is found, trying each candidate in turn.
            do {
                ++count;
                file = new File(s + substring + ("(" + count + ")") + substring2 + s4);
            } while (file.exists());
        }
        try {
            file.createNewFile();
        }
        catch (IOException ex) {
            if (DebugLog.enabled) {
                DebugLog.debug("XMPPService", "can't create new file " + ex);
            }
            file = null;
        }
        return file;
    }

    /**
     * After a network change, the local SOCKS5 proxy advertises the device's current address to
     * peers, so direct transfers reach the right interface. Nothing changes when no network is
     * connected or no address is found; errors are only logged.
     */
    final void updateSocks5Proxy() {
        final ConnectivityManager connectivityManager = (ConnectivityManager)this.getApplicationContext().getSystemService("connectivity");
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            try {
                final Socks5Proxy proxyInstance = Socks5Proxy.getSocks5Proxy();
                final String networkInfo = this.getLocalIpAddress(connectivityManager);
                if (DebugLog.enabled) {
                    DebugLog.debug("XMPPService", "discoverNetworkInfo " + networkInfo);
                }
                if (networkInfo != null) {
                    final ArrayList discoveredAddresses = new ArrayList(1);
                    discoveredAddresses.add(networkInfo);
                    proxyInstance.replaceLocalAddresses((List)discoveredAddresses);
                }
            }
            catch (Exception ex) {
                DebugLog.error("XMPPService", "update socks5 proxy " + ex);
            }
        }
    }

    /**
     * Network type 1 is Wi-Fi and type 0 mobile. On Wi-Fi the address comes from WifiManager as an
     * int, formatted as dotted text. On mobile it scans the interfaces and returns the first
     * non-loopback address: IPv4 as is, anything else with its scope suffix cut. It returns null
     * when neither network is available or no address is found.
     */
    private String getLocalIpAddress(final ConnectivityManager connectivityManager) {
        final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(1);
        final NetworkInfo networkInfo2 = connectivityManager.getNetworkInfo(0);
        String formatIpAddress = null;
        if (networkInfo.isAvailable()) {
            formatIpAddress = Formatter.formatIpAddress(((WifiManager) this.getSystemService("wifi")).getConnectionInfo().getIpAddress());
        }
        else if (networkInfo2.isAvailable()) {
            try {
                final Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                while (networkInterfaces.hasMoreElements()) {
                    final Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses();
                    while (inetAddresses.hasMoreElements()) {
                        final InetAddress inetAddress = inetAddresses.nextElement();
                        if (inetAddress.isLoopbackAddress()) {
                            continue;
                        }
                        final String hostAddress = inetAddress.getHostAddress();
                        if (InetAddressUtils.isIPv4Address(hostAddress)) {
                            formatIpAddress = hostAddress;
                            return formatIpAddress;
                        }
                        // 37 is '%', which starts an IPv6 scope id; fe80::1%rmnet0 is returned as
                        // fe80::1. Note that the first non-loopback address decides the result,
                        // even if an IPv4 address follows it.
                        final int index = hostAddress.indexOf(37);
                        formatIpAddress = hostAddress;
                        if (index >= 0) {
                            return hostAddress.substring(0, index);
                        }
                        return formatIpAddress;
                    }
                }
                return formatIpAddress;
            }
            catch (SocketException ignore) {
                
                return formatIpAddress;
            }
        }
        return formatIpAddress;
    }

    /**
     * Returns true only when the network is up and free storage is at least minAvailableSize
     * bytes. Otherwise it posts code 2 (no network) or code 1 (too little space) to the handler,
     * which can then tell the user.
     */
    public final boolean checkStorageAvailable(final long minAvailableSize) {
        boolean b = false;
        if (!RalvotoApi.isNetworkAvailable( this)) {
            this.handler.sendEmptyMessage(2);
            return b;
        }
        final long availableStorageBytes = MessageUtils.getAvailableStorageBytes();
        if (availableStorageBytes < minAvailableSize) {
            this.handler.sendEmptyMessage(1);
            return b;
        }
        b = true;
        return b;
    }

    /**
     * Replaces any earlier task under the same id; only a weak reference is kept, so registration
     * does not keep the task alive.
     */
    static void registerFileTask(final int n, final FileTransferTask fileTransferTask) {
        taskRegistry.put(n, new WeakReference(fileTransferTask));
    }

    /**
     * Returns null both for an unknown id and for a task that has already been collected.
     */
    static FileTransferTask getFileTask(final int key) {
        final WeakReference weakReference = (WeakReference) taskRegistry.get(key);
        FileTransferTask fileTransferTask = null;
        if (weakReference != null) {
            fileTransferTask = (FileTransferTask) weakReference.get();
        }
        return fileTransferTask;
    }

    /**
     * Lists the rooms of the first MUC service the server reports; any further services are
     * ignored. It returns null when not logged in, when there is no service or no room, or on any
     * exception, and otherwise one RalvotoMUCRoom per hosted room.
     */
    final ArrayList discoverMucRooms(final XMPPConnection connection) {
        ArrayList mucRoomList = null;
        try {
        	if (!isConnectedAndAuthenticated()) {
                return mucRoomList;
            }
            
            
            final Collection mucServices = MultiUserChat.getServiceNames(connection);
            if (mucServices.isEmpty()) {
            	 DebugLog.debug("XMPPService", "No MUC service was found ");
                 return mucRoomList;
            }
            
            final String[] serviceNames = (String[]) mucServices.toArray(new String[0]);
            final String serviceName = serviceNames[0];
            
            final Collection roomList = MultiUserChat.getHostedRooms(connection, serviceName);
            if (roomList.isEmpty()) {
           	 DebugLog.debug("XMPPService", "No room was found in " + serviceName);
                return mucRoomList;
            }
            
            mucRoomList = new ArrayList(roomList.size());
            Iterator iterator = roomList.iterator();
            while (iterator.hasNext()) {
                HostedRoom hostedRoom = (HostedRoom)iterator.next();
                RalvotoMUCRoom room = new RalvotoMUCRoom(hostedRoom);
                mucRoomList.add(room);
                if (DebugLog.enabled) {
                    DebugLog.debug("XMPPService", room.toString());
                }
            }
        }
        catch (Exception ex) {
            DebugLog.error("XMPPService", "discoverMUCService exception " + ex);
            mucRoomList = null;
        }
        
        return mucRoomList;
    }

    /**
     * Returns a remembered one-to-one chat first. Otherwise, when the bare JID is a joined room,
     * it opens a private chat with that occupant; for room/nick this yields a chat with room/nick
     * that is created anew on each call and is not remembered. It returns null without a chat
     * manager or matching room.
     */
    public final Chat getChat(final String userJid) {
        if (this.chatManager == null) {
            return null;
        }
        final Chat userChat = this.getUserChat(userJid);
        if (userChat != null) {
            return userChat;
        }
        String room = XmppUtils.getBareJid(userJid);
        MultiUserChat mucChat = tryGetMucChat(room);
        if (mucChat == null || !mucChat.isJoined()) {
            return null;
        }
        return mucChat.createPrivateChat(userJid, this.messageListener);
    }

    /**
     * Uses the joined room when there is one, otherwise a temporary MultiUserChat that is never
     * added to the map. It returns the JIDs whose affiliation is owner, which can be an empty
     * list, and null when the query fails or gives no collection.
     */
    static List getRoomOwners(final XMPPConnection connection, final String jid) {
        MultiUserChat multiUserChat = tryGetMucChat(jid);
        if (multiUserChat == null) {
            multiUserChat = new MultiUserChat(connection, jid);
        }
        List list2 = null;
        if (multiUserChat != null) {
            try {
                final Collection<Affiliate> owners = multiUserChat.getOwners();
                if (owners != null) {
                    List list = new ArrayList();
                    for (Affiliate owner : owners) {
                        if ("owner".equals(owner.getAffiliation())) {
                            list.add(owner.getJid());
                            if (DebugLog.enabled) {
                                DebugLog.debug("XMPPService", jid + " owner include " + owner.getJid());
                            }
                        }
                    }
                    list2 = list;
                    return list2;
                }
                return list2;
            }
            catch (Exception e) {
                list2 = null;
            }
        }
        return list2;
    }

    /**
     * Stores the room under the name MultiUserChat.getRoom() reports, replacing any earlier entry
     * with that key, so later lookups must use that same form of the name.
     */
    private synchronized MultiUserChat createMucChat(final XMPPConnection connection, final String jid) {
        final MultiUserChat multiUserChat = new MultiUserChat(connection, jid);
        String room = multiUserChat.getRoom();
        synchronized (mucRooms) {
            mucRooms.put(room, multiUserChat);
            return multiUserChat;
        }
    }

    /**
     * A room already joined returns OK at once, after trying to change to the requested nickname;
     * a failed change is logged and still counts as OK. Otherwise the room object is created if
     * needed and entered through enterMuc.
     */
    final synchronized MucResultCode joinMucRoom(final XMPPConnection connection, final String jid, final String nick, final String password) {
        MultiUserChat multiUserChat = tryGetMucChat(jid);
        if (DebugLog.enabled) {
            DebugLog.debug("XMPPService", "join muc, check muc map for " + jid + ", muc= " + multiUserChat);
        }
        if (multiUserChat == null) {
            multiUserChat = this.createMucChat(connection, jid);
        }else if (multiUserChat.isJoined()) {
            if (DebugLog.enabled) {
                DebugLog.debug("XMPPService", nick + " has joined muc " + jid);
            }
            if (!multiUserChat.getNickname().equals(nick)) {
                try {
                    multiUserChat.changeNickname(nick);
                }
                catch (Exception e) {
                    DebugLog.error("XMPPService", "when join muc, change nickname exception " + nick);
                }
            }
            return MucResultCode.OK;
        }
        
        return this.enterMuc(multiUserChat, nick, password);
    }
    
    /**
     * Does nothing until a login has recorded loggedInJid. The count is stored under the account
     * JID built from the user's own username and the account id from AccountHelper.
     */
    final void updateAccountOccupantCount(String jid, int size) {
        if (this.xmppConnection == null || this.loggedInJid == null) {
            return;
        }
        String accountUserName = XmppUtils.getUsername(xmppConnection.getUser());
        String account = XmppUtils.internalToJid(accountUserName, "xmpp.example");
        if (!TextUtils.isEmpty(account)) {
            Context context = getApplicationContext();
            XmppUtils.setAccountOccupantCount(context, AccountHelper.getAccountId(context), account, jid, size);
        }
    }

    /**
     * Joins with a nickname and optional password and maps the outcome to a MucResultCode. An
     * empty nickname or null room gives INVALID_PARAMS before any network traffic.
     */
    private synchronized MucResultCode enterMuc(final MultiUserChat muc, final String nick, final String password) {
        if (muc == null || TextUtils.isEmpty((CharSequence)nick)) {
            return MucResultCode.INVALID_PARAMS;
        }
        
        if (DebugLog.enabled) {
            DebugLog.debug("XMPPService", nick + " enterMUC " + muc.getRoom());
        }

        try {
            final DiscussionHistory discussionHistory = new DiscussionHistory();
            // Asks for at most 20 history stanzas when joining. The room-info query first lets a
            // missing room fail before joining. The listeners are in place before the join, so the
            // history that the room hands on joining reaches them too.
            discussionHistory.setMaxStanzas(20);
            MultiUserChat.getRoomInfo(this.xmppConnection, muc.getRoom());
            if (!mucParticipants.containsKey(muc.getRoom())) {
                this.registerMucListeners(muc);
            }
            muc.join(nick, password, discussionHistory, SmackConfiguration.getDefaultPacketReplyTimeout());
            // Records the occupant count as reported after the join plus one, under the room's
            // local name.
            updateAccountOccupantCount(XmppUtils.getUsername(muc.getRoom()), muc.getOccupantsCount() + 1);
            return MucResultCode.OK;
            
        }catch (XMPPException.XMPPErrorException xmppErrorException) {
            final XMPPError.Type type = xmppErrorException.getXMPPError().getType();
            final XMPPError.Condition condition = new XMPPError.Condition(xmppErrorException.getXMPPError().getCondition());
            if (DebugLog.enabled) {
                DebugLog.error("XMPPService", "join room " + muc.getRoom() + " error type= " + type + ", condition=" + xmppErrorException.getXMPPError().getCondition());
            }
            
            if (type == XMPPError.Type.AUTH) {
                if (condition.equals(XMPPError.Condition.not_authorized)) {
                    return MucResultCode.NO_AUTH;
                }
            }else if (type == XMPPError.Type.CANCEL) {
                if (condition.equals(XMPPError.Condition.item_not_found)) {
                    return MucResultCode.ITEM_NOT_FOUND;
                }else if (condition.equals(XMPPError.Condition.service_unavailable)) {
                    return MucResultCode.MAXUSER_LIMITED;
                }
            }
        }catch (SmackException.NoResponseException noResponseException) {
            this.removeMucRoom(muc.getRoom());
            return MucResultCode.NO_RESPONSE;
        }catch (SmackException.NotConnectedException notConnectedException) {
            this.removeMucRoom(muc.getRoom());
            return MucResultCode.NO_CONNECT;
        }
        
        return MucResultCode.OTHER_ERROR;
    }
    
    /**
     * The first string is the nickname that muc.create takes, not a room JID; the room itself
     * comes from roominfo. After creating the room it registers listeners, submits the
     * configuration, sets the subject, gives ownership to a fixed admin account unless the current
     * user is that account, and invites each participant whose server supports MUC.
     */
    final synchronized MucResultCode createMucRoom(XMPPConnection connection, String jid, RalvotoMUCRoomInfo roominfo, List participants) {
        // Create a MultiUserChat using a Connection for a room
    	if (TextUtils.isEmpty((CharSequence)jid)){
    		return MucResultCode.INVALID_PARAMS;
    	}
    	
        if(!isConnectedAndAuthenticated()){
        	return MucResultCode.NO_CONNECT;
        }
        
        if (DebugLog.enabled) {
            DebugLog.debug("XMPPService", "create muc according to room info " + roominfo.toString());
        }
        
        MultiUserChat muc = this.createMucChat(connection, roominfo.getJid());
        
        try {
            muc.create(jid);
            this.registerMucListeners(muc);
            //such response by the room configuration form which needs to submit for the room to be created.
            final Form form = buildConfigForm(muc, roominfo);
            if (form != null) {
            	muc.sendConfigurationForm(form);
            }
            
            muc.changeSubject(roominfo.getSubject());
           
            if (!"xmppadm@xmpp.example".equals(XmppUtils.getBareJid(xmppConnection.getUser()))) {
            	muc.grantOwnership("xmppadm@xmpp.example");
            }
            
            if (participants != null) {            	
                Iterator<String> iter = participants.iterator();
                while (iter.hasNext()) {
                	final String member = iter.next();
                	
                	if (MultiUserChat.isServiceEnabled(connection, member)) {
                		muc.invite(member, "Meet me in this excellent room");
                	}
                }
            }
            
            return MucResultCode.OK;
        }catch (SmackException.NoResponseException ex2) {
            return MucResultCode.NO_RESPONSE;
        }catch (IllegalStateException ex) {
            DebugLog.error("XMPPService", ex.getMessage());
            return MucResultCode.ALREADY_JOINED;
        }catch (XMPPException.XMPPErrorException ex3) {
            DebugLog.error("XMPPService", "createMUC Exception " + ex3);
        }catch (SmackException ex4){
            return MucResultCode.OTHER_ERROR;
        }
        
        return MucResultCode.OTHER_ERROR;
    }

    /**
     * Destroys a room on the server, passing the user's own bare JID as the second argument of
     * destroy. A temporary MultiUserChat is used when the room is not in the map. It returns true
     * only when destroy returned normally; when not logged in nothing is sent.
     */
    final boolean destroyMucRoom(final String jid, final String reason) {
        boolean bResult = false;
        if (this.isConnectedAndAuthenticated()) {
            final MultiUserChat tryGetMucChat = tryGetMucChat(jid);
            MultiUserChat multiUserChat;
            if (tryGetMucChat != null) {
                multiUserChat = tryGetMucChat;
            }
            else {
                multiUserChat = new MultiUserChat(this.xmppConnection, jid);
            }
            if (multiUserChat != null) {
                try {
                    multiUserChat.destroy(reason, XmppUtils.getBareJid(this.xmppConnection.getUser()));
                    bResult = true;
                    
                }catch (SmackException.NoResponseException ex){
                    DebugLog.error("XMPPService", "exception " + ex);
                }catch (XMPPException.XMPPErrorException ex2){
                   DebugLog.error("XMPPService", "exception " + ex2);
                }catch (SmackException.NotConnectedException ex4){
                    DebugLog.error("XMPPService", "exception " + ex4);
                }
            }
        }
        return bResult;
    }

    /**
     * Declines an invitation from invitation_from; false when the decline stanza could not be
     * sent.
     */
    final synchronized boolean declineMucInvitation(XMPPConnection connection, String jid, String invitation_from, String reason) {
        try {
            MultiUserChat.decline(connection, jid, invitation_from, reason);
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.debug("XMPPService", "declineMUCInvitation Exception " + e);
            }
            return false;
        }
        return true;
    }

    /**
     * Drops the room from both maps under the mucRooms lock, which also guards mucParticipants in
     * every method that changes it.
     */
    final void removeMucRoom(final String key) {
        synchronized (mucRooms) {
            mucRooms.remove(key);
            mucParticipants.remove(key);
        }
    }

    /**
     * Returns null for a room not in the map; the key has to match the form that
     * MultiUserChat.getRoom() gave when the room was stored.
     */
    static MultiUserChat tryGetMucChat(String key) {
        MultiUserChat result = null;
        synchronized (mucRooms) {
            result = (MultiUserChat) mucRooms.get(key);
        }
        return result;
    }

    /**
     * Leaves every stored room, ignoring a lost connection, and then empties both maps. Called on
     * create and on connection reset.
     */
    final void leaveAllMucRooms() {
        synchronized (mucRooms) {
            Iterator iterator = mucRooms.values().iterator();
            while (iterator.hasNext()) {
                MultiUserChat multiUserChat = (MultiUserChat) iterator.next();
                if (multiUserChat != null) {
                    if (DebugLog.enabled) {
                        DebugLog.debug("XMPPService", "cleanup muc " + multiUserChat.getRoom());
                    }
                    RalvotoXMPPService.leaveSilent(multiUserChat);
                }
            }
            mucRooms.clear();
            mucParticipants.clear();
        }
    }

    /**
     * Same as leaveAllMucRooms except that any exception from leave() is caught, after which
     * leaving is tried once more through leaveSilent; in the end both maps are emptied either way.
     */
    final void clearMucRooms() {
        if (DebugLog.enabled) {
            DebugLog.debug("XMPPService", "start clear muc ");
        }
        synchronized (mucRooms) {
            Iterator iterator = mucRooms.values().iterator();
            while (iterator.hasNext()) {
                MultiUserChat multiUserChat = (MultiUserChat) iterator.next();
                if (multiUserChat != null) {
                    if (DebugLog.enabled) {
                        DebugLog.debug("XMPPService", "clear muc " + multiUserChat.getRoom());
                    }
                    try {
                        multiUserChat.leave();
                    }
                    catch (Exception e) {
                        RalvotoXMPPService.leaveSilent(multiUserChat);
                        DebugLog.debug("XMPPService", "leave muc " + multiUserChat.getRoom() + "exception : " + e);
                    }
                }
            }
            mucRooms.clear();
            mucParticipants.clear();
        }
    }

    /**
     * Invites a user to a room held in the map, but only when the invitee's server supports MUC.
     * It returns false for a room that is not stored, an unsupported server or a failed request.
     */
    final synchronized boolean inviteMucUser(XMPPConnection connection, String roomJid, String reason, String jid) {
        try {
            if (MultiUserChat.isServiceEnabled(connection, jid)) {
                MultiUserChat multiUserChat = tryGetMucChat(roomJid);
                if (multiUserChat != null) {
                    multiUserChat.invite(jid, reason);
                    return true;
                }
            }
        }
        catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.debug("XMPPService", "inviteMUCUser Exception " + e);
            }
        }
        return false;
    }

    /**
     * Fetches the room's configuration form and returns an answer form, or null for null arguments
     * or any failure. Every visible field first gets its default answer so the server receives a
     * complete form; then name, persistence, max users, password, description and who can see real
     * JIDs are set from roomInfo.
     */
    private static Form buildConfigForm(MultiUserChat muc, RalvotoMUCRoomInfo roomInfo) {
        if (muc == null || roomInfo == null) {
            return null;
        }

        if (DebugLog.enabled) {
            DebugLog.debug("XMPPService", "initMUCForm according to roominfo : " + roomInfo.toString());
        }
        ArrayList vv;
        try {
            final Form answerForm = muc.getConfigurationForm();
            final Form fillableForm = answerForm.createAnswerForm();
            Iterator iterator = answerForm.getFields().iterator();
            while (iterator.hasNext()) {
                FormField formField = (FormField)iterator.next();
                if ("hidden".equals(formField.getType()) || formField.getVariable() == null) {
                   continue;
                }
                fillableForm.setDefaultAnswer(formField.getVariable());
            }
            if (roomInfo.getName() != null) {
                fillableForm.setAnswer("muc#roomconfig_roomname", roomInfo.getName());
            }
            fillableForm.setAnswer("muc#roomconfig_persistentroom", true);
            // A limit of 0 or less keeps the server's default; a limit of 50 is sent as the single
            // list answer "50".
            if (roomInfo.getMaxUsers() > 0) {
                vv = new ArrayList();
                vv.add(String.valueOf(roomInfo.getMaxUsers()));
                fillableForm.setAnswer("muc#roomconfig_maxusers", vv);
            }
            boolean passwordProtected = roomInfo.isPasswordProtected();
            fillableForm.setAnswer("muc#roomconfig_passwordprotectedroom", passwordProtected);
            if (roomInfo.getPassword() != null){
                fillableForm.setAnswer("muc#roomconfig_roomsecret", roomInfo.getPassword());
            }
            if (roomInfo.getDescription() != null) {
                fillableForm.setAnswer("muc#roomconfig_roomdesc", roomInfo.getDescription());
            }
            // A semi-anonymous room shows real JIDs only to moderators; otherwise every occupant
            // sees them.
            if (roomInfo.isSemianonymous()) {
                vv = new ArrayList(1);
                vv.add("moderators");
                fillableForm.setAnswer("muc#roomconfig_whois", vv);
            }else {
                vv = new ArrayList(1);
                vv.add("anyone");
                fillableForm.setAnswer("muc#roomconfig_whois", vv);
            }
            return fillableForm;
        }catch (Exception ex) {
            DebugLog.debug("XMPPService", "initMUCForm exception " + ex);
        }
        return null;
    }
    
    /**
     * Reconfigures a room held in the map and changes its subject when one is given. It returns
     * false for a null info, a room not in the map, a form that could not be built, or a failed
     * submission.
     */
    final synchronized boolean updateMucRoom(RalvotoMUCRoomInfo roomInfo) {
        if (roomInfo == null) {
            return false;
        }
        MultiUserChat muc = tryGetMucChat(roomInfo.getJid());
        if (muc != null) {
            final Form form = buildConfigForm(muc, roomInfo);
            if (form != null) {
                try {
                    muc.sendConfigurationForm(form);
                    if (roomInfo.getSubject() != null) {
                        muc.changeSubject(roomInfo.getSubject());
                    }
                    return true;
                }
                catch (Exception ex) {
                    DebugLog.debug("XMPPService", "setMUC exception " + ex);
                }
            }
        }
        return false;
    }

    /**
     * Each call adds one more set of the five listeners to the room, so enterMuc calls this only
     * when the room has no participant list yet. The list created here is the same one that
     * MucParticipantListener updates.
     */
    private void registerMucListeners(MultiUserChat muc) {
        String room = muc.getRoom();
        ArrayList arrayList = (ArrayList)mucParticipants.get(room);
        if (arrayList == null) {
            arrayList = new ArrayList();
            mucParticipants.put(room, arrayList);
        }
        muc.addInvitationRejectionListener(new InvitationDeclinedListener(this, room));
        muc.addSubjectUpdatedListener(new SubjectUpdatedListenerImpl(this, muc, room));
        muc.addUserStatusListener(new MucUserStatusListener(this, room));
        muc.addMessageListener(new MessagePacketListener(this, room));
        muc.addParticipantStatusListener(new MucParticipantListener(this, (ArrayList)arrayList, room));
    }
    
    // OTR
    static OtrKeyStore otrKeyStore = null;
    /**
     * The OTR objects are static, so one key store, one manager and one local fingerprint serve
     * every service instance in the process; initOtr creates them lazily.
     */
    static OtrManager otrManager = null;
    static String otrKey = null;
    private static String otrUsername = null;
    private final OtrListener otrListener = new OtrSessionListener(this);

    /**
     * Creates the key store, kept in the app's private otr directory, and the manager with the
     * session listener the first time through. On each call until a fingerprint is set, it loads
     * the local key of the logged-in username, generating a key pair when none exists. An empty
     * username leaves otrKey null, so a later call tries again.
     */
    public final synchronized void initOtr(final String loginName) {
        if (otrKeyStore == null) {
            String dirName;
            try {
                dirName = getDir("otr",0).getAbsolutePath();
                if (DebugLog.enabled) {
                    DebugLog.debug("RalvotoOTR", "otr key directory " + dirName);
                }
                otrKeyStore = new OtrKeyStore(dirName + "/otrkey.priv");
            }
            catch (IOException e) {
                DebugLog.error("RalvotoOTR", "exception " + e);
            }
            
            otrManager = new OtrManager(new OtrCallback(this, new OtrCallbackAdapter((byte) 0)));
            otrManager.addListener(otrListener);
        }
        
        if (otrKey == null) {
            otrUsername = XmppUtils.getUsername(loginName);
            
            if (TextUtils.isEmpty(otrUsername)) {
                if (DebugLog.enabled) {
                    DebugLog.debug("RalvotoOTR", "OtrManager get failure, please connect xmpp server first.");
                }
            }else {               
                final OtrAccount otrAccount = new OtrAccount(otrUsername, "none", "ralvoto");
                otrKey = otrKeyStore.getLocalFingerprint(otrAccount);
                
                // If no local key exists yet, a key pair is generated.
                if (otrKey == null) {
                    otrKeyStore.generateLocalKeyPair(otrAccount);
                    otrKey = otrKeyStore.getLocalFingerprint(otrAccount);
                }
            }
        }
    }
    
    public static OtrKeyStoreBase getOtrKeyStore() {
        return otrKeyStore;
    }
        
    /**
     * Returns the OTR session for a peer, creating it through the manager when needed, or null
     * when no peer name can be derived. It requires initOtr to have run, because it uses the
     * static manager and the local username set there.
     */
    final synchronized OtrSession getOtrSession(final String userJid) {
        final boolean isEmailAddress = XmppUtils.isEmailAddress(userJid);
        String userName;
        if (isEmailAddress) {
            userName = XmppUtils.getUsername(userJid);
        } else {
            userName = userJid;
        }
        
        // For JIDs that look like email addresses, the resource is used as the OTR domain. Other
        // JIDs use "ralvoto".
        final String domain = (isEmailAddress ? XmppUtils.getResource(userJid) : "ralvoto");
        
        if (DebugLog.enabled) {
            DebugLog.debug("XMPPService", userJid + ":" + userName);
        }
        
        if (userName == null) {
            return null;
        }
        OtrAccount otrAccount = new OtrAccount(otrUsername, userName, domain);
        return otrManager.getSession(otrAccount);
    }
    
    /**
     * Requires initOtr to have created the manager first.
     */
    public static void addOtrAccount(final OtrAccount otrAccount) {
        otrManager.addAccount(otrAccount);
    }
    
    /**
     * Looks up an existing session only, and returns null when OTR has not been set up; unlike
     * getOtrSession, it never creates a session.
     */
    public static OtrSession findOtrSession(final String userJid) {
        if (otrManager != null) {
            return otrManager.findSession(userJid);
        }
        return null;
    }
    
    /**
     * Closes the socket when it is open; the object is kept so it can reconnect, and a lost
     * connection during the close is ignored.
     */
    public final void disconnect() {
        if (xmppConnection != null && xmppConnection.isConnected()) {
            try {
                 xmppConnection.disconnect();
            } catch (SmackException.NotConnectedException ignore) {}
        }
    }
    
    // Cleanup subscriptions.
    final void cleanupSubscriptions() {
		// Keeps the first subscription seen for each node and unsubscribes every later one for the
		// same node by its id. For subscriptions [n1#a, n2#b, n1#c], only n1#c is removed. Any
		// failure, including a missing pubSubManager, ends the cleanup quietly.
		try {
		    List<Subscription> subscriptions = pubSubManager.getSubscriptions();
		    if (DebugLog.enabled) {
	            DebugLog.debug("XMPPService", "User has subscribe " + subscriptions.size() + " nodes.");
	        }
		    ArrayList<String> nodeList = new ArrayList(subscriptions.size());
		    Iterator iterator = subscriptions.iterator();
		    while (iterator.hasNext()) {
		        Subscription subscription = (Subscription)iterator.next();
		        String nodeId = subscription.getNode();
		        DebugLog.debug("XMPPService", "dump subscription information: " + subscription.getJid() + " -- " + subscription.getId() + " -- " + subscription.getState() + " -- " + subscription.getNode());
		        if (nodeList.contains(nodeId)) {
		            LeafNode leafNode = (LeafNode)pubSubManager.getNode(nodeId);
		            if (leafNode != null) {
		                try {
		                    if (DebugLog.enabled) {
		                        DebugLog.debug("XMPPService", "unsubscribe " + nodeId);
		                    }
		                    leafNode.unsubscribe(subscription.getJid(),subscription.getId());
		                }catch (Exception ex) {
		                    DebugLog.error("XMPPService", "unsubscribe " + nodeId + " exception: " + ex);
		                }
		            }
		            continue;
		        }
		        nodeList.add(nodeId);
		    }
		}catch (Exception ignore) {}
	} 
    
    /**
     * Finds or creates the user's own pubsub node and configures it. A node that exists and is not
     * set to persist items is taken as already configured and returned as it is. A missing node,
     * which makes the lookup throw, or a persistent one goes on to the configuration below. It
     * returns null when not logged in.
     */
    final LeafNode initPubSubNode(XMPPTCPConnection connection) {
        LeafNode leafNode = null;
        
        if (!isConnectedAndAuthenticated()) {
            return leafNode;
        }
        
        String nodeName = buildNodeName(connection.getUser());
        if(TextUtils.isEmpty(nodeName)){
            return leafNode;
        }
        
        try {
            leafNode = (LeafNode) pubSubManager.getNode(nodeName);
            ConfigureForm cf1 = leafNode.getNodeConfiguration();
            
            // When the node is found, a ServiceStartRunnable is scheduled to run 120 seconds later
            // on a scheduler created here for that purpose.
            ScheduledExecutorService scheduler = new ScheduledThreadPoolExecutor(1);
            scheduler.schedule(new ServiceStartRunnable(this),120,TimeUnit.SECONDS);
            
            if(!cf1.isPersistItems()){
                return leafNode;
            }
        }catch (Exception ignore) {
            DebugLog.debug("XMPPService","exception: " + ignore);
        }
        
        try {
            if (leafNode == null) {
                leafNode = pubSubManager.createNode(nodeName);
            }
            // The node is open to anyone, holds at most 10 non-persistent items, lets only
            // publishers publish and delivers only to present subscribers. Its items expire after
            // 1200 seconds and are purged when the publisher goes offline, and the last item is
            // never resent to new subscribers.
            final ConfigureForm form = new ConfigureForm(FormType.submit);
            form.setAccessModel(AccessModel.open);
            form.setDeliverPayloads(true);
            form.setNotifyRetract(false);
            form.setPersistentItems(false);
            form.setPublishModel(PublishModel.publishers);
            form.setMaxItems(10);
            form.setPresenceBasedDelivery(true);
            
            FormField field=new FormField("send_last_published_item");
            field.setType("list-single");
            form.addField(field);
            List<String> options=new ArrayList<String>(1);
            options.add("never");
            form.setAnswer("send_last_published_item", options);
            
            FormField field3=new FormField("pubsub#item_expire");
            field3.setType("text-single");
            form.addField(field3);
            form.setAnswer("pubsub#item_expire", 1200);
            
            FormField field2=new FormField("pubsub#purge_offline");
            field2.setType("boolean");
            form.addField(field2);
            form.setAnswer("pubsub#purge_offline", true);
            
            leafNode.sendConfigurationForm(form); 
        }catch (Exception e2) {
            DebugLog.error("XMPPService", "initPubSubNode exception: " + e2);
        }
        
        if (DebugLog.enabled) {
            DebugLog.debug("XMPPService", "create pubsub node " + nodeName + " --- " + leafNode);
        }
        
        return leafNode;
    }

    /**
     * Unsubscribes the user's bare JID from another user's node. It returns false when there is no
     * node or when the request fails.
     */
    final boolean unsubscribeNode(final String userJid) {
    	LeafNode leafNode = getLeafNode(userJid);
        if (leafNode != null) {
            String bareJid = XmppUtils.getBareJid(xmppConnection.getUser());
            try {
                leafNode.unsubscribe(bareJid);
                return true;
            } catch (Exception e) {
                DebugLog.debug("XMPPService","unsubscribe exception: " + e);
            }
        }
        return false;
    }
    
    /**
     * Returns null for an empty JID, no pubsub manager, no login or a node that cannot be fetched;
     * lookup errors are swallowed.
     */
    private LeafNode getLeafNode(final String userJid){
    	LeafNode leafNode = null;
    	if (TextUtils.isEmpty(userJid)){
        	return leafNode;
        }
    	
    	if(pubSubManager == null || !isConnectedAndAuthenticated()){
    		return leafNode;
    	}
    	String nodeName = buildNodeName(userJid);
    	if(TextUtils.isEmpty(nodeName)){
    		return leafNode;
    	}
    	
    	try {
        	leafNode = (LeafNode) pubSubManager.getNode(nodeName);
        } catch (Exception e) {
        	
        }    	
    	
    	return leafNode;
    }

    /**
     * Leaves exactly one subscription of this user to the peer's node. None means a new
     * subscription; more than one means all but the last are removed; with three, the first two
     * are unsubscribed. It returns true once this succeeds, and false without a node or bare JID,
     * or on failure.
     */
    final boolean subscribeNode(final String userJid) {
    	LeafNode leafNode = getLeafNode(userJid);
    	
    	if(leafNode == null){
    		return false;
    	}
    	
    	String bareUserJid = XmppUtils.getBareJid(xmppConnection.getUser());
    	if(TextUtils.isEmpty(bareUserJid)){
    		return false;
    	}
    	
    	try {
		    List<Subscription> userSubs = leafNode.getSubscriptions();
		    int size = userSubs.size();   
		    if (size > 1) {
		        if (DebugLog.enabled) {
	                DebugLog.debug("XMPPService", leafNode.getId() + " has been subscribed " + userJid + " times " + userSubs.size());
	            }
		        for (int i = 0; i < userSubs.size() - 1; i++) {
		            try {
		                leafNode.unsubscribe(bareUserJid, ((Subscription)userSubs.get(i)).getId());  
		            }catch (Exception e1) {
		                DebugLog.error("XMPPService", "unsubscribe duplicate exception " + e1);
		            }
		        }
		    }else if(size <= 0){
		    	leafNode.subscribe(bareUserJid);
		    }
		    return true;
		}catch (Exception e) { 
		} 
	    return false;
    }
        
    /**
     * The node name is the username's length followed by the username, so a username of alice
     * gives node 5alice.
     */
    private static String buildNodeName(final String jid) {
        final String username = XmppUtils.getUsername(jid);
        int length = username.length();
        return Integer.toString(length) + username;
    }
    
    /**
     * Auto-joining rooms uses the network, so it runs on its own thread.
     */
    final void startAutoJoin( XMPPConnection xmppConnection) {
        Context applicationContext = getApplicationContext();
        
        new Thread(new AutoJoinRunnable(this,applicationContext,xmppConnection)).start();
    }
    
    /**
     * Join outcome broadcast with code 63; the result is the MucResultCode ordinal, so receivers
     * depend on that enum's order.
     */
    final void broadcastMucJoinResult(final String jid, final String nickname, final MucResultCode result) {
        final Intent intent = createBroadcastIntent(this.getApplicationContext());
        intent.putExtra("xmpp_type", 63);
        intent.putExtra("xmpp_muc_msg", true);
        intent.putExtra("xmpp_muc_nickname", nickname);
        intent.putExtra("xmpp_mucroom", jid);
        intent.putExtra("xmpp_result", result.ordinal());
        sendBroadcast(intent);
    }

    /**
     * Though declared after the methods, these fields are set when the service object is
     * constructed, before onCreate runs, like the fields at the top.
     */
    final Handler handler = new ToastHandler(this);
    FileTransferListener fileTransferListener = new FileTransferRequestListener(this);
    MessageEventNotificationListener messageEventListener = new MessageEventReceiver(this);
    final ConnectionListener connectionListener = new ConnectionStateListener(this);
    final PingFailedListener pingFailedListener = new PingFailureListener(this);

    final ReceiptReceivedListener receiptListener = new ReceiptListener(this);


    // Connection state, credentials and helpers that the tasks and listeners of this package use.
    static volatile boolean emessageEnabled = true;
    /**
     * scheduleReconnect does nothing while this is false.
     */
    static volatile boolean reconnectionEnabled = true;
    static volatile boolean loginInProgress = false;
    /**
     * Both point to the service that last ran initConnection, giving static code a route to a live
     * instance.
     */
    static RalvotoXMPPService mucRoomRemover;
    static RalvotoXMPPService mucListener;
    static final Executor transferExecutor = executor;
    /**
     * Volatile because listener threads write it while other threads read it; setConnectionState
     * is the path that also broadcasts the change.
     */
    volatile ConnectionState connectionState = ConnectionState.CONNECTION_CLOSE;
    String encryptKey;
    String jidHash;
    String serverName;
    String serverAddress;
    String sessionId;
    String statusMessage;
    Boolean pepSupport;
    final ArrayList otrRequestors = new ArrayList();
    /**
     * Chats keyed by both the full and the bare participant JID, guarded by synchronizing on the
     * map; cleared on disconnect because the chats belong to the old connection.
     */
    private final HashMap userChats = new HashMap();
    /**
     * Both fields are guarded by the scheduler lock.
     */
    private ScheduledFuture reconnectFuture;
    private int reconnectAttempts;

    /**
     * Stores the state and broadcasts it each time, even when it has not changed.
     */
    final void setConnectionState(final ConnectionState state) {
        this.connectionState = state;
        notifyRalvotoIdStatus(state);
    }

    /**
     * These wrappers reduce to two checks: socket open only, or socket open and authenticated.
     */
    final boolean isConnected() {
        return isXmppConnected();
    }

    final boolean isConnectedState() {
        return isXmppConnected();
    }

    final boolean isLoggedInState() {
        return isXmppAuthenticated();
    }

    final boolean isConnectionActive() {
        return isConnectedAndAuthenticated();
    }

    final boolean isReady() {
        return isConnectedAndAuthenticated();
    }

    final boolean isServiceReady() {
        return isConnectedAndAuthenticated();
    }

    final synchronized void updateCredentials(final String account, final String password, final String resource) {
        setLoginInfo(account, password, resource);
    }

    final void saveCredentials(final String account, final String password, final String resource) {
        setLoginInfo(account, password, resource);
    }

    final void saveAccount(final String account, final String password, final String resource) {
        setLoginInfo(account, password, resource);
        // Also records the account as the session id.
        this.sessionId = account;
    }

    /**
     * Remembers the logged-in JID, also for the settings that XmppUtils reads, and the user's own
     * occupant id, the status message a room's member list puts first.
     */
    final void setCurrentUser(final String user) {
        this.loggedInJid = user;
        HomeSettings.putString2(getApplicationContext(), "xmpp_user_jid", XmppUtils.getBareJid(user));
        this.statusMessage = XmppUtils.queryOccupantId(getApplicationContext(), 0);
    }

    /** Synchronized with login(), so a connection a login made meanwhile is kept, not replaced. */
    final synchronized void initConnection() {
        // Reread on each call, so connect() follows the current setting.
        emessageEnabled = MessageUtils.isEmessageEnabled(getApplicationContext());
        this.serverName = hostInfo.getServiceName();
        mucRoomRemover = this;
        mucListener = this;
        if (this.xmppConnection == null) {
            createConnection();
        }
    }

    /**
     * Sets the service's connection through the connection's own service field, which is why this
     * can be static.
     */
    static void setConnection(final RalvotoTCPConnection connection) {
        connection.service.xmppConnection = connection;
    }

    final void onConnectionCreated(final RalvotoTCPConnection connection) {
        this.xmppConnection = connection;
    }

    /**
     * A successful connect resets the backoff and registers the version answer before anything
     * else uses the connection.
     */
    final void onConnected(final RalvotoTCPConnection connection) {
        this.reconnectAttempts = 0;
        initVersionInfo(connection);
    }

    /**
     * Cancels a pending retry so no second login starts after this one succeeded.
     */
    final void onLoginSucceeded() {
        this.reconnectAttempts = 0;
        stopReconnect();
    }

    /**
     * Managers are attached first, then room auto-join and the local lookup start, each on its own
     * thread.
     */
    final void initChatManager(final RalvotoTCPConnection connection) {
        initManagers(connection);
        startAutoJoin(connection);
        startLocalLookup();
    }

    /** The result of the last local lookup (broadcast type 100), kept for a Communities tab opened after it went out. */
    static volatile Intent localLookupResult;

    /**
     * Looks up the communities near the device (MucInfoBroadcastTask, broadcast type 100); until
     * its result has gone out, the join state says trying, so the Communities tab's local row waits.
     */
    final void startLocalLookup() {
        final Context context = getApplicationContext();
        // Set to trying before the lookup starts, and to OK once it has finished.
        HomeSettings.putString2(context, "xmpp_join_state", ResultCode.TYPE_TRYJOINING.name());
        // Cleared so a tab opened during the lookup cannot pick up the previous run's result.
        localLookupResult = null;
        // The wrapper keeps a copy of every broadcast the task sends, as localLookupResult, before
        // passing it on.
        final Runnable lookup = new MucInfoBroadcastTask(new GeoLocator(context), new ContextWrapper(context) {
            public void sendBroadcast(Intent result) {
                localLookupResult = result;
                super.sendBroadcast(result);
            }
        });
        // The lookup runs to completion on this thread, and only then is the OK state posted.
        new Thread(new Runnable() {
            public void run() {
                lookup.run();
                // on the main thread, where the tab's receiver takes the result and its row reads the state
                new MainLooperHandler(context.getMainLooper()).post(new Runnable() {
                    public void run() {
                        HomeSettings.putString2(context, "xmpp_join_state", ResultCode.TYPE_OK.name());
                    }
                });
            }
        }).start();
    }

    /**
     * The chats belong to the closed connection, so they are dropped before the closed state is
     * broadcast.
     */
    final void onDisconnect() {
        synchronized (userChats) {
            userChats.clear();
        }
        setConnectionState(ConnectionState.CONNECTION_CLOSE);
    }

    /**
     * Forgets the managers of the closed connection so the next one gets new ones. The connection
     * object is kept, so the old file transfer manager's listener is taken off first.
     */
    final void cleanupConnection() {
        this.chatManager = null;
        this.messageEventManager = null;
        if (this.fileTransferManager != null) {
            this.fileTransferManager.removeFileTransferListener(fileTransferListener);
        }
        this.fileTransferManager = null;
        this.ownNode = null;
        this.loggedInJid = null;
        synchronized (userChats) {
            userChats.clear();
        }
        // Leaves every room and empties both room maps.
        clearMucRooms();
    }

    /**
     * Beyond cleanupConnection, this also drops the pubsub manager and the owner prefix.
     */
    static void clearConnectionFields(final RalvotoXMPPService service) {
        service.cleanupConnection();
        service.pubSubManager = null;
        service.mucOwnerPrefix = null;
    }

    /**
     * Logs in and publishes the resulting state, so the screens learn each outcome, including
     * failures.
     */
    final ConnectionState connect(final String account, final String password, final String resource) {
        final ConnectionState state = login(account, password, resource);
        setConnectionState(state);
        return state;
    }

    /** Logs in again with the stored account, if there is one. */
    final void connect() {
        // Skipped when no account is stored or messaging is turned off.
        if (!TextUtils.isEmpty(loginName) && emessageEnabled) {
            connect(loginName, loginPassword, loginResource);
        }
    }

    /**
     * Runs ServiceStartRunnable on the shared two-thread pool at once, unlike the delayed attempt
     * that scheduleReconnect sets up.
     */
    final void reconnect() {
        executor.execute(new ServiceStartRunnable(this));
    }

    // The reconnect fields have their own lock (the scheduler): connection listeners call these
    // while Smack holds the connection, and login() holds the service while it waits for it.

    /** Tries to log in again after a delay growing with each failed attempt (10 s to 5 min). */
    final void scheduleReconnect() {
        if (!reconnectionEnabled || TextUtils.isEmpty(loginName)) {
            return;
        }
        synchronized (scheduler) {
            // Any earlier pending attempt is cancelled first, so at most one retry is waiting at a
            // time.
            stopReconnect();
            // Delays by attempt count: 0 gives 10 s, 1 gives 20, 2 gives 40, 3 gives 80, 4 gives
            // 160, and 5 or more give min(300, 320) = 300. Capping the shift at 5 also keeps the
            // int from overflowing however many attempts pile up.
            final int delay = Math.min(300, 10 * (1 << Math.min(reconnectAttempts, 5)));
            reconnectAttempts++;
            this.reconnectFuture = scheduler.schedule(new ServiceStartRunnable(this), delay, TimeUnit.SECONDS);
        }
    }

    final void stopReconnect() {
        synchronized (scheduler) {
            if (this.reconnectFuture != null) {
                // false lets an attempt that has already started finish instead of interrupting
                // it.
                this.reconnectFuture.cancel(false);
                this.reconnectFuture = null;
            }
        }
    }

    final void resetReconnectAttempts() {
        synchronized (scheduler) {
            this.reconnectAttempts = 0;
        }
    }

    /**
     * Leaves a room, ignoring only a lost connection; the room stays in the maps.
     */
    static void leaveSilent(final MultiUserChat muc) {
        try {
            muc.leave();
        } catch (SmackException.NotConnectedException e) {
            if (DebugLog.enabled) {
                DebugLog.debug("XMPPService", "leave room, not connected " + e);
            }
        }
    }

    private Chat getUserChat(final String userJid) {
        synchronized (userChats) {
            return (Chat) userChats.get(userJid);
        }
    }

    /** Keeps a chat by its participant's full and bare JID, so later sends reuse it. */
    final void rememberChat(final Chat chat) {
        // The bare-JID key points to the chat of the most recent resource; for example a chat with
        // bob@host/pc replaces bob@host/phone under bob@host.
        if (chat == null) {
            return;
        }
        synchronized (userChats) {
            userChats.put(chat.getParticipant(), chat);
            userChats.put(XmppUtils.getBareJid(chat.getParticipant()), chat);
        }
    }

    /** The chat with this JID, opened when there is none yet. */
    public final Chat openChat(final String userJid) {
        // Returns null when there is no chat manager, because both getChat and createChat need
        // one.
        final Chat chat = getChat(userJid);
        return chat != null ? chat : createChat(userJid);
    }

    final void handleChatMessage(final Message message) {
        sendXmppReceiverBroadcast(message);
    }

    static void handleIncomingMessage(final RalvotoXMPPService service, final Message message) {
        service.sendXmppReceiverBroadcast(message);
    }

    static void processMucMessage(final RalvotoXMPPService service, final Context context, final Message message, final String room) {
        service.broadcastMucMessage(context, message, room);
    }

    final String sendMessage(final String jid, final String text, final String subject, final HashMap ext) {
        return sendChatMessage(jid, text, subject, ext);
    }

    final String sendMucPrivateMessage(final String jid, final String text, final String subject, final HashMap ext) {
        return sendChatMessage(jid, text, subject, ext);
    }

    final String sendGroupMessage(final List jids, final String text, final String subject) {
        return sendMultipleRecipientMessage(jids, text, subject);
    }

    /** Tells the screens that sending a chat message failed. */
    final void failMessage(final int dbId, final String jid, final String eid, final boolean result) {
        // Send result code 20, like broadcastMucDbResult, but addressed with xmpp_to and without
        // the room flag.
        final Intent intent = createBroadcastIntent(getApplicationContext());
        intent.putExtra("xmpp_type", 20);
        intent.putExtra("xmpp_send_status", true);
        intent.putExtra("xmpp_dbid", dbId);
        intent.putExtra("xmpp_to", jid);
        intent.putExtra("xmpp_result", result);
        if (eid != null) {
            intent.putExtra("xmpp_eid", eid);
        }
        sendBroadcast(intent);
    }

    final void onMucMessageSent(final int dbId, final String room, final String messageId, final boolean sent) {
        broadcastMucDbResult(dbId, room, messageId, sent);
    }

    static Intent newBroadcastIntent(final Context context) {
        return createBroadcastIntent(context);
    }

    static void notifyOtrEncryptStatus(final RalvotoXMPPService service, final String jid, final OtrEncryptStatus status) {
        service.sendOtrSessionBroadcast(jid, status);
    }

    static void notifyOtrStatus(final RalvotoXMPPService service, final String jid, final OtrEncryptStatus status) {
        service.sendOtrSessionBroadcast(jid, status);
    }

    final void notifyOtrEncryptStatus(final String jid, final OtrEncryptStatus status) {
        sendOtrSessionBroadcast(jid, status);
    }

    static MultiUserChat getMucChat(final String room) {
        return tryGetMucChat(room);
    }

    static MultiUserChat getMultiUserChat(final String room) {
        return tryGetMucChat(room);
    }

    final void removeMultiUserChat(final String room) {
        removeMucRoom(room);
    }

    /** Leaves a room and forgets it. */
    final void removeRoom(final String room) {
        final MultiUserChat muc = tryGetMucChat(room);
        // Only a joined room is left; one that was never joined is just forgotten.
        if (muc != null && muc.isJoined()) {
            leaveSilent(muc);
        }
        removeMucRoom(room);
    }

    /** Subscribes again to the events of a room member. */
    final void notifyListener(final String jid) {
        subscribeNode(jid);
    }

    final MultiUserChat findRoomState(final String room) {
        final MultiUserChat muc = tryGetMucChat(room);
        // A stored room that is not joined yields null, just like a missing one.
        return muc != null && muc.isJoined() ? muc : null;
    }

    /** Adds the user to the roster and asks for their presence (the contact scan's "add Roster"). */
    final boolean checkRoomState(final String jid) {
        if (!isConnectedAndAuthenticated()) {
            return false;
        }
        try {
            // Adds the bare JID with no name and no groups; Smack's createEntry also asks the user
            // for their presence.
            xmppConnection.getRoster().createEntry(XmppUtils.getBareJid(jid), null, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Takes the user off the roster again (CancelRosterThread's "cancelAddRoster"). */
    final boolean checkRoomExists(final String jid) {
        if (!isConnectedAndAuthenticated()) {
            return false;
        }
        // A roster SET carrying the item with subscription remove deletes the contact. The call
        // waits for the server's reply and returns false on an error reply, a timeout or no
        // connection.
        final org.jivesoftware.smack.packet.RosterPacket packet = new org.jivesoftware.smack.packet.RosterPacket();
        packet.setType(IQ.Type.SET);
        final org.jivesoftware.smack.packet.RosterPacket.Item item =
                new org.jivesoftware.smack.packet.RosterPacket.Item(XmppUtils.getBareJid(jid), null);
        item.setItemType(org.jivesoftware.smack.packet.RosterPacket.ItemType.remove);
        packet.addRosterItem(item);
        try {
            xmppConnection.createPacketCollectorAndSend(packet).nextResultOrThrow();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    final String getRequestResult(final String room) {
        final MultiUserChat muc = tryGetMucChat(room);
        // Returns the room subject, or null when the room is not held here.
        return muc == null ? null : muc.getSubject();
    }

    final ArrayList getMucRooms(final XMPPConnection connection) {
        return discoverMucRooms(connection);
    }

    final MucResultCode joinRoom(final XMPPConnection connection, final String room, final String nick, final String password) {
        return joinMucRoom(connection, room, nick, password);
    }

    final void notifyJoinMucResult(final String room, final String nick, final MucResultCode result) {
        broadcastMucJoinResult(room, nick, result);
    }

    final void recordAutoJoinResult(final String room, final String nick, final MucResultCode result) {
        broadcastMucJoinResult(room, nick, result);
    }

    final boolean setMucConfig(final RalvotoMUCRoomInfo roomInfo) {
        // A room not joined here is new: creating it also configures it.
        if (tryGetMucChat(roomInfo.getJid()) == null) {
            // The nickname used for creating comes from XmppUtils.requestMucProfile for this
            // context.
            return createMucRoom(xmppConnection, XmppUtils.requestMucProfile(getApplicationContext(), 0), roomInfo, null) == MucResultCode.OK;
        }
        return updateMucRoom(roomInfo);
    }

    final void updateOccupantsCount(final String room, final int count) {
        updateAccountOccupantCount(XmppUtils.getUsername(room), count);
    }

    final String getVCardXml() {
        return getVCardString();
    }

    static String joinValues(final List values) {
        return joinSemicolon(values);
    }

    /** Sends presence with the mode of the given index (available, chat, away, xa, dnd). */
    static void setPresenceModeState(final RalvotoXMPPService service, final int mode) {
        // The index refers to Presence.Mode.values(), so the mapping follows that enum's
        // declaration order; an index out of range, or no login, sends nothing.
        final Presence.Mode[] modes = Presence.Mode.values();
        if (mode < 0 || mode >= modes.length || !service.isConnectedAndAuthenticated()) {
            return;
        }
        // Sends available presence with no status text and priority 10.
        final Presence presence = new Presence(Presence.Type.available, null, 10, modes[mode]);
        try {
            service.xmppConnection.sendPacket(presence);
        } catch (SmackException.NotConnectedException e) {
            if (DebugLog.enabled) {
                DebugLog.debug("XMPPService", "presence not sent " + e);
            }
        }
    }

    static FileTransferTask findFileTransfer(final int id) {
        return getFileTask(id);
    }

    static void registerFileTransfer(final int id, final FileTransferTask task) {
        registerFileTask(id, task);
    }

    final void registerTransfer(final int id, final FileTransferTask task) {
        registerFileTask(id, task);
    }

    /** Whether a transfer with this peer is running. */
    final boolean hasFileTransfer(final String jid) {
        // Scans every registered task under the registry lock; collected tasks are skipped, and
        // the peer must equal the task's to field exactly.
        synchronized (taskRegistry) {
            for (int i = 0; i < taskRegistry.size(); i++) {
                final FileTransferTask task = (FileTransferTask) ((WeakReference) taskRegistry.valueAt(i)).get();
                if (task != null && jid != null && jid.equals(task.to)) {
                    return true;
                }
            }
        }
        return false;
    }

    final boolean isFileSizeAllowed(final long size) {
        return checkStorageAvailable(size);
    }

    static String resolveSavePath(final String fileName, final boolean encrypted) {
        return getExternalPath(fileName, encrypted);
    }

    static File createReceiveFile(final String dir, final String fileName) {
        return createUniqueFile(dir, fileName);
    }

    /** The address of the server host, resolved once. */
    final String resolveServerAddress(final String name) {
        try {
            // Looks up hostInfo's host on each call, blocking the calling thread; null when the
            // name cannot be resolved.
            return java.net.InetAddress.getByName(hostInfo.getHost()).getHostAddress();
        } catch (java.net.UnknownHostException e) {
            return null;
        }
    }

    /** The rooms this connection has joined. */
    static List getJoinedRooms() {
        // Returns a snapshot copy, so the caller can iterate it without holding the map lock;
        // rooms in the map that are not joined are left out.
        final ArrayList rooms = new ArrayList();
        synchronized (mucRooms) {
            for (Iterator it = mucRooms.keySet().iterator(); it.hasNext();) {
                final String room = (String) it.next();
                final MultiUserChat muc = (MultiUserChat) mucRooms.get(room);
                if (muc != null && muc.isJoined()) {
                    rooms.add(room);
                }
            }
        }
        return rooms;
    }

    /** Creates a room with this nickname and, if given, a password. */
    final MucResultCode createMucRoom(final XMPPConnection connection, final String roomJid, final String nick, final String password) {
        // Both of the first two values of the room info are the local part of roomJid; a non-empty
        // password also switches password protection on.
        final RalvotoMUCRoomInfo info = new RalvotoMUCRoomInfo(XmppUtils.getUsername(roomJid), XmppUtils.getUsername(roomJid), null, null);
        if (!TextUtils.isEmpty(password)) {
            info.setPasswordProtected(true);
            info.setPassword(password);
        }
        return createMucRoom(connection, nick, info, null);
    }

    /** Sends the account binding text to the JID as a normal message with the given id. */
    final boolean bindAccount(final XMPPConnection connection, final String jid, final String text, final String messageId) {
        // Returns false without a connection or login and when the send fails; the supplied id,
        // when given, replaces the generated one so the answer can be matched to it.
        if (connection == null || !isConnectedAndAuthenticated()) {
            return false;
        }
        final Message message = new Message(jid, Message.Type.normal);
        if (messageId != null) {
            message.setPacketID(messageId);
        }
        message.setBody(text);
        try {
            connection.sendPacket(message);
            return true;
        } catch (SmackException.NotConnectedException e) {
            return false;
        }
    }

    /**
     * Reads a room item payload up to its closing item tag, collecting the text of any jid and
     * desc elements. A jid or desc that never appears stays null in the extension, and when
     * neither appears the method returns null instead of an extension.
     */
    static class MUCPEPProvider implements PacketExtensionProvider {
        @Override
        public PacketExtension parseExtension(final XmlPullParser parser) throws IOException, XmlPullParserException {
            Map pepItem = new HashMap();
            boolean bDone = false;
            while (!bDone){
                int eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("jid")) {
                        // nextText moves the parser to the end tag of the element, so the loop
                        // goes on with the next sibling.
                        pepItem.put(parser.getName(), parser.nextText());
                    }else if (parser.getName().equals("desc")) {
                        pepItem.put(parser.getName(), parser.nextText());
                    }
                }else if ((eventType == XmlPullParser.END_TAG) && (parser.getName().equals("item"))) {
                    bDone = true;
                }
            }
            
            MucPepExtension mucPepExt = null;
            int size = pepItem.size();
            if (size > 0) {
                mucPepExt = new MucPepExtension((String)pepItem.get("jid"), (String)pepItem.get("desc"));
            }
            
            return mucPepExt;
        }
    }
}
