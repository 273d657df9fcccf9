package org.ralvoto.messages.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.NewRotationLoadDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import mobi.ralvoto.common.account.AccountHelper;

import org.ralvoto.messages.account.AccPersonalActivity;
import org.ralvoto.messages.acc.model.RoomOccupant;
import org.ralvoto.messages.acc.util.AvatarLoader;
import org.ralvoto.messages.adapter.AllVisitorAdapter;
import org.ralvoto.messages.widget.XListView;
import org.ralvoto.messages.widget.XListViewListener;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

public class AllVisitorsListActivity extends AbsSettingsActivity implements AdapterView.OnItemClickListener, XListViewListener {

	public static final int USER_NR = 25;
	public static final int TYPE_REFRESH = 0;
	public static final int TYPE_LOAD_MORE = 1;
	XListView visitorListView;
	String userId;
	String userJid;
	private String mucJid;
	private long roomId;
	AllVisitorAdapter visitorAdapter;
	final ArrayList<RoomOccupant> visitors = new ArrayList<RoomOccupant>();
	final VisitorsListHandler handler = new VisitorsListHandler(this);
	private NewRotationLoadDialog loadingDialog = null;
	String lastRefreshTime = null;
	int pageIndex = 0;
	int loadType = TYPE_REFRESH;
	boolean firstLoad = true;

	static void finishLoading(AllVisitorsListActivity activity, int type) {
		if (type == TYPE_LOAD_MORE) {
			activity.visitorListView.stopLoadMore();
		} else if (type == TYPE_REFRESH) {
			Date date = new Date();
			activity.lastRefreshTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
			activity.visitorListView.stopRefresh();
			activity.visitorListView.setRefreshTime(activity.lastRefreshTime);
		}
	}

	static void notifyLoadSuccess(AllVisitorsListActivity activity) {
		if (activity.loadType == TYPE_LOAD_MORE) {
			activity.handler.sendEmptyMessage(101);
		} else {
			activity.handler.sendEmptyMessage(103);
		}
	}

	static void notifyLoadFailure(AllVisitorsListActivity activity) {
		if (activity.loadType == TYPE_LOAD_MORE) {
			activity.handler.sendEmptyMessage(102);
		} else {
			activity.handler.sendEmptyMessage(104);
		}
	}

	static boolean clearFirstLoad(AllVisitorsListActivity activity) {
		activity.firstLoad = false;
		return false;
	}
	
	@Override
	protected final void a() {
		setTitle(getApplication().getString(R.string.em_entry_all_visitors));
		View contentView = LayoutInflater.from(this).inflate(R.layout.all_visitor_list_activity, null);
		LinearLayout.LayoutParams listView_params = new LinearLayout.LayoutParams(-1, -1);
		listView_params.topMargin = (IosLikeConstant.TITLE_BAR_HEIGHT + IosLikeConstant.ITEM_TOP_MARGIN);
		addLinearView(contentView);
		
		this.lastRefreshTime = getApplication().getResources().getString(R.string.em_none);
		this.userId = AccountHelper.getAccountId(getApplicationContext());
		
		Intent localIntent = getIntent();
		mucJid = localIntent.getStringExtra("euc_id");
		roomId = localIntent.getLongExtra("room_id", 0);
		setSubTitle(localIntent.getStringExtra("room_name"));
		userJid = XmppUtils.splitJid(mucJid)[0];
		
		this.visitorListView = (XListView) findViewById(R.id.all_visitor_listview);
		if (visitorAdapter == null) {
			this.visitorAdapter = new AllVisitorAdapter(this, visitors);
			this.visitorListView.setAdapter(this.visitorAdapter);
		}
		
		new Thread(new VisitorsRefreshTask(this)).start();
		this.visitorListView.setPullLoadEnable(true);
		this.visitorListView.setXListViewListener(this);
		this.visitorListView.setOnItemClickListener(this);
		this.visitorListView.setRefreshTime(this.lastRefreshTime);
		this.visitorListView.fakePullDown();
		showLoadingWindow(getApplication().getString(R.string.appdownload_loading));
	}
	
	private void loadVisitors(int pageIndex) {
		new Thread(new OccupantsLoader(this, pageIndex)).start();
	}
	
	public void showLoadingWindow(String item) {
		if (this.loadingDialog == null) {
			this.loadingDialog = new NewRotationLoadDialog(this);
			this.loadingDialog.setIgnoreBackKey(false);
		}
		if (!this.loadingDialog.isShowing()) {
			this.loadingDialog.show(item);
		}
	}
	
	public void dimissLoadingWindow() {
		if ((this.loadingDialog != null) && (this.loadingDialog.isShowing()))
			this.loadingDialog.dismiss();
	}
	
	@Override
	public void onItemClick(AdapterView object, View paramView, int index, long id) {
		if (index <= 0) {
			return;
		}
		
		RoomOccupant occupant = (RoomOccupant)visitors.get(index - 1);
		Intent intent = new Intent(this, AccPersonalActivity.class);
		intent.putExtra("nick_id", occupant.getStatus());
		intent.putExtra("mucJid", mucJid);
		intent.putExtra("room_id", roomId);
		intent.putExtra("occupant_icon", occupant.getIcon());
		intent.putExtra("occupant_name", occupant.getOccupantName());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		this.loadType = TYPE_REFRESH;
		loadVisitors(TYPE_REFRESH);
	}

	@Override
	public void onLoadMore() {
		this.loadType = TYPE_LOAD_MORE;
		loadVisitors(pageIndex);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AvatarLoader.getInstance(this.getApplicationContext()).clear();
	}

}
