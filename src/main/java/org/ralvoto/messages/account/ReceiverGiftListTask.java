package org.ralvoto.messages.account;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import cn.belrotor.client.ClientInfo;

import org.ralvoto.messages.acc.adapter.GiftListAdapter;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.xmpp.GiftInfo;
import org.ralvoto.messages.xmpp.GiftRecord;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppMapIq;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

/**
 * Fetches the gift catalogue, prunes the shared received or sent list of unknown gifts and shows
 * it.
 */
final class ReceiverGiftListTask extends AsyncTask {

	@Override
	protected final Object doInBackground(Object... params) {
		XmppMapIq mapIq = XmppUtils.getVirtualGiftList(activity.context,
				ClientInfo.getClientId(activity.context));

		if ((mapIq != null) && (ResultCode.TYPE_OK == mapIq.getResultCode())) {

			@SuppressWarnings("unchecked")
			Map<String, GiftInfo> giftMap = (Map<String, GiftInfo>) mapIq
					.getValues();
			GiftInfo giftInfo;
			GiftRecord gift;
			// Works on the activity's static list, which must already be non-null.
			List<GiftRecord> giftList = ReceiverOrSentGiftsAcitivity.mGiftInfos;

			int size = giftList.size();
			// Reverse order keeps indices valid while removing.
			for (int i = size - 1; i >= 0; i--) {
				gift = giftList.get(i);
				giftInfo = giftMap.get(gift.getGiftId());

				if (DebugLog.enabled) {
					Log.d("ljx",
							"GetGiftListTask doInBackground gift=" + giftInfo);
				}

				if (giftInfo == null) {
					giftList.remove(i);
				}
			}

		}

		return mapIq;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final void onPostExecute(Object o) {
		XmppMapIq mapIq = (XmppMapIq) o;
		super.onPostExecute(mapIq);
		// Loading is dismissed before either outcome.
		activity.dismissLoading();
		ResultCode result = (mapIq != null) ? mapIq.getResultCode() : null;

		if ((mapIq != null) && (ResultCode.TYPE_OK == result)) {
			Map<String, GiftInfo> giftMap = (Map<String, GiftInfo>) mapIq
					.getValues();

			// The adapter is made once and later reused with fresh data.
			if (activity.giftAdapter == null) {
				activity.giftAdapter = new GiftListAdapter(activity.context,
						ReceiverOrSentGiftsAcitivity.mGiftInfos, giftMap);
				activity.giftsListView.setAdapter(activity.giftAdapter);
			} else {
				activity.giftAdapter.setData(
						ReceiverOrSentGiftsAcitivity.mGiftInfos, giftMap);
				activity.giftAdapter.notifyDataSetChanged();
			}

		} else {
			Toast.makeText(activity.context, R.string.em_network_error, Toast.LENGTH_SHORT).show();
			// Any failure closes the screen after the error toast.
			activity.finish();
		}
	}

	public ReceiverGiftListTask(ReceiverOrSentGiftsAcitivity activity) {
		this.activity = activity;
	}

	final ReceiverOrSentGiftsAcitivity activity;
}
