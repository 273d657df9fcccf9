/*
 * Lists chat-room communities for the chosen language and lets the user change the language or
 * create a local community. a() builds the title bar, list and GlobalVillageAdapter and posts
 * message 1 to CloudSettingHandler. onResume either reposts that message or calls
 * refreshCommunities, which runs LoadCommunitiesRunnable on a single-thread executor, while
 * loadLocalCommunities assembles rows from MessageStore queries. A RESULT_OK from
 * LanguageSelActivity triggers syncRemoteCommunities on a new thread. A RESULT_CODE_CHOOSE_LOCAL
 * result saves the room fields and leads to createRoom, which logs in through MucJoiner, and
 * onCreateRoomResult turns a MapResult code into a toast or a room-info update.
 */
package org.ralvoto.messages.activity;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.NewRotationLoadDialog;
import cn.belrotor.ioslikeui.display.DisplayUtil;
import cn.belrotor.ioslikeui.widget.Ios7Arrow;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.acc.adapter.GlobalVillageAdapter;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.acc.util.AccDeleteManager;
import org.ralvoto.messages.acc.util.AccHelper;
import org.ralvoto.messages.acc.util.DeleteCallback;
import org.ralvoto.messages.acc.util.MucJoiner;
import org.ralvoto.messages.provider.AccContract;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.RalvotoMUCRoomInfo;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

public class CloudSettingActivity extends AbsSettingsActivity implements View.OnClickListener {

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; only results with
	 * RESULT_OK are acted on.
	 */
	public static final int RESULT_CODE_SELECT_LANG = 1001;
	public static final int RESULT_CODE_CHOOSE_LOCAL = 1002;

    public static int positionOfViewDelBut = -1;
    public static boolean hasDelButShow = false;

    public static final int LISTVIEW_ITEAM_CLICKED = 3;
    public static final int REFRESH_BUTTON_SELECTED_STATUS = 4;
    public static final int LISTVIEW_ITEAM_DELETE_CLICKED = 5;

    public static final String ACC_MY_TAG = "my";
    public static final String ACC_VISIT_TAG = "visit";
    public static final String ACC_HOT_TAG = "hot";
    public static final String ACC_LAST_UPDATE_TAG = "lastUpdate";

    public static final String COUNT_RALVOTO_USER_MESSAGE = "org.ralvoto.user.COUNT_MESSAGE";
    public static final String COUNT_RALVOTO_USER_MESSAGE_NEW = "org.ralvoto.user.COUNT_MESSAGE_NEW";

    public static final String COUNT_RALVOTO_USER_CLEAR_COUNT_NEW = "org.ralvoto.user.CLEAR_COUNT_NEW";
    /**
     * AutoJoinAccActivity sends this action, limited to the app's own package, after opening a
     * system room.
     */
    public static final String COUNT_RALVOTO_USER_CLEAR_COUNT = "org.ralvoto.user.CLEAR_COUNT";

    Context context;

    String roomName;

    MessageStore accManager;

    GlobalVillageAdapter adapter;

    ListView communitiesListView;

	/**
	 * Created empty in a() and passed to the adapter through setItems.
	 */
	private List communities;

	/**
	 * These are set together with roomName by saveRoomInfo and then read by onActivityResult,
	 * createRoom and onCreateRoomResult.
	 */
	String mucRoomId;
	String roomSubject;
	String roomJid;

    final Handler handler = new CloudSettingHandler(this);

    final AdapterView.OnItemClickListener itemClickListener = new CloudSettingItemClickListener(this);

    DeleteCallback roomLoader;
    MucJoiner roomUpdater;

    NewRotationLoadDialog loadingDialog;


    private ContentObserver clearCountObserver;
    private XmppResultReceiver messageReceiver;

    /**
     * Created on the first refresh; having one thread, it runs community loads one after another
     * in submission order.
     */
    private ExecutorService executor;

    AccDeleteManager deleteManager;

    /**
     * Every branch but TYPE_OK dismisses the loading dialog before its toast. TYPE_OK leaves it
     * showing and sends the saved id, name and subject, with the default nickname for the room
     * JID, to the XMPP service for user index 0. TYPE_EXPIRED, unknown codes and a null result
     * share the generic failure toast.
     */
    void onCreateRoomResult(MapResult result) {
        if (result == null) {
            dismissNewLoading();
            showCreateFailedToast();
        } else if (ResultCode.TYPE_RESLIMIT == result.getResultCode()) {
            dismissNewLoading();
            Toast.makeText(context, R.string.em_toast_create_acc_limit, Toast.LENGTH_LONG).show();
        } else if (ResultCode.TYPE_OK == result.getResultCode()) {
            String roomId = mucRoomId;
            String name = roomName;
            String subject = roomSubject;
            IXMPPScript boundService = MmsApp.getXmppScript();
            // With no bound service, TYPE_OK does nothing more.
            if (boundService != null) {
                try {
                    RalvotoMUCRoomInfo info = new RalvotoMUCRoomInfo(roomId, name, null, subject);
                    info.setNickname(XmppUtils.getDefaultNickname(context, info.getJid()));
                    boundService.updateRoomInfo(XmppUtils.getUserJid(context, 0), info, null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else if (ResultCode.TYPE_BADVER == result.getResultCode()) {
            dismissNewLoading();
            Toast.makeText(context, R.string.em_toast_low_version, Toast.LENGTH_LONG).show();
        } else if (ResultCode.TYPE_EXPIRED == result.getResultCode()) {
            dismissNewLoading();
            showCreateFailedToast();
        } else {
            dismissNewLoading();
            showCreateFailedToast();
        }
    }

    /**
     * Shows the plain left button with the given text and listener, hides its alpha copy while
     * keeping its space (INVISIBLE), and removes both arrows (GONE).
     */
    public void enableLeftButtonAction(String text, View.OnClickListener listener) {
		Button bt = (Button) findViewById(R.id.buttonLeft);
		Button btAlpha = (Button) findViewById(R.id.buttonLeftAlpha);
		Ios7Arrow ar = (Ios7Arrow) findViewById(R.id.arrowLeft);
		Ios7Arrow arAlpha = (Ios7Arrow) findViewById(R.id.arrowLeftAlpha);
		bt.setVisibility(View.VISIBLE);
		btAlpha.setVisibility(View.INVISIBLE);
		ar.setVisibility(View.GONE);
		arAlpha.setVisibility(View.GONE);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bt.getLayoutParams();
		lp.leftMargin = IosLikeConstant.ITEM_LEFT_MARGIN;

		// The 80-unit height (40 dp) is scaled to the screen so a finger hits the left button at every
		// density; its width is that of its word.
		lp.height = DisplayUtil.scaleToScreen(context, 80);
		lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		lp.addRule(RelativeLayout.CENTER_VERTICAL);

		RelativeLayout.LayoutParams lpAlpa = (RelativeLayout.LayoutParams) btAlpha.getLayoutParams();
		lpAlpa.leftMargin = IosLikeConstant.ITEM_LEFT_MARGIN;
		// The alpha copy gets the same margin, scaled height and width, so the two buttons line
		// up.
		lpAlpa.height = DisplayUtil.scaleToScreen(context, 80);
		lpAlpa.width = RelativeLayout.LayoutParams.WRAP_CONTENT;

		bt.setBackgroundDrawable(getResources().getDrawable(R.drawable.list));
		btAlpha
				.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.list));

		bt.setOnClickListener(listener);
		bt.setText(text);

		btAlpha.setText(text);

		if (listener != null)
			bt.setOnClickListener(listener);
	}

	@Override
    protected final void a() {
		setTitle(getResources().getString(R.string.em_page_title_commnunities));
		setTitleSize(getResources().getDimensionPixelSize(
				R.dimen.ios_activity_title_size));
		enableRightButton(true, getResources().getString(
				R.string.em_gc_global_language), this);
		this.context = this;
        accManager = MessageStore.getInstance(context);

		LayoutInflater inflater = LayoutInflater.from(this);
		View contentView = inflater.inflate(
				R.layout.euc_global_village_activity, null);

		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lparams.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT
				+ IosLikeConstant.ITEM_TOP_MARGIN;
		addLinearView(contentView);

		communitiesListView = (ListView) findViewById(R.id.communities_listview);
		communities = new ArrayList<ChatMessage>();
		// The adapter gets this handler and the same list instance that is set on the next line.
		adapter = new GlobalVillageAdapter(this, true, handler);
		adapter.setItems(communities);
		communitiesListView.setAdapter(adapter);

		communitiesListView.setOnItemClickListener(itemClickListener);

		updateSubTitle();

		loadingDialog = new NewRotationLoadDialog(context);
		loadingDialog.setCancelable(true);
        // The first load is posted to CloudSettingHandler as message 1 after 100 ms rather than
        // run inline.
        final Message message = handler.obtainMessage(1);
        handler.sendMessageDelayed(message, 100);

	}

	@Override
    protected void onResume() {
		// The left button is rebuilt on every resume.
		enableLeftButtonAction(getString(R.string.em_all), new OpenCommunitiesListener(this));

		// After a switch in GuideRalvotoIdActivity the flag is cleared and message 1 is re-sent
		// after 10 ms; removeMessages first drops any pending copy, so only one is queued.
		if (GuideRalvotoIdActivity.hasSwitchRalvotoId) {
			GuideRalvotoIdActivity.hasSwitchRalvotoId = false;
            handler.removeMessages(1);
            final Message message = handler.obtainMessage(1);
            handler.sendMessageDelayed(message, 10);
		} else {
			refreshCommunities();
		}

		// Registered only while the field is null. The false argument means only changes to
		// CONTENT_URI itself, not to descendant URIs, are reported, and a failed registration is
		// ignored.
		if (clearCountObserver == null) {
            clearCountObserver = new CloudSettingsObserver(this, new Handler());
			try {
                getContentResolver().registerContentObserver(AccContract.CONTENT_URI,
						false, clearCountObserver);
			} catch (Exception e) {

			}
		}
		super.onResume();
	}

	@Override
    protected void onStop() {
		// Nulling the observer field here lets the next onResume register a fresh one.
		unregisterObserver();
		// onStart registers the receiver each time, so it is unregistered here each time; the
		// object is kept for reuse, and an unregistration error is only logged.
		if (messageReceiver != null) {
			try {
				unregisterReceiver(messageReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		dismissNewLoading();
		super.onStop();
	}

	@Override
	protected void onStart() {
		enableReturnButton(false);

		// Receiver for xmpp_receiver_broadcast, created once and registered on every start.
		if (messageReceiver == null)
            messageReceiver = new XmppResultReceiver(this, (byte) 0);
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("xmpp_receiver_broadcast");
		registerReceiver(messageReceiver, intentfilter);
		super.onStart();
	}

	private void unregisterObserver() {
		if (clearCountObserver != null) {
			try {
                getContentResolver().unregisterContentObserver(clearCountObserver);
				clearCountObserver = null;
			} catch (Exception e) {

			}
		}
	}

	@Override
    public void onClick(View v) {

		// Only the right button has its own action here; every click, that one included, still
		// reaches the base class.
		switch (v.getId()) {


			case R.id.buttonRight: {
				Intent intent = new Intent(this, LanguageSelActivity.class);
                startActivityForResult(intent, RESULT_CODE_SELECT_LANG);

				break;
			}

			default:
				break;
		}

		super.onClick(v);
	}


    public boolean isHotACC(int flagIndex) {
		// Tests the lowest flag bit: 5 (binary 101) gives true, 4 (binary 100) gives false.
		return (flagIndex & 0x0001) != 0;
	}

	final void refreshCommunities() {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		executor.execute(new LoadCommunitiesRunnable(this));
    }

	public static List removeDuplicateWithOrder(List list) {
		// Keeps the first ChatMessage for each body and drops later ones in order, so bodies a, b,
		// a give a, b. Every element must be a ChatMessage or the loop throws ClassCastException.
		Set set = new HashSet();
		List newList = new ArrayList();
		for (ChatMessage chatMessage : (List<ChatMessage>) list) {
			if (set.add(chatMessage.getBody())) {
				newList.add(chatMessage);
			}
		}
		return newList;
	}

    /**
     * Synchronized on the activity, so two callers cannot build lists at once. It joins four
     * queries in order: rooms the user created, type 1 rooms of the chosen language, visited rooms
     * by other creators, then unvisited rooms of that language by other creators, the last two
     * passing "limit 10" in their second argument. Every query skips euc ids containing -sys-z. A
     * room can match more than one query, for example an own type 1 room in that language, and
     * then appears more than once.
     */
    final synchronized List loadLocalCommunities() {

        String language = MessageUtils2.getLanguage(context);

        String email = MessageUtils2.getEmail(context);

        // values are put into SQL literals, so quotes are doubled
        if (language != null) language = language.replace("'", "''");
        if (email != null) email = email.replace("'", "''");

        final MessageStore accManager = MessageStore.getInstance(context);

        final List mMyAccRoomList = accManager.queryChatRooms("creator = '" + email + "'"
                + " and euc_id not like '%-sys-z%'"
                , null);

        if (DebugLog.ENABLED)
            Log.d("qqq", "1　loadLocalCommunitiesData　mMyAccRoomList.size()="
                    + mMyAccRoomList.size());


        final List mNearByAccList = accManager.queryChatRooms("type = 1"
                        + " and euc_id like '" + language + "%'"
                        + " and euc_id not like '%-sys-z%'"
                , null);
        mMyAccRoomList.addAll(mNearByAccList);

        final List mVisitAccList = accManager.queryChatRooms(
                "visit = 1"
                        + " and euc_id not like '%-sys-z%'"
                        + " and creator != '" + email + "'"
                , "sort asc limit 10");
        mMyAccRoomList.addAll(mVisitAccList);

        if (DebugLog.ENABLED)
            Log.d("qqq", "2　loadLocalCommunitiesData　visitRoomList.size()="
                    + mVisitAccList.size());

        final List mNewAccList = accManager.queryChatRooms(
                "visit != 1"
                        + " and euc_id like '" + language + "%'"
                        + " and euc_id not like '%-sys-z%'"
                        + " and creator != '" + email + "'"
                , "sort asc limit 10");
        mMyAccRoomList.addAll(mNewAccList);
        if (DebugLog.ENABLED)
            Log.d("qqq", "3　loadLocalCommunitiesData　recentRoomList.size()="
                    + mNewAccList.size());


            // The returned list is the first query's list with the other three appended.
            final List accList = mMyAccRoomList;
        if (DebugLog.ENABLED)
            Log.d("qqq", "　loadLocalCommunitiesData　eucRoomList.size()="
                    + accList.size());

        return accList;
    }

	/**
	 * Does nothing, not even the loading view, without a bound service; otherwise each call turns
	 * on the adapter's loading state and starts a new thread rather than using the executor.
	 */
	final void syncRemoteCommunities() {
		IXMPPScript boundService = MmsApp.getXmppScript();
		if (boundService != null) {
			adapter.setLoading(true);
			adapter.showLoading();
            new Thread(new SyncCommunityRunnable(this, boundService)).start();
		}

	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {

				case RESULT_CODE_SELECT_LANG: {
					// A new language resyncs from the server and refreshes the subtitle.
					syncRemoteCommunities();
					updateSubTitle();
					break;
				}
				case RESULT_CODE_CHOOSE_LOCAL: {


					// The "data" extra must be a Map; saveRoomInfo runs first because roomJid,
					// roomName and roomSubject are read right after.
					Map param = (Map) data.getSerializableExtra("data");

                    saveRoomInfo(param);

					IXMPPScript boundService = MmsApp.getXmppScript();
					if (boundService != null) {
						RalvotoMUCRoomInfo mucRoomInfo = null;
						try {
							// A RemoteException leaves mucRoomInfo null, which takes the same
							// confirm-dialog path as a missing room.
							mucRoomInfo = boundService.getRoomInfo(roomJid);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						if (mucRoomInfo == null) {
							// Asks whether to create the local community named roomName; yes goes
							// to RefreshClickListener, no to DismissLoadingClickListener.
							MessageUtils.showDialog(
											CloudSettingActivity.this,
											context.getResources().getString(R.string.em_acc_title_create_local_community),
											context.getResources().getString(R.string.em_acc_desc_create_local_community, roomName),
											R.string.em_yes,
											new RefreshClickListener(CloudSettingActivity.this),
											R.string.em_no,
											new DismissLoadingClickListener(
													CloudSettingActivity.this));
						}else{
							// With room info returned, createRoom shows the loading dialog and
							// logs in, and dismissNewLoading follows at once.
							createRoom(roomJid, roomName, roomSubject);
							dismissNewLoading();
						}
					}
					break;
				}
				default:
					break;
			}

		}

	}

	private void updateSubTitle() {
		String language = MessageUtils2.getLanguage(context);
		// Shows the language's display name in parentheses.
		setSubTitle("("
				+ AccHelper.getLanguageName(context, language)
				+ ")");
	}

	public void dismissNewLoading() {
		// The isShowing check skips a dismiss on a dialog that is not open.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
    protected void onPause() {
		super.onPause();

		dismissNewLoading();
	}

	@Override
    protected void onDestroy() {

		// Releases the delete manager's receiver if one was set, ignoring errors, before the
		// observer is removed and the adapter invalidated.
		if (deleteManager != null) {
			try {
				deleteManager.unregisterReceiver2();
			} catch (Exception e) {
			}
		}
		unregisterObserver();
		if (adapter != null) {
			adapter.notifyDataSetInvalidated();
		}

		super.onDestroy();
	}

    final boolean hideDeleteButtons() {


		// Turns the adapter's loading state off and hides its loading view; the method always
		// returns false.
		adapter.setLoading(false);
		adapter.hideLoading();
		return false;
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back clears the loading state, and super still handles the key.
			hideDeleteButtons();
		}

		return super.onKeyDown(keyCode, event);
	}

	final void showCreateFailedToast() {
		Toast.makeText(context, R.string.em_toast_create_acc_failed, Toast.LENGTH_LONG).show();
	}

    final void createRoom(String mucJid, String roomName, String roomSubject) {

		MucJoiner manager = new MucJoiner(this);

		// Reuses the stored room for the JID or inserts one whose body holds the JID, jid the name
		// and to the subject. The new id is the URI's last segment, so a URI ending in /42 gives
		// 42. The loading dialog then shows and MucJoiner logs in with that id.
		ChatMessage chatMessage = accManager.getChatRoomByEucId(mucJid);
		if (chatMessage == null) {
			chatMessage = new ChatMessage();
			chatMessage.setBody(mucJid);
			chatMessage.setJid(roomName);
			chatMessage.setTo(roomSubject);

			Uri uri = MessageStore.getInstance(context)
					.insertChatRoom(chatMessage);

			chatMessage.setId(ContentUris.parseId(uri));

		}
		loadingDialog.show(this.context.getString(R.string.appdownload_loading));
        manager.login(mucJid, chatMessage.getId());

    }

	void saveRoomInfo(Map mucroomInfo) {
		mucRoomId = (String) mucroomInfo.get("xmpp_mucroomid");
		// roomJid is derived from the room id; the map values must be Strings or the casts throw.
		roomJid = XmppUtils.toRoomJid(mucRoomId);
		roomName = (String) mucroomInfo.get("xmpp_mucroomname");
		roomSubject = (String) mucroomInfo.get("xmpp_mucroomsubject");

	}
}
