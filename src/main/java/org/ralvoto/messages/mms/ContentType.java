package org.ralvoto.messages.mms;

/**
 * MIME type checks of message parts.
 */
public final class ContentType {
    public static final String APP_SMIL = "application/smil";

    private ContentType() {
    }

    public static boolean isImageType(String contentType) {
        return contentType != null && contentType.toLowerCase().startsWith("image/");
    }

    public static boolean isVideoType(String contentType) {
        return contentType != null && contentType.toLowerCase().startsWith("video/");
    }

    public static boolean isAudioType(String contentType) {
        return contentType != null && (contentType.toLowerCase().startsWith("audio/")
                || "application/ogg".equalsIgnoreCase(contentType));
    }

    public static boolean isTextType(String contentType) {
        return contentType != null && contentType.toLowerCase().startsWith("text/");
    }
}
