/*
 * Builds and posts the app's status-bar notices for unseen incoming messages, for sends and
 * downloads that failed, and shows a toast for delivery reports. The new-message paths each query
 * a different source: the MMS inbox, the message provider, or the room and thread tables. Each
 * turns the newest row into a NotificationInfo through buildNotificationInfo or
 * buildRoomNotificationInfo and ranks the results in a TreeSet ordered by threadComparator. The
 * first entry is shown with the summed count and with the number of distinct threads collected in
 * a shared Set. updateNotification and updateFailedNotification pass their Notification through
 * inChannel before posting it. Ids 123, 789 and 531 are shared by the post and cancel calls.
 * OnDeletedReceiver answers the notice's delete broadcast by marking unseen inbox rows as seen.
 */
package org.ralvoto.messages.transaction;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;

import java.io.File;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.ralvoto.messages.RalvotoMessage;
import org.ralvoto.messages.MessageActivity;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.acc.util.AccHelper;
import org.ralvoto.messages.acc.util.AttachmentCodec;
import org.ralvoto.messages.activity.AutoJoinAccActivity;
import org.ralvoto.messages.voice.Contact;
import org.ralvoto.messages.voice.Conversation;
import org.ralvoto.messages.openpgp.pgp.PgpHelper;
import org.ralvoto.messages.provider.EmessageContract;
import org.ralvoto.messages.provider.MessageStatusWriter;
import org.ralvoto.messages.provider.MmsAllUris;
import org.ralvoto.messages.provider.MmsNotificationUris;
import org.ralvoto.messages.provider.RoomMessages;
import org.ralvoto.messages.provider.ThreadMessages;
import org.ralvoto.messages.provider.sqlite.SqliteWrapper;
import org.ralvoto.messages.ui.ComposeMessageActivity;
import org.ralvoto.messages.util.ContactHelper;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.util.AddressUtils;
import org.ralvoto.messages.xmpp.GeoLocator;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

public final class MessagingNotification {
    /**
     * Columns are read by position in getMmsNewMessageNotificationInfo: 0 thread, 1 date in
     * seconds, 2 message id, 3 subject, 4 subject charset, so reordering them changes what is
     * read.
     */
    private static final String[] mmsInboxProjection = new String[]{"thread_id", "date", "_id", "sub", "sub_cs"};
    /**
     * Only index 2, the address, is read by getDeliveryReportInfo; the other columns are fetched
     * but unused there.
     */
    private static final String[] deliveryReportProjection = new String[]{"thread_id", "date", "address", "subject", "body", "emessage_type"};
    /**
     * getSmsNewMessageNotificationInfo reads indexes 0 to 9 in this order, so inserting a column
     * shifts every getInt and getLong there.
     */
    private static final String[] smsInboxProjection = new String[]{"thread_id", "date", "address", "subject", "body", "emessage_type", "_id", "secret_type", "privacy", "emessage_status"};
    /**
     * Decides which NotificationInfo the TreeSet returns first, and that entry is the one shown;
     * entries it ranks as equal collapse into one.
     */
    private static final ThreadComparator threadComparator = new ThreadComparator((byte)0);
    /**
     * Queried by getUndeliveredCount with "read=0" to count unread messages that failed to send.
     */
    private static final Uri UNDELIVERED_URI = Uri.parse("content://org.ralvoto.messages.provider.mms-sms/undelivered");
  /**
   * A single shared instance, registered by registerDeletedReceiver, receives the delete broadcast
   * that updateNotification attaches to its notice.
   */
  private static OnDeletedReceiver deletedReceiver = new OnDeletedReceiver();
  /**
   * A Handler built with no arguments binds to the looper of the thread that loads this class, so
   * delivery toasts run there even when updateNewMessageIndicator runs on a worker thread from
   * notifyAsync.
   */
  private static Handler handler = new Handler();

  // Posts the new-message notification, applying the user's vibration, ringtone and night-silent settings.
  static void updateNotification(Context context, Intent clickIntent, String description, int iconRes, boolean isNew,
          CharSequence ticker, long timeMillis, String title, int messageCount, int uniqueThreadCount) {
    // Icon, ticker and time are set here; title, text and click target follow via
    // setLatestEventInfo.
    Notification notification = new Notification(iconRes, ticker, timeMillis);
    // With more than one conversation the single-thread intent is replaced, so the click opens the
    // main list instead of one conversation.
    if (uniqueThreadCount > 1) {
      title = context.getString(R.string.em_notification_multiple_title);
      clickIntent = new Intent("org.ralvoto.messages.MAIN");
      clickIntent.setFlags(872415232);
      clickIntent.setType("vnd.android-dir/mms-sms");
    }
    // The content text becomes the formatted count when more than one message waits; for example
    // messageCount 3 gives em_notification_multiple filled with "3", otherwise the single
    // message's description.
    notification.setLatestEventInfo(context, title,
            messageCount > 1 ? context.getString(R.string.em_notification_multiple, Integer.toString(messageCount)) : description,
            PendingIntent.getActivity(context, 0, clickIntent, 134217728));
    // Clearing the notice fires this broadcast, which OnDeletedReceiver turns into marking the
    // inbox seen, so the next refresh does not repost it.
    notification.deleteIntent = PendingIntent.getBroadcast(context, 0, new Intent("org.ralvoto.messages.NOTIFICATION_DELETED_ACTION"), 0);
    boolean isSilent = MessageUtils2.isSmsSilent(context);
    // Sound and vibration are chosen only for new arrivals; a refresh with isNew false updates the
    // notice without them.
    if (isNew) {
      if (MessageUtils2.isSmsVibrate(context) && !isNightSilent(context)) {
        notification.defaults = 2;
      }
      String defaultRingtone = null;
      // getActualDefaultRingtoneUri can return null, in which case toString throws and the catch
      // leaves defaultRingtone null.
      try {
        defaultRingtone = RingtoneManager.getActualDefaultRingtoneUri(context, 2).toString();
      } catch (Exception e) {
        // no default notification ringtone is set
      }
      // Night silence blocks both sound and the vibration above; isSilent blocks only the sound.
      if (!isSilent && !isNightSilent(context)) {
        String ringtone = MessageUtils2.getSmsSoundUri(context);
        // A stored preference equal to the literal text "null" means the system default; when that
        // is also null or empty, MessageUtils.getNotificationSoundUri supplies the sound.
        if ("null".equals(ringtone)) {
          ringtone = defaultRingtone;
        }
        notification.sound = TextUtils.isEmpty(ringtone) ? MessageUtils.getNotificationSoundUri(context) : Uri.parse(ringtone);
      }
    }
    // These bits are OR'd in, so the vibration choice above survives; inChannel later reads
    // defaults to pick the channel.
    notification.flags |= 1;
    notification.defaults |= 4;
    ((NotificationManager) context.getSystemService("notification")).notify(123, inChannel(context, notification));
  }

  /**
   * Android 8 and later show a notification only in a channel, whose settings are fixed once made
   * and replace the notification's: each choice of sound, vibration and light gets its own channel.
   */
  public static Notification inChannel(Context context, Notification notification) {
    if (Build.VERSION.SDK_INT >= 26) {
      // Only the vibrate and lights bits enter the id, because the sound travels in
      // notification.sound; for example both bits set (2 and 4) and no sound give id "messages 6
      // null".
      int defaults = notification.defaults & (Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
      String id = "messages " + defaults + " " + notification.sound;
      // Creating a channel whose id already exists does not change its sound, vibration or lights,
      // which is why every combination is encoded in the id.
      NotificationChannel channel = new NotificationChannel(id, context.getString(R.string.em_message_title), NotificationManager.IMPORTANCE_DEFAULT);
      channel.setSound(notification.sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
      channel.enableVibration((defaults & Notification.DEFAULT_VIBRATE) != 0);
      channel.enableLights((defaults & Notification.DEFAULT_LIGHTS) != 0);
      ((NotificationManager) context.getSystemService("notification")).createNotificationChannel(channel);
      // recoverBuilder rebuilds the notification so a channel id can be attached; the result is a
      // new object, so callers must use the returned value.
      notification = Notification.Builder.recoverBuilder(context, notification).setChannelId(id).build();
    }
    // Below API 26 the notification is returned unchanged and its own sound and defaults apply.
    return notification;
  }

  public static void registerDeletedReceiver(final Context context) {
    // The filter matches the action that updateNotification puts in deleteIntent.
    IntentFilter filter = new IntentFilter();
      filter.addAction("org.ralvoto.messages.NOTIFICATION_DELETED_ACTION");
	context.registerReceiver(deletedReceiver, filter);
          Intent intent = new Intent("org.ralvoto.messages.NOTIFICATION_DELETED_ACTION");
}

  public static void notifyAsync(Context context, boolean updateNotificationSound, boolean stateChanged) {
    // Each call starts its own thread with the three arguments handed to NotifyRunnable;
    // concurrent calls are not merged.
    Thread notifyThread = new Thread(new NotifyRunnable(context, updateNotificationSound, stateChanged));
    notifyThread.start();
  }

  public static void updateNewMessageIndicator(Context context, boolean isNew, boolean isInit) {
    // threads gathers distinct thread ids from both MMS and SMS rows, so its size tells whether
    // one or several conversations wait.
    SortedSet sortedSet = new TreeSet(threadComparator);
    Set threads = new HashSet(4);
    // The total adds the count each source's NotificationInfo carries; a source with no unseen
    // rows returns null and adds 0.
    int toalMessageCount = addNotificationInfo(sortedSet, getMmsNewMessageNotificationInfo(context, threads));
    toalMessageCount += addNotificationInfo(sortedSet, getSmsNewMessageNotificationInfo(context, threads, 0));
    // A value of 0 here, together with ComposeMessageActivity being on top, suppresses the notice
    // below.
    long livedScreenVisiable = MessageUtils2.getCurrentNoneAction(context);

    // Cancelling first means an emptied inbox, or either early return below, leaves no stale
    // notice.
    cancelNotification(context, 123);

    if(!sortedSet.isEmpty()) {

      // Both branches test the same condition, so whatever the thread count, nothing is shown
      // while ComposeMessageActivity is on top and the value read above is 0.
      if(threads.size() == 1) {
          if(MessageActivity.isActivityOnTop(context, "org.ralvoto.messages.ui.ComposeMessageActivity") && livedScreenVisiable == 0) {
              return;
          }
      } else if(MessageActivity.isActivityOnTop(context, "org.ralvoto.messages.ui.ComposeMessageActivity") && livedScreenVisiable == 0) {
          return;
      }

      ((NotificationInfo)sortedSet.first()).show(context, isNew, toalMessageCount, threads.size());
    }

    // Delivery reports are checked even when no unseen message exists, and even after the notice
    // was skipped.
    DeliveryInfo delivery2 = getDeliveryReportInfo(context);
    if(delivery2 != null) {
      CharSequence toastLine = delivery2.text;
      final long timestamp = delivery2.timestamp;
      // The toast is posted only when isInit is true, and through the class Handler so it runs on
      // that Handler's looper.
      if(isInit) {
          handler.post(new DeliveryToastRunnable(context, toastLine, timestamp));
      }
    }

  }

  public static void blockingUpdateNewMessageIndicator(Context context, long roomId, String xmpp_main_accont, int mimeType, long threadId, long message_id, String body) {
    SortedSet sortedSet = new TreeSet(threadComparator);
    Set threads = new HashSet(4);
    int totalNum = 0;

    // mimeType selects the source: 1 reads the room table, 0 the thread table, 5 builds from the
    // body passed in, and any other value adds nothing, so only the cancel below takes effect.
    if(1 == mimeType) {
            totalNum += addNotificationInfo(sortedSet, getRoomNewMessageNotificationInfo(context, threads, 0, roomId, xmpp_main_accont));
        } else if(0 == mimeType) {
            totalNum += addNotificationInfo(sortedSet, getThreadNewMessageNotificationInfo(context, threads, 0, roomId, xmpp_main_accont, threadId));
        } else {
        if (5 == mimeType) {
            String name = "";

            // Room ids beginning "zh-sys" or "en-sys" get a localized default name; any other name
            // comes from the stored room's jid and stays empty when no room has that id.
            if (xmpp_main_accont.startsWith("zh-sys")){
                name = context.getResources().getString(R.string.em_acc_default_name_zh);
            } else if (xmpp_main_accont.startsWith("en-sys")){
                name = context.getResources().getString(R.string.em_acc_default_name_en);
            }else {

                MessageStore mMessageStore = MessageStore.getInstance(context.getApplicationContext());

                ChatMessage chatMessage = mMessageStore.getChatRoomById(roomId);
                if(chatMessage != null){
                    name = chatMessage.getJid();
                }

            }

                String DisplayName = name;
                // For this source the count is fixed at 1, type 2 takes the plain-text branch of
                // buildRoomNotificationInfo, and mimeType 5 selects the
                // em_acc_notif_new_revelation template.
                NotificationInfo info = buildRoomNotificationInfo(DisplayName, body, context, message_id, 1, 2, xmpp_main_accont, resolveSenderName(context, xmpp_main_accont, roomId), roomId, -1, 5);
                // Adding the room id gives threads a size of 1, matching the single notice built
                // here.
                threads.add(roomId);
                totalNum += addNotificationInfo(sortedSet, info);
            }
        }

    // Cancelling before posting clears the old notice even when this call built nothing.
    cancelNotification(context, 123);
    if(!sortedSet.isEmpty()) {
        if(Log.isLoggable("Mms:app", 2)) {
            Log.d("Mms:app", "blockingUpdateNewMessageIndicator: count=" + totalNum + ", isNew=true");
        }
        Log.i("notify_dbg", "MmsApp.mCurrentRoomEucJid "+ MmsApp.currentRoomEucJid+" mucJid "+ xmpp_main_accont);
        // The notice is held back only when AccActivity is on top and the room open there has this
        // same jid; the multi-thread branch applies the same test.
        if(threads.size() == 1) {
            if(!MessageActivity.isActivityOnTop(context, "org.ralvoto.messages.acc.AccActivity") ||  !MmsApp.currentRoomEucJid.equals(xmpp_main_accont)) {
                ((NotificationInfo)sortedSet.first()).show(context, true, totalNum, threads.size());
            }

        } else if(!MessageActivity.isActivityOnTop(context, "org.ralvoto.messages.acc.AccActivity") ||  !MmsApp.currentRoomEucJid.equals(xmpp_main_accont)) {
                ((NotificationInfo)sortedSet.first()).show(context, true, totalNum, threads.size());
        }

    }

}

  public static void updateAllNotifications(Context context) {
    // The new-message refresh runs on its own thread, while the two failure notices below are
    // updated on the calling thread.
    notifyAsync(context, false, false);
    updateUndeliveredNotification(context);
    updateNotDownloadedNotification(context);
  }

  private static final int addNotificationInfo(SortedSet notificationInfos, NotificationInfo info) {
    // A null info adds nothing and counts 0, so callers can pass a lookup result straight in.
    int count = 0;
    if(info != null) {
      notificationInfos.add(info);
      count = info.count;
    }

    return count;
  }

  private static final NotificationInfo getMmsNewMessageNotificationInfo(Context context, Set threads) {
    ContentResolver resolver = context.getContentResolver();
    Cursor cursor = null;

    try {
        // Selects unseen inbox MMS of m_type 130 or 132, newest first; a query that throws leaves
        // cursor null and the method returns null.
        cursor = SqliteWrapper.query(context, resolver, MmsAllUris.CONTENT_URI, mmsInboxProjection, "(msg_box=1 AND seen=0 AND (m_type=130 OR m_type=132))", (String[])null, "date desc");
    } catch(Exception e) {
      // a failed query is treated like an empty result
    }

    if(cursor == null) {
      return null;
    } else {
      try {
        // Only the newest row builds the notice; the remaining rows only contribute their thread
        // ids.
        if(cursor.moveToFirst()) {
          long msgId = cursor.getLong(2);
          // The sender is looked up through the message's own URI built from its _id; for example
          // id 42 gives MmsAllUris.CONTENT_URI followed by "/42".
          String address = AddressUtils.getFrom(context, MmsAllUris.CONTENT_URI.buildUpon().appendPath(Long.toString(msgId)).build());
          String messageSubject = cursor.getString(3);
          int subjectCharset = cursor.getInt(4);
          boolean isEmptySubject = TextUtils.isEmpty(messageSubject);
          // A non-empty subject is decoded with its stored charset through EncodedValue; an empty
          // or null one becomes "".
          if(!isEmptySubject) {
            org.ralvoto.messages.pdu.model.EncodedValue encodedSubject = new org.ralvoto.messages.pdu.model.EncodedValue(subjectCharset, org.ralvoto.messages.mms.pdu.PduStore.getBytes(messageSubject));
            messageSubject = encodedSubject.getString();
          } else {
            messageSubject = "";
          }

          long threadId = cursor.getLong(0);
          // MMS dates are stored in seconds, so multiplying by 1000 gives milliseconds; for
          // example 1000 becomes 1000000.
          long timeMillis = cursor.getLong(1) * 1000L;
          if(Log.isLoggable("Mms:app", 2)) {
            Log.d("Mms:app", "getMmsNewMessageNotificationInfo: count=" + cursor.getCount() + ", first addr = " + address + ", thread_id=" + threadId);
          }

          // Type 1 selects the MMS label in buildNotificationInfo when notice content is turned
          // off; the count is the number of unseen MMS rows.
          NotificationInfo info = buildNotificationInfo(address, messageSubject, context, threadId, timeMillis, cursor.getCount(), 1, null);


          threads.add(threadId);
          while(cursor.moveToNext()) {
            threads.add(cursor.getLong(0));
          }

          info.address = address;
          return info;
        }
      } finally {
        cursor.close();
      }

      return null;
    }
  }

  private static final DeliveryInfo getDeliveryReportInfo(Context context) {
    Cursor cursor = null;

    // Outgoing rows (type 2) with status 0 are read newest first; only the newest row's address is
    // formatted into the toast text.
    cursor = SqliteWrapper.query(context, context.getContentResolver(), EmessageContract.CONTENT_URI, deliveryReportProjection, "(type = 2 AND status = 0)", null, "date desc");
    if(cursor != null) {
          try {
              if (cursor.moveToFirst()) {
                  String address = cursor.getString(2);
                  return new DeliveryInfo(String.format(context.getString(R.string.em_delivery_toast_body), address));
              }
          } finally {
              cursor.close();
          }

          return null;
      }

      return null;
  }

  private static final NotificationInfo getSmsNewMessageNotificationInfo(Context context, Set threads, int count) {
    String fileName = null;
    // Selects unseen incoming rows (type 1) newest first; a null cursor yields null and the caller
    // counts 0.
    Cursor cursor = SqliteWrapper.query(context, context.getContentResolver(), EmessageContract.CONTENT_URI, smsInboxProjection, "(type = 1 AND seen = 0)", null, "date desc");
    if(cursor == null) {
      return null;
    } else {
      try {
        if(cursor.moveToFirst()) {
          String address = cursor.getString(2);
          String message = cursor.getString(4);
          long tid = cursor.getLong(0);
          long timestamp = cursor.getLong(1);
          int type = cursor.getInt(5);
          // The row's _id is read as the attachment id for the fingerprint lookup below.
          int attachmentId = cursor.getInt(6);
          int secretType = cursor.getInt(7);
          int privacy = cursor.getInt(8);
          int status = cursor.getInt(9);
          // count carries the notification type handed to buildNotificationInfo
          if(type == 1) {
            count = 2;
          } else if(type == 2 || type == 4 || type == 3) {
            count = 3;
            // When a fingerprint path exists, only its last segment is kept, e.g. "/a/b/photo.jpg"
            // becomes "photo.jpg", later shown by the type 3 branch of buildNotificationInfo.
            if(attachmentId != -1) {
              fileName = org.ralvoto.messages.provider.MessageStore.getInstance(context).getFingerprint((long)attachmentId);
            }

            if(!TextUtils.isEmpty(fileName)) {
              File file = new File(fileName);
              fileName = file.getName();
              count = 3;
            }
          } else if(type == 6) {
            count = 4;
          } else if(type == 5) {
            count = 5;
          } else if(type == 7) {
            // For type 7 the body is replaced by a bracketed label chosen by status 7, 11, 13, 15
            // or 18; any other status keeps the stored body.
            if(7 == status) {
              message = "[ " + context.getResources().getString(R.string.em_acc_notice_subject_friend_request) + " ]";
            } else if(11 == status) {
              message = "[ " + context.getResources().getString(R.string.em_acc_notice_subject_friend_request_allowed) + " ]";
            } else if(13 == status) {
              message = "[ " + context.getResources().getString(R.string.em_acc_notice_subject_friend_request_rejected) + " ]";
            } else if(15 == status) {
              message = "[ " + context.getResources().getString(R.string.em_acc_notice_subject_generic) + " ]";
            } else if(18 == status) {
              message = "[ " + context.getResources().getString(R.string.em_acc_notice_subject_new_gift) + " ]";
            }
          }

          if(Log.isLoggable("Mms:app", 2)) {
            Log.d("Mms:app", "getSmsNewMessageNotificationInfo: count=" + cursor.getCount() + ", first addr=" + address + ", thread_id=" + tid + " attchmentPath " + fileName);
          }

          // The timestamp goes through as stored, unlike the MMS path, which scales seconds to
          // milliseconds.
          NotificationInfo info = buildNotificationInfo(address, message, context, tid, timestamp, cursor.getCount(), count, fileName);


          threads.add(tid);
          while(cursor.moveToNext()) {
            threads.add(cursor.getLong(0));
          }

          // These fields are set after building, so info.type holds the raw emessage_type rather
          // than the mapped type passed above.
          info.secretType = secretType;
          info.type = type;
          info.privacy = privacy;
          info.address = address;
          return info;
        }
      } finally {
        cursor.close();
      }

      return null;
    }
  }

  private static final NotificationInfo buildNotificationInfo(String address, String body, Context context, long threadId, long timestamp, int count, int type, String imagePath) {
    // Clicking the notice opens the conversation for this thread id.
    Intent mainIntent = ComposeMessageActivity.createIntent(context, threadId);
    mainIntent.setFlags(872415232);
    Log.i("dd", "body  =" + body+" type "+type +" address "+address);


    String normalizedAddress = Conversation.normalizeAddress(address);
    // With a null message formatNotificationText gives only the bold "name: " prefix, which
    // becomes the title unless a service label replaces it below.
    String title =  formatNotificationText(context, normalizedAddress, null).toString();

    String description = MessageUtils.removeEmojiSpreadLink(body);

    // For type 4 a geo URI is replaced by the location template filled with the second element
    // that GeoLocator.parseGeoLocation returns.
    if (type == 4){
      if (GeoLocator.isGeoUri(description)){
          String loc = GeoLocator.parseGeoLocation(description)[1];
          description = context.getString(R.string.em_message_type_location_detail,loc);
      }
    }

    CharSequence messageDetails  = formatNotificationText(context, normalizedAddress, description);

    if (messageDetails != null &&  messageDetails.length() > 0 ) {
      // The text before the first colon is the sender part; when the address matches one of
      // MessageUtils2's service numbers or address prefixes it is replaced by a fixed label, and
      // the first match in this order wins.
      String [] details = messageDetails.toString().split(":");
      if(details.length > 1 ){
          String tmp = details[0];
          if (tmp.equals(MessageUtils2.robotNumber)|| tmp.startsWith(MessageUtils2.robotAddress)){
              details[0]  = context.getResources().getString(R.string.em_robot_andrew);
          }else if(normalizedAddress.equals(MessageUtils2.studioNumber)|| tmp.startsWith(MessageUtils2.adminAddress)){
              details[0] =  context.getResources().getString(R.string.ralvoto_studio);
          }else if(normalizedAddress.equals(MessageUtils2.notesNumber)||tmp.startsWith(MessageUtils2.notesAddress)){
              details[0] =  context.getResources().getString(R.string.em_my_notes);
          }else if(normalizedAddress.equals(MessageUtils2.diaryNumber)||tmp.startsWith(MessageUtils2.diaryAddress)){
              details[0] =  context.getResources().getString(R.string.em_my_diary);
          }else if(normalizedAddress.equals(MessageUtils2.cashesNumber) || tmp.startsWith(MessageUtils2.balanceAddress)){
              details[0] =  context.getResources().getString(R.string.em_my_cashes);
          }else if(normalizedAddress.startsWith(MessageUtils2.robotAddress)){
              details[0] =  context.getResources().getString(R.string.em_system);
          }else if(normalizedAddress.startsWith(MessageUtils2.noticeNumber) || normalizedAddress.startsWith(MessageUtils2.noticeAddress)){
              details[0] =  context.getResources().getString(R.string.em_title_acc_notices);
          }

          // The parts are rejoined with a colon after the first one only; the later parts are
          // appended directly after one another.
          StringBuffer sb = new StringBuffer();
          for (int i = 0;i < details.length ;i++){
              if(i == 0){
                  sb.append(details[i]).append(":");
              } else {
                  sb.append(details[i]);
              }
          }

          messageDetails = sb.toString();

      }

    }

    try{
        // The same service checks, tested only against normalizedAddress, set the title; an
        // exception in them leaves the title as the address with its colons removed.
        if (normalizedAddress.equals(MessageUtils2.robotNumber)|| normalizedAddress.startsWith(MessageUtils2.robotAddress)){
            title  = context.getResources().getString(R.string.em_robot_andrew) + ": ";
        }else if(normalizedAddress.equals(MessageUtils2.studioNumber)|| normalizedAddress.startsWith(MessageUtils2.adminAddress)){
            title =  context.getResources().getString(R.string.ralvoto_studio) + ": ";
        }else if(normalizedAddress.equals(MessageUtils2.notesNumber)||normalizedAddress.startsWith(MessageUtils2.notesAddress)){
            title =  context.getResources().getString(R.string.em_my_notes)  + ": ";
        }else if(normalizedAddress.equals(MessageUtils2.diaryNumber)||normalizedAddress.startsWith(MessageUtils2.diaryAddress)){
            title =  context.getResources().getString(R.string.em_my_diary)  + ": ";
        }else if(normalizedAddress.equals(MessageUtils2.cashesNumber) || normalizedAddress.startsWith(MessageUtils2.balanceAddress)){
            title =  context.getResources().getString(R.string.em_my_cashes)  + ": ";
        }else if(normalizedAddress.startsWith(MessageUtils2.robotAddress)){
            title =  context.getResources().getString(R.string.em_system) + ": ";
        }else if(normalizedAddress.startsWith(MessageUtils2.noticeNumber) || normalizedAddress.startsWith(MessageUtils2.noticeAddress)){
            title =  context.getResources().getString(R.string.em_title_acc_notices);
        }
    }catch (Exception e){
        title =  normalizedAddress.replace(":","");
    }

    // when false, the notification shows only the kind of message instead of its content
    boolean bPrivacyMode = context.getSharedPreferences("home_settings", 4).getBoolean("sms_notification", true);

    // When the home_settings flag is false, types 0 to 4 show only a generic label for the kind of
    // message, and the details become title plus that label.
    if(type == 0 && !bPrivacyMode ){
      description = context.getResources().getString(R.string.em_notificaiton_type_sms);
      messageDetails = title + description;
    } else if(type == 1 && !bPrivacyMode ){
      description = context.getResources().getString(R.string.em_notification_type_mms);
      messageDetails = title + description;
    } else if(type == 2 && !bPrivacyMode ){
      description = context.getResources().getString(R.string.em_notification_type_emessage);
      messageDetails = title + description;
    } else if(type == 3 && !bPrivacyMode ){
        description = context.getResources().getString(R.string.em_message_type_file);
        messageDetails = title + description;
    } else if(type == 4&& !bPrivacyMode ){
        description = context.getResources().getString(R.string.em_message_type_location);
        messageDetails = title + description;
    }

    // A description matching PgpHelper.PGP_PUBLIC_KEY is replaced by em_pgp_dec whatever the
    // privacy setting.
    if(!TextUtils.isEmpty(description)){
      if (PgpHelper.PGP_PUBLIC_KEY.matcher(description).find()){
          description  =  context.getApplicationContext().getResources().getString(R.string.em_pgp_dec) ;
          messageDetails = title + description;
      }
    }

   // Voice messages always show the voice label, with content shown or not.
   if (type == 5) {
      description  =  context.getResources().getString(R.string.em_message_type_voice);
          messageDetails = title + description;
   }

    // With content shown, type 3 fills the file-detail template with the file name, which is null
    // when no fingerprint was found.
    if(type == 3 && bPrivacyMode ){
      description = context.getResources().getString(R.string.em_message_type_file_detail, imagePath);
        messageDetails = title + description;
    }

    return new NotificationInfo(mainIntent, description, messageDetails, timestamp, title, count);
  }
    private static final NotificationInfo getRoomNewMessageNotificationInfo(Context context, Set threads, int count, long roomId, String mucJid) {
        ContentResolver resolver = context.getContentResolver();

        String name = "";
        // Same naming rule as blockingUpdateNewMessageIndicator: "zh-sys" and "en-sys" get the
        // localized default, others the stored room's jid or "".
        if (mucJid.startsWith("zh-sys") ){
            name = context.getResources().getString(R.string.em_acc_default_name_zh);
        } else if (mucJid.startsWith("en-sys")){
            name = context.getResources().getString(R.string.em_acc_default_name_en);
        }else {

            MessageStore mMessageStore = MessageStore.getInstance(context.getApplicationContext());

            ChatMessage chatMessage = mMessageStore.getChatRoomById(roomId);
            if(chatMessage != null){
                name = chatMessage.getJid();
            }
        }
        String DisplayName =  name ;

        // "limit 1" in the order clause keeps only the newest row, so cursor.getCount() and the
        // count passed on are at most 1.
        Cursor cursor = SqliteWrapper.query(context, resolver, RoomMessages.CONTENT_URI, RoomMessages.PROJECTION, "room_id = "+roomId, null, "send_date desc limit 1");
        if(cursor == null) {
            return null;
        } else {

            try {
                if(cursor.moveToFirst()) {
                    long threadId = cursor.getLong(2);
                    String body = cursor.getString(3);
                    int mimeType = cursor.getInt(4);

                    long msgId = cursor.getLong(6);

                    int typeAttach  = count;

                    // mimeType is mapped to buildRoomNotificationInfo's type: 0 gives 2 with the
                    // body summarized, 1 gives 3, 4 gives 4, 3 gives 5, 2 gives 1; any other value
                    // keeps count, which callers pass as 0.
                    if(0 == mimeType) {
                        typeAttach = 2;
                        body = AccHelper.getMessageSummary(context,-1,0,body);
                    } else if(1 == mimeType) {
                        typeAttach = 3;
                    } else if(4 == mimeType){
                        typeAttach = 4;
                    } else if(3 == mimeType){
                        typeAttach = 5;
                    } else if(2 == mimeType){
                        typeAttach = 1;
                    }
                    // roomId fills resolveSenderName's threadId parameter, where it is used for
                    // the message count lookup.
                    String sDisplayName = resolveSenderName(context,mucJid,roomId);

                    NotificationInfo info = buildRoomNotificationInfo(DisplayName, body, context, msgId
                            , cursor.getCount(), typeAttach, mucJid,sDisplayName,roomId,threadId,1);
                    threads.add(roomId);
                    // After building, info.type holds the raw mimeType rather than the mapped
                    // type.
                    info.type = mimeType;
                    return info;
                }
            } finally {
                cursor.close();
            }

            return null;
        }
    }

    private static final NotificationInfo getThreadNewMessageNotificationInfo(Context context, Set threads, int count, long roomId, String mucJid,long threadID) {
        ContentResolver resolver = context.getContentResolver();

        String name = "";
        if (mucJid.startsWith("zh-sys") ){
            name = context.getResources().getString(R.string.em_acc_default_name_zh);
        } else if (mucJid.startsWith("en-sys")){
            name = context.getResources().getString(R.string.em_acc_default_name_en);
        }else {

            MessageStore mMessageStore = MessageStore.getInstance(context.getApplicationContext());

            ChatMessage chatMessage = mMessageStore.getChatRoomById(roomId);
            if(chatMessage != null){
                name = chatMessage.getJid();
            }
        }
        String DisplayName =  name ;

        // Same steps as the room lookup, but keyed by thread id; only the newest row is read.
        Cursor cursor = SqliteWrapper.query(context, resolver, ThreadMessages.CONTENT_URI, ThreadMessages.MPROJECTION, "thread_id = "+threadID, null, "date desc limit 1");
        if(cursor == null) {
            return null;
        } else {

            try {
                if(cursor.moveToFirst()) {
                    String body = cursor.getString(3);
                    int mimeType = cursor.getInt(4);

                    // The message id here is read from column 7 of ThreadMessages.MPROJECTION,
                    // unlike column 6 in the room table.
                    long msgId = cursor.getLong(7);

                    int typeAttach  = count;

                    if(0 == mimeType) {
                        typeAttach = 2;
                        body = AccHelper.getMessageSummary(context,-1,0,body);
                    } else if(1 == mimeType) {
                        typeAttach = 3;
                    } else if(4 == mimeType){
                        typeAttach = 4;
                    } else if(3 == mimeType){
                        typeAttach = 5;
                    } else if(2 == mimeType){
                        typeAttach = 1;
                    }
                    String sDisplayName = resolveSenderName(context,mucJid,roomId);

                    // message_id -1 becomes the "contact_id" extra, and mimeType 0 selects the
                    // private-message template.
                    NotificationInfo info = buildRoomNotificationInfo(DisplayName, body, context, msgId
                            , cursor.getCount(), typeAttach, mucJid,sDisplayName,roomId,-1,0);
                    threads.add(roomId);
                    info.type = mimeType;
                    return info;
                }
            } finally {
                cursor.close();
            }

            return null;
        }
    }

    private static String resolveSenderName(Context context,String mucJid,long threadId){
        String sDisplayName = null;
        IXMPPScript xmppScript =  MmsApp.getXmppScript();
        try {
            // When logged in, the nickname comes from the XMPP service; otherwise
            // XmppUtils.submitDavInfo is called with this room's message count.
            if (xmppScript != null && xmppScript.isLoggedIn()) {
                sDisplayName = xmppScript.getRoomNickname(mucJid);
            } else {
                int messageTotal = MessageUtils.getContactMessageCount(context,mucJid,threadId) ;

                sDisplayName = XmppUtils.submitDavInfo(context, null, messageTotal);
            }

        } catch (RemoteException e) {
            // A RemoteException leaves the name null, and null is what goes into the
            // "xmpp_muc_nickname" extra.
            e.printStackTrace();
        }
        return sDisplayName;
    }

    private static final NotificationInfo buildRoomNotificationInfo(String DisplayName,String body,  Context context,long msgId, int count, int type, String mucJid,String sDisplayName, long room_id,long message_id,int mimeType) {

        NotificationInfo info = null;
        // An empty jid returns null, which addNotificationInfo counts as 0.
        if(TextUtils.isEmpty(mucJid)) {
            return null;
        }
        Intent mainIntent = new Intent();
        mainIntent.setClass(context, AutoJoinAccActivity.class);
        mainIntent.setFlags(268435456);
        mainIntent.putExtra("xmpp_mucroom", mucJid);
        mainIntent.putExtra("xmpp_muc_nickname", sDisplayName);
        mainIntent.putExtra("room_id", room_id);
        mainIntent.putExtra("contact_id", message_id);
        // The "entry" extra picks the screen AutoJoinAccActivity is told to open: system rooms get
        // one value, every other room another.
        if (mucJid.startsWith("zh-sys") || mucJid.startsWith("en-sys")){
            mainIntent.putExtra("entry", "CloudSettingActivity");
        } else {
            mainIntent.putExtra("entry", "GlobalVillageActivity");
        }
        // setFlags replaces rather than adds, so only this value is in effect when the intent is
        // sent.
        mainIntent.setFlags(872415232);

      if (DebugLog.enabled){
          Log.i("notify_dbg", "getRoomMessageNotificationInfo "+1 +" " + body);

      }

      // An encoded attachment body has its first character dropped before display; a failure only
      // prints the trace and keeps the body.
      if (AttachmentCodec.isEncodedAttachment(body)){
          try{
              Log.i("notify_dbg", "lenght  1 long lenght " + body.length());

              body  = body.substring(1,body.length());

              if (DebugLog.enabled){
                  Log.i("notify_dbg", "getRoomMessageNotificationInfo "+2 +" " + body);

              }

          }catch (Exception e){
              e.printStackTrace();
          }
      }

      String mesageBody = MessageUtils.removeEmojiSpreadLink(body);
      // notifiTi starts equal to title; the type branches below turn it into two lines.
      String notifiTi = context.getResources().getString(R.string.em_acc_list_title,  DisplayName);
      String title = context.getResources().getString(R.string.em_acc_list_title,  DisplayName);
      // The template is chosen by mimeType: 0 private, 5 revelation, any other public.
      int id = R.string.em_acc_notif_new_public_msg;
      if(mimeType ==0){
          id = R.string.em_acc_notif_new_private_msg ;
      }else if(mimeType == 1){
          id = R.string.em_acc_notif_new_public_msg ;
      }else if(mimeType == 5){
          id = R.string.em_acc_notif_new_revelation ;
      }else {
          id = R.string.em_acc_notif_new_public_msg;
      }

     // The type picks the label put into the template: 1 file, 4 location, 5 voice, 3 picture,
     // while 2 puts the body itself; any other type keeps the raw body and a title-only notifiTi.
     if (type == 1) {
         String typeName = context.getResources().getString(R.string.em_message_type_file);
         mesageBody = context.getResources().getString(id,typeName);
         if(mimeType == 5) {
             AttachmentCodec.stripPrefix(mesageBody, "\ufde1");
         }
          // The details read as the title, a line break, then the filled template.
          notifiTi = title + "\n" + mesageBody;
      } else if(type == 4) {
          String typeName = context.getResources().getString(R.string.em_message_type_location);
          mesageBody = context.getResources().getString(id,typeName);
          if(mimeType == 5) {
              AttachmentCodec.stripPrefix(mesageBody, "\ufde1");
          }
          notifiTi = title + "\n" + mesageBody;
      } else if(type == 5) {
          String typeName = context.getResources().getString(R.string.em_message_type_voice);
          mesageBody = context.getResources().getString(id,typeName);
          if(mimeType == 5) {
              AttachmentCodec.stripPrefix(mesageBody, "\ufde1");
          }
          notifiTi = title + "\n" + mesageBody;
      } else if(type == 3) {
          String typeName = context.getResources().getString(R.string.em_message_type_picture);
          mesageBody = context.getResources().getString(id,typeName);
          if(mimeType == 5) {
              AttachmentCodec.stripPrefix(mesageBody, "\ufde1");
          }
          notifiTi = title + "\n" + mesageBody;
      } else if(type == 2) {
          mesageBody = context.getResources().getString(id,mesageBody);
          if(mimeType == 5) {
              AttachmentCodec.stripPrefix(mesageBody, "\ufde1");
          }
          notifiTi = title + "\n" + mesageBody;
      }

        // The count comes from the caller: the cursor count or, for the mimeType 5 path, the fixed
        // 1.
        info = new NotificationInfo(mainIntent, mesageBody, notifiTi, msgId, title, count);
        return info;
    }

  /** The intent comes from the send-failure notification (undelivered_flag). */
  public static boolean isFailedToDeliver(Intent intent) {
    return intent != null && intent.getBooleanExtra("undelivered_flag", false);
  }

  /** The intent comes from the download-failure notification (failed_download_flag). */
  public static boolean isFailedToDownload(Intent intent) {
    return intent != null && intent.getBooleanExtra("failed_download_flag", false);
  }

  public static void cancelNotification(Context context, int notificationId) {
      // Ids in use are 123 for new messages, 789 for send failures and 531 for download failures.
      Log.i("notify_dbg", "notificationId "+notificationId);
    NotificationManager nm = (NotificationManager)context.getSystemService("notification");
    nm.cancel(notificationId);
  }

  private static CharSequence formatNotificationText(Context context, String address, String message) {
      String contactName = "";
      // Addresses with "@" become the contact name found by email when there is one; phone numbers
      // use Contact, falling back to findContactNameByNumber when that throws.
      if (address == null) {
          address = "";
      } else if(address.contains("@")) {
              String displayName = ContactHelper.getDisplayNameByEmail(context, address);
              if(!TextUtils.isEmpty(displayName)) {
                   address = displayName;
              }
         }else if(MmsAllUris.isPhoneNumber(address)) {
          try {
              Contact contact = Contact.getContact(address, true);
              address = contact.getDisplayName();
          } catch (Exception e) {
              try {
                  contactName = MessageUtils.findContactNameByNumber(context, address);
              } catch (Exception ignored) {
                  // lookup failed; contactName keeps its empty default
              }

              if(contactName != null) {
                  address = contactName;
              }
          }
      } else {
          // Any other address becomes the empty contactName, so the text starts with ": ".
          address = contactName;
      }

      // Line breaks become spaces so the notice text stays on one line.
      StringBuilder buf = new StringBuilder(address == null?"":address.replace('\n', ' ').replace('\r', ' '));
      buf.append(':').append(' ');
      // offset marks the end of "name: " for the bold span; for example a name "Ann" gives offset
      // 5.
      int offset = buf.length();
      if(!TextUtils.isEmpty((CharSequence)null)) {
          buf.append(((String)null).replace('\n', ' ').replace('\r', ' '));
          buf.append(' ');
      }

      if(!TextUtils.isEmpty(message)) {
          buf.append(message.replace('\n', ' ').replace('\r', ' '));
      }

      SpannableString spanText = new SpannableString(buf.toString());
      // Only the name and its separator are bold; the message after them keeps normal weight.
      spanText.setSpan(new StyleSpan(Typeface.BOLD), 0, offset, 33);
      return spanText;
  }

  public static void notifyDownloadFailed(Context context, long threadId) {
    // Download failures keep the caller's thread id when a single message failed; more than one
    // replaces it.
    updateFailedNotification(context, true, threadId, false);
  }

    public static void notifySendFailed(Context context) {
        // Send failures start from thread 0; updateFailedNotification takes the real thread id
        // from the undelivered rows.
        updateFailedNotification(context, false, 0L, true);
    }

  private static void updateFailedNotification(Context context, boolean isDownload, long threadId, boolean isPlaySound) {
    NotificationManager nm = (NotificationManager)context.getSystemService("notification");
    // A one-element array receives the first undelivered thread id from getUndeliveredCount.
    long[] msgThreadId = new long[]{0L};
    int totalFailedCount = getUndeliveredCount(context, msgThreadId);
    Notification notification = new Notification();
    String title = null;
    String description = null;
    Intent failedIntent = null;
    // With more than one failure a summary is built that opens RalvotoMessage rather than a single
    // conversation.
    if(totalFailedCount > 1) {
      description = context.getString(R.string.em_notification_failed_multiple, new Object[]{Integer.toString(totalFailedCount)});
      title = context.getString(R.string.em_notification_failed_multiple_title);
      failedIntent = new Intent(context, RalvotoMessage.class);
      threadId = msgThreadId[0]; // not 0, so the notice is posted, not cancelled
    } else {
            if (isDownload) {
                title = context.getString(R.string.em_message_download_failed_title);
            } else {
                title = context.getString(R.string.em_message_send_failed_title);
            }

      description = context.getString(R.string.em_message_failed_body);
      failedIntent = new Intent(context, ComposeMessageActivity.class);
            if (isDownload) {
                failedIntent.putExtra("failed_download_flag", true);
            } else {
                // For send failures the thread comes from the undelivered rows, so with none it is
                // 0 and the notice is cancelled below rather than posted.
                threadId = (msgThreadId[0] == 0L) ? 0L : msgThreadId[0];
                failedIntent.putExtra("undelivered_flag", true);
            }

            failedIntent.putExtra("thread_id", threadId);
    }

    failedIntent.setFlags(335544320);
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, failedIntent, 134217728);
    notification.icon = R.drawable.icon;
    notification.tickerText = title;
    notification.setLatestEventInfo(context, title, description, pendingIntent);
    if(isPlaySound) {
      notification.sound = null;
    }
    // No defaults bits and no sound are set, so on API 26 and later this uses channel "messages 0
    // null".
    notification = inChannel(context, notification);

    // Download and send failures use separate ids, so both can show at once; a thread id of 0
    // cancels instead of posting.
    if (isDownload) {
      if (threadId != 0L) {
        nm.notify(531, notification);
      } else {
        nm.cancel(531);
      }
    } else if(threadId != 0L) {
      nm.notify(789, notification);
    } else {
      nm.cancel(789);
    }
  }

  private static int getUndeliveredCount(Context context, long[] receiveThreadId) {
    // Counts unread undelivered rows; a null cursor counts 0.
    Cursor undeliveredCursor = SqliteWrapper.query(context, context.getContentResolver(), UNDELIVERED_URI, new String[]{"thread_id"}, "read=0", null, null);
    if(undeliveredCursor == null) {
      return 0;
    } else {
      int count;
      try {
        count = undeliveredCursor.getCount();
        // Element 0 gets the first row's thread id; element 1 is filled only when the array has
        // room for it, e.g. threads 5,5,5 give 5 while 5,5,8 give 0.
        if(receiveThreadId != null && undeliveredCursor.moveToFirst()) {
          receiveThreadId[0] = undeliveredCursor.getLong(0);
          if(receiveThreadId.length >= 2) {
            // stays the first thread id only if every undelivered message belongs to it
            long firstThreadId = receiveThreadId[0];

            while(undeliveredCursor.moveToNext()) {
              if(undeliveredCursor.getLong(0) != firstThreadId) {
                firstThreadId = 0L;
                break;
              }
            }

          receiveThreadId[1] = firstThreadId;
          }
        }
        } finally {
        undeliveredCursor.close();
      }

      // The count covers every unread undelivered row, whichever array is passed.
      return count;
    }
  }

  public static void updateUndeliveredNotification(Context context) {
    // A null array only asks for the count; updateFailedNotification then reads the thread itself.
    int totalCount = getUndeliveredCount(context, null);
    if(totalCount > 0) {
      updateFailedNotification(context, false, 0L, false);
    } else {
      cancelNotification(context, 789);
    }

  }

  public static void clearUndeliveredNotification(Context context, long threadId) {
    long[] recThreadIds = new long[]{0L, 0L};
    int totalCount = getUndeliveredCount(context, recThreadIds);
    // The notice is cancelled only when every undelivered message is in this thread, e.g. threadId
    // 5 with rows all in 5; rows spread over 5 and 8 leave it up.
    if(totalCount > 0 && recThreadIds[0] == threadId && recThreadIds[1]!= 0) {
      cancelNotification(context, 789);
    }

  }

  public static void updateNotDownloadedNotification(Context context) {
    // Counts MMS notification rows with m_type 130 and st 135; this method only cancels id 531
    // when none remain and never posts.
    Cursor mmsCursor = SqliteWrapper.query(context, context.getContentResolver(), MmsNotificationUris.CONTENT_URI, (String[])null, "m_type=" + String.valueOf(130) + " AND " + "st" + "=" + String.valueOf(135), (String[])null, (String)null);
    int count;
    if(mmsCursor == null) {
      count = 0;
    } else {
      count = mmsCursor.getCount();
      mmsCursor.close();
    }

    if(count <= 0) {
      cancelNotification(context, 531);
    }

  }

  public static boolean isUndeliveredIntent(Intent intent) {
    // Same check as isFailedToDeliver.
    return intent == null?false:intent.getBooleanExtra("undelivered_flag", false);
  }

  public static boolean isFailedDownloadIntent(Intent intent) {
    // Same check as isFailedToDownload.
    return intent == null?false:intent.getBooleanExtra("failed_download_flag", false);
  }

  public static synchronized void playVibrate(Context context){
      // Vibrates only when SMS vibration is on and the night window is not in effect; synchronized
      // on the class, so concurrent callers take turns.
      if (MessageUtils2.isSmsVibrate(context) && !isNightSilent(context)){
          Log.i("notify_dbg","playVibrate ");
          long[] pattern = { 100, 10, 100, 200 }; // OFF/ON/OFF/ON...
          Vibrator	mVibrator = (Vibrator)context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
          // The pattern starts with a delay: wait 100 ms, vibrate 10, wait 100, vibrate 200; -1
          // plays it once without repeating.
          mVibrator.vibrate(pattern, -1);
      }
  }
    

    static boolean isNightSilent(Context ctx){
        // Initialized before reading the option, so getBooleanOption works on first use.
        MessageStatusWriter.initialize();
        boolean isEnableNightSilent = MessageStatusWriter.getBooleanOption(ctx,"night_silent_option_key");

        boolean isSilentModel = MessageUtils2.isSmsSilent(ctx);

        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        Log.i("notify_dbg","isNightSilent " +" silent "+ isSilentModel +  " night "+ isEnableNightSilent+ " hour "+ hour);

        // With SMS silent mode on, the night window is not consulted and the result is false.
        if (isSilentModel)
            return false;

        // The window covers hour 22 through hour 6; for example hour 23 or 3 gives true, hour 7
        // gives false.
        if (isEnableNightSilent && (hour >= 22 || hour < 7)){
            return true;
        }

        return false;

    }

    /**
     * The user cleared the notification: the unseen inbox messages count as seen.
     */
    public static final class OnDeletedReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ContentValues values = new ContentValues(1);
            values.put("seen", Integer.valueOf(1));
            // These selections mirror the unseen queries that build the notice, so the next
            // refresh finds nothing to show.
            context.getContentResolver().update(EmessageContract.CONTENT_URI, values, "seen = 0 AND type = 1", null);
            context.getContentResolver().update(MmsAllUris.CONTENT_URI, values, "seen = 0 AND msg_box = 1", null);
        }
    }
}
