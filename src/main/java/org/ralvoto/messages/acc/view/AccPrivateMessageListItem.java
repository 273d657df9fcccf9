/*
 * Renders one chat message as a list row and rebinds the same view to whatever message it is
 * given. bind() stores the item and ids, then sets the text with rewritten link spans. It looks up
 * the sender in ContactsCache for the name and avatar, then uses the item's status and hasThumb
 * flag to pick one layout: text, location, image, file, offline image or voice. Each non-text
 * layout is inflated from its ViewStub on first use and the others are hidden. A per-record
 * FileStatusTracker in mediaTask feeds the file, image and voice branches, and the shared
 * VoicePlayer calls back into this view to reset the voice icon. onFinishInflate must run and
 * setAdapter must be called before bind, because bind reads the looked-up children and the
 * adapter's placeholder bitmaps.
 */
package org.ralvoto.messages.acc.view;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.ralvoto.image.BitmapUtils;
import org.ralvoto.image.drawable.AnimatedDrawable;
import org.ralvoto.messages.account.AccPersonalActivity;
import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.acc.adapter.PrivateMessageListAdapter;
import org.ralvoto.messages.acc.cache.ContactRequest;
import org.ralvoto.messages.acc.cache.ContactsCache;
import org.ralvoto.messages.acc.model.AvatarInfo;
import org.ralvoto.messages.acc.model.FileStatusTracker;
import org.ralvoto.messages.acc.model.OfflineFileItem;
import org.ralvoto.messages.acc.model.RoomOccupant;
import org.ralvoto.messages.acc.util.AvatarLoader;
import org.ralvoto.messages.activity.FilesDownloadActivity;
import org.ralvoto.messages.activity.ShowBurnPicActivity;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.LinkClickSpan;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.voice.VoicePlayer;
import org.ralvoto.messages.voice.VoiceUpdateListener;
import org.ralvoto.messages.ui.BottomDialog;
import org.ralvoto.messages.ui.SmartPopupWindow;
import org.ralvoto.messages.widget.UnreadConversationCircle;
import org.ralvoto.messages.xmpp.DavFileInfo;
import org.ralvoto.messages.xmpp.GeoLocator;
import org.ralvoto.messages7.R;
import mobi.ralvoto.emoji.EmojiManager;
import mobi.ralvoto.guide.net.RalvotoApi;

/**
 * bind can run again on the same instance with a different message, so every branch must reset
 * what an earlier message left visible. The view is its own click handler for the text, content
 * and avatar, and its own voice listener.
 */
public class AccPrivateMessageListItem extends LinearLayout implements
		OnClickListener ,VoiceUpdateListener{
		
	public static final int MSG_LIST_PRIVATE_CHAT = 1;
	public static final int MSG_LIST_RESEND = 2;
	public static final int MSG_LIST_TIPS_CHAT = 3;
	
	public static final String EXTRA_URLS = "org.ralvoto.messages.ExtraUrls";
	
	private LinearLayout textContent;	
	private TextView textView;
	private TextView contactView;
	/**
	 * These stub-backed views stay null until bind first needs that layout and makes its ViewStub
	 * visible. The hide helpers test for null, so they do nothing before then.
	 */
	private View fileView;
	private View mmsView;
	private View mmsLocalView;
	private View mmsLocalLayout;
	private View mmsOfflineImageView;
	private View mmsOfflineLayout;
	private View voiceView;
	ImageView fileImageView;
	TextView fileName;
	TextView fileSize;
	TextView fileAlert;
	ProgressBar fileProgressBar;
	
	Context context;
	MessageStore accManager;
	/**
	 * These are contact ids, not message ids: an incoming message's sender is looked up by
	 * localMessageId and an outgoing one by messageId, both in bind and in onClick.
	 */
	private long messageId;
	private long localMessageId;
	
	private ImageView imageView;
	private ImageView previewImage;
	private ImageView localImageView;
	private ImageView offlineImageView;
	private ImageView deliveredIndicator;
	LinearLayout contentLayout = null;
	private TextView localInfo;
	private TextView offlineTitle;
	private TextView offlineSize;
	private TextView offlineDesc;
	private ImageView avatarImage;
	private TextView nicknameText;
	private TextView timeText;
	private TextView voiceTime;
	private TextView translateText;
	private View lineView;
	ImageView voiceImage;
	ImageView voiceProgress;
	Runnable updateTask;
	
	/**
	 * Replaced whenever its record id differs from the bound message's msgId, otherwise reused.
	 * bind attaches a branch-specific listener to it each time.
	 */
	FileStatusTracker mediaTask;
	Handler msgListHandler;
	
	UnreadConversationCircle unreadCircle;
	
	TextView deliveredIndicatorText;
	
	/**
	 * Decoded and scaled once in hideMmsView(). Only its scaled width and height are used, to size
	 * the image view.
	 */
	private Bitmap mMissingThumbnailPicture;
	
	/**
	 * The currently bound message. Copy, click and voice callbacks all read it, so it must be set
	 * before any of them run.
	 */
	OfflineFileItem messageItem;
	String mucJid;
	int itemPosition = -1;
	
	/**
	 * Supplies the default avatar and the missing-thumbnail bitmap. setImage, setOfflineImage and
	 * both updateAvatarInfo overloads dereference it, so setAdapter must come first.
	 */
	private PrivateMessageListAdapter mADAPTER;
	
	boolean checked = false;
	// set by a long press, so the following touch-up is consumed
	boolean loadFlag = false;

	private final AvatarLoader imageLoader;

	private final ContactsCache contactCache;
	
	final ListItemHolder dataListener;
	/**
	 * One shared long-click listener, attached to the content layout, the image view and the voice
	 * view.
	 */
	final OnLongClickListener longClickListener = new PrivateLongClickListener(
			this);

	OnTouchListener destTouchListener = new PrivateTouchListener(this);
	
	/**
	 * Both spans are built once in the constructor from resources and kept for the view's
	 * lifetime.
	 */
	TextAppearanceSpan textAppearanceSpan;
	ForegroundColorSpan timestampColorSpan = null;
	
	/**
	 * Only ever shows the translation and its divider. Hiding them for an empty body is done in
	 * setContentViewVisibility.
	 */
	final void showTranslateText(String translateText){
		if (!TextUtils.isEmpty(translateText)) {
			this.translateText.setText(translateText);
			this.translateText.setVisibility(View.VISIBLE);
			lineView.setVisibility(View.VISIBLE);
		}
	}

	// Toggles playback of this item's voice message and marks it as played.
	void playVoice(VoicePlayer player, String mediaPath) {
		// The unread dot exists only in some layouts. When present, any tap marks the record
		// played in both the tracker and the stored message before playback is toggled.
		if (unreadCircle != null) {
			unreadCircle.setVisibility(View.GONE);
			mediaTask.markPlayed();
			MessageUtils.markVoicePlayedByRecord(getContext(), messageItem.msgId, 2);
		}
		if (player.isPlaying()) {
			// Tapping the clip that is already playing stops it and restores the static icon for
			// the bubble side. It does not restart.
			if (player.isDataSource(mediaPath)) {
				player.stopPlayback();
				if (messageItem.incoming) {
					voiceImage.setBackgroundResource(R.drawable.voice_black);
					return;
				}
				voiceImage.setBackgroundResource(R.drawable.voice_white);
				return;
			}
			// A different clip is playing, so the shared player is reset before this row's file is
			// loaded.
			player.resetPlayer();
		}
		// The listener is registered before playback starts so that voiceupdate reaches this row
		// when the clip ends. The animated background must be set before getBackground() is cast
		// to AnimationDrawable.
		player.setListener(this);
		if (messageItem.incoming) {
			voiceImage.setBackgroundResource(R.anim.black_voice_left_progress);
		} else {
			voiceImage.setBackgroundResource(R.anim.white_voice_right_progress);
		}
		((AnimationDrawable) voiceImage.getBackground()).start();
		player.setDataSource(mediaPath);
		player.startPlayback();
	}

	/**
	 * Uses the legacy android.text.ClipboardManager, which accepts plain text only.
	 */
	void copyText() {
		// Messages with extra set are copied as their description, others as text.
		String text = messageItem.extra != null ? messageItem.description : messageItem.text;
		((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
	}

	/**
	 * Prefers the tracker's local path and falls back to the item's extra field. Nothing is copied
	 * when mediaTask is null or both paths are null.
	 */
	void copyFileUri() {
		if (mediaTask != null) {
			String path = mediaTask.getFilePath();
			if (path == null) {
				path = messageItem.extra;
			}
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			if (path != null) {
				Uri uri = Uri.fromFile(new File(path));
				// ClipData.newUri is given the content resolver so that the clip can carry the
				// URI's MIME type where one can be resolved.
				clipboard.setPrimaryClip(ClipData.newUri(getContext().getContentResolver(), "Uri", uri));
			}
		}
	}

	public void setChecked(boolean mChecked) {
	}

	public AccPrivateMessageListItem(Context context) {
		this(context, null);
	}

	/**
	 * Only listeners, spans and cache singletons are set up here. Child views are not looked up
	 * until onFinishInflate, so bind cannot run on a view built in code without that inflation.
	 */
	public AccPrivateMessageListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		dataListener = new TextReceivedHandler(this, this);
		textAppearanceSpan = new TextAppearanceSpan(getContext(),
				android.R.style.TextAppearance_Small);
		
		// The timestamp colour is resolved once into a reusable span.
		int timestampColor = getContext().getResources().getColor(
				R.color.timestamp_color);
		timestampColorSpan = new ForegroundColorSpan(timestampColor);
		
		contactCache = ContactsCache.getInstance(context);
		imageLoader = AvatarLoader.getInstance(this.context);
	}

	public void setItemPosition(int position) {
	}

	/**
	 * Looks up the children that every layout variant contains. Stub-backed views are left for
	 * bind. unreadCircle may be absent from the layout, so it is null-checked here and everywhere
	 * else.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		contentLayout = (LinearLayout)findViewById(R.id.content);
		textView = (TextView) findViewById(R.id.text_view);
		deliveredIndicator = (ImageView) findViewById(R.id.delivered_indicator);
		timeText = (TextView) findViewById(R.id.message_time);
		contactView = (TextView) findViewById(R.id.msg_item_contact);
		deliveredIndicatorText = (TextView) findViewById(R.id.delivered_indicator_textview);
		avatarImage = (ImageView) findViewById(R.id.iv_euc_avtar);
		nicknameText = (TextView) findViewById(R.id.tv_nickname);
		translateText = ((TextView) findViewById(R.id.text_translate));
		lineView = findViewById(R.id.view_line);
		textContent = ((LinearLayout) findViewById(R.id.ll_tv_content));
		voiceProgress = ((ImageView) findViewById(R.id.voice_load_progress));
		unreadCircle = (UnreadConversationCircle)this.findViewById(R.id.unread_voice_icon);
		if(unreadCircle != null){
			unreadCircle.setCircleColor(Color.RED);
		}
		voiceProgress.setVisibility(View.GONE);
		textView.setOnTouchListener(destTouchListener);
		textView.setOnClickListener(this);
		contentLayout.setOnLongClickListener(longClickListener);
		contentLayout.setOnClickListener(this);
		avatarImage.setOnClickListener(this);
		accManager = MessageStore.getInstance(getContext()
				.getApplicationContext());
	}

	/**
	 * Dismissed and cleared at the end of every bind, so a menu opened for the previous message
	 * does not stay on a rebound row.
	 */
	SmartPopupWindow popupWindow = null;
	BottomDialog bottomDialog = null;

	/**
	 * Steps run in a fixed order: text and links, translation, timestamp, sender name and avatar,
	 * then one content branch chosen by status. Status is checked first for 4, then for 1 or
	 * hasThumb, then for 2, 0 and 3. Any other status leaves only the text layout. The call ends
	 * by requesting layout and dismissing leftover popups.
	 */
	public void bind(Context context, OfflineFileItem msgItem, long messageId,
			long localMessageId, long threadId, String muc) {

		this.context = context;
		messageItem = msgItem;
		this.messageId = messageId;
		this.localMessageId = localMessageId;
		this.mucJid = muc;
		// Reset on every bind so that a previous message's long-click state does not carry over.
		setLongClickable(false);
		if (contactView != null) {
			contactView.setVisibility(View.GONE);
		}

		// The text is set first and then read back, because the span rewrite below works on
		// whatever spanned form the TextView stored.
		textView.setText(MessageUtils.removeEmojiSpreadLink(msgItem.text));
		setContentViewVisibility(true);
		CharSequence charSequence = textView.getText();
		if (charSequence instanceof Spannable) {
			int end = charSequence.length();
			Spannable builder = (Spannable) textView.getText();
			URLSpan[] urlSpans = builder
					.getSpans(0, end, URLSpan.class);
			// clearSpans drops every span on the copy, not only the links. Only the URL ranges are
			// re-added, as LinkClickSpan with the same start and end, whose flag tells it whether
			// the item has an extra field.
			SpannableStringBuilder style = new SpannableStringBuilder(
					charSequence);
			// Remove the old spans
			style.clearSpans();
			for (URLSpan span : urlSpans) {
				LinkClickSpan url = new LinkClickSpan(getContext(), span.getURL(),
						(msgItem.extra != null));
				int spanStart = builder.getSpanStart(span);
				int spanEnd = builder.getSpanEnd(span);
				style.setSpan(url, spanStart, spanEnd,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			textView.setText(style);
		}

		// set link span
		this.textView.setAutoLinkMask(Linkify.ALL);
		this.textView.setLinksClickable(true);
		// Incoming bubbles get black text with blue links, and outgoing bubbles get white for
		// both, to match their background drawables.
		if(messageItem.incoming) {
			this.textView.setLinkTextColor(0xff0d3ba3);
			this.textView.setTextColor(0xff000000);
		}else{
			this.textView.setLinkTextColor(0xffffffff);
			this.textView.setTextColor(0xffffffff);
		}
		
		// if contain emoji then bind emoji spans with text view.
		if (msgItem.encrypted) {
			EmojiManager.getInstance().insertEmojiSpans(textView);
			EmojiManager.getInstance().insertEmojiSpans(translateText);
		}

		// hasNewer decides whether this row shows a full timestamp header above the bubble.
		if (msgItem.hasNewer) {
			timeText.setVisibility(View.VISIBLE);
			timeText.setText(MessageUtils2.formatFullTimestamp(getContext(),
					msgItem.time));
		} else {
			timeText.setVisibility(View.GONE);
		}

		long from = this.messageId;
		if (messageItem.incoming) {
			from = this.localMessageId;
		}

		// For incoming messages the sender is looked up by localMessageId, otherwise by messageId.
		// loadContact gives null for an unknown sender, which shows no name and the default avatar.
		RoomOccupant room = contactCache.findById(from);
		if (room == null) {
			room = contactCache.loadContact(from);
		}

		// A stale contact still shows its cached name and icon now. The async request then hands
		// fresh data to AvatarChangeListener for this row.
		if (room != null && room.isStale()) {
			ContactRequest req = new ContactRequest(contactCache, room);
			req.loadAsync(new AvatarChangeListener(this, room));
		}

		updateAvatarInfo(room != null ? room.getOccupantName() : null,
				room != null ? room.getIcon() : null);

		// Clears a location bubble left by an earlier bind and shows the text layout again. Later
		// branches override this.
		hideLocalView(true);
		
		if (DebugLog.enabled) {
			Log.e("AccPrivateMessageListItem","msgItem.contentType-->" + msgItem.direction+";"+ msgItem.status+ ";" + msgItem.text + ";"
					+ msgItem.description +";" + msgItem.incoming +";");
		}
		
		// Location branch. parseGeoLocation splits the text: the second element is the label shown
		// here, and the first is what onClick hands to the map app.
		if (msgItem.status ==4){
			String[] geoLoc = GeoLocator.parseGeoLocation(msgItem.text);
			// The location stub is inflated and sized only on first use, to the portrait maximum
			// width and the fixed detail height.
			if (mmsLocalView == null) {
				findViewById(R.id.mms_layout_view_local_stub).setVisibility(View.VISIBLE);
				localImageView = (ImageView) findViewById(R.id.local_image_view);
				mmsLocalLayout = findViewById(R.id.mms_local_rl_view);
				mmsLocalView = findViewById(R.id.mms_local_view);
				localInfo = (TextView) findViewById(R.id.tv_local_info);
			    localInfo.setEnabled(false);
			    localInfo.setClickable(false);
				int itemWidth = getResources().getDimensionPixelSize(
						R.dimen.msg_list_item_content_maxwidth_portrait);
				int itemHeight = getResources().getDimensionPixelSize(
						R.dimen.msg_list_item_files_detail_layout_height);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						itemWidth, itemHeight);
				mmsLocalLayout.setLayoutParams(layoutParams);
			    localInfo.setMaxLines(2);
			}
			
			// Each hide helper also sets the text layout's visibility from its argument when its
			// view exists. The explicit setContentViewVisibility(false) below must therefore come
			// after them to leave the text hidden.
			hideOfflineView(true);
			hideFileView(false);
			hideMmsView(false);
			hideLocalView(true);
			hideVoiceViews();
			
			voiceProgress.setVisibility(View.GONE);
			mmsLocalView.setVisibility(View.VISIBLE);
			setContentViewVisibility(false);
			localImageView.setVisibility(View.VISIBLE);
			// Hidden here, but updateDeliveryIndicator at the end of this branch shows it again
			// for a failed outgoing message.
			deliveredIndicator.setVisibility(View.GONE);
			localInfo.setVisibility(View.VISIBLE);	
			if (msgItem.incoming) {
				localImageView.setBackgroundResource(R.drawable.local_share_rec);
				localInfo.setTextColor(android.graphics.Color.BLACK);
				localImageView.setVisibility(View.VISIBLE);
			} else {
				localImageView.setBackgroundResource(R.drawable.local_share_send);
				localInfo.setTextColor(android.graphics.Color.WHITE);
			}
			// true selects the fixed-height, two-line label layout.
			setLocalVeiwWidth(true);
			localInfo.setText(geoLoc[1]);
			
			updateDeliveryIndicator(msgItem);
		}else if (msgItem.status == 1 || msgItem.hasThumb) {
		    hideFileView(false);
			hideOfflineView(false);
			hideLocalView(false);
			// The no-argument overload inflates the image stub on first use and sizes imageView.
			// It hides nothing.
			hideMmsView();
			hideVoiceViews();
			mmsView.setVisibility(View.VISIBLE);
			voiceProgress.setVisibility(View.GONE);
			setContentViewVisibility(false);
			// Asynchronously load the picture and update the UI
			Drawable drawCache = getItemDrawableFromCache(msgItem.msgId);
			// On a cache miss the image is loaded by ImageLoadTask in the background. Meanwhile
			// setImage below shows the adapter's missing-thumbnail placeholder.
			if (drawCache == null) {
				new ImageLoadTask(this, msgItem).execute();
			}
			OnLongClickListener onLongClickListener = new PrivateLongClickListener2(
					this);
			this.imageView.setOnLongClickListener(onLongClickListener);
			this.imageView.setOnLongClickListener(longClickListener);
			// A tracker for another record is replaced. For the same record, setRecordId rewrites
			// the same id before the listener is bound again.
			if (this.mediaTask == null
					|| this.mediaTask.getRecordId() != msgItem.msgId) {
				this.mediaTask = new FileStatusTracker(msgItem.msgId);
			} else {
				this.mediaTask.setRecordId(msgItem.msgId);
			}

			if (mediaTask != null) {
				mediaTask.bind(getContext(),
						new PrivateMessageStateListener(this, msgItem));
			}
			imageView
					.setOnClickListener(new PrivateBurnPicClickListener(this));

			// A cached still image is loaded again when the item has an enabled preview. Cached
			// AnimatedDrawable results are kept as they are.
			if ((drawCache != null) && (msgItem.preview != null) 
					&& (msgItem.preview.enabled == true)
					&& !(drawCache instanceof AnimatedDrawable)) {
				new ImageLoadTask(this, msgItem).execute();
			}
			
			setImage(null, drawCache);
		} else if ((msgItem.status == 2)) {
			// File branch: the stub is inflated once, then sized on every bind to the portrait
			// maximum width with wrap-content height.
			if (fileView == null) {
				findViewById(R.id.ems_layout_view_stub)
						.setVisibility(View.VISIBLE);
				fileView = findViewById(R.id.ems_file_view);
				fileImageView = (ImageView) findViewById(R.id.file_image_view);
				fileName = (TextView) findViewById(R.id.file_name);
				fileSize = (TextView) findViewById(R.id.file_size);
				fileAlert = (TextView) findViewById(R.id.file_alert);
				fileProgressBar = (ProgressBar) findViewById(R.id.file_progressbar);
			}
			hideOfflineView(false);
			hideMmsView(false);
			hideLocalView(false);
			hideVoiceViews();

			voiceProgress.setVisibility(View.GONE);
			setContentViewVisibility(false);
			fileView.setVisibility(View.VISIBLE);
			fileImageView.setVisibility(View.VISIBLE);
			fileName.setVisibility(View.VISIBLE);
			fileSize.setVisibility(View.VISIBLE);
			fileAlert.setVisibility(View.VISIBLE);
			fileProgressBar.setVisibility(View.VISIBLE);
			int itemWidth = getResources().getDimensionPixelSize(
					R.dimen.msg_list_item_content_maxwidth_portrait);
			int itemHeight = android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT;
			android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
					itemWidth, itemHeight);
			fileView.setLayoutParams(layoutParams);

			if (mediaTask == null
					|| mediaTask.getRecordId() != msgItem.msgId) {
				mediaTask = new FileStatusTracker(msgItem.msgId);
			} else {
				mediaTask.setRecordId(msgItem.msgId);
			}

			if (mediaTask != null) {
				mediaTask.bind(context, new PrivateTransferListener(this,
						msgItem));
			}
			
			// The name comes from the tracker, not the item. The icon is chosen from that name in
			// a gray set for incoming and a white set for outgoing bubbles.
			String mediaName = mediaTask.getFileName();
			fileName.setText(mediaName);
			if (messageItem.incoming) {
				fileImageView.setBackgroundResource(MessageUtils2
						.getGrayFileIcon(mediaName));
			} else {
				fileImageView.setBackgroundResource(MessageUtils2
						.getWhiteFileIcon(mediaName));
			}
			// The label string is concatenated with the formatted byte count held by the tracker.
			fileSize.setText(getContext().getResources().getString(R.string.em_just_size)
					+ MessageUtils
							.formatFileSize(mediaTask.getFileSize()));
			
		} else if (msgItem.status == 0) {

			hideMmsView(true);
			hideFileView(true);
			hideLocalView(true);
			hideVoiceViews();
			voiceProgress.setVisibility(View.GONE);
			updateDeliveryIndicator(msgItem);
			
			if (msgItem.hasThumb) {
				if (mmsView != null) {
					mmsView.setVisibility(View.GONE);
				}
				setContentViewVisibility(false);
				// The offline stub is inflated and sized only on first use, keyed on
				// mmsOfflineLayout being null.
				if (mmsOfflineLayout == null) {
					findViewById(R.id.mms_offline_image_view_stub)
					.setVisibility(View.VISIBLE);
				    offlineImageView = (ImageView) findViewById(R.id.offline_image_view);
				    mmsOfflineLayout = findViewById(R.id.mms_offline_image_rl_view);
				    mmsOfflineImageView = findViewById(R.id.mms_offline_image_view);
				    offlineTitle = (TextView) findViewById(R.id.tv_offline_title);
				    offlineSize = (TextView) findViewById(R.id.file_offline_size);
                    offlineDesc = (TextView) findViewById(R.id.file_offline_desc);
					int itemWidth = getResources().getDimensionPixelSize(
							R.dimen.msg_list_item_content_maxwidth_portrait);
					int itemHeight = getResources().getDimensionPixelSize(
							R.dimen.msg_list_item_files_detail_layout_height);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							itemWidth, itemHeight);
					mmsOfflineLayout.setLayoutParams(layoutParams);
				}
				mmsOfflineImageView.setVisibility(View.VISIBLE);
				// The cache lookup and reload rules are the same as in the image branch, but the
				// result goes to offlineImageView.
				Drawable drawCache = getItemDrawableFromCache(msgItem.msgId);
				if (drawCache == null) {
					new ImageLoadTask(this, msgItem).execute();
				}
				if ((drawCache != null) && (msgItem.preview != null) 
						&& (msgItem.preview.enabled == true)
						&& !(drawCache instanceof AnimatedDrawable)) {
					new ImageLoadTask(this, msgItem).execute();
				}
				
				setOfflineImage(null, drawCache);
				
			    // The text must hold at least three newline-separated lines: path, size and
			    // description. Fewer lines make the index reads below throw. For "a/b/c.jpg\n12
			    // KB\nnote" the title becomes "c.jpg".
			    String[] infos = msgItem.text.split("\n");
			    String path = infos[0];
			    
			    String temps[]=null;
			    String tittle=path;
			    temps = path.split("/");
			    if(temps != null){
			    	tittle=temps[temps.length-1];
			    }
			    
			    offlineTitle.setText(tittle);
			    offlineSize.setText(infos[1]);
			    offlineDesc.setText(infos[2]);
			} else {
				setContentViewVisibility(true);
				hideOfflineView(true);
			}
		} else if (msgItem.status == 3) {				
			VoicePlayer player = VoicePlayer
					.getInstance(getContext());
			if (voiceView == null) {
				findViewById(R.id.ems_voice_layout_stub).setVisibility(
						View.VISIBLE);
				voiceView = findViewById(R.id.voice_content);
				voiceImage = (ImageView) findViewById(R.id.mms_voice_img);
				voiceTime = (TextView) findViewById(R.id.mms_voice_time);
			}
			hideOfflineView(false);
			hideFileView(false);
			hideLocalView(false);
			hideMmsView(false);
			voiceView.setOnLongClickListener(longClickListener);
			voiceView.setVisibility(View.VISIBLE);
			voiceImage.setVisibility(View.VISIBLE);
			voiceTime.setVisibility(View.VISIBLE);
			setContentViewVisibility(false);
			if (this.mediaTask == null
					|| this.mediaTask.getRecordId() != msgItem.msgId)
				this.mediaTask = new FileStatusTracker(msgItem.msgId);
			else
				this.mediaTask.setRecordId(msgItem.msgId);
			if (mediaTask != null) {
				mediaTask.bind(getContext(),
						new PrivateVoiceStateListener(this, msgItem));
			}
			int itemWidth = getResources().getDimensionPixelSize(
					R.dimen.msg_list_item_content_maxwidth_portrait);
			// The width is one third of the maximum plus two thirds scaled over 60 seconds, then
			// clamped. For example, with a maximum of 600 px and a 30 s clip: 30/60*600/3*2 + 200
			// = 400 px. Anything of 60 s or more gives 600 px.
			int width = (int)(mediaTask.getVoiceTime() / 60.0f * itemWidth / 3.0f * 2.0f + itemWidth / 3.0f);
			if (width > itemWidth) {
				width = itemWidth;
			}
			int itemHeight = android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT;
			android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
					width, itemHeight);
			voiceView.setLayoutParams(layoutParams);
			
			String mediaPath = null;
			if (mediaTask != null) {
				mediaPath = mediaTask.getFilePath();
			}
			// Shows the duration followed by a double-quote mark, e.g. 12".
			voiceTime.setText(String.valueOf(mediaTask.getVoiceTime()+"\""));
			if(unreadCircle != null){
				if(messageItem.incoming){
					// For incoming voice, a voicePlay value of 0 shows the unread dot, and any
					// other value hides it.
					if(mediaTask.getVoicePlay() == 0){
						unreadCircle.setVisibility(VISIBLE);	
					}
					else{
						unreadCircle.setVisibility(GONE);
					}					
				}
			}
			 // If the shared player is already playing this row's file, the animation is restarted
			 // and the listener re-registered so that the end-of-playback callback reaches this
			 // row. Otherwise the static icon and text colour for the bubble side are set.
			 if (player.isPlaying() && player.isDataSource(mediaPath)
					) 
			 {
				if (messageItem.incoming) {
					voiceImage.setBackgroundResource(R.anim.black_voice_left_progress);
				} else {
					voiceImage.setBackgroundResource(R.anim.white_voice_right_progress);
				}
				AnimationDrawable vAnimation = (AnimationDrawable) voiceImage
						.getBackground();
				vAnimation.start();
				player.setListener(this);
			} else {
				if (messageItem.incoming) {
					voiceImage.setBackgroundResource(R.drawable.voice_black);
					styleVoiceBlack();
				} else {
					voiceImage.setBackgroundResource(R.drawable.voice_white);
					styleVoiceWhite();
				}

			} 
			 setVoiceListener(player, mediaPath);
		}
		// Layout params were replaced in several branches above, so a new layout pass is
		// requested.
		requestLayout();
		if (bottomDialog != null) {
			bottomDialog.dismiss();
			bottomDialog = null;
		}
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	public OfflineFileItem getMessageItem() {
		return messageItem;
	}

	public void setMsgListItemHandler(Handler handler) {
		msgListHandler = handler;
	}

	

	/**
	 * When showing the text layout, the translation and divider appear only for a non-empty body
	 * and are hidden otherwise. Hiding the text layout leaves them untouched.
	 */
	private void setContentViewVisibility(boolean isVisible) {
		this.textContent.setVisibility(isVisible?View.VISIBLE:View.GONE);
		
		if (isVisible) {
			if(TextUtils.isEmpty(getMessageItem().body)){
				this.translateText.setVisibility(View.GONE);
				lineView.setVisibility(View.GONE);
			}else{
				showTranslateText(getMessageItem().body);
			}
		}
		
	}
	
	/**
	 * Does nothing until the voice stub has been inflated, so earlier branches can call it freely.
	 */
	private void hideVoiceViews() {
		if (voiceView != null) {
			voiceView.setVisibility(View.GONE);
			voiceProgress.setVisibility(View.GONE);
			if (unreadCircle != null) {
				unreadCircle.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * voiceView must already exist, which means the voice stub has been inflated. Each call
	 * replaces the click handler with one bound to the current path.
	 */
	public void setVoiceListener(VoicePlayer mPlayer, String mediaPath) {
		voiceView.setOnClickListener(new PrivateItemClickListener(
				this, mPlayer, mediaPath));
	}

	final void styleVoiceBlack() {
		voiceTime.setTextColor(android.graphics.Color.BLACK);
		voiceImage.setVisibility(View.VISIBLE);
	}

	final void styleVoiceWhite() {
		voiceTime.setTextColor(Color.WHITE);
		voiceImage.setVisibility(View.VISIBLE);
	}

	/**
	 * true gives a fixed height and a two-line label. false lets the layout wrap content with up
	 * to 2000 lines.
	 */
	private void setLocalVeiwWidth(boolean isWrapContentMode) {
	
		int itemWidth = getResources().getDimensionPixelSize(
				R.dimen.msg_list_item_content_maxwidth_portrait);
		int itemHeight = getResources().getDimensionPixelSize(
				R.dimen.msg_list_item_files_detail_layout_height);
	
		if (isWrapContentMode) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					itemWidth, itemHeight);
			mmsLocalLayout.setLayoutParams(layoutParams);
			localInfo.setMaxLines(2);
		} else {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					itemWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
			mmsLocalLayout.setLayoutParams(layoutParams);
			localInfo.setMaxLines(2000);
		}
	}

	/**
	 * Calls hideMmsView() first so that imageView exists. A null drawable is replaced by the
	 * adapter's missing-thumbnail bitmap. An AnimationDrawable is stopped and then started,
	 * because start() has no effect on one that is already running. An OutOfMemoryError is logged
	 * and the previous image is left in place.
	 */
	public void setImage(String name, Drawable drawable) {
		hideMmsView();
		try {
			if (drawable == null) {
				drawable = new BitmapDrawable(context.getResources(),
						mADAPTER.getMissingThumbnail());
			}

			if (drawable != null) {
				imageView.setImageDrawable(drawable);
				if (drawable instanceof AnimationDrawable) {
					((AnimationDrawable)drawable).stop();
					((AnimationDrawable)drawable).start();
				}
			}
			imageView.setVisibility(VISIBLE);
			if (previewImage != null) {
				previewImage.setVisibility(GONE);
			}
		} catch (java.lang.OutOfMemoryError e) {
			e.printStackTrace();
			Log.e("AccPrivateMessageListItem", "setImage: out of memory: ", e);
		}
	}
	
	/**
	 * Same as setImage but targets offlineImageView. It does not inflate anything, so the offline
	 * stub must already be shown.
	 */
	public void setOfflineImage(String name, Drawable drawable) {
		try {
			if (drawable == null) {
				drawable = new BitmapDrawable(context.getResources(),
						mADAPTER.getMissingThumbnail());
			}
			if (drawable != null) {
				offlineImageView.setImageDrawable(drawable);
				if (drawable instanceof AnimationDrawable) {
					((AnimationDrawable)drawable).stop();
					((AnimationDrawable)drawable).start();
				}
			}
		} catch (java.lang.OutOfMemoryError e) {
			e.printStackTrace();
			Log.e("AccPrivateMessageListItem", "setImage: out of memory: ", e);
		}
	}

	/**
	 * A null avatar shows the adapter default. A live bitmap is circle-cropped, falling back to
	 * the default if cropping returns null. A recycled bitmap leaves the current image unchanged.
	 */
	public void updateAvatarInfo(AvatarInfo avatarInfo) {
		nicknameText.setText(avatarInfo.name);
		try {
			Bitmap bitmap = avatarInfo.avatar;
			if (bitmap == null) {
				bitmap = mADAPTER.getAvatar();
				avatarImage.setImageBitmap(bitmap);
			} else if (bitmap != null && !bitmap.isRecycled()) {
				bitmap = MessageUtils.toCircleBitmap(bitmap);
				if (bitmap == null) {
					bitmap = mADAPTER.getAvatar();
					avatarImage.setImageBitmap(bitmap);
				} else {
					avatarImage.setImageBitmap(bitmap);
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			Log.e("AccPrivateMessageListItem", "setImage: out of memory: ", e);
		}
	}
	
	/**
	 * A non-empty avatar string goes to AvatarLoader with the default bitmap as placeholder. An
	 * empty or null one shows the default directly.
	 */
	public void updateAvatarInfo(String name, String avatar) {
		nicknameText.setText(name);

		if (!TextUtils.isEmpty(avatar)) {
			imageLoader.displayAvatar(avatar, avatarImage, mADAPTER.getAvatar());
		} else {
			avatarImage.setImageBitmap(mADAPTER.getAvatar());
		}
	}	

	/**
	 * Like the other single-argument hide helpers, this acts only once its view exists. It then
	 * hides the view and sets the text layout to visible when isPlain is true.
	 */
	private void hideFileView(boolean isPlain) {
		if (fileView != null) {
			fileView.setVisibility(View.GONE);
			setContentViewVisibility(isPlain);
		}
	}
	
	private void hideLocalView(boolean isPlain) {
		if (mmsLocalView != null) {
			mmsLocalView.setVisibility(View.GONE);
			setContentViewVisibility(isPlain);
		}
	}
	
	private void hideOfflineView(boolean isPlain) {
		if (mmsOfflineImageView != null) {
			mmsOfflineImageView.setVisibility(View.GONE);
			setContentViewVisibility(isPlain);
		}
	}

	private void hideMmsView(boolean isPlain) {
		if (mmsView != null) {
			mmsView.setVisibility(View.GONE);
			setContentViewVisibility(isPlain);
		}
	}
	
	private void hideMmsView() {
		if (mmsView == null) {
			findViewById(R.id.mms_layout_view_stub).setVisibility(View.VISIBLE);
			mmsView = findViewById(R.id.mms_view);
			imageView = (ImageView) findViewById(R.id.image_view);
			previewImage =  (ImageView) findViewById(R.id.iv_pre);
			if(mMissingThumbnailPicture == null){
				// The placeholder is scaled to the configured image height. For example, a 150 px
				// target and a bitmap 80×100 px give scale 1.5 and a 120×150 px result. imageView
				// takes that size.
				mMissingThumbnailPicture = BitmapUtils.decodeResource(context.getResources(), R.drawable.ic_missing_thumbnail_picture);
				float screenH = context.getResources().getDimension(R.dimen.dp_message_item_image_height);
				float scale = screenH / mMissingThumbnailPicture.getHeight();
				Matrix matrix = new Matrix();
				matrix.postScale(scale,scale);
				mMissingThumbnailPicture = Bitmap.createBitmap( mMissingThumbnailPicture, 0, 0,
						mMissingThumbnailPicture.getWidth(), 
						mMissingThumbnailPicture.getHeight(), 
						  matrix, true);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						 mMissingThumbnailPicture.getWidth(), 
						 mMissingThumbnailPicture.getHeight());
				imageView.setLayoutParams(layoutParams);
			}
		}
	}

	/**
	 * Avatar taps act only for incoming messages. Items with an extra field start a download when
	 * the network is up and show a toast otherwise. Location items open the map app with the first
	 * parsed element.
	 */
	@Override
	public void onClick(View v) {
		final OfflineFileItem msgItem = getMessageItem();
		if (msgItem != null) {
			if (v.getId() == R.id.iv_euc_avtar && msgItem.incoming) {
				long mUserId = messageId;
				if (msgItem.incoming) {
					mUserId = localMessageId;
				}
				// The contact is resolved from the cache first and from storage on a miss. Without
				// a contact the tap does nothing.
				RoomOccupant mOccupant = contactCache.findById(mUserId);
				if (mOccupant == null) {
					mOccupant = contactCache.loadContact(mUserId);
				}
				if (mOccupant != null) {
					Intent intent = new Intent(context,
							AccPersonalActivity.class);
					intent.putExtra("nick_id",
							mOccupant.getStatus());
					intent.putExtra("mucJid", mucJid);
					intent.putExtra("room_id",
							mOccupant.getRoomId());
					intent.putExtra("occupant_icon",
							mOccupant.getIcon());
					// The name is taken from the label as displayed, not from the contact record.
					intent.putExtra("occupant_name",
							nicknameText.getText());
					intent.putExtra("occupant_mood",
							mOccupant.getMood());
					
					this.context.startActivity(intent);
				}
			} else if (msgItem.extra != null) {
				if (!RalvotoApi.isNetworkAvailable(getContext())) {
					Toast.makeText(
							getContext(),
							getContext().getResources().getString(
									R.string.em_guide_network_Error),
							Toast.LENGTH_SHORT).show();
				} else {
					startDownloadService(this.context, 0);
				}
			} else {
				final String text = msgItem.text;
				if (msgItem.status == 4) {
					final String[] geoLoc = GeoLocator.parseGeoLocation(text);
					//map app click listener
					GeoLocator.openMapApp(getContext(), geoLoc[0]);
				}
			}
		}
	}

	/**
	 * Only outgoing messages are touched. Direction 4 shows the failure icon, a click handler and
	 * red failure text. Any other direction shows status text only when this item is the shared
	 * OfflineFileItem.latest. Directions outside the mapped values keep whatever text the view
	 * already had.
	 */
	final void updateDeliveryIndicator(OfflineFileItem msgItem) {
		if (!msgItem.incoming) {
			if (msgItem.direction == 4) {
				deliveredIndicator.setImageResource(R.drawable.ic_list_alert_sms_failed_selector);
				this.setErrorIndicatorClickListener(msgItem);
				deliveredIndicator.setVisibility(View.VISIBLE);
				deliveredIndicatorText.setVisibility(View.VISIBLE);
				deliveredIndicatorText.setTextColor(android.graphics.Color.RED);
				deliveredIndicatorText.setText(getResources().getString(R.string.em_is_upload_fail));
			}
			else{
				if(OfflineFileItem.latest != null && OfflineFileItem.latest.msgId == msgItem.msgId){
					deliveredIndicatorText.setVisibility(View.VISIBLE);
					deliveredIndicatorText.setTextColor(getResources().getColor(R.color.ios_navigation_bar_text_shadow_color));
					
					if(msgItem.direction == 1){
						deliveredIndicatorText.setText(getResources().getString(R.string.em_is_uploading));
					}
					else if(msgItem.direction == 7){
						deliveredIndicatorText.setText(getResources().getString(R.string.em_translating));
					}
					else if (msgItem.direction == 3){
						deliveredIndicatorText.setText(getResources().getString(R.string.em_sms_send_sent));
					}
					else if (msgItem.direction == 6){
						deliveredIndicatorText.setText(getResources().getString(R.string.em_sms_send_delivered));
					}
				}
				else{
					deliveredIndicatorText.setVisibility(View.GONE);
				}			
				deliveredIndicator.setVisibility(View.GONE);
			}
		}			
	}

	
	/**
	 * Attaches a failure handler bound to this row, so tapping the alert icon acts on the current
	 * message.
	 */
	private void setErrorIndicatorClickListener(OfflineFileItem msgItem) {
		deliveredIndicator.setOnClickListener(new GcFailedClickListener(this));
	}
	

	/**
	 * Lets the adapter close this row's popup from outside.
	 */
	public void dissmiss_popup() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * Requires messageItem.fileName to be non-null, because its hashCode forms the file id. The
	 * thumbnail is taken from the cached drawable: a BitmapDrawable directly, or frame 0 of an
	 * AnimatedDrawable when that frame is a bitmap. Otherwise a null bitmap is passed to the
	 * Base64 encoder.
	 */
	public void startDownloadService(Context context, int type) {
				
		DavFileInfo davFile = new DavFileInfo(
				String.valueOf(messageItem.fileName.hashCode()), 
				messageItem.fileName,
				messageItem.extra,
				"0000",
				messageItem.fileType);
		
		Bitmap bitmap=null;
		//get thumbnail as base64 to download 
		Drawable drawCache = getItemDrawableFromCache(messageItem.msgId);
		if(drawCache instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable)drawCache).getBitmap();  
		}else if(drawCache instanceof AnimatedDrawable) {			
			Drawable ds = ((AnimatedDrawable)drawCache).getFrame(0);
			if(ds instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) ds).getBitmap();  
			}
		}
		
		davFile.thumbnail = MessageUtils.bitmapToBase64(bitmap);
		
		Intent intent;
		// Image file names open the picture viewer with burn_pic false. All other files open the
		// download screen. Both receive the same bundle.
		if(MessageUtils.isImageFile(messageItem.fileName)) {
			intent = new Intent(getContext(), ShowBurnPicActivity.class);
			intent.putExtra("burn_pic", false);
		}else{
			intent = new Intent(getContext(), FilesDownloadActivity.class);
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("cloud_key", davFile);
		bundle.putString("cloudType", "1");
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * Called by the player when playback ends. The cast is wrapped because the background may
	 * already be the static drawable, and in that case only the icon reset runs.
	 */
	@Override
	public void voiceupdate() {
		AnimationDrawable vAnimation = null;
		try {
			vAnimation = (AnimationDrawable) voiceImage
					.getBackground();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (vAnimation != null) {
			vAnimation.stop();
		}
		if (messageItem.incoming) {
			voiceImage.setBackgroundResource(R.drawable.voice_black);
		} else {
			voiceImage.setBackgroundResource(R.drawable.voice_white);
		}
	}

	@Override
	public void voiceProgressUpdate(int progress) {
	}

	/**
	 * Drops the image click handler so that it no longer holds this row's listener.
	 */
	public void unbind() {
		if (this.imageView != null)
			this.imageView.setOnClickListener(null);
	}

	public void setAdapter(PrivateMessageListAdapter adp) {
		mADAPTER = adp;
	}

	/**
	 * For example, msgId 42 gives "AccPrivate_42". The prefix keeps these entries apart from other
	 * keys in the shared AvatarLoader cache.
	 */
	public String generateKey(long msgId) {
		return "AccPrivate_" + String.valueOf(msgId);
	}

	public Drawable getItemDrawableFromCache(long msgId) {
		return AvatarLoader.getInstance(context).getDrawable(
				generateKey(msgId));
	}

	/**
	 * Null drawables and a msgId of 0 are not stored, so a 0 id is never cached under
	 * "AccPrivate_0".
	 */
	public void addItemDrawableToCache(long msgId, Drawable drawCache) {
		if (drawCache != null && msgId != 0) {
			AvatarLoader.getInstance(context).putDrawable(
					generateKey(msgId), drawCache);
		}
	}

}
