/*
 * Shows one chat-room occupant's profile and lets the viewer act on their relationship with that
 * occupant. Setup in a() reads the room JID and nick id from the launching intent, registers a
 * receiver for friend-request answers and starts an OccupantLoader2 whose listener feeds
 * showOccupantProfile. The handle and show methods apply results to the views, while network work
 * is started on plain threads through runnables. The friendType field is the shared state:
 * handleFriendship, handleSendRequestResult, handleManageFriendship and the receiver all rewrite
 * it, and onClick picks the friend button's action from it. Sub-activities started under request
 * codes 500 and 501 report back through onActivityResult.
 */
package org.ralvoto.messages.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.client.ClientInfo;
import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IPhoneDialogUtil;
import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.NewRotationLoadDialog;
import cn.belrotor.ioslikeui.display.DisplayUtil;
import cn.belrotor.ioslikeui.display.IconDrawables;

import java.util.ArrayList;
import java.util.Map;

import mobi.ralvoto.emoji.EmojiManager;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.acc.model.RoomOccupant;
import org.ralvoto.messages.acc.util.AccHelper;
import org.ralvoto.messages.acc.util.AccRoomLoader;
import org.ralvoto.messages.acc.util.AvatarLoader;
import org.ralvoto.messages.acc.util.OccupantLoader2;
import org.ralvoto.messages.activity.RalvotoShopActivity;
import org.ralvoto.messages.util.ContactHelper;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.widget.AccPersonalShowGiftLayout;
import org.ralvoto.messages.xmpp.BlacklistAction;
import org.ralvoto.messages.xmpp.ExtProfile;
import org.ralvoto.messages.xmpp.ExtProfileResult;
import org.ralvoto.messages.xmpp.GiftInfo;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages.xmpp.NotificationType;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.TypedResult;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

/**
 * One onClick serves the gift rows and all three buttons, and what the friend button does depends
 * on friendType at click time.
 */
public class AccPersonalActivity  extends AbsSettingsActivity implements View.OnClickListener  {
	
	/**
	 * Holds the activity explicitly and writes its package-visible fields directly.
	 */
	public class FriendStatusReceiver extends BroadcastReceiver {
		
		final AccPersonalActivity activity;
		
		public FriendStatusReceiver(AccPersonalActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the friend_request_response action is acted on, which is also the only action
			// in the filter registered in a().
			if("org.ralvoto.messages.action.friend_request_response".equals(action)) {
				String type = intent.getStringExtra("type");
				// The room id is normalized with the same toChatroomJid that a() applies to intent
				// data, so it can be compared with mucJid.
				String accJid = XmppUtils.toChatroomJid(intent.getStringExtra("roomid"));
				String id = intent.getStringExtra("targitid");
				String occupantMD5Id;
				// Prefers the key computed by AccIdentityInfo; before prepareChatInfo has run, it
				// falls back to the cached hash of the room JID and occupant id.
				if(this.activity.occupantInfo != null){
					occupantMD5Id = this.activity.occupantInfo.occupantKey;
				}
				else{
					occupantMD5Id = XmppUtils.getCachedHash(this.activity.mucJid, this.activity.occupantId);
				}
				
				if(DebugLog.DEBUG){
					DebugLog.log("ljx", "FriendStatusReceiver... accJid=" + accJid + 
							" mMucJid=" + this.activity.mucJid + " saveOccupantMD5Id=" + occupantMD5Id +
							" occupantMD5Id=" + id + " type=" + type);
				}
			
				// Both the room and the occupant hash must match, so responses about other
				// profiles are ignored.
				if(this.activity.mucJid.equals(accJid) && occupantMD5Id.equals(id)){
					if(NotificationType.FRIEND_REQUEST_ALLOWED.toString().equals(type)){
						if(DebugLog.DEBUG){
							DebugLog.log("ljx", "FriendStatusReceiver ok");
						}
						// Accepted request: onClick routes TYPE_FRIEND to the chat URL, so the
						// next click opens a conversation.
						this.activity.friendType = ResultCode.TYPE_FRIEND;
						this.activity.addFriendButton.setText(R.string.em_send_message);
					}
					else if(NotificationType.FRIEND_REQUEST_REJECTED.toString().equals(type)){
						// A rejection is stored as TYPE_BLACKLISTED with the buttons left visible;
						// onClick's final branch treats that state like a stranger and opens the
						// request page again.
						this.activity.friendType = ResultCode.TYPE_BLACKLISTED;
						this.activity.addFriendButton.setText(R.string.em_acc_notice_subject_friend_request_rejected);
					}
				}
			}
		}
		
	}
	
	
	/**
	 * Replaced by loadProfile whenever the viewed occupant changes, and reused by showMostFavGift
	 * and the refresh after a gift is sent.
	 */
	private OccupantLoader2 profileLoader;
	
	Context context;
	
	private Typeface typeface;
	
	private View photoLayout;
	ImageView photoIcon;
	private View nameLayout;
	EditText nameEdit;
	
	ImageView sexIcon;
	TextView ageText;
	TextView charismaText;
	TextView signText;
	TextView charismaDescText;
	ImageView charmIcon;
	
	private TextView mostFavGiftText;
	
	private TextView accsCaption;
	private View accsTopLine;
	private View accsBottomLine;
	LinearLayout accsLayout;
	
	TextView updateFilesCaption;
	View updateFilesTopLine;
	View updateFilesBottomLine;
	LinearLayout updateFilesLayout;

	LinearLayout banFriendLayout;
	
	/**
	 * Normalized through toChatroomJid only when read from intent data; taken as-is from extras.
	 */
	String mucJid;
	/**
	 * Null until showOccupantProfile copies it from the loaded occupant; an empty loaded id leaves
	 * the earlier value in place.
	 */
	String occupantId;
	/**
	 * Identifies whom OccupantLoader2 loads, and decides in onNewIntent whether a reload is
	 * needed.
	 */
	String occupantNickId;
	
	String currentUserId;
	
	/**
	 * Created lazily by prepareChatInfo; supplies encodedJid, occupantKey and md5MyOccupantId for
	 * the chat URL, the shop and the request page.
	 */
	AccIdentityInfo occupantInfo;
	
	private TextView sendGiftCaption;
	private TextView sendGiftButton;
	private LinearLayout sendGiftLayout;
	
	TextView addFriendButton;
	private TextView banOccupantButton;
	private LinearLayout addFriendLayout;
	
	/**
	 * Stays null until a friendship result is applied, a state onClick reports as "init error".
	 */
	ResultCode friendType;
	AccPersonalShowGiftLayout receivedGiftsLayout;
	AccPersonalShowGiftLayout sentGiftsLayout;
	
	/**
	 * Lists from the last extended profile, handed to ReceiverOrSentGiftsAcitivity through its
	 * static field when viewing one's own profile.
	 */
	ArrayList receivedGifts;
	ArrayList sentGifts;
	
	private FriendStatusReceiver friendStatusReceiver;
	
	/**
	 * Points the viewer needs before gotoSendRequestPage2 opens the request page.
	 */
	private static int minScore = 1000;
	
	NewRotationLoadDialog loadingDialog;
	
	private AccRoomLoader accInfoLoader;

	/**
	 * Gift info keyed by occupant rank, kept from the last non-null map so later calls of
	 * showMostFavGift can still look up the name.
	 */
	private Map occupantProfiles;
	
	/**
	 * Handler subclass bound to this activity, created along with the instance.
	 */
	final Handler handler = new AccPersonalHandler(this);
	
	/**
	 * Inflates the profile layout into the settings container, caches and styles every view, then
	 * reads the target room and nick before any loading starts; it ends early with a toast when
	 * either is missing.
	 */
	@Override
	protected final void a() {
		setTitle(getResources().getString(R.string.em_title_occupant_profile));
		setTitleSize(getResources().getDimensionPixelSize(R.dimen.ios_activity_title_size));
		enableReturnButton(true);
		
		
		LayoutInflater inflater = LayoutInflater.from(this);
		final View view = inflater.inflate(R.layout.acc_presonal_info_layout, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		layoutParams.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT
                + IosLikeConstant.ITEM_TOP_MARGIN;
		addLinearView(view);
	
		// The activity itself is kept as context; later code uses it to inflate rows, build
		// loaders and start activities.
		this.context = this;
		// Loaded once here, before any applyTypeface call, since those calls read this field.
		this.typeface = DisplayUtil.getLightTypeface(this.context);
		
		((TextView)findViewById(R.id.user_info_photo_cap)).setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
		
		photoLayout = findViewById(R.id.user_info_photo_layout);
		photoIcon = (ImageView) findViewById(R.id.user_info_photo_icon);
		charmIcon = (ImageView) findViewById(R.id.user_info_charm_iv);
		nameLayout = findViewById(R.id.user_info_name_layout);
		nameEdit = (EditText) findViewById(R.id.user_info_name);
		
		setItemPadding(photoLayout);
		setItemPadding(nameLayout);
		
		sexIcon = (ImageView) findViewById(R.id.user_info_sex_iv);
		ageText = (TextView) findViewById(R.id.user_info_age_tv);
		charismaText = (TextView) findViewById(R.id.charisma_value);
		signText = (TextView) findViewById(R.id.sign_value);
		charismaDescText = (TextView) findViewById(R.id.charisma_desc);
		mostFavGiftText = (TextView) findViewById(R.id.most_fav_gift);
		
		applyTypeface(nameEdit);
		applyTypeface(ageText);
		applyTypeface(charismaText);
		applyTypeface(signText);
		applyTypeface(charismaDescText);
		
		
		accsCaption = (TextView) findViewById(R.id.access_accs_cap);
		accsTopLine = findViewById(R.id.access_accs_top_line);
		accsBottomLine = findViewById(R.id.access_accs_bottom_line);
		applyTypeface(accsCaption);
		// Styled like the other settings captions; the 5 dp bottom padding is converted with
		// dpToPx so the text sits just above its rows.
		accsCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);
		accsCaption.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
		accsCaption.setPadding(IosLikeConstant.ITEM_LEFT_MARGIN,
				0,
				0,
				MessageUtils2.dpToPx(context, 5.0F));
		accsCaption.setText(R.string.em_page_op_group_accs);
		
		accsLayout = (LinearLayout)findViewById(R.id.access_accs_layout);
		
		updateFilesCaption = (TextView) findViewById(R.id.update_files);
		updateFilesTopLine = findViewById(R.id.update_files_top_line);
		updateFilesBottomLine = findViewById(R.id.update_files_bottom_line);
		applyTypeface(updateFilesCaption);
		updateFilesCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);
		updateFilesCaption.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
		updateFilesCaption.setPadding(IosLikeConstant.ITEM_LEFT_MARGIN,
				0,
				0,
				MessageUtils2.dpToPx(context, 5.0F));
		updateFilesCaption.setText(R.string.em_page_op_group_files);
		updateFilesLayout = (LinearLayout)findViewById(R.id.update_files_layout);
		
		//加入黑名单
		banFriendLayout = (LinearLayout)findViewById(R.id.ban_friend_layout);
		
		// Both gift rows call back into onClick; their arrows start hidden and are shown only in
		// the TYPE_SELF case, the one case where a click opens the full list.
		receivedGiftsLayout = (AccPersonalShowGiftLayout) findViewById(R.id.received_gifts);
		sentGiftsLayout = (AccPersonalShowGiftLayout) findViewById(R.id.sent_gifts);
		receivedGiftsLayout.setTitle(R.string.em_received_gifts);
		sentGiftsLayout.setTitle(R.string.em_sent_gifts);
		receivedGiftsLayout.setOnClickListener(this);
		sentGiftsLayout.setOnClickListener(this);
		
		receivedGiftsLayout.setArrowViewVisible(View.GONE);
		sentGiftsLayout.setArrowViewVisible(View.GONE);
		
		sendGiftCaption = (TextView) findViewById(R.id.send_gift_layout_top_cap);
		sendGiftButton = (TextView) findViewById(R.id.button_send_gift);
		sendGiftLayout = (LinearLayout) findViewById(R.id.send_gift_layout);
		setupButton(sendGiftButton);
		
		addFriendButton = (TextView) findViewById(R.id.button_add_friend);
		banOccupantButton = (TextView) findViewById(R.id.button_ban_this_occupant);
		addFriendLayout = (LinearLayout) findViewById(R.id.add_friend_layout);
		
		// All three buttons share text size, height, left padding and typeface through
		// setupButton.
		setupButton(addFriendButton);
		setupButton(banOccupantButton);
		

		addFriendButton.setOnClickListener(this);
		banOccupantButton.setOnClickListener(this);
		sendGiftButton.setOnClickListener(this);
		
		Intent intent = getIntent();
		// Intent data, when present, wins over the extras.
		if(intent.getData() != null){
			String jid = intent.getData().toString();
			// Example: data "x:room1/ab12" gives mucJid "room1", then normalized, and nick id
			// "ab12"; the data must hold a colon before its first slash.
			mucJid = jid.substring(jid.indexOf(":")+1, jid.indexOf("/"));
			mucJid = XmppUtils.toChatroomJid(mucJid);
			occupantNickId = jid.substring(jid.indexOf("/")+1);
		}
		else{
			mucJid = intent.getStringExtra("mucJid");
			occupantNickId = intent.getStringExtra("nick_id");
		}
		
		if (DebugLog.DEBUG)
			DebugLog.log("ljx", "setupViews mMucJid=" + this.mucJid
					+ " mOccupant32=" + this.occupantNickId);
		
		
		
		// Without either value nothing can be loaded, so the activity closes before the dialog,
		// receiver and loader exist.
		if (TextUtils.isEmpty(this.mucJid) || TextUtils.isEmpty(this.occupantNickId)) {
			this.showErrowMessages("The parameter error return");
			this.finish();
			return;
		}
		
		loadingDialog = new NewRotationLoadDialog(this);
		loadingDialog.setIgnoreBackKey(false);
		this.currentUserId = ClientInfo.getClientId(this.context);
		// The null check keeps the receiver registered only once.
		if(friendStatusReceiver == null) {
			friendStatusReceiver = new FriendStatusReceiver(this);
			IntentFilter friendStatusFilter = new IntentFilter("org.ralvoto.messages.action.friend_request_response");
			this.registerReceiver(friendStatusReceiver, friendStatusFilter);
		}
		loadProfile();
	}

	/**
	 * Each call builds a fresh listener and loader for the current nick and room, so the previous
	 * occupant's loader is dropped instead of being redirected.
	 */
	private void loadProfile() {
		
		PersonalOccupantListener profileListener = new PersonalOccupantListener(this);
		this.profileLoader = new OccupantLoader2(context,
				occupantNickId,
				mucJid,
				profileListener);
		profileLoader.init2();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Only a "nick_id" that differs from the current one reloads the screen; a missing or
		// identical nick leaves everything as it is.
		if(intent != null){
			String newOccupantKey = intent.getStringExtra("nick_id");
			if(newOccupantKey != null){
				if(!this.occupantNickId.equals(newOccupantKey)){
					// Hides the previous occupant's gifts; handleOccupantExtProfile shows the rows
					// again once the new lists arrive.
					this.receivedGiftsLayout.setVisibility(View.GONE);
					this.sentGiftsLayout.setVisibility(View.GONE);
					if(this.occupantInfo != null){
						// Marks the identity as stale so the next prepareChatInfo re-initializes
						// it for the new occupant.
						this.occupantInfo.enabled = true;
					}
					this.occupantNickId = newOccupantKey;
					this.mucJid = intent.getStringExtra("mucJid");
					loadProfile();
				}
			}
			
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver is null when a() ended early, so nothing is unregistered; any other
		// unregister failure is swallowed so that super.onDestroy always runs.
		if(friendStatusReceiver != null) {
			try {
				this.unregisterReceiver(friendStatusReceiver);
			} catch (Exception e) {
			}
		}
		super.onDestroy();
	}

	/**
	 * Creates the identity on first use; after that, it re-initializes only when onNewIntent set
	 * enabled, then clears the flag, so repeated calls for the same occupant do no work. Callers
	 * read occupantInfo right after this call.
	 */
	final void prepareChatInfo(){
		if (this.occupantInfo == null) {
			this.occupantInfo = new AccIdentityInfo(this);
		}else if (this.occupantInfo.enabled){
			this.occupantInfo.init();
			this.occupantInfo.enabled = false;
		}
	}
	
	/**
	 * The dialog is shown on the calling thread before ReloadRunnable starts; dismissLoading is
	 * its counterpart.
	 */
	final void reloadWithLoading() {
		loadingDialog.show(getResources().getString(R.string.appdownload_loading));
		new Thread(
				new ReloadRunnable(this)
				).start();
	}
	
	/**
	 * When the last row is removed, the caption, both divider lines and the container are hidden
	 * together, the same four views that showUpdateFiles toggles.
	 */
	final void removeUpdateFileView(View view) {
		updateFilesLayout.removeView(view);
		if (updateFilesLayout.getChildCount() <= 0) {
			updateFilesCaption.setVisibility(View.GONE);
			updateFilesTopLine.setVisibility(View.GONE);
			updateFilesBottomLine.setVisibility(View.GONE);
			updateFilesLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fills the header from the loaded occupant: name, sex icon, the age, level and points line,
	 * signature, avatar and charm badge.
	 */
	final void showOccupantProfile(OccupantLoader2 loader) {
		RoomOccupant occupant = loader.getOccupant();
		if (DebugLog.DEBUG) {
			DebugLog.log("ljx", "initData()....occupant.getOccupantId()=" + occupant.getOccupantId()
					+ " mOccupantId=" + this.occupantId);
		}
		if (!TextUtils.isEmpty(occupant.getOccupantId())) {
			this.occupantId = occupant.getOccupantId();
		}
		// The level shown is derived from the occupant's cached experience and overwrites the
		// loaded level.
		occupant.setLevel(MessageUtils.getLevel(XmppUtils.getCachedExperience(this.occupantId)));
		int points = occupant.getFlag();
		// A flag of zero or below means no points came with the profile, so the cached value is
		// used. Example: age 25, level 3, flag 0 and cached 120 give "25 L-3 (120)"; a flag of 80
		// gives "25 L-3 (80)".
		int shownPoints = points <= 0 ? XmppUtils.getCachedPoints(this.occupantId) : points;
		String info = occupant.getAge() + " L-" + occupant.getLevel() + " (" + shownPoints + ")";
		String signature = occupant.getMood();
		// info always contains " L-", so the age line is always rewritten.
		if (!TextUtils.isEmpty(info)) {
			ageText.setText(info);
		}
		AccHelper.setSexIcon(sexIcon, occupant.getCharacteristics());
		// An empty signature or name keeps whatever text the view already holds.
		if (!TextUtils.isEmpty(signature)) {
			signText.setText(signature);
		}
		if (!TextUtils.isEmpty(occupant.getOccupantName())) {
			nameEdit.setText(occupant.getOccupantName());
		}
		loader.loadAvatar(photoIcon);
		int charisma = occupant.getPriority();
		charismaText.setText(getResources().getString(R.string.em_charisma, Integer.valueOf(charisma)));
		// Index 0 holds a text resource and index 1 a background; -1 at index 0 means no charm
		// level, so the badge is hidden.
		int[] levelRes = AccHelper.getCharmLevelIcons(occupant.getPriority());
		if (levelRes[0] != -1) {
			charismaDescText.setText(levelRes[0]);
			charismaDescText.setBackgroundResource(levelRes[1]);
			charismaDescText.setVisibility(View.VISIBLE);
		} else {
			charismaDescText.setVisibility(View.GONE);
		}
		// Passing null reuses occupantProfiles, so a gift map that arrived before the profile
		// still fills in the favourite gift.
		showMostFavGift(null);
		charmIcon.setVisibility(View.GONE);
	}
	
	/**
	 * Only TYPE_OK changes the views. BADVER and EXPIRED only log, other codes toast the result's
	 * message, and a null result does nothing.
	 */
	final void handleOccupantExtProfile(ExtProfileResult result) {
		if (result == null) {
			if (DebugLog.DEBUG) {
				DebugLog.log("ljx", "handlerOccupantExtProfile()....result==null return");
			}
		} else if (result.getResultCode() == ResultCode.TYPE_OK) {
			ExtProfile profile = result.getProfile();
			ArrayList accList = profile.getAccList();
			ArrayList fileList = profile.getFileList();
			ArrayList gottenGifts = profile.getGottenGifts();
			ArrayList givenGifts = profile.getGivenGifts();
			if (DebugLog.DEBUG) {
				DebugLog.log("ljx", "=========================================================");
				DebugLog.log("ljx", "handlerOccupantExtProfile()....TYPE_OK accList=" + accList);
				DebugLog.log("ljx", "handlerOccupantExtProfile()....TYPE_OK fileList=" + fileList);
				DebugLog.log("ljx", "handlerOccupantExtProfile()....TYPE_OK gottenGifts=" + gottenGifts);
				DebugLog.log("ljx", "handlerOccupantExtProfile()....TYPE_OK givenGifts=" + givenGifts);
				DebugLog.log("ljx", "=========================================================");
			}
			this.receivedGifts = gottenGifts;
			this.sentGifts = givenGifts;
			// A missing or empty list hides its row; a filled one is shown, given the list, and
			// sent to a GiftIconLoadTask that fetches the icons.
			if (gottenGifts != null && gottenGifts.size() != 0) {
				receivedGiftsLayout.setVisibility(View.VISIBLE);
				receivedGiftsLayout.setGifts(gottenGifts);
				new GiftIconLoadTask(this, receivedGiftsLayout).execute("");
			} else {
				receivedGiftsLayout.setVisibility(View.GONE);
			}
			if (givenGifts != null && givenGifts.size() != 0) {
				sentGiftsLayout.setVisibility(View.VISIBLE);
				sentGiftsLayout.setGifts(givenGifts);
				new GiftIconLoadTask(this, sentGiftsLayout).execute("");
			} else {
				sentGiftsLayout.setVisibility(View.GONE);
			}
			// The room section and the file section each show or hide themselves from their own
			// list.
			showAccList(accList);
			showUpdateFiles(fileList);
		} else if (result.getResultCode() == ResultCode.TYPE_BADVER) {
			if (DebugLog.DEBUG) {
				DebugLog.log("ljx", "handlerOccupantExtProfile()....TYPE_BADVER");
			}
		} else if (result.getResultCode() == ResultCode.TYPE_EXPIRED) {
			if (DebugLog.DEBUG) {
				DebugLog.log("ljx", "handlerOccupantExtProfile()....TYPE_EXPIRED");
			}
		} else {
			if (DebugLog.DEBUG) {
				DebugLog.log("ljx",
						"handlerOccupantExtProfile()....TYPE_ERROR==================================");
			}
			this.showErrowMessages(result.getMessage());
		}
	}
	
	/**
	 * The view must be an ImageView for the cast; always returns true.
	 */
	final boolean loadImage(View view, String url) {
		AvatarLoader.getInstance(this.context).displayAvatar(url, (ImageView) view, null);
		return true;
	}
	
	/**
	 * Applies the result of an unblock started by runFriendAction; the loading dialog is closed
	 * first, whatever the outcome.
	 */
	final void handleManageFriendship(TypedResult result) {
		if (DebugLog.DEBUG && result != null) {
			DebugLog.log("ljx", "handlerManagerFriendship() type=" + result.getResultCode()
					+ " detail=" + result.getMessage());
		}
		dismissLoading();
		if (result != null && result.getResultCode() == ResultCode.TYPE_OK) {
			this.showErrowMessages(getString(R.string.em_operation_success));
			// Unblocking from BREAKOFF leaves TYPE_BLACKLISTED with the friend buttons hidden;
			// from any other state the occupant becomes a stranger with the send-request label.
			if (this.friendType == ResultCode.TYPE_BREAKOFF) {
				this.friendType = ResultCode.TYPE_BLACKLISTED;
				setFriendButtonsVisible(View.GONE);
			} else {
				this.friendType = ResultCode.TYPE_STRANGER;
				setFriendButtonsVisible(View.VISIBLE);
				addFriendButton.setText(R.string.em_page_op_option_send_friend_request);
			}
		} else {
			this.showErrowMessages(getString(R.string.em_operation_failed));
			// On failure, the same result goes to handleFriendship so the buttons follow its code;
			// a null result stops there after the failure toast.
			handleFriendship(result);
		}
	}
	
	/**
	 * Skipped while the activity is finishing so no dialog is attached to a closing window;
	 * NetworkErrorListener handles the dialog's button.
	 */
	final void showNetworkErrorDialog() {
		if (!isFinishing()) {
			IPhoneDialogUtil.showTipsDialog(this, R.string.em_network_error,
					R.string.em_network_error_descrip, new NetworkErrorListener(this));
		}
	}
	
	/**
	 * The dialog is shown before the worker starts; handleManageFriendship dismisses it.
	 */
	private void runFriendAction(BlacklistAction action) {
		loadingDialog.show(getResources().getString(R.string.em_processing));
		new Thread(
				new FriendshipActionRunnable(this, action)
				).start();
	}
	
	
	/**
	 * The button and its container are always toggled together.
	 */
	private void setFriendButtonsVisible(int visibility) {
		this.addFriendButton.setVisibility(visibility);
		this.addFriendLayout.setVisibility(visibility);
	}
	
	private void setSendGiftVisible(int visibility) {
		sendGiftCaption.setVisibility(visibility);
		sendGiftLayout.setVisibility(visibility);
	}
	

	/**
	 * Sets friendType from the result and adapts the controls; a null result leaves everything
	 * unchanged.
	 */
	final void handleFriendship(TypedResult result) {
		if(result == null){
			if (DebugLog.DEBUG)
				DebugLog.log("ljx",
						"handlerGetFriendship()  result.getType()=null" + " return");
			
			return;
			
		}else{
			if (DebugLog.DEBUG)
				DebugLog.log("ljx",
						"handlerGetFriendship()  result.getType()=" + result.getResultCode());

			
		}
			
		
		// Both groups are made visible first, and only some branches hide them again, so a hidden
		// state from an earlier result does not carry over.
		setFriendButtonsVisible(View.VISIBLE);
		setSendGiftVisible(View.VISIBLE);
		
		friendType = result.getResultCode();
		
		// CheckFriendRunnable runs for every relation except viewing one's own profile.
		if(friendType != ResultCode.TYPE_SELF){
			new Thread(new CheckFriendRunnable(this)).start();
		}
		
		if(friendType == ResultCode.TYPE_STRANGER)
		{
			addFriendButton.setText(R.string.em_page_op_option_send_friend_request);
			
		}else if(friendType == ResultCode.TYPE_PENDING)
		{
			addFriendButton.setText(R.string.em_page_op_option_add_friend);
			
		}else if(friendType == ResultCode.TYPE_FRIEND)
		{
			addFriendButton.setText(R.string.em_send_message);
			// Already friends: the button now opens a chat, and AddContactRunnable runs on its own
			// thread.
			new Thread(new AddContactRunnable(this)).start();
			
		}else if(friendType == ResultCode.TYPE_BLACKLIST)
		{
			addFriendButton.setText(R.string.em_unblock);
		}
		else if(friendType == ResultCode.TYPE_BLACKLISTED)
		{
			// Blocked by the other side: no friend action is offered, but the send-gift section
			// stays visible.
			setFriendButtonsVisible(View.GONE);
		}
		else if(friendType == ResultCode.TYPE_BREAKOFF)
		{
			addFriendButton.setText(R.string.em_unblock);
		}else if(friendType == ResultCode.TYPE_BADVER)
		{
			// A newer client version is needed, so the friend actions are hidden and the user is
			// told why.
			setFriendButtonsVisible(View.GONE);
			showLowVersionToast();
		}else if(friendType == ResultCode.TYPE_SELF)
		{
			// Own profile: no gift, friend or blacklist controls, but both gift rows get arrows
			// because onClick opens the lists only in this case.
			setSendGiftVisible(View.GONE);
			setFriendButtonsVisible(View.GONE);
			// 加入黑名单
			banFriendLayout.setVisibility(View.GONE);
			
			receivedGiftsLayout.setArrowViewVisible(View.VISIBLE);
			sentGiftsLayout.setArrowViewVisible(View.VISIBLE);
		}
		else
		{
			// Unknown codes toast the server's message and keep the send-request label; onClick's
			// else branch then opens the request page.
			this.showErrowMessages(result.getMessage());
			addFriendButton.setText(R.string.em_page_op_option_send_friend_request);
		}
	}
	
	
	/**
	 * Each call starts a new FetchFriendInfoRunnable thread; it is also called again after a gift
	 * was sent.
	 */
	final void fetchExtProfile(){
		if (DebugLog.DEBUG)
			DebugLog.log("ljx", "getOccupantExtProfile()....");
		
		new Thread(
				new FetchFriendInfoRunnable(this)
				).start();
	}
	
	/**
	 * Rebuilds the rooms section from a list of room JIDs. Rooms already in MessageStore get a row
	 * at once; unknown rooms go through one shared AccRoomLoader, created on the first miss and
	 * given a new RoomLoadCallback through bindListener for each later miss.
	 */
	private void showAccList(ArrayList accList){
		if(accList != null && accList.size() > 0){
			accsLayout.removeAllViews();
			
			MessageStore messageStore = MessageStore.getInstance(context);
			
			int size = accList.size();
			if(DebugLog.DEBUG)
				DebugLog.log("ljx", "showAccListUI()....accList.size()=" + size);
			for(int i = 0; i < size; i++){
				// Null entries are skipped but still count in size, so isLast refers to the raw
				// last index; if that entry is null, no row hides its short line.
				if(accList.get(i) == null) {
					if(DebugLog.DEBUG)
						DebugLog.log("ljx", "accList.get(i)==null i=" + i);
					continue;
				}
				String jid = (String)accList.get(i);
				jid = XmppUtils.toChatroomJid(jid);
				ChatMessage room = messageStore.getChatRoomByEucId(jid);
				if(room == null) {
					if(DebugLog.DEBUG)
						DebugLog.log("ljx", "room==null i=" + i + " jid=" + jid);
					if(accInfoLoader==null)
					{
						accInfoLoader = new AccRoomLoader(context,
									jid,
									new RoomLoadCallback(
											this,
											messageStore,
											jid,
											i==size-1));
					}
					else
					{
							accInfoLoader.bindListener(jid,
									new RoomLoadCallback(
											this,
											messageStore,
											jid,
											i==size-1));
					}
				}
				else {
					View tempV = null;
					tempV = createAccItemView(room, i==size-1);
					if(tempV != null)
						accsLayout.addView(tempV);
				}
				
			}
			// The section is shown here only if a row was added right away; a list made only of
			// unknown rooms leaves the section as it was.
			if(accsLayout.getChildCount()>0)
				setAccsVisible(View.VISIBLE);
			
		}else{
			// A missing or empty list hides all four views of the section.
			setAccsVisible(View.GONE);
		}
	}
	
	final void setAccsVisible(int visible){
		accsCaption.setVisibility(visible);
		accsTopLine.setVisibility(visible);
		accsBottomLine.setVisibility(visible);
		accsLayout.setVisibility(visible);
	}
	
	
	
	/**
	 * Inflates one room row, fills in its name, category, subject and icon, and attaches
	 * LoginRoomClickListener; isLast hides the row's short divider.
	 */
	final View createAccItemView(ChatMessage room, boolean isLast){

        LayoutInflater inflater = LayoutInflater.from(context);
		
		View item = inflater.inflate(
				R.layout.euc_user_info_access_acc_item, null);

        View shortLine = item.findViewById(R.id.bottom_short_line);
        ImageView img = (ImageView) item
                .findViewById(R.id.global_village_item_icon);
        ImageView arrow = (ImageView) item
                .findViewById(R.id.global_village_item_arrow);
        TextView account = (TextView) item
                .findViewById(R.id.global_village_item_name);
        TextView group = (TextView) item
                .findViewById(R.id.global_village_item_categroy);
        TextView subject = (TextView) item
                .findViewById(R.id.global_village_item_subject);
        View layout = item.findViewById(R.id.has_password_layout);
        TextView onlineNum = (TextView) item
                .findViewById(R.id.global_village_item_online_users);

        // The online count is not used in these rows.
        onlineNum.setVisibility(View.GONE);

        alignLeftMargin(shortLine);
        setArrowBackground(arrow);
        alignLeftMarginOfItem(img);
        alignLeftMarginOfItem(layout);
        
        // Category and keywords are derived once and written back onto the room with setRemark and
        // setExtraData, so a later call with the same room object skips the lookups.
        String categoryName = room.getRemark();
        if (categoryName == null) {
            categoryName = AccHelper.getLanguageName(context, room.getDisplayName());
            room.setRemark(categoryName);
        }

        String keywords = room.getExtraData();
        if (keywords == null) {
            keywords = AccHelper.getTranslation(context, room.getPlainText());
            room.setExtraData(keywords);
        }

        // Plain text "sys" marks the system room; its name and subject come from resources, in
        // Chinese when the body starts with "zh" and in English otherwise.
        if ("sys".equals(room.getPlainText())) {
            // System Acc
        	boolean isCN=room.getBody().startsWith("zh");
            int subjectText = isCN?R.string.em_acc_default_subject_zh:R.string.em_acc_default_subject_en;
            int nameText = isCN?R.string.em_acc_default_name_zh:R.string.em_acc_default_name_en;
            String catrgoryText = context.getResources().getString(R.string.em_gc_create_acc_category_system);

            account.setText(nameText);
            subject.setText(subjectText);

            group.setText(categoryName + "/" + catrgoryText);

            img.setImageResource(R.drawable.acc_defaul_group_user);

        } else {

            account.setText(room.getJid());
            group.setText(categoryName + "/" + keywords);
            subject.setText(room.getTo());
            
            // With no avatar url in from, AccDetailsUpdater fetches details by body and id on a
            // new thread, only when the XMPP script exists; otherwise the icon stays as inflated.
            if(TextUtils.isEmpty(room.getFrom())) {
	    		if (MmsApp.getXmppScript() != null) {
	    			String accountCode = room.getBody();
	    			long accId = room.getId();
	            	AccDetailsUpdater updater = new AccDetailsUpdater(AccPersonalActivity.this,
	            			accountCode, accId, img);
	            	new Thread(updater).start();
	            }
            }
            else
            	AvatarLoader.getInstance(this.context).displayAvatar(room.getFrom(), img, null);
        }

        shortLine.setVisibility(isLast?View.GONE:View.VISIBLE);
        item.setOnClickListener(new LoginRoomClickListener(this, room));

        return item;
	}
	
	
	/**
	 * Rebuilds the files section; the list holds file code strings even though the parameter is
	 * named accList. Each row is inflated, styled and added at once, while FileInfoLoadTask fills
	 * in its text and icon later.
	 */
	private void showUpdateFiles(ArrayList accList){
		if(accList != null && accList.size() > 0){
			updateFilesCaption.setVisibility(View.VISIBLE);
			updateFilesTopLine.setVisibility(View.VISIBLE);
			updateFilesBottomLine.setVisibility(View.VISIBLE);
			updateFilesLayout.setVisibility(View.VISIBLE);
			
			updateFilesLayout.removeAllViews();
			
			View child;
			int size = accList.size();
			if(DebugLog.DEBUG)
				DebugLog.log("ljx", "showUpdateFilesUI()....accList.size()=" + size);
			for(int i = 0; i < size; i++){
				if(accList.get(i) == null) {
					if(DebugLog.DEBUG)
						DebugLog.log("ljx", "accList.get(i)==null i=" + i);
					continue;
				}
				String fileCN = (String)accList.get(i);
				boolean isLast = i==size-1;
				
		        LayoutInflater inflater = LayoutInflater.from(this.context);
				child = inflater.inflate(
						R.layout.euc_user_info_update_file_item, null);

		        View shortLine = child.findViewById(R.id.bottom_short_line);
		        ImageView img = (ImageView) child
		                .findViewById(R.id.global_village_item_icon);
		        ImageView arrow = (ImageView) child
		                .findViewById(R.id.global_village_item_arrow);
		        TextView account = (TextView) child
		                .findViewById(R.id.global_village_item_name);
		        TextView desc = (TextView) child
		                .findViewById(R.id.global_village_item_categroy);

		        AccPersonalActivity.alignLeftMargin(shortLine);
		        setArrowBackground(arrow);
		        AccPersonalActivity.alignLeftMarginOfItem(img);
		        
		        // Same divider rule as the room rows: the last row hides its short line.
		        shortLine.setVisibility(isLast?View.GONE:View.VISIBLE);
		        
		        FileInfoLoadTask loadTask=new FileInfoLoadTask(this,child,img,account,desc,fileCN);
		        
		        loadTask.execute(fileCN);

		        if(child!=null)
		        	updateFilesLayout.addView(child);
			}
		}else{
			updateFilesCaption.setVisibility(View.GONE);
			updateFilesTopLine.setVisibility(View.GONE);
			updateFilesBottomLine.setVisibility(View.GONE);
			updateFilesLayout.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Both helpers need a view whose parent is a RelativeLayout because of the cast; the margin is
	 * written into the existing params object without calling setLayoutParams.
	 */
	private static void alignLeftMargin(View v) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
		params.leftMargin = IosLikeConstant.ITEM_LEFT_MARGIN;
	}

	private static void alignLeftMarginOfItem(View v) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
		params.leftMargin = IosLikeConstant.ITEM_LEFT_MARGIN;
	}

	/**
	 * A new arrow drawable is created for each row; the right margin mirrors the left margin used
	 * for icons.
	 */
	private void setArrowBackground(ImageView arrow) {
		arrow.setBackgroundDrawable(IconDrawables
				.createTitleArrowDrawable(context));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
		params.rightMargin = IosLikeConstant.ITEM_LEFT_MARGIN;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 500 comes from gotoSendRequestPage2 and 501 from gotoRalvotoShop; resultCode is ignored,
		// only the extras matter, and null data changes nothing.
		switch (requestCode) {
		case 500:
			if (data != null) {
				// A missing "status" becomes -100, which matches no ResultCode ordinal, so
				// handleSendRequestResult ends in its stranger branch.
				int friendRequestStatus = data.getIntExtra("status", -100);
				this.handleSendRequestResult(friendRequestStatus);
			}
			break;
		case 501:
			if(data != null) {
				boolean needRefresh = data.getBooleanExtra("need_refresh", false);
				
				DebugLog.log("ljx", " status=" + needRefresh);
				
				// After a gift was sent, both the extended profile and the base profile are
				// fetched again so the gift rows and points refresh.
				if (needRefresh) {
					//如果赠送成功，刷新已收礼物接收
					this.fetchExtProfile();
					profileLoader.startFetch();
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Kicks the occupant by the full JID "room/occupantId"; nothing happens when the script is
	 * missing or not logged in, and a RemoteException is only printed.
	 */
	public void doDelete() {
		IXMPPScript script = MmsApp.getXmppScript();
		if (script != null) {
			try {
				if (script.isLoggedIn()) {
					String roomJid = this.mucJid + "/" + this.occupantId;
					script.kickParticipant(roomJid, null);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		// The base handler runs first for every clicked view.
		super.onClick(view);
		switch (view.getId()) {
		case R.id.received_gifts:
			if(DebugLog.DEBUG){
				DebugLog.log("ljx", "onClick()..received_gifts");
			}
			// The lists open only for one's own profile; the list is handed over through a static
			// field before launch, and only the received list sets is_received.
			if(this.friendType == ResultCode.TYPE_SELF){
				ReceiverOrSentGiftsAcitivity.mGiftInfos = this.receivedGifts; 
				Intent intent = new Intent(context, ReceiverOrSentGiftsAcitivity.class);
				intent.putExtra("is_received", true);
				startActivity(intent);
			}
			break;
		case R.id.sent_gifts:
			if(DebugLog.DEBUG){
				DebugLog.log("ljx", "onClick()..sent_gifts");
			}
			if(this.friendType == ResultCode.TYPE_SELF){
				ReceiverOrSentGiftsAcitivity.mGiftInfos = sentGifts;
				Intent intent = new Intent(context, ReceiverOrSentGiftsAcitivity.class);
				startActivity(intent);
			}
			break;
			
		case R.id.button_send_gift:
			if(DebugLog.DEBUG){
				DebugLog.log("ljx", "onClick()..button_send_gift");
			}
			gotoRalvotoShop();
			break;
			
		case R.id.button_add_friend:
			// Null means no friendship result has been applied yet.
			if(this.friendType == null)
			{
				this.showErrowMessages("init error");
				return;
			}
			
			if(DebugLog.DEBUG){
				DebugLog.log("ljx", "onClick()....mFriendType=" + this.friendType);
			}
			// The action depends on the current relation: strangers and unmatched states open the
			// request page, pending invites are confirmed by ConfirmInviteRunnable, friends open a
			// chat and blocked states are unblocked.
			if(this.friendType == ResultCode.TYPE_STRANGER)
			{
				gotoSendRequestPage2();
			}else if(this.friendType == ResultCode.TYPE_PENDING)
			{
				this.loadingDialog.show(getResources().getString(R.string.em_processing));
				new Thread(
						new ConfirmInviteRunnable(this)
						).start();
				
			}else if(this.friendType == ResultCode.TYPE_FRIEND)
			{
				prepareChatInfo();
				// The chat URL has the form "emessageto:<encodedJid>/<occupantKey>" and is opened
				// by an implicit intent that carries only this data.
				String url = "emessageto:" + this.occupantInfo.encodedJid + "/"
						+ this.occupantInfo.occupantKey;
				Intent intent = new Intent();
				intent.setData(Uri.parse(url));
				this.context.startActivity(intent);
			}else if(this.friendType == ResultCode.TYPE_BLACKLIST 
					|| this.friendType == ResultCode.TYPE_BREAKOFF)
			{
				
				runFriendAction(BlacklistAction.UNBLOCK);
			}else{
				gotoSendRequestPage2();
			}
			break;
			
		case R.id.button_ban_this_occupant:
			// Gives a short toast instead of the loading dialog; SendInviteRunnable runs on its
			// own thread.
			Toast.makeText(this.context, this.context.getResources().getString(
						R.string.em_processing), Toast.LENGTH_SHORT).show();
			new Thread(
					new SendInviteRunnable(this)
					).start();
			break;
			
		}
	}
	
	/**
	 * Opens the shop with the room and both occupant keys, with the result returning under code
	 * 501; any exception, including one from preparing the identity, is printed and the shop is
	 * not opened.
	 */
	public void gotoRalvotoShop() {
		try {
			this.prepareChatInfo();
			Intent intent = new Intent(this, RalvotoShopActivity.class);
			intent.putExtra("acc_name", this.occupantInfo.encodedJid);
			intent.putExtra("my_occupant_id", this.occupantInfo.md5MyOccupantId);
			intent.putExtra("other_occupant_id", this.occupantInfo.occupantKey);
			
			startActivityForResult(intent, 501);
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The status is compared against ResultCode ordinals, so it relies on the sender using the
	 * same enum order; any status except TYPE_ERROR's ordinal gives the success toast.
	 */
	final void handleSendRequestResult(int status){
		if (DebugLog.DEBUG) {
			DebugLog.log("ljx", "handlerSendRequestResult()....result=" + status);
		}
		dismissLoading();
		if (status == ResultCode.TYPE_ERROR.ordinal()) {
			this.showErrowMessages(getString(R.string.em_operation_failed));
		} else {
			this.showErrowMessages(getString(R.string.em_operation_success));
		}
		
		// A plain OK is stored as TYPE_BLACKLISTED with the send-request label, and onClick's
		// final branch then opens the request page again on the next click.
		if (status == ResultCode.TYPE_OK.ordinal()) {
			this.friendType = ResultCode.TYPE_BLACKLISTED;
			this.addFriendButton.setText(R.string.em_page_op_option_send_friend_request);
		} else if (status == ResultCode.TYPE_FRIEND.ordinal()) {
			this.friendType = ResultCode.TYPE_FRIEND;
			this.addFriendButton.setText(R.string.em_send_message);
			//添加到好友
			String contactID=this.occupantInfo!=null?this.occupantInfo.occupantKey:
				XmppUtils.getCachedHash(mucJid, occupantId);
			ContactHelper.syncContactForJid(this.context,contactID,mucJid);
		} else if (status == ResultCode.TYPE_BLACKLIST.ordinal()) {
			this.friendType = ResultCode.TYPE_BLACKLIST;
			this.addFriendButton.setText(R.string.em_unblock);
		}
		else if (status == ResultCode.TYPE_BREAKOFF.ordinal()) {
			this.friendType = ResultCode.TYPE_BREAKOFF;
			this.addFriendButton.setText(R.string.em_unblock);
		} else if (status == ResultCode.TYPE_BLACKLISTED.ordinal()) {
			this.friendType = ResultCode.TYPE_BLACKLISTED;
			setFriendButtonsVisible(View.GONE);
		} else if (status == ResultCode.TYPE_BADVER.ordinal()) {
			this.friendType = ResultCode.TYPE_BADVER;
			setFriendButtonsVisible(View.GONE);
			
			showLowVersionToast();
		}else if (status == ResultCode.TYPE_SELF.ordinal()) {
			this.friendType = ResultCode.TYPE_SELF;
			setSendGiftVisible(View.GONE);
			setFriendButtonsVisible(View.GONE);
			//加入黑名单
			banFriendLayout.setVisibility(View.GONE);
			
			receivedGiftsLayout.setArrowViewVisible(View.VISIBLE);
			sentGiftsLayout.setArrowViewVisible(View.VISIBLE);
		} else {
			// Unmatched statuses, including the -100 default and TYPE_ERROR, become a stranger
			// without changing the button label.
			this.friendType = ResultCode.TYPE_STRANGER;
		}
	}
	
	/**
	 * Checks the viewer's stored points, read by their own md5 id, against minScore. Example: 800
	 * < 1000 shows the tip and returns in release builds, while debug builds show the tip and
	 * still open the page. The result returns under code 500.
	 */
	private void gotoSendRequestPage2() {
		this.prepareChatInfo();
		int score = MessageStore.getInstance(getApplicationContext()).getOccupantFlag(this.occupantInfo.md5MyOccupantId);
		if (DebugLog.DEBUG)
			DebugLog.log("ljx", "gotoSendRequestPage()....score=" + score);
		if (score < minScore) {
			IPhoneDialogUtil.showTipsDialog(this, R.string.em_alert, R.string.em_page_op_toast_no_enough_points);
			if(!DebugLog.DEBUG)
				return;
		}
		Intent intent = new Intent(this, SendFriendRequestActivity.class);
		intent.putExtra("mucJid", this.mucJid);
		intent.putExtra("md5OtherOccupantId", this.occupantInfo.occupantKey);
		intent.putExtra("md5MyOccupantId",
				this.occupantInfo.md5MyOccupantId);
		startActivityForResult(intent, 500);
	}
	
	private void setupButton(TextView button) {
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TEXT_SIZE);
		button.setHeight(IosLikeConstant.TITLE_BAR_HEIGHT);
		setItemPadding(button);
		applyTypeface(button);
	}

	/**
	 * Sets only a left padding; the other sides are set to zero.
	 */
	private static void setItemPadding(View textView) {
		textView.setPadding(IosLikeConstant.ITEM_LEFT_MARGIN, 0, 0, 0);
	}

	private void applyTypeface(TextView view) {
		view.setTypeface(this.typeface);
	}

	/**
	 * Uses the application context, so the toast does not hold on to this activity.
	 */
	public void showErrowMessages(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}
	
	final void showLowVersionToast() {
		Toast.makeText(this.context, R.string.em_toast_low_version, Toast.LENGTH_LONG)
			.show();
	}
	
	public void showNoEnoughPointsToast(){
		Toast.makeText(getApplicationContext(), R.string.em_page_op_toast_no_enough_points, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Does nothing when the dialog is missing or hidden, so every result handler can call it
	 * unconditionally.
	 */
	public void dismissLoading(){
		if(loadingDialog!=null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * Caches a non-null map, then looks up the gift by the occupant's rank; both the map and the
	 * loader must exist. The name can contain emoji codes, so emoji spans are inserted after
	 * setting the text.
	 */
	final void showMostFavGift(Map map) {
		
		if(map!=null)
			this.occupantProfiles = map;
		
		if(this.occupantProfiles != null && this.profileLoader!=null){
			RoomOccupant occupant = this.profileLoader.getOccupant();

			GiftInfo info = (GiftInfo) this.occupantProfiles.get(occupant.getRank());
			if(info != null) {
				mostFavGiftText.setText(info.getName());
		        EmojiManager.getInstance().insertEmojiSpans(mostFavGiftText);
			}
		}
	}
	
	
	
	/**
	 * Back closes any loading dialog, and the key event still goes on to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			 dismissLoading();
			break;
		}
		}
		
		return super.onKeyDown(keyCode, event);
	}

}
