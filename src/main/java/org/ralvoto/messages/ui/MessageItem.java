package org.ralvoto.messages.ui;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Pattern;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.model.PduBody;
import org.ralvoto.messages.openpgp.ImportPGPKeyTextExcute;
import org.ralvoto.messages.openpgp.pgp.PgpHelper;
import org.ralvoto.messages.mms.PduParseException;
import org.ralvoto.messages.provider.EmessageContract;
import org.ralvoto.messages.provider.MmsAllUris;
import org.ralvoto.messages.util.LoadCallback;
import org.ralvoto.messages.util.LoadResult;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.voice.Contact;
import org.ralvoto.messages.xmpp.XmppUtils;

/**
 * One row of the conversation list, read from a MessageListAdapter cursor. SMS rows carry the
 * e-message columns too; MMS rows load their slideshow in the background.
 */
public final class MessageItem {
    private static final String TAG = "MessageItem";


    /** The newest outgoing item read so far; the delivery text is shown only on it. */
    public static MessageItem latest = null;

    private static final Pattern PGP_PRIVATE_KEY = Pattern.compile(
            "-----BEGIN PGP PRIVATE KEY BLOCK-----[\\s\\S]*-----END PGP PRIVATE KEY BLOCK-----");
    private static final Pattern PGP_MESSAGE = Pattern.compile(
            "-----BEGIN PGP MESSAGE-----[\\s\\S]*-----END PGP MESSAGE-----");

    final Context context;

    /** "sms" or "mms". */
    public final String type;
    public final long id;
    /** Id of the row in the phone's own SMS store (sms_id). */
    public long threadId;
    public Uri uri;

    public String address;
    /** The stored body, as in the table. */
    public String rawBody;
    /** The readable body: privacy bodies are decrypted, spread links removed. */
    public String body;
    public String subject;
    public String mmsSubject;
    public long date;
    /** SMS type or MMS msg_box: 1 inbox, 2 sent, 4 outbox, 5 failed, 6 queued. */
    public int box;
    /** Received message. */
    public boolean isPrivate;
    public boolean locked;
    public int errorType;

    /** emessage_type: 0 SMS, 1 text, 2 image, 3 and 4 file, 5 voice, 6 location. */
    public int mmsStatus;
    /** emessage_status: 0 sending, 1 sent, 2 delivered, 3 read. */
    public int mmsType;
    /** emessage_date: when the peer read the message. */
    public long expireTime;
    public int secretType;
    /** PGP encrypted (secret_type). */
    public boolean isSecret;
    /** Body kept encrypted with the user's secret key (privacy column). */
    public boolean isPrivacyMessage;
    public boolean hasEmoji;
    /** Sent or received as an e-message instead of SMS. */
    public boolean hasError;

    /** MMS m_type (130 is a notification still to download). */
    public int mmsBox;
    /** MMS size in bytes. */
    public int priority;
    /** MMS attachment kind: 0 text, 1 image, 2 video, 3 audio, 4 slideshow; -1 until loaded. */
    public int sentState = -1;
    public PduBody mmsParser;
    public boolean hasAttachment;
    public DeliveryStatus deliveryStatus;

    public boolean isFirstInGroup;
    public boolean showDate;
    public String contactName;
    public String sentOnText;
    public Pattern pattern;
    /** Content type of the MMS text part. */
    public String name;

    /** Offline (cloud) file: the four-line body of a download notice. */
    public String fileId;
    public String fileName;
    public String fileSize;
    public boolean hasImage;
    public ImageState attachment;

    private String decryptedBody;
    private String decryptFilePath;
    private MessageItemListener listener;

    /** Whether the stored picture of an image message is still to come. */
    public static final class ImageState {
        public boolean refreshNeeded;
    }

    MessageItem(Context context, String type, Cursor cursor, MessageColumns columns,
            Pattern highlight) throws PduParseException {
        this.context = context;
        this.type = type;
        this.id = cursor.getLong(columns.id);
        this.pattern = highlight;
        this.address = cursor.getString(columns.address);
        this.locked = cursor.getInt(columns.locked) != 0;

        if ("sms".equals(type)) {
            this.uri = ContentUris.withAppendedId(EmessageContract.CONTENT_URI, this.id);
            this.box = cursor.getInt(columns.type);
            this.date = cursor.getLong(columns.date);
            this.rawBody = cursor.getString(columns.body);
            this.subject = cursor.getString(columns.subject);
            this.threadId = cursor.getLong(columns.smsId);
            this.mmsStatus = cursor.getInt(columns.emessageType);
            this.mmsType = cursor.getInt(columns.emessageStatus);
            this.expireTime = cursor.getLong(columns.emessageDate);
            this.secretType = cursor.getInt(columns.secretType);
            this.isPrivacyMessage = EmessageContract.isPrivacyType(cursor.getInt(columns.privacy));
            this.hasEmoji = cursor.getInt(columns.hasEmoji) != 0;
            this.hasError = this.mmsStatus != 0;
            this.isSecret = EmessageContract.isEncryptedType(this.secretType);
            this.hasAttachment = this.mmsStatus >= 2 && this.mmsStatus <= 5;
            this.body = readableBody(this.rawBody);

            int status = cursor.getInt(columns.status);
            if (status == -1) {
                this.deliveryStatus = DeliveryStatus.NONE;
            } else if (status >= 64) {
                this.deliveryStatus = DeliveryStatus.FAILED;
            } else if (status >= 32) {
                this.deliveryStatus = DeliveryStatus.PENDING;
            } else {
                this.deliveryStatus = DeliveryStatus.RECEIVED;
            }

            String[] parts = MessageUtils.parseDavFileInfo(this.rawBody);
            if (parts != null) {
                this.fileName = parts[0];
                this.fileSize = parts[1];
                this.fileId = parts[3];
                this.hasImage = MessageUtils.isImageFile(this.fileName);
            }
            if (this.mmsStatus == 2 || this.hasImage) {
                this.attachment = new ImageState();
                this.attachment.refreshNeeded = !MessageUtils.hasImageData(context, this.id);
            }
        } else if ("mms".equals(type)) {
            this.uri = ContentUris.withAppendedId(MmsAllUris.CONTENT_URI, this.id);
            this.box = cursor.getInt(columns.msgBox);
            this.mmsBox = cursor.getInt(columns.msgType);
            // MMS dates are stored in seconds.
            this.date = cursor.getLong(columns.date);
            this.mmsSubject = cursor.getString(columns.sub);
            this.subject = this.mmsSubject;
            this.errorType = cursor.getInt(columns.errType);
            this.hasAttachment = true;
            // d_rpt 128 means a delivery report was asked for.
            this.deliveryStatus = cursor.getInt(columns.dRpt) == 128
                    ? DeliveryStatus.PENDING : DeliveryStatus.NONE;
            if (this.mmsBox == 130) {
                // A notification carries only the size of the message still to download.
                Cursor size = null;
                try {
                    size = context.getContentResolver().query(this.uri,
                            new String[]{"m_size"}, null, null, null);
                    if (size != null && size.moveToFirst()) {
                        this.priority = size.getInt(0);
                    }
                } catch (RuntimeException e) {
                    Log.w(TAG, "no size for " + this.uri, e);
                } finally {
                    if (size != null) {
                        size.close();
                    }
                }
            } else {
                loadPdu();
            }
        } else {
            throw new PduParseException("Unknown type of the message: " + type);
        }

        this.isPrivate = this.box == 1;
        long time = isSms() ? this.date : this.date * 1000L;
        this.sentOnText = MessageUtils2.formatFullTimestamp(context, time);
        if (this.isPrivate) {
            this.contactName = Contact.getContact(this.address, false).getDisplayName();
        } else {
            this.contactName = MessageUtils2.getMyNumber(context);
        }

        // A row starts a group when it is the first one or comes a minute after the one before.
        // The type label is shown when the kind (e-message or SMS/MMS) changes.
        int position = cursor.getPosition();
        if (position == 0) {
            this.isFirstInGroup = true;
            this.showDate = true;
        } else {
            cursor.moveToPrevious();
            boolean previousSms = "sms".equals(cursor.getString(columns.transportType));
            long previous = cursor.getLong(columns.date);
            if (!previousSms) {
                previous *= 1000L;
            }
            boolean previousEmessage = previousSms && cursor.getInt(columns.emessageType) != 0;
            cursor.moveToPosition(position);
            this.isFirstInGroup = time - previous >= 60 * 1000;
            this.showDate = previousEmessage != this.hasError;
        }

        if (!this.isPrivate) {
            synchronized (MessageItem.class) {
                if (latest == null || time > latest.getTime()
                        || (time == latest.getTime() && this.id >= latest.id)) {
                    latest = this;
                }
            }
        }
    }

    private long getTime() {
        return isSms() ? this.date : this.date * 1000L;
    }

    private String readableBody(String text) {
        if (text == null) {
            return null;
        }
        String result = text;
        if (this.isPrivacyMessage) {
            result = MessageUtils.removeEmojiSpreadLinkLoose(result);
            String key = MmsApp.getSecretKey();
            String publicKey = MmsApp.getPublicKey();
            if (key != null && publicKey != null) {
                result = XmppUtils.decryptSecretMessage(key, result, publicKey);
            }
            result = XmppUtils.decryptWithDefaultKey(result);
        } else if (EmessageContract.isLockedType(this.secretType)) {
            result = XmppUtils.decryptWithDefaultKey(result);
        }
        return result;
    }

    private void loadPdu() {
        MmsApp.getInstance().getMemoryCache().load(this.uri, true, new LoadCallback() {
            @Override
            public void onResult(Object result, Throwable error) {
                if (error != null || !(result instanceof LoadResult)) {
                    return;
                }
                setSlideshow(((LoadResult) result).message);
            }
        });
    }

    final void setSlideshow(PduBody slideshow) {
        this.mmsParser = slideshow;
        if (slideshow == null) {
            this.sentState = 0;
        } else if (slideshow.size() > 1) {
            this.sentState = 4;
        } else if (slideshow.size() == 0) {
            this.sentState = 0;
        } else if (slideshow.getSlide(0).hasImage()) {
            this.sentState = 1;
        } else if (slideshow.getSlide(0).hasVideo()) {
            this.sentState = 2;
        } else if (slideshow.getSlide(0).hasAudio()) {
            this.sentState = 3;
        } else {
            this.sentState = 0;
        }
        if (slideshow != null && slideshow.size() > 0 && slideshow.getSlide(0).hasText()) {
            this.rawBody = slideshow.getSlide(0).getText().getText();
            this.name = slideshow.getSlide(0).getText().getContentType();
            this.body = this.rawBody;
        }
        if (this.listener != null) {
            this.listener.onItemUpdated(this);
        }
    }

    public long getId() {
        return this.id;
    }

    /** Called back once the slideshow of an MMS is loaded. */
    public void setListener(MessageItemListener listener) {
        this.listener = listener;
    }

    public boolean isSms() {
        return "sms".equals(this.type);
    }

    public boolean isMms() {
        return "mms".equals(this.type);
    }

    /** Outgoing and not sent yet: outbox, failed or queued. */
    public boolean isOutbox() {
        if (isMms()) {
            return this.box == 4;
        }
        return this.box == 4 || this.box == 5 || this.box == 6;
    }

    /** Sending failed; the message stays locked in its box until resent. */
    public boolean isLocked() {
        return isFailedStatus();
    }

    public boolean isFailedStatus() {
        if (isMms()) {
            return this.errorType >= 10;
        }
        return this.box == 5;
    }

    public boolean isSentStatus() {
        return this.box == 2;
    }

    public boolean isPendingSend() {
        return isOutbox() && !isFailedStatus();
    }

    /** A text message: its secret content is the body, not a file. */
    public boolean isInboxLike() {
        return this.mmsStatus == 0 || this.mmsStatus == 1;
    }

    /** A file message (emessage_type 3 or 4). */
    public boolean isPendingStatus() {
        return this.mmsStatus == 3 || this.mmsStatus == 4;
    }

    public String getDisplayText() {
        return this.decryptedBody != null ? this.decryptedBody : this.body;
    }

    /** Forgets the text, so the next bind takes the body of the reloaded slideshow. */
    public void clearBodyText() {
        this.decryptedBody = null;
    }

    public String getDecryptedBody() {
        return this.decryptedBody;
    }

    public void setDecryptedBody(String decryptedBody) {
        this.decryptedBody = decryptedBody;
    }

    public String getDecryptFilePath() {
        return this.decryptFilePath;
    }

    public void setDecryptFilePath(String decryptFilePath) {
        this.decryptFilePath = decryptFilePath;
    }

    public boolean decryptFileExists() {
        return !TextUtils.isEmpty(this.decryptFilePath) && new File(this.decryptFilePath).exists();
    }

    public boolean isPgpDecrypted() {
        return isInboxLike() ? this.decryptedBody != null : decryptFileExists();
    }

    public boolean hasDecryptedContent() {
        return isPgpDecrypted();
    }

    public boolean isPgpMessage() {
        return this.body != null && PGP_MESSAGE.matcher(this.body).find();
    }

    public boolean isPgpPublicKey() {
        String text = getDisplayText();
        return text != null && PgpHelper.PGP_PUBLIC_KEY.matcher(text).find();
    }

    public boolean isPgpPrivateKey() {
        String text = getDisplayText();
        return text != null && PGP_PRIVATE_KEY.matcher(text).find();
    }

    /** A key block sent in the open, which can be imported by a tap. */
    public boolean isSecretMessageKey() {
        return !this.isSecret || isPgpDecrypted();
    }

    public ImportPGPKeyTextExcute getKeyImporter() {
        String text = getDisplayText();
        return TextUtils.isEmpty(text) ? null : new ImportPGPKeyTextExcute(this.context, text);
    }

    public ImportPGPKeyTextExcute getFileImporter(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] data = new byte[(int) new File(path).length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new ImportPGPKeyTextExcute(this.context, new String(data, 0, read, "UTF-8"));
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
