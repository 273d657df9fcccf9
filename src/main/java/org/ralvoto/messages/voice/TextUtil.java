package org.ralvoto.messages.voice;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.ralvoto.messages.model.MediaInfo;
import org.ralvoto.messages.model.PduBody;
import org.ralvoto.messages.model.SlideModel;
import org.ralvoto.messages.model.TextPart;
import org.ralvoto.messages.model.mms.MessageCallback;
import org.ralvoto.messages.model.mms.MessageContent;
import org.ralvoto.messages.mms.pdu.PduBodyContents;
import org.ralvoto.messages.mms.pdu.PduPart;
import org.ralvoto.messages.mms.pdu.PduStore;
import org.ralvoto.messages.provider.ContactLookup;
import org.ralvoto.messages.provider.EmessageContract;
import org.ralvoto.messages.provider.MmsAllUris;
import org.ralvoto.messages.provider.MmsUris;
import org.ralvoto.messages.transaction.MessageSender;
import org.ralvoto.messages.transaction.MmsMessageSender;
import org.ralvoto.messages.transaction.SmsMessageSender;
import org.ralvoto.messages.transaction.ems.EmsMessageSender;
import org.ralvoto.messages.transaction.ems.EmsRecipient;
import org.ralvoto.messages.ui.ComposeMessageActivity;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.widget.IconTextDrawableSpan;

/**
 * The message being composed: text, subject, attachments and file spans, its draft in the local
 * store (a type 3 row of its thread) and the sending, as e-message or SMS.
 */
public final class TextUtil {

    /** addAttachment results. */
    public static final int OK = 0;
    public static final int UNKNOWN_ERROR = -1;
    public static final int MESSAGE_SIZE_EXCEEDED = -2;
    public static final int UNSUPPORTED_TYPE = -3;
    public static final int IMAGE_TOO_LARGE = -4;

    /** Attachment types of addAttachment / setAttachment. */
    public static final int TEXT = 0;
    public static final int IMAGE = 1;
    public static final int VIDEO = 2;
    public static final int AUDIO = 3;

    /** Largest multimedia message: 300 KB as carriers accept. */
    private static final long MAX_MESSAGE_SIZE = 300 * 1024;

    /** Marks where a file span stands in the composed text. */
    private static final char SPAN_MARK = '\u2593';

    private static final String KEY_TEXT = "sms_body";
    private static final String KEY_SUBJECT = "subject";

    final Context context;
    final ContentResolver contentResolver;
    private final MessageSendListener listener;
    private final ComposeMessageActivity activity;

    private Conversation conversation;
    private CharSequence text;
    private CharSequence subject;
    private IconTextDrawableSpan[] spans;
    private PduBody slideshow;
    private final List contents = new ArrayList();
    private int messageType;
    private Uri messageUri;

    private List workingRecipients;
    private boolean hasEmail;
    private boolean lengthRequiresMms;
    private boolean forceSms;
    private boolean overLimit;
    private boolean discarded;
    private boolean dirty;

    /** The composed text holds nothing but file spans. */
    public boolean mIsOnlyHasFile;

    private TextUtil(Context context) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
        this.listener = context instanceof MessageSendListener ? (MessageSendListener) context : null;
        this.activity = context instanceof ComposeMessageActivity ? (ComposeMessageActivity) context : null;
        this.text = "";
    }

    public static TextUtil create(Context context) {
        return new TextUtil(context);
    }

    /**
     * The message at uri (a local SMS row or a multimedia message) as a working message; null
     * when it cannot be read.
     */
    public static TextUtil fromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        TextUtil message = new TextUtil(context);
        if ("org.ralvoto.messages.provider.mms".equals(uri.getAuthority())) {
            try {
                PduBody slideshow = PduBody.load(context, uri);
                message.setSlideshow(slideshow);
                // Its text comes back with it: the text of its first slide.
                if (slideshow.size() > 0 && slideshow.getSlide(0).hasText()) {
                    message.text = slideshow.getSlide(0).getText().getText();
                }
                message.messageUri = uri;
                return message;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] { "body", "subject" },
                    null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            message.text = cursor.getString(0) == null ? "" : cursor.getString(0);
            message.subject = cursor.getString(1);
            return message;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The draft of the conversation, read off the caller's thread; onLoaded runs on the main
     * thread once the text is in place.
     */
    public static TextUtil load(final ComposeMessageActivity activity, final Conversation conversation,
                                final Runnable onLoaded) {
        final TextUtil message = new TextUtil(activity);
        message.conversation = conversation;
        new Thread(new Runnable() {
            public void run() {
                message.readDraft(conversation);
                if (onLoaded != null) {
                    new Handler(Looper.getMainLooper()).post(onLoaded);
                }
            }
        }, "TextUtil.load").start();
        return message;
    }

    private void readDraft(Conversation conversation) {
        long threadId = conversation.getThreadId();
        if (threadId <= 0L) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(EmessageContract.CONTENT_URI, new String[] { "body", "subject" },
                    "thread_id = " + threadId + " AND type = 3", null, "date DESC");
            if (cursor != null && cursor.moveToFirst()) {
                synchronized (this) {
                    text = cursor.getString(0) == null ? "" : cursor.getString(0);
                    subject = cursor.getString(1);
                }
                conversation.setDraftState(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // ---- text helpers

    public static String toText(byte[] data) {
        if (data == null) {
            return "";
        }
        try {
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(data);
        }
    }

    /** The composed text without the marks of its file spans. */
    public static String toPlainText(String source) {
        if (source == null) {
            return null;
        }
        return source.replace(String.valueOf(SPAN_MARK), "");
    }

    public static String normalize(String source) {
        return toPlainText(source);
    }

    public static String getPlainText(String source) {
        return toPlainText(source);
    }

    // ---- state

    public synchronized void setConversation(Conversation conversation) {
        this.conversation = conversation;
        refreshRecipients();
    }

    public synchronized void updateConversation(Conversation conversation) {
        boolean moved = this.conversation != null && conversation != null
                && this.conversation.getThreadId() != conversation.getThreadId();
        setConversation(conversation);
        if (moved && isWorthSaving()) {
            dirty = true;
        }
    }

    public synchronized void setRecipients(ContactList recipients) {
        if (conversation != null) {
            conversation.setRecipients(recipients);
        }
        refreshRecipients();
    }

    /** E-mail recipients can only be reached by multimedia message. */
    public synchronized void refreshRecipients() {
        if (listener != null) {
            listener.onProtocolChanged(isMmsMode());
        }
    }

    private boolean hasEmailRecipient() {
        return hasEmail || conversation != null && conversation.getRecipients() != null
                && conversation.getRecipients().hasFlagged();
    }

    /**
     * The numbers typed in the recipients editor, taken as the recipients when the message is
     * sent before the conversation knows them.
     */
    public synchronized void setWorkingRecipients(List numbers) {
        workingRecipients = numbers;
    }

    /** An e-mail among the typed recipients makes the message a multimedia one. */
    public synchronized void setHasEmail(boolean hasEmail, boolean notify) {
        boolean wasMms = isMmsMode();
        this.hasEmail = hasEmail;
        if (notify && wasMms != isMmsMode() && listener != null) {
            listener.onProtocolChanged(isMmsMode());
        }
    }

    public synchronized boolean requiresMms() {
        return isMmsMode();
    }

    public synchronized void setText(CharSequence text) {
        setText(text, true);
    }

    /**
     * changed false only replaces the text without marking the draft as needing a save.
     */
    public synchronized void setText(CharSequence text, boolean changed) {
        this.text = text == null ? "" : text;
        if (changed) {
            dirty = true;
        }
    }

    public synchronized CharSequence getText() {
        return text;
    }

    public synchronized boolean hasText() {
        return text != null && TextUtils.getTrimmedLength(text) > 0;
    }

    public synchronized boolean hasBody() {
        return hasText() || (spans != null && spans.length > 0);
    }

    public synchronized void setSubject(CharSequence subject, boolean notify) {
        boolean hadSubject = hasSubject();
        this.subject = subject;
        dirty = true;
        if (notify && hadSubject != hasSubject() && listener != null) {
            listener.onProtocolChanged(isMmsMode());
        }
    }

    public synchronized CharSequence getSubject() {
        return subject;
    }

    public synchronized boolean hasSubject() {
        return subject != null && TextUtils.getTrimmedLength(subject) > 0;
    }

    public synchronized void setSpans(IconTextDrawableSpan[] spans) {
        this.spans = spans;
    }

    public synchronized void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public synchronized void setLengthRequiresMms(boolean requiresMms, boolean notify) {
        boolean wasMms = isMmsMode();
        lengthRequiresMms = requiresMms;
        if (notify && wasMms != isMmsMode() && listener != null) {
            listener.onProtocolChanged(isMmsMode());
        }
    }

    public synchronized void setForceSms(boolean force, boolean notify) {
        boolean wasMms = isMmsMode();
        forceSms = force;
        if (notify && wasMms != isMmsMode() && listener != null) {
            listener.onProtocolChanged(isMmsMode());
        }
    }

    public synchronized void setOverLimit(boolean overLimit, boolean notify) {
        this.overLimit = overLimit;
        if (notify && listener != null) {
            listener.onAttachmentChanged();
        }
    }

    public synchronized boolean isMmsMode() {
        if (forceSms) {
            return false;
        }
        return hasAttachments() || lengthRequiresMms || hasSubject() || hasEmailRecipient()
                || messageType == 1;
    }

    // ---- attachments

    public synchronized boolean hasAttachments() {
        return slideshow != null && slideshow.size() > 0;
    }

    public synchronized boolean hasSlideshow() {
        return slideshow != null && slideshow.size() > 1;
    }

    public synchronized PduBody getSlideshow() {
        return slideshow;
    }

    public synchronized PduBody getAttachments() {
        return slideshow;
    }

    public synchronized void setSlideshow(PduBody slideshow) {
        this.slideshow = slideshow;
        dirty = true;
    }

    /**
     * Replaces the attachments by the media of the given URIs (images); null removes them.
     */
    public synchronized void setAttachments(List uris) {
        slideshow = null;
        if (uris != null) {
            for (Iterator it = uris.iterator(); it.hasNext();) {
                addAttachment(IMAGE, (Uri) it.next(), true);
            }
        }
        if (listener != null) {
            listener.onAttachmentChanged();
        }
    }

    /**
     * Sets the attachment of type at uri; type TEXT (0) removes every attachment. With append
     * the media goes after the present ones.
     */
    public synchronized int setAttachment(int type, Uri uri, boolean append) {
        if (type == TEXT) {
            slideshow = null;
            dirty = true;
            if (listener != null) {
                listener.onAttachmentChanged();
                listener.onProtocolChanged(isMmsMode());
            }
            return OK;
        }
        if (!append) {
            slideshow = null;
        }
        return addAttachment(type, uri, true);
    }

    public synchronized int addAttachment(int type, Uri uri, boolean append) {
        if (uri == null) {
            return UNKNOWN_ERROR;
        }
        String contentType = contentResolver.getType(uri);
        if (contentType == null) {
            contentType = type == IMAGE ? "image/*" : type == VIDEO ? "video/*" : type == AUDIO ? "audio/*" : null;
        }
        if (contentType == null) {
            return UNSUPPORTED_TYPE;
        }
        long size = sizeOf(uri);
        if (size < 0L) {
            return UNKNOWN_ERROR;
        }
        if (currentSize() + size > MAX_MESSAGE_SIZE) {
            return type == IMAGE ? IMAGE_TOO_LARGE : MESSAGE_SIZE_EXCEEDED;
        }
        MediaInfo media = type == AUDIO
                ? new org.ralvoto.messages.model.AudioModel(context, contentType, null, uri)
                : new MediaInfo(context, contentType, null, uri);
        boolean wasMms = isMmsMode();
        if (slideshow == null || !append) {
            slideshow = new PduBody(context);
        }
        SlideModel slide = new SlideModel();
        slide.add(media);
        slideshow.add(slide);
        dirty = true;
        if (listener != null) {
            listener.onAttachmentChanged();
            if (wasMms != isMmsMode()) {
                listener.onProtocolChanged(isMmsMode());
            }
        }
        return OK;
    }

    private long sizeOf(Uri uri) {
        java.io.InputStream in = null;
        try {
            in = contentResolver.openInputStream(uri);
            if (in == null) {
                return -1L;
            }
            long size = 0L;
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                size += count;
            }
            return size;
        } catch (Exception e) {
            return -1L;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private long currentSize() {
        long total = 0L;
        if (slideshow != null) {
            for (int i = 0; i < slideshow.size(); i++) {
                MediaInfo media = slideshow.getSlide(i).getMedia();
                if (media != null && media.getUri() != null) {
                    long size = sizeOf(media.getUri());
                    if (size > 0L) {
                        total += size;
                    }
                }
            }
        }
        return total;
    }

    /** A restored draft picture, sent in its place among the text. */
    public synchronized void addMedia(MediaInfo media) {
        contents.add(media);
    }

    /** The text takes its place among the restored media. */
    public synchronized void addTextMedia() {
        if (!contents.contains(KEY_TEXT)) {
            contents.add(KEY_TEXT);
        }
    }

    /** Forgets the restored media and the multimedia state before a draft is restored again. */
    public synchronized void resetState() {
        contents.clear();
        slideshow = null;
        messageType = 0;
        lengthRequiresMms = false;
    }

    /**
     * The multimedia draft that parts get stored under; created (box 3 of the thread) when
     * create is set and none exists.
     */
    public synchronized Uri ensureMessageUri(boolean create) {
        if (messageUri == null && create) {
            long threadId = conversation != null ? conversation.ensureThreadId() : 0L;
            ContentValues values = new ContentValues();
            values.put("_id", Long.valueOf(nextPduId()));
            values.put("thread_id", Long.valueOf(threadId));
            values.put("msg_box", Integer.valueOf(3));
            values.put("m_type", Integer.valueOf(128));
            values.put("date", Long.valueOf(System.currentTimeMillis() / 1000L));
            values.put("read", Integer.valueOf(1));
            values.put("seen", Integer.valueOf(1));
            if (hasSubject()) {
                values.put("sub", subject.toString());
            }
            messageUri = contentResolver.insert(MmsAllUris.CONTENT_URI, values);
        }
        return messageUri;
    }

    /**
     * Drafts take ids above every mirrored MMS, so a later copy of the phone's MMS never meets
     * one of them.
     */
    private long nextPduId() {
        Cursor cursor = contentResolver.query(MmsAllUris.CONTENT_URI, new String[] { "MAX(_id)" },
                null, null, null);
        long max = 0L;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    max = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return Math.max(max, 1000000L) + 1L;
    }

    // ---- drafts

    public synchronized boolean isWorthSaving() {
        return hasText() || hasSubject() || hasAttachments() || (spans != null && spans.length > 0);
    }

    public synchronized boolean needsSave() {
        return dirty && !discarded && isWorthSaving();
    }

    public synchronized boolean isDiscarded() {
        return discarded;
    }

    public synchronized void unDiscard() {
        discarded = false;
    }

    /** Drops the message and deletes its draft. */
    public synchronized void discard() {
        if (discarded) {
            return;
        }
        discarded = true;
        dirty = false;
        if (conversation != null && conversation.getThreadId() > 0L) {
            new Thread(new ProviderUpdateTask(this, EmessageContract.CONTENT_URI,
                    "thread_id = " + conversation.getThreadId() + " AND type = 3"), "discardDraft").start();
            conversation.setDraftState(false);
        }
        if (messageUri != null) {
            new Thread(new ProviderUpdateTask(this, messageUri, null), "discardMmsDraft").start();
            messageUri = null;
        }
    }

    /** Stores the draft off the caller's thread. */
    public synchronized void saveDraft() {
        if (discarded || !isWorthSaving() || conversation == null) {
            return;
        }
        dirty = false;
        if (hasAttachments() && slideshow != null) {
            Uri uri = ensureMessageUri(true);
            new Thread(new SaveMessageTask(this, slideshow, conversation, uri,
                    new MessageContent(subject == null ? null : subject.toString()),
                    null), "saveMmsDraft").start();
        }
        new Thread(new UpdateMessageTask(this, conversation, subject == null ? null : subject.toString(),
                text == null ? "" : text.toString(), spans, new ArrayList(contents)), "saveDraft").start();
    }

    /** Stores the draft on the caller's thread. */
    public synchronized void saveNow() {
        if (discarded || !isWorthSaving() || conversation == null) {
            return;
        }
        dirty = false;
        new UpdateMessageTask(this, conversation, subject == null ? null : subject.toString(),
                text == null ? "" : text.toString(), spans, new ArrayList(contents)).run();
    }

    /** Brings the stored draft in line with the message: saved when worth it, else removed. */
    public synchronized void syncDraft() {
        if (discarded) {
            return;
        }
        if (isWorthSaving()) {
            if (dirty) {
                saveNow();
            }
        } else if (conversation != null && conversation.getThreadId() > 0L) {
            contentResolver.delete(EmessageContract.CONTENT_URI,
                    "thread_id = " + conversation.getThreadId() + " AND type = 3", null);
            conversation.setDraftState(false);
        }
    }

    /**
     * Replaces the text draft (type 3 row) of the thread; a service number gets no draft.
     */
    void updateDraftSmsMessage(long threadId, String subject, String text,
                               IconTextDrawableSpan[] spans, List attachments, boolean serviceRecipient) {
        if (threadId <= 0L) {
            return;
        }
        contentResolver.delete(EmessageContract.CONTENT_URI, "thread_id = " + threadId + " AND type = 3", null);
        if (serviceRecipient || TextUtils.isEmpty(text) && TextUtils.isEmpty(subject)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("thread_id", Long.valueOf(threadId));
        values.put("type", Integer.valueOf(3));
        values.put("date", Long.valueOf(System.currentTimeMillis()));
        values.put("body", text);
        values.put("sms_snippet", text);
        values.put("read", Integer.valueOf(1));
        values.put("seen", Integer.valueOf(1));
        if (subject != null) {
            values.put("subject", subject);
        }
        contentResolver.insert(EmessageContract.CONTENT_URI, values);
    }

    /**
     * Stores the slides of a multimedia draft as parts of its message (the text as a text/plain
     * part), then tells the callback.
     */
    void updateDraftMmsMessage(Conversation conversation, Uri uri, MessageContent content, PduBody body,
                               MessageCallback callback) {
        if (uri == null) {
            return;
        }
        long msgId = ContentUris.parseId(uri);
        Uri partsUri = Uri.withAppendedPath(uri, "part");
        ContentValues header = new ContentValues();
        header.put("sub", content.getSubject());
        header.put("thread_id", Long.valueOf(conversation.getThreadId()));
        contentResolver.update(uri, header, null, null);
        org.ralvoto.messages.mms.pdu.PduStore store = org.ralvoto.messages.mms.pdu.PduStore.getInstance(context);
        for (int i = 0; i < body.size(); i++) {
            SlideModel slide = body.getSlide(i);
            MediaInfo media = slide.getMedia();
            if (media != null && media.getUri() != null
                    && !"org.ralvoto.messages.provider.mms".equals(media.getUri().getAuthority())) {
                org.ralvoto.messages.mms.pdu.PduPart part = new org.ralvoto.messages.mms.pdu.PduPart();
                part.setContentType(org.ralvoto.messages.mms.pdu.PduStore.getBytes(media.getContentType()));
                part.setDataUri(media.getUri());
                if (media.getName() != null) {
                    part.setName(org.ralvoto.messages.mms.pdu.PduStore.getBytes(media.getName()));
                }
                try {
                    store.persistPart(part, msgId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            TextPart textPart = slide.getText();
            if (textPart != null) {
                ContentValues values = new ContentValues();
                values.put("ct", textPart.getContentType());
                values.put("text", textPart.getText());
                values.put("seq", Integer.valueOf(i));
                contentResolver.insert(partsUri, values);
            }
        }
        if (callback != null) {
            callback.onMessageSaved(uri);
        }
    }

    public synchronized void saveState(Bundle bundle) {
        if (text != null) {
            bundle.putString(KEY_TEXT, text.toString());
        }
        if (subject != null) {
            bundle.putString(KEY_SUBJECT, subject.toString());
        }
    }

    public synchronized void readState(Bundle bundle) {
        String savedText = bundle.getString(KEY_TEXT);
        if (savedText != null) {
            text = savedText;
        }
        String savedSubject = bundle.getString(KEY_SUBJECT);
        if (savedSubject != null) {
            subject = savedSubject;
        }
    }

    // ---- sending

    public void send(ContactList recipients) {
        send(recipients, false);
    }

    /**
     * Sends the message to every recipient: as e-message while e-messages are on, else as SMS
     * (as MMS in multimedia mode), on a thread of its own. The draft goes once the message is on
     * its way.
     */
    public void send(ContactList recipients, boolean exitOnSent) {
        send(recipients, exitOnSent, MessageUtils2.isEmessageEnabled(context));
    }

    /** Sends the message to the semicolon-separated recipients as SMS (as MMS in multimedia mode). */
    public void send(String recipients) {
        send(ContactList.parse(recipients, false), false, false);
    }

    private void send(ContactList recipients, boolean exitOnSent, final boolean emessage) {
        synchronized (this) {
            if ((recipients == null || recipients.isEmpty()) && workingRecipients != null) {
                recipients = ContactList.fromIterable(workingRecipients);
            }
        }
        final String body;
        final String subjectText;
        final IconTextDrawableSpan[] fileSpans;
        final List items;
        final Conversation conv;
        final PduBodyContents parts;
        synchronized (this) {
            body = text == null ? "" : text.toString();
            subjectText = hasSubject() ? subject.toString() : null;
            fileSpans = spans;
            items = new ArrayList();
            if (!contents.isEmpty()) {
                for (Iterator it = contents.iterator(); it.hasNext();) {
                    Object item = it.next();
                    items.add(KEY_TEXT.equals(item) ? body : item);
                }
            } else if (body.length() > 0) {
                items.add(body);
            }
            // the pictures put in the editor go after its text, each in a row of its own
            for (int i = 0; contents.isEmpty() && slideshow != null && i < slideshow.size(); i++) {
                if (slideshow.getSlide(i).getImage() != null) {
                    items.add(slideshow.getSlide(i).getImage());
                }
            }
            if (conversation == null || !conversation.getRecipients().equals(recipients)) {
                conversation = Conversation.get(context, recipients);
            }
            conv = conversation;
            parts = isMmsMode() ? mmsParts(body) : null;
        }
        final ContactList to = recipients;
        new Thread(new Runnable() {
            public void run() {
                send(to, body, subjectText, fileSpans, items, conv, parts, emessage);
            }
        }, "sendMessage").start();
    }

    /** The sending itself, off the caller's thread; the listener hears of it from here. */
    void send(final ContactList recipients, final String body, final String subjectText,
              final IconTextDrawableSpan[] fileSpans, final List items, Conversation conv, PduBodyContents parts,
              boolean emessage) {
        if (listener != null) {
            listener.onPreMessageSent();
        }
        final long threadId = conv.ensureThreadId();
        final int privacyType = privacyType();
        if (emessage) {
            // The e-message senders hear their answers on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    for (Iterator it = recipients.iterator(); it.hasNext();) {
                        String number = ((Contact) it.next()).getNumber();
                        EmsRecipient recipient = new EmsRecipient(context, ContactLookup.findByNumber(context, number),
                                number, recipients, null, null, body, fileSpans, items, TextUtil.this, threadId,
                                privacyType);
                        recipient.audio = new EmsRecipient.SubjectTag(subjectText);
                        // with pictures, text and pictures are stored one row each, the picture marks taken out
                        recipient.jidChecked = items.size() > (items.contains(body) ? 1 : 0);
                        new EmsMessageSender(context, recipient).send();
                    }
                    deleteReplaced();
                }
            });
        } else if (parts != null) {
            try {
                new MmsMessageSender(context, recipients.getAddressArray(), subjectText, parts).sendMessage(threadId);
                deleteReplaced();
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onAttachmentError(UNKNOWN_ERROR);
                }
                return;
            }
        } else {
            new Thread(new LogRecipientsTask(this, recipients.toSemicolonString(), body, conv),
                    "sendSms").start();
        }
        synchronized (this) {
            discarded = false;
            dirty = false;
            text = "";
            subject = null;
            spans = null;
            slideshow = null;
            contents.clear();
        }
        contentResolver.delete(EmessageContract.CONTENT_URI, "thread_id = " + threadId + " AND type = 3", null);
        conv.setDraftState(false);
        if (listener != null) {
            listener.onMessageSent();
        }
    }

    /** The message loaded to be sent again gives way to the one now stored, in both stores. */
    private void deleteReplaced() {
        Uri replaced = messageUri;
        if (replaced != null) {
            contentResolver.delete(ContentUris.withAppendedId(MmsUris.CONTENT_URI, ContentUris.parseId(replaced)), null, null);
            contentResolver.delete(replaced, null, null);
            messageUri = null;
        }
    }

    /** The message as MMS parts: its text without the marks of its pictures, then its media. */
    private PduBodyContents mmsParts(String body) {
        PduBodyContents parts = new PduBodyContents();
        String plain = toPlainText(body).replace("img_ralvoto_tag", "").trim();
        if (plain.length() > 0) {
            PduPart part = new PduPart();
            part.setContentType(PduStore.getBytes("text/plain"));
            part.setContentLocation(PduStore.getBytes("text_0.txt"));
            part.setData(plain.getBytes(java.nio.charset.Charset.forName("UTF-8")));
            parts.addPart(part);
        }
        for (int i = 0; slideshow != null && i < slideshow.size(); i++) {
            MediaInfo media = slideshow.getSlide(i).getMedia();
            if (media != null && media.getUri() != null) {
                PduPart part = new PduPart();
                part.setContentType(PduStore.getBytes(media.getContentType()));
                part.setContentLocation(PduStore.getBytes(media.getUri().getLastPathSegment()));
                part.setDataUri(media.getUri());
                parts.addPart(part);
            }
        }
        return parts;
    }

    /** The encryption options of the compose screen as secret_type bits. */
    private int privacyType() {
        if (activity == null || activity.mEncryptionTypeManager == null) {
            return 0;
        }
        int type = 0;
        if (activity.mEncryptionTypeManager.isSilent()) {
            type |= 0x1;
        }
        if (activity.mEncryptionTypeManager.isBurnAfterReading()) {
            type |= 0x2;
        }
        if (activity.mEncryptionTypeManager.isEncryptPGP()) {
            type |= 0x4;
        }
        if (activity.mEncryptionTypeManager.isOtr()) {
            type |= 0x8;
        }
        if (activity.mEncryptionTypeManager.isMask()) {
            type |= 0x20;
        }
        return type;
    }

    /** Sends the present text as SMS to number (no e-message user there). */
    public void setNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        String body;
        synchronized (this) {
            body = text == null ? "" : text.toString();
        }
        Conversation conv = conversation != null ? conversation : Conversation.get(context, ContactList.parse(number, true));
        new Thread(new LogRecipientsTask(this, number, body, conv), "sendSms").start();
    }

    /**
     * Sends text as SMS to the semicolon-separated recipients of the conversation.
     */
    void sendSmsWorker(Conversation conversation, String text, String recipients) {
        String[] dests = TextUtils.split(recipients, ";");
        long threadId = conversation.ensureThreadId();
        MessageSender sender = new SmsMessageSender(context, dests, text, threadId);
        try {
            sender.sendMessage(threadId);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onAttachmentError(UNKNOWN_ERROR);
            }
        }
    }
}
