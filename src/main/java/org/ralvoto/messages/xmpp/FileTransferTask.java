/*
 * Holds the shared state of one file transfer and reports it to the app as broadcast intents.
 * Subclasses supply run() and fields such as sender, fileSize and digest. pause() and cancel()
 * only set the state flag and announce it; a running transfer stops when applyPendingState()
 * returns true. Every broadcast carries the file, database id, recipient and chat kind. Its
 * xmpp_type tells apart results (21), progress (25) and a received file (11).
 */
package org.ralvoto.messages.xmpp;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ralvoto.messages.util.DebugLog;

/**
 * @description base class of file transfer task
 * 
 */

public class FileTransferTask implements Runnable {
	protected final Context context;
	protected String to;
	protected String file;
	protected int dbId;
	protected String sender;
	/**
	 * 0 while running, 1 after pause(), 2 after cancel(). It is volatile because applyPendingState
	 * reads it without taking the lock that pause() and cancel() hold.
	 */
	protected volatile int state;
	protected String digest;
	protected boolean sendStatus;
	protected volatile long progress;
	protected long fileSize;
	protected String thumbnail;
	protected int encryptionType;
	protected int privacyType;
	protected String fileType;
	protected ChatType chatType=ChatType.CHAT;
	protected String rosterId;

	FileTransferTask(Context context, String to, String file, int dbId,
			ChatType chatType) {
		this.context = context;
		this.to = to;
		this.file = file;
		this.dbId = dbId;
		this.state = 0;
		this.digest = null;
		this.sendStatus = true;
		this.progress = 0;
		this.chatType=chatType;

		// This broadcast runs before any subclass constructor, so the first report has no sender,
		// a file size of 0 and none of the optional extras.
		broadcastResult(FileTransferStatus.FT_WAITING, null, null);
	}

	@Override
	public void run() {

	}

	/*
	 * pause current transferring task
	 */
	public synchronized void pause() {
		this.state = 1;
		notifyResult(FileTransferStatus.FT_PAUSE);
	}

	/*
	 * cancel current transferring task
	 */
	public synchronized void cancel() {
		this.state = 2;
		notifyResult(FileTransferStatus.FT_CANCEL);
	}

	/**
	 * if the task is in pending state(cancel/pause). Apply pending state
	 *  if applied the pending state, the caller should exit immediately.
	 * 
	 */
	final boolean applyPendingState() {
		// For state 1 or 2 it re-announces FT_PAUSE or FT_CANCEL and returns true; for 0 it
		// returns false. A transfer loop can call it between chunks and return as soon as it is
		// true.
		switch (state) {
		case 1:
			notifyResult(FileTransferStatus.FT_PAUSE);
			return true;
		case 2:
			notifyResult(FileTransferStatus.FT_CANCEL);
			return true;
		}
		return false;
	}

	/**
	 * notify the receivers of the result of transfering task
	 * 
	 */
	final void notifyResult(FileTransferStatus result) {
		if (DebugLog.enabled) {
			DebugLog.log("XMPPService", file + " : " + this.dbId
					+ " transfer result " + result);
		}

		broadcastResult(result, null, null);
	}

	/**
	 * The status is sent as its enum ordinal. Optional extras are added only when set, and the
	 * access password only with FT_OK, so receivers must allow for them being absent.
	 */
	final void broadcastResult(FileTransferStatus result,
			String urlDownloaded, String accessPasswd) {
		if (DebugLog.enabled) {
			DebugLog.log("XMPPService", file + " : " + this.dbId
					+ " transfer result " + result);
		}

		Intent intent = RalvotoXMPPService.createBroadcastIntent(this.context);
		intent.putExtra("xmpp_type", 21);
		if (this.sender != null) {
			intent.putExtra("xmpp_from", this.sender);
		}
		if (this.chatType == ChatType.MUC_GROUPCHAT) {
			intent.putExtra("xmpp_muc_msg", true);
		} else if (this.chatType == ChatType.MUC_CHAT) {
			intent.putExtra("xmpp_muc_privmsg", true);
		}
		intent.putExtra("xmpp_to", this.to);

		intent.putExtra("xmpp_result_filetransfer", result.ordinal());
		intent.putExtra("xmpp_file", this.file);
		intent.putExtra("xmpp_dbid", this.dbId);
		intent.putExtra("xmpp_file_size", this.fileSize);
		intent.putExtra("xmpp_send_status", sendStatus);

		if (result == FileTransferStatus.FT_OK && accessPasswd != null) {
			intent.putExtra("xmpp_file_accesspasswd", accessPasswd);
		}
		if (this.digest != null) {
			intent.putExtra("xmpp_file_digest", this.digest);
		}

		if (urlDownloaded != null) {
			intent.putExtra("xmpp_file_uri", urlDownloaded);
		}

		if (!TextUtils.isEmpty(rosterId)) {
			intent.putExtra("rosterId", rosterId);
		}

		if (encryptionType > 0) {
			intent.putExtra("xmpp_encryp_type", encryptionType);
		}
		if (this.privacyType > 0) {
			intent.putExtra("xmpp_privacy_type", this.privacyType);
		}
		if (this.thumbnail != null) {
			intent.putExtra("xmpp_dav_remote_filethumb", this.thumbnail);
		}
		if (this.fileType != null) {
			intent.putExtra("xmpp_dav_remote_filetype", this.fileType);
		}

		this.context.sendBroadcast(intent);
	}

	/**
	 * notify the receives of the progress of transferring task
	 * 
	 */
	public void broadcastProgress(String uriDownloaded) {
		// Unlike results, this adds the sender even when null and leaves out the encryption,
		// privacy, thumbnail and file type extras.
		if (DebugLog.enabled) {
			DebugLog.log("XMPPService", file + " : " + this.dbId
					+ " transfer progress " + this.progress);
		}

		Intent intent = RalvotoXMPPService.createBroadcastIntent(this.context);
		intent.putExtra("xmpp_from", this.sender);
		if (this.chatType == ChatType.MUC_GROUPCHAT) {
			intent.putExtra("xmpp_muc_msg", true);
		} else if (this.chatType == ChatType.MUC_CHAT) {
			intent.putExtra("xmpp_muc_privmsg", true);
		}
		intent.putExtra("xmpp_to", this.to);
		intent.putExtra("xmpp_type", 25);
		intent.putExtra("xmpp_file", this.file);
		intent.putExtra("xmpp_dbid", this.dbId);
		intent.putExtra("xmpp_file_progress", this.progress);
		intent.putExtra("xmpp_file_size", this.fileSize);
		intent.putExtra("xmpp_send_status", sendStatus);
		if (!TextUtils.isEmpty(rosterId)) {
			intent.putExtra("rosterId", rosterId);
		}

		if (this.digest != null) {
			intent.putExtra("xmpp_file_digest", this.digest);
		}
		if (uriDownloaded != null) {
			intent.putExtra("xmpp_file_uri", uriDownloaded);
		}
		this.context.sendBroadcast(intent);
	}

	/**
	 * Send status is always false here, whatever sendStatus holds.
	 */
	final void broadcastReceived() {
		if (DebugLog.enabled) {
			DebugLog.log("XMPPService", file + " : " + this.dbId
					+ " file received");
		}

		Intent intent = RalvotoXMPPService.createBroadcastIntent(this.context);
		intent.putExtra("xmpp_from", this.sender);
		intent.putExtra("xmpp_to", this.to);
		intent.putExtra("xmpp_file", this.file);
		intent.putExtra("xmpp_file_size", this.fileSize);
		intent.putExtra("xmpp_type", 11);
		intent.putExtra("xmpp_dbid", this.dbId);
		intent.putExtra("xmpp_send_status", false);

		if (!TextUtils.isEmpty(rosterId)) {
			intent.putExtra("rosterId", rosterId);
		}

		this.context.sendBroadcast(intent);
	}

	public boolean isEncrypted() {
		// Tests bit 0x4, which parseFileName sets when MessageStore.hasBitOne accepts the flag
		// suffix.
		return (this.encryptionType & 0x4) == 4;
	}

	/**
	 * Returns the display name and, when a task is given, overwrites its encryptionType,
	 * privacyType and rosterId with what the name encodes. An empty or null url comes back
	 * unchanged and leaves the task alone.
	 */
	public static String parseFileName(String url, FileTransferTask task) {
		String fileName = url;

		if (!TextUtils.isEmpty(fileName)) {
			int privacy = 0;
			int encryption = 0;
			String rosterNumber = null;
			// The flags are the text after the last dot. If that text is not a decimal integer,
			// Integer.valueOf throws NumberFormatException.
			if (fileName.startsWith("emp.")) {
				int lastDot = fileName.lastIndexOf(".");
				String flagsText = fileName.substring(lastDot + 1);
				int flags = Integer.valueOf(flagsText).intValue();
				encryption = 0;
				if (org.ralvoto.messages.provider.MessageStore.hasBitEight(flags)){
					encryption = 0x2;
				}
				if (org.ralvoto.messages.provider.MessageStore.hasBitFour(flags)){
					encryption |= 0x1;
				}
				privacy = 0;
				if (org.ralvoto.messages.provider.MessageStore.hasBitTwo(flags)){
					privacy = 1;
				}
				if (org.ralvoto.messages.provider.MessageStore.hasBitOne(flags)){
					encryption |= 0x4;
				}
				// Prefix and suffix are removed only when some flag was found. emp.report.pdf.N
				// becomes report.pdf; a name whose flags yield nothing keeps both.
				if ((encryption > 0) || (privacy > 0)) {
					String withoutFlags = fileName.substring(0, lastDot);
					fileName = withoutFlags.substring(4);
				}
			}
			// The name must be vp followed by exactly 19 digits. The roster id becomes "+" plus
			// those digits, one character after them is dropped, and the rest is the name: vp, 19
			// digits, then "_photo.jpg" gives photo.jpg.
			if (fileName.startsWith("vp")) {
				String phone_str = "^vp([0-9]{19})(.*)";
				Pattern phone_p = Pattern.compile(phone_str);
				Matcher phone_m = phone_p.matcher(fileName);
				if (phone_m.find()) {
					String roster = "+" + phone_m.group(1);
					String rest = phone_m.group(2);
					fileName = rest.substring(1);
					if (roster != null)
						rosterNumber = roster;
				}
			}
			// A name without emp. flags writes 0 here, clearing any earlier encryption and privacy
			// values on the task.
			if (task != null) {
				task.encryptionType = encryption;
				task.privacyType = privacy;
				task.rosterId = rosterNumber;
			}
		}

		return fileName;
	}
}
