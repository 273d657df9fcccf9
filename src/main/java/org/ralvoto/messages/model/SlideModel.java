package org.ralvoto.messages.model;

/**
 * One slide: at most one image or video, one audio and one text.
 */
public class SlideModel extends Model {
    private MediaInfo image;
    private MediaInfo video;
    private AudioModel audio;
    private MediaInfo file;
    private TextPart text;

    public boolean hasImage() {
        return image != null;
    }

    public boolean hasVideo() {
        return video != null;
    }

    public boolean hasAudio() {
        return audio != null;
    }

    public boolean hasText() {
        return text != null;
    }

    public MediaInfo getImage() {
        return image;
    }

    public MediaInfo getVideo() {
        return video;
    }

    public AudioModel getAudio() {
        return audio;
    }

    public TextPart getText() {
        return text;
    }

    /** The visual or sound part of the slide, or its file attachment. */
    public MediaInfo getMedia() {
        if (image != null) {
            return image;
        }
        if (video != null) {
            return video;
        }
        if (audio != null) {
            return audio;
        }
        return file;
    }

    /**
     * Adds the media to this slide; false when the slide already holds media of that kind.
     */
    public boolean add(MediaInfo media) {
        String type = media.getContentType();
        if (media instanceof AudioModel) {
            if (audio != null) {
                return false;
            }
            audio = (AudioModel) media;
        } else if (type != null && type.startsWith("image/")) {
            if (image != null || video != null) {
                return false;
            }
            image = media;
        } else if (type != null && type.startsWith("video/")) {
            if (image != null || video != null) {
                return false;
            }
            video = media;
        } else {
            if (file != null) {
                return false;
            }
            file = media;
        }
        notifyModelChanged(true);
        return true;
    }

    public boolean setText(TextPart textPart) {
        if (text != null) {
            return false;
        }
        text = textPart;
        notifyModelChanged(true);
        return true;
    }
}
