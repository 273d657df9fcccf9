/*
 * Mutable view model for message, thread and contact list rows. It keeps lists of parts, images,
 * replies, texts, contacts, tags, addresses and groups behind accessors, plus many public fields
 * that callers write directly for display, contact indexing and selection. A MessageRecord can be
 * attached as record or as draft.
 */
package org.ralvoto.messages.contact;

import android.graphics.Bitmap;

import java.util.List;

public final class MessageItem {
    private List parts;
    private List images;
    private List replies;
    private String title;
    public String phone;
    public String name;
    private MessageRecord record;
    private List texts;
    private List contacts;
    private List tags;
    private List addresses;
    private List groups;
    public String body;
    public String subject;
    public String sender;
    public String cc;
    public String bcc;
    public String recipient;
    public String timestamp;
    public int status;
    public String contentType;
    public Bitmap thumbnail;
    public String folder;
    public MessageRecord draft;
    public boolean read;
    public int priority;
    public String path;
    public String uri;
    public String filePath;
    public String fileName;
    /**
     * Starts as the empty string rather than null, so callers can append or compare it without a
     * null check.
     */
    public String separator;
    public boolean selected;
    /** Contact list entries: system contact id, starred flag, first e-mail and number. */
    public String contactId;
    public int starred;
    public String email;
    public String number;
    /** Index letter of the entry, its sort key and the pinyin of a Chinese name. */
    public String alpha;
    public String sortKey;
    public String pinyin;
    public boolean nonChineseStart;
    private String nameRowId;

    /**
     * Both constructors set the same defaults, an empty separator and not selected; every other
     * field starts as null, 0 or false.
     */
    public MessageItem() {
        this.separator = "";
        this.selected = false;
    }

    /**
     * The byte argument is ignored, so this constructor behaves exactly like the no-argument one.
     */
    public MessageItem(byte b) {
        this.separator = "";
        this.selected = false;
    }

    public final List getParts() {
        return this.parts;
    }

    /**
     * The list is stored by reference, not copied, so later changes the caller makes to it show
     * through getParts; the other list setters work the same way.
     */
    public final void setParts(List list) {
        this.parts = list;
    }

    public final List getImages() {
        return this.images;
    }

    public final void setImages(List list) {
        this.images = list;
    }

    public final List getReplies() {
        return this.replies;
    }

    public final void setReplies(List list) {
        this.replies = list;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getPhone() {
        return this.phone;
    }

    public final void setPhone(String phone) {
        this.phone = phone;
    }

    public final String getName() {
        return this.name;
    }

    /** Id of the contact's name data row. */
    public final void setNameRowId(String nameRowId) {
        this.nameRowId = nameRowId;
    }

    public final String getNameRowId() {
        return this.nameRowId;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final MessageRecord getRecord() {
        return this.record;
    }

    public final void setRecord(MessageRecord record) {
        this.record = record;
    }

    public final List getTexts() {
        return this.texts;
    }

    public final void setTexts(List list) {
        this.texts = list;
    }

    public final List getContacts() {
        return this.contacts;
    }

    public final void setContacts(List list) {
        this.contacts = list;
    }

    public final List getTags() {
        return this.tags;
    }

    public final void setTags(List list) {
        this.tags = list;
    }

    public final List getAddresses() {
        return this.addresses;
    }

    public final void setAddresses(List addresses) {
        this.addresses = addresses;
    }

    /**
     * subject must be set before toString is called; with a null subject the call throws
     * NullPointerException.
     */
    @Override
    public final String toString() {
        return this.subject.toString();
    }

    public final void setGroups(List groups) {
        this.groups = groups;
    }

    public final List getGroups() {
        return this.groups;
    }
}
