package org.ralvoto.messages.model;

import android.content.Context;
import android.net.Uri;

import java.io.UnsupportedEncodingException;

import org.ralvoto.messages.mms.ContentType;
import org.ralvoto.messages.mms.MmsException;
import org.ralvoto.messages.mms.PduParseException;
import org.ralvoto.messages.mms.pdu.PduBodyContents;
import org.ralvoto.messages.mms.pdu.PduPart;
import org.ralvoto.messages.mms.pdu.PduStore;
import org.ralvoto.messages.pdu.model.MultimediaPdu;
import org.ralvoto.messages.pdu.model.Pdu;

/**
 * The slideshow of a multimedia message, built from its parts: each image, video or audio part
 * opens a new slide when the current one already holds such media; text goes to the current
 * slide.
 */
public class PduBody extends SlideshowModel {
    private final Context context;

    public PduBody(Context context) {
        this.context = context;
    }

    /** The parts of the message at uri. */
    public static PduBodyContents getPduBody(Context context, Uri uri) throws MmsException {
        Pdu pdu = PduStore.getInstance(context).load(uri);
        if (!(pdu instanceof MultimediaPdu)) {
            throw new PduParseException("Not a multimedia message: " + uri);
        }
        return ((MultimediaPdu) pdu).getBody();
    }

    public static PduBody load(Context context, Uri uri) throws PduParseException {
        PduBodyContents contents;
        try {
            contents = getPduBody(context, uri);
        } catch (PduParseException e) {
            throw e;
        } catch (MmsException e) {
            throw new PduParseException(e.getMessage(), e);
        }
        return create(context, contents);
    }

    public static PduBody create(Context context, PduBodyContents contents) {
        PduBody body = new PduBody(context);
        SlideModel slide = new SlideModel();
        for (int i = 0; i < contents.getPartsNum(); i++) {
            PduPart part = contents.getPart(i);
            String type = part.getContentType() == null ? "application/octet-stream"
                    : new String(part.getContentType());
            if (ContentType.APP_SMIL.equals(type)) {
                continue;
            }
            String name = partName(part);
            if (ContentType.isTextType(type)) {
                if (!slide.setText(new TextPart(type, partText(context, part)))) {
                    body.add(slide);
                    slide = new SlideModel();
                    slide.setText(new TextPart(type, partText(context, part)));
                }
                continue;
            }
            MediaInfo media;
            if (ContentType.isAudioType(type)) {
                media = new AudioModel(context, type, name, part.getDataUri());
            } else if (ContentType.isImageType(type) || ContentType.isVideoType(type)) {
                media = new MediaInfo(context, type, name, part.getDataUri());
            } else {
                media = new AttachmentModel(context, type, name, part.getDataUri());
            }
            if (!slide.add(media)) {
                body.add(slide);
                slide = new SlideModel();
                slide.add(media);
            }
        }
        if (slide.getMedia() != null || slide.hasText()) {
            body.add(slide);
        }
        return body;
    }

    private static String partName(PduPart part) {
        byte[] name = part.getName();
        if (name == null) {
            name = part.getFilename();
        }
        if (name == null) {
            name = part.getContentLocation();
        }
        return name == null ? null : new String(name);
    }

    private static String partText(Context context, PduPart part) {
        byte[] data = part.getData();
        if (data == null && part.getDataUri() != null) {
            try {
                java.io.InputStream in = context.getContentResolver().openInputStream(part.getDataUri());
                if (in != null) {
                    try {
                        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int count;
                        while ((count = in.read(buffer)) > 0) {
                            out.write(buffer, 0, count);
                        }
                        data = out.toByteArray();
                    } finally {
                        in.close();
                    }
                }
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        if (data == null) {
            return "";
        }
        try {
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(data);
        }
    }

    /**
     * Makes the media ready for storing: the file of every media part is resolved now, off the
     * caller's thread.
     */
    public void prepare() {
        for (int i = 0; i < size(); i++) {
            MediaInfo media = getSlide(i).getMedia();
            if (media != null) {
                media.getPath();
            }
        }
    }
}
