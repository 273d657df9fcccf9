/*
 * Holds the mutable state of one recipient while an EMS message is sent: the phone number and its
 * normalized form, the ids found by lookup, the text, attachments and thread, and the JIDs derived
 * from them. Other classes read and write its public fields directly; for example,
 * EidResultHandler fills targetEid, targetCid or normalizedNumber from a lookup result.
 * initTargetJid and initActiveFullJid derive targetJid and fullJid from the fields as they stand
 * at the time of the call.
 */
package org.ralvoto.messages.transaction.ems;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import org.ralvoto.messages.provider.ContactInfo;
import org.ralvoto.messages.provider.ContactLookup;
import org.ralvoto.messages.util.ContactHelper;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.voice.ContactList;
import org.ralvoto.messages.voice.TextUtil;
import org.ralvoto.messages.widget.IconTextDrawableSpan;
import org.ralvoto.messages.xmpp.XmppUtils;

public final class EmsRecipient{
    public EmsRecipient(Context context, ContactInfo account2, String number,
            ContactList contact, String targetEid, String targetCid,
            String text, IconTextDrawableSpan[] attachments, List originalRecipients, TextUtil composer,
            long threadId, int privacyType) {
        // Only the application context is kept, so a recipient held during asynchronous work does
        // not keep an Activity alive. The lookups below also use it.
        this.context = context.getApplicationContext();
        // The array is copied, so later changes to the caller's array do not reach this recipient,
        // though the spans themselves are shared. With null attachments the field stays null.
        if (attachments != null) {
            int length = attachments.length;
            this.attachments = new IconTextDrawableSpan[length];
            System.arraycopy(attachments, 0, this.attachments, 0, length);
        }
        this.sent = false;
        this.account = account2;
        this.number = number;
        // Derived from the raw number here. For eid-based recipients, EidResultHandler may later
        // overwrite it with the lookup value.
        this.normalizedNumber = MessageUtils.normalizePhoneNumber(this.context, number);
        this.contact = contact;
        this.targetJid = null;
        this.targetEid = targetEid;
        this.targetCid = targetCid;
        this.text = text;
        this.originalRecipients = originalRecipients;
        this.composer = composer;
        this.threadId = threadId;
        this.privacyType = privacyType;
    }

    /**
     * Text-only form: account, targetCid, attachments, contact and composer stay null, so paths
     * that read them need the longer constructor.
     */
    public EmsRecipient(Context context, String number, String targetEid, String text,
            long threadId, int privacyType) {
        this.context = context.getApplicationContext();
        this.account = null;
        this.number = number;
        this.normalizedNumber = MessageUtils.normalizePhoneNumber(this.context, number);
        this.targetJid = null;
        this.targetEid = targetEid;
        this.targetCid = null;
        this.text = text;
        this.threadId = threadId;
        this.privacyType = privacyType;
    }

    public final void initTargetJid() {
        // Without a target eid, targetJid keeps its current value, which is null right after
        // construction.
        if (!TextUtils.isEmpty(this.targetEid)) {
            // Starts from a bare JID built from the eid and a fixed domain.
            this.targetJid = XmppUtils.buildJid(this.targetEid, "xmpp.chat.example", null,
                    null);
            // For a formatted phone number, the JID is extended with the occupant id of the raw
            // contact found by number. When no occupant id exists, targetJid is reset to null, so
            // a null result means no usable JID.
            if (XmppUtils.isFormattedPhoneNumber(this.normalizedNumber)) {
                String accId = ContactHelper.getRawContactJidByNumber(this.context,
                        this.normalizedNumber);
                String resource = XmppUtils.getOccupantId(this.context, accId);
                if (resource == null) {
                    this.targetJid = null;
                } else {
                    this.targetJid = XmppUtils.joinFields(this.targetJid, resource,
                            accId);
                }
                if (DebugLog.enabled) {
                    Log.d("initJiduseEid", "targetJid=" + this.targetJid + " targetEid="
                            + this.targetEid + " targetCid=" + this.targetCid + " number="
                            + this.normalizedNumber + " accId=" + accId);
                }
            }
        }
    }

    public final void initActiveFullJid() {

        // The contact is looked up by number when normalizedNumber is formatted and by eid
        // otherwise. The same flag later picks how fullJid is built.
        boolean isFormattedNumber = XmppUtils.isFormattedPhoneNumber(normalizedNumber);
        ContactInfo activeTarget=null;
        if(isFormattedNumber){
            activeTarget = ContactLookup.findByNumber(context, normalizedNumber);
        }else{
            activeTarget = ContactLookup.findByEid(context, targetEid);
        }
        // With no matching contact, fullJid uses the recipient's own targetCid and
        // normalizedNumber.
        if(activeTarget==null){
            fullJid = XmppUtils.buildJid(targetEid, "xmpp.chat.example", targetCid, normalizedNumber);
        }else{
            if(isFormattedNumber){
                String ld=null;
                String targetJID = activeTarget.getJid();
                if(!TextUtils.isEmpty(targetJID)){
                    // The part of the contact's JID from its last '+' onward becomes the resource,
                    // e.g. "a+b+12" gives "+12". Without a '+', activeResource keeps its earlier
                    // value, which is null at first.
                    if(targetJID.lastIndexOf("+")>=0){
                        ld = targetJID.substring(targetJID.lastIndexOf("+"));
                        activeResource=ld;
                    }
                }
                if(DebugLog.enabled){
                    Log.d("JidInit", "initActiveFullJid   activeTarget.getJid=" + targetJID);
                }
                fullJid = XmppUtils.buildJid(targetEid, "xmpp.chat.example", activeTarget.getContactId(), activeResource);
            }else{
                // A contact found by eid supplies its own number as the last JID part.
                fullJid = XmppUtils.buildJid(targetEid, "xmpp.chat.example", activeTarget.getContactId(), activeTarget.getNumber());
            }
            if(DebugLog.enabled){
                Log.d("JidInit", "initActiveFullJid   preNumber=" + normalizedNumber + " targetNumberForJid=" + activeResource + " targetFullJid=" + fullJid);
            }
        }
    }
    public  ContactInfo account;
    public  String number;
    /**
     * For eid-based recipients, EidResultHandler overwrites this with the value from the lookup
     * map.
     */
    public  String normalizedNumber;
    public  ContactList contact;
    public  boolean jidChecked;
    /**
     * Null until initTargetJid builds it, and reset to null there when no occupant id is found.
     */
    public  String targetJid;
    /**
     * Decides how EidResultHandler reads each lookup entry. When true, the key goes to targetCid
     * and the value to normalizedNumber. When false, the key goes to targetEid and the value to
     * targetCid.
     */
    public  boolean eidBased;
    public  String targetEid;
    public  String targetCid;
    public  boolean sent;
    /**
     * Built by initActiveFullJid from the eid, contact id and resource or number.
     */
    public  String fullJid;
    public  boolean retryPending;
    public  IconTextDrawableSpan[] attachments;
    public  List originalRecipients;
    public  TextUtil composer;
    public  List<Integer> recipients;
    public  String text;
    public  String displayName;
    public  long threadId;
    public  int privacyType;
    /** Address and key of the uploaded file the recipient is told to download. */
    public  String emsUrl;
    public  String emsUrlKey;
    /** Carries the message subject; its tag goes into the subject column of the first row. */
    public  SubjectTag audio = new SubjectTag(null);
    /**
     * Resource cut from the matched contact's JID in initActiveFullJid. It keeps its value between
     * calls.
     */
    private String activeResource;
    private final Context context;

    /**
     * Holds the subject sent with the message.
     */
    public static final class SubjectTag {
        private final Object tag;

        public SubjectTag(Object tag) {
            this.tag = tag;
        }

        public Object getTag() {
            return tag;
        }
    }
}
