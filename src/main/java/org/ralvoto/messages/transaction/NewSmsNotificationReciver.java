/*
 * Dispatches several app broadcasts by action string. A new-message action updates the unread
 * indicator. A vCard result is parsed into the shared contactInfo and may create the Me contact,
 * after which contactInfo's thumbnail, draft and lists are emptied. A none action stores a value.
 * A timer action starts a contact scan when the stored finish date differs from the current
 * year-week, then calls scheduleTimer. A pep action forwards an XMPP message after a random delay.
 */
package org.ralvoto.messages.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.a.a.b;
import com.android.a.af;
import com.android.a.aq;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.ralvoto.messages.MessageActivity;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.contact.MessageBase;
import org.ralvoto.messages.contact.MessageItem;
import org.ralvoto.messages.contact.MessageRecord;
import org.ralvoto.messages.provider.MessageStatusWriter;
import org.ralvoto.messages.transaction.ems.ScanningContactsService;
import org.ralvoto.messages.util.ContactHelper;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils2;

public class NewSmsNotificationReciver extends BroadcastReceiver {
    /**
     * A single shared instance reused for every vCard broadcast. parseVcard fills it, and
     * onReceive empties its thumbnail, draft and lists once that handling ends.
     */
    public static final MessageItem contactInfo = new MessageItem();
    static final List groupList = new ArrayList();
    static final List tagList = new ArrayList();
    static final List addressList = new ArrayList();
    private static final List pendingNumbers = new ArrayList();
    static final MessageRecord pendingRecord = new MessageRecord();
    static final List replyList = new ArrayList();
    static final MessageRecord draftRecord = new MessageRecord();

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals("org.ralvoto.messages.receive_new_message_action")) {
            // A missing type extra counts as not mms, so such broadcasts still update the
            // indicator.
            if ((!MessageActivity.isActivityOnTop(context,
                    "org.ralvoto.messages.ui.ComposeMessageActivity"))
                    && (!("mms".equals(intent.getStringExtra("type"))))) {
                // ignore messages for ComposeMessageActivity should display the
                // messages already
                MessagingNotification.updateNewMessageIndicator(context, true,
                        false);
            }

        } else if (action.equals("xmpp_vcard_receiver_broadcast")) {
            String result = intent.getStringExtra("xmpp_result_string");

            if (result != null) {
                parseVcard(context, result);

                // The thumbnail is recycled and dropped so the shared contactInfo carries no image
                // into the next broadcast.
                if (contactInfo.thumbnail != null) {
                    contactInfo.thumbnail.recycle();
                    contactInfo.thumbnail = null;
                }

                if (contactInfo.draft != null) {
                    contactInfo.draft = null;
                }

                // Each list is cleared in place rather than replaced, so contactInfo keeps the
                // same list objects for the next parse.
                if (contactInfo.getGroups() != null) {
                    contactInfo.getGroups().clear();
                }
                if (contactInfo.getTags() != null) {
                    contactInfo.getTags().clear();
                }
                if (contactInfo.getReplies() != null) {
                    contactInfo.getReplies().clear();
                }

                if (contactInfo.getAddresses() != null) {
                    contactInfo.getAddresses().clear();
                }

                if (contactInfo.getTexts() != null) {
                    contactInfo.getTexts().clear();
                }
            }
        } else if (action.equals("org.ralvoto.messages.NONE_ACTION")) {

            MessageUtils2
                    .setCurrentNoneAction(context, 1L);

        } else if (action.equals("org.ralvoto.messages.TIMER_ACTION")) {
            // clear() followed by setTimeInMillis resets every field and loads the current time,
            // so YEAR and WEEK_OF_YEAR below reflect now.
            Calendar c = Calendar.getInstance();
            c.clear();
            c.setTimeInMillis(System.currentTimeMillis());

            String currentDate = c.get(Calendar.YEAR) + "-"
                    + c.get(Calendar.WEEK_OF_YEAR);// 当前日期

            String finshDate = MessageStatusWriter.getString(context,
                    "finish_date_key", "0000-00");// 上一次扫描的日期

            // The default 0000-00 is seven characters long, so it skips this branch. A longer
            // stored value is split on dashes and its parts parsed. If that succeeds, the value
            // becomes the current year-week, which makes the scan check below find the two equal.
            // If parsing throws, 0000-00 is stored instead and the scan runs.
            if (finshDate.length() > 7) {
                String old_date[] = finshDate.split("-");
                Calendar day = Calendar.getInstance();
                try {
                    day.set(Calendar.YEAR, Integer.parseInt(old_date[0]));
                    day.set(Calendar.MONTH, Integer.parseInt(old_date[1]));
                    day.set(Calendar.DATE, Integer.parseInt(old_date[2]));
                    finshDate = c.get(Calendar.YEAR) + "-"
                            + c.get(Calendar.WEEK_OF_YEAR);
                } catch (Exception e) {
                    e.printStackTrace();
                    finshDate = "0000-00";
                }

                if (DebugLog.enabled)
                    Log.i("SmsNotify", "old version date 0000-00-00 to 0000-00 "
                            + finshDate);
                MessageStatusWriter.putString(context,
                        "finish_date_key", finshDate);

            }

            if (DebugLog.enabled)
                Log.i("SmsNotify", "currentDate " + currentDate + " finshDate "
                        + finshDate);
            // The scan service starts whenever the stored value differs from the current
            // year-week, including the default 0000-00.
            if (!currentDate.equals(finshDate)) {
                Intent status = new Intent(context,
                        ScanningContactsService.class);
                context.startService(status);
            }

            if (MmsApp.getInstance() != null) {
                MmsApp.getInstance().scheduleTimer();
            }

        } else if (action.equals("xmpp_pep_broadcast")) {
            String room = intent.getStringExtra("xmpp_mucroom");
            String text = intent.getStringExtra("xmpp_text");
            String from = intent.getStringExtra("xmpp_from");
            String virtualPhone = intent.getStringExtra("rosterId");
            String virtualPhoneAccid = intent.getStringExtra("rosterAccId");
            if (DebugLog.enabled) {
                Log.i("SmsNotify", " roojid " + room + "  text " + text + " from "
                        + from + " virtualPhone  " + virtualPhone);
            }
            // Proceeds unless room, text and from are all empty; one non-empty value is enough to
            // forward.
            if (!(android.text.TextUtils.isEmpty(room)
                    && android.text.TextUtils.isEmpty(text) && android.text.TextUtils
                        .isEmpty(from))) {

                // nextInt(30) yields 0 to 29, and values below 3 are raised to 3, so the delay
                // argument ranges from 3000 to 29000. For example, a draw of 1 becomes 3000.
                Random rm = new Random(System.currentTimeMillis());
                int random = rm.nextInt(30);

                if (random < 3) {
                    random = 3;
                }
                MmsApp.getInstance().sendDelayedXmpp(room, text, from, random * 1000);
            }

        }
    }

    /**
     * Runs the vCard text through the builder with a VcardInterpreter attached, then attaches the
     * shared static records and lists to contactInfo. Returns contactInfo, or null when either
     * caught exception is thrown.
     */
    private static MessageItem parseVcard(final Context context,
            final String text) {
        try {
            af VcardBuilder = aq.a();
            // getBytes() with no argument encodes using the platform default charset.
            ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes());
            VcardInterpreter textReader = new VcardInterpreter();
            VcardBuilder.a(textReader);
            VcardBuilder.a(in);
            // pendingRecord is appended only when it holds a value, so an empty parse leaves
            // pendingNumbers empty.
            if (!android.text.TextUtils.isEmpty(pendingRecord.getSender())) {
                pendingNumbers.add(pendingRecord);
            }
            // contactInfo is given the shared static objects, with pendingNumbers set as its text
            // list.
            contactInfo.draft = draftRecord;
            contactInfo.setGroups(groupList);
            contactInfo.setTags(tagList);
            contactInfo.setReplies(replyList);
            contactInfo.setAddresses(addressList);
            contactInfo.setTexts(pendingNumbers);

            // The Me contact is created only when no Me id is stored yet (the getter returns -1)
            // and contactInfo holds some data: a non-empty subject, any non-empty list, a draft
            // with a sender, or a thumbnail. The id from insertContactRecord is stored, so a later
            // vCard skips this block unless that id is -1.
            if ((MessageUtils2.getSmsMeId(context) == -1)
                    && (((contactInfo.subject != null) && (contactInfo.subject
                            .length() > 0))
                            || ((contactInfo.getGroups() != null) && (contactInfo
                                    .getGroups().size() > 0))
                            || ((contactInfo.getTags() != null) && (contactInfo
                                    .getTags().size() > 0))
                            || ((contactInfo.getAddresses() != null) && (contactInfo
                                    .getAddresses().size() > 0))
                            || ((contactInfo.getTexts() != null) && (contactInfo
                                    .getTexts().size() > 0))
                            || ((contactInfo.draft != null) && !android.text.TextUtils
                                    .isEmpty(contactInfo.draft.getSender())) || (contactInfo.thumbnail != null))) {
                // 把Me信息同步到 系统通讯录
                MessageUtils2.setSmsMeId(
                        context,
                        ContactHelper.insertContactRecord(context,
                                contactInfo));

                // Sent only right after a Me contact is recorded, and limited to this app's
                // package.
                Intent intent = new Intent();
                intent.setAction("org.ralvoto.me.REFRESH");
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }

            return contactInfo;

        } catch (IOException e) {
            DebugLog.e("SmsNotify", e.toString());
        } catch (b e) {
            DebugLog.e("SmsNotify", e.toString());
        }

        return null;
    }

    /**
     * Wraps a value and an int type into a MessageBase, storing the value as recipient and the
     * type, as a decimal string, in state.
     */
    public static MessageBase createContactEntry(final String date,
            final int type) {
        MessageBase contactEntry = new MessageBase();
        contactEntry.setRecipient(date);
        contactEntry.setState(String.valueOf(type));
        return contactEntry;
    }

    /**
     * Same pairing as createContactEntry but on a MessageRecord: the value goes in sender and the
     * type, as a decimal string, in address.
     */
    public static MessageRecord createContactRecord(final String date,
            final int type) {
        MessageRecord contactRecord = new MessageRecord();
        contactRecord.setSender(date);
        contactRecord.setAddress(String.valueOf(type));
        return contactRecord;
    }

    /**
     * Splits on semicolons and reads fields 3 to 6 by position, skipping each setter whose field
     * is missing; the id always goes into address. For example, a;b;c;d;e gives five fields, so
     * folder gets d, content type gets e, and file name and summary stay unset. String.split drops
     * trailing empty fields, so a;b;c;d;; counts as four.
     */
    public static MessageRecord parseSemicolonFields(final String fieldValues,
            final int id) {
        MessageRecord contactRecord = new MessageRecord();
        String fields[] = fieldValues.split(";");
        int len = fields.length;
        String elevenDigits = len > 4 ? fields[4] : null;
        String firstName = len > 3 ? fields[3] : null;
        String lastName = len > 5 ? fields[5] : null;
        String genderDate = len > 6 ? fields[6] : null;
        contactRecord.setAddress(String.valueOf(id));
        if (lastName != null) {
            contactRecord.setFileName(lastName);
        }

        if (elevenDigits != null) {
            contactRecord.setContentType(elevenDigits);
        }

        if (firstName != null) {
            contactRecord.setFolder(firstName);
        }

        if (genderDate != null) {
            contactRecord.setSummary(genderDate);
        }

        return contactRecord;
    }

}
