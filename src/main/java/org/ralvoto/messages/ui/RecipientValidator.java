package org.ralvoto.messages.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.mms.pdu.PduPart;
import org.ralvoto.messages.model.MediaInfo;
import org.ralvoto.messages.model.PduBody;
import org.ralvoto.messages.model.SlideModel;
import org.ralvoto.messages.provider.MmsAllUris;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.voice.Conversation;
import org.ralvoto.messages.voice.TextUtil;
import org.ralvoto.messages.xmpp.XmppUtils;

/**
 * Address checks and attachment helpers of the compose and message screens.
 */
public final class RecipientValidator {
    private static final String TAG = "RecipientValidator";

    /** Items of the failed box are grouped under this key instead of their address. */
    private static final String SPECIAL_KEY = "special_box";

    private static final int ALIAS_MIN_CHARS = 2;
    private static final int ALIAS_MAX_CHARS = 48;

    /** Limits of a picture sent in a multimedia message. */
    private static final int IMAGE_WIDTH_LIMIT = 640;
    private static final int IMAGE_HEIGHT_LIMIT = 480;
    private static final int IMAGE_BYTE_LIMIT = 300 * 1024;

    private RecipientValidator() {
    }

    public static String getSpecialKey() {
        return SPECIAL_KEY;
    }

    public static boolean isValidMmsAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        return PhoneNumberUtils.isWellFormedSmsAddress(address) || MessageUtils.isEmailAddress(address)
                || isAlias(address);
    }

    /** A name standing for an address: a letter, then letters or digits. */
    public static boolean isAlias(String string) {
        if (string == null) {
            return false;
        }
        int len = string.length();
        if (len < ALIAS_MIN_CHARS || len > ALIAS_MAX_CHARS) {
            return false;
        }
        if (!Character.isLetter(string.charAt(0))) {
            return false;
        }
        for (int i = 1; i < len; i++) {
            char c = string.charAt(i);
            if (!Character.isLetterOrDigit(c)) {
                return false;
            }
        }
        return true;
    }

    /** An address of the messenger itself: an account name, number or chat address. */
    public static boolean isRalvotoAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        return MmsAllUris.isRalvotoId(address) || MmsAllUris.isRalvotoNumber(address)
                || XmppUtils.isXmppAddress(address);
    }

    /** Frees the caches holding pictures, after decoding ran out of memory. */
    public static void onOutOfMemory() {
        Log.w(TAG, "out of memory, releasing caches");
        MmsApp app = MmsApp.getInstance();
        if (app != null) {
            app.onLowMemory();
        }
    }

    public static void showErrorDialog(Activity activity, String title, String message) {
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

    /**
     * Scales the picture down to the limits of a multimedia message on a worker thread; the
     * callback runs on the handler's thread.
     */
    public static void resizeAttachment(final Context context, final Uri uri, final Handler handler,
            final ResizeCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PduPart part = null;
                try {
                    byte[] data = new UriImage(context, uri).getResizedImageData(IMAGE_WIDTH_LIMIT,
                            IMAGE_HEIGHT_LIMIT, IMAGE_BYTE_LIMIT);
                    if (data != null) {
                        String name = "image" + System.currentTimeMillis() + ".jpg";
                        part = new PduPart();
                        part.setData(data);
                        part.setContentType("image/jpeg".getBytes());
                        part.setName(name.getBytes());
                        part.setFilename(name.getBytes());
                        part.setContentLocation(name.getBytes());
                    }
                } catch (IOException e) {
                    Log.e(TAG, "resizeAttachment: " + uri, e);
                }
                final PduPart result = part;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPartAttached(result, true);
                    }
                });
            }
        }).start();
    }

    /** Shows the attachments of the message being written. */
    public static void validateAttachments(Activity activity, TextUtil workingMessage) {
        PduBody body = workingMessage.getAttachments();
        if (body != null) {
            validate(activity, null, body);
        }
    }

    /**
     * A single picture or video opens in its viewer; anything else opens the slideshow of the
     * message, when its uri is known.
     */
    public static void validate(Context context, Uri msgUri, PduBody slideshow) {
        viewMessage(context, msgUri, slideshow, null, null);
    }

    public static void viewMessage(Context context, Uri msgUri, PduBody slideshow, String subject,
            Conversation conversation) {
        if (slideshow != null && slideshow.size() == 1) {
            SlideModel slide = slideshow.getSlide(0);
            MediaInfo media = null;
            if (slide.hasImage()) {
                media = slide.getImage();
            } else if (slide.hasVideo()) {
                media = slide.getVideo();
            }
            if (media != null && media.getUri() != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(media.getUri(), media.getContentType());
                try {
                    context.startActivity(intent);
                    return;
                } catch (Exception e) {
                    Log.e(TAG, "no viewer for " + media.getContentType(), e);
                }
            }
        }
        if (msgUri != null) {
            Intent intent = new Intent(context, SlideshowActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(msgUri);
            if (subject != null) {
                intent.putExtra("subject", subject);
            }
            if (conversation != null) {
                intent.putExtra("thread_id", conversation.getThreadId());
            }
            context.startActivity(intent);
        }
    }
}
