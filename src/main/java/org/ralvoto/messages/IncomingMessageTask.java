package org.ralvoto.messages;

import android.content.ContentValues;
import android.net.Uri;
import android.util.Log;

import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.acc.util.AttachmentCodec;
import org.ralvoto.messages.acc.util.Attachment;
import org.ralvoto.messages.acc.model.MessageRecord;
import org.ralvoto.messages.acc.model.RoomOccupant;
import org.ralvoto.messages.transaction.MessagingNotification;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.xmpp.GeoLocator;

import java.io.File;
import java.io.IOException;

import mobi.ralvoto.emoji.EmojiManager;

/**
 * Stores one incoming room message. It dedups by eid, ensures an occupant row exists, classifies
 * the body, records attachments and updates unread state.
 */
final class IncomingMessageTask implements Runnable {
	final long timestamp;
	final boolean fromResume;
	final boolean forceCheck;
	final String body;
	final EUCReceiver receiver;
	final String occupantEid;
	final String occupant32;
	final String roomName;
	final boolean isEncrypted;
	final String occupantId;

	IncomingMessageTask(final EUCReceiver receiver1, final boolean forceCheck1, final boolean fromResume1, final String occupantEid1, final String roomName1, final String occupantId1, final String occupant1, final boolean isEncrypted1, final long timestamp1, final String body1) {
		receiver = receiver1;
		fromResume = fromResume1;
		occupantEid = occupantEid1;
		roomName = roomName1;
		occupantId = occupantId1;
		occupant32 = occupant1;
		isEncrypted = isEncrypted1;
		timestamp = timestamp1;
		body = body1;
		forceCheck = forceCheck1;
	}

	@Override
	public final void run() {
		// A message already stored under its eid is not stored again: the room's echo of what this
		// account sent carries the eid the sent row got.
		if (DebugLog.enabled) DebugLog.log("MmsApp", "check duplicate record by eid= " + occupantEid);
		if (receiver.messageStore.hasMessageWithEid(occupantEid)) return;
		if (DebugLog.enabled) DebugLog.log("MmsApp", "no result, check duplicate record by eid= " + occupantEid);

		long roomId = receiver.messageStore.getRoomIdByEucId(roomName);
		// A message without the occupant's 32-character md5 id is dropped before any row is written.
		if (occupantId == null || occupant32 == null || occupant32.length() < 32) return;
		Uri occupantUri;
		long occupantRowId;
		RoomOccupant roomOccupant;
		roomOccupant = receiver.messageStore.getOccupantByOccupantId(occupant32);
		if (roomOccupant == null) {
			ContentValues occupantValues = new ContentValues();
			occupantValues.put("room_id", roomId);
			occupantValues.put("occupant_id", occupantId);
			occupantValues.put("occupant32", occupant32);
			occupantUri = receiver.messageStore.insertOccupant(occupantValues);
			if (occupantUri == null) return;
			// An id that fails to parse stays -1, which skips the message insert below.
			occupantRowId = -1L;
			try {
				occupantRowId = Long.valueOf(occupantUri.getLastPathSegment());
			} catch (Exception e) {
				// keep -1 when the inserted row id cannot be parsed
			}
		} else {
			occupantRowId = roomOccupant.getId();
			receiver.messageStore.setOccupantId(occupantRowId, occupantId);
		}

		if (occupantRowId != -1L) {
			MessageRecord record = new MessageRecord();
			record.setRoomId(roomId);
			record.setContactId(occupantRowId);
			// Forced or encrypted messages are stored as type 3 and the rest as 0.
			record.setMessageType(forceCheck | isEncrypted ? 3 : 0);
			record.setSendDate(timestamp);
			record.setEId(occupantEid);

			Attachment at = AttachmentCodec.decodeAttachment(body);
			if (at == null) {
				record.setContentType(0);

				// Geo URIs override the plain text type 0 with type 4.
				if (GeoLocator.isGeoUri(body)) {
					record.setContentType(4);
				}
				EmojiManager emojiManager = EmojiManager.getInstance();
				if (emojiManager != null && emojiManager.containsEmoji(body)) {
					record.setHasEmoji(true);
				} else {
					record.setHasEmoji(false);
				}

				boolean containDav = MessageUtils.matchesDavInfo(body);
				if (!containDav) {
					record.setContent(body);
					if (DebugLog.enabled) DebugLog.log("MmsApp", record.toString());
					receiver.messageStore.insertMessage(record, true);
				} else {
					// The last line is the base64 payload and the earlier lines are the text. Line
					// index 1 is taken as the file name. Example: "a\nb.gif\nXYZ" gives text
					// "a\nb.gif", name "b.gif" and payload "XYZ".
					String[] badyArray = body.split("\n");
					String newBody = badyArray[badyArray.length - 1];
					int index = 0;
					StringBuilder text = new StringBuilder();
					String fileNamePath = null;
					while (index < badyArray.length - 1) {
						text.append(badyArray[index]);
						text.append("\n");
						if (index == 1) fileNamePath = badyArray[index];
						index++;
					}
					// Drops the trailing newline. A one-line body leaves the builder empty, so
					// this throws StringIndexOutOfBoundsException.
					text.deleteCharAt(text.length() - 1);
					record.setContent(text.toString());
					Uri newUri = receiver.messageStore.insertMessage(record, true);

					int messageId = -1;
					try {
						// insertMessage may return null; the catch then keeps -1 and no file is
						// recorded.
						messageId = Integer.valueOf(newUri.getLastPathSegment());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (messageId != -1) {
						if (fileNamePath != null && fileNamePath.endsWith("gif")) {
							String mimeType = MessageUtils.getMimeType(fileNamePath);
							receiver.app.getApplicationContext();
							String extStorageDirectory = MessageUtils.getRalvotoDirectoryWithFlag(mimeType, false);
							String path = extStorageDirectory + "/" + fileNamePath;
							// The named record is used only if the name resolves inside the
							// storage directory, so "../" names fall back to the unnamed record.
							if (isWithinDirectory(extStorageDirectory, path)) {
								receiver.messageStore.insertBase64FileRecordWithName(messageId, 1, newBody, mimeType, path, fileNamePath);
							} else {
								receiver.messageStore.insertBase64FileRecord(messageId, 1, newBody);
							}
						} else {
							receiver.messageStore.insertBase64FileRecord(messageId, 1, newBody);
						}
					}
				}

			} else {
				record.setContentType(at.type);
				record.setHasEmoji(false);
				Uri newUri = receiver.messageStore.insertMessage(record, true);

				int messageId = -1;
				try {
					messageId = Integer.valueOf(newUri.getLastPathSegment());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (messageId != -1) {
					String mimeType = MessageUtils.getMimeType(at.name);
					receiver.app.getApplicationContext();
					String extStorageDirectory = MessageUtils.getRalvotoDirectoryWithFlag(mimeType, false);
					String path = extStorageDirectory + "/" + at.name;
					// Attachments whose name leaves the storage directory are neither linked nor
					// recorded.
					if (isWithinDirectory(extStorageDirectory, path)) {
						AttachmentCodec.writeFile(at, path);
						// Type 1 attachments are stored with their data and others as a plain file
						// record.
						if (at.type == 1) {
							receiver.messageStore.insertFileWithData(messageId, 1, path, 0, 3);
						} else {
							receiver.messageStore.insertFileRecord(messageId, 1, path, 0, 3);
						}
					}
				}

			}


			// Forced checks do not count as new messages and do not touch unread state or
			// notifications.
			if (!forceCheck) {
				receiver.app.counter++;
				MessageStore.getInstance(receiver.app.getApplicationContext()).setChatRoomUnread(true, roomId);
				Log.i("ddd", "sendBroadcast  mCountMessage " + receiver.app.counter + " roomId " + roomId);

				// The indicator is updated only for live messages in a room that is currently
				// open.
				if (!fromResume && receiver.app.messageStore.isChatRoomOpen(roomName)) {
					MessagingNotification.blockingUpdateNewMessageIndicator(MmsApp.instance,
							roomId, roomName, 1, 0L, 0L, null);
				}
			}
		}


	}

	/**
	 * Compares canonical paths, so ".." parts and symlinks are resolved first. The separator is
	 * added so that "/a/bc" does not count as inside "/a/b". Any IOException gives false.
	 */
	private static boolean isWithinDirectory(String directory, String path) {
		try {
			String base = new File(directory).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
