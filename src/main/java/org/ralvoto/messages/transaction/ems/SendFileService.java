/*
 * Runs the sending side of file messages as an Android service: it turns XMPP result intents into
 * database status updates, delayed handler messages and, where allowed, SMS fallbacks. Each start
 * command hands its intent to SendFileHandler as message 10. When a file upload reports success,
 * sendEmsOrSms builds a text telling the recipient about the file. That text is then sent over
 * XMPP through executeSendEmsToNotifDownload, sent as SMS, stored locally, or deferred to a
 * background id lookup. The pending emessage id list and the map from database id to emessage id
 * come from MmsApp statics, so they are shared with other code.
 */
package org.ralvoto.messages.transaction.ems;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.ralvoto.common.account.AccountHelper;
import mobi.ralvoto.dialog.DialogUtil;
import org.ralvoto.messages.MessageActivity;
import org.ralvoto.messages.MessageSoundPlayer;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.provider.ContactInfo;
import org.ralvoto.messages.provider.ContactLookup;
import org.ralvoto.messages.provider.ConversationUris;
import org.ralvoto.messages.provider.EmessageContract;
import org.ralvoto.messages.provider.ExpandedMessageUris;
import org.ralvoto.messages.provider.MessageStore;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.FileTransferStatus;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

/**
 * Binding yields no interface because onBind returns null; work arrives through onStartCommand
 * intents and direct calls on the instance.
 */
public class SendFileService extends Service{

	/**
	 * Used only when a file transfer reports FT_ERROR, to convert the online send into an offline
	 * one.
	 */
	public EmsFileSender offlineNotifier;
	/**
	 * Emessage ids sent over XMPP that still await a report; an id is added on a successful text
	 * send result and removed on an error, receipt or displayed report.
	 */
	List pendingEids;
	/**
	 * Keys are database ids of file-notification messages sent by executeSendEmsToNotifDownload;
	 * each value is "" until the send result supplies the emessage id. An entry is dropped by
	 * findDbIdByEid or sendSmsTellDownloadFile.
	 */
	private SparseArray sendingDbIds;
	SendFileHandler handler;
	Context context;
	SendEmsDao store;
	
	@Override
	public IBinder onBind(Intent arg0) {
		context = this.getApplicationContext();
		return null;
	}
	
	@Override
	public void onCreate() {
		if( DebugLog.enabled )logDebug("SendFileService.onCreate","===================================");
		super.onCreate();
		context = this.getApplicationContext();
		
		// Both collections are fetched again in onStartCommand, so later commands use whatever
		// instances MmsApp holds at that time.
		pendingEids = MmsApp.pendingList;
		sendingDbIds = MmsApp.sparseCache;
		
		offlineNotifier = new EmsFileSender(context);
		store = new SendEmsDao(context);
		// Created once per service instance; onStartCommand and the result paths below all post to
		// it.
		handler = new SendFileHandler(this);
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if( DebugLog.enabled )logDebug("SendFileService.onStartCommand","===================================");
		context = this.getApplicationContext();
		pendingEids = MmsApp.pendingList;
		sendingDbIds = MmsApp.sparseCache;
		// The intent is not processed here: it travels as message 10 and reaches the handler 100
		// ms later, so onStartCommand returns at once.
		Message msg = handler.obtainMessage(10);
		msg.obj = intent;
		handler.sendMessageDelayed(msg, 100);
		// Returns the default start mode of Service rather than choosing one.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Wraps a recipient in a message 18 for the handler.
	 */
	private void postRecipient(EmsRecipient recipient) {
		Message msg = new Message();
		msg.obj = recipient;
		msg.what = 18;
		handler.sendMessage(msg);
	}
	
	/**
	 * Bundles the recipient and its lookup result in a map under the keys "data" and "result",
	 * sent as message 19.
	 */
	void postLookupResult(EmsRecipient recipient, MapResult result) {
		Map<String, Object> map = new HashMap<>();
		Message msg = handler.obtainMessage(19);
		map.put("data", recipient);
		map.put("result", result);
		msg.obj = map;
		msg.sendToTarget();
	}
	
	/**
	 * Falls back to SMS for a file-notification message. The dbid is dropped from sendingDbIds
	 * first, even when it is not positive. An unusable address, missing SMS capability or a body
	 * refused by isPlainSmsAllowed marks the row with markSpecialType. An encrypted or secret row
	 * is left as it is. Otherwise the body goes out as SMS and the row is deleted.
	 */
	void sendSmsTellDownloadFile(int dbid) {
		sendingDbIds.remove(dbid);
		if( dbid <= 0 ){
			if( DebugLog.enabled )logDebug("sendSmsTellDownloadFile","dbid="+dbid+" return");
			return;
		}
		
		String text = null;
		String destAddress = null;
		long threadId = 0;
		String subject = null;
		int privacyType = 0;
		int privacy = 0;
		try {
			// The indices 0 to 6 read below follow this projection order.
			Cursor cursor = context.getContentResolver().query(
					EmessageContract.CONTENT_URI,
					new String[] { "body","subject",
							"emessage_type",
							"address", "thread_id",
							"secret_type","privacy"},
					"_id = ?",
					new String[] { String.valueOf(dbid) }, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					text = cursor.getString(0);
					subject = cursor.getString(1);
					destAddress = cursor.getString(3);
					threadId = cursor.getLong(4);
					
					if( DebugLog.enabled )logDebug("sendSmsTellDownloadFile","dbid="+dbid+" text="+text+" address="+destAddress+" threadId="+threadId);
					
					privacyType = cursor.getInt(5);
					privacy = cursor.getInt(6);
					
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (MessageUtils.isEmptyOrZeroPrefix(destAddress)
				|| !MessageUtils2.hasSmsCapability(context) || !PgpKeyLookup.isPlainSmsAllowed(subject, text)) {
			if( DebugLog.enabled )logDebug("sendSmsTellDownloadFile","TextUtils.isEmpty(text) return");
			MessageStore.getInstance(context).markSpecialType(dbid);
			return;
		}

		// Secret or encrypted content is not sent as plain SMS here; the row is neither marked nor
		// deleted.
		if(isEncryptedOrSecret(privacyType)) {
			return;
		}

	
		sendOfflineFile(destAddress, text, threadId, privacy);
		 
		// The emessage row is removed only once the text has been handed to the SMS path.
		MessageStore.getInstance(context).deleteMessage(dbid);
	}
	
	/**
	 * Every SMS fallback in this class goes through this wrapper to PgpKeyLookup.sendEmsText.
	 */
	void sendOfflineFile(String address, String text, long threadId, int privacy){
		PgpKeyLookup.sendEmsText(context, address, text, threadId, privacy);
	}
	
	/**
	 * True when EmessageContract counts the value as secret or as encrypted; it vetoes each
	 * plain-SMS fallback in this class.
	 */
	static boolean isEncryptedOrSecret(int secretType) {
		return EmessageContract.isSecretType(secretType) || EmessageContract.isEncryptedType(secretType);
	}

	/**
	 * Called after a successful upload with the file URL as emi. Returns false when emi is empty,
	 * or when the expanded row for dbid is missing or its user_status is not 1. Every other path
	 * returns true, whether a notification was sent, stored, deferred to a lookup thread or
	 * skipped.
	 */
	private boolean sendEmsOrSms(int dbid, String emi, String number, String nickName) {
		if(TextUtils.isEmpty(emi))
			return false;
		
		boolean isFileMessage = false;
		String fileStr = null;
		long threadId = 0;
		int secretType = 0;
		Cursor cursor = null;
		long fileSize = 0;
		 
		cursor =  context
				.getContentResolver()
				.query(ExpandedMessageUris.CONTENT_URI,
						null, "sms_id = ? ",
						new String[] { String.valueOf(dbid) }, null);
		
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				
				int userStatus = cursor.getInt(cursor.getColumnIndex("user_status"));
				isFileMessage = userStatus == 1 ? true :false;
				fileStr = cursor.getString(cursor.getColumnIndex("file_name"));
				fileSize = cursor.getLong(cursor.getColumnIndex("size"));
			}
			cursor.close();
		}
		
		if(!isFileMessage)
			return false;
		
		cursor =  context
				.getContentResolver()
				.query(EmessageContract.CONTENT_URI,
						null, "_id = ? ",
						new String[] { String.valueOf(dbid) }, null);
		
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				threadId = cursor.getLong(cursor
						.getColumnIndex("thread_id"));
				secretType = cursor.getInt(cursor.getColumnIndex("secret_type"));
			}
			cursor.close();
		}
		
		if (DebugLog.enabled)logDebug("sendEmsOrSmsTellDownload","threadId="+threadId+" targetNumOrEid="+number);
		
		// clear the encrypted bit of the secret type
		if(EmessageContract.isEncryptedType(secretType)){
				// XOR toggles the value 4, so 5 becomes 1 but 1 would become 5; that is why the
				// toggle sits behind the check.
				secretType = secretType ^ 4;
		}
		
		String notification = null;
		// A getMessageType of 5 selects em_offline_voice_file_notification_sms, and any other
		// value selects em_offline_file_notification_sms. Both are formatted with the file name,
		// the formatted size and emi.
		int resDisplayId = MessageUtils.getMessageType(fileStr) == 5 ?
				R.string.em_offline_voice_file_notification_sms : R.string.em_offline_file_notification_sms;
		
		File sendFile = new File(fileStr);
		String fileName = sendFile.getName();
		String fileSizeString = MessageUtils.formatFileSize(fileSize);
		notification = context.getApplicationContext().getString(
				resDisplayId,
				fileName, fileSizeString,emi);
		
		// The notification text, thread and adjusted secret type travel on the recipient to
		// whichever sender below is chosen.
		EmsRecipient recipient = new EmsRecipient( context, number, null, notification, threadId, secretType);
		recipient.displayName = nickName;//add nickName
		if(!MessageUtils.isEmailAddress(number)){
			String preNumber = recipient.normalizedNumber;

			// A normalized number of seven characters or fewer gets no notification at all, yet
			// the method still reports true.
			if( preNumber.length() <=7 ){
				if( DebugLog.enabled )logDebug("sendEmsOrSmsTellDownload","preNumber.length() <= 7 preNumber="+preNumber+" isOfflineFile=true return");
				return true;
			}
			// For phone numbers, a missing contact with a new, valid number starts an id lookup
			// thread. A missing contact otherwise sends SMS or stores a record. An expired contact
			// also starts the lookup, and a current contact supplies the XMPP ids directly.
			ContactInfo userInfo = ContactLookup.findContact(context, preNumber);
			if( userInfo == null ){
				if( !MessageStore.getInstance(context).isRecentNumber(preNumber) && MessageUtils.isValidPhone(preNumber) ){
					if( DebugLog.enabled )logDebug("sendEmsOrSmsTellDownload","haveNoUserNumber(preNumber)=false preNumber="+preNumber);
					startDownloadThread(recipient);
					return true;
				}
				if( DebugLog.enabled )logDebug("sendEmsOrSmsTellDownload","haveNoUserNumber(preNumber)=true preNumber="+preNumber);
				//当启用加密后，离线文件不走短信
				if( MessageUtils2.hasSmsCapability(context) && !isEncryptedOrSecret(secretType) && !MessageUtils.isEmptyOrZeroPrefix(preNumber) && PgpKeyLookup.isPlainSmsAllowed(null, notification) ){
					sendOfflineFile(number,notification,threadId,secretType);
				}
				else {
					// Without an allowed SMS route, the notification is only written locally
					// through insertEmessageRecord.
					store.insertEmessageRecord(threadId, number, notification, "",
							"", number, true, 1, secretType);
				}
				return true;
			}
			if( DebugLog.enabled )logDebug("sendEmsOrSmsTellDownload","userInfo.isExpired()="+userInfo.isExpired());
			if( userInfo.isExpired() ){
				startDownloadThread(recipient);
				return true;
			}
			recipient.targetEid = userInfo.getEid();
			recipient.targetJid = userInfo.getJid();
			recipient.targetCid = userInfo.getCid();
		}else{
			// Email addresses skip the contact lookup, use the address itself as the target eid
			// and set retryPending.
			recipient.retryPending = true;
			recipient.targetEid = number;
		}

		executeSendEmsToNotifDownload(recipient);
		
		return true;
	
	}
	
	/**
	 * Sends the notification over XMPP to recipient.targetJid. The database row stores the plain
	 * recipient.text, while the sent text may be encrypted, prefixed with a flag code and followed
	 * by the nickname. The new dbid goes into sendingDbIds with "" so that its later send result,
	 * error or receipt is recognised as a file notification.
	 */
	void executeSendEmsToNotifDownload( EmsRecipient recipient ){
		recipient.initTargetJid();
		String eid,toXmppAccountId;
		eid = toXmppAccountId = recipient.targetJid;
		
		String text = recipient.text ;
		String nickName = recipient.displayName;
		boolean isBurn = EmessageContract.isBurnFlag(recipient.privacyType);
		boolean isSecret = EmessageContract.isSecretFlag(recipient.privacyType);
		boolean isSilent = EmessageContract.isSilentFlag(recipient.privacyType);
		boolean mEncrypted;
		// Secret and burn are handled alike: the text is encrypted with the default key and gets
		// the spread link, and the nickname line below is suppressed.
		if(isSecret) {
			text = XmppUtils.encryptWithDefaultKey(recipient.text);
			text = MessageUtils.appendPrivacySpreadLink(context,text);
			mEncrypted = true;
		} else if(isBurn) {
			text = XmppUtils.encryptWithDefaultKey(recipient.text);
			text = MessageUtils.appendPrivacySpreadLink(context,text);
			mEncrypted = true;
		} else {
			mEncrypted = false;
		}

		int dbid = store.insertEmessage(recipient.threadId, recipient.normalizedNumber, recipient.text, null, "", recipient.targetEid, recipient.privacyType);
		
		// The "" placeholder is replaced by the emessage id when XMPP_EMTYPE_RESULT_SENDTEXT
		// arrives for this dbid.
		sendingDbIds.put(dbid, "");
		if( DebugLog.enabled )logDebug("executeSendEMSToNotifDownloadFile","@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@"
				+" MmsApp.getXmppScript().sendMessage() text="+text+" dbid="+dbid+" targetJid="+eid+"\n@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
		// The flag code is put in front of non-empty text only; its first code point holds the
		// option bits that the debug log decodes.
		String flagCode = MessageStore.buildFlagCode(false, isSecret, isSilent, isBurn);
		if (!TextUtils.isEmpty(flagCode)) {
			if (null != text && !text.isEmpty())
				text = flagCode + text;
			if (DebugLog.enabled) {
				int code = flagCode.codePointAt(0);
				logDebug("sendEmsText", " code : "
						+ Integer.toString(code, 16)
						+ " isTxtEncrypted  : "
						+ MessageStore.isOptionOne(code)
						+ " isTxtSecert : "
						+ MessageStore.isOptionTwo(code)
						+ " isTxtSlient : "
						+ MessageStore.isOptionFour(code)
						+ " isTxtBurn : "
						+ MessageStore.isOptionEight(code));
			}
		}
		try{
			// The nickname goes on its own line, only for unencrypted text; for example, "hello"
			// with nickname "nick" becomes "hello\nnick".
			if (!TextUtils.isEmpty(nickName)&&!mEncrypted) {
				StringBuilder sb = new StringBuilder();
				sb.append(text).append("\n").append(nickName);
				text = sb.toString();
			}
			// A thrown exception is swallowed and logged only when DebugLog.enabled is set, which
			// leaves the dbid in sendingDbIds with its "" value.
			MmsApp.getXmppScript().sendMessage(toXmppAccountId, text, dbid, null, false);
		}catch(Exception e){
			if( DebugLog.enabled )logDebug("sendMessageToNotifDownloadFile","Exception e="+e.getMessage());
		}
	}
	
	/**
	 * Starts TargetEidLookupTask on a new thread with the caller's account id, the stored XMPP
	 * credentials, the normalized number and the recipient; missing credentials are passed as
	 * empty strings.
	 */
	private void startDownloadThread( EmsRecipient recipient ){
		String srcAccountId = AccountHelper.getAccountId(context);
		final String destNumber = recipient.normalizedNumber;
		String account,password;
		
		String[] xmppAccount = MessageUtils2.getAccountCredentials(context);
		if( xmppAccount != null ){
			// getAccountCredentials supplies the account at index 0 and the password at index 1.
			password = xmppAccount[1];
			account = xmppAccount[0];
		}else{
			password = "";
			account = "";
		}
		Thread downloadThread = new Thread(new TargetEidLookupTask(this,srcAccountId,account,destNumber,
				password,recipient));

		downloadThread.start();
	}

	/**
	 * Dispatches one XMPP result intent by its xmpp_type extra, and any type without a case is
	 * ignored. A missing xmpp_dbid reads as -1.
	 */
	public final void handleXmppIntent(android.content.Intent intent)   {
		 
		int xmppIntentType = intent.getIntExtra("xmpp_type", 0);
		int dbid = intent.getIntExtra("xmpp_dbid", -1);
		String eMessageId = intent.getStringExtra("xmpp_eid");
		
		int result;
		switch( xmppIntentType ){
		case 4:{// XMPP_EMTYPE_ERROR
			if( eMessageId != null ){
				// An error for a tracked file notification goes straight to the SMS fallback;
				// findDbIdByEid also removes its map entry.
				if( isTrackedEid(eMessageId) ){
					logDebug("XMPPReceiver","XMPP_EMTYPE_ERROR dbid="+dbid+" mId="+eMessageId);
					sendSmsTellDownloadFile(findDbIdByEid(eMessageId));
					break;
				}
				if( DebugLog.enabled )logDebug("XMPPReceiver","XMPP_EMTYPE_ERROR dbid="+dbid+" mId="+eMessageId);
				// For other messages, this cancels any queued message 16, records the error time
				// in MessageSoundPlayer.errorTimestamps and stops treating the id as pending.
				handler.removeMessages( 16 );
				MessageSoundPlayer.errorTimestamps.put(eMessageId,System.currentTimeMillis());
				pendingEids.remove(eMessageId);
				if( MessageUtils2.isSendAsSms(context) && MessageUtils2.hasSmsCapability(context) ){
					String body = null;
					String subject = null;
					String number = null;
					long threadId = 0;
					int secretType = 0 ;
					int privacy = 0;
					Cursor cursor = null;
					try{
						cursor = context.getContentResolver().query(EmessageContract.CONTENT_URI, new String[] {"body","subject","address","thread_id","secret_type","privacy"},
								"emessage_id = ?", new String[] { String.valueOf(eMessageId)},null);
						if( cursor != null && cursor.moveToFirst() ){
							body = cursor.getString(0);
							subject = cursor.getString(1);
							number = cursor.getString(2);
							threadId = cursor.getLong(3);
							secretType = cursor.getInt(4);
							privacy = cursor.getInt(5);
						}
					}catch(Exception e){
						e.printStackTrace();
						privacy = 0;
					}finally{
						if( cursor != null ){
							cursor.close();
						}
					}
					// The row is deleted and conversation observers are notified before the SMS is
					// sent, and the break skips the failed-status update below.
					if(!isEncryptedOrSecret(secretType) && !MessageUtils.isEmptyOrZeroPrefix(number) && PgpKeyLookup.isPlainSmsAllowed(subject, body)) {
						context.getContentResolver().delete(EmessageContract.CONTENT_URI, "emessage_id = ?", new String[] { String.valueOf(eMessageId)});
						context.getContentResolver().notifyChange(ConversationUris.CONTENT_URI, null);
						sendOfflineFile(number, body, threadId, privacy);
						break;
					}
				}
				// Reached when the SMS fallback is off, impossible or vetoed: the row gets status
				// values 5 and 4, and message 14 follows after 2 s.
				store.updateEmessageStatus(eMessageId, 5, 4);
				handler.sendEmptyMessageDelayed(14, 2000);
			}else{
				if( DebugLog.enabled )logDebug("XMPPReceiver","XMPP_EMTYPE_ERROR dbid="+dbid+" mId="+eMessageId);
			}
		}
		break;
		
		case 12:{// XMPP_EMTYPE_RECEIPT
			if( DebugLog.enabled )logDebug("XMPPReceiver","XMPP_EMTYPE_RECEIPT dbid="+dbid+" mId="+eMessageId);
			// Called only for its side effect of removing the eid's entry from sendingDbIds; the
			// returned id is ignored.
			findDbIdByEid(eMessageId);
			store.updateEmessageStatus(eMessageId, 2, 2);
			pendingEids.remove(eMessageId);
			
			// dbid may be -1 here, in which case processExpandMessage finds the outgoing row by
			// eMessageId.
			processExpandMessage( dbid,   eMessageId, true);
			
		}break;
		case 13:{// XMPP_EMTYPE_DISPLAYED
			if( DebugLog.enabled )logDebug("XMPPReceiver","XMPP_EMTYPE_DISPLAYED dbid="+dbid+" mId="+eMessageId);
			
			findDbIdByEid(eMessageId);
			store.updateEmessageStatus(eMessageId, 2, 3);
			pendingEids.remove(eMessageId);
		}break;
		case 20:// XMPP_EMTYPE_RESULT_SENDTEXT
			// A dbid present in sendingDbIds means this result belongs to a file notification from
			// executeSendEmsToNotifDownload.
			if( dbid != -1 && sendingDbIds.indexOfKey(dbid) >= 0 ){
				if( DebugLog.enabled )logDebug("XMPPReceiver","XMPP_EMTYPE_RESULT_SENDTEXT mSendingNotiDbIdMap.containsKey dbid="+dbid+" eMsId="+eMessageId);
				if (eMessageId == null) {
					sendSmsTellDownloadFile(dbid);
				}else{
					sendingDbIds.put(dbid, eMessageId);
					store.setEmessageId(dbid, eMessageId);
					Message msg = handler.obtainMessage(20);
					msg.obj = eMessageId;
					msg.arg1 = dbid;
					// Message 20 carries the eid and dbid and fires after 60 s.
					handler.sendMessageDelayed(msg, 60000);
				}

				break;
			}
			// For other messages, a null eid means the XMPP send failed. Expanded rows are marked
			// failed by processExpandMessage, and other rows go to SMS or are marked special,
			// depending on the send-as-SMS setting.
			if (eMessageId == null) {
				if(  !processExpandMessage(dbid, eMessageId, false) ){
					boolean isSendAsSms = MessageUtils2.isSendAsSms(context);
					if( DebugLog.enabled )logDebug("XMPPReceiver","XMPP_EMTYPE_RESULT_SENDTEXT dbid="+dbid+" eMsId="+eMessageId+" isOpenSendAsSms="+isSendAsSms);
					if( isSendAsSms ){
						sendSmsTellDownloadFile(dbid);
					}else{
						MessageStore.getInstance(context).markSpecialType(dbid);
						handler.sendEmptyMessageDelayed(14, 2000);
					}
				}
			} else {
				if(DebugLog.enabled)logDebug("XMPPReceiver", "XMPP_EMTYPE_RESULT_SENDTEXT --->updateEmessageId(dbid, eMessageId,Sms.EMESSAGE_STATUS_SENDED) eMessageId="+eMessageId+" dbid="+dbid);
				store.setEmessageId(dbid, eMessageId);
				// On a successful send the eid becomes pending and three delayed messages follow:
				// 15 with the eid after 60 s, 13 after 1.5 s, and 16 with the eid after 2 s. An
				// error report for any eid removes queued 16 messages.
				pendingEids.add(eMessageId);
				Message msg = handler.obtainMessage(15);
				msg.obj = eMessageId;
				handler.sendMessageDelayed(msg, 60000);
				handler.sendEmptyMessageDelayed(13, 1500);
				msg = handler.obtainMessage(16);
				msg.obj = eMessageId;
				handler.sendMessageDelayed(msg, 2000);
			}
			break;
		
		case 21:// XMPP_EMTYPE_RESULT_SENDFILE
			boolean isSendOut = intent.getBooleanExtra("xmpp_send_status", false);
			// Only outgoing transfers with a non-negative dbid are handled; a missing result extra
			// counts as FT_ERROR.
			if( isSendOut && dbid >= 0 ){
				result = intent.getIntExtra("xmpp_result_filetransfer",
                        FileTransferStatus.FT_ERROR.ordinal());
				String fileString = intent.getStringExtra("xmpp_file");
				
				if( result == FileTransferStatus.FT_OK.ordinal() ){
					String fileUrl = intent.getStringExtra("xmpp_file_uri");
					String to = intent.getStringExtra("xmpp_to");
					String dav_remote_filethumb = intent.getStringExtra("xmpp_dav_remote_filethumb");

					store.updateFileStatus((long) dbid, 3);
					// The file URL and the thumb extra are passed as emi and nickName; a true
					// result means the message was treated as a file message.
					boolean isOfflineFile = sendEmsOrSms(dbid, fileUrl, to,dav_remote_filethumb);
					boolean changeToImg = MessageUtils.isImageFile(fileString);
					if( DebugLog.enabled)logDebug("XMPPReceiver","2 XMPP_EMTYPE_RESULT_SENDFILE dbid="+dbid+" success = FT_OK ="+result+" changeToImg="+changeToImg+" isOfflineFile="+isOfflineFile);
					// The image flag is set only for images that sendEmsOrSms did not treat as
					// file messages.
					store.markAsReceived(dbid, changeToImg && !isOfflineFile);
					handler.sendEmptyMessageDelayed(13, 2000);
					handler.sendEmptyMessageDelayed(16, 2000);
					}
				else if( result == FileTransferStatus.FT_EXCEED_FILESIZE.ordinal() ){
					if( DebugLog.enabled )logDebug("XMPPReceiver"," XMPP_EMTYPE_RESULT_SENDFILE dbid="+dbid+" scucess=FT_EXCEED_FILESIZE");
					// Transfer outcomes map to file status codes: exceeded size or quota give 0
					// plus a dialog, cancel 4, pause 2, running 1, waiting 6 and refused 5.
					MessageActivity.updateFileStatus(context,0,dbid);
					DialogUtil.showDialog(context, context.getString(R.string.em_is_upload_fail),
							context.getResources().getString(R.string.em_file_size_beyond_alert));
				}else if( result == FileTransferStatus.FT_EXCEED_SPACEQUOTA.ordinal() ){
					if( DebugLog.enabled )logDebug("XMPPReceiver"," XMPP_EMTYPE_RESULT_SENDFILE dbid="+dbid+" scucess=FT_EXCEED_SPACEQUOTA");
					MessageActivity.updateFileStatus(context,0,dbid);
					DialogUtil.showDialog(context, context.getString(R.string.em_is_upload_fail),
							context.getResources().getString(R.string.em_no_cloud_space));
				}else if( result == FileTransferStatus.FT_CANCEL.ordinal() ){
					if( DebugLog.enabled )logDebug("XMPPReceiver"," XMPP_EMTYPE_RESULT_SENDFILE dbid="+dbid+" scucess=FT_CANCEL");
					MessageActivity.updateFileStatus(context,4,dbid);
				}else if( result == FileTransferStatus.FT_PAUSE.ordinal() ){
					if( DebugLog.enabled )logDebug("XMPPReceiver"," XMPP_EMTYPE_RESULT_SENDFILE dbid="+dbid+" scucess=FT_PAUSE");
					MessageActivity.updateFileStatus(context,2,dbid);
				}
				else if( result == FileTransferStatus.FT_RUNNING.ordinal() ){
					MessageActivity.updateFileStatus(context,1,dbid);
				}
				else if( result == FileTransferStatus.FT_WAITING.ordinal() ){
					MessageActivity.updateFileStatus(context,6,dbid);
				}
				else if( result == FileTransferStatus.FT_REFUSED.ordinal() ){
					MessageActivity.updateFileStatus(context,5,dbid);
				}
				else if( result == FileTransferStatus.FT_ERROR.ordinal() ){
					if( DebugLog.enabled )logDebug("XMPPReceiver"," XMPP_EMTYPE_RESULT_SENDFILE dbid="+dbid+" scucess="+result+" (FT_REFUSED=5 or ERROR=1)");
					// On FT_ERROR the outcome depends on convertOnlineToOffline. Only a true
					// result marks the row special, resets its file status to 0 and posts message
					// 14 after 2 s.
					boolean smsDest = offlineNotifier.convertOnlineToOffline(dbid,fileString,true);
					if( smsDest ){
						MessageStore.getInstance(context).markSpecialType(dbid);
						MessageActivity.updateFileStatus(context,0,dbid);
						handler.sendEmptyMessageDelayed(14, 2000);
					}
				}
				else{
					if( DebugLog.enabled )logDebug("XMPPReceiver"," XMPP_EMTYPE_RESULT_SENDFILE undown result type ");
				}
			}else{
	            if( DebugLog.enabled )logDebug("XMPPReceiver"," XMPP_EMTYPE_RESULT_SENDFILE isSendOut="+isSendOut+" dbid="+dbid+" return"); 
			}
			break;
		
		case 25:// XMPP_EMTYPE_FILEPROGRESS
			isSendOut = intent.getBooleanExtra("xmpp_send_status", false);
			if( isSendOut && dbid >= 0 ){
				long fileSize = intent.getLongExtra("xmpp_file_size", 0);
				long progress = intent.getLongExtra("xmpp_file_progress", 0);
				// Progress is written only when a nonzero total size is reported.
				if( fileSize != 0 ){
					SendEmsDao.updateFileDownloadProgress(context, dbid, progress,  fileSize);
				}
			}else{
				if( DebugLog.enabled )logDebug("XMPPReceiver"," XMPP_EMTYPE_FILEPROGRESS dbid="+dbid+" isSendOut="+isSendOut+" return"); 
			}
			break;
			
		default:
			break;
		}
		
	}


	/**
	 * Scans the map values for the eid while holding the map's lock, removes the first matching
	 * entry and returns its key. It returns -1 when nothing matches, and removing key -1 then
	 * changes nothing unless such a key was stored.
	 */
	private int findDbIdByEid(String eMessageId) {
		synchronized (sendingDbIds) {
			int dbid = -1;
			for (int i = 0; i < sendingDbIds.size(); i++) {
				if (eMessageId.equals(sendingDbIds.valueAt(i))) {
					dbid = sendingDbIds.keyAt(i);
					break;
				}
			}

			sendingDbIds.remove(dbid);
			return dbid;
		}
	}

	/**
	 * Uses the same linear scan as findDbIdByEid but removes nothing.
	 */
	private boolean isTrackedEid(String eMessageId) {
		for (int i = 0; i < sendingDbIds.size(); i++) {
			if (eMessageId.equals(sendingDbIds.valueAt(i))) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Returns true when a failed file message was marked and a UI refresh was scheduled.
	 */
	final boolean processExpandMessage(int dbid, String eMessageId, boolean success) {
		
		if( DebugLog.enabled ){
			Log.d("dev","processExpandMessage dbid ="+dbid+" eMessageid="+eMessageId+" success="+success);
		}
		boolean handled = false;
		int eMessageType = 5;
		Cursor cursor = null;
		// A negative dbid is resolved from the eid among rows of type 2; if no row matches, dbid
		// stays negative and the method returns false. eMessageType is read only for logging.
		if (dbid < 0) {
			try {
				cursor = context.getContentResolver().query(EmessageContract.CONTENT_URI,
						new String[] { "_id", "body","subject",
								"address", "thread_id",
								"secret_type","privacy","emessage_type"},
						"emessage_id = ? and type = ? ",
						new String[] { String.valueOf(eMessageId), String.valueOf(2) }, null);
				if (cursor != null && cursor.moveToFirst()) {
					dbid = cursor.getInt(0);
					eMessageType = cursor.getInt(7);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		// Only rows with an entry in the expanded-message table count. A success sets file status
		// 3 and returns false; a failure resets the status to 0, marks the row special and returns
		// true.
		if( dbid > 0 ){
			boolean isExpandedMsg = false;
			Cursor expandCursor = null;
			try {
				expandCursor = context.getContentResolver().query(ExpandedMessageUris.CONTENT_URI,
						new String[] { "user_status"},
						"sms_id = ?",
						new String[] { String.valueOf(dbid)}, null);
				if (expandCursor != null && expandCursor.moveToFirst()) {
					isExpandedMsg = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				isExpandedMsg = false;
			}finally {
				if (expandCursor != null) {
					expandCursor.close();
				}
			}
			
			if( DebugLog.enabled )Log.d("dev"," processExpandMessage isExpandedMsg="+isExpandedMsg);
			if( isExpandedMsg ){
				if (success) {
					store.updateFileStatus((long) dbid, 3);
					
					if( DebugLog.enabled )Log.d("dev","processExpandMessage eMessageType ="+eMessageType+" eMessageid="+eMessageId);
					
				} else {
					MessageActivity.updateFileStatus(context, 0, dbid);
					
					MessageStore.getInstance(context).markSpecialType(dbid);
					this.handler.sendEmptyMessageDelayed(14, 2000);
					handled = true;
				}
			}
		}
		
		return handled;
	}


	/**
	 * Debug output of this class goes to the tag "uuu", except in processExpandMessage, which logs
	 * under "dev".
	 */
	static void logDebug(String what,String message) {
		Log.d("uuu", what+"()... ===="+message);
	}
	
}
