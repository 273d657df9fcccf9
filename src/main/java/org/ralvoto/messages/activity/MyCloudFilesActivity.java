/*
 * Shows one category of cloud or offline files in a list. The list comes from static collections
 * on MyCloudFileGroupActivity, chosen by the intent's "tag" and "type" extras. Setup runs in a(),
 * which picks the list, inflates the layout, starts a background refresh runnable and binds an
 * adapter to the chosen list. A handler created there is shared with the runnable and the adapter,
 * and onStart also uses it to post a delayed empty-state update. Much of the state is static, so
 * datas, cloudPos and cloudType outlive a single instance, and onDestroy resets the selection
 * values.
 */
package org.ralvoto.messages.activity;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.NewRotationLoadDialog;

import java.util.ArrayList;

import org.ralvoto.messages.adapter.MyCloudFilesAdapter;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages7.R;

public class MyCloudFilesActivity extends AbsSettingsActivity {

	public static final int SHARE_FROM_ECLOUD_FLAG = 1;
	public static final int LISTVIEW_ITEAM_CLICKED = 2;
	public static final int REFRESH_BUTTON_SELECTED_STATUS = 3;
	public static final int REQUEST_DATA_FROMSERVER_OK = 4;
	public static final int REQUEST_DATA_FROMSERVER_FAIL = 5;
	public static final int DELETE_FROM_ECLOUD_File_OK = 6;
	public static final int DELETE_FROM_ECLOUD_FILES_FAIL = 7;

	public static int positionOfViewDelBut = -1;
	public static boolean hasDelButShow = false;
	public static int cloudPos = -1;
	public static String cloudType;
	/**
	 * Holds a reference to one of the group activity's lists, not a copy. It keeps whatever was
	 * last assigned, so a missing or unknown tag leaves the list from an earlier screen in place.
	 */
	public static ArrayList datas;
	public static int group_type = -1;
	public static String group_tag;

	LinearLayout contentLayout;
	LinearLayout failLayout;

	ListView listView;

	MyCloudFilesAdapter adapter;

	Context context;
	MyCloudFilesHandler handler;
	public static NewRotationLoadDialog mDialogDelete;
	public static final String TAG = "MyCloudFilesActivity";
	public static Long tempAvailabe;

	static void showToast(MyCloudFilesActivity activity, String text) {
		Toast.makeText(activity.context, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected final void a() {
		// The data list is resolved before any views are built, because the adapter is created
		// with whatever datas holds at that moment.
		context = MyCloudFilesActivity.this;
		Intent intent = getIntent();
		if (intent != null) {
			group_tag = intent.getStringExtra("tag");
			// A type equal to START_OFFLINE_ACTIVITY_FLAG selects the offline list. Any other
			// value, including the default -1 when the extra is absent, selects the cloud list.
			group_type = intent.getIntExtra("type", -1);
			if (group_tag != null) {
				if (group_tag.equals("pic")) {
					this.setTitle(this.getResources().getString(
							R.string.em_type_picture));
					if (group_type == MyCloudFileGroupActivity.START_OFFLINE_ACTIVITY_FLAG) {
						datas = MyCloudFileGroupActivity.offlineFilesLists_pic;
					} else {
						datas = MyCloudFileGroupActivity.cloudFilesLists_pic;
					}

				} else if (group_tag.equals("other")) {
					this.setTitle(this.getResources().getString(
							R.string.em_other));
					if (group_type == MyCloudFileGroupActivity.START_OFFLINE_ACTIVITY_FLAG) {
						datas = MyCloudFileGroupActivity.offlineFilesLists_other;
					} else {
						datas = MyCloudFileGroupActivity.cloudFilesLists_other;
					}

				} else if (group_tag.equals("video")) {
					this.setTitle(this.getResources().getString(
							R.string.em_attach_video));
					if (group_type == MyCloudFileGroupActivity.START_OFFLINE_ACTIVITY_FLAG) {
						datas = MyCloudFileGroupActivity.offlineFilesLists_video;
					} else {
						datas = MyCloudFileGroupActivity.cloudFilesLists_video;
					}

				} else if (group_tag.equals("music")) {
					this.setTitle(this.getResources()
							.getString(R.string.em_music));
					if (group_type == MyCloudFileGroupActivity.START_OFFLINE_ACTIVITY_FLAG) {
						datas = MyCloudFileGroupActivity.offlineFilesLists_music;
					} else {
						datas = MyCloudFileGroupActivity.cloudFilesLists_music;
					}

				} else if (group_tag.equals("doc")) {
					this.setTitle(this.getResources().getString(
							R.string.em_document));
					if (group_type == MyCloudFileGroupActivity.START_OFFLINE_ACTIVITY_FLAG) {
						datas = MyCloudFileGroupActivity.offlineFilesLists_doc;
					} else {
						datas = MyCloudFileGroupActivity.cloudFilesLists_doc;
					}

				} else if (group_tag.equals("install_pkg")) {
					this.setTitle(this.getResources().getString(
							R.string.em_compressed_pkg));
					if (group_type == MyCloudFileGroupActivity.START_OFFLINE_ACTIVITY_FLAG) {
						datas = MyCloudFileGroupActivity.offlineFilesLists_install_pkg;
					} else {
						datas = MyCloudFileGroupActivity.cloudFilesLists_install_pkg;
					}
				}
			}
		}

		// 加载EC活动页面布局
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_mycloudfiles, null);

		// 设置活动页面上端与顶部的间隔
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		params.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT
				+ IosLikeConstant.ITEM_TOP_MARGIN;

		addLinearView(view);

		// 启动EC线程，请求获取datas列表数据
		handler = new MyCloudFilesHandler(this);
		// The handler is assigned first so the runnable, which gets this activity, can reach it.
		// The thread starts before the views and adapter below are looked up, so at that point
		// those fields may still be null.
		Thread thread = new Thread(new MyCloudFilesRefreshRunnable(this));
		thread.start();

		// 初始化相关界面元素
		contentLayout = (LinearLayout) this.findViewById(R.id.sl_content);
		failLayout = (LinearLayout) this.findViewById(R.id.ll_request_fail);
		listView = (ListView) this.findViewById(R.id.lv_offline);
		// The adapter receives the same handler and the list chosen above. If no tag matched and
		// datas was never set, it receives null.
		adapter = new MyCloudFilesAdapter(this, handler, datas);
		listView.setAdapter(adapter);

		mDialogDelete = new NewRotationLoadDialog(context);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Posts the empty-state check 500 ms after every start, using the handler created in a(),
		// so a() must have run before onStart.
		handler.postDelayed(new MyCloudFilesEmptyUpdater(this), 500);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static dialog is dismissed and cleared only when it is still showing; otherwise the
		// reference is kept.
		if (mDialogDelete != null) {
			if (mDialogDelete.isShowing()) {
				mDialogDelete.dismiss();
				mDialogDelete = null;
			}
		}
		// Resets the static selection so the next instance starts with no position and an empty
		// type.
		cloudPos = -1;
		cloudType = "";
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly and returns false, so the key never reaches the
		// superclass handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Writes the title into both the title and titleAlpha views, which must already be in the
		// content view. The pixel dimension is converted to sp because setTextSize(float) takes
		// sp.
		TextView tv = (TextView) this.findViewById(R.id.title);
		tv.setText(title);
		tv.setTextSize(MessageUtils.pxToSp(this, this.getResources()
				.getDimension(R.dimen.ios_activity_title_size)));
		tv.setTextColor(getResources().getColor(R.color.ios_navigation_bar_title_color));
		TextView tvalpha = (TextView) this.findViewById(R.id.titleAlpha);
		tvalpha.setText(title);
	}

}
