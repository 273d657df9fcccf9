/*
 * Shows one comment as a list row: avatar, nickname, creation time, praise and reply counts, and a
 * body picked by status code. The body is text with rebuilt link spans and emoji, a location
 * parsed from the body, or a file view with a thumbnail or type icon. bind needs inflated children
 * and an adapter from setAdapter, whose getAvatar supplies the fallback image. bind registers the
 * row as the comment's listener; those callbacks post tasks to updateHandler, and unbind removes
 * the listener. Taps on the count, time or nickname send HANDLER_ONITEM_CLICK with the position to
 * contextHandler, and a tap on the avatar opens a profile screen.
 */
package org.ralvoto.messages.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.display.DisplayUtil;
import cn.belrotor.ioslikeui.display.WeakHandler;

import org.ralvoto.messages.account.AccPersonalActivity;
import org.ralvoto.messages.acc.model.CommentListener;
import org.ralvoto.messages.acc.util.AvatarLoader;
import org.ralvoto.messages.util.LinkClickSpan;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.GeoLocator;
import org.ralvoto.messages7.R;

/**
 * List item view which shows a root comment.
 */
public class RootCommentListItem extends RelativeLayout implements
		View.OnClickListener, CommentListener {

    private ImageView avatarView;

    TextView nicknameView;
    private TextView praiseView;
    private TextView commentView;

    private RelativeLayout contentLayout;
    
    private View praiseLayout;
    private View commentLayout;
    
    private LayoutInflater inflater;
    
    //Text view which displays create time for a comment.
    private TextView createTimeView;
    
    // Location layout.
    private ImageView locationIcon;
    private TextView locationText;
    
    //The parent of the content.
    private RelativeLayout contentItemView;
    
    org.ralvoto.messages.acc.model.Comment info;
    
    /**
     * Listener callbacks post their tasks here instead of changing views inside the callback.
     */
    private final RootCommentHandler updateHandler = new RootCommentHandler(this);
    
    /**
     * Set through setmContextHandler; onClick sends to it, so it must be set before the row can be
     * tapped.
     */
    private WeakHandler contextHandler = null;
    
    /**
     * Row index sent with click messages; stays -1 until setmPosition is called.
     */
    private int position = -1;
    
    RevelationListAdapter adapterCallback = null;
    
    private RelativeLayout.LayoutParams avatarParams;
    
    private final Context context;

    /**
     * The message what code the receiver of contextHandler gets for row taps.
     */
    public static final int HANDLER_ONITEM_CLICK = 100101;

    private final Typeface typeface;

	public RootCommentListItem(Context context) {
		super(context);
		this.context = context;
		// The light typeface is applied to the text views in onFinishInflate.
		this.typeface = DisplayUtil.getLightTypeface(this.context);
	}

	public RootCommentListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.typeface = DisplayUtil.getLightTypeface(this.context);
	}

	public RootCommentListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.typeface = DisplayUtil.getLightTypeface(this.context);
	}

    public void setmContextHandler(WeakHandler mConversationList) {
		this.contextHandler = mConversationList;
	}
	
	public void setmPosition(int mPosition) {
		this.position = mPosition;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		nicknameView = (TextView) findViewById(R.id.nickname);
		contentLayout = (RelativeLayout) findViewById(R.id.content);
		praiseView = (TextView) findViewById(R.id.praise_nr);
		commentView = (TextView) findViewById(R.id.comment_nr);
		avatarView = (ImageView) findViewById(R.id.avatar);
		createTimeView = (TextView)findViewById(R.id.revelation_create_time);
		
		praiseLayout = findViewById(R.id.praise_nr_ll);
		commentLayout = findViewById(R.id.comment_nr_ll);
		
		// These three, plus the avatar when a URL exists, are the row's click targets.
		commentLayout.setOnClickListener(this);
		nicknameView.setOnClickListener(this);
		createTimeView.setOnClickListener(this);

        nicknameView.setTypeface(this.typeface);
        praiseView.setTypeface(this.typeface);
        commentView.setTypeface(this.typeface);
        createTimeView.setTypeface(this.typeface);
	}
	
	public void setAdapter(RevelationListAdapter mAdapter){
		this.adapterCallback = mAdapter;
	}
	
	/**
	 * One params object per row, reused by bindLocationView on every bind; its margins and size
	 * are overwritten each time.
	 */
	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	
	public void bind(Context context, org.ralvoto.messages.acc.model.Comment info, LayoutInflater inflater) {
		this.info = info;
		// The avatar load starts before this row becomes the listener.
		info.loadAvatar();
		this.inflater = inflater;
		this.info.setListener(this);
		
		if (this.info.avatarUrl == null) {
			// Without an avatar URL, the adapter's default bitmap is shown and no avatar click
			// listener is set here.
			avatarView.setImageBitmap(adapterCallback.getAvatar());
		} else {
			AvatarLoader.getInstance(this.context).displayAvatar(
					this.info.avatarUrl, avatarView, adapterCallback.getAvatar());
			avatarView.setOnClickListener(this);
		}
		// The counts arrive as strings and must be numeric, or parseInt throws.
		int praise_nr = Integer.parseInt(info.nrSubCompliments);
		int comment_nr = Integer.parseInt(info.nrSubComments);

		if (this.info.nickName != null) {
			nicknameView.setText(this.info.nickName);
		} else {
			nicknameView.setText(this.context.getResources().getString(R.string.em_gc_person_nickname));
		}

        // Rows are reused, so the previous body is removed before a new one is added.
        contentLayout.removeAllViews();
        setContent(inflater);
        createTimeView.setText(MessageUtils2.convertServerDateToLocal(this.context, info.createTime));

		// Counts show only for comments whose commented id is negative; values above 999 show as
		// "999+", so 1500 becomes "999+".
		if(isLimited()){
			praiseLayout.setVisibility(VISIBLE);
			commentLayout.setVisibility(VISIBLE);
			praiseView.setText(praise_nr > 999 ? "999+" : info.nrSubCompliments);
			commentView.setText(comment_nr > 999 ? "999+" : info.nrSubComments);
		}else{
			praiseLayout.setVisibility(GONE);
			commentLayout.setVisibility(GONE);
		}
		
		// Margin the avatar view by the level.
		int level = info.getState();
		if(avatarParams == null){
			avatarParams = new RelativeLayout.LayoutParams(
					MessageUtils2.dpToPx(this.context, 35),
					MessageUtils2.dpToPx(this.context, 35)
			);
		}
		avatarParams.setMargins(level*MessageUtils2.dpToPx(this.context, 22), 0, 0, 0);
		avatarView.setLayoutParams(avatarParams);
		
	}

    /**
     * Status 13 is text, 12 is a location, -1 adds no body, and any other code builds the file
     * view.
     */
    public void setContent(LayoutInflater inflater) {
    	LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, MessageUtils2.dpToPx(context, 3), MessageUtils2.dpToPx(context, 5), 0);
        switch (info.getStatusCode()) {
            // Text comment.
            case 13:
                TextView ti;
                if(info.isPinned()){
                	ti = (TextView) inflater.inflate(R.layout.revelation_item_top_text, null);
                }else{
                	ti = (TextView) inflater.inflate(R.layout.revelation_item_text, null);
                }

                if (isLimited()) {
                    ti.setMaxLines(2);
                } else {
                    ti.setMaxLines(Integer.MAX_VALUE);
                }
	            
	            ti.setText(info.commentBody);
	            CharSequence seq = ti.getText();
	            
	            // Copies the text, drops all spans, then puts a LinkClickSpan at each former
	            // URLSpan range, so link taps go through LinkClickSpan. Emoji spans are added
	            // afterwards.
	            if(seq instanceof Spannable){            	
	    			int end = seq.length();
	    			Spannable sp = (Spannable)ti.getText();
	    			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);		
	    			SpannableStringBuilder style=new SpannableStringBuilder(seq);   
	    			style.clearSpans();
	    			for(URLSpan url : urls){
	    				LinkClickSpan myURLSpan = new LinkClickSpan(getContext(),url.getURL(),false);				
	    				style.setSpan(myURLSpan,sp.getSpanStart(url),sp.getSpanEnd(url),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    			}             
	    			ti.setText(style);
	    		}
	            mobi.ralvoto.emoji.EmojiManager.getInstance().insertEmojiSpans(ti);
				// Text bodies drop the 3 dp top margin and keep the 5 dp right margin.
				params.setMargins(0, 0, MessageUtils2.dpToPx(context, 5), 0);
	            contentLayout.addView(ti, params);
                break;
            // Location comment.
            case 12:
            	inflateContentView();
            	locationIcon = (ImageView)contentItemView.findViewById(R.id.location_icon);
            	locationIcon.setVisibility(View.VISIBLE);
    			locationIcon.setImageResource(MessageUtils2.getFileTypeDrawable(
    					info.getStatusCode()));
            	

                // Shows geo[1] as the place text, so the parsed array must have at least two
                // entries.
                String[] geo = GeoLocator.parseGeoLocation(info.commentBody);
                locationText = (TextView) contentItemView.findViewById(R.id.location);
                locationText.setText(geo[1]);
				contentLayout.addView(contentItemView, params);
                break;
            case -1:
                break;
            default:
            	inflateContentView();
            	bindLocationView();
				contentLayout.addView(contentItemView, params);
                break;
        }
    }
    
    /**
     * Each call inflates a new content view, using the top variant for pinned comments, so reused
     * rows do not share a body view.
     */
    private void inflateContentView() {
    	contentItemView = null;
    	if (contentItemView == null) {
    		if(info.isPinned()){
    			contentItemView = (RelativeLayout)inflater.inflate(
						R.layout.revelation_item_long_lat_top, null);
    		}else{
    			contentItemView = (RelativeLayout)inflater.inflate(
						R.layout.revelation_item_long_lat, null);
    		}
    	}
    }

    /**
     * After this the comment no longer calls back into this row.
     */
    public void unbind() {
		info.clearListener();
	}

	@Override
	public void onUpdateNickName() {
		// Each callback only posts a task; the views are updated when the task runs on
		// updateHandler.
		updateHandler.post(new SetTextTask(this));
	}

	@Override
	public void onUpdateAvatarBitmap() {
		updateHandler.post(new NotifyDataTask(this));
	}
	
	@Override
	public void onUpdateFileName(){
		updateHandler.post(new UpdateTask(this));
	}

	/**
     * Shows the icon and the file description of a file comment.
     */
    final void bindLocationView() {
    	// The default path has already inflated; the check covers direct calls.
    	if (contentItemView == null) {
    		inflateContentView();
    	}
    	
    	locationIcon = (ImageView)contentItemView.findViewById(
    			R.id.location_icon);
		locationText = (TextView)contentItemView.findViewById(R.id.location);
		locationIcon.setVisibility(View.VISIBLE);
		layoutParams.setMargins(0, 0, MessageUtils2.dpToPx(context, 10), 0);
		// A thumbnail is shown at 80 dp; otherwise a 40 dp type icon picked by status code.
		if (info.getThumbnail() != null) {
			layoutParams.width = MessageUtils2.dpToPx(context, 80);
			layoutParams.height = MessageUtils2.dpToPx(context, 80);
			locationIcon.setLayoutParams(layoutParams);
			locationIcon.setImageBitmap(info.getThumbnail());
		} else {
			layoutParams.width = MessageUtils2.dpToPx(context, 40);
			layoutParams.height = MessageUtils2.dpToPx(context, 40);
			locationIcon.setLayoutParams(layoutParams);
			
			locationIcon.setImageResource(MessageUtils2.getFileTypeDrawable(
					info.getStatusCode()));
		}
		// File text appears only with a non-empty URI: "uri (size)" when the file info is loaded,
		// otherwise the deleted-file string.
		if (!TextUtils.isEmpty(info.getFileUri())) {
			locationText.setMaxLines(2);
			locationText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			if (info.isFileInfoLoaded()) {
				locationText.setText(info.getFileUri() + " ("
						+ MessageUtils
								.formatFileSize(info.getFileSize()) + ")");
			} else {
				locationText.setText(context.getApplicationContext().getString(
						R.string.em_file_has_deleted));
			}
		}
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.comment_nr_ll:
        case R.id.revelation_create_time:
		case R.id.nickname:
            org.ralvoto.messages.util.DebugLog.log("cmt", "-------call----onitem click");
			Message msg = new Message();
			msg.what = HANDLER_ONITEM_CLICK;
			Bundle data = new Bundle();
			data.putInt("position", position);
			msg.setData(data);
			contextHandler.sendMessage(msg);
			break;
		case R.id.avatar:
			// The profile screen gets the occupant id, avatar URL and nickname, with getFileName
			// passed as mucJid and getTimestamp as room_id. NEW_TASK is set because a plain
			// context starts it.
			Intent intent = new Intent(context, AccPersonalActivity.class);
			intent.putExtra("nick_id", info.occupantId);
			intent.putExtra("mucJid", info.getFileName());
			intent.putExtra("room_id", info.getTimestamp());
			intent.putExtra("occupant_icon", info.avatarUrl);
			intent.putExtra("occupant_name", info.nickName);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;
		}
	}
	
	/**
	 * A negative commented id is treated as a root comment; it limits text to two lines and shows
	 * the counts.
	 */
	private boolean isLimited(){
		return info.getCommentedId() < 0;
	}
}
