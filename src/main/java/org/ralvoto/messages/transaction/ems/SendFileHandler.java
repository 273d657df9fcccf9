/*
 * Dispatches work posted to a handler that holds a SendFileService only weakly, switching on
 * message.what, and does nothing once getObject() yields null. Some codes broadcast EMS send
 * status or a play-sound request, limited to the app's own package. An expired EMS is looked up in
 * the emessage table and either resent as SMS through sendOfflineFile or marked with a new status.
 * Offline-tell results either pass a download URL to the service or fall back to SMS. The shared
 * sets MmsApp.expiredEids, service.pendingEids and MmsApp.expiredDbIds decide whether expiry
 * messages act at all.
 */
package org.ralvoto.messages.transaction.ems;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import cn.belrotor.ioslikeui.display.WeakHandler;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.provider.EmessageContract;
import org.ralvoto.messages.transaction.SmsReceiverService;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.MapResult;

// 处理 SendFileService 的 EMS 发送相关消息
final class SendFileHandler extends WeakHandler {

	/**
	 * Hands the service to WeakHandler, and handleMessage reads it back through getObject().
	 */
	public SendFileHandler(SendFileService service) {
		super(service);
	}

	@Override
	public final void handleMessage(Message message) {
		SendFileService service = ((SendFileService) (getObject()));
		if (service != null) {
			switch (message.what) {

			default:
				break;
			// Code 10 carries an Intent in obj, which goes to service.handleXmppIntent; a null obj
			// is skipped.
			case 10: {
				Intent intent = (Intent) message.obj;
				if (intent != null) {
					Context context = service.context;
					service.handleXmppIntent(intent);
				}
			}
				break;
			case 13:
				if (DebugLog.enabled) {
					service.logDebug("handleMessage",
							"2 HANDLER_EMS_SEND_OK_BROADCAST");
				}
				Intent intent = new Intent(
						SmsReceiverService.EMS_STATUS_ACTION);
				// A status of 1 reports success to EMS_STATUS_ACTION receivers, and setPackage
				// keeps the broadcast inside this app's package.
				intent.putExtra("status", 1);
				intent.setPackage(service.getPackageName());
				service.sendBroadcast(intent);
				break;
			case 14:
				if (DebugLog.enabled) {
					service.logDebug("handleMessage",
							"3 HANDLER_EMS_SEND_FAILED_BROADCAST");
				}
				// 同上，status 为 0 表示发送失败
				Intent failIntent = new Intent(
						SmsReceiverService.EMS_STATUS_ACTION);
				failIntent.putExtra("status", 0);
				failIntent.setPackage(service.getPackageName());
				service.sendBroadcast(failIntent);

				break;
			// EMS 发送已过期：条件允许时改以 SMS 发送，否则标记为发送失败
			case 15:
				if (DebugLog.enabled) {
					service.logDebug("handleMessage",
							"4 HANDLER_EMS_SEND_EXPIERD_FAILED");
				}
				// obj is expected to be the emessage id as a String.
				String emsId = (String) message.obj;
				if(MmsApp.expiredEids.contains(emsId))
				{
					// An id is handled only while it is in expiredEids and not in pendingEids. It
					// is removed from expiredEids afterwards, so a repeat message for the same id
					// takes the "not contains" branch.
					if(!service.pendingEids.contains(emsId))
					{
						boolean isOpenSendAsSms = true;
						
						// The SMS fallback needs both the send-as-SMS setting and SMS capability
						// on the device.
						if((!MessageUtils2.isSendAsSms(service.context)) || (!MessageUtils2.hasSmsCapability(service.context)))
							isOpenSendAsSms = false;
						// These defaults stay in place when no row matches or the query throws. A
						// type of -1 and a null body then fail the check below, so the message
						// goes to the status-update branch.
						int eMessageType = -1;
						long threadId = 0L;
						int secretType = 0;
						int privacy = 0;
						String subject = null;
						String body = null;
						String address = null;
						try
						{
							Cursor cursor = service.context.getContentResolver().query(EmessageContract.CONTENT_URI, new String[] {
								"body", "subject", "emessage_type", "address", "thread_id", "secret_type", "privacy"
							}, "emessage_id = ?", new String[] {
								String.valueOf(emsId)
							}, null);
							if(cursor != null)
							{
								// Only the first matching row is read, and the column indexes
								// follow the order of the projection above.
								if(cursor.moveToFirst())
								{
									body = cursor.getString(0);
									subject = cursor.getString(1);
									eMessageType = cursor.getInt(2);
									address = cursor.getString(3);
									threadId = cursor.getLong(4);
									secretType = cursor.getInt(5);
									privacy = cursor.getInt(6);
								}
								cursor.close();
							}
						}
						catch(Exception exception)
						{
							exception.printStackTrace();
						}
						if (DebugLog.enabled) {
							SendFileService.logDebug(
									"handleMessage",
									" HANDLER_EMS_SEND_EXPIERD_FAILED isOpenSendAsSms="
											+ isOpenSendAsSms + " eMessageType=" + eMessageType
											+ " text=" + body + " emsId=" + emsId
											+ " address=" + address);
						}
						// 地址不是邮箱且不为空时才能以 SMS 发送
						boolean isPhoneAddress = false;
						if((address != null) && !MessageUtils.isEmailAddress(address) && !MessageUtils.isEmptyOrZeroPrefix(address))
							isPhoneAddress = true;
						// Every condition must hold to resend as SMS. After sending, the EMS row
						// for this id is deleted. Any failed condition, a missing row included,
						// leads to the status update instead.
						if(isOpenSendAsSms && (eMessageType == 1) && (body != null) && isPhoneAddress && !SendFileService.isEncryptedOrSecret(secretType) && PgpKeyLookup.isPlainSmsAllowed(subject, body))
						{
							service.sendOfflineFile(address, body, threadId, privacy);
							service.context.getContentResolver().delete(EmessageContract.CONTENT_URI, "emessage_id = ?",
									new String[] {
										String.valueOf(emsId)
								});
						}
						else
						{
							service.store.updateEmessageStatus(emsId,5,17);
						}
						// This removal runs on both branches, whether the message was resent or
						// marked.
						MmsApp.expiredEids.remove(emsId);
					}
				}else {
					if (DebugLog.enabled) {
						SendFileService.logDebug("handleMessage", "5 HANDLER_EMS_SEND_EXPIERD_FAILED not contains emsId="+emsId);
					}
				}
				break;
			//7 发声
			case 16:
				// obj may be null, and then the eMessageId extra is null too. This broadcast goes
				// through service.context instead of the service itself.
				String eMsgId = message.obj == null ? null : (String) message.obj;
				if (DebugLog.enabled) {
					SendFileService.logDebug("handleMessage",
							"7 HANDLER_PLAY_SOUND...eMsgId=" + eMsgId);
				}
				Intent playIntent = new Intent(
						"org.ralvoto.messages.intent.action.PLAYSOUND");
				playIntent.putExtra("eMessageId", eMsgId);
				playIntent.setPackage(service.getPackageName());
				service.context.sendBroadcast(playIntent);
				break;
			case 18:
				if (DebugLog.enabled) {
					SendFileService.logDebug("handleMessage",
							"9 HANDLER_TELL_OFFLINE_GETEID_NOT_BIND");
				}

				// Unlike code 15, this fallback does not check the send-as-SMS setting. It needs
				// SMS capability, a non-privacy type, a number that passes isEmptyOrZeroPrefix,
				// and isPlainSmsAllowed with a null subject.
				EmsRecipient emsRecipienttttt = (EmsRecipient) message.obj;

				if (MessageUtils2.hasSmsCapability(service.context) && !EmessageContract.isPrivacyType(emsRecipienttttt.privacyType) && !MessageUtils.isEmptyOrZeroPrefix(emsRecipienttttt.number))

				{
					String body = emsRecipienttttt.text;
					String subject = null;
					long rowId = emsRecipienttttt.threadId;
					int privacy = emsRecipienttttt.privacyType;
					String senderInfo = emsRecipienttttt.number;
					if (PgpKeyLookup.isPlainSmsAllowed(subject, body)) {
						service.sendOfflineFile(senderInfo, body, rowId, privacy);
					}
				}

				break;
			case 19: {
				if (DebugLog.enabled) {
					SendFileService.logDebug("handleMessage", "8 HANDLER_TELL_OFFLINE_GETEID_OK");
				}
				// obj is a HashMap whose "data" key holds the EmsRecipient and whose "result" key
				// holds the MapResult.
				HashMap rets = (HashMap) message.obj;
				EmsRecipient emsRecipient = (EmsRecipient) rets.get("data");

				MapResult mapResult = (MapResult) rets.get("result");

				switch (mapResult.getResultCode())
				{
				case TYPE_OK: {
					Set<Map.Entry<String, String>> entryResult = mapResult.getMap().entrySet();
					Iterator<Map.Entry<String, String>> iterator = entryResult.iterator();
					// Each entry overwrites emsUrl and emsUrlKey, so with two entries the one
					// iterated last wins. With an empty map, the fields keep their earlier values.
					while (iterator.hasNext()) {
						Map.Entry<String, String> entry = iterator.next();
						emsRecipient.emsUrl = (String) entry.getKey();
						emsRecipient.emsUrlKey = (String) entry.getValue();
					}

					service.executeSendEmsToNotifDownload(emsRecipient);
				}
					break;
				case TYPE_ERROR:
					// On an error result, the same SMS fallback conditions as code 18 apply.
					if (MessageUtils2.hasSmsCapability(service.context)
							&& !EmessageContract.isPrivacyType(emsRecipient.privacyType)
							&& !MessageUtils
									.isEmptyOrZeroPrefix(emsRecipient.number)) {
						String bodyEntry = emsRecipient.text;
						String subjectEntry = null;
						long rowIdEntry = emsRecipient.threadId;
						int privacyEntry = emsRecipient.privacyType;
						String senderInfoEntry = emsRecipient.number;
						if (PgpKeyLookup.isPlainSmsAllowed(subjectEntry, bodyEntry)) {
							service.sendOfflineFile(senderInfoEntry, bodyEntry, rowIdEntry, privacyEntry);
						}
					}
					break;
				}
				// other cases do nothing

				break;
			}

			case 20: {
				// The database id comes from arg1 and is only looked up in expiredDbIds, not
				// removed from it, so a repeated message for the same id sends again.
				int dbId = message.arg1;
				if(MmsApp.expiredDbIds.indexOfKey(dbId) >= 0)
				{
					if (DebugLog.enabled) {
						SendFileService.logDebug("handleMessage", "10 HANDLER_TELL_EMS_SEND_EXPIERD_FAILED contains dbid="+dbId);
					}
					service.sendSmsTellDownloadFile(dbId);
				}else {
					if (DebugLog.enabled) {
						SendFileService.logDebug("handleMessage", "10 HANDLER_TELL_EMS_SEND_EXPIERD_FAILED not contains dbid="+dbId);
					}
				}

				break;

			}
			}
		}
	}
}
