/*
 * Plain holder for a group of attachments with its path, MIME type, title and sender; the four
 * per-kind lists start empty, while attachments stays null until assigned.
 */
package org.ralvoto.messages.contact;

import java.util.ArrayList;

public final class AttachmentGroup {
    public String path;
    public String mimeType;
    public String title;
    public ArrayList attachments;
    public ArrayList images = new ArrayList();
    public ArrayList videos = new ArrayList();
    public ArrayList audios = new ArrayList();
    public ArrayList others = new ArrayList();
    public String sender;


}
