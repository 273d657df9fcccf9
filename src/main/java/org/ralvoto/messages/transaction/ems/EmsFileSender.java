/*
 * Records outgoing file messages in the message database and hands them to the XMPP layer, either
 * online to a full JID or as offline uploads. The insert and send methods first create a message
 * row and a file row through SendEmsDao. sendEmsFile then picks one of three routes. Small
 * non-private images and voice clips are encoded inline into a text message. Encrypted files go to
 * PgpIntentService, whose reply reaches EncryptResultHandler, and everything else goes straight to
 * executeSendEmsFile. Image thumbnails are filled in later on one background thread, and one
 * reused MediaPlayer measures voice durations.
 */
package org.ralvoto.messages.transaction.ems;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.ralvoto.dialog.DialogUtil;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.acc.util.AttachmentCodec;
import org.ralvoto.messages.model.MediaInfo;
import org.ralvoto.messages.openpgp.service.PgpIntentService;
import org.ralvoto.messages.provider.EmessageContract;
import org.ralvoto.messages.provider.MessageStore;
import org.ralvoto.messages.util.ContactHelper;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.widget.IconTextDrawableSpan;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

/**
 * 专门封装Message发送的相关数据库操作
 */
public final class EmsFileSender {
	/**
	 * The application-global Context.
	 */
	final Context context;
	/**
	 * Writes message, file, status and privacy rows; EncryptResultHandler and ThumbnailCacheTask
	 * also reach the database through this instance.
	 */
	final SendEmsDao dbHelper;

	/**
	 * Shared across calls by getAudioDuration; once a voice file fails to load it becomes null for
	 * good, and every later voice duration comes out as 0.
	 */
	private MediaPlayer mediaPlayer;

    public EmsFileSender(Context context) {
		this.context = context.getApplicationContext();
		dbHelper = new SendEmsDao(context);
		mediaPlayer = new MediaPlayer();
	}

	/**
	 * 将在线文件插入到db
	 * @param sendfiles 要发送的文件，插入后的消息id会add到data.recipients
	 */
	public final void insertOnlineFiles(IconTextDrawableSpan[] sendfiles, EmsRecipient data) {
		// Each existing file becomes its own message and its id is appended in order to
		// data.recipients; missing files are skipped, so the list can hold fewer ids than there
		// are spans.
		for (IconTextDrawableSpan ificon : sendfiles) {
		    String filePath = ificon.getLabel();
		    if (!MessageUtils.isExistingFile(filePath)) {
		        if(DebugLog.enabled){
			        logMessage("insertOnlineFile2DB", "!checkFilePath(filePath) continue");
		        }
			    continue;
		    }
			String messagebody = null;
			// 5: 语音
			if (MessageUtils.getMessageType(filePath) == 5) {
				 messagebody =  context.getApplicationContext().getString(R.string.em_message_type_voice);
			}else {
				messagebody = context.getApplicationContext().getString(R.string.em_message_type_file_detail, MessageUtils.getFileName(filePath));
			}

			// Only privacy type 1 has its body text passed through encryptWithDefaultKey; other
			// types keep the plain label.
			if (data.privacyType == 1) {
				messagebody = XmppUtils.encryptWithDefaultKey(messagebody);
			}

			/** 插入初始值到db中. */
			int eMessageType = MessageUtils.getMessageType(filePath);
			// Voice files (type 5) get their length in seconds from the MediaPlayer; other types
			// record 0.
			int duration = getAudioDuration(eMessageType, filePath);
			// The row's address is the target eid when data.eidBased is set and the phone number
			// otherwise; the eid column is filled either way.
			int messageId = dbHelper.insertEmessageRecord(data.threadId, data.eidBased? data.targetEid: data.number, messagebody, null, "", data.targetEid, false,
					eMessageType, data.privacyType);
			SendEmsDao.insertFileRecord(context, messageId, filePath, 0, null, duration);
			// The file row is inserted with null bytes, and for images the thumbnail is written
			// later in the background, so the row exists before that update arrives.
			cacheThumbnail(filePath, messageId);
			data.recipients.add(messageId);
		}
	}

	/** 保存拍摄的图片spot为db的snapshot. */
	public final void insertOnlineFileForBitmap(EmsRecipient data, MediaInfo mediaInfo) {
		String filePath = mediaInfo.getPath();
		byte[] fileData = null;
		// An existing file is scaled from disk. Otherwise the in-memory bitmap is first saved to a
		// file so the row has a path, and its compressed bytes become the stored data.
		if (MessageUtils.isExistingFile(filePath)) {
			fileData = MessageUtils.decodeScaledBytes(filePath);
		}else {
			// 文件不存在时先把图片保存成文件
			filePath = MessageUtils.saveCompressedBitmap(context, mediaInfo.getBitmap());
			fileData = MessageUtils.compressBitmapToBytes(mediaInfo.getBitmap());
		}
		if (DebugLog.enabled) {
			logMessage("insertOnlineFile2DBForBitmap", "data.targetEid ==" + data.targetEid + " filePath=" + filePath);
		}
		String messageBody = context.getApplicationContext().getString(R.string.em_message_type_file_detail, MessageUtils.getFileName(filePath));
		if (data.privacyType == 1) {
			messageBody = XmppUtils.encryptWithDefaultKey(messageBody);
		}
		// 2: 图片
		int messageId = dbHelper.insertEmessageRecord(data.threadId, data.eidBased? data.targetEid: data.number, messageBody, null, "", data.targetEid, false,
				2, data.privacyType);
		// Unlike insertOnlineFiles, the image bytes go into the file row at once and duration is
		// -1, so no thumbnail task is queued.
		SendEmsDao.insertFileRecord(context, messageId, filePath, 0, fileData, -1);
		data.recipients.add(messageId);

	}

	/**
	 * 最后再把消息体setMessage 给eMessage
	 */
	public final void sendEmsFile(String fJid, String fPath, int mId, int privacyType, boolean isOnline, String address) {
		/** 在线且无隐私类型时，小于40960字节的图片或语音直接编码后作为消息发送. */
		if (isOnline && privacyType <= 0) {
			File file = new File(fPath);
			String fileName = file.getName();
			if (fileName != null) {
				if (DebugLog.enabled) Log.d("ems", "sendEmsFile path="+ fPath + " lenght=" + file.length());
				boolean isImage = MessageUtils.isImageFile(fileName);
				boolean isVoice = !isImage && fileName.startsWith(".emv") && fileName.endsWith(".amr");
				// Inline route only: an image, or a voice file whose name starts with ".emv" and
				// ends with ".amr", smaller than 40960 bytes. A file of exactly 40960 bytes
				// already takes the normal file-transfer route below.
				if ((isImage || isVoice) && file.length() < 40960) {
					if (DebugLog.enabled) Log.d("ems", "sendEmsFile path="+ fPath + "|is voice　of img and size <  40960");
					// The command type tells the receiver what the encoded attachment is: 1 for
					// image, 3 for voice. It would stay 0 only if neither applied, which the check
					// above already excludes.
					int CMD_TYPE = 0;
					if (isImage && !isVoice) {
						CMD_TYPE = 1;
					}else if (isVoice) {
						CMD_TYPE = 3;
					}
					String str = AttachmentCodec.encodeFileAttachment(CMD_TYPE, file);

					String fullJid = fJid;
					// For a formatted phone number with a known occupant id, the occupant id and
					// eid are joined into the JID; otherwise the caller's JID is used as is.
					if (XmppUtils.isFormattedPhoneNumber(address)) {
						String eid = ContactHelper.getRawContactJidByNumber(context, address);
						String userId = XmppUtils.getOccupantId(context, eid);
						if (userId != null) {
							fullJid = XmppUtils.joinFields(fJid, userId, eid);
						}
					}
					try {
						if (DebugLog.enabled) Log.d("ems", "getXMPPService().send fJid="+ fullJid + " dbid＝"+ mId+ " subject="+ null+ " otr=false");
						MmsApp.getXmppScript().sendMessage(fullJid, str, mId, null, false);
					} catch (Exception e) {
						if (DebugLog.enabled) logMessage("sendEmsFile", "Exception e=" + e.getMessage());
					}
					// Returns so the inline message is not sent again as a file. Send errors are
					// only logged, so the row keeps whatever status the XMPP layer set.
					return;
				}
			}
    	}


		boolean isEncyptedType = EmessageContract.isEncryptedType(privacyType);// checked privacy
		boolean isSecretType = EmessageContract.isSecretType(privacyType);
		boolean isSilentType = EmessageContract.isSilentType(privacyType);
		boolean isBurnType = EmessageContract.isBurnType(privacyType);

		// Encryption size cap in bytes, 2 MiB (2097152) by default. A positive value caps the
		// size, -1 disables encryption for every file, and 0 or other negative values let every
		// file count as within the cap. With the default, a 3 MB file is over the cap, while a
		// missing file counts as length 0 and stays under it.
		long minFileSizeConfig = HomeSettings.getLong2(context, "pgp_file_key", 1024 * 1024 * 2L);
		boolean  isFileSizeLimited = true;
		if (minFileSizeConfig > 0) {
			File file = new File(fPath);
			long fileLength = 0;
			if (file.exists()) {
				fileLength = file.length();
			}
			if (fileLength <= minFileSizeConfig) {
				isFileSizeLimited = true;
			} else {
				isFileSizeLimited = false;
			}
		}else if (minFileSizeConfig == -1) {
			isFileSizeLimited = false;
		}

		//小于pgp文件大小限制 ,大于限制降级修改数据库
		if (isEncyptedType && !isFileSizeLimited) {
			// The row's privacy is updated when a file is too large to encrypt, since the file is
			// then sent unencrypted: the encrypted bit is cleared, as for the download notice.
			dbHelper.setPrivacy(mId, privacyType ^ 4);
		}
		//encrypted file
		boolean isEncrypted = isEncyptedType && isFileSizeLimited;
		// An encrypted-type file over the cap has its stored privacy XORed with 4 just above (5
		// becomes 1) and builds its flag text with encryption off. An empty mask means no privacy
		// flags apply.
		String mask = MessageStore.buildFlagText(isEncrypted, isSecretType, isSilentType, isBurnType);

		String baseFileName = null;
		String securedFileName = null;
		String encFilePath = null;
		File file = new File(fPath);
        // With flags, the announced name gets an "emp." prefix and the mask as a suffix. Without
        // flags, only the phone-number prefix can change the name, and securedFileName stays null
        // when neither applies.
        if (!TextUtils.isEmpty(mask)) {
			baseFileName = file.getName();
			if (XmppUtils.isFormattedPhoneNumber(address)) {
				String eid = ContactHelper.getRawContactJidByNumber(context, address);
				String virtualNumber = XmppUtils.getOccupantId(context, eid);
				// Skipped if no occupant id is found, like the inline path; a value such as
				// "x123" becomes "vp123".
				if (virtualNumber != null) {
					virtualNumber = "vp" + virtualNumber.substring(1);
					baseFileName = virtualNumber + "." + baseFileName;
				}
			}
			if (isEncrypted) {
				// The encrypted copy gets a timestamped name in the encrypted-flag directory,
				// while the announced name keeps the original base: for base "a.jpg" it is
				// "emp.a.jpg.enc." followed by the mask.
				String encFileName = MessageUtils.appendTimestampSuffix(baseFileName) + ".enc";
				securedFileName = "emp." + baseFileName + ".enc." + mask ;
				encFilePath = MessageUtils.getRalvotoDirectoryWithFlag(null, isEncrypted) + "/" + encFileName;
			} else {
				securedFileName = "emp." + baseFileName + "." + mask ;
			}
			if (DebugLog.enabled) {
				// Debug only: reads the first character of the mask back through its four flag
				// tests.
				int txtMask = mask.codePointAt(0);
				String maskedText = " code : " + Integer.toString(txtMask, 16)
						+ " isTxtEncrypted  : " + MessageStore.isOptionOne(txtMask)
						+ " isTxtSecert : " + MessageStore.isOptionTwo(txtMask)
						+ " isTxtSlient : " + MessageStore.isOptionFour(txtMask)
						+ " isTxtBurn : " + MessageStore.isOptionEight(txtMask);
				logMessage("sendEmsFile", maskedText + " newFileName=" + securedFileName
						+ " filePath=" + fPath + " enFilePath" + encFilePath + " address="+ address);
			}
		} else if (XmppUtils.isFormattedPhoneNumber(address)) {
			String eid = ContactHelper.getRawContactJidByNumber(context, address);
			String occupantId = XmppUtils.getOccupantId(context, eid);
			if (occupantId != null) {
				// Without flags, a found occupant id still renames the file, for example to
				// "vp123.a.jpg".
				securedFileName = "vp" + occupantId.substring(1) + "." + file.getName();
			}
		}

		//to find pattern */*.enc. or */*.enc
		String pattenEnc = ".*.enc..";
		String pattenEncStart = ".*.enc";
		// A source path ending in enc, or in enc plus two characters as after an ".enc." and mask
		// suffix, is treated as already encrypted. It is then not encrypted again, and its
		// announced name loses the ".enc" part.
		boolean isFileEncrypted = !TextUtils.isEmpty(fPath) && (fPath.matches(pattenEnc) || fPath.matches(pattenEncStart));
		if (isFileEncrypted) {
			isEncrypted = false;
			if (!TextUtils.isEmpty(mask)) {
				securedFileName = "emp." + baseFileName + "." + mask ;
			}
		}

		if (isEncrypted) {
			// The PGP recipient is found through the contact id for the address, falling back to
			// the first contact whose email matches it.
			String contactId = MessageUtils.findContactId(context, address, null);
			List<String> list;
			if (TextUtils.isEmpty(contactId)) {
					list = ContactHelper.findContactIdsByEmail(context, address);
					if (list.size() > 0) {
						contactId = list.get(0);
					}
			}
			if (TextUtils.isEmpty(contactId)) {
				logEncryptDebug("encFile", "====================== can not get contacts by email : " + address);
				Toast.makeText(context, "not bind ", Toast.LENGTH_SHORT).show();
				// could not encrypt data
				dbHelper.markAsSecretSent(mId);
			} else {
				/* 上面已取得contactId */
				long targetMasterKeyId = PgpKeyLookup.getMasterKeyId(context, String.valueOf(contactId));
				if (targetMasterKeyId == 0L) {
					logEncryptDebug("encFile", "return reason: masterkeyid=" + targetMasterKeyId);
					Toast.makeText(context, context.getResources().getString(R.string.em_toast_pgp_encrypt_expired), Toast.LENGTH_LONG).show();
					// could not encrypt data
					dbHelper.markAsSecretSent(mId);
				} else {
					// Status 7 is written before the asynchronous encryption starts; the actual
					// send happens later in EncryptResultHandler.
					dbHelper.updateFileStatus(mId, 7);

					long selfMasterKeyId = MessageUtils2.getDefaultMasterKeyId(context);
					long[] pgpKeyIds = null;
					// The sender's own key is added as a second recipient when one exists and
					// differs from the target's, so the encrypted copy can also be opened with the
					// own key.
					if (selfMasterKeyId != 0L && targetMasterKeyId != selfMasterKeyId) {
						pgpKeyIds = new long[2];
						pgpKeyIds[0] = targetMasterKeyId;
						// add self key
						pgpKeyIds[1] = selfMasterKeyId;
					} else {
						pgpKeyIds = new long[1];
						pgpKeyIds[0] = targetMasterKeyId;
					}

					boolean deleSrcAfterEnc = false;
					// The source is marked for removal only when an own key exists; in that case
					// the handler also points the row at the encrypted copy.
					if (selfMasterKeyId != 0L) {
						deleSrcAfterEnc = true;
					}

					logEncryptDebug("encFile", "========= selfkeyid="
							+ selfMasterKeyId + " masterkeyid=" + targetMasterKeyId
							+ " deleSrcAfterEnc=" + deleSrcAfterEnc);

					Bundle data = new Bundle();
					data.putInt("target", 2);
					data.putLongArray("encryption_keys_ids", pgpKeyIds);
					data.putString("input_file", fPath);
					data.putString("output_file", encFilePath);
					/* not send a signature packet inside the encrypted data. */
					data.putBoolean("generate_signature", false);

					Intent intent = new Intent(context, PgpIntentService.class);
					intent.setAction("org.ralvoto.messages.openpgp.intent.ENCRYPT_SIGN");
					intent.putExtra("data", data);

					// PgpIntentService encrypts input_file into output_file and reports back
					// through this Messenger. The handler receives every argument it needs to
					// finish the send.
					Messenger messenger = new Messenger(new EncryptResultHandler(fJid, fPath, encFilePath, securedFileName, mId, isOnline, deleSrcAfterEnc, this));
					intent.putExtra("messenger", messenger);
					context.startService(intent);
				}
			}
		} else {
			// Plain route: the original path is sent with the announced name, which may be null
			// when no flags or occupant id apply.
			executeSendEmsFile(fJid, fPath, mId, securedFileName, isOnline);
		}
	}

	/**
	 * Static so EncryptResultHandler can finish a send even after its EmsFileSender is gone. Any
	 * exception from the XMPP layer is swallowed and is logged only when DebugLog is enabled.
	 */
	public static void executeSendEmsFile(String fullJid, String filePath, int mid, String securedFileName, boolean isOnline) {
		if (DebugLog.enabled) {
			logMessage("sendEmsFileExcute", "isOnline=" + isOnline + " dbid=" + mid
					+ " fullJid=" + fullJid );
		}
		try {
			MmsApp.getXmppScript().sendFile(fullJid, filePath, mid, isOnline, securedFileName);
		} catch (Exception e) {
			if (DebugLog.enabled) logMessage("sendEmsFile", "Exception e=" + e.getMessage());
		}
	}

	private ExecutorService executor;

	private void cacheThumbnail(String filePath, int messageId) {
		if (MessageUtils.isImageFile(filePath)) {
			// Created for the first image and then reused, so thumbnail tasks run one at a time in
			// the order they are submitted.
			if (executor == null) {
				executor = Executors.newSingleThreadExecutor();
			}
			executor.execute(new ThumbnailCacheTask(this, filePath, messageId));
		}
	}

	/**
	 * 发送离线文件
	 */
	public final void sendOfflineFiles(String targetEid, IconTextDrawableSpan[] sendfiles, long threadId, int privacyType) {
		// The setting defaults to on; when it is off, the user sees a dialog and nothing is
		// inserted.
		boolean isOffline = HomeSettings.getBoolean2(context, "auto_send_offline_files_key", true);
		if (!isOffline) {
			DialogUtil.showDialog(context, "请打开eMessage开关，或 自动转为Off line 文件发送",
				context.getResources().getString(R.string.em_cannot_send_message_reason));
			return;
		}

		String[] credentials = MessageUtils2.getAccountCredentials(context);
		String jid = credentials==null?"":credentials[0];
		// Without an account JID, nothing is inserted or sent, and the user gets no message.
		if (TextUtils.isEmpty(jid)) {
            return;
        }
		for (IconTextDrawableSpan ificon : sendfiles) {
			String filePath = ificon.getLabel();
			if (!MessageUtils.isExistingFile(filePath)) {
				if(DebugLog.enabled){
					logMessage("sendOfflineFile", "!checkFilePath(filePath) continue");
				}
				continue;
			}
			String messagebody = context.getApplicationContext().getString(R.string.em_message_type_file_detail, MessageUtils.getFileName(filePath));
			if (privacyType == 1) {
				messagebody = XmppUtils.encryptWithDefaultKey(messagebody);
			}
			// 4: 文件
			int messageId = dbHelper.insertEmessageRecord(threadId, targetEid, messagebody, null, "", "", false, 4, privacyType);
			SendEmsDao.insertFileRecord(context, messageId, filePath, 1, null, -1);
			cacheThumbnail(filePath, messageId);
			if (DebugLog.enabled) {
				logMessage("sendOfflineFile", "++++++++++++ RalvotoXMPPUtils.uploadOfflineFile().... dbid=" + messageId + " filePath=" + filePath + " numberOrEid=" + targetEid);
			}
			// Passing isOnline as false skips the inline route in sendEmsFile, so even small
			// images go as file uploads.
			sendEmsFile(targetEid, filePath, messageId, privacyType, false, targetEid);
		}
	}

	private static void logMessage(String methodName, String string) {
		Log.d("uuu", "SendFileWorker."+ methodName+ "()... ====" + string);

	}

	/* 在线文件转为离线文件重新发送，并删除原来的在线消息. */
	public final boolean convertOnlineToOffline(int messageId, String filePath, boolean isTimeOut) {
		// to find extra file properties from Message table
		if(DebugLog.enabled){
			logMessage("sendOnline2OfflineFile-----------------------------", " dbid=" + messageId + " filePath=" + filePath);
		}
		// Returns true when the conversion is declined: a timed-out non-media message, or a
		// timed-out one whose auto-send setting is off. Returns false when the file is missing or
		// after the offline copy has been sent.
		int eMessageType = -1;
		boolean isFormatFile = false;
		String mAddress = null;
		String mTargetEid = null;
		long threadId = 0;
		int privacy = 0;
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(EmessageContract.CONTENT_URI, null, "_id = ? ",
				new String[] { String.valueOf(messageId) }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				eMessageType = cursor.getInt(cursor.getColumnIndex("emessage_type"));
				// Types 2, 3 and 5 count as media. If no row is found, eMessageType stays -1 and
				// the message is treated as non-media.
				isFormatFile = eMessageType == 3 || eMessageType == 2 || eMessageType == 5;
				mAddress = cursor.getString(cursor.getColumnIndex("address"));
				mTargetEid = cursor.getString(cursor.getColumnIndex("emessage_address"));
				threadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
				cursor.getInt(cursor.getColumnIndex("secret_type"));
				privacy = cursor.getInt(cursor.getColumnIndex("privacy"));
				if(DebugLog.enabled){
					logMessage("sendOnlint2OfflineFile", "eMessageType=" + eMessageType + " isOnlineFile=" + isFormatFile + " address=" + mAddress);
				}
			}
			cursor.close();
		}
		/** 超时且不是媒体文件时直接返回. */
		if (isTimeOut && !isFormatFile) {
			if(DebugLog.enabled){
				logMessage("sendOnlint2OfflineFile", "callReturnShouldUpdate && !isOnlineFile return");
			}
			return true;
		} else {
			// After a timeout, voice (type 5) follows its own setting and other media follow the
			// general offline setting, both on by default. Without a timeout, neither setting is
			// checked.
			if (isTimeOut) {
				if (eMessageType == 5) {
					boolean isAutoVoiceOffline = HomeSettings.getBoolean2(context, "auto_send_voic_offline_files_key", true);
					if (!isAutoVoiceOffline) {
						return true;
					}
				}else {
					boolean isAutoOffline = HomeSettings.getBoolean2(context, "auto_send_offline_files_key", true);
					if (!isAutoOffline) {
						return true;
					}
				}
			}
			if (!MessageUtils.isExistingFile(filePath)) {
				if(DebugLog.enabled){
					logMessage("sendOnlint2OfflineFile", "!checkFilePath(filePath) return");
				}
				return false;
			}
			String messagebody = context.getApplicationContext().getString(R.string.em_message_type_file_detail, MessageUtils.getFileName(filePath));
			if (privacy == 1) {
				messagebody = XmppUtils.encryptWithDefaultKey(messagebody);
			}
			// The replacement is always stored as type 4 and copies the old row's address, eid,
			// thread and privacy.
			int newDbid =	dbHelper.insertEmessageRecord(threadId, mAddress, messagebody, null, "", mTargetEid,
					false, 4, privacy);
			byte[] fileData = null;
			// Only images get scaled bytes stored here; no background thumbnail task runs on this
			// path.
			if (MessageUtils.isImageFile(filePath)) {
				fileData = MessageUtils.decodeScaledBytes(filePath);
			}
			SendEmsDao.insertFileRecord(context, newDbid, filePath, 1, fileData, -1);
			if(DebugLog.enabled){
				logMessage("sendOnline2OfflineFile", "===================================RalvotoXMPPUtils.uploadOfflineFile newDbid=" + newDbid + " filePath=" + filePath
					+ " Addr=" + mAddress + " targetEid=" + mTargetEid);
			}
			// The offline copy is sent first; only then are the old message's expanded rows and
			// the message itself deleted.
			sendEmsFile(mAddress, filePath, newDbid, privacy, false, mAddress);

			resolver.delete(org.ralvoto.messages.provider.ExpandedMessageUris.CONTENT_URI, "sms_id = ?", new String[]{String.valueOf(messageId)});

			//delete the online file transfer status message
			MessageStore.getInstance(context).deleteMessage(messageId);
		}
		return false;
    }

	public final void resendOnlineFile(int messageId) {
		ContentResolver resolver = context.getContentResolver();

		String filePath = null;
		// The file path comes from the expanded row linked to the old message. If there is no row
		// or the file is missing, nothing is resent and the old message is kept.
		Cursor cursorT = resolver.query(org.ralvoto.messages.provider.ExpandedMessageUris.CONTENT_URI, null, "sms_id = ? ", new String[]{String.valueOf(messageId)}, null);
		if (cursorT != null) {
			if (cursorT.moveToFirst()) {
				filePath = cursorT.getString(cursorT.getColumnIndex("fp"));
			}
			cursorT.close();
		}
		if (!MessageUtils.isExistingFile(filePath)) {
			if(DebugLog.enabled){
				logMessage("sendOnlineFile", "!checkFilePath(filePath) continue");
			}
		}else {
			int eMessageType;
			long threadId = 0;
			int privacy = 0;
			String mAddress = null, mTargetEid = null;
			Cursor c = resolver.query(EmessageContract.CONTENT_URI, null, "_id = ? ",
					new String[]{String.valueOf(messageId)}, null);
			if (c != null) {
				if (c.moveToFirst()) {
					mAddress = c.getString(c.getColumnIndex("address"));
					mTargetEid = c.getString(c.getColumnIndex("emessage_address"));
					threadId = c.getLong(c.getColumnIndex("thread_id"));
					privacy = c.getInt(c.getColumnIndex("privacy"));
				}
				c.close();
			}

			if(DebugLog.enabled){
				logMessage("reSendOnlineFile", "address=" + mAddress + " targetEid=" + mTargetEid + " filePath=" + filePath);
			}
			//insert a message to db
			String messagebody = null;
			messagebody = context.getApplicationContext().getString(R.string.em_message_type_file_detail, MessageUtils.getFileName(filePath));
			if (privacy == 1) {
				messagebody = XmppUtils.encryptWithDefaultKey(messagebody);
			}
			/** 插入初始值到db中. */
			eMessageType = MessageUtils.getMessageType(filePath);
			// Without a target eid, the new row is inserted with the boolean flag set and the
			// expanded row is moved to it, but nothing is sent here.
			if (TextUtils.isEmpty(mTargetEid)) {
				int newMsgId = dbHelper.insertEmessageRecord(threadId, mAddress, messagebody, null, "", mTargetEid,
						true, eMessageType, privacy);
				//update database to ems message
				ContentValues values = new ContentValues();
				values.put("sms_id", String.valueOf(newMsgId));
				resolver.update(org.ralvoto.messages.provider.ExpandedMessageUris.CONTENT_URI, values, "sms_id= ? ", new String[]{String.valueOf(messageId)});
			}else {
				// With an eid, the recipient's active full JID is resolved and used as the send
				// target.
				EmsRecipient emsRecipient = new EmsRecipient(context, null, mTargetEid, null, threadId, privacy);
				emsRecipient.initActiveFullJid();
				int newDbId = dbHelper.insertEmessageRecord(threadId, mAddress, messagebody, null, "", emsRecipient.targetEid, false,
						eMessageType, privacy);
				//update database to ems message
				ContentValues values = new ContentValues();
				values.put("sms_id", String.valueOf(newDbId));
				// The expanded row is moved to the new message id, and its download position and
				// file status are reset, so the transfer restarts from 0.
				values.put("file_download_pos", 0);
				values.put("file_status", 1);

				resolver.update(org.ralvoto.messages.provider.ExpandedMessageUris.CONTENT_URI, values, "sms_id= ? ", new String[]{String.valueOf(messageId)});
				if(DebugLog.enabled){
					logMessage("reSendOnlineFile", "+++++++++++++++++++++++++++++++++getXMPPService.sendOnlineFile().... dbid=" + messageId + " filePath=" + filePath
							+ " targetFullJid =" + emsRecipient.fullJid);
				}
				//send and update processMessage
				sendEmsFile(emsRecipient.fullJid, filePath, newDbId, privacy, true, mAddress);
		}
			// In both branches, the old message is deleted only after its expanded row points to
			// the new id.
			MessageStore.getInstance(context).deleteMessage(messageId);
		}
	}

	private int getAudioDuration(int eMessageType, String filePath) {
		int duration = 0;
		if (eMessageType == 5 && mediaPlayer != null) {
			// Reset lets the single player be reused for each file. On any failure, the stack
			// trace is printed, the player is released and dropped, and 0 is returned.
			mediaPlayer.reset();
			try {
				mediaPlayer.setDataSource(filePath);
				mediaPlayer.prepare();
				duration = MessageUtils.toSeconds(mediaPlayer.getDuration());
			} catch (Exception e) {
				e.printStackTrace();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
		return duration;
	}

	static void logEncryptDebug(String methodName, String string) {
		Log.d("ppp", "SendFileWorker." + methodName + "()... ====" + string);
	}

}
