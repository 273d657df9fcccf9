/*
 * Lists received or sent gifts. The "is_received" intent extra picks the title, and the setup hook
 * a() inflates the layout, shows a loading dialog and starts a ReceiverGiftListTask given this
 * activity. dismissLoading closes the dialog only while it is showing, and the back key calls it
 * before normal key handling.
 */
package org.ralvoto.messages.account;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.NewRotationLoadDialog;

import java.util.ArrayList;

import org.ralvoto.messages.acc.adapter.GiftListAdapter;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages7.R;

public class ReceiverOrSentGiftsAcitivity extends AbsSettingsActivity {
	
	Context context;
	
	ListView giftsListView;
	
	GiftListAdapter giftAdapter;
	
	private NewRotationLoadDialog loadingDialog;
	
	private ReceiverGiftListTask loadGiftsTask;
	
	/** 是否是接收的礼物列表(true:接收的礼物列表,false:送出的礼物列表)*/
	private boolean isReceived;
	
	/**
	 * Static, so one list is shared by every instance of this activity.
	 */
	public static ArrayList mGiftInfos;
	
	public void dismissLoading(){
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}

	public void showLoading(){
		if (DebugLog.enabled) {
			Log.d("ljx", "ReceiverOrSentGiftsAcitivity showLoading()....");
		}
		// Relies on a() having created loadingDialog first; calling it earlier throws
		// NullPointerException.
		loadingDialog.show(getResources().getString(R.string.appdownload_loading));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismissLoading();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected final void a() {
		context = this;

		// A missing extra defaults to false, which shows the sent-gifts title.
		isReceived = getIntent().getBooleanExtra("is_received", false);
		int titleResId = isReceived ? R.string.em_received_gifts : R.string.em_sent_gifts;
		setTitle(getResources().getString(titleResId));

		LayoutInflater mInflater = LayoutInflater.from(this);
		View layout = mInflater.inflate(R.layout.euc_receiver_or_sent_gifts_activity, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		lp.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT + IosLikeConstant.ITEM_TOP_MARGIN;
		addLinearView(layout);
		
		// 初始化 listView
		giftsListView = (ListView) findViewById(R.id.gifts_listview);

		// 初始化 等待 progress Dailog
		loadingDialog = new NewRotationLoadDialog(this);
		loadingDialog.setIgnoreBackKey(false);

		showLoading();

		loadGiftsTask = new ReceiverGiftListTask(this);
		loadGiftsTask.execute("");
	}
}
