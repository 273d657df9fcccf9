/*
 * Looks up a MUC profile for one address on a background thread and saves its fields to
 * accManager. An existing occupant is updated, keyed by the account's status value. A new occupant
 * is inserted along with the address. It posts what 2 with the profile on success and an empty
 * what 3 on any failure.
 */
package org.ralvoto.messages.ui;

import android.content.ContentValues;
import android.os.Message;
import android.text.TextUtils;

import org.ralvoto.messages.acc.model.RoomOccupant;
import org.ralvoto.messages.xmpp.RalvotoUserProfile;
import org.ralvoto.messages.xmpp.NoticeResult;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppUtils;

final class ContactSaveThread extends Thread {

	final MessageNoticeListItem listItem;
	private final RoomOccupant account;
	/**
	 * This is a boxed Boolean, so a null value throws when it is unboxed at the isUpdate check.
	 */
	private final Boolean isUpdate;
	private final String address;

	public ContactSaveThread(final MessageNoticeListItem messageNoticeListItem,
			RoomOccupant account, Boolean isUpdate, String address) {
		super();
		this.listItem = messageNoticeListItem;
		this.account = account;
		this.isUpdate = isUpdate;
		this.address = address;
	}

	@Override
	public final void run() {

		super.run();
		NoticeResult result = XmppUtils.findMucProfile(
				this.listItem.getContext(), this.address);
		if (result != null && ResultCode.TYPE_OK == result.getResultCode()) {
			RalvotoUserProfile profile = result.getNotice();
			if (profile != null) {
				ContentValues values = new ContentValues();
				// An empty occupant id is left out of the values rather than stored.
				if (!TextUtils.isEmpty(profile.getOccupantId())) {
					values.put(
							"occupant_id",
							profile.getOccupantId());
				}
				values.put("occupant_name",
						profile.getNickname());
				values.put("icon",
						profile.getAvatar());
				values.put("age",
						profile.getAge());
				values.put("mood",
						profile.getMood());
				values.put(
						"characteristics",
						profile.getPaddedGenderCode());
				if (this.isUpdate) {
					this.listItem.accManager.updateOccupantByOccupantId(
							this.account.getStatus(), values);
				} else {
					// Only inserts carry the address, under occupant32.
					values.put(
							"occupant32",
							this.address);
					this.listItem.accManager.insertOccupant(values);
				}

				Message msg = this.listItem.callback.obtainMessage();
				msg.what = 2;
				msg.obj = profile;
				this.listItem.callback.sendMessage(msg);
			} else {
				this.listItem.callback.sendEmptyMessage(3);
			}
		} else {
			this.listItem.callback.sendEmptyMessage(3);
		}
		// This runs on every normal exit, success or failure, so the address is no longer in
		// selectedIds once the thread ends.
		MessageListAdapter.selectedIds.remove(this.address);
	}
}
