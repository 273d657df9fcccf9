package org.ralvoto.messages.voice;

import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.ralvoto.messages.provider.AccContract;
import org.ralvoto.messages.provider.ConversationUris;
import org.ralvoto.messages.provider.EmessageContract;
import org.ralvoto.messages.provider.MmsAllUris;
import org.ralvoto.messages.provider.ThreadIds;
import org.ralvoto.messages.ui.ComposeMessageActivity;
import org.ralvoto.messages.util.MessageUtils2;

/**
 * One conversation (thread) of the local store: its recipients, or for type 1 the chat room it
 * stands for, with date, snippet and read state. Conversations are shared through
 * ConversationCache, so one thread has one instance.
 */
public final class Conversation {

    /** Suffix that marks the address of an OTR thread. */
    private static final String OTR_SUFFIX = "#ralvoto.otr";

    static final String[] ALL_THREADS_PROJECTION = { "_id", "date", "message_count",
            "recipient_ids", "snippet", "snippet_cs", "read", "error", "has_attachment",
            "ralvoto_type", "has_emoji", "secret", "is_favorite", "unread", "type" };

    static final String[] unreadProjection = { "_id", "read", "seen" };

    static final ContentValues readValues = new ContentValues(2);

    /** Message URIs whose read state is being written. */
    static final Set pendingUris = new HashSet();

    /** E-message ids already shown to the user in this process. */
    public static final Set displayedEids = new HashSet();

    /** Threads with unread inbox SMS / MMS, as last loaded. */
    private static final Set unreadThreads = new HashSet();

    private static final TaskQueue taskQueue = new TaskQueue();

    private static Context sContext;
    private static boolean sSecretMode;

    static {
        readValues.put("read", Integer.valueOf(1));
        readValues.put("seen", Integer.valueOf(1));
    }

    final Context context;
    final Object lock = new Object();
    boolean busy;

    long threadId;
    int type;
    private ContactList recipients;
    private long date;
    private int messageCount;
    private String snippet;
    private boolean hasUnread;
    private boolean hasEmoji;
    private boolean secret;
    private boolean hasDraft;
    private boolean inForeground;
    private long accountThreadId;
    private String accountName;

    private Conversation(Context context) {
        this.context = context;
        this.recipients = new ContactList();
        this.threadId = 0L;
    }

    private Conversation(Context context, long threadId) {
        this.context = context;
        if (!loadFromThreadId(threadId)) {
            this.recipients = new ContactList();
            this.threadId = 0L;
        }
    }

    private Conversation(Context context, Cursor cursor) {
        this.context = context;
        fillFromCursor(cursor);
    }

    // ---- creation and lookup

    public static Conversation createNew(Context context) {
        return new Conversation(context);
    }

    public static Conversation get(Context context, long threadId) {
        Conversation conv = ConversationCache.getByThreadId(threadId);
        if (conv != null) {
            return conv;
        }
        conv = new Conversation(context, threadId);
        try {
            ConversationCache.put(conv);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return conv;
    }

    /**
     * A conversation URI (".../conversations/#") or a smsto:/sms: URI naming the recipients.
     */
    public static Conversation get(Context context, Uri uri) {
        if (uri == null) {
            return createNew(context);
        }
        if ("content".equals(uri.getScheme())) {
            try {
                return get(context, ContentUris.parseId(uri));
            } catch (NumberFormatException e) {
                return createNew(context);
            }
        }
        String recipients = uri.getSchemeSpecificPart();
        int query = recipients.indexOf('?');
        if (query >= 0) {
            recipients = recipients.substring(0, query);
        }
        recipients = Uri.decode(recipients).replace(',', ';');
        return get(context, ContactList.parse(recipients, false));
    }

    public static Conversation get(Context context, ContactList recipients) {
        if (recipients == null || recipients.size() < 1) {
            return createNew(context);
        }
        Conversation conv = ConversationCache.getByRecipients(recipients);
        if (conv != null) {
            return conv;
        }
        Set numbers = numbersOf(recipients);
        if (numbers.isEmpty()) {
            Conversation empty = createNew(context);
            empty.recipients = recipients;
            return empty;
        }
        // Only a thread the recipients have; sending makes one (ensureThreadId), so recipients
        // that fail validation leave none behind.
        long threadId = ThreadIds.findThreadId(context, numbers);
        conv = new Conversation(context, threadId);
        if (conv.threadId == 0L) {
            conv.recipients = recipients;
            conv.threadId = threadId;
        }
        try {
            ConversationCache.put(conv);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return conv;
    }

    /**
     * The conversation of the thread row the cursor stands on (ALL_THREADS_PROJECTION).
     */
    public static Conversation from(Context context, Cursor cursor) {
        long threadId = cursor.getLong(cursor.getColumnIndex("_id"));
        Conversation conv = ConversationCache.getByThreadId(threadId);
        if (conv != null) {
            conv.fillFromCursor(cursor);
            return conv;
        }
        conv = new Conversation(context, cursor);
        try {
            ConversationCache.put(conv);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return conv;
    }

    public static void startQuery(AsyncQueryHandler handler, int token, String selection) {
        handler.cancelOperation(token);
        handler.startQuery(token, null, ThreadIds.CONTENT_URI, ALL_THREADS_PROJECTION, selection,
                null, "date DESC");
    }

    public static Uri uriFor(long threadId) {
        return ContentUris.withAppendedId(ThreadIds.CONTENT_URI, threadId);
    }

    private static Set numbersOf(ContactList recipients) {
        Set numbers = new HashSet();
        String[] addresses = recipients.getAddresses(false);
        for (int i = 0; i < addresses.length; i++) {
            numbers.add(addresses[i]);
        }
        return numbers;
    }

    private boolean loadFromThreadId(long threadId) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ThreadIds.CONTENT_URI.buildUpon()
                    .appendQueryParameter("simple", "true").build(), ALL_THREADS_PROJECTION,
                    "_id = " + threadId, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                fillFromCursor(cursor);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    private synchronized void fillFromCursor(Cursor cursor) {
        threadId = cursor.getLong(cursor.getColumnIndex("_id"));
        date = cursor.getLong(cursor.getColumnIndex("date"));
        messageCount = cursor.getInt(cursor.getColumnIndex("message_count"));
        snippet = cursor.getString(cursor.getColumnIndex("snippet"));
        hasUnread = cursor.getInt(cursor.getColumnIndex("read")) == 0;
        hasEmoji = cursor.getInt(cursor.getColumnIndex("has_emoji")) != 0;
        secret = cursor.getInt(cursor.getColumnIndex("secret")) != 0;
        type = cursor.getInt(cursor.getColumnIndex("ralvoto_type"));
        String recipientIds = cursor.getString(cursor.getColumnIndex("recipient_ids"));
        if (type == 1) {
            recipients = new ContactList();
            accountThreadId = TextUtils.isEmpty(recipientIds) ? 0L : Long.parseLong(recipientIds.trim());
            accountName = loadRoomName(accountThreadId);
        } else {
            ThreadAddressStore.init(context);
            recipients = ContactList.fromThreads(recipientIds, false);
        }
    }

    private String loadRoomName(long roomId) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(AccContract.CONTENT_URI,
                    new String[] { "name" }, "_id = " + roomId, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    // ---- process-wide state

    public static void init(final Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ThreadAddressStore.init(sContext);
        new Thread(new Runnable() {
            public void run() {
                cacheAllThreads(sContext);
            }
        }, "Conversation.init").start();
    }

    private static void cacheAllThreads(Context context) {
        Set threads = new HashSet();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ThreadIds.CONTENT_URI,
                    ALL_THREADS_PROJECTION, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                from(context, cursor);
                threads.add(Long.valueOf(cursor.getLong(0)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ConversationCache.retainThreads(threads);
    }

    /**
     * Re-reads every cached conversation and tells the conversation list to reload.
     */
    public static void refresh() {
        if (sContext == null) {
            return;
        }
        taskQueue.enqueue(new Runnable() {
            public void run() {
                cacheAllThreads(sContext);
                sContext.getContentResolver().notifyChange(ConversationUris.CONTENT_URI, null);
            }
        });
    }

    /** Threads holding unread inbox SMS. */
    public static void loadSmsThreads(Context context) {
        loadUnreadThreads(context, EmessageContract.CONTENT_URI, "type = 1 AND read = 0");
    }

    /** Threads holding unread inbox MMS. */
    public static void loadMmsThreads(Context context) {
        loadUnreadThreads(context, MmsAllUris.CONTENT_URI, "msg_box = 1 AND read = 0");
    }

    private static void loadUnreadThreads(Context context, Uri uri, String selection) {
        Cursor cursor = context.getContentResolver().query(uri, new String[] { "thread_id" },
                selection, null, null);
        if (cursor == null) {
            return;
        }
        try {
            synchronized (unreadThreads) {
                while (cursor.moveToNext()) {
                    unreadThreads.add(Long.valueOf(cursor.getLong(0)));
                }
            }
        } finally {
            cursor.close();
        }
    }

    /** The unread threads loaded before are stale once a thread is being marked read. */
    static void resetReadState() {
        synchronized (unreadThreads) {
            unreadThreads.clear();
        }
    }

    static void beginMarkRead(Conversation conversation) {
        conversation.busy = true;
        Uri uri = conversation.getUri();
        if (uri != null) {
            pendingUris.add(uri);
        }
    }

    static void endMarkRead(Conversation conversation) {
        conversation.busy = false;
        conversation.hasUnread = false;
        synchronized (conversation.lock) {
            conversation.lock.notifyAll();
        }
    }

    /** Private (secret) messages count as seen only while secret mode shows them. */
    static boolean shouldMarkSeen() {
        return sSecretMode;
    }

    public static boolean isSecretMode() {
        return sSecretMode;
    }

    /** Value of the "secret" query parameter of message lists: 1 shows private messages. */
    public static int getSecretFlag() {
        return sSecretMode ? 1 : 0;
    }

    /**
     * Turns secret mode on (a timed session starts) or off, and reloads the lists.
     */
    public static void setSecretMode(boolean secretMode, Context context) {
        sSecretMode = secretMode;
        taskQueue.enqueue(secretMode ? (Runnable) new SecretSessionStartTask() : new SecretSessionEndTask());
        context.getContentResolver().notifyChange(ConversationUris.CONTENT_URI, null);
    }

    public static boolean isSecretModeAvailable() {
        return sSecretMode;
    }

    public static boolean isSecretContactsEnabled() {
        return sSecretMode;
    }

    public static boolean isEmessageMode() {
        return sContext != null && MessageUtils2.isEmessageEnabled(sContext);
    }

    /** Drops the thread of the compose screen from the cache after it was deleted. */
    public static void deleteThread(ComposeMessageActivity activity) {
        Conversation conversation = activity.getConversation();
        if (conversation != null) {
            ConversationCache.removeByThreadId(conversation.getThreadId());
            conversation.threadId = 0L;
        }
    }

    public static void updateFavorite(Context context, long threadId, int favorite) {
        ContentValues values = new ContentValues(1);
        values.put("is_favorite", Integer.valueOf(favorite));
        context.getContentResolver().update(ThreadIds.CONTENT_URI, values, "_id = " + threadId, null);
        context.getContentResolver().notifyChange(ConversationUris.CONTENT_URI, null);
    }

    // ---- addresses

    /** The thread address of an OTR conversation with this address. */
    public static String encryptAddress(String address) {
        if (address == null || address.endsWith(OTR_SUFFIX)) {
            return address;
        }
        return address + OTR_SUFFIX;
    }

    public static String normalizeOtrAddress(String address) {
        if (address != null && address.endsWith(OTR_SUFFIX)) {
            return address.substring(0, address.length() - OTR_SUFFIX.length());
        }
        return address;
    }

    /** The bare jid: the resource after '/' is dropped. */
    public static String normalizeJid(String jid) {
        if (jid == null) {
            return null;
        }
        int slash = jid.indexOf('/');
        return slash >= 0 ? jid.substring(0, slash) : jid;
    }

    /** The OTR thread key of a jid or number. */
    public static String getKeyFor(String address) {
        if (address == null) {
            return null;
        }
        return encryptAddress(normalizeJid(address));
    }

    /** "Name <address>" gives address. */
    public static String extractAddress(String address) {
        if (address == null) {
            return null;
        }
        int open = address.indexOf('<');
        int close = address.lastIndexOf('>');
        if (open >= 0 && close > open) {
            return address.substring(open + 1, close).trim();
        }
        return address.trim();
    }

    /** The plain address: no display name, no OTR mark. */
    public static String stripAddress(String address) {
        if (address == null) {
            return null;
        }
        return normalizeOtrAddress(extractAddress(address));
    }

    /** The form an address is stored in: phone numbers without separators. */
    public static String formatAddress(String address) {
        String plain = stripAddress(address);
        if (plain == null || plain.indexOf('@') >= 0 || MmsAllUris.isRalvotoId(plain)) {
            return plain;
        }
        return PhoneNumberUtils.stripSeparators(plain);
    }

    public static String normalizeNumber(String number) {
        if (number == null) {
            return null;
        }
        if (number.indexOf('@') >= 0 || MmsAllUris.isRalvotoId(number)) {
            return number;
        }
        return PhoneNumberUtils.stripSeparators(number);
    }

    public static String normalizeAddress(String address) {
        return normalizeNumber(stripAddress(address));
    }

    /** Short codes: numbers of at most six digits that cannot be dialled as phone numbers. */
    public static boolean isServiceAddress(String address) {
        String number = normalizeNumber(stripAddress(address));
        return !TextUtils.isEmpty(number) && number.matches("[0-9]{3,6}");
    }

    /** An address that is neither a phone number, an e-mail nor a Ralvoto id. */
    public static boolean hasInvalidRecipient(String[] addresses) {
        if (addresses == null) {
            return false;
        }
        for (int i = 0; i < addresses.length; i++) {
            String address = stripAddress(addresses[i]);
            if (!MmsAllUris.isPhoneNumber(address) && !MmsAllUris.isEmailAddress(address)
                    && !MmsAllUris.isRalvotoId(address)) {
                return true;
            }
        }
        return false;
    }

    public static String formatRecipientNames(String names) {
        if (names == null) {
            return "";
        }
        return names.replace(OTR_SUFFIX, "");
    }

    public static String formatTitle(String names) {
        return formatRecipientNames(names);
    }

    // ---- instance

    public synchronized long getThreadId() {
        return threadId;
    }

    public long getId() {
        return getThreadId();
    }

    /**
     * The thread id, allocated for the recipients first when the conversation has none.
     */
    public synchronized long ensureThreadId() {
        if (threadId <= 0L && recipients != null && !numbersOf(recipients).isEmpty()) {
            threadId = ThreadIds.getThreadIdForRecipients(context, numbersOf(recipients));
        }
        return threadId;
    }

    public synchronized void reset() {
        ConversationCache.removeByThreadId(threadId);
        threadId = 0L;
        messageCount = 0;
        hasDraft = false;
    }

    public synchronized Uri getUri() {
        if (threadId <= 0L) {
            return null;
        }
        return uriFor(threadId);
    }

    public synchronized ContactList getRecipients() {
        return recipients;
    }

    public synchronized void setRecipients(ContactList list) {
        recipients = list != null ? list : new ContactList();
        threadId = 0L;
    }

    public synchronized int getRecipientCount() {
        return recipients.size();
    }

    /** 1 for a group of recipients, 0 for one. */
    public synchronized int getRecipientType() {
        return recipients.size() > 1 ? 1 : 0;
    }

    public synchronized boolean isGroup() {
        return recipients.size() > 1;
    }

    /** Whether the conversation is that of the given conversation URI. */
    public synchronized boolean matches(Uri uri) {
        if (uri == null) {
            return false;
        }
        Conversation other = get(context, uri);
        return other == this || (other.threadId != 0L && other.threadId == threadId);
    }

    public int getType() {
        return type;
    }

    public long getAccountThreadId() {
        return accountThreadId;
    }

    public String getAccountName() {
        return accountName;
    }

    public synchronized long getDate() {
        return date;
    }

    public synchronized int getMessageCount() {
        return messageCount;
    }

    /** The count of messages the compose screen has loaded for this thread. */
    public synchronized void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public synchronized String getSnippet() {
        return snippet;
    }

    public synchronized boolean hasEmoji() {
        return hasEmoji;
    }

    public synchronized boolean isSecret() {
        return secret;
    }

    /** An OTR conversation: its one recipient carries the OTR mark. */
    public synchronized boolean isOtr() {
        for (Iterator it = recipients.iterator(); it.hasNext();) {
            if (((Contact) it.next()).isMarked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * An OTR conversation exists only with its OTR session: the screen closes when it ends.
     */
    public boolean shouldFinishOnOtrEnd() {
        return isOtr();
    }

    /** Room threads are shown but not answered from the message list. */
    public boolean isReadOnly() {
        return type == 1;
    }

    public synchronized boolean hasUnreadMessages() {
        synchronized (unreadThreads) {
            return hasUnread || unreadThreads.contains(Long.valueOf(threadId));
        }
    }

    public synchronized boolean isUnread() {
        return hasUnread;
    }

    public synchronized boolean isRead() {
        return !hasUnread;
    }

    public synchronized void setDraftState(boolean hasDraft) {
        this.hasDraft = hasDraft;
    }

    /** A conversation in the foreground is marked read at once. */
    public synchronized void setInForeground(boolean inForeground) {
        this.inForeground = inForeground;
        if (inForeground && hasUnread) {
            markAsRead();
        }
    }

    public void markAsRead() {
        taskQueue.enqueue(new MarkReadTask(this, getUri()));
    }

    @Override
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof Conversation)) {
            return false;
        }
        Conversation other = (Conversation) obj;
        if (type == 1 || other.type == 1) {
            return type == other.type && accountThreadId == other.accountThreadId;
        }
        return recipients.equals(other.recipients);
    }

    @Override
    public synchronized int hashCode() {
        if (type == 1) {
            return (int) accountThreadId;
        }
        return recipients.toSemicolonString().hashCode();
    }

    @Override
    public synchronized String toString() {
        return "[" + recipients.toSemicolonString() + "] (tid " + threadId + ")";
    }
}
