/*
 * Shows one chat room's message history in a cursor-backed list and sends typed text, images,
 * files and location content to that room. setThread and setCallbacks must run first: onCreateView
 * uses roomId to trim stored history and queryMessages returns early without an address.
 * onCreateView trims the room to 500 records, sets queryIndex and binds the adapter once. onStart
 * reads the room settings for the encrypted flag, then calls queryMessages, whose asynchronous
 * result ComposeFragmentQueryHandler swaps into the adapter. A pull-down on the list
 * (ComposeRefreshListener) or an adapter content change (ComposeRefreshCallback) starts the same
 * query again, and item events reach ComposeMessageHandler through refHandler.
 */
package org.ralvoto.messages.acc.chat;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IosLikeBottomPopupMenu;
import cn.belrotor.ioslikeui.NewRotationLoadDialog;

import org.ralvoto.messages.account.AccSenderHelper;
import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.acc.adapter.MessageContentListener;
import org.ralvoto.messages.acc.adapter.MessageListAdapter;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.acc.model.OfflineFileRowItem;
import org.ralvoto.messages.acc.util.AccUiCallback;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.provider.ChatRecordUris;
import org.ralvoto.messages.provider.sqlite.SqliteWrapper;
import org.ralvoto.messages.ui.MessageItem;
import org.ralvoto.messages.ui.MessageListView;
import org.ralvoto.messages.voice.TextUtil;
import org.ralvoto.messages.widget.IconTextDrawableSpan;
import org.ralvoto.messages.widget.ScrollOverListener;
import org.ralvoto.messages.widget.UriImageSpan;
import org.ralvoto.messages.xmpp.GeoLocator;
import org.ralvoto.messages7.R;

public final class ComposeFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener, ScrollOverListener {

	/**
	 * Kept across view recreation, so onCreateView inflates it only once and reuses it afterwards.
	 */
	private View rootView;
	
	//运行上下文
	private Context context;
	//内容处理
	private ContentResolver contentResolver;
	//查询器
	private ComposeFragmentQueryHandler queryHandler;
	
	/**
	 * Static, so all instances share one dialog; ComposeFragmentQueryHandler dismisses it after
	 * each history query completes.
	 */
	static NewRotationLoadDialog loadingDialog;
	
	long roomId;

	long accountId;
	
	// 群房间号
	String address;
	
	/**
	 * Set from setThread's encrypt argument and passed to the adapter with the address in
	 * setBindParams.
	 */
	private String key;
	
	// 注册监听
	AccUiCallback pageHost;
	
	//xmpp消息存储
	MessageStore dataManager;
	
	//xmpp消息发送
	AccSenderHelper sender;
	
	//下拉加载标识
	boolean pullLoading = false;

	//当前查询索引
	int queryIndex;
	
	//消息列表视图
	MessageListView listView;
	
	//群消息原始信息
	private ChatMessage conversation;
	
	//是否为密聊
	Boolean encrypted = false;
	
	//适配器
	public MessageListAdapter messageAdapter;

	/**
	 * Handed to the adapter so list items can post events; ComposeMessageHandler processes them
	 * against this fragment.
	 */
	private final FragmentRefHandler refHandler = new ComposeMessageHandler(this, this);
	
	private final MessageContentListener refreshCallback =  new ComposeRefreshCallback(this);
	
	public Handler uiHandler = new ComposeUiHandler(this, this); 
	
	// 绑定宿主
	public final void setCallbacks(AccUiCallback uiCallback, NewRotationLoadDialog rld) {
		pageHost = uiCallback;
		loadingDialog = rld;
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		dataManager = MessageStore.getInstance(getActivity()
				.getApplicationContext());
		
		sender = AccSenderHelper.getInstance(getActivity()
				.getApplicationContext());
	}

	/**
	 * Always-scroll mode keeps later additions pinned to the end; the selection jump runs only
	 * when the list has more than one row.
	 */
	public final void scrollToBottom(){
		listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		if (listView.getAdapter() != null && listView.getAdapter().getCount() > 1) {
			listView.setSelection(listView.getAdapter().getCount() - 1);
		}
	}
	
	/**
	 * 标记当前视图所展示的群聊室号
	 * @param address
	 * @param roomId
	 */
	public final void setThread(String address, String encrypt, long roomId, long accountId) {
		this.address = address;
		this.key = encrypt;
		this.roomId = roomId;
		this.accountId = accountId;
	}
	
	public final void resetIndex(){
		queryIndex = 0;
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if(DebugLog.DEBUG) Log.e("PublicChatFragment", "onCreateView-->"+rootView);
		
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.euc_message_activity,
					null);
		}

		// 从原父容器中移除根视图
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		context = getActivity().getApplicationContext();
    	contentResolver = context.getContentResolver();
    	// A new query handler is made for each view creation and points back to this fragment for
    	// result delivery.
    	queryHandler = new ComposeFragmentQueryHandler(contentResolver);
    	queryHandler.setReference(this);
    	
    	MessageItem.latest = null;
    	
    	//控件初始化
    	listView = (MessageListView) rootView.findViewById(R.id.history);
		
		int adp = dataManager.countMessagesInRoom(roomId);
		
		//清除超过500条记录的数据
		if( adp > 500 ) {
			// Keeps about the newest 500 rows: with 530 records the offset is 30, and rows whose
			// _id is below that of the record at offset 30 in send_date order are deleted.
			dataManager.deleteMessagesBySelection(" room_id="+roomId+" AND _id <(select _id from chat_record where room_id="+roomId+" order by send_date asc  limit 1 offset "+(adp-500)+" )");
			
			// 删除本地多余缓存文件
			dataManager.deleteFileRecords("bind_type=1 and euc_record_id not in (select _id from chat_record)");
			
			// The count is capped so the index below reflects the rows that remain.
			adp = 500;
		}
		
		// Points at the latest 20 rows: 500 records give 480, while 12 records give -8, and a
		// negative index makes the query handler turn off further pull loading.
		queryIndex = adp - 20;
		
		// 适配器绑定
        if( null == messageAdapter ) {
			messageAdapter = new MessageListAdapter(getActivity(), listView);
			messageAdapter.setContentListener(refreshCallback);
			messageAdapter.setBindParams(refHandler, address, key);
			listView.setAdapter(messageAdapter);
			listView.setItemsCanFocus(false);
			listView.setVisibility(View.VISIBLE);
			
			listView.setOnRefreshListener(new ComposeRefreshListener(this));
		}
		
		return rootView;
	}

	@Override
	public final void onStart() {
		super.onStart();
		
		//获取会话信息 来判断是否为暗聊
		conversation = dataManager.getChatRoomSettings(roomId);
    	if( null != conversation ){
    		// 是否为暗聊会话
    		encrypted = conversation.isEncrypted();
    	}
    	// 查询会话
    	queryMessages();
	}
	
	@Override
	public final void onResume() {
		super.onResume();
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		
		queryIndex = 0;
		MessageItem.latest = null;
		//未阅读消息
		Intent intent = new Intent("org.ralvoto.user.CLEAR_COUNT");
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
		
		//清空待发送消息项
		MessageListAdapter.pendingItems.clear();
	}
	
	// 查询会话
	final void queryMessages(){
		if (TextUtils.isEmpty(address) || address == null) {
			return;
		}
		
		// Cancels any not-yet-started query with the same token so that only the newest request
		// delivers a cursor.
		queryHandler.cancelOperation(1001);
		
		try {
			// 锁定TranscriptMode
			listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
			
			Uri baseUri = ChatRecordUris.CONTENT_URI.buildUpon().appendQueryParameter("index", String.valueOf(queryIndex)).build();
			
			// 检测是否存在需要延时处理的数据
			if( pullLoading ){
				// 为查询Uri赋予延时参数
				baseUri = baseUri.buildUpon().appendQueryParameter("sleep","true").build();
			}
			
			// 拉取数据
			queryHandler.startQuery(1001,
					null, baseUri, ChatRecordUris.PROJECTION, "room_id = " + roomId, null,
					"send_date");
		} catch (SQLiteException e) {
			SqliteWrapper.checkSQLiteException(context, e);
		}
	}

	@Override
	public final void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	/**
	 * 展示消息菜单
	 */
	public final void showMessageMenu(OfflineFileRowItem item){
		ComposeMenuClickListener listener = null;
		long[] subLabels = null;
		
		switch(item.status){
			case 0:
			case 4:
				// ComposeMenuClickListener acts only on which value 1, the second entry here.
				subLabels = new long[]{R.string.OPT_COPY,R.string.OPT_RETRY,R.string.OPT_SHARE_FORWARDING,R.string.OPT_DELETE};
				listener = new ComposeMenuClickListener(this, item);
				break;
		}
		
		
		if( null != subLabels ){
			IosLikeBottomPopupMenu popupActivity = new IosLikeBottomPopupMenu(getActivity(), subLabels, listener);
			popupActivity.setTitleColor(R.color.ios_navigation_bar_title_shadow_color);
			popupActivity.show();
		}
	}
	
	@Override
	public final boolean onListViewTopAndPullDown(MotionEvent event, int delta) {
		if( null != pageHost ){
			pageHost.hideKeyboard();
		}
		return true;
	}

	@Override
	public final boolean onListViewTopAndPullUp(MotionEvent event, int delta) {
		return false;
	}

	@Override
	public final boolean onListViewBottomAndPullUp(MotionEvent event, int delta) {
		return true;
	}

	@Override
	public final boolean onMotionDown(MotionEvent event) {
		return false;
	}

	@Override
	public final boolean onMotionMove(MotionEvent event, int delta) {
		return false;
	}

	@Override
	public final boolean onMotionUp(MotionEvent event) {
		return false;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}
	
	@Override
	public final void onClick(View v) {
		switch(v.getId()){
		default:
			break;
		}
	}

	public final void sendText(String text) {
		sender.sendRoomContent(address, roomId, accountId, text);
	}
	
	/**
	 * Sends in a fixed order: each image span as a URI, then each file span with a non-null label
	 * as a file, then the remaining text.
	 */
	public final void sendMessage(Editable source) {
		
		UriImageSpan[] imageSpans = source.getSpans(0, source.length(),
				UriImageSpan.class);
		if (imageSpans != null && imageSpans.length > 0) {
			for (UriImageSpan span : imageSpans) {
				sender.sendRoomUri(address, roomId, accountId, span.getUri());
			}
		}
		
		IconTextDrawableSpan[] fileSpans = source.getSpans(0, source.length(),
				IconTextDrawableSpan.class);
		
		if (fileSpans != null && fileSpans.length > 0) {

			for (IconTextDrawableSpan span : fileSpans) {
				if( null == span ){
					continue;
				}
				
				if( null == span.getLabel() ){
					continue;
				}
				
				sender.sendRoomFile(address, roomId, accountId, span.getLabel());
			}
		}
		
		String blankString = TextUtil.toPlainText(source.toString());
		// Text that is empty or only whitespace is not sent; a geo URI goes out as room content,
		// and any other text goes out as a chat message that carries the encrypted flag.
		if (blankString != null && blankString.trim().length() > 0) {
			if( !GeoLocator.isGeoUri(blankString) ){
				sender.sendChatMessage(address, roomId, accountId,
						blankString, encrypted);
			}else{
				sender.sendRoomContent(address, roomId, accountId, blankString);
			}
		}
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		
		if (null != messageAdapter) {
			// When the fragment is shown again, the query started in onStart supplies a new
			// cursor.
			messageAdapter.changeCursor(null); //关闭当前Cursor,释放资源
		}
	}
}
