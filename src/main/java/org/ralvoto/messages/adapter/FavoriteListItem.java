/*
 * Renders one conversation row in the favorites list and turns horizontal swipes into revealing or
 * hiding a delete button. bind fills the title, snippet, time and unread marker and registers for
 * contact updates, which unbind removes. onTouchEvent drags leftLayout with the finger; on
 * release, resetLeftView picks a target, clampOffset sizes each step, and slideHandler animates.
 * Which row has its button open is static state shared through FavoritesActivity and
 * FavoriteListAdapter.deleteFlags, keyed by the Integer position the view tag must hold. Clicks,
 * closes and deletes reach the list through the Handler given to bind.
 */
package org.ralvoto.messages.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.display.IconDrawables;

import mobi.ralvoto.emoji.EmojiManager;
import org.ralvoto.messages.RalvotoMessage;
import org.ralvoto.messages.activity.FavoritesActivity;
import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.voice.Contact;
import org.ralvoto.messages.voice.Conversation;
import org.ralvoto.messages.voice.ConversationListener;
import org.ralvoto.messages.widget.ScrollOverListView;
import org.ralvoto.messages7.R;

public class FavoriteListItem extends RelativeLayout implements View.OnClickListener,ConversationListener {
    /**
     * Bottom-line left margins in dp, fed to setLineMargin or stored in bottomLineMargin before
     * slideHandler is told to move the line.
     */
    public static final int ITEAM_BOTTOM_LINE_MAX_MARGIN = 67;
    public static final int ITEAM_BOTTOM_LINE_MIN_MARGIN = 30;
    private RelativeLayout.LayoutParams lineParams;
    private View bottomLine;
    private static int animDuration = 300;
    /**
     * Reset to the current point after every horizontal step, so each ACTION_MOVE delta is
     * incremental rather than measured from the first touch.
     */
    private float downX;
    private float downY;
    /**
     * Once true, the move threshold drops from 20 px to 1 px so the row follows the finger
     * closely.
     */
    private boolean dragging;
    /**
     * Signed pixels leftLayout still has to travel to reach its target; negative means leftwards.
     */
    private int slideDistance = 0;
    /**
     * Per-step slide amount, normally from clampOffset; showDelBtnFast sets it to the whole
     * distance.
     */
    int slideOffset = 0;
    private final int minSlide = 10;

    /**
     * Set when ACTION_DOWN closed another row's button, so the rest of that gesture is swallowed
     * instead of dragging or clicking this row.
     */
    private boolean ignoreTouch = false;
    TextView fromView;
    private TextView timeView;
    private TextView contentView;
    private View unreadIcon;
    private Button deleteButton;
    RelativeLayout rightLayout = null;
    RelativeLayout leftLayout;
    LinearLayout leftHeadLayout;
    ImageView editImage;
    ImageView detailButton = null;
    /**
     * When true, showIcon and hitIcon switch layout immediately instead of running the slide
     * animations.
     */
    private boolean screenEnable = false;
    int bottomLineMargin = 30;
    /**
     * Set by resetLeftView; the remove button only acts when it is true.
     */
    private boolean delDetailShown = false;
    private BitmapDrawable background;
    private Handler handler;
    final Context context;
    Conversation conversation;

    private final FavoriteItemHandler itemUpdateHandler = new FavoriteItemHandler(this);
    private final FavoriteItemHandler slideHandler = new FavoriteSwipeHandler(this, this);

    private Runnable pressTask;
    private Runnable longPressTask;
    public FavoriteListItem(Context context) {
        super(context);
        this.context = context;
        loadBackground();
    }

    public FavoriteListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadBackground();
    }

    public FavoriteListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        loadBackground();
    }

    /**
     * Called from each constructor so the drawable exists before onFinishInflate applies it to
     * detailButton.
     */
    private void loadBackground() {
        background = IconDrawables.createTitleArrowDrawable(context);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        fromView = ((TextView) findViewById(R.id.from));
        rightLayout = (RelativeLayout) findViewById(R.id.converlistitem_right_layout);
        detailButton = (ImageView) rightLayout.findViewById(R.id.btn_to_detail);
        detailButton.setBackgroundDrawable(background);

        unreadIcon = findViewById(R.id.unread_icon);
        contentView = ((TextView) findViewById(R.id.msg_content));
        timeView = ((TextView) findViewById(R.id.msg_time));

        editImage = (ImageView) findViewById(R.id.img_edit);
        editImage.setOnClickListener(this);

        deleteButton = (Button) findViewById(R.id.btn_rm_from_favorite);
        deleteButton.setOnClickListener(this);


        leftLayout = (RelativeLayout) findViewById(R.id.layout_left);
        leftHeadLayout = (LinearLayout) findViewById(R.id.layout_left_head);

        bottomLine = findViewById(R.id.iteam_bottom_line);
    
        // Created once at 1 dp tall and reused by every setLineMargin call, so each call
        // overwrites the previous margin.
        lineParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MessageUtils2.dpToPx(context, 1));

        fromView.getPaint().setFakeBoldText(true);

    }

    /**
     * Must run before any touch or click handling, because those paths use handler and
     * conversation; call unbind when the row is recycled to drop the contact listener.
     */
    public final void bind(Context context, Conversation conversation, Handler handler) {
        this.handler = handler;
        this.conversation = conversation;

        // Type 1 conversations are titled with the account name; all others with their recipients
        // joined by ", ".
        if(this.conversation.getType() == 1){
        	fromView.setText(this.context.getString(R.string.em_acc_list_title,this.conversation.getAccountName()));
        }else{
        	fromView.setText(Conversation.formatTitle(this.conversation.getRecipients().toDisplayString(this.context, ", ")));
        }
      
        
       
        String snippet = MessageUtils.removeEmojiSpreadLink(this.conversation.getSnippet());
        int len = snippet.length();
        // Long snippets are cut to 100 chars, e.g. a 150-char snippet keeps indices 0 to 99.
        if (len > 100) {
            snippet = snippet.substring(0, 100);
        }

        
        contentView.setText(snippet);
        if (conversation.hasEmoji()) {
            EmojiManager.getInstance().insertEmojiSpans(contentView);
        }
        String dataStr = MessageUtils2.formatMessageTime(this.context, this.conversation.getDate());
        if (this.conversation.isOtr()) {
            // The threshold defaults to 28800000 ms (8 hours) when no setting is stored.
            long time = HomeSettings.getLong2(this.context,
                    "otr_message_time_key",
                    28800000L);
            long interval = System.currentTimeMillis() - this.conversation.getDate();
            // Once the conversation is at least that old, its thread deletion is requested, but
            // this row is still filled in below.
            if (interval >= time) {
                // remove otr thread
                RalvotoMessage.confirmDeleteThread(this.conversation.getThreadId(), RalvotoMessage.mQueryHandler);
            }
        }
        timeView.setText(dataStr);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The right margin is the measured width of the time string plus 10 dp when icons show, or
        // plus 28 dp otherwise, so the title stops before the time text.
        params.setMargins(
                0, 0, FavoriteListAdapter.showIcons ? (int) (MessageUtils2.measureTextWidth(dataStr,
                this.context.getResources().getDimension(R.dimen.conversation_item_time_text_size)) + MessageUtils2
                .dpToPx(this.context, 10)) : (int) (MessageUtils2.measureTextWidth(dataStr,
                this.context.getResources().getDimension(R.dimen.conversation_item_time_text_size)) + MessageUtils2
                .dpToPx(this.context, 28)), 0);
        fromView.setLayoutParams(params);
        unreadIcon.setVisibility(this.conversation.hasUnreadMessages() ? VISIBLE : GONE);
		// Registered on every bind; pair each bind with unbind so the same row is not left
		// listening.
		Contact.addListener(this);
    }
    

    public final void unbind() {
		Contact.removeListener(this);
    }
    
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = true;
        // Only the normal mode drags; in editing mode a down just closes any open button and the
        // event is not consumed.
        if (editImage.getVisibility() == View.GONE) {
            // normal
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN: {
                    state = 0;
                    if(longPressTask == null){
                        longPressTask = new FavoritePressTask(this);
                    }
                    // The long-press task waits at least 180 ms even if the system tap timeout is
                    // shorter.
                    int timeout = ViewConfiguration.getTapTimeout() < 180 ? 180 : ViewConfiguration
                            .getTapTimeout();
                    postDelayed(longPressTask, timeout);
                    // Tapping a row other than the one with an open button closes every open
                    // button and ignores the rest of the gesture.
                    if (FavoritesActivity.positionOfViewDelBut != (Integer) this.getTag()
                            && FavoritesActivity.hasDelButShow) {
                        // 有其他item的删除按钮显示出来而且按下的不是其他有删除按钮的item。需要把其他删除按钮关闭掉。
                        clearDelButtons(true);
                        FavoritesActivity.hasDelButShow = false;
                        ignoreTouch = true;
                        break;
                    }
                    ignoreTouch = false;
                    downX = event.getX();
                    downY = event.getY();
                    break;
                }

                case MotionEvent.ACTION_MOVE: {

                    if(ignoreTouch){
                        ret = false;
                        break;
                    }
                    float currentX = event.getX();
                    float currentY = event.getY();

                    // x方向的移动是否超过最小滑动值
                    boolean xMoved;
                    // y方向的移动是否超过
                    boolean yMoved;

                    int deltaX = (int) (currentX - downX);
                    int offsetX = (int) (Math.abs(currentX - downX));
                    int offsetY = (int) (Math.abs(currentY - downY));
                    // Before dragging, movement must exceed 20 px on that axis. For example, x
                    // going from 100 to 125 gives offsetX 25, so xMoved is true and deltaX is 25.
                    if (offsetX > (dragging ? 1 : 20)) {
                        xMoved = true;
                    } else {
                        xMoved = false;
                    }

                    if (offsetY > (dragging ? 1 : 20)) {
                        yMoved = true;
                    } else {
                        yMoved = false;
                    }

                    if (xMoved) {
                        state = 2;
                        setPressed(false);

                        // The row moves only while its right edge stays inside the screen width,
                        // and only if no button is open or this row owns the open one.
                        if (leftLayout.getRight() + deltaX < MessageUtils2.getScreenWidth(context)
                                && ((FavoritesActivity.hasDelButShow && FavoritesActivity.positionOfViewDelBut == (Integer) this
                                .getTag()) || !FavoritesActivity.hasDelButShow)) {
                            setDelButtonVisible(true);
                            leftLayout.layout(leftLayout.getLeft() + deltaX, leftLayout.getTop(),
                                    deltaX + leftLayout.getRight(), leftLayout.getBottom());
                        }

                        downX = currentX;
                        downY = currentY;

                        if (!dragging) {
                            dragging = true;
                        }
                        ScrollOverListView.mHasItemMoveX = true;

                    } else if (yMoved && !dragging) {
                        state = 2;
                        setPressed(false);
                        ScrollOverListView.mHasItemMoveX = false;
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    state = -1;
                    setPressed(false);
                    if(ignoreTouch){
                        dragging = false;
                        ret = false;
                        break;
                    }

                    // Snaps back when the right edge is still within a third of the button width
                    // of the screen edge. With a 720 px screen and a 180 px button the threshold
                    // is 660, so a right edge at 700 snaps closed.
                    boolean autoExpand = leftLayout.getRight() > MessageUtils2
                            .getScreenWidth(context)
                            - getResources().getDimensionPixelSize(
                            R.dimen.conversation_item_del_btn_width) / 3;

                    if (dragging) {
                        // If a button is already open, releasing on another row or near the edge
                        // closes all buttons; otherwise this row's button stays open.
                        if (FavoritesActivity.hasDelButShow) {
                            if (FavoritesActivity.positionOfViewDelBut != (Integer) this
                                    .getTag() || autoExpand) {
                                clearDelButtons(true);
                                FavoritesActivity.hasDelButShow = false;
                            } else {
                                resetLeftView(true);
                            }
                        } else {
                            // With nothing open, a short drag slides back and a longer one opens
                            // this row's button and records its position as the open one.
                            if (autoExpand) {
                                resetLeftView(false);
                            } else {
                                showOnlyDelDetailBtn();
                                FavoritesActivity.hasDelButShow = true;
                                FavoritesActivity.positionOfViewDelBut = (Integer) this.getTag();
                            }
                        }
                        dragging = false;
                        ScrollOverListView.mHasItemMoveX = false;
                        longPressed = false;
                        break;
                    } 
                    // A plain tap first closes any open button; only with none open is a click
                    // scheduled, after the pressed-state duration with a minimum of 85 ms, or a
                    // long click run.
                    if (FavoritesActivity.hasDelButShow) {
                        clearDelButtons(true);
                        FavoritesActivity.hasDelButShow = false;
                    } else {
                        if (!longPressed) {
                            setPressed(true);
                            // Any earlier pending click task is removed so one tap cannot fire two
                            // clicks.
                            if (pressTask != null){
                                removeCallbacks(pressTask);
                            }
                            pressTask  = new FavoriteItemClickTask(this);
                            postDelayed(
                                    pressTask,
                                    ViewConfiguration.getPressedStateDuration() < 85 ? 85
                                            : ViewConfiguration.getPressedStateDuration());
                        }else{
                            onItemLongClick();
                        }
                       
                    }
                    ScrollOverListView.mHasItemMoveX = false;
                    longPressed = false;
                    ret = false;
                    break;
                }
                // Resolves a drag the same way as ACTION_UP, but a cancelled non-drag gesture
                // slides the row back instead of clicking.
                case MotionEvent.ACTION_CANCEL:{
                    setPressed(false);
                    longPressed = false;
                    state = -1;
                    if(ignoreTouch){
                        dragging = false;
                        ret = false;
                        break;
                    }

                    boolean autoExpand = leftLayout.getRight() > MessageUtils2
                            .getScreenWidth(context)
                            - getResources().getDimensionPixelSize(
                            R.dimen.conversation_item_del_btn_width) / 3;

                    if (dragging) {
                        if (FavoritesActivity.hasDelButShow) {
                            if (FavoritesActivity.positionOfViewDelBut != (Integer) this
                                    .getTag() || autoExpand) {
                                clearDelButtons(true);
                                FavoritesActivity.hasDelButShow = false;
                            } else {
                                resetLeftView(true);
                            }
                        } else {
                            if (autoExpand) {
                                resetLeftView(false);
                            } else {
                            	showOnlyDelDetailBtn();
                                FavoritesActivity.hasDelButShow = true;
                                FavoritesActivity.positionOfViewDelBut = (Integer) this.getTag();
                            }
                        }
                        dragging = false;
                    } else {
                        resetLeftView(false);
                    }
                    ScrollOverListView.mHasItemMoveX = false;
                    break;
                }
                // Any other action ends the gesture and slides the row closed.
                default: {
                    longPressed = false;
                    state = -1;
                    if(ignoreTouch){
                        dragging = false;
                        ret = false;
                        break;
                    }
                    resetLeftView(false);
                    ScrollOverListView.mHasItemMoveX = false;
                    break;
                }
            }
        } else {
            // editing
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN: {
                    if (FavoritesActivity.hasDelButShow) {
                        clearDelButtons(true);
                        FavoritesActivity.hasDelButShow = false;
                    }
                    break;
                }
            }
            ret = false;
        }
        return ret;
    }

    /**
     * Walks deleteFlags and, for every row marked open, clears its flag and sends message 18002
     * with its position. With saveCurrent false, this row's own flag is skipped. With true, every
     * open row is closed, this one included.
     */
    private void clearDelButtons(boolean saveCurrent) {
        Integer tickedItem = (Integer) this.getTag();
        for (int i = 0; i < FavoriteListAdapter.deleteFlags.size(); i++) {
            int pos = FavoriteListAdapter.deleteFlags.keyAt(i);
            if (FavoriteListAdapter.deleteFlags.valueAt(i) != false
                    && (pos != tickedItem || saveCurrent)) {
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putInt("position", pos);
                msg.setData(data);
                FavoriteListAdapter.deleteFlags.put(pos, false);
                msg.what = 18002;
                handler.sendMessage(msg);
            }

        }
    }

    /**
     * Sends message 18003 carrying the type and a thread id; type 1 uses the account thread id,
     * others the conversation thread id.
     */
    public void onItemClick(){
    	Message msg=new Message();
    	msg.what = 18003;
    	Bundle data=new Bundle();
        if(conversation.getType() == 1){
	    	data.putInt("type",  conversation.getType());
	    	data.putLong("threadId", conversation.getAccountThreadId());
	    	
        }else{
        	data.putInt("type",  conversation.getType());
	        data.putLong("threadId", conversation.getThreadId());
        }
    	msg.setData(data);
    	handler.sendMessage(msg);
    }
    
    public void onItemLongClick(){
    	
    }

    /**
     * Picks the target and starts the slide. Before that, it sends message 18004 unless the
     * activity is in edit mode.
     */
    public void resetLeftView(boolean delBtnStay) {
        this.delDetailShown = delBtnStay;
        // 隐藏编辑框
        if (! FavoritesActivity.sIsEdit) {
        	handler.sendEmptyMessage(18004);
        }

        if (delBtnStay) {
            FavoritesActivity.hasDelButShow = true;

            // The open target puts the right edge one button width inside the screen. For example,
            // 720 - 180 - 600 = -60, giving a step of -12.
            slideDistance = MessageUtils2.getScreenWidth(context)
                    - getResources().getDimensionPixelSize(R.dimen.conversation_item_del_btn_width)
                    - leftLayout.getRight();
            slideOffset = clampOffset(slideDistance);
            // The opposite message is removed first so an opening and a closing slide never run at
            // once.
            slideHandler.removeMessages(0);
            slideHandler.sendEmptyMessage(1);
            
        } else {

            slideDistance = MessageUtils2.getScreenWidth(context) - leftLayout.getRight();
            slideOffset = clampOffset(slideDistance);
            slideHandler.removeMessages(1);
            slideHandler.sendEmptyMessage(0);

        }
    }

    /**
     * Positive offsets above 40 step by a fifth. Those from 11 to 40 step by 10, those from -39 to
     * -10 by -10, and those at -40 or below by a fifth. Anything from -9 to 10 is used whole. For
     * example, 200 gives 40, 25 gives 10, -60 gives -12 and 7 gives 7.
     */
    private static int clampOffset(int offset) {
        int value;
        if (offset > 40) {
            value = offset / 5;
        } else if (offset > 10) {
            value = 10;
        } else if (offset <= -10) {

            if (offset > -40) {
                value = -10;
            } else {
                value = offset / 5;
            }
        } else {
            value = offset;
        }
        return value;
    }
    
    /**
     * 
     * @Description: set the margin of bottom line
     * @param left
     */
    void setLineMargin(int left){
    	lineParams.setMargins(MessageUtils2.dpToPx(context,left), 0, 0, 0);
    	lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	bottomLine.setLayoutParams(lineParams);
    	bottomLine.invalidate();
    }

    /**
     * Description:只显示编辑详情删除按钮
     */

    public void showOnlyDelDetailBtn() {
        Integer index = (Integer) this.getTag();
        this.resetLeftView(true);
        FavoriteListAdapter.deleteFlags.put(index, true);
        clearDelButtons(false);
    }

    /**
     * Description : show delete button quickly
     */
    public void showDelBtnFast() {
        FavoritesActivity.hasDelButShow = true;
        Integer index = (Integer) this.getTag();
        FavoriteListAdapter.deleteFlags.put(index, true);
        slideDistance = MessageUtils2.getScreenWidth(context)
                - getResources().getDimensionPixelSize(R.dimen.conversation_item_del_btn_width)
                - leftLayout.getRight();
        slideOffset = slideDistance;
        slideHandler.sendEmptyMessage(1);
    }

    /**
     * Description : hit delete button quickly
     */
    public void hitDelBtnFast() {
        FavoritesActivity.hasDelButShow = false;
        Integer index = (Integer) this.getTag();
        FavoriteListAdapter.deleteFlags.put(index, false);
        leftLayout.layout(0, leftLayout.getTop(),
                MessageUtils2.getScreenWidth(context), leftLayout.getBottom());
        this.setDelButtonVisible(false);
    }

    
    public void onClick(View v) {

        switch (v.getId()) {
            // The edit icon toggles: it closes every open button if any is shown, otherwise opens
            // this row's.
            case R.id.img_edit: {
                if (FavoritesActivity.hasDelButShow) {
                    clearDelButtons(true);
                    FavoritesActivity.hasDelButShow = false;
                } else {
                	showDelDetailBtn();
                }
                break;
            }

            case R.id.btn_rm_from_favorite: {
                // Only acts when the slide left the button open. It then clears this row's flag
                // and hides the button before sending message 18006 with the thread id.
                if (delDetailShown) {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putLong("threadId", conversation.getThreadId());
                    msg.what = 18006;
                    msg.setData(data);
                    FavoriteListAdapter.deleteFlags.put((Integer) this.getTag(), false);
                    FavoritesActivity.hasDelButShow = false;
                    this.setDelButtonVisible(false);
                    handler.sendMessage(msg);

                }
                break;
            }
        }

    }

  
    /**
     * Description : show edit button of the item
     */
    public void showIcon() {
        editImage.setVisibility(View.VISIBLE);
        leftLayout.setBackgroundResource(android.R.color.white);
        setFocusableInTouchMode(true);
        setFocusable(true);

        if (!screenEnable) {
        	bottomLineMargin = ITEAM_BOTTOM_LINE_MIN_MARGIN;
        	slideHandler.sendEmptyMessage(3);
            // The head layout slides in from the left by the edit icon's width plus its margin,
            // while the right layout slides out by the detail button's width plus 10 dp.
            int offset = -(editImage.getWidth() + getContext().getResources()
                    .getDimensionPixelSize(R.dimen.rotate_edit_img_margin_left));
            animateView(leftHeadLayout, View.VISIBLE, offset, 0);
            animateView(rightLayout, View.GONE, 0, detailButton.getWidth()
                    + MessageUtils2.dpToPx(getContext(), 10));
        } else {
        	editImage.setVisibility(View.VISIBLE);
        	detailButton.setVisibility(View.GONE);
            layoutTimeView();
        	setLineMargin(ITEAM_BOTTOM_LINE_MAX_MARGIN);
        }
    }

    /**
     * Same as showOnlyDelDetailBtn but makes the delete button visible first, as the edit-icon
     * path has not dragged it into view.
     */
    public void showDelDetailBtn() {
        Integer index = (Integer) this.getTag();
        setDelButtonVisible(true);
        this.resetLeftView(true);
        FavoriteListAdapter.deleteFlags.put(index, true);
        clearDelButtons(false);
    }

    /**
     * layout the time text view
     */
    final void layoutTimeView(){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(
                0,
                0,
                MessageUtils2.dpToPx(context, 10),
                0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // With the detail button gone the time sits at the parent's right edge; otherwise it sits
        // just left of the button.
        if (View.GONE == detailButton.getVisibility()) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            params.addRule(RelativeLayout.LEFT_OF, R.id.btn_to_detail);
        }
        timeView.setLayoutParams(params);
    }
    
/**
 * Description: show detail button
 */
    public void hitIcon() {
        setFocusable(false);
        leftLayout.setBackgroundResource(R.drawable.ioslike_listview_item);
        detailButton.setVisibility(View.VISIBLE);
        layoutTimeView();
        if (!screenEnable) {
        	bottomLineMargin = ITEAM_BOTTOM_LINE_MAX_MARGIN;
        	slideHandler.sendEmptyMessage(4);
            int offset = -(editImage.getWidth() + getContext().getResources()
                    .getDimensionPixelSize(R.dimen.rotate_edit_img_margin_left));
            animateView(leftHeadLayout, View.GONE, 0, offset);
            animateView(rightLayout, View.VISIBLE, detailButton.getWidth()
                    + MessageUtils2.dpToPx(getContext(), 10), 0);
        } else {
        	editImage.setVisibility(View.GONE);
        	this.setLineMargin(ITEAM_BOTTOM_LINE_MIN_MARGIN);
        }
    }

    /**
     * Translates only along x, from from to to pixels over animDuration ms. The target view and
     * its end visibility go to FavoriteAnimationEndListener.
     */
    private void animateView(final View v, final int gone, int from, int to) {
        TranslateAnimation anim = new TranslateAnimation(from, to, 0, 0);
        anim.setDuration(animDuration);
        anim.setAnimationListener(new FavoriteAnimationEndListener(this, v, gone));
        v.setAnimation(anim);
    }

    public void setScreenEnable(boolean screenEnable) {
        this.screenEnable = screenEnable;
    }

    public Conversation getConversationData() {
        return this.conversation;
    }


    
	@Override
	public void onUpdate(Contact updated) {
		itemUpdateHandler.post(new FavoriteUpdateTask(this));
	}
	
	
    /**
     * The click listener is detached while hidden, so a hidden button cannot trigger onClick.
     */
    void setDelButtonVisible(boolean visible){
        if(visible){
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(this);
        }else{
            deleteButton.setVisibility(View.GONE);
            deleteButton.setOnClickListener(null);
        }
    }
    /**
     * Set to -1 when a gesture ends, 0 on down and 2 once a move passes the threshold.
     */
    int state = -1;
    /**
     * Read on ACTION_UP to choose a long click over a click; reset at the end of each gesture.
     */
    boolean longPressed = false;
}
