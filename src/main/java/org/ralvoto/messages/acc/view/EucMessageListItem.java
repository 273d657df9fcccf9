/*
 * Renders one chat-list row. The row shows a tip, text, location, file, voice or image message.
 * onFinishInflate looks up the fixed child views and wires the click, long-click and touch
 * listeners. Each bind(...) stores the item, host context and room JID, then picks a layout from
 * item.status and item.hasThumb. It inflates each optional view stub the first time that kind is
 * shown and hides the others. Contact names and avatars come from ContactsCache, and thumbnails
 * from the AvatarLoader drawable cache; messageId lets avatar updates for another item be ignored.
 * setAdapter must run before bind, because every bind reads placeholder bitmaps from the adapter.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.IosLikeBottomPopupMenu;

import java.io.File;

import org.ralvoto.image.drawable.AnimatedDrawable;
import org.ralvoto.image.BitmapUtils;
import org.ralvoto.messages.acc.model.AvatarInfo;
import org.ralvoto.messages.acc.model.FileRecord;
import org.ralvoto.messages.acc.model.OfflineFileRowItem;
import org.ralvoto.messages.acc.model.RoomOccupant;
import org.ralvoto.messages.acc.cache.ContactRequest;
import org.ralvoto.messages.acc.cache.ContactsCache;
import org.ralvoto.messages.acc.adapter.MessageListAdapter;
import org.ralvoto.messages.acc.util.AvatarLoader;
import org.ralvoto.messages.account.AccPersonalActivity;
import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.activity.FilesDownloadActivity;
import org.ralvoto.messages.activity.ShowBurnPicActivity;
import org.ralvoto.messages.voice.VoicePlayer;
import org.ralvoto.messages.voice.VoiceUpdateListener;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.LinkClickSpan;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.ui.BottomDialog;
import org.ralvoto.messages.ui.SmartPopupWindow;
import org.ralvoto.messages.ui.BasePresenter;
import org.ralvoto.messages.widget.UnreadConversationCircle;
import org.ralvoto.messages.xmpp.DavFileInfo;
import org.ralvoto.messages.xmpp.GeoLocator;
import org.ralvoto.messages7.R;
import mobi.ralvoto.emoji.EmojiManager;
import mobi.ralvoto.guide.net.RalvotoApi;

public class EucMessageListItem extends LinearLayout implements View.OnClickListener, VoiceUpdateListener{
	
	public static final int MSG_LIST_PRIVATE_CHAT 		= 1;
	public static final int MSG_LIST_RESEND 		= 2;
	public static final int MSG_LIST_TIPS_CHAT 		= 3;
	public static final int MSG_LIST__DIABLE_NOTICE = 7;
	
	/**
	 * Public string key that callers can use as an intent extra name for URL data.
	 */
	public static final String EXTRA_URLS = "org.ralvoto.messages.ExtraUrls";
	
	/**
	 * Dialog handle that bind dismisses and clears, so a dialog opened for the row's previous item
	 * does not outlive the rebind.
	 */
	BottomDialog dialog = null;
	 
	LinearLayout contentLayout = null;
	
	private LinearLayout contentWrapper = null;
	
	private ImageView tipAvatar;
	
	private View fileViewHolder;
	
	ImageView fileImage;
	   
	TextView fileName;
   
	TextView fileSize;
   
	TextView fileAlert;
   
	ProgressBar fileProgress;
   
	/**
	 * Transfer record for the attachment of the bound file, voice or image item. Bind reuses it
	 * when its record id already matches msgId and otherwise replaces it.
	 */
	FileRecord attachment;
	
	private LinearLayout textContainer;
	
	/**
	 * Placeholder bitmap scaled to the item image height. initMmsView builds it once per row, and
	 * its size also fixes the image view's layout size.
	 */
	private Bitmap missingThumbnail;
	
	/**
	 * Context passed to bind. Image placeholders, the personal-page intent and the download screen
	 * all use it, so those paths need a prior bind.
	 */
	Context hostContext;
	
	MessageStore contactManager;
	
	/**
	 * Room JID from the last bind, forwarded as the "mucJid" extra when the personal page is
	 * opened.
	 */
	String roomJid;
	
	/**
	 * Last name given to an avatar update. openPersonalPage sends it as the contact's display
	 * name.
	 */
	private String nickname;
	
	Runnable pendingTask;
	
	private View voiceView;
	
	ImageView voiceImage;
	
	ImageView voiceProgress;
	
	UnreadConversationCircle unreadCircle;
	
	private TextView voiceTime;
	
	private MessageListAdapter adapter;

	TextView deliveredText;
	
	public void setChecked(boolean checked) {
	}

	/**
	 * The views below belong to view stubs inflated on demand. A null field means that kind of
	 * message has not yet been shown in this row, and the hide helpers skip such null views.
	 */
	private View mmsView;
    private View localView;
    private View offlineView;
    private View localLayout;
    private View offlineLayout;

    private ImageView imageView;
    private ImageView previewImage;
    private ImageView localImage;
    private ImageView offlineImage;

    private ImageView deliveredIndicator;

    private TextView localInfo;
    private TextView offlineTitle;
    private TextView offlineSize;
    private TextView offlineDesc;
    private TextView messageText;
    private TextView translateText;
    private View translateDivider; //已翻译
    private ImageView avatar;
    private TextView nicknameText;
    private TextView messageTime;
    private TextView contactLabel;
    
	Handler msgListHandler;
	
	/**
	 * Popup handle closed both by dissmiss_popup and at the end of every bind.
	 */
	SmartPopupWindow popup = null;
	
	/**
	 * Contact lookup cache. Callers try findById first and fall back to loadContact when it
	 * returns null.
	 */
	private final ContactsCache conversationManager;
	
	private final AvatarLoader imageLoader;

	private BasePresenter backgroundLoader;
	
	/**
	 * Item from the last bind. Click handlers and the voice callbacks read it, so they act on
	 * whatever item the row currently shows.
	 */
	OfflineFileRowItem messageItem;	
	
	/**
	 * 消息列表Item的Position
	 */
	int itemPosition = -1;
	
	boolean loadFlag = false;
	     
	
	/**
	 * Delegates to the two-argument constructor with no attributes, so the timestamp span and
	 * cache singletons are set up the same way.
	 */
	public EucMessageListItem(Context context) {
		this(context, null);
    }
	/**
	 * 设置消息Item位置
	 * 
	 * @param loadPosition
	 */
	public void setItemPosition(int loadPosition){
	}
	
	 final EucItemBase itemCallback = new EucMessageHandler(this,this);
	
	/**
	 * Builds the timestamp color span from the theme color resource and caches the contact and
	 * avatar singletons. View lookups happen later, in onFinishInflate.
	 */
	public EucMessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        int timeStampColor = getContext().getResources().getColor(R.color.timestamp_color);
        timestampSpan = new ForegroundColorSpan(timeStampColor);
        
        conversationManager = ContactsCache.getInstance(context);
        
        imageLoader = AvatarLoader.getInstance(hostContext);
    }
	
	/**
	 * Seven labels for the contact popup menu. The field initializer runs after the super
	 * constructor, so getContext() is already valid here. showPopupMenu rewrites index 2 with "@"
	 * plus the nickname and toggles index 3 between block and unblock.
	 */
	private final String[] popupMenuItems = { 
			getContext().getResources().getString(R.string.no_title),          // 称谓
			getContext().getResources().getString(R.string.em_gc_tab_private_chat), // 私聊
			getContext().getResources().getString(R.string.em_mms_add_to_contacts),    // 加为联系人
			getContext().getResources().getString(R.string.em_gc_block_person),    // 屏蔽此人
			getContext().getResources().getString(R.string.em_gc_view_detailed_profile), // 查看资料
			getContext().getResources().getString(R.string.transparent_separator), // 透明分隔符
			getContext().getResources().getString(R.string.em_cancel)   // 取消
	};
	private MessageMenuClickListener popupListener = null;
	
	/**
	 * 长按消息Item，则显示弹出框
	 */
	final View.OnLongClickListener longClickListener = new EucLongClickListener(this);
	/**
	 * Shows non-empty text under the message in the translation view and divider. It also writes
	 * the text into the item body, where setContentViewVisibility picks it up. An empty or null
	 * argument changes nothing.
	 */
	final void showTranslation(String msg){
	
		if(!TextUtils.isEmpty(msg)){
			getMessageItem().body = msg; // the row's next bind shows it too
			translateText.setText(msg);
			translateText.setVisibility(VISIBLE);
			translateDivider.setVisibility(VISIBLE);
		}
	}
	/**
	 * 触摸事件处理
	 */
	View.OnTouchListener touchListener = new ItemTouchListener(this);

	long messageId = -1;
	
	/**
	 * Small text appearance span and timestamp color span, built once per row instance.
	 */
	TextAppearanceSpan smallTextSpan = new TextAppearanceSpan(getContext(), android.R.style.TextAppearance_Small);
	ForegroundColorSpan timestampSpan = null;
	
	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        contentWrapper = (LinearLayout)findViewById(R.id.ll_content);
        
        tipAvatar = (ImageView) this.findViewById(R.id.iv_euc_tip_avtar);
        
        contentLayout = (LinearLayout) findViewById(R.id.content);
        messageText = (TextView) findViewById(R.id.text_view);
        translateText = (TextView) findViewById(R.id.text_translate);
        translateDivider = (View) findViewById(R.id.view_line);
        deliveredIndicator = (ImageView) findViewById(R.id.delivered_indicator);
        messageTime = (TextView)findViewById(R.id.message_time);
        contactLabel = (TextView) findViewById(R.id.msg_item_contact);
        deliveredText = (TextView)findViewById(R.id.delivered_indicator_textview);

        avatar = (ImageView)findViewById(R.id.iv_euc_avtar);
        nicknameText = (TextView)findViewById(R.id.tv_nickname);
        
        textContainer = (LinearLayout) findViewById(R.id.ll_tv_content);
        
        voiceProgress = (ImageView)findViewById(R.id.voice_load_progress);
        
        unreadCircle = (UnreadConversationCircle) findViewById(R.id.unread_voice_icon);
        
        // The unread dot is the only lookup checked for null here. The other views are used
        // directly, so the layout must contain them.
        if (unreadCircle != null) {
        	unreadCircle.setCircleColor(Color.RED);
		}
        
        // The voice loading spinner starts hidden. Each non-voice branch of bind hides it again.
        voiceProgress.setVisibility(View.GONE); 
        
        messageText.setOnTouchListener(touchListener);
        messageText.setOnClickListener(this);
        
        contentLayout.setOnLongClickListener(longClickListener);
        contentLayout.setOnClickListener(this);
        tipAvatar.setOnClickListener(this);
        avatar.setOnClickListener(this);
        
        contactManager = MessageStore.getInstance(getContext().getApplicationContext());
    }
	
	/**
	 * Clears the image click listener so it stops referring to this row's item, and asks the
	 * presenter to stop background loading when one is set.
	 */
	public void unbind() {
		 if (imageView != null) {
			 imageView.setOnClickListener(null);
		 }
		 
		 if (backgroundLoader != null) {
			 backgroundLoader.cancelBackgroundLoading();
		 } 
	 }

	/**
	 * 数据绑定
	 */
	public void bind(Context context, OfflineFileRowItem messageItem, String remoteJid, String extraField) {
    	
		// These three fields are stored first because the branches below and the later click
		// handlers all read them.
		this.hostContext = context;
    	
		this.roomJid = remoteJid;
    	
		this.messageItem = messageItem;
    	
    	// The row itself is not long-clickable. Long presses are handled by the listeners on the
    	// content block, voice bubble and image.
    	setLongClickable(false);

        // messageId is set before any avatar update. updateAvatarInfo and updateTipsAvatarInfo
        // only apply results whose id matches it, so a late update for an earlier item is dropped.
        messageId = messageItem.recordId;

        if(messageText == null){
       	 onFinishInflate();
        }
        
        if (contactLabel != null) {
       	 contactLabel.setVisibility(View.GONE);
        }
        
    	// Status 5 is a tip: the item text goes into the time header, the tip avatar is shown, and
    	// the whole bubble area is hidden.
    	if(messageItem.status == 5){ // 提示消息
    		
    		messageTime.setVisibility(View.VISIBLE);
    		tipAvatar.setVisibility(View.VISIBLE);
    		messageTime.setText(messageItem.text);
    		 
    		 contentWrapper.setVisibility(View.GONE);
    		 
    		 RoomOccupant roomOccupant = null;
    		 
    		 // Contact lookup order is the in-memory cache first, then loadContact. A contact
    		 // whose flag is 1 also starts an async ContactRequest that reports back through
    		 // TipsAvatarListener.
    		 roomOccupant = conversationManager.findById(messageItem.recordId);
    		 
    		 if(roomOccupant == null){
        		 roomOccupant = conversationManager.loadContact(messageItem.recordId);
    		 }
    		 
    		 if(roomOccupant != null && roomOccupant.getFlag() == 1){
            		 ContactRequest req = new ContactRequest(conversationManager, roomOccupant);
                     req.loadAsync(new TipsAvatarListener(this));
    		 }
    		 
    		 // When both lookups return null, the tip avatar falls back to the default image.
    		 updateTipsAvatarInfo(roomOccupant == null ? null : roomOccupant.getOccupantName(), roomOccupant == null ? null : roomOccupant.getIcon(), messageId);
    		 
    	}else{
    		 
    		// Every non-tip item uses the bubble layout. The text is filled in first and the
    		// branches below decide which content block stays visible.
    		tipAvatar.setVisibility(View.GONE);
    		 
    		 contentWrapper.setVisibility(View.VISIBLE);
    		 
    		 messageText.setText(MessageUtils.removeEmojiSpreadLink(messageItem.text));//处理超链接文本
             
    		 setContentViewVisibility(true);
    	    
    		 // Every URLSpan is replaced by a LinkClickSpan over the same range. The builder
    		 // copies the text, clearSpans removes all spans from the copy, and only the rebuilt
    		 // link spans are added back. The span's third argument is true when item.extra is
    		 // non-null.
    		 CharSequence text = messageText.getText();
    		
    		 if (text instanceof Spannable) {
    			 
                 int end = text.length();
                 Spannable sp = (Spannable) messageText.getText();
                 URLSpan[] old = sp.getSpans(0, end, URLSpan.class);
                 SpannableStringBuilder ss = new SpannableStringBuilder(text);
                 ss.clearSpans();

                 for (URLSpan span : old) {
                 	ss.setSpan(new LinkClickSpan(getContext(), span.getURL(), messageItem.extra == null ? false : true), 
                         sp.getSpanStart(span), sp.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                 }
                 
                 messageText.setText(ss);
             }
    		 
    		 messageText.setAutoLinkMask(Linkify.WEB_URLS|Linkify.EMAIL_ADDRESSES|Linkify.PHONE_NUMBERS|Linkify.MAP_ADDRESSES);
             messageText.setLinksClickable(true);
             // Incoming bubbles get black text with a fixed link color. Outgoing bubbles get white
             // text and white links.
             if (this.messageItem.incoming) {//设置链接的颜色
            	 messageText.setLinkTextColor(0xFF0D3BA3);
            	 messageText.setTextColor(0xFF000000);
             }else{
            	 messageText.setLinkTextColor(0xFFFFFFFF);
            	 messageText.setTextColor(0xFFFFFFFF);
             }
             
    		 // Emoji spans are inserted into the message and translation views only for encrypted
    		 // items.
    		 if(messageItem.encrypted){
    			EmojiManager.getInstance().insertEmojiSpans(messageText);
    			EmojiManager.getInstance().insertEmojiSpans(translateText);
    		}
             
    		 // The full timestamp header is shown only when hasNewer is true. Otherwise it is
    		 // hidden.
    		 if(!messageItem.hasNewer){
    			 messageTime.setVisibility(View.GONE);
    		 }else{
    			 messageTime.setVisibility(View.VISIBLE);
    			 messageTime.setText(MessageUtils2.formatFullTimestamp(getContext(), messageItem.date));
    		 }
             // Same two-step contact lookup as the tip branch. A flag of 1 starts an async request
             // answered through AvatarUpdateListener.
             RoomOccupant roomOccupant = null;
     		
     		roomOccupant = conversationManager.findById(messageItem.recordId);
     		if(roomOccupant == null){
     			roomOccupant = conversationManager.loadContact(messageItem.recordId);
     		}
     		
     		 // Same lookup as the tip branch; a missing contact shows an empty name and the
     		 // default avatar.
     		 if(roomOccupant != null && roomOccupant.getFlag() == 1){
    		 ContactRequest req = new ContactRequest(conversationManager, roomOccupant);
             req.loadAsync(new AvatarUpdateListener(this));
     		 }
     			 updateAvatarInfo(roomOccupant == null ? null : roomOccupant.getOccupantName(), roomOccupant == null ? null : roomOccupant.getIcon(), messageId);

     		 //隐藏高级消息布局
    		hideLocalView(true);
    		 
    		if(DebugLog.enabled){
    		Log.e("EucMessageListItem", "msgItem.contentType-->"+messageItem.direction + ";" + messageItem.status+ ";" + 
    		messageItem.text + ";" + messageItem.description + ";" + this.messageItem.incoming + ";" + this.messageItem.time + ";" );
    		}
    		 // Branch choice: status 4 is a location share. Any other status except 1 without a
    		 // thumbnail goes to the file (2), offline (0) or voice (3) blocks. Status 1 or any
    		 // item with hasThumb uses the image block. For example, status 2 with hasThumb true
    		 // takes the image path.
    		 if(messageItem.status == 4){ //分享消息
         		
         		// Location text is split into parts. Index 1 is shown here and index 0 is what
         		// onClick hands to the map app.
         		String[] geoStrings = GeoLocator.parseGeoLocation(messageItem.text);
         		
         		// The local-share stub is inflated once per row. Its box gets the portrait content
         		// max width and the fixed detail height.
         		if (localView == null) { // 初始化本地分享消息布局
         		 
         		 View localViewStub = findViewById(R.id.mms_layout_view_local_stub);
         		 localViewStub.setVisibility(View.VISIBLE);
         		 
         		 localImage = (ImageView)findViewById(R.id.local_image_view);
         		 localLayout = (View) findViewById(R.id.mms_local_rl_view);
                 localView = findViewById(R.id.mms_local_view);
                 localInfo = (TextView)findViewById(R.id.tv_local_info);
                 localInfo.setEnabled(false);
                 localInfo.setClickable(false);
                 //设置背景图片大小
                 int localMaxWidth = getResources().getDimensionPixelSize(R.dimen.msg_list_item_content_maxwidth_portrait);
                 int localFixedHeight = getResources().getDimensionPixelSize(R.dimen.msg_list_item_files_detail_layout_height);
                 RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(localMaxWidth, localFixedHeight);
                 localLayout.setLayoutParams(layoutParams);
                 //设置文本显示行数
                 localInfo.setMaxLines(2);
         		}
         		
         		// Each hide helper also sets text-container visibility when its view exists, so
         		// the last call wins. The explicit setContentViewVisibility(false) below makes the
         		// text hidden even when none of those views was inflated. hideLocalView(true)
         		// hides localView, which is shown again two lines later.
         		hideOfflineView(true);
         		hideFileView(false);
         		hideMmsView(false);
         		hideLocalView(true);
         		hideVoiceView();
         		voiceProgress.setVisibility(View.GONE); 
         		localView.setVisibility(View.VISIBLE);
         		setContentViewVisibility(false);
         		localImage.setVisibility(View.VISIBLE);
                
				deliveredIndicator.setVisibility(View.GONE);
				
         		localInfo.setVisibility(View.VISIBLE);
         		if(messageItem.incoming){
         			localImage.setBackgroundResource(R.drawable.local_share_rec);
         			localInfo.setTextColor(0xFF000000);
         			localImage.setVisibility(View.VISIBLE);
                }else{
                	localImage.setBackgroundResource(R.drawable.local_share_send);
                	localInfo.setTextColor(0xFFFFFFFF);
                }
         		// true restores the fixed-height box and two-line limit that the first inflation
         		// also set.
         		setLocalVeiwWidth(true);
         		localInfo.setText(geoStrings[1]);
         		
         		boolean sending = false;
                Boolean	uriSet = sending;
                // Outgoing items show the delivery state. Incoming items leave the indicator views
                // untouched.
                updateStatusIndicator(messageItem);
            }else if (messageItem.status != 1&&!messageItem.hasThumb) {
                 
                if(messageItem.status == 2){ // 文件消息

                	 // The file stub is inflated only on the first file message this row shows.
                	 // Later binds reuse the cached views.
                	 if(fileViewHolder == null){
                		 
                		 View fileViewStub = findViewById(R.id.ems_layout_view_stub);
                		 fileViewStub.setVisibility(View.VISIBLE);
                		 
             			fileViewHolder = findViewById(R.id.ems_file_view);
                        fileImage = (ImageView)findViewById(R.id.file_image_view);
                        fileName = (TextView)findViewById(R.id.file_name);
                        fileSize = (TextView)findViewById(R.id.file_size);
                        fileAlert = (TextView) findViewById(R.id.file_alert);
                        fileProgress = (ProgressBar)findViewById(R.id.file_progressbar);
                	 }
         			

         			hideOfflineView(false);
                 	hideMmsView(false);
         			hideLocalView(false);
         			hideVoiceView();
         			voiceProgress.setVisibility(View.GONE); 
         			setContentViewVisibility(false);
         			fileViewHolder.setVisibility(View.VISIBLE);
         			fileImage.setVisibility(View.VISIBLE);
         			fileName.setVisibility(View.VISIBLE);
         			fileSize.setVisibility(View.VISIBLE);
         			fileAlert.setVisibility(View.VISIBLE);
         			fileProgress.setVisibility(View.VISIBLE);
         			
         			 // The file block width is pinned to the portrait content max width, with
         			 // height following the content.
         			 int fileViewMaxWidth = getResources().getDimensionPixelSize(R.dimen.msg_list_item_content_maxwidth_portrait);
         			 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(fileViewMaxWidth, LayoutParams.WRAP_CONTENT);
         			 
         			 fileViewHolder.setLayoutParams(params);
         			 
         			 // The transfer record is rebuilt only when the message id changes. bind(...)
         			 // then attaches a progress listener tied to this row and item.
         			 if(attachment ==null || attachment.getRecordId() != messageItem.msgId){
         				 attachment = new FileRecord(messageItem.msgId);
         			 }else{
         				 attachment.setRecordId(messageItem.msgId);
         			 }
         			
         			 if (attachment != null) {
         				 attachment.bind(hostContext, new UploadProgressListener(this,messageItem));
         			 }
         			 // The file name also picks the type icon: gray for incoming, white for
         			 // outgoing. The size line is a localized label followed by the formatted byte
         			 // count.
         			 final String fileTitle = attachment.getFileName();
         			 fileName.setText(fileTitle);
         			 if(this.messageItem.incoming){
     	       			fileImage.setBackgroundResource(MessageUtils2.getGrayFileIcon(fileTitle));
     	       		}else{
     	       			fileImage.setBackgroundResource(MessageUtils2.getWhiteFileIcon(fileTitle));
     	       		}
         			 fileSize.setText(getContext().getResources().getString(R.string.em_just_size)+ MessageUtils.formatFileSize(attachment.getFileSize()));
         			
                }else if(messageItem.status == 0){
            		 
            		 // Status 0 hides the image, file, location and voice blocks, then refreshes
            		 // the delivery indicator.
            		 hideMmsView(true); 
            		 hideFileView(true);
            		 hideLocalView(true);
            		 hideVoiceView();
            		 voiceProgress.setVisibility(View.GONE); 
            		 
	               	 Boolean ipMessage = false;
	                 updateStatusIndicator(messageItem);

            		if (messageItem.hasThumb) {
                        
                        if (mmsView != null) {
                        	mmsView.setVisibility(View.GONE);
                        }
                        
                        setContentViewVisibility(false);
                        
                        if (offlineLayout == null) {//初始化离线消息布局
                       
                       	 View offlneViewStub = findViewById(R.id.mms_offline_image_view_stub);
                       	 offlneViewStub.setVisibility(View.VISIBLE);
                       	 
                       	 offlineImage = (ImageView)findViewById(R.id.offline_image_view);
                       	 offlineLayout= (View) findViewById(R.id.mms_offline_image_rl_view);
                            offlineView = findViewById(R.id.mms_offline_image_view);
                            offlineTitle = (TextView)findViewById(R.id.tv_offline_title);
                            offlineSize = (TextView)findViewById(R.id.file_offline_size);
                            offlineDesc = (TextView)findViewById(R.id.file_offline_desc);
                            //设置背景图片大小
                            int offlineMaxWidth = getResources().getDimensionPixelSize(R.dimen.msg_list_item_content_maxwidth_portrait);
                            int offlineFixedHeight = getResources().getDimensionPixelSize(R.dimen.msg_list_item_files_detail_layout_height);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(offlineMaxWidth, offlineFixedHeight);
                            offlineLayout.setLayoutParams(layoutParams);
                        }
                        offlineView.setVisibility(View.VISIBLE);

                        Drawable d = getItemDrawableFromCache(messageItem.msgId);
  
                        if (d == null) {
                   		 final AvatarLoadTask task = new AvatarLoadTask(this,messageItem);
                            task.execute(new Void[0]);
                        }

                        if (d != null
                                && messageItem.preview !=null
                                && messageItem.preview.enabled && !(d instanceof AnimatedDrawable)) {
       	       			 final AvatarLoadTask task = new AvatarLoadTask(this,messageItem);
                            task.execute(new Void[0]);
                        }

                        setOfflineImage(null, d);
                        // deal with content
                        final String events[] = messageItem.text.split("\n");
                        if (events.length >=3) {
                            final String fileName = events[0];
                            String[] names= fileName.split("/");
                            String name = null;
                            if(names!=null) name = names[names.length-1];
                            else 
                           	 name = fileName;
                            offlineTitle.setText(name);
                            offlineSize.setText(events[1]);
                            offlineDesc.setText(events[2]);
                        }
                    } else {
                        setContentViewVisibility(true);
                        hideOfflineView(true);
                    }
               }
            	else if(messageItem.status == 3){
            		// Status 3 is voice. A single VoicePlayer instance is shared, so the row
            		// checks whether this clip is the one currently playing.
            		final VoicePlayer player = VoicePlayer.getInstance(getContext());
               	 
            		if(voiceView == null){
               		 
               		 View voiceViewStub = findViewById(R.id.ems_voice_layout_stub);
               		 voiceViewStub.setVisibility(View.VISIBLE);
               		 
               		 voiceView = findViewById(R.id.voice_content);
            		 voiceImage = (ImageView)findViewById(R.id.mms_voice_img);
            		 voiceTime = (TextView)findViewById(R.id.mms_voice_time);
               	 }
               	 
            		hideOfflineView(false);
            		hideFileView(false);
            		hideLocalView(false);
            		hideMmsView(false);
            		
            		// The voice bubble gets the same long-click menu as the text block.
            		voiceView.setOnLongClickListener(longClickListener);
            		voiceView.setVisibility(View.VISIBLE);
            		voiceImage.setVisibility(View.VISIBLE);
            		voiceTime.setVisibility(View.VISIBLE);
            		
            		setContentViewVisibility(false);
            		
            		
            		// Same reuse rule for the transfer record as the file branch, here with a
            		// transfer-status listener.
            		if(attachment == null || attachment.getRecordId() != messageItem.msgId){
                 		attachment = new FileRecord(messageItem.msgId);
                 	}else{
                 		attachment.setRecordId(messageItem.msgId);
                 	}
            		
            		if(attachment != null){
                   		 attachment.bind(getContext(), new EucTransferStatusListener(this,messageItem));
                   	 }
            		
            		
            		
            		int viewMaxWidth = getResources().getDimensionPixelSize(R.dimen.msg_list_item_content_maxwidth_portrait);
            		// 按语音时长计算气泡宽度，最短为最大宽度的三分之一
            		int viewActurlWidth = (int) (attachment.getVoiceTime() / 60f * viewMaxWidth / 3f * 2f + viewMaxWidth / 3f);
            		
            		if(viewActurlWidth > viewMaxWidth){
            			viewActurlWidth = viewMaxWidth;
            		}
            		
            		 android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewActurlWidth, LayoutParams.WRAP_CONTENT);
            		 voiceView.setLayoutParams(params);
            		
            		
            		String voicePath = null;
            		if(attachment != null){
            			voicePath = attachment.getFilePath();
            		}
            		// Duration is shown as the number of seconds followed by a double-quote mark,
            		// for example 12".
            		voiceTime.setText(String.valueOf(attachment.getVoiceTime()+"\""));//语音长度

            		// The red unread dot shows only on incoming clips whose play count in the
            		// record is still 0.
            		if(unreadCircle!= null && this.messageItem.incoming){
            			if(attachment.getVoicePlay()==0){
            				unreadCircle.setVisibility(View.VISIBLE);
            			}else{
            				unreadCircle.setVisibility(View.GONE);
            			}
            		}
            		
            		// When this row's clip is already playing, for example after scrolling
            		// recycles the row, the progress animation restarts. The row also registers
            		// itself again as the listener, so the stop callback reaches it.
            		if(player.isPlaying() && player.isDataSource(voicePath)){ //语音播放
            			
            			if(this.messageItem.incoming){
            				voiceImage.setBackgroundResource(R.anim.black_voice_left_progress);
            			}else{
            				voiceImage.setBackgroundResource(R.anim.white_voice_right_progress);
            			}
            			
            			AnimationDrawable ad= (AnimationDrawable) voiceImage.getBackground();
            			ad.start();
          		 
                 		player.setListener(this); 
                 		
            		}else{
            			if(this.messageItem.incoming){
            				voiceImage.setBackgroundResource(R.drawable.voice_black);
            				setVoiceTextBlack();
            			}else{
            				voiceImage.setBackgroundResource(R.drawable.voice_white);
            				setVoiceTextWhite();
            			}
            		}
            		// Rebinds the click handler to this clip's path on every bind, so a recycled
            		// row never plays the previous item's file.
            		setVoiceListener(player,voicePath);
            		
               	}
            }else{ // 图片消息

               	// Image branch: the other blocks are hidden, and initMmsView inflates the image
               	// stub if needed before mmsView is shown.
               	hideFileView(false);
               	hideOfflineView(false);
               	hideLocalView(false);
               	initMmsView();
               	hideVoiceView();
               	mmsView.setVisibility(View.VISIBLE);
               	voiceProgress.setVisibility(View.GONE); 
                       
                       boolean isTextVisible = false;
                       setContentViewVisibility(isTextVisible);
                	
                	   // Cached thumbnails use the key "AccPublic_" plus msgId. A cache miss
                	   // starts a load task, and a cached non-animated drawable also reloads when
                	   // the item's preview is enabled.
                	   Drawable d = getItemDrawableFromCache(messageItem.msgId);
                		 
                       if (d == null) {
                      		 final AvatarLoadTask task = new AvatarLoadTask(this,messageItem);
                           task.execute(new Void[0]);
                       }
                	
	                   imageView.setOnLongClickListener(new NoopLongClickListener(this));
	                   imageView.setOnLongClickListener(longClickListener);
                   
                   if( attachment == null || attachment.getRecordId() !=messageItem.msgId ){
                 		attachment = new FileRecord(messageItem.msgId);
                 	}else{
                 		attachment.setRecordId(messageItem.msgId);
                 	}
                   
                   if (attachment != null) {
                      		 attachment.bind(getContext(), new TransferStateListener(this,messageItem));
                      }
                 
                      imageView.setOnClickListener(new AttachmentClickListener(this));
                 
                      if (d != null
                           && messageItem.preview != null && messageItem.preview.enabled && !(d instanceof AnimatedDrawable)) {
                     		 final AvatarLoadTask task = new AvatarLoadTask(this,messageItem);
                          task.execute(new Void[0]);
                      }

                      // A null drawable makes setImage fall back to the adapter's
                      // missing-thumbnail bitmap.
                      setImage(null, d);
            }            
            // Layout params changed in several branches above, so a new layout pass is requested.
            requestLayout();
           }
		
    	 // Dialogs and popups opened for the row's previous item are closed once the new item is
    	 // bound.
    	 if(dialog != null){
    		dialog.dismiss();
    		dialog = null;
    	 }

    	 if(popup != null){
    	 popup.dismiss();
    	 popup = null;
    	 }
		}
	 public OfflineFileRowItem getMessageItem(){
    	return  messageItem;
     }

    public void setMsgListItemHandler(Handler handler) {
        this.msgListHandler = handler;
    }

    /**
     * These three methods track loading ids in a static collection on the adapter that every row
     * shares. Ids are stored as decimal strings, so id 7 is kept as "7".
     */
    public Boolean isContainsLoadingAsynTask(long msgItemId) {
        return MessageListAdapter.selectedItems.contains(String.valueOf(msgItemId));
    }

    public void addLoadAsynTaskList(long msgItemId) {
        MessageListAdapter.selectedItems.add(String.valueOf(msgItemId));
    }

    public void removeLoadAsynTaskFromList(long msgItemId) {
        MessageListAdapter.selectedItems.remove(String.valueOf(msgItemId));
    }
    
    /**
     * Does nothing until the voice stub has been inflated. Otherwise it hides the bubble, spinner
     * and unread dot together.
     */
    private void hideVoiceView(){
    	if(voiceView != null){
       		 voiceView.setVisibility(View.GONE);
       		 voiceProgress.setVisibility(View.GONE); 
       		 unreadCircle.setVisibility(View.GONE);
       	 }
    }

	/**
	 * Captures the current voice view, player and path in the click listener, which calls
	 * toggleVoicePlayback.
	 */
	public void setVoiceListener(VoicePlayer player,final String filePath){
		final View voice = voiceView;
		
		voice.setOnClickListener(new EucLinkClickListener(this,player,filePath));
		
	}

	// 点击语音：正在播放本条则停止，否则开始播放本条
	final void toggleVoicePlayback(VoicePlayer player, String filePath){
		// Any tap marks the clip as played: it hides the dot, updates the record and stores 1
		// through MessageUtils for this msgId.
		if(unreadCircle != null){
			unreadCircle.setVisibility(View.GONE);
			attachment.markVoicePlayed();
			MessageUtils.markVoicePlayedByRecord(getContext(), messageItem.msgId, 1);
		}
		// A tap on the clip already playing stops it and restores the static icon. A tap while
		// another clip plays resets the player and then starts this one.
		if(player.isPlaying()){
			if(player.isDataSource(filePath)){
				player.stopPlayback();
				if(messageItem.incoming){
					voiceImage.setBackgroundResource(R.drawable.voice_black);
					return;
				}
				voiceImage.setBackgroundResource(R.drawable.voice_white);
				return;
			}
			player.resetPlayer();
		}
		// The listener is registered before playback starts, so the end-of-playback callback
		// voiceupdate reaches this row.
		player.setListener(this);
		if(messageItem.incoming){
			voiceImage.setBackgroundResource(R.anim.black_voice_left_progress);
		}else{
			voiceImage.setBackgroundResource(R.anim.white_voice_right_progress);
		}
		((AnimationDrawable) voiceImage.getBackground()).start();
		player.setDataSource(filePath);
		player.startPlayback();
	}

	// 复制消息文本，文件消息复制其显示文本
	final void copyMessageText(){
		// File items (non-null extra) copy the description, other items copy the text. "clipboard"
		// is the system clipboard service name.
		String copyText = messageItem.extra != null ? messageItem.description : messageItem.text;
		((ClipboardManager) getContext().getSystemService("clipboard")).setText(copyText);
	}

	// 将附件文件的Uri复制到剪贴板
	final void copyFileUri(){
		if(attachment != null){
			String path = attachment.getFilePath();
			if(path == null){
				path = messageItem.extra;
			}
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getContext()
					.getSystemService("clipboard");
			if(path != null){
				Uri uri = Uri.fromFile(new File(path));
				clipboard.setPrimaryClip(ClipData.newUri(getContext().getContentResolver(), "Uri", uri));
			}
		}
	}
	
	final void setVoiceTextBlack(){
		voiceTime.setTextColor(Color.BLACK);
		voiceImage.setVisibility(View.VISIBLE);
	}
	
	final void setVoiceTextWhite(){
		voiceTime.setTextColor(Color.WHITE);
		voiceImage.setVisibility(View.VISIBLE);
	}

	
	/**
	 * true uses the fixed detail height with two lines. false lets the box wrap its content with a
	 * 2000-line cap.
	 */
	private void setLocalVeiwWidth(boolean isSet){
		int localMaxWidth = getResources().getDimensionPixelSize(R.dimen.msg_list_item_content_maxwidth_portrait);
         int localFixedHeight = getResources().getDimensionPixelSize(R.dimen.msg_list_item_files_detail_layout_height);
		if(isSet){
		    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(localMaxWidth, localFixedHeight);
            localLayout.setLayoutParams(layoutParams);
            localInfo.setMaxLines(2);
		}else{
		 RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(localMaxWidth, LayoutParams.WRAP_CONTENT);
            localLayout.setLayoutParams(layoutParams);
            localInfo.setMaxLines(2000);
		}
	}
	
    /**
     * Makes sure the image stub exists first. A null drawable is replaced by the adapter's
     * missing-thumbnail bitmap. Animations are stopped and started so they run again even if
     * already running, and the preview overlay is hidden.
     */
    public void setImage(String uri, Drawable d) {
    	
    	initMmsView();
		
        try {
	        if (d == null) {
	            d = new BitmapDrawable(hostContext.getResources(), adapter.getMissingThumbnail());
	        }
	
	        imageView.setVisibility(View.VISIBLE);
	
	        if (d != null) {
	            imageView.setImageDrawable(d);
	            if (d instanceof AnimationDrawable) {
	                ((AnimationDrawable)d).stop();
	                ((AnimationDrawable)d).start();
	            }
	        }
	        if (previewImage != null) {
	           previewImage.setVisibility(View.GONE);
	        }
        } catch (OutOfMemoryError e) {
        	e.printStackTrace();
        	Log.e("EucMessageListItem", "setImage: out of memory: ", e);
        }
    }
    
    /**
     * Same fallback and animation restart as setImage, applied to the offline image view.
     */
    public void setOfflineImage(String uri, Drawable d) {
        try {
        if (d == null) {
            d = new BitmapDrawable(hostContext.getResources(), adapter.getMissingThumbnail());
        }

        if (d != null) {
            offlineImage.setImageDrawable(d);
            if (d instanceof AnimationDrawable) {
                ((AnimationDrawable)d).stop();
                ((AnimationDrawable)d).start();
            }
        }
        } catch (OutOfMemoryError e) {
        	e.printStackTrace();
        	Log.e("EucMessageListItem", "setImage: out of memory: ", e);
        }
    }
    
    /**
     * Sets the name from the record and shows a circular copy of its avatar. A null avatar, or a
     * failed circle conversion, shows the adapter's default avatar. A recycled bitmap leaves the
     * current image in place.
     */
    public void updateAvatarInfo(AvatarInfo record) {
        nicknameText.setText(record.name);
        nickname = record.name;
        try {
            Bitmap icon = record.avatar;
            if (icon == null) {
            	Bitmap unknownPerson = adapter.getAvatar();
                avatar.setImageBitmap(unknownPerson);
            } else {
            	if(icon != null && !icon.isRecycled()){
	                Bitmap tmp = MessageUtils.toCircleBitmap(icon);
	                if(tmp == null){
	                	Bitmap unknownPerson = adapter.getAvatar();
	                    avatar.setImageBitmap(unknownPerson);
	                }else{
	                	avatar.setImageBitmap(tmp);
	                }
            	}
            }
        } catch (OutOfMemoryError e) {
        	e.printStackTrace();
        	Log.e("EucMessageListItem", "setImage: out of memory: ", e);
        }
    }
    /**
     * Ignored unless msgId matches the bound item. An empty name clears the label. A non-empty
     * location goes to the avatar loader with the default avatar passed along, and otherwise the
     * default avatar is set directly.
     */
    public void updateAvatarInfo(String nickname, String loc,long msgId) {
 
    	if(messageId == msgId){
	        
	    	if(TextUtils.isEmpty(nickname)){
	    		nicknameText.setText("");
	    	}else{
	    		nicknameText.setText(nickname);
	    	}
	        
	        this.nickname = nickname;
	        
	        if(!TextUtils.isEmpty(loc)){
	        	
	       		 imageLoader.displayAvatar(loc, avatar, adapter.getAvatar());
	       		 
	       	 }else{
		        avatar.setImageBitmap(adapter.getAvatar());
	       	 }
    	}
    }
    
    /**
     * Tip-row version of the update above. It applies the same id check and avatar rule to the tip
     * avatar but does not touch the name label.
     */
    public void updateTipsAvatarInfo(String nickname, String loc, long msgId) {
    	 
    	if(messageId == msgId){
        	
            this.nickname = nickname;
            
            if(!TextUtils.isEmpty(loc)){
            	
           		 imageLoader.displayAvatar(loc, tipAvatar, adapter.getAvatar());
           		 
           	 }else{
    	        tipAvatar.setImageBitmap(adapter.getAvatar());
           	 }
    	}
    }
    
    /**
     * The argument sets text-container visibility, but only when the file view exists. For
     * location, offline and image views, bind's branches repeat this pattern.
     */
    private void hideFileView(boolean showDetailTextView){
  	   if(fileViewHolder != null){
     		 fileViewHolder.setVisibility(View.GONE);
     		 setContentViewVisibility(showDetailTextView);
     	 }
    }
    
    private void hideLocalView(boolean showDetailTextView){
    	if(localView != null){
    		localView.setVisibility(View.GONE);
    		setContentViewVisibility(showDetailTextView);
    	 }
    }
    
    /**
     * Showing the text block also syncs the translation views with the stored body. A non-empty
     * body is shown again through showTranslation, and an empty one hides the translation and
     * divider.
     */
    private void setContentViewVisibility(boolean showTextView){
    	
    	textContainer.setVisibility((showTextView ? View.VISIBLE : View.GONE));

		if(showTextView){
			if(TextUtils.isEmpty(getMessageItem().body)){
				translateText.setVisibility(View.GONE);
				translateDivider.setVisibility(View.GONE);
			}else{
				showTranslation(getMessageItem().body);
			}	
		}
    }
    
    private void hideOfflineView(boolean showDetailTextView){
   	   if(offlineView != null){
      		 offlineView.setVisibility(View.GONE);
      		 setContentViewVisibility(showDetailTextView);
      	 }
     }
    
    private void hideMmsView(boolean showDetailTextView){
   	   if(mmsView != null){
      		 mmsView.setVisibility(View.GONE);
      		 setContentViewVisibility(showDetailTextView);
      	 }
     }
    
    /**
     * Inflates the image stub once. The placeholder is scaled by the target height divided by its
     * own height. For example, a 60 px bitmap and a 120 px target give a factor of 2, and the
     * image view is then sized to the scaled bitmap.
     */
    private void initMmsView(){
		 if(mmsView == null ){
			 
			 
			 View viewStub = findViewById(R.id.mms_layout_view_stub);
			 viewStub.setVisibility(View.VISIBLE);
			
			mmsView = findViewById(R.id.mms_view);
			imageView = (ImageView)findViewById(R.id.image_view);
			previewImage = (ImageView)findViewById(R.id.iv_pre);
			
			if (missingThumbnail == null) {
				
				missingThumbnail = BitmapUtils.decodeResource(hostContext.getResources(), R.drawable.ic_missing_thumbnail_picture);
				float divisor = hostContext.getResources().getDimension(R.dimen.dp_message_item_image_height) / missingThumbnail.getHeight();
				Matrix matrix = new Matrix();
				matrix.postScale(divisor, divisor);
				
				missingThumbnail = Bitmap.createBitmap(missingThumbnail, 0, 0, missingThumbnail.getWidth(), missingThumbnail.getHeight(), matrix, true);
				
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(missingThumbnail.getWidth(), missingThumbnail.getHeight());
				imageView.setLayoutParams(layoutParams);
			}
			
		 }
    }

	/* 
	 * 处理头像和文本框点击事件
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// The clicked view's id picks the action. The bubble avatar opens the menu only for
		// incoming items. The tip avatar opens the menu for encrypted items and the personal page
		// otherwise. Any other view counts as a content tap.
		OfflineFileRowItem messageDetailItem = getMessageItem();
		
		if (messageDetailItem != null) {
			if(v.getId() == R.id.iv_euc_avtar && messageDetailItem.incoming){
				showPopupMenu();
			} else if (v.getId() == R.id.iv_euc_tip_avtar){
				if(messageDetailItem.encrypted){
					showPopupMenu();
				}else{
					openPersonalPage(messageDetailItem);				
				}
			}else{
				// 点击消息内容事件处理
				if ( messageDetailItem.extra != null) {	// 文件
					// File items (non-null extra) open the download screen only when the network
					// is available, and show a short toast otherwise. Location items open the map
					// with part 0 of the parsed text.
					if(!RalvotoApi.isNetworkAvailable(getContext())){
						Toast.makeText(getContext(), getContext().getResources().getString(R.string.em_guide_network_Error), Toast.LENGTH_SHORT).show();
					} else{
						// start download service
						startDownloadService(hostContext, 0);
					}
				}else{					
					String messageBody = messageDetailItem.text;
					if(messageDetailItem.status == 4){
						String[] geoStrings = GeoLocator.parseGeoLocation(messageBody);
						String geoString = geoStrings[0];
						GeoLocator.openMapApp(getContext(), geoString);
					}
				}
			}
		}
		
	}
	
	/**
	 * 跳转到互聊 联系人个人页面
	 */
	void openPersonalPage(OfflineFileRowItem messageDetailItem){
		
		// Nothing opens when the contact is found neither in the cache nor by loadContact. The
		// name extra is the nickname from the last avatar update, not the contact record.
		RoomOccupant roomOccupant = conversationManager.findById(messageDetailItem.recordId);
		if(roomOccupant == null){
			roomOccupant = conversationManager.loadContact(messageDetailItem.recordId);
		}
		
		if(roomOccupant != null){
			Intent intent = new Intent(hostContext, AccPersonalActivity.class);
			intent.putExtra("nick_id", roomOccupant.getStatus());		// 联系人userId
			intent.putExtra("mucJid", roomJid);							// 联系人mucjid
			intent.putExtra("room_id", roomOccupant.getRoomId());		// 联系人roomId
			intent.putExtra("occupant_icon", roomOccupant.getIcon());	// 联系人头像
			intent.putExtra("occupant_name", this.nickname);					// 联系人姓名
			intent.putExtra("occupant_mood", roomOccupant.getMood());	// 联系人签名
			
			hostContext.startActivity(intent);
		}
	}
	
    /**
     * The menu listener is created once and gets the current nickname and item before each show.
     * The menu appears only when the name label is non-empty.
     */
    private void showPopupMenu(){

		String nickname = nicknameText.getText().toString();
		OfflineFileRowItem messageDetailItem = getMessageItem();
		
		if (messageDetailItem != null) {
			
			if (popupListener == null) {
				popupListener = new MessageMenuClickListener(this, (byte) 0);
			}
			
			popupListener.setNickname(nickname);
			popupListener.setContact(messageDetailItem);
			
			RoomOccupant roomOccupant = conversationManager.findById(getMessageItem().recordId);
			if(roomOccupant == null){
				roomOccupant = conversationManager.loadContact(getMessageItem().recordId);
			}
			
			 // Index 2 becomes "@" plus the nickname only when the contact is found.
			 if (roomOccupant != null) {
				 popupMenuItems[2] = "@" + nickname;
			 } 
			 
			 // A contact that cannot be found is treated as not blocked.
			 if (roomOccupant != null && contactManager.isOccupantDisabled(roomOccupant.getStatus())) {		// 是否屏蔽
				 popupMenuItems[3] =  getContext().getResources().getString(R.string.em_gc_unblock_person);
			 } else {
				 popupMenuItems[3] = getContext().getResources().getString(R.string.em_gc_block_person);
			 }
			 
			if (!TextUtils.isEmpty(nickname)) {
		        IosLikeBottomPopupMenu popupMenu = new IosLikeBottomPopupMenu(hostContext, popupMenuItems, popupListener);
		        popupMenu.show();
			}
		}
     }
    
    /**
     * Incoming items are left alone. Direction 4 shows the failed icon, red text and a resend
     * handler. Otherwise the status text appears only on the item matching
     * OfflineFileRowItem.latest: 1 shows uploading, 7 the em_translating string, and 3 sent. Any
     * other direction leaves the text as it was.
     */
    final void updateStatusIndicator(final OfflineFileRowItem item) {
    	if(!item.incoming){

    		 if (item.direction == 4) { // 发送失败
    			deliveredIndicator.setImageResource(R.drawable.ic_list_alert_sms_failed_selector);
    			setErrorIndicatorClickListener(item);
    		    deliveredIndicator.setVisibility(View.VISIBLE);	
    		    deliveredText.setVisibility(View.VISIBLE);
    		    deliveredText.setTextColor(Color.RED);
    		    deliveredText.setText(getResources().getString(R.string.em_is_upload_fail));
    		 } else { 
    			 
    			if(OfflineFileRowItem.latest != null && OfflineFileRowItem.latest.msgId == item.msgId){
        		    deliveredText.setVisibility(View.VISIBLE);
        		    deliveredText.setTextColor(getResources().getColor(R.color.ios_navigation_bar_text_shadow_color));
        		    
        		    if(item.direction == 1){
        		    	deliveredText.setText(getResources().getString(R.string.em_is_uploading));
        		    }else if (item.direction == 7){
        		    	deliveredText.setText(getResources().getString(R.string.em_translating));
        		    }else if(item.direction == 3){
        		    	 deliveredText.setText(getResources().getString(R.string.em_sms_send_sent));
        		    }
        		    
    			}else{
    				deliveredText.setVisibility(View.GONE);
    			}
    			
    		    deliveredIndicator.setVisibility(View.GONE);
    		 }
    	 }
    }

	/**
	 * 设置发送错误提示图标的点击事件
	 */
	private void setErrorIndicatorClickListener(OfflineFileRowItem messageDetailItem) {
		
		// Tapping the failure icon hands the failed item to the resend click listener.
		final View errorView = deliveredIndicator;
		
		View.OnClickListener l = new EucResendClickListener(this,messageDetailItem);
		errorView.setOnClickListener(l);
		
	}
	
	/**
	 * Closes and forgets the popup when one is open. Calling it again does nothing.
	 */
	public void dissmiss_popup(){
    	if(popup != null){
    	 popup.dismiss();
    	 popup = null;
    	 }
    }
	
	public void startDownloadService( Context c, int flag) {
		// The file info id is the decimal hash of the file name. Its thumbnail comes from the
		// cached drawable: the bitmap of a BitmapDrawable, or of frame 0 of an AnimatedDrawable.
		// Any other case, including a cache miss, passes null to bitmapToBase64.
		DavFileInfo davInfo = new DavFileInfo(String.valueOf(messageItem.fileName.hashCode()), messageItem.fileName, messageItem.extra, "0000", messageItem.fileType);
		Drawable d = getItemDrawableFromCache(messageItem.msgId);
		
		Bitmap thumb = null;
		if (d instanceof BitmapDrawable) {
			thumb = ((BitmapDrawable)d).getBitmap();
		}else if(d instanceof AnimatedDrawable){
			Drawable frame = ((AnimatedDrawable)d).getFrame(0);
			if(frame instanceof BitmapDrawable){
				thumb = ((BitmapDrawable)frame).getBitmap();
			}
		}
		
		davInfo.thumbnail = MessageUtils.bitmapToBase64(thumb);
		Intent intent;
		// Image file names open the picture viewer with burn_pic false, and other files open the
		// download screen. Both receive the file info under "cloud_key" and cloudType "1".
		if (MessageUtils.isImageFile(messageItem.fileName)) {
			intent = new Intent(getContext(), ShowBurnPicActivity.class);
        	intent.putExtra("burn_pic", false);
		} else {
			intent = new Intent(getContext(), FilesDownloadActivity.class);				
		}
		
		final Bundle bundle = new Bundle();
        bundle.putSerializable("cloud_key", davInfo);
        bundle.putString("cloudType", "1");
        intent.putExtras(bundle);
        c.startActivity(intent);
	}
	
	@Override
	public void voiceupdate() {
		AnimationDrawable  ad = null;
		 try{
      	ad = (AnimationDrawable) voiceImage.getBackground();
		 }catch(Exception e){
			 e.printStackTrace();
		 }
      	
      	if(ad != null ){
      		ad.stop();
      	}
      	if(messageItem.incoming){
      	voiceImage.setBackgroundResource(R.drawable.voice_black);
      	}else{
      	voiceImage.setBackgroundResource(R.drawable.voice_white);
      	}
	}
	
	@Override
	public void voiceProgressUpdate(int progress) {
		
	}
	
	public void setAdapter(MessageListAdapter adapter) {
		this.adapter = adapter;
	}	
	
	/**
	 * Cache key for an item thumbnail. Id 42 becomes "AccPublic_42", and the lookup and store
	 * methods below both use it.
	 */
	public String generateKey(long id) {
		final String prefix = "AccPublic_";
		return prefix + String.valueOf(id);
	}
	
    public Drawable getItemDrawableFromCache(long id) {
    	return AvatarLoader.getInstance(hostContext).getDrawable(generateKey(id));
    }

    /**
     * Skips null drawables and id 0, so neither is stored in the shared cache.
     */
    public void addItemDrawableToCache(long id, Drawable drawable) {
    	
    	if (drawable == null) {
    		return;
    	}
    	
    	if (id == 0) {
    		return;
    	}
    	
    	final String key = generateKey(id);
    	final AvatarLoader loader = AvatarLoader.getInstance(hostContext);
    	loader.putDrawable(key, drawable);
    }

}
