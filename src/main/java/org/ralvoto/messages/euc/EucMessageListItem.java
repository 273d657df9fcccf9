package org.ralvoto.messages.euc;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import mobi.ralvoto.common.util.StoragePaths;
import mobi.ralvoto.emoji.EmojiManager;
import mobi.ralvoto.guide.net.RalvotoApi;
import org.ralvoto.messages.acc.model.AvatarInfo;
import org.ralvoto.messages.activity.FilesDownloadActivity;
import org.ralvoto.messages.ui.SmartPopupWindow;
import org.ralvoto.messages.ui.BasePresenter;
import org.ralvoto.messages.util.AvatarStore;
import org.ralvoto.messages.util.LinkClickSpan;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.util.ThumbnailCache;
import org.ralvoto.messages.xmpp.DavFileInfo;
import org.ralvoto.messages.xmpp.OccupantInfo;
import org.ralvoto.messages.xmpp.ShareInfo;
import org.ralvoto.messages7.R;

/**
 * A row in the message list that shows text, image, file or share content, chosen by the item's
 * contentType; views inflated from stubs are created lazily and reused when the row is rebound.
 */
public class EucMessageListItem  extends LinearLayout implements  View.OnClickListener{
	
	public static final String EXTRA_URLS ="org.ralvoto.messages.ExtraUrls";
	
    private static final String TAG = "EucMessageListItem";

    private TextView messageTextView;
    private ImageView deliveryIndicator;
    private TextView timeTextView;
	private TextView contactTextView;
	TextView deliveredIndicatorText;
	
	private ImageView imageView;
	private ImageView previewImageView;
	private View mmsLayout;
	private ImageView localImageView;
	private View mmsLocalLayout;
	
	private TextView localInfoText;
	private ImageView avatarImageView;
	private TextView nicknameTextView;
	private View mmsLocalRelativeLayout;
	
	private View fileLayout;
	ImageView fileImageView;
	TextView fileNameView;
	TextView fileSizeView;
	TextView fileAlertView;
	ProgressBar  fileProgressBar;
	

    TextAppearanceSpan smallTextSpan = new TextAppearanceSpan(getContext(), android.R.style.TextAppearance_Small);
    ForegroundColorSpan timestampColorSpan;

	private BasePresenter imageLoader;

	Context appContext;
	Handler listHandler;
	Runnable pendingTask;

	AvatarStore avatarStore;
	SmartPopupWindow popup = null;
	EucMessageItem messageItem;
	int position = -1;
	boolean checked = false;
	final OnLongClickListener longClickListener = new ItemLongClickListener(this);
	View.OnTouchListener touchListener = new TextTouchListener(this);
    AvatarLoader avatarCache;
    EucMessageStore contactProvider;
    
    String cacheDir;
    String filesDir;
    
    FileInfo fileInfo;
    ThumbnailCache thumbnailCache;
    
    static void copyMessageText(EucMessageListItem item) {
        // Cloud-stored messages copy their file name instead of the body.
        String text = item.messageItem.cloudKey != null ? item.messageItem.cloudFileName : item.messageItem.body;
        ((ClipboardManager) item.getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
    }

    static void copyMessageFile(EucMessageListItem item) {
        if (item.fileInfo != null) {
            String path = item.fileInfo.getPath();
            // Falls back to the cloud key when the file has no local path; nothing is copied when
            // both are null.
            if (path == null) {
                path = item.messageItem.cloudKey;
            }
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) item.getContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (path != null) {
                Uri uri = Uri.fromFile(new File(path));
                clipboard.setPrimaryClip(ClipData.newUri(item.getContext().getContentResolver(), "Uri", uri));
            }
        }
    }
    
    public EucMessageListItem(Context context) {
        super(context);
    }

    /**
     * Only this constructor sets up the timestamp span and shared caches; rows built with the
     * one-argument constructor leave them null.
     */
    public EucMessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        int color = getContext().getResources().getColor(R.color.timestamp_color);
        timestampColorSpan = new ForegroundColorSpan(color);
        
        thumbnailCache = ThumbnailCache.getInstance();
        avatarStore = AvatarStore.getInstance();
        
    }

    LinearLayout contentLayout = null;
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        contentLayout = (LinearLayout) findViewById(R.id.content);
        messageTextView = (TextView) findViewById(R.id.text_view);
        deliveryIndicator = (ImageView) findViewById(R.id.delivered_indicator);
        timeTextView = (TextView) findViewById(R.id.message_time);
        
        contactTextView = (TextView) findViewById(R.id.msg_item_contact);
        deliveredIndicatorText = (TextView) findViewById(R.id.delivered_indicator_textview);
        avatarImageView = (ImageView) findViewById(R.id.iv_euc_avtar);
        nicknameTextView = (TextView) findViewById(R.id.tv_nickname);
        messageTextView.setOnTouchListener(touchListener);
        messageTextView.setOnClickListener(this);
        
        contentLayout.setOnLongClickListener(longClickListener);
        contentLayout.setOnClickListener(this);
        
        cacheDir = StoragePaths.getCacheDir(getContext());
        filesDir = StoragePaths.getFilesDir(getContext());
        
        avatarCache = AvatarLoader.getInstance(getContext().getApplicationContext());
        // Application context keeps these long-lived helpers from holding on to the activity.
        contactProvider = new EucMessageStore(getContext().getApplicationContext());
        
    }

    public void setChecked(boolean checked) {}

    public void setItemPosition(int itemPosition) {}

    public void bind(Context context, final EucMessageItem msgItem) {
    	appContext = context;
    	messageItem = msgItem;
        // Long presses are handled by contentLayout's own listener rather than by the row.
        setLongClickable(false);

        if (this.contactTextView != null) {
            this.contactTextView.setVisibility(View.GONE);
        }
        
	        this.messageTextView.setText(MessageUtils.removeEmojiSpreadLink(msgItem.body));
	        
	        CharSequence delayText = this.messageTextView.getText();
	        
	        // replace the plain URL spans with the message's own clickable spans
	        if (delayText instanceof Spannable) {
				final int span_start = 0;
				final int span_end = delayText.length();
				Spannable sp = (Spannable) messageTextView.getText();
				URLSpan span[] = sp.getSpans(span_start, span_end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(delayText);
				style.clearSpans();
				for (URLSpan url : span) {
					LinkClickSpan myURLSpan = new LinkClickSpan(getContext(), url.getURL(), msgItem.cloudKey != null);
					style.setSpan(myURLSpan, sp.getSpanStart(url),
							sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				messageTextView.setText(style);
			}
	        
	        // Set after the spans are replaced, so it affects later setText calls rather than this
	        // one.
	        this.messageTextView.setAutoLinkMask(Linkify.ALL);
	        this.messageTextView.setLinksClickable(true);
	        
	        if(this.messageItem.received){
	        	this.messageTextView.setLinkTextColor(0xFF0D3BA3);
	        	this.messageTextView.setTextColor(android.graphics.Color.BLACK);
	        	
	        }else{
	        	this.messageTextView.setLinkTextColor(android.graphics.Color.WHITE);
	        	this.messageTextView.setTextColor(android.graphics.Color.WHITE);
	        }
	        
	        
	        // Emoji are applied last so they act on the final span-rewritten text.
	        if(msgItem.hasEmoji){
	        	EmojiManager.getInstance().insertEmojiSpans(messageTextView);
	        }
        

        if (msgItem.showTime) {
            this.timeTextView.setVisibility(View.VISIBLE);
            this.timeTextView.setText(MessageUtils2.formatFullTimestamp(getContext(), msgItem.date));
        } else {
            this.timeTextView.setVisibility(View.GONE);
        }
        
        if (!this.messageItem.received) {
        	contentLayout.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.imsg_item_sent_bg_nomal));
        	
        } else {
        	contentLayout.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.msg_item_rcv_bg));
        	// An avatar is cached per occupant; a cached entry without a bitmap still starts an
        	// async load.
        	AvatarInfo avatar = avatarStore.get(messageItem.occupantId);
            if(avatar != null ){
            	if(avatar.avatar == null){
            		 new AvatarLoadTask(EucMessageListItem.this, messageItem).execute();
            	}
            }else{
            	// On a cache miss the occupant record supplies the nickname and key, and the async
            	// task runs only if no bitmap could be loaded from the key.
            	avatar = new AvatarInfo();
            	OccupantInfo contact =  contactProvider.queryOccupant(messageItem.eucId, messageItem.occupantId);
            	if(contact != null){
            		String key = contact.getAvatarKey();
            		avatar.name = contact.getNickname();
            		if(!TextUtils.isEmpty(key)){
            			avatar.avatar = AvatarLoader.loadAvatar(key);
            		}
            	}
            	if(avatar.avatar == null){
            		new AvatarLoadTask(EucMessageListItem.this, messageItem).execute();
            	}
            }

            updateAvatarInfo(avatar);
        }
        // Rows are recycled, so every bind first resets the share layout before a content type
        // makes its own views visible.
        hideMmsLocalLayout(true);
        if(org.ralvoto.messages.util.DebugLog.enabled){
			Log.e("EucMessageListItem", "msgItem.contentType-->"+msgItem.status+";"+msgItem.contentType+";"+msgItem.body+";"+msgItem.threadId+";"+messageItem.received+";"+messageItem.eucId+";");
		}
        
		 // contentType 4 is a share; its body parsed by ShareInfo gives the link at index 0 and
		 // the display text at index 1.
		 if (msgItem.contentType == 4) {//分享类型的消息
			String[] sharInfo = ShareInfo.parse(msgItem.body);
			// The stub is inflated only on the first share bind; later binds reuse the views found
			// here.
			if (mmsLocalLayout == null) {
				View viewStub = findViewById(R.id.mms_layout_view_local_stub);
				viewStub.setVisibility(View.VISIBLE);
				localImageView = (ImageView) findViewById(R.id.local_image_view);
				mmsLocalRelativeLayout = findViewById(R.id.mms_local_rl_view);
				mmsLocalLayout = findViewById(R.id.mms_local_view);

				localInfoText =(TextView)findViewById(R.id.tv_local_info);
				localInfoText.setEnabled(false);
				localInfoText.setClickable(false);
				
				int screenWidth = getResources().getDimensionPixelSize(R.dimen.msg_list_item_content_maxwidth_portrait);
				int screenHeight = getResources().getDimensionPixelSize(R.dimen.msg_list_item_files_detail_layout_height);
                android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
                mmsLocalRelativeLayout.setLayoutParams(layoutParams);
                
                localInfoText.setMaxLines(2);

			}
			hideFileLayout(false);
			hideMmsLayout(false);
			hideMmsLocalLayout(true);
			
			this.mmsLocalLayout.setVisibility(android.view.View.VISIBLE);
			this.messageTextView.setVisibility(View.GONE);
			this.localImageView.setVisibility(View.VISIBLE);
			this.deliveryIndicator.setVisibility(View.GONE);
			this.localInfoText.setVisibility(View.VISIBLE);
			if (this.messageItem.received) {
				localImageView.setBackgroundResource(R.drawable.local_share_rec);
				localInfoText.setTextColor(android.graphics.Color.BLACK);
				this.localImageView.setVisibility(View.VISIBLE);
			}else{
				localImageView.setBackgroundResource(R.drawable.local_share_send);
				localInfoText.setTextColor(android.graphics.Color.WHITE);
			}
			
			setLocalVeiwWidth(true);
			localInfoText.setText(sharInfo[1]);
			Boolean isLocalLayout = false;
			updateDeliveryStatus(msgItem);
		}else if (msgItem.contentType == 1) {//图片类型的消息
			hideFileLayout(false);
			hideMmsLocalLayout(false);
			
			
			 ensureMmsViews();
		     this.mmsLayout.setVisibility(View.VISIBLE);
		     this.messageTextView.setVisibility(View.GONE);
		        
		     Bitmap bitmap = thumbnailCache.get(String.valueOf(msgItem.id));
		     if(bitmap == null){
		    	 new ThumbnailLoadTask(EucMessageListItem.this, msgItem).execute();
		     }
		        
				imageView.setOnLongClickListener(new ImageLongClickListener(this));
				
			    // This replaces the listener set on the line above, so only longClickListener
			    // stays attached.
			    imageView.setOnLongClickListener(longClickListener);
			        	
			     // FileInfo is reused when it already belongs to this message and rebuilt for any
			     // other id.
			     if (fileInfo != null && fileInfo.getId() == msgItem.id) {
			          fileInfo.reload(msgItem.id);
			      } else {
			          fileInfo = new FileInfo(msgItem.id);
			      }

				 if (fileInfo != null) {
					 fileInfo.load(getContext(), new ImageFileCallback(EucMessageListItem.this, msgItem));
				  }
				 
				 imageView.setOnClickListener(new ImageClickListener(this));
			        	
			     // A null bitmap shows the placeholder until the thumbnail task or file callback
			     // supplies the real image.
			     setImage(null, bitmap);
			     updateDeliveryStatus(msgItem);
        }else if(msgItem.contentType == 2){//文件类型的消息
        	 if (fileLayout == null) {
        		 	View viewStub = findViewById(R.id.ems_layout_view_stub);
                    viewStub.setVisibility(View.VISIBLE);
                    fileLayout = findViewById(R.id.ems_file_view);

                    fileImageView = (ImageView) findViewById(R.id.file_image_view);
                    fileNameView = (TextView) findViewById(R.id.file_name);
                    fileSizeView = (TextView) findViewById(R.id.file_size);
                    fileAlertView = (TextView) findViewById(R.id.file_alert);
                    fileProgressBar = (ProgressBar) findViewById(R.id.file_progressbar);
                    
                    
                }
            hideMmsLayout(false);
            hideMmsLocalLayout(false);

            this.messageTextView.setVisibility(View.GONE);
            this.fileLayout.setVisibility(View.VISIBLE);
            this.fileImageView.setVisibility(View.VISIBLE);
            this.fileNameView.setVisibility(View.VISIBLE);
            this.fileSizeView.setVisibility(View.VISIBLE);
            this.fileAlertView.setVisibility(View.VISIBLE);
            this.fileProgressBar.setVisibility(View.VISIBLE);
           
            int screenWidth = getResources().getDimensionPixelSize(R.dimen.msg_list_item_content_maxwidth_portrait);
            LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, LayoutParams.WRAP_CONTENT);
            fileLayout.setLayoutParams(layoutParams);
            
            if (fileInfo != null && fileInfo.getId() == msgItem.id) {
                fileInfo.reload(msgItem.id);
            } else {
                fileInfo = new FileInfo(msgItem.id);
            }

	    	 if (fileInfo != null) {
	              fileInfo.load(appContext, new FileLoadCallback(EucMessageListItem.this, msgItem));
             }

	        String fName = fileInfo.getName();
	        fileNameView.setText(fName);
	        
	        if(messageItem.received){
	        	fileImageView.setBackgroundResource(MessageUtils2.getGrayFileIcon(fName));
	        }else{
	        	fileImageView.setBackgroundResource(MessageUtils2.getWhiteFileIcon(fName));
	        }

	       fileSizeView.setText(getContext().getResources().getString(R.string.em_just_size)+MessageUtils.formatFileSize(fileInfo.getSize()));
	       updateDeliveryStatus(msgItem);
		} else if(msgItem.contentType == 0){//文本类型的消息
			hideMmsLayout(true);
			hideFileLayout(true);
			hideMmsLocalLayout(true);
			Boolean isLocalLayout = false;
			updateDeliveryStatus(msgItem);
		}
        	
          // Visibility and layout params change above, so the row asks for a new layout pass.
          requestLayout();
       }
      
    public void unbind() {
        if (this.imageView != null) {
        	this.imageView.setOnClickListener(null);
        }
        if (this.imageLoader != null) {
            this.imageLoader.cancelBackgroundLoading();
        }
    }
    
    public EucMessageItem getMessageItem(){
    	return messageItem;
    }
    
    public void setMsgListItemHandler(Handler handler ){
    	listHandler = handler;
    }
    
    /**
     * true gives a fixed height with at most 2 lines; false wraps the content and allows up to
     * 2000 lines.
     */
    private void setLocalVeiwWidth(boolean isLocalLayout){
    	//设置独立分享消息的宽度
        int screenWidth = getResources().getDimensionPixelSize(R.dimen.msg_list_item_content_maxwidth_portrait);
        int screenHeight = getResources().getDimensionPixelSize(R.dimen.msg_list_item_files_detail_layout_height); 
        if(isLocalLayout){
        	android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
            mmsLocalRelativeLayout.setLayoutParams(layoutParams);
            localInfoText.setMaxLines(2);
        }else{
        	android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, LayoutParams.WRAP_CONTENT);
            mmsLocalRelativeLayout.setLayoutParams(layoutParams);
        	localInfoText.setMaxLines(2000);
        }
    }
    
    public  void setImage(String uri, Bitmap bitmap){
        ensureMmsViews();
        try {
            // A null bitmap falls back to the missing-thumbnail resource; a recycled one is never
            // set.
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_missing_thumbnail_picture);
            }

            if (bitmap != null && !bitmap.isRecycled()) {
                imageView.setImageBitmap(bitmap);
            }

            imageView.setVisibility(View.VISIBLE);
            if (previewImageView != null) {
            previewImageView.setVisibility(View.GONE);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Log.e(TAG, "setImage: out of memory: ", e);
        }
    }
    
    
    public void updateAvatarInfo(AvatarInfo avatar){
        //set nickname
        nicknameTextView.setText(avatar.name);
        //set avatar image
        try{
            Bitmap bitmap = avatar.avatar;
            // Falls back to the default avatar when there is no bitmap or when it cannot be
            // converted.
            if (bitmap == null) {
            	bitmap = BitmapFactory.decodeResource(getResources(),
            			R.drawable.euc_avatar);
            	avatarImageView.setImageBitmap(bitmap);
            } else if (bitmap != null && !bitmap.isRecycled()) {
            	Bitmap bmp = MessageUtils.toCircleBitmap(bitmap);
            	if(bmp == null){
            		bitmap = BitmapFactory.decodeResource(getResources(),
            				R.drawable.euc_avatar);
            		avatarImageView.setImageBitmap(bitmap);
            	}else{
            		avatarImageView.setImageBitmap(bmp);
            	}
            	
            }
            
        }catch(OutOfMemoryError e) {
           e.printStackTrace();
           Log.e(TAG, "setImage: out of memory: ", e);
        }
    }
    
    /**
     * The argument decides whether the text view is shown, not the file layout, which always
     * becomes GONE; nothing changes if the layout was never inflated.
     */
    private void hideFileLayout(boolean visible){
        if(fileLayout != null){
        	fileLayout.setVisibility(View.GONE);
        	messageTextView.setVisibility(visible? View.VISIBLE : View.GONE);
        }
    }
    
    private void hideMmsLocalLayout(boolean visible){
    	if(mmsLocalLayout != null){
        	mmsLocalLayout.setVisibility(View.GONE);
        	messageTextView.setVisibility(visible? View.VISIBLE : View.GONE);
        }
    }

    private void hideMmsLayout(boolean visible) {
        if (mmsLayout != null) {
            mmsLayout.setVisibility(View.GONE);
            messageTextView.setVisibility(visible? View.VISIBLE : View.GONE);
        }
        
    }

   
    /**
     * Inflates the image stub on first call only; later calls keep the views already found.
     */
    private void ensureMmsViews() {
        if (mmsLayout == null) {
            View viewStub = findViewById(R.id.mms_layout_view_stub);
            viewStub.setVisibility(View.VISIBLE);
            mmsLayout = findViewById(R.id.mms_view);
            imageView = (ImageView) findViewById(R.id.image_view);

            previewImageView = (ImageView) findViewById(R.id.iv_pre);
        }
    }


	@Override
	public void onClick(View v) {
		EucMessageItem item = getMessageItem();
		
		if(item != null){
			// Cloud items need the network to open the download screen; a toast is shown when
			// offline.
			if (item.cloudKey != null) {
				if(!RalvotoApi.isNetworkAvailable(getContext())){
					Toast.makeText(getContext(), getContext().getResources().getString(R.string.em_guide_network_Error), Toast.LENGTH_SHORT).show();
				}else{
					startDownloadService(appContext, 0);
				}
			}else{
				String message = item.body;
	          	//link 
	          	if(item.contentType == 4){
	        		String[] sharInfo = ShareInfo.parse(message);
	        		 ShareInfo.open(getContext(), sharInfo[0]);
	        	}
			}
		}
	}
	
    private void updateDeliveryStatus(final EucMessageItem msgItem) {

        if (!msgItem.received) {
        	 // Status 4 means the upload failed: a red label plus a clickable error icon.
        	 if(msgItem.status == 4){// 上传失败
             	this.deliveryIndicator.setImageResource(R.drawable.ic_list_alert_sms_failed_selector);
             	setErrorIndicatorClickListener(msgItem);
             	deliveryIndicator.setVisibility(View.VISIBLE);
             	this.deliveredIndicatorText.setVisibility(View.VISIBLE);
             	this.deliveredIndicatorText.setTextColor(0xffff0000);
             	this.deliveredIndicatorText.setText(getResources().getString(R.string.em_is_upload_fail));
              	}else {
        	deliveryIndicator.setVisibility(View.GONE);
        	// Progress text is shown only for the message currently uploading; status 1 means
        	// uploading and 3 means sent.
        	if(EucMessageItem.currentUpload != null && EucMessageItem.currentUpload.id == msgItem.id){
        		 this.deliveredIndicatorText.setVisibility(View.VISIBLE);
             	this.deliveredIndicatorText.setTextColor(getResources().getColor(R.color.ios_navigation_bar_text_shadow_color));
        		 if(msgItem.status == 1){// 上传中
                 	this.deliveredIndicatorText.setText(getResources().getString(R.string.em_is_uploading));
               }else if(msgItem.status == 3){// 已发送
            	   this.deliveredIndicatorText.setText(getResources().getString(R.string.em_sms_send_sent));
               }
        	}else{
        		deliveredIndicatorText.setVisibility(View.GONE);
        	}
              	}
        } else {
        	deliveryIndicator.setVisibility(View.GONE);
        	deliveredIndicatorText.setVisibility(View.GONE);
        }
    }
	
	private void setErrorIndicatorClickListener(final EucMessageItem msgItem) {
		deliveryIndicator.setOnClickListener(new ErrorIndicatorClickListener(EucMessageListItem.this, msgItem));
      }

	public void dissmiss_popup() {
		 if (popup != null) {
		      popup.dismiss();
		      popup = null;
		 }
	}
	

	public void startDownloadService(Context content, int downloadType) {
        Intent downloadServiceIntent = null;
        android.os.Bundle bundle = null;
        String key = messageItem.cloudKey;
        String desc = messageItem.cloudDesc;
        String contentType = messageItem.mimeType;
        String password = "0000";
        // The id given to CloudKey is the hash of the description, so a null cloudDesc throws
        // here.
        DavFileInfo cloudKey = new DavFileInfo(String.valueOf(desc.hashCode()), desc, key, password, contentType);
        
     
        downloadServiceIntent = new Intent(getContext(), FilesDownloadActivity.class);
        bundle = new android.os.Bundle();

        bundle.putSerializable("cloud_key", cloudKey);
        bundle.putString("cloudType", "1");
       
        downloadServiceIntent.putExtras(bundle);
        content.startActivity(downloadServiceIntent);
	}
    
}
