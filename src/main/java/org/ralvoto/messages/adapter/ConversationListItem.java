/*
 * Renders one row of the conversation list and turns a horizontal swipe on it into a reveal of the
 * delete and favorite buttons behind the row. bind fills the row from a Conversation and registers
 * it for contact updates, and unbind removes that registration. onTouchEvent drags leftLayout by
 * hand with layout(). On release it calls resetLeftView, which animates the row open or shut
 * through animHandler. Rows share which one is open through static state:
 * RalvotoMessage.hasDelButShow and positionOfViewDelBut,
 * ConversationCursorAdapter.checkedPositions keyed by the Integer position each row carries as its
 * tag, and ScrollOverListView.mHasItemMoveX.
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
import mobi.ralvoto.dialog.DialogUtil;
import mobi.ralvoto.emoji.EmojiManager;
import org.ralvoto.messages.RalvotoMessage;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.account.AccCountClearer;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.voice.Contact;
import org.ralvoto.messages.voice.Conversation;
import org.ralvoto.messages.voice.ConversationListener;
import org.ralvoto.messages.widget.ScrollOverListView;
import org.ralvoto.messages7.R;

/**
 * This class manages the view for given conversation.
 */
public class ConversationListItem extends RelativeLayout implements View.OnClickListener, ConversationListener {

    /**
     * Last touch position. ACTION_MOVE resets both after every horizontal step, so each offset it
     * computes is the increment since the previous event, not since ACTION_DOWN.
     */
    private float downX = 0;

    private float downY = 0;
    //是否移动
    private boolean moved;

    /**
     * Arrow drawable built once in initResources and set as the detail icon's background in
     * onFinishInflate.
     */
    private BitmapDrawable itemBackground;

    /**是否显示删除按钮
     */
    private boolean delButtonsShown;

    /**布局*/
    RelativeLayout leftLayout=null,rightLayout=null;

    /**会话对象名称*/
    TextView fromView;

    /**
     * Visible only when bind finds the conversation unread, otherwise GONE.
     */
    private View unreadIcon;

    private TextView contentView;

    private TextView timeView;

    /**编辑按钮*/
    ImageView editIcon;

    /**详情点击按钮*/
    ImageView detailIcon = null;

    /**删除按钮*/
    private Button delButton;

    /**
     * Second revealed button; setDelButtonsVisible keeps it GONE for group conversations.
     */
    private Button favoriteButton;

    /*删除按钮栏长度*/
    int delBtnWidth = 0;

    /**
     * 位移
     */
    private int offset = 0;
    /**
     * 动画位移
     */
    int animOffset = 0;

    /**
     * Pixel text size used only to measure the time string when bind computes the name's right
     * margin.
     */
    private float timeTextSize;

    private int leftMargin;

    /**
     * Raw pixel slop, not the system value. ACTION_MOVE doubles it to 20 px before the first drag
     * step and drops to 1 px once moved is set.
     */
    private final int touchSlop = 10;

    private static int animDuration = 300; //layout animation duration in ms.

    private View bottomLine;
    /**
     * Created once in onFinishInflate and reused by every setLineMargin call, which only changes
     * its left margin and bottom rule.
     */
    private RelativeLayout.LayoutParams bottomLineParams;

    /**是否可以点击*/
    private boolean blockTouch = false;

    /**屏幕是否可用*/
    private boolean screenEnabled = false;

    /**item 的移动目标*/
    int animTarget = 30;

    /**
     * Set by bind; onItemClick, onClick, updateFromView and setDelButtonsVisible dereference it,
     * so they need bind to have run first.
     */
    Conversation conversation;

    /**
     * Receives the row's outgoing message codes 10002, 10003, 1004 and 1007. It is supplied by
     * bind, so hideOtherDelButtons, resetLeftView and onItemClick need bind first.
     */
    private Handler handler;
    public static final int CONVERSATION_TEXT_LENGTH_LIMIT = 100;
    /**
     * Used by onUpdate to defer the row refresh instead of touching views inside the contact
     * callback.
     */
    private final ConversationItemHandler postHandler = new ConversationItemHandler(this);
    /**
     * Sent 0 after a close request and 1 after an open request (resetLeftView, showDelBtnFast),
     * and 3 or 4 from showIcon and hitIcon, each after animOffset or animTarget has been set.
     */
    private final ConversationItemHandler animHandler = new SlideHandler2(this, this);
    /**布局*/

    LinearLayout leftHeadLayout;

    final Context context;

    /**长按检测*/
    private Runnable pressRunnable;

    /**按下状态复位*/
    private Runnable pressedRunnable;

    /**触摸状态：0 按下，2 滑动，-1 静止*/
    int touchState = -1;

    /**是否已长按*/
    boolean longPressed = false;

    /**
     * All three constructors call initResources, so the arrow drawable and delBtnWidth exist
     * before onFinishInflate and the first touch.
     */
    public ConversationListItem(final Context context){
        super(context);
        this.context = context;
        initResources();
    }

    public ConversationListItem(final Context context, final AttributeSet attr){
        super(context, attr);
        this.context = context;
        initResources();
    }

    public ConversationListItem(final Context context, final AttributeSet attr, final int defStyle){
        super(context, attr, defStyle);
        this.context = context;
        initResources();
    }

    void initResources() {
        itemBackground = IconDrawables.createTitleArrowDrawable(this.context);
        // The revealed width covers both buttons: twice the per-button dimension plus 1 dp. For
        // example, 90 px buttons at density 2 give 182 px. resetLeftView and showDelBtnFast open
        // the row by that many pixels.
        delBtnWidth = getResources().getDimensionPixelSize(R.dimen.conversation_item_del_btn_width) * 2 + MessageUtils2.dpToPx(context, 1f);
    }

    @Override
    protected void onFinishInflate(){
        // Every view field used later is resolved here, so the row must be inflated from a layout
        // before bind or any touch reaches it.
        super.onFinishInflate();
        fromView = (TextView) findViewById(R.id.from);

        rightLayout = (RelativeLayout) findViewById(R.id.converlistitem_right_layout);
        detailIcon = (ImageView) rightLayout.findViewById(R.id.btn_to_detail);
        detailIcon.setBackgroundDrawable(itemBackground);

        unreadIcon  = findViewById(R.id.unread_icon);
        contentView = (TextView) findViewById(R.id.msg_content);
        timeView    = (TextView) findViewById(R.id.msg_time);
        editIcon = (ImageView) findViewById(R.id.img_edit);
        editIcon.setOnClickListener(this);

        delButton = (Button) findViewById(R.id.btn_del_detail);
        favoriteButton = (Button) findViewById(R.id.btn_add_to_favorite);
        delButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        leftLayout = (RelativeLayout) findViewById(R.id.layout_left);
        leftHeadLayout = (LinearLayout) findViewById(R.id.layout_left_head);
        bottomLine = findViewById(R.id.iteam_bottom_line);
        // Full-width, 1 dp tall params for the divider. setLineMargin later adds the left margin
        // and bottom alignment.
        bottomLineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                MessageUtils2.dpToPx(context, 1f));
        fromView.getPaint().setFakeBoldText(true);
        timeTextSize = context.getResources().getDimension(R.dimen.conversation_item_time_text_size);
        leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.msg_form_left_margin);
    }

    /**
     * Fills every view from the conversation and registers the row as a contact listener; the
     * matching unbind removes it.
     */
    public final void bind(final Context context, final Conversation conversation, Handler handler) {

        this.handler = handler;

        this.conversation = conversation;

        // Type 1 rows are titled with the account name and their delete button gets the exit
        // label. Every other type shows the formatted recipient names and the delete label.
        if(this.conversation.getType() == 1){
            fromView.setText(this.context.getString(R.string.em_acc_list_title, this.conversation.getAccountName()));
            delButton.setText(R.string.em_gc_action_exit);
        }else {
            //普通聊天
            fromView.setText(Conversation.formatRecipientNames(this.conversation.getRecipients().toDisplayString(this.context, ", ")));
            delButton.setText(R.string.em_delete);
        }

        // The cleaned snippet is cut to CONVERSATION_TEXT_LENGTH_LIMIT characters, so a
        // 250-character snippet shows its first 100. Emoji spans are inserted afterwards, on the
        // cut text.
        String snippet = MessageUtils.removeEmojiSpreadLink(this.conversation.getSnippet());
        final int length = snippet.length();
        contentView.setText(length > CONVERSATION_TEXT_LENGTH_LIMIT ? snippet.substring(0, CONVERSATION_TEXT_LENGTH_LIMIT) : snippet);
        if (conversation.hasEmoji()) {
            EmojiManager.getInstance().insertEmojiSpans(contentView);
        }

        String time = MessageUtils2.formatMessageTime(this.context, this.conversation.getDate());
        timeView.setText(time);
        RelativeLayout.LayoutParams fromViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Reserves room right of the name for the time: the measured time width plus 10 dp in
        // delete mode or 28 dp otherwise, and 0 when no time string exists. For example, a 60 px
        // time at density 2 gives 80 px or 116 px.
        int rightMargin = time != null ? (ConversationCursorAdapter.deleteMode ? 
                (int)(MessageUtils2.measureTextWidth(time, timeTextSize) + MessageUtils2.dpToPx(this.context, 10f))
                : (int)(MessageUtils2.measureTextWidth(time, timeTextSize) + MessageUtils2.dpToPx(this.context, 28f))
                ) : 0;
        
        fromViewParams.setMargins(leftMargin, 0, rightMargin, 0);
        fromView.setLayoutParams(fromViewParams);
        unreadIcon.setVisibility(this.conversation.isUnread() ? View.VISIBLE : View.GONE);
        Contact.addListener(this);
    }

    public final void unbind() {
        Contact.removeListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Swipe handling runs only while the edit icon is GONE. Once showIcon makes it visible,
        // the else branch only closes open buttons on ACTION_DOWN and returns false.
        if(editIcon.getVisibility() == View.GONE) {
            switch(event.getAction()){
                /** 手指落下*/
                case MotionEvent.ACTION_DOWN:
                    touchState = 0;
                    if (pressRunnable == null) {
                        pressRunnable = new LongPressRunnable(this);
                    }
                    // The long-press check fires after the system tap timeout, but never sooner
                    // than 180 ms. For example, a 100 ms timeout is raised to 180.
                    int dt = ViewConfiguration.getTapTimeout()<180 ? 180 : ViewConfiguration.getTapTimeout();
                    postDelayed(pressRunnable, dt);
                    // If another row has its buttons open, this touch only closes them. blockTouch
                    // then makes MOVE, UP and CANCEL of the same gesture return early without
                    // dragging.
                    if(RalvotoMessage.positionOfViewDelBut != (Integer) this.getTag() && RalvotoMessage.hasDelButShow ){
                        //删除中  并且当前item中没有删除按钮
                        hideOtherDelButtons(true);
                        RalvotoMessage.hasDelButShow = false;
                        blockTouch = true;
                        return true;
                    }

                    blockTouch = false;
                    downX = event.getX();
                    downY = event.getY();
                    break;

                /**手指抬起*/
                case MotionEvent.ACTION_UP:
                    touchState = -1;
                    setPressed(false);

                    //非删除按钮操作  返回原状态
                    if(blockTouch){
                        moved = false;
                        return false;
                    }

                    // Snap-back test: the row shuts when its right edge stays within a third of
                    // one button width of the screen edge. With 90 px buttons on a 720 px screen,
                    // a right edge above 690 snaps back, and 690 or less opens.
                    boolean canBack = leftLayout.getRight() > MessageUtils2.getScreenWidth(context) - getResources().getDimensionPixelSize(R.dimen.conversation_item_del_btn_width) / 3;

                    // After a drag with buttons open, this row stays open only if it already owned
                    // them and was dragged past the threshold; any other case closes every row.
                    // With nothing open, a short drag snaps back and a longer one opens this row
                    // and records its position as the owner.
                    if(moved){
                        if(RalvotoMessage.hasDelButShow){
                            //删除中。。
                            if(RalvotoMessage.positionOfViewDelBut == (Integer) this.getTag() && !canBack){
                                //当前item 可以删除
                                resetLeftView(true);
                            }else{
                                // 当前item 不能删除 或者  当前item 需要恢复原状
                                hideOtherDelButtons(true);
                                RalvotoMessage.hasDelButShow = false;
                            }
                        }else{
                            if(canBack){
                                //恢复原状
                                resetLeftView(false);
                            }else{
                                // 正常删除
                                showOnlyDelDetailBtn();
                                RalvotoMessage.hasDelButShow = true;
                                RalvotoMessage.positionOfViewDelBut = (Integer) this.getTag();
                            }
                        }

                        // Clears the drag state and the shared horizontal-move flag before
                        // returning true.
                        moved = false;
                        ScrollOverListView.mHasItemMoveX = false;
                        longPressed = false;
                        break;
                    }
                    // 手指没有滑动过，此时手指抬起，有删除按钮则隐藏全部删除按钮
                    if(RalvotoMessage.hasDelButShow){
                        // A tap while any buttons are open only closes them instead of acting on
                        // the row.
                        hideOtherDelButtons(true);
                        RalvotoMessage.hasDelButShow = false;
                    } else if (!longPressed) {
                        // A tap without a long press shows the pressed state and posts
                        // PressResetRunnable after the pressed-state duration, at least 85 ms. Any
                        // earlier pending reset is removed first, so only one is queued.
                        setPressed(true);
                        if (pressedRunnable != null) {
                            removeCallbacks(pressedRunnable);
                        }
                        pressedRunnable = new PressResetRunnable(this);
                        int dp = ViewConfiguration.getPressedStateDuration()<85 ? 85 : ViewConfiguration.getPressedStateDuration();
                        postDelayed(pressedRunnable, dp);
                    }
                    else {
                        // onItemLongClick has an empty body in this class.
                        onItemLongClick();
                    }

                    ScrollOverListView.mHasItemMoveX = false;
                    longPressed = false;
                    // UP returns false after a tap but true after a drag, which breaks out to the
                    // final return.
                    return false;
                /** 触摸取消*/
                case MotionEvent.ACTION_CANCEL:
                    // CANCEL resolves a drag the same way UP does, but a cancel with no drag shuts
                    // the row instead of counting as a tap.
                    setPressed(false);
                    longPressed = false;

                    touchState = -1;

                    //非删除按钮操作  返回原状态
                    if(blockTouch){
                        moved = false;
                        return false;
                    }

                    boolean canBack_ACTION_CANCEL = leftLayout.getRight() > MessageUtils2.getScreenWidth(context) -
                            getResources().getDimensionPixelSize(R.dimen.conversation_item_del_btn_width) / 3;

                    if(moved){
                        if(RalvotoMessage.hasDelButShow){
                            //删除中。。
                            if(RalvotoMessage.positionOfViewDelBut == (Integer) this.getTag() && !canBack_ACTION_CANCEL){
                                //当前item 可以删除
                                resetLeftView(true);
                            }else{
                                // 当前item 不能删除 或者  当前item 需要恢复原状
                                hideOtherDelButtons(true);
                                RalvotoMessage.hasDelButShow = false;
                            }
                        }else{
                            if(canBack_ACTION_CANCEL){
                                //恢复原状
                                resetLeftView(false);
                            }else{
                                // 正常删除
                                showOnlyDelDetailBtn();
                                RalvotoMessage.hasDelButShow = true;
                                RalvotoMessage.positionOfViewDelBut = (Integer) this.getTag();
                            }
                        }

                        moved = false;
                    } else {
                        resetLeftView(false);
                    }

                    ScrollOverListView.mHasItemMoveX = false;
                    break;

                /**手指移动*/
                case MotionEvent.ACTION_MOVE:
                    if(blockTouch){
                        return false;
                    }

                    float x = event.getX();
                    float y = event.getY();

                    /*解决左右移动目标误操作*/
                    int offX = (int) (x - downX);
                    int absOffX = (int) Math.abs(x - downX);
                    int absOffY = (int) Math.abs(y - downY);

                    // Before the first drag step the finger must move more than 20 px (twice
                    // touchSlop) on an axis; once moved is set, any change above 1 px counts. For
                    // example, from downX 100 to x 75 gives offX -25, which is above 20, so the
                    // row starts following.
                    boolean xChanged = absOffX > (moved?1:touchSlop * 2);
                    boolean yChanged = absOffY > (moved?1:touchSlop * 2);
                    if (xChanged) {
                        touchState = 2;
                        setPressed(false);

                        // 允许移动的方向至少有一个没有删除按钮
                        if((leftLayout.getRight() + offX < MessageUtils2.getScreenWidth(context)) &&
                                (!RalvotoMessage.hasDelButShow || RalvotoMessage.positionOfViewDelBut == (Integer) this.getTag())){

                            // Reached only when the shifted right edge stays left of the screen
                            // width, so the row can't be dragged right past its shut position, and
                            // only when no other row owns open buttons.
                            setDelButtonsVisible(true);

                            // Both edges shift by offX, keeping the width. For example, left 0 and
                            // right 720 with offX -25 give -25..695.
                            final int left = leftLayout.getLeft() + offX;
                            final int right = offX + leftLayout.getRight();
                            leftLayout.layout(left, leftLayout.getTop(), right, leftLayout.getBottom());

                        }

                        // Resetting the anchor keeps the next offX incremental.
                        downX = x;
                        downY = y;

                        if(!moved){
                            moved = true;
                        }
                        ScrollOverListView.mHasItemMoveX = true;
                    } else if (yChanged && !moved) {
                        // Vertical motion before any horizontal drag cancels the press and clears
                        // the horizontal-move flag without moving the row.
                        touchState = 2;
                        setPressed(false);
                        ScrollOverListView.mHasItemMoveX = false;
                    }
                    break;

                default:
                    // Any other action shuts the row unless the gesture is blocked.
                    longPressed = false;
                    touchState = -1;
                    if(blockTouch){
                        moved = false;
                        return false;
                    }
                    resetLeftView(false);
                    ScrollOverListView.mHasItemMoveX = false;
                    break;
            }
            // Every swipe event not returned early is consumed, so the row keeps receiving the
            // rest of the gesture.
            return true;
        }
        else
        {
            switch(event.getAction()){
                /** 手指落下*/
                case MotionEvent.ACTION_DOWN:

                    if(RalvotoMessage.hasDelButShow){
                        hideOtherDelButtons(true);
                        RalvotoMessage.hasDelButShow = false;
                    }
                    break;
            }
        }
        return false;
    }

    // 隐藏其他项的删除按钮，isAnimate为true时当前项的删除按钮也一并隐藏
    void hideOtherDelButtons(boolean isAnimate){
        // Walks checkedPositions and, for every entry still true, clears it and posts code 10002
        // with that position. With isAnimate false the row's own position is skipped, so the
        // caller stays open. The tag must hold an Integer.
        Integer key = (Integer) this.getTag();
        for( int i=0; i<ConversationCursorAdapter.checkedPositions.size(); i++){
            Integer position = ConversationCursorAdapter.checkedPositions.keyAt(i);
            if(ConversationCursorAdapter.checkedPositions.valueAt(i)
                    && ( position.intValue() != key.intValue() || isAnimate  ) ){
                Message handlerMsg = new Message();
                Bundle bd = new Bundle();
                bd.putInt("position", position);
                handlerMsg.setData(bd);
                ConversationCursorAdapter.checkedPositions.put(position, false);
                handlerMsg.what = 10002;
                this.handler.sendMessage(handlerMsg);
            }
        }
    }

    public void onItemClick(){

        // Non-type-1 conversations with an invalid recipient on a device without SMS capability
        // get an explanatory dialog. All others post code 10003 with the type and thread id,
        // taking the account thread id for type 1.
        if(conversation.getType() != 1
                && Conversation.hasInvalidRecipient(conversation.getRecipients().getAddressArray()) && !MessageUtils2.hasSmsCapability(context)) {
            // 无效号码的dialog提示
            DialogUtil.showDialog(context, context.getString(R.string.em_item_dialog_title), context.getString(R.string.em_item_dialog_content));
        }else{
            Message msg = new Message();
            msg.what = 10003;
            Bundle data = new Bundle();
            if(conversation.getType() == 1) {
                data.putInt("type", conversation.getType());
                data.putLong("threadId",conversation.getAccountThreadId());
            }else {
                data.putInt("type", conversation.getType());
                data.putLong("threadId",conversation.getThreadId());
            }
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    public void onItemLongClick() {
    }

    /**滑动条目：true 显示删除按钮，false 恢复原状*/
    public void resetLeftView(boolean isAnimSlipped){
        // The distance runs from leftLayout's current right edge to the target: screen width minus
        // delBtnWidth to open, or screen width to shut. It is clamped into animOffset, and the
        // opposite slide message is removed first so an open and a close are not both queued.
        delButtonsShown = isAnimSlipped;

        // Code 1004 is posted only when RalvotoMessage.sIsEdit is false.
        if(!RalvotoMessage.sIsEdit){
            handler.sendEmptyMessage(1004);
        }

        if( isAnimSlipped) {
            RalvotoMessage.hasDelButShow=true;
            offset = MessageUtils2.getScreenWidth(context) - delBtnWidth - leftLayout.getRight();
            // For example, opening a shut row on a 720 px screen with delBtnWidth 182 gives offset
            // -182, clamped to -36.
            animOffset = clampOffset(offset);
            animHandler.removeMessages(0);
            animHandler.sendEmptyMessage(1);
        }else{
            offset = MessageUtils2.getScreenWidth(context) - leftLayout.getRight();
            animOffset = clampOffset(offset);
            animHandler.removeMessages(1);
            animHandler.sendEmptyMessage(0);

        }
    }

    /**
     * Values above 40 in either direction shrink to a fifth, values between 10 and 40 are capped
     * at ±10, and -9..10 pass unchanged. So 300 gives 60, 25 gives 10, -25 gives -10 and 5 stays
     * 5. Integer division truncates toward zero, so 43 gives 8 and -40 gives -8.
     */
    private static int clampOffset(int offset) {
        if (offset > 40) {
            offset /= 5;
        } else if (offset > 10) {
            offset = 10;
        } else if (offset <= -10) {
            if (offset > -40) {
                offset = -10;
            } else {
                offset /= 5;
            }
        }
        return offset;
    }

    void setLineMargin(int marginFactor) {
        // Indents the bottom divider by marginFactor dp and pins it to the parent bottom. hitIcon
        // passes 30 and showIcon passes 67 (18 + 40 + 9) when screenEnabled is set.
        bottomLineParams.setMargins(MessageUtils2.dpToPx(context, marginFactor), 0, 0, 0);
        bottomLineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLine.setLayoutParams(bottomLineParams);
        bottomLine.invalidate();
    }

    // 非无线会话时刷新联系人名称
    void updateFromView() {
        // Type 1 rows keep the account title that bind set.
        if (conversation.getType() != 1) {
            fromView.setText(Conversation.formatRecipientNames(conversation.getRecipients().toDisplayString(context, ", ")));
        }
    }

    public void showOnlyDelDetailBtn(){
        // Opens this row with the clamped slide, marks its position, then closes every other row.
        // Unlike showDelDetailBtn it leaves button visibility as it is.
        Integer key = (Integer) this.getTag();

        resetLeftView(true);

        ConversationCursorAdapter.checkedPositions.put(key, true);
        hideOtherDelButtons(false);
    }

    public void showDelBtnFast(){
        // Opens without clamping: the whole distance goes into animOffset, for example -182 on a
        // shut 720 px row. No pending close message is removed and button visibility is left
        // alone.
        RalvotoMessage.hasDelButShow=true;
        Integer key = (Integer) this.getTag();
        ConversationCursorAdapter.checkedPositions.put(key, true);
        offset=MessageUtils2.getScreenWidth(context)-delBtnWidth - leftLayout.getRight();
        animOffset = offset;
        animHandler.sendEmptyMessage(1);
    }

    public void hitDelBtnFast(){
        // Shuts the row at once by laying leftLayout out at 0..screen width and hiding both
        // buttons, with no animation message.
        RalvotoMessage.hasDelButShow=false;
        Integer key = (Integer) this.getTag();
        ConversationCursorAdapter.checkedPositions.put(key, false);
        int left = 0;
        int right = MessageUtils2.getScreenWidth(context);
        leftLayout.layout(left, leftLayout.getTop(), right, leftLayout.getBottom());
        setDelButtonsVisible(false);
    }

    @Override
    public void onClick(View v){
        switch(v.getId()){
            // Delete acts only while delButtonsShown, which resetLeftView(true) sets. It shows the
            // deleting dialog if one exists, asks RalvotoMessage to delete the thread, then clears
            // this row's checked entry and hides the buttons.
            case R.id.btn_del_detail:
                if(delButtonsShown){

                    if (RalvotoMessage.mDialogDelete != null) {
                        RalvotoMessage.mDialogDelete.show(context.getString(R.string.dialog_deleting));
                    }
                    RalvotoMessage.confirmDeleteThread(conversation.getThreadId(), RalvotoMessage.mQueryHandler);

                    Integer key = (Integer) this.getTag();
                    ConversationCursorAdapter.checkedPositions.put(key, false);
                    blockTouch = false;
                    delButtonsShown = false;
                    setDelButtonsVisible(false);

                    // Deleting a type 1 row also clears the unread count for its account thread.
                    if(conversation.getType()==1){
                        AccCountClearer.getInstance(context).clearUnreadCountById(conversation.getAccountThreadId(),true);
                    }
                }
                break;

            case R.id.btn_add_to_favorite:
                // Favorite posts code 1007 with the thread id after clearing the row's open state
                // and hiding its buttons.
                if(delButtonsShown){
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putLong("threadId", conversation.getThreadId());
                    msg.what = 1007;
                    msg.setData(data);
                    Integer key = (Integer) this.getTag();
                    ConversationCursorAdapter.checkedPositions.put(key, false);
                    RalvotoMessage.hasDelButShow = false;
                    blockTouch = false;
                    delButtonsShown = false;
                    setDelButtonsVisible(false);
                    handler.sendMessage(msg);
                }
                break;

            case R.id.img_edit:
                // The edit icon toggles: with no row open it opens this one, otherwise it closes
                // every row, this one included.
                if(!RalvotoMessage.hasDelButShow){
                    // 如果当前没有删除按钮显示显示删除按钮
                    showDelDetailBtn();
                }else {
                    // 从列表中存储的删除按钮列表中退出当前转换目标的删除按钮
                    hideOtherDelButtons( true);
                    RalvotoMessage.hasDelButShow = false;
                }

                break;
        }
    }

    public void showIcon(){
        // Without screenEnabled, it slides leftHeadLayout in from the left by the edit icon width
        // plus margin, slides rightLayout out by the detail icon width plus 10 dp, and posts
        // message 3 with animTarget 30. With screenEnabled it applies the end state at once.
        editIcon.setVisibility(View.VISIBLE);
        setFocusableInTouchMode(true);
        setFocusable(true);
        if(!screenEnabled){
            animTarget = 30;
            animHandler.sendEmptyMessage(3);
            int margin = - (editIcon.getWidth() + context.getResources().getDimensionPixelSize(R.dimen.rotate_edit_img_margin_left));
            animateView(leftHeadLayout, View.VISIBLE, margin, 0);
            animateView(rightLayout, View.GONE, 0, detailIcon.getWidth()+MessageUtils2.dpToPx(context, 10f));
        }else{
            editIcon.setVisibility(View.VISIBLE);
            detailIcon.setVisibility(View.GONE);
            layoutTimeView();
            setLineMargin(18+40+9);
        }

    }

    public void showDelDetailBtn(){
        // Like showOnlyDelDetailBtn, but it makes both buttons visible before the slide; the edit
        // icon uses this path.
        Integer key = (Integer) this.getTag();
        setDelButtonsVisible(true);

        resetLeftView(true);

        ConversationCursorAdapter.checkedPositions.put(key, true);
        hideOtherDelButtons(false);
    }

    final void layoutTimeView() {
        // Pins the time to the parent's right edge when the detail icon is GONE and left of it
        // otherwise, with a 10 dp right margin. It must run after the detail icon's visibility
        // changes, as showIcon and hitIcon do.
        RelativeLayout.LayoutParams timeViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        timeViewParams.setMargins(0, 0, MessageUtils2.dpToPx(context, 10f), 0);
        timeViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        if (View.GONE == detailIcon.getVisibility()) {
            timeViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            timeViewParams.addRule(RelativeLayout.LEFT_OF, R.id.btn_to_detail);
        }
        timeView.setLayoutParams(timeViewParams);
    }

    public void hitIcon() {
        // Reverses showIcon. It shows the detail icon and re-lays the time first, then either
        // animates the head out and the right layout in with message 4 and animTarget 67, or hides
        // the edit icon and sets a 30 dp divider margin.
        setFocusable(false);
        detailIcon.setVisibility(View.VISIBLE);
        layoutTimeView();
        if(!screenEnabled){
            animTarget = 67;
            animHandler.sendEmptyMessage(4);
            int margin = - (editIcon.getWidth() + context.getResources().getDimensionPixelSize(R.dimen.rotate_edit_img_margin_left));
            animateView(leftHeadLayout, View.GONE, 0, margin);
            animateView(rightLayout, View.VISIBLE, detailIcon.getWidth()+MessageUtils2.dpToPx(context, 10f), 0);
        }else{
            editIcon.setVisibility(View.GONE);
            setLineMargin(30);
        }
    }

    private void animateView(final View view, final int visiility, final int from, final int to) {
        // Builds a 300 ms horizontal translation from `from` to `to` pixels and attaches it with
        // setAnimation rather than startAnimation. VisibilityAnimationListener receives the view
        // and the target visibility.
        TranslateAnimation anim = new TranslateAnimation(from, to, 0.0f, 0.0f);
        anim.setDuration(animDuration);
        anim.setAnimationListener(new VisibilityAnimationListener(this, view, visiility));
        view.setAnimation(anim);
    }

    public void setScreenEnable(boolean screenEnable){
        // Selects the immediate path over the animated one in showIcon and hitIcon.
        this.screenEnabled = screenEnable;
    }

    public Conversation getConversationData() {
        return conversation;
    }

    @Override
    public void onUpdate(Contact updated) {
        // The updated contact is ignored: any contact change posts a LayoutUpdateRunnable through
        // postHandler.
        postHandler.post(new LayoutUpdateRunnable(this));
    }

    void setDelButtonsVisible(boolean shown) {
        // Showing makes delete visible, and favorite too unless the conversation is a group,
        // re-attaching click listeners. Hiding sets both GONE and removes their listeners.
        if(shown){
            delButton.setVisibility(VISIBLE);
            delButton.setOnClickListener(this);
            // 群组不显示关注按钮
            if (!conversation.isGroup()) {
                favoriteButton.setVisibility(VISIBLE);
                favoriteButton.setOnClickListener(this);
            }
        }else{
            delButton.setVisibility(GONE);
            favoriteButton.setVisibility(GONE);
            delButton.setOnClickListener(null);
            favoriteButton.setOnClickListener(null);
        }
    }

}
