/*
 * Queues outgoing chat and group messages on a background HandlerThread, stores a record for each
 * through MessageStore, then hands the text, an inline-encoded attachment or a file transfer to
 * the XMPP script service. onStartCommand turns each start intent into a Message: what holds the
 * "type" extra, arg1 the start id, and data the intent extras. The methods below read their
 * parameters from that Bundle. Chat paths build a MessageRecord and send to the room jid, while
 * group paths build a ContactEntry and send to "jid/nick". The row id parsed from the store's
 * insert Uri becomes the message id passed to the XMPP call.
 */
package org.ralvoto.messages.account;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.Locale;

import mobi.ralvoto.emoji.EmojiManager;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.acc.model.ContactEntry;
import org.ralvoto.messages.acc.model.MessageRecord;
import org.ralvoto.messages.acc.util.AttachmentCodec;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages.xmpp.LocaleInfo;
import org.ralvoto.messages.xmpp.XmppUtils;

public class AccSenderService extends Service{
	
	/**
	 * Set in onCreate from the application context; every path except sendRawText inserts or
	 * updates through it before calling the XMPP service.
	 */
	MessageStore messageStore;
	private AccSenderHandler handler;
	private Looper looper;
	/**
	 * May be null, in which case each path still stores its record but skips the network call.
	 */
	IXMPPScript xmppService;


	@Override
	public void onCreate() {
		// To avoid cpu-blocking, the work is done in the handler
		// on a background looper thread
		HandlerThread thread = new HandlerThread("ServiceStartArguments");
		thread.start();
		looper = thread.getLooper();
		// The handler is bound to the background looper, so handling runs off the main thread, one
		// message at a time, in queue order.
		handler = new AccSenderHandler(this, looper);
		messageStore = MessageStore.getInstance(getApplicationContext());
		xmppService = MmsApp.getXmppScript();
	}


	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// A null intent, as the system delivers when it restarts a sticky service, yields -1, as
		// does an intent without a "type" extra; that start id is then stopped at once.
		int serviceType = intent != null ? intent.getIntExtra("type", -1) : -1;
		if(-1 == serviceType){
			stopSelf(startId);
			return Service.START_STICKY;
		}
		Message msg = handler.obtainMessage();
		msg.what = serviceType;
		msg.arg1 = startId;
		// The whole extras Bundle travels with the message; every send method reads keys such as
		// "euc_id" and "room_id" from msg.getData().
		msg.setData(intent.getExtras());
		handler.sendMessage(msg);
		return Service.START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		// Quitting the looper ends the background thread, and messages still queued are dropped
		// rather than sent.
		looper.quit();
	}
	
/**
 * Stores a chat message with message type 7 before translation, without sending it. It returns the
 * row id parsed from the last path segment of the insert Uri, or -1 when the Uri is null or that
 * segment is not an integer. sendTranslatedChatText later updates a record by this id.
 */
final int saveChatMessage(Bundle b, String body){
		
		long roomId = b.getLong("room_id", -1);
		long contactId = b.getLong("contact_id", -1);
		int messageType = 7;
		int contentype = 0;
		MessageRecord record = new MessageRecord();
		record.setRoomId(roomId);
		record.setContactId(contactId);
		record.setMessageType(messageType);
		record.setContentType(contentype);
		if (EmojiManager.getInstance() != null && EmojiManager.getInstance().containsEmoji(body)){
			record.setHasEmoji(true);
		}else{
			record.setHasEmoji(false);
		}
		
		record.setContent(body);
		record.setSendDate(System.currentTimeMillis());
		Uri uri = messageStore.insertMessage(record, false);
		int messageId = -1;
		try {
			messageId = Integer.valueOf(uri.getLastPathSegment());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return messageId;
	}

    /**
     * Stores a chat text and sends it to the room jid in "euc_id". A msg.what of 1 gives content
     * type 4, anything else 0. Nothing is sent when the insert yields no id.
     */
    private void sendChatText(Message msg, Bundle b, String body){
		
		String mucJid = b.getString("euc_id");
		long roomId = b.getLong("room_id", -1);
		long contactId = b.getLong("contact_id", -1);
		String fileBase64 = b.getString("thumbnail");
		
		final int messageType = 1;
		int contentype = 0;
		
		MessageRecord record = new MessageRecord();
		record.setRoomId(roomId);
		record.setContactId(contactId);
		record.setMessageType(messageType);
		if(msg.what == 1){
			contentype = 4;
		}
		record.setContentType(contentype);
		record.setContent(body);
		if (EmojiManager.getInstance() != null && EmojiManager.getInstance().containsEmoji(body)){
			record.setHasEmoji(true);
		}else{
			record.setHasEmoji(false);
		}
		record.setSendDate(System.currentTimeMillis());
		Uri uri = messageStore.insertMessage(record, true);
		int messageId = -1;
		try {
			messageId = Integer.valueOf(uri.getLastPathSegment());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(messageId != -1){
			if (!TextUtils.isEmpty(fileBase64)) {
				StringBuilder sb = new StringBuilder();
				// Example: body "hi" with thumbnail "X" goes out as "hi\nX", while the record
				// inserted above still holds only "hi".
				sb.append(body).append("\n").append(fileBase64);
				body = sb.toString();
				// The second argument is 1 on every chat path and 2 on every group path in this
				// class.
				messageStore.insertBase64FileRecord(messageId, 1, fileBase64);
				
			}
			try {
				if(this.xmppService != null)
					this.xmppService.sendMucMessage(mucJid, body, messageId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Group counterpart of saveChatMessage: stores a thread entry with the subject as name and the
	 * body in avatarUrl before translation, and returns its row id or -1 without sending.
	 */
	final int saveGroupMessage(Bundle b, String body){
		
		long threadId = b.getLong("thread_id", -1);
		String subject = b.getString("subject");
		
		final int threadType = 7;
		ContactEntry contactEntry = new ContactEntry();
		contactEntry.setId(threadId);
		contactEntry.setName(subject);
		contactEntry.setType(0);
		contactEntry.setCount(threadType);
		contactEntry.setTime(System.currentTimeMillis());
		if (EmojiManager.getInstance() != null && EmojiManager.getInstance().containsEmoji(body)){
			contactEntry.setPinned(true);
		}else{
			contactEntry.setPinned(false);
		}
		contactEntry.setAvatarUrl(body);
		
		Uri uri = messageStore.insertThreadMessage(contactEntry, false);
		int messageId = -1;
		try {
			messageId = Integer.valueOf(uri.getLastPathSegment());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return messageId;
	}
	
	
	/**
	 * Stores a group text and sends it as a private message to the occupant "euc_id/occupant_id",
	 * with "subject" passed along. A msg.what of 5 gives thread type 4, anything else 0, and the
	 * thumbnail is handled as in sendChatText.
	 */
	private void sendGroupText(Message msg, Bundle b, String body){
		
		String mucJid = b.getString("euc_id");
		String nickName = b.getString("occupant_id");
		long threadId = b.getLong("thread_id", -1);
		String subject = b.getString("subject");
		String fileBase64 = b.getString("thumbnail");
		int threadType;
		
		ContactEntry contactEntry = new ContactEntry();
		contactEntry.setId(threadId);
		contactEntry.setName(subject);
		if(msg.what == 5){
			threadType = 4;
		}else{
			threadType = 0;
		}
		contactEntry.setType(threadType);
		contactEntry.setCount(1);
		contactEntry.setTime(System.currentTimeMillis());
		if (EmojiManager.getInstance() != null && EmojiManager.getInstance().containsEmoji(body)){
			contactEntry.setPinned(true);
		}else{
			contactEntry.setPinned(false);
		}
		contactEntry.setAvatarUrl(body);
		
		Uri uri = messageStore.insertThreadMessage(contactEntry, true);
		int messageId = -1;
		try {
			messageId = Integer.valueOf(uri.getLastPathSegment());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(messageId != -1){
			if (!TextUtils.isEmpty(fileBase64)) {
				StringBuilder sb = new StringBuilder();
				sb.append(body).append("\n").append(fileBase64);
				body = sb.toString();
				messageStore.insertBase64FileRecord(messageId, 2, fileBase64);
			}
			try {
				if(this.xmppService != null)
					xmppService.sendMucPrivateMessage(mucJid+"/"+nickName, body, messageId, subject);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Sends a small attachment inline. It inserts a record with the given content type and
	 * registers "path" through insertFileWithData for type 1 or insertFileRecord otherwise. It
	 * then encodes atachFile into the message body with AttachmentCodec and sends that body to the
	 * room. Unlike the text path, it reads the contact from "target_contact_id".
	 */
	private void sendChatFile(Message msg, int type, File atachFile) {
		
		Bundle b = msg.getData();
		String mucJid =b.getString("euc_id");
		long roomId = b.getLong("room_id", -1);
		long contactId = b.getLong("target_contact_id", -1);
		String filePath = b.getString("path");
		
		final int messageType = 1;
		MessageRecord mr = new MessageRecord();
		mr.setRoomId(roomId);
		mr.setContactId(contactId);
		mr.setMessageType(messageType);
		mr.setContentType(type);
		mr.setSendDate(System.currentTimeMillis());
		Uri uri = messageStore.insertMessage(mr, true);
		int messageId = -1;
		try {
			messageId = Integer.valueOf(uri.getLastPathSegment());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(messageId != -1){
			if (type == 1) {
				messageStore.insertFileWithData(messageId, 1, filePath, 0, 3);
			} else {
				messageStore.insertFileRecord(messageId, 1, filePath, 0, 3);
			}
			String bodyResult = AttachmentCodec.encodeFileAttachment(type, atachFile);
			Log.i("AccSendExpendMessage", "sendFileByExpandMessage type="+type+"|content len="+bodyResult.length());
			try {
				if(this.xmppService != null)
					this.xmppService.sendMucMessage(mucJid, bodyResult, messageId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Group form of sendChatFile: the thread entry takes the attachment type as its type and is
	 * not pinned, and the encoded body goes to "euc_id/target_occupant_id" with a null subject.
	 */
	private void sendGroupFile(Message msg, int type, File atachFile) {
		
		Bundle b = msg.getData();
		String mucJid = b.getString("euc_id");
		String nick = b.getString("target_occupant_id");
		long threadId = b.getLong("thread_id",-1);
		String filePath = b.getString("path");
		
		
		ContactEntry threadMessage = new ContactEntry();
		threadMessage.setId(threadId);
		threadMessage.setCount(1);
		threadMessage.setType(type);
		threadMessage.setTime(System.currentTimeMillis());
		threadMessage.setPinned(false);
		Uri targetUri = messageStore.insertThreadMessage(threadMessage, true);
		int messageId = -1;
		try {
			messageId = Integer.valueOf(targetUri.getLastPathSegment());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(messageId != -1){

			if (type == 1) {
				messageStore.insertFileWithData(messageId, 2, filePath, 0, 3);
			} else {
				messageStore.insertFileRecord(messageId, 2, filePath, 0, 3);
			}
			
			// encode the attachment as the message body
			String body = AttachmentCodec.encodeFileAttachment(type, atachFile);
			Log.i("AccSendExpendMessage", "sendFileByExpandMessage type="+type+"|body len="+body.length());
			try {
				if(this.xmppService != null)
					this.xmppService.sendMucPrivateMessage(mucJid+"/"+nick, body, messageId,null);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	// updates the chat message saved before translation and sends it
	void sendTranslatedChatText(Bundle b, int messageId, String body) {
		
		String mucJid = b.getString("euc_id");
		long roomId = b.getLong("room_id", -1);
		long contactId = b.getLong("contact_id", -1);
		
		// Rebuilds the whole record with message type 1, content type 0 and a fresh send date, so
		// the update replaces every value that saveChatMessage wrote.
		MessageRecord record = new MessageRecord();
		record.setRoomId(roomId);
		record.setContactId(contactId);
		record.setMessageType(1);
		record.setContentType(0);
		record.setContent(body);
		if (EmojiManager.getInstance() != null && EmojiManager.getInstance().containsEmoji(body)){
			record.setHasEmoji(true);
		}else{
			record.setHasEmoji(false);
		}
		record.setSendDate(System.currentTimeMillis());
		// A negative result from updateMessage leaves the message unsent.
		if(messageStore.updateMessage(messageId, record) >= 0){
			try {
				if(this.xmppService != null)
					this.xmppService.sendMucMessage(mucJid, body, messageId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	// translates the text first when the room language differs from the device language
	void handleChatText(Message msg) {
		
		Bundle b = msg.getData();
		String body = b.getString("content");
		// The room locale is parsed from the room jid itself.
		String roomLocale = XmppUtils.parseLocale(b.getString("euc_id"));
		Boolean autoTranslate = b.getBoolean("isautotranslater");
		// Always true, so only the "isautotranslater" extra decides; that extra defaults to false
		// when absent.
		Boolean translateEnabled = true;
		String roomLanguage = new LocaleInfo(roomLocale).getLanguage();
		String language = Locale.getDefault().getLanguage();
		// Translation is tried only when the device language differs from the room language, the
		// room language is not "na", msg.what is not 1 (the content type 4 case) and MessageUtils
		// does not rule the body out. Example: device "en", room "de", what 0 and the flag true:
		// the text is saved and a ChatTranslateTask thread gets its id. With the flag false, the
		// text is sent unchanged.
		if (!language.equals(roomLanguage) && !"na".equals(roomLanguage) && msg.what != 1 && !MessageUtils.isUntranslatable(body)) {
			if (translateEnabled && autoTranslate) {
				int messageId = saveChatMessage(b, body);
				// Translation runs on its own thread, so the handler thread is not held up by it.
				new Thread(new ChatTranslateTask(this, body, language, roomLanguage, b, messageId)).start();
			} else {
				sendChatText(msg, b, body);
			}
		} else {
			sendChatText(msg, b, body);
		}
	}

	// updates the group message saved before translation and sends it
	void sendTranslatedGroupText(Bundle b, int messageId, String body) {
		
		String mucJid = b.getString("euc_id");
		String nickName = b.getString("occupant_id");
		long threadId = b.getLong("thread_id", -1);
		String subject = b.getString("subject");
		
		// Same rebuild as sendTranslatedChatText, for the thread entry saved by saveGroupMessage;
		// a negative updateThreadMessage result skips the send.
		ContactEntry contactEntry = new ContactEntry();
		contactEntry.setId(threadId);
		contactEntry.setName(subject);
		contactEntry.setType(0);
		contactEntry.setCount(1);
		contactEntry.setTime(System.currentTimeMillis());
		contactEntry.setAvatarUrl(body);
		if (EmojiManager.getInstance() != null && EmojiManager.getInstance().containsEmoji(body)){
			contactEntry.setPinned(true);
		}else{
			contactEntry.setPinned(false);
		}
		if(messageStore.updateThreadMessage(messageId, contactEntry) >= 0){
			try {
				if(this.xmppService != null)
					this.xmppService.sendMucPrivateMessage(mucJid+"/"+nickName, body, messageId, subject);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A voice file named ".emv…amr" and under 40960 bytes goes inline through sendChatFile as type
	 * 3. Any other file is stored with content type 2, registered with addFileRecord and passed by
	 * path to sendFile. Example: ".emv1.amr" at 30000 bytes is inlined, while "rec.amr", or
	 * ".emv1.amr" at 50000 bytes, is transferred.
	 */
	void sendChatVoice(Message msg) {
		
		Bundle b = msg.getData();
		String mucJid = b.getString("euc_id");
		long roomId = b.getLong("room_id", -1);
		long contactId = b.getLong("target_contact_id", -1);
		String filePath = b.getString("path");
		// A missing "path" extra makes this constructor throw; a path to no file reports length 0
		// and so passes the size test.
		File file = new File(filePath);
		String name = file.getName();
		if (name != null && name.startsWith(".emv") && name.endsWith(".amr") && file.length() < 40960) {
			// small voice files are sent inline
			Log.i("AccSendExpendMessage", "send file to chat path=" + filePath + "|is voice and size <  40960");
			sendChatFile(msg, 3, file);
		} else {
			MessageRecord mr = new MessageRecord();
			mr.setRoomId(roomId);
			mr.setContactId(contactId);
			mr.setMessageType(1);
			mr.setContentType(2);
			mr.setSendDate(System.currentTimeMillis());
			Uri uri = messageStore.insertMessage(mr, true);
			int messageId = -1;
			try {
				messageId = Integer.valueOf(uri.getLastPathSegment());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(messageId != -1){
				messageStore.addFileRecord(messageId, 1, filePath);
				try {
					if(this.xmppService != null)
						this.xmppService.sendFile(mucJid, filePath, messageId, false, null);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Images under 40960 bytes go inline through sendChatFile as type 1, whatever their name.
	 * Larger ones are stored with content type 1, registered with addFileWithData and sent as a
	 * file transfer to the room.
	 */
	void sendChatImage(Message msg) {
		
		Bundle b = msg.getData();
		String mucJid = b.getString("euc_id");
		long roomId = b.getLong("room_id", -1);
		long contactId = b.getLong("target_contact_id", -1);
		String filePath = b.getString("path");
		File file = new File(filePath);
		if (file.getName() != null && file.length() < 40960) {
			// small images are sent inline
			Log.i("AccSendExpendMessage", "send file to chat path=" + filePath + "|is image and size <  40960");
			sendChatFile(msg, 1, file);
		} else {
			MessageRecord mr = new MessageRecord();
			mr.setRoomId(roomId);
			mr.setContactId(contactId);
			mr.setMessageType(1);
			mr.setContentType(1);
			mr.setSendDate(System.currentTimeMillis());
			Uri uri = messageStore.insertMessage(mr, true);
			int messageId = -1;
			try {
				messageId = Integer.valueOf(uri.getLastPathSegment());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(messageId != -1){
				messageStore.addFileWithData(messageId, 1, filePath);
				try {
					if(this.xmppService != null)
						this.xmppService.sendFile(mucJid, filePath, messageId, false, null);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// translates the text first when the room language differs from the device language
	void handleGroupText(Message msg) {
		
		Bundle b = msg.getData();
		// Group text comes from the "body" key, not "content" as in handleChatText.
		String body = b.getString("body");
		String mucJid = b.getString("euc_id");
		Boolean autoTranslate = b.getBoolean("isautotranslater");
		Boolean translateEnabled = true;
		String roomLocale = XmppUtils.parseLocale(mucJid);
		String roomLanguage = new LocaleInfo(roomLocale).getLanguage();
		String language = Locale.getDefault().getLanguage();
		// Same test as handleChatText, except that msg.what 5, the thread type 4 case, is the one
		// kept out of translation.
		if (!language.equals(roomLanguage) && !"na".equals(roomLanguage) && msg.what != 5 && !MessageUtils.isUntranslatable(body)) {
			if (translateEnabled && autoTranslate) {
				int messageId = saveGroupMessage(b, body);
				new Thread(new GroupTranslateTask(this, body, language, roomLanguage, b, messageId)).start();
			} else {
				sendGroupText(msg, b, body);
			}
		} else {
			sendGroupText(msg, b, body);
		}
	}

	/**
	 * Group form of sendChatVoice: the same ".emv…amr" under 40960 bytes test picks sendGroupFile
	 * with type 3. Otherwise a thread entry of type 2 is stored and the file goes to
	 * "euc_id/target_occupant_id".
	 */
	void sendGroupVoice(Message msg) {
		
		Bundle b = msg.getData();
		String mucJid = b.getString("euc_id");
		String nick = b.getString("target_occupant_id");
		long threadId = b.getLong("thread_id", -1);
		String filePath = b.getString("path");
		File file = new File(filePath);
		String name = file.getName();
		if (name != null && name.startsWith(".emv") && name.endsWith(".amr") && file.length() < 40960) {
			// small voice files are sent inline
			Log.i("AccSendExpendMessage", "send file to private chat path=" + filePath + "|is voice and size < 40960");
			sendGroupFile(msg, 3, file);
		} else {
			ContactEntry threadMessage = new ContactEntry();
			threadMessage.setId(threadId);
			threadMessage.setCount(1);
			threadMessage.setType(2);
			threadMessage.setTime(System.currentTimeMillis());
			threadMessage.setPinned(false);
			Uri targetUri = messageStore.insertThreadMessage(threadMessage, true);
			int messageId = -1;
			try {
				messageId = Integer.valueOf(targetUri.getLastPathSegment());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(messageId != -1){
				messageStore.addFileRecord(messageId, 2, filePath);
				try {
					if(this.xmppService != null)
						this.xmppService.sendFile(mucJid+"/"+nick, filePath, messageId, false, null);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Group form of sendChatImage: a file under 40960 bytes goes inline through sendGroupFile.
	 * Otherwise a thread entry of type 1 is stored, addFileWithData registers the path, and the
	 * file goes to the occupant.
	 */
	void sendGroupImage(Message msg) {
		
		Bundle b = msg.getData();
		String mucJid = b.getString("euc_id");
		String nick = b.getString("target_occupant_id");
		long threadId = b.getLong("thread_id", -1);
		String filePath = b.getString("path");
		File file = new File(filePath);
		if (file.getName() != null && file.length() < 40960) {
			// small images are sent inline
			Log.i("AccSendExpendMessage", "send file to private chat path=" + filePath + "|is image and size <  40960");
			sendGroupFile(msg, 1, file);
		} else {
			ContactEntry threadMessage = new ContactEntry();
			threadMessage.setId(threadId);
			threadMessage.setCount(1);
			threadMessage.setType(1);
			threadMessage.setTime(System.currentTimeMillis());
			threadMessage.setPinned(false);
			Uri targetUri = messageStore.insertThreadMessage(threadMessage, true);
			int messageId = -1;
			try {
				messageId = Integer.valueOf(targetUri.getLastPathSegment());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(messageId != -1){
				messageStore.addFileWithData(messageId, 2, filePath);
				try {
					if(this.xmppService != null)
						this.xmppService.sendFile(mucJid+"/"+nick, filePath, messageId, false, null);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// sends the content without storing it
	void sendRawText(Message msg) {
		
		Bundle b = msg.getData();
		String content = b.getString("content");
		String mucJid = b.getString("euc_id");
		// -100 is passed in place of a row id, since no record exists for this text.
		try {
			if(this.xmppService != null)
				this.xmppService.sendMucMessage(mucJid, content, -100);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

}
