/*
 * Draws one key-ring row in a list and turns a horizontal swipe into a slide-out panel with delete
 * and share buttons. bind fills the views from a ThreadSummary and chooses margins and the
 * favourite marker by key type. onTouchEvent moves leftLayout by hand during a drag, and on
 * release either slides it back or leaves the buttons open. Which row is open is shared through
 * static fields on MyKeyringActivity, KeyListStateHelper.checkedStates and
 * ScrollOverListView.mHasItemMoveX, so rows close each other by sending messages to the Handler
 * given in bind. The delete and share buttons remove the key ring through the content resolver or
 * ask PgpIntentService to export the public key, then report to that same handler.
 */
package org.ralvoto.messages.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import cn.belrotor.ioslikeui.display.IconDrawables;
import org.ralvoto.messages.activity.MyKeyringActivity;
import org.ralvoto.messages.contact.ThreadSummary;
import org.ralvoto.messages.openpgp.provider.KeychainContract;
import org.ralvoto.messages.openpgp.provider.ProviderHelper;
import org.ralvoto.messages.openpgp.service.PgpIntentService;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.widget.ScrollOverListView;
import org.ralvoto.messages7.R;

public class PGPKeyListItem extends RelativeLayout implements View.OnClickListener {

    private final String logTag = "PGPKeyListItem";

    private TextView headerView;
    private TextView nameView;
    private TextView emailView;
    private TextView linkView;
    private TextView timeView;
	RelativeLayout rightLayout = null;
	private RelativeLayout.LayoutParams bottomLineParams;
	ImageView detailImage = null;	
	private ImageView masterKeyImage = null;
	LinearLayout leftHeadLayout;
	RelativeLayout leftLayout;
	private LinearLayout clickArea = null;
    private Button delDetailButton;
    private Button addFavoriteButton;
    private BitmapDrawable background;
    private View linkIconView;
    private View itemBottomLine;
    private View typeBottomLine;
    /**
     * Width of the area revealed by a swipe, computed in init as two button widths plus 1dp. For
     * example, with an 80px button and 1dp = 2px it is 162px.
     */
    int delWidth = 0;
    /**
     * Set once a drag passes the 20px threshold. After that the move threshold drops to 1px so
     * that small moves keep following the finger, and the release is handled as a swipe instead of
     * a tap.
     */
    private boolean horizontallyMoved;
    private float downX;
    private float downY;
    /**
     * Remaining distance for leftLayout's right edge to reach its target, recomputed on each
     * resetLeftView or showDelBtnFast and read by slideAnimHandler, which keeps a reference to
     * this row.
     */
    private int moveDistance = 0;
    /**
     * Per-step offset for the slide. dampOffset produces it in resetLeftView, while showDelBtnFast
     * sets it to the whole moveDistance.
     */
    int animDistance = 0;
    private final int tapSlop = 10;
    /**
     * True when the current ACTION_DOWN only closed another row's buttons. The MOVE, UP and CANCEL
     * events of that same gesture then return early without moving or clicking this row.
     */
    private boolean interceptTouch = false;
    private static int animDuration = 300;
    ImageView editImage;    
    private boolean screenEnable = false;
    RelativeLayout keyItemContent;
    ThreadSummary keyRing;
    Handler handler;
    private int position;  
    /**
     * Set to 30 by showIcon and to 67 by hitIcon, the same dp values that setLineMargin uses for
     * the two modes. It is left for slideAnimHandler to read.
     */
    int slideStep = 30;   
    ItemHandler expandHandler;
    boolean longPressTriggered;
    private boolean leftViewShown = false; 
    /**
     * Holds -1 while no touch is active. CheckForTap reads it so that a tap check still queued
     * after UP or CANCEL does nothing.
     */
    int pressState = -1;
    
    final Context context;

	public PGPKeyListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public PGPKeyListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public PGPKeyListItem(Context context) {
        super(context);
        this.context = context;
        init();
    }
    
    /**
     * Runs from every constructor, before onFinishInflate, so background is ready when the detail
     * image needs it.
     */
    private void init() {
        background = IconDrawables.createTitleArrowDrawable(context);
        delWidth = getResources().getDimensionPixelSize(R.dimen.conversation_item_del_btn_width)*2 + MessageUtils2.dpToPx(context,1);
    }    

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        keyItemContent = (RelativeLayout) findViewById(R.id.key_item_content);
        nameView = (TextView) findViewById(R.id.key_name);

        // detail
        rightLayout = (RelativeLayout) findViewById(R.id.converlistitem_right_layout);
        detailImage = (ImageView) rightLayout.findViewById(R.id.btn_to_detail);
        detailImage.setBackgroundDrawable(background);
        // center
        emailView = (TextView) findViewById(R.id.key_email);
        linkView = (TextView) findViewById(R.id.key_link);
        linkIconView = findViewById(R.id.key_link_icon);
        headerView = (TextView) findViewById(R.id.header);
        //date
        timeView = (TextView) findViewById(R.id.msg_time);
        // edit img
        editImage = (ImageView) findViewById(R.id.img_edit);
        editImage.setOnClickListener(this);
        delDetailButton = (Button) findViewById(R.id.btn_del_detail);
        addFavoriteButton = (Button) findViewById(R.id.btn_add_to_favorite);
        delDetailButton.setOnClickListener(this);
        addFavoriteButton.setOnClickListener(this);
        leftLayout = (RelativeLayout) findViewById(R.id.layout_left);
        leftHeadLayout = (LinearLayout) findViewById(R.id.layout_left_head);
        itemBottomLine = findViewById(R.id.iteam_bottom_line);
        typeBottomLine = findViewById(R.id.type_bottom_line);
        // Shared, 1dp-high params for the bottom divider. setLineMargin changes only the left
        // margin and re-applies them.
        bottomLineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, MessageUtils2.dpToPx(context,1));
        nameView.getPaint().setFakeBoldText(true);
        masterKeyImage = (ImageView) findViewById(R.id.img_def_master_key);
        clickArea = (LinearLayout) findViewById(R.id.click_area);
        clickArea.setOnClickListener(new ClickAreaListener(this));        
    }
    
    public int getPosition() {
        return position;
    }

    /**
     * Rows are recycled, so every bound view is rewritten on each call. If aKeyRing is null, only
     * the fields are stored and the views keep whatever the previous item showed. The handler
     * stored here is used later by resetOtherItems, onItemClick and onClick, so bind must run
     * before the row can be touched or clicked.
     */
    public final void bind(ThreadSummary aKeyRing, KeyListStateHelper keyListStateHelper, int position, Handler handler) {

        keyRing = aKeyRing;
        this.handler = handler;
        this.position = position;
        if (keyRing != null) {

            if (keyRing.address == null) {
                nameView.setText(R.string.unknown);
            } else {
                nameView.setText(keyRing.address);
            }
            if (keyRing.snippet == null) {
                emailView.setText(R.string.unknown);
            } else {
                emailView.setText(keyRing.snippet);
            }
            
            // The link line joins every entry of messages with a trailing space, so ["a", "b"]
            // shows as "a b ". An empty list hides both the text and its icon.
            int linkSize = keyRing.messages.size();
            if (linkSize > 0) {
                String tLink = "";
                for (int i = 0; i < linkSize; i++) {
                    tLink = tLink + keyRing.messages.get(i) + " ";
                }
                linkView.setText(tLink);
                this.setLinkLineVisibility(View.VISIBLE);
            } else {
                this.setLinkLineVisibility(View.GONE);
            }
            

            // key type
            if (keyRing.unreadCount == 1) {
            	clickArea.setVisibility(View.VISIBLE);
                int imgId = MessageUtils2.getDefaultMasterKeyId(context) == keyRing.timestamp ? R.drawable.favorite_default : R.drawable.not_favorite_fault;
                masterKeyImage.setImageResource(imgId);
                ((RelativeLayout.LayoutParams) this.nameView.getLayoutParams()).leftMargin = editLeftMargin;
                ((RelativeLayout.LayoutParams) this.emailView.getLayoutParams()).leftMargin = editLeftMargin;
                ((RelativeLayout.LayoutParams) this.linkIconView.getLayoutParams()).leftMargin = editLeftMargin;
            } else {
            	clickArea.setVisibility(View.GONE);
                ((RelativeLayout.LayoutParams) this.nameView.getLayoutParams()).leftMargin = normalLeftMargin;
                ((RelativeLayout.LayoutParams) this.emailView.getLayoutParams()).leftMargin = normalLeftMargin;
                ((RelativeLayout.LayoutParams) this.linkIconView.getLayoutParams()).leftMargin = normalLeftMargin;
            }            
            
            // The header text is delegated to the state helper, which is given the position so it
            // can decide whether this row starts a new section.
            keyListStateHelper.bindHeader(aKeyRing, this.headerView, position);
        }
    }
    
    public void setTypeBottomLineVisiblity(int visible){
        typeBottomLine.setVisibility(visible);
    }
    
    /**
     * The link text and its icon are always shown or hidden together. getLinkLineVisibility reads
     * only the text view and relies on this.
     */
    public void setLinkLineVisibility(int visible) {
        this.linkView.setVisibility(visible);
        this.linkIconView.setVisibility(visible);
    }
    
    public int getLinkLineVisibility(){
        return this.linkView.getVisibility();
    }
    
    private Runnable tapCheckRunnable;
    private Runnable pressRunnable;   
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In edit mode, shown by a visible editImage, the switch does nothing and the method
        // returns false. Touches are then left to child views such as the edit image and the click
        // area.
        if (editImage.getVisibility() != GONE) {
            if (DebugLog.enabled) DebugLog.log(logTag, "--------onTouchEvent img_edit.getVisibility() != View.GONE");
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                break;
                case MotionEvent.ACTION_CANCEL:
                    break;
                case MotionEvent.ACTION_UP:
                break;
                default:
                break;
            }
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: 
                    if (DebugLog.enabled) DebugLog.log(logTag, "--------onTouchEvent------------ACTION_DOWN");
                    pressState = MotionEvent.ACTION_DOWN;
                    if (tapCheckRunnable == null) {
                        if (DebugLog.enabled) DebugLog.log(logTag,"new CheckForTap on ACTION_DOWN");
                        tapCheckRunnable = new CheckForTap();
                    }
                    // The tap highlight is delayed by the system tap timeout, but never by less
                    // than 180ms. A quick drag can therefore start before the row lights up.
                    int tapTimeout = ViewConfiguration.getTapTimeout();
                    if (tapTimeout < 180) {
                        tapTimeout = 180;
                    }
                    postDelayed(tapCheckRunnable, tapTimeout);
                    if (DebugLog.enabled) DebugLog.log(logTag, "-----onTouchEvent-=" + MyKeyringActivity.positionOfViewDelBut + "  mPosition=" + position);
                    // If a different row has its buttons open, this down only closes them. isAll =
                    // true also unchecks this row, and interceptTouch makes the rest of the
                    // gesture a no-op.
                    if (MyKeyringActivity.positionOfViewDelBut != position && MyKeyringActivity.hasDelButShow) {
                        this.resetOtherItems(true);
                        MyKeyringActivity.hasDelButShow = false;
                        if (DebugLog.enabled) DebugLog.log(logTag, "--------------reset interceptevetn");
                        interceptTouch = true;
                        return true;
                    } else {
                        interceptTouch = false;
                    }
                    interceptTouch = false;
                    if (DebugLog.enabled) DebugLog.log(logTag, "-------item down");
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE: 
                    if (interceptTouch) {
                        if (DebugLog.enabled) DebugLog.log(logTag, "--------onTouchEvent--------ACTION_MOVE return");
                        return false;
                    }

                    final float x = event.getX();
                    final float y = event.getY();
                    int dX = (int) (x - downX);
                    // A move counts only after more than 20px in a direction. Once a horizontal
                    // drag has started, 1px is enough, so the row tracks the finger smoothly.
                    boolean xMoved = (int) Math.abs(x - downX) > (horizontallyMoved ? 1 : 20);
                    boolean yMoved = (int) Math.abs(y - downY) > (horizontallyMoved ? 1 : 20);
                    if (DebugLog.enabled) DebugLog.log(logTag, "-------item moving xMoved=" + xMoved);

                    if (xMoved) {
                        pressState = MotionEvent.ACTION_MOVE;
                        this.setPressed(false);
                        // leftLayout moves only while its right edge stays left of the screen
                        // width, so it cannot be pushed right past its resting place. With a
                        // 1080px screen and a right edge of 1080, dX = +5 gives 1085 and nothing
                        // moves, while dX = -30 gives 1050 and the row shifts.
                        if ((leftLayout.getRight() + dX) < MessageUtils2.getScreenWidth(context)) {
                            if (DebugLog.enabled) {
                                DebugLog
                                    .log(logTag, "-------item   moving (leftView.getRight() + dX)=" + (leftLayout.getRight() + dX));
                            }
                            setDelButtonsVisible(true);
                            leftLayout.layout(leftLayout.getLeft() + dX, leftLayout.getTop(), leftLayout.getRight() + dX,
                                leftLayout.getBottom());
                        }
                        // The baseline is reset after each step so the next dX is measured from
                        // this event and not from the original down.
                        downX = x;
                        downY = y;
                        if (!horizontallyMoved) {
                            horizontallyMoved = true;
                        }
                        // Static flag that tells the list a row is being dragged sideways. It is
                        // cleared on every release path.
                        ScrollOverListView.mHasItemMoveX = true;
                    } else if (yMoved && !horizontallyMoved) {
                        pressState = MotionEvent.ACTION_MOVE;
                        this.setPressed(false);
                        ScrollOverListView.mHasItemMoveX = false;
                    }
                    break;
                case MotionEvent.ACTION_UP: 
                    pressState = -1;
                    this.setPressed(false);
                    if (interceptTouch) {
                        horizontallyMoved = false;
                        return false;
                    }
                    if (DebugLog.enabled) DebugLog.log(logTag, "-------item up");

                    // The row slides back unless it was dragged left by more than a third of one
                    // button width. With a 1080px screen and an 80px button the cut-off is 1080 -
                    // 26 = 1054, so a right edge of 1060 slides back and 1040 stays open.
                    boolean isBack = leftLayout.getRight() > (MessageUtils2.getScreenWidth(context)
                            - getResources().getDimensionPixelSize(R.dimen.conversation_item_del_btn_width) / 3);
                    if (horizontallyMoved) {
                        if (isBack) {
                            resetLeftView(false);
                        } else {
                            this.showOnlyDelDetailBtn();
                            MyKeyringActivity.hasDelButShow = true;
                            MyKeyringActivity.positionOfViewDelBut = position;
                        }
                        horizontallyMoved = false;
                        ScrollOverListView.mHasItemMoveX = false;
                        longPressTriggered = false;
                    } else {
                        // A tap while any row has its buttons open only closes them and does not
                        // open this item.
                        if (MyKeyringActivity.hasDelButShow) {
                            this.resetOtherItems(true);
                            MyKeyringActivity.hasDelButShow = false;
                        } else if (!longPressTriggered) {
                            this.setPressed(true);
                            if (this.pressRunnable != null) {
                                this.removeCallbacks(this.pressRunnable);
                            }
                            if (DebugLog.enabled) DebugLog.log(logTag, "new Runnable on ACTION_UP");
                            this.pressRunnable = new PerformClick();
                            // The click runs after the pressed-state duration, but no sooner than
                            // 85ms, so the highlight is visible first. Any earlier click still
                            // pending is removed, so at most one is queued.
                            int touchDuration = ViewConfiguration.getPressedStateDuration();
                            if (touchDuration < 85) {
                                touchDuration = 85;
                            }
                            this.postDelayed(this.pressRunnable, touchDuration);
                        } else {
                        	this.onItemLongClick();
                        }
                        ScrollOverListView.mHasItemMoveX = false;
                        longPressTriggered = false;
                        // Returning false here, unlike the other branches, reports the tap as not
                        // consumed.
                        return false;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL: 
                	this.setPressed(false);
                    longPressTriggered = false;
                    pressState = -1;
                    if (interceptTouch) {
                        horizontallyMoved = false;
                        return false;
                    }
                    // A cancelled drag settles exactly like a released one. A cancel without a
                    // drag always slides the row back.
                    isBack = leftLayout.getRight() > (MessageUtils2.getScreenWidth(context)
                            - getResources().getDimensionPixelSize(R.dimen.conversation_item_del_btn_width) / 3);
                    if (horizontallyMoved) {
                        if (isBack) {
                            resetLeftView(false);
                        } else {
                            this.showOnlyDelDetailBtn();
                            MyKeyringActivity.hasDelButShow = true;
                            MyKeyringActivity.positionOfViewDelBut = position;
                        }
                        horizontallyMoved = false;
                    } else {
                        this.resetLeftView(false);
                    }
                    ScrollOverListView.mHasItemMoveX = false;
                    if (DebugLog.enabled) DebugLog.log(logTag, "-------item cancel");
                    break;
                default:
                    longPressTriggered = false;
                    pressState = -1;
                    if (interceptTouch) {
                        horizontallyMoved = false;
                        return false;
                    }
                    resetLeftView(false);
                    ScrollOverListView.mHasItemMoveX = false;
                    break;
            }
            return true;
        }
        return false;
    }


    /**
     * For each position marked checked, except this row unless isAll is true, the method clears
     * the mark and sends message 10003 with that position in arg1. The receiver can then close
     * that row even when the view has been recycled. A put on a key that already exists replaces
     * its value, so the loop's size does not change.
     */
    private void resetOtherItems(boolean isAll) {
        for (int i = 0; i < KeyListStateHelper.checkedStates.size(); i++) {
            Integer key = KeyListStateHelper.checkedStates.keyAt(i);
            boolean value = KeyListStateHelper.checkedStates.valueAt(i);
            if (value && (key.intValue() != position || isAll)) {
                KeyListStateHelper.checkedStates.put(key, false);
                Message message = handler.obtainMessage();
                message.arg1 = key;
                // uncheck position
                message.what = 10003;
                handler.sendMessage(message);
            }
        }
    }

    
    /**
     * The handler receives the master key id taken from timestamp, the key type taken from
     * unreadCount, and the display name.
     */
    public void onItemClick() {
        Message message = handler.obtainMessage();
        // set position
        message.what = 10002;
        if (DebugLog.enabled) DebugLog.log(logTag, "new Bundle on ItemClick");
        Bundle data = new Bundle();
        data.putLong("master_key_id", keyRing.timestamp);
        data.putInt("key_type", keyRing.unreadCount);
        data.putString("name", keyRing.address);
        message.setData(data);
        handler.sendMessage(message);
    }

    
	public void onItemLongClick() {
    }
    
    /**
     * Opening targets a right edge at screen width minus delWidth, and closing targets the full
     * screen width. For example, on a 1080px screen with delWidth 162 and the row at rest, opening
     * gives moveDistance -162 and animDistance -32. Any queued message for the opposite direction
     * is removed first, so the last call wins.
     */
    public void resetLeftView(boolean show) {
        leftViewShown = show;

        if (DebugLog.enabled) {
            DebugLog.log(logTag, "-------leftview.getright:" + leftLayout.getRight());
        }
        if (show) {
            MyKeyringActivity.hasDelButShow = true;
            moveDistance = MessageUtils2.getScreenWidth(context) - delWidth - leftLayout.getRight();

            animDistance = dampOffset(moveDistance);
            slideAnimHandler.removeMessages(HIDE);
            slideAnimHandler.sendEmptyMessage(SHOW);
        } else {
            moveDistance = MessageUtils2.getScreenWidth(context) - leftLayout.getRight();
            animDistance = dampOffset(moveDistance);
            slideAnimHandler.removeMessages(SHOW);
            slideAnimHandler.sendEmptyMessage(HIDE);

        }
    }

    /**
     * Scales a distance into one animation step with integer division. For example, 200 → 40, 25 →
     * 10, 5 → 5, -25 → -10 and -200 → -40. Distances of 10 or less in size are returned unchanged,
     * which lets the last step land exactly.
     */
    private static int dampOffset(int offset) {
        if (offset > 40) {
            return offset / 5;
        } else if (offset > 10) {
            return 10;
        } else if (offset > -10) {
            return offset;
        } else if (offset > -40) {
            return -10;
        } else {
            return offset / 5;
        }
    }

    /**
     * Message codes understood by slideAnimHandler. The last two are sent by showIcon and hitIcon.
     */
    private static final int HIDE = 0;

    private static final int SHOW = 1;

    private static final int HIDE_DATE_LAYOUT = 3;

    private static final int SHOW_DATE_LAYOUT = 4;

    private final ItemHandler slideAnimHandler = new SlideHandler(this, this);

    /**
     * margin is in dp, for example 67 in edit mode and 30 otherwise. The line is pinned to the
     * bottom of the row.
     */
    void setLineMargin(int margin) {
        bottomLineParams.setMargins(MessageUtils2.dpToPx(context,margin), 0, 0, 0);
        bottomLineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        itemBottomLine.setLayoutParams(bottomLineParams);
        itemBottomLine.invalidate();
    }

    // rightlist item show the deldetail
    public void showOnlyDelDetailBtn() {
        setDelButtonsVisible(true);
        this.resetLeftView(true);    
        KeyListStateHelper.checkedStates.put(position, true);
        this.resetOtherItems(false);
    }

    /**
     * Opens without damping by giving the handler the whole distance as animDistance, for
     * restoring an open row quickly.
     */
    public void showDelBtnFast() {
        setDelButtonsVisible(true);
        MyKeyringActivity.hasDelButShow = true;
        KeyListStateHelper.checkedStates.put(position, true);
        moveDistance = MessageUtils2.getScreenWidth(context) - delWidth - leftLayout.getRight();
        animDistance = moveDistance;
        slideAnimHandler.sendEmptyMessage(SHOW);
    }

    /**
     * Snaps leftLayout straight back to full width with layout() and skips the slide handler, then
     * hides the buttons.
     */
    public void hideDelBtnFast() {
        MyKeyringActivity.hasDelButShow = false;
        KeyListStateHelper.checkedStates.put(position, false);
        leftLayout.layout(0, leftLayout.getTop(), MessageUtils2.getScreenWidth(context), leftLayout.getBottom());
        setDelButtonsVisible(false);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_del_detail:
                if (DebugLog.enabled) DebugLog.log(logTag, "------------delete -----masterkeyId=" + keyRing.timestamp);
                // The buttons act only while the panel was opened through resetLeftView(true).
                // Panel state and buttons are reset before the work starts.
                if (leftViewShown) {
                interceptTouch = false;
                leftViewShown = false;
                setDelButtonsVisible(false);
                // The master key id comes from the view's tag, not from keyRing. It is used as
                // both the URI segment and the selection argument.
                String where = String.valueOf(((Long) this.getTag()).longValue());
                context.getContentResolver().delete(KeychainContract.KeyRings.buildSecretKeyRingsByMasterKeyIdUri(where), 
                                                    "master_key_id = ?", new String[]{where});
                context.getContentResolver().delete(KeychainContract.KeyRings.buildPublicKeyRingsByMasterKeyIdUri(where), 
                                                    "master_key_id = ?", new String[]{where});
                // The linked contacts are read before their contact–key rows are deleted, so
                // setContactKeyPrimary can then pick a new primary key for each of them.
                ArrayList contactes=ProviderHelper.getContactsByMasterId(context,where);
                context.getContentResolver().delete(KeychainContract.ContactKeyRing.buildContactKeyRingUri(), 
                                                    "master_key_id = ?", new String[]{where});
                ProviderHelper.setContactKeyPrimary(context, contactes);
                // If the deleted key was the default, the default moves to the secret key ring
                // with the latest creation time.
                long masterKeyId = MessageUtils2.getDefaultMasterKeyId(context);
                if(masterKeyId == keyRing.timestamp){
                    long id = MessageUtils.getLatestCreation(context.getContentResolver(), KeychainContract.KeyRings.buildSecretKeyRingsUri());
                    MessageUtils2.setDefaultMasterKeyId(context, id);
                }
                Message message = handler.obtainMessage();
                // reload data
                message.what = 10001;
                handler.sendMessage(message);                
                }
                break;
            case R.id.btn_add_to_favorite:
                if (DebugLog.enabled) DebugLog.log(logTag, "------------share -----");
                if (leftViewShown) {
                    interceptTouch = false;
                    leftViewShown = false;
                    setDelButtonsVisible(false);
                    mSavePath = MessageUtils.getRalvotoDirectory("Keys");
                    if (DebugLog.enabled)
                        DebugLog.log("ppp", "exportPublicKeyforShare mSavePath=" + mSavePath);
                    if (mSavePath != null) {
                        long masterId = this.keyRing.timestamp;
                        // The file name has the form pubkey-<id>-<address>-.asc. For example, id
                        // 42 and address bob give pubkey-42-bob-.asc inside the Keys directory.
                        String fileName = "pubkey-" + masterId + "-" + this.keyRing.address + "-.asc";
                        File path = new File(mSavePath);
                        mSavePath = path.getAbsolutePath() + "/" + fileName;
                        File checkedFile = new File(mSavePath);
                        // An existing file at that path is deleted first, so the export writes a
                        // new file and does not depend on an old one.
                        if (checkedFile.exists()) {
                            if (DebugLog.enabled)
                                DebugLog.log("ppp", "exportPublicKeyforShare -->sharePublicKey");
                            checkedFile.delete();
                        }
                        long masterKeys[] = { masterId };
                        Bundle data = new Bundle();
                        data.putString("export_filename", mSavePath);
                        data.putInt("export_key_type", 554106881);
                        data.putLongArray("export_key_ring_id", masterKeys);

                        Intent serviceIntent = new Intent(context, PgpIntentService.class);
                        serviceIntent.setAction("org.ralvoto.messages.openpgp.intent.EXPORT_KEYRING");
                        serviceIntent.putExtra("data", data);
                        if (DebugLog.enabled)
                            DebugLog.log("ppp", "mExportHandler=" + exportHandler);
                        // One handler is created lazily and reused for later exports. Its
                        // Messenger is how PgpIntentService sends the result back to this row.
                        if (exportHandler == null) {
                            exportHandler = new ExportKeyHandler(this, this);
                        }
                        if (DebugLog.enabled)
                            DebugLog.log("ppp", "exportPublicKeyforShare startService");
                        // Create a new Messenger for the communication back
                        // from the Service to receive result
                        Messenger messenger = new Messenger(exportHandler);
                        serviceIntent.putExtra("messenger", messenger);

                        context.startService(serviceIntent);
                    }
                  
                }
                break;
            case R.id.img_edit:
                this.setDelButtonsVisible(true);
                resetLeftView(true);
                KeyListStateHelper.checkedStates.put(position, true);
                this.resetOtherItems(false);
                if (DebugLog.enabled) DebugLog.log(logTag, "------------edit img click");
                break;
            default:
                if (DebugLog.enabled) DebugLog.log(logTag, "------------item view click");
                break;
        }
    }

    /**
     * Attaches a horizontal slide from fromX to toX that lasts animDuration. The target's
     * visibility is set only when the animation ends, so a view that slides away stays visible
     * while it moves.
     */
    private void animateView(View target, final int visibility, int fromX, int toX) {
        TranslateAnimation anim = new TranslateAnimation(fromX, toX, 0, 0);
        anim.setDuration(animDuration);
        anim.setAnimationListener(new PGPKeyListItem.HideAnimationListener(target, visibility));
        target.setAnimation(anim);
    }

    /**
     * Defers a visibility change until the end of the animation it listens to.
     */
    class HideAnimationListener implements AnimationListener {

        private View target;

        private int visibility;

        private HideAnimationListener(View target, int visibility) {
            this.target = target;
            this.visibility = visibility;
        }

        public void onAnimationEnd(Animation animation) {
            target.setVisibility(visibility);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {

        }

    }

    public void setScreenEnable(boolean isEnable) {
        screenEnable = isEnable;
    }
    
    /**
     * When screenEnable is false, the head layout slides in from the left by the edit image width
     * plus its margin and the right detail column slides out. When it is true, the same end state
     * is set at once without animation.
     */
    public void showIcon() {
        editImage.setVisibility(View.VISIBLE);
        this.setFocusableInTouchMode(true);
        this.setFocusable(true);
        if (!screenEnable) {
            slideStep = 30;
            slideAnimHandler.sendEmptyMessage(HIDE_DATE_LAYOUT);
            int moveDistance = -(editImage.getWidth() + context.getResources().getDimensionPixelSize(R.dimen.rotate_edit_img_margin_left));
            animateView(leftHeadLayout, View.VISIBLE, moveDistance, 0);
            int screenDistance = detailImage.getWidth() + MessageUtils2.dpToPx(context,10);
            animateView(rightLayout, View.GONE, 0, screenDistance);
        } else {
            editImage.setVisibility(View.VISIBLE);
            detailImage.setVisibility(View.GONE);
            updateTimeLayout();
            setLineMargin(67);
        }
    }

    /**
     * With the detail image gone, the time sits against the parent's right edge. Otherwise it sits
     * left of the detail image. Both cases keep a 10dp right margin.
     */
    final void updateTimeLayout() {
        RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT);
        timeParams.setMargins(0, 0, MessageUtils2.dpToPx(context,10), 0);
        timeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        if (View.GONE == detailImage.getVisibility()) {
            timeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            timeParams.addRule(RelativeLayout.LEFT_OF, R.id.btn_to_detail);
        }
        timeView.setLayoutParams(timeParams);
    }

    /**
     * Reverses showIcon. The detail image is made visible before updateTimeLayout so the time is
     * placed next to it, then the head layout slides out and the right column slides back in.
     */
    public void hitIcon() {
        this.setFocusable(false);
        detailImage.setVisibility(View.VISIBLE);        
        updateTimeLayout();
        if (!screenEnable) {
            slideStep = 67;
            slideAnimHandler.sendEmptyMessage(SHOW_DATE_LAYOUT);
            int moveDistance = -(editImage.getWidth() + context.getResources().getDimensionPixelSize(R.dimen.rotate_edit_img_margin_left));
            animateView(leftHeadLayout, View.GONE, 0, moveDistance);
            int screenDistance = detailImage.getWidth() + MessageUtils2.dpToPx(context,10);
            animateView(rightLayout, View.VISIBLE, screenDistance, 0);
        } else {
            editImage.setVisibility(View.GONE);
            setLineMargin(30);
        }
    }

    /**
     * Listeners are removed as well as hidden, so clicks on hidden buttons do nothing. Showing the
     * buttons attaches the listeners again.
     */
    void setDelButtonsVisible(boolean visible) {
        if (visible) {
            delDetailButton.setVisibility(View.VISIBLE);
            delDetailButton.setOnClickListener(this);
            addFavoriteButton.setVisibility(View.VISIBLE);
            addFavoriteButton.setOnClickListener(this);
        } else {
            delDetailButton.setVisibility(View.GONE);
            addFavoriteButton.setVisibility(View.GONE);
            delDetailButton.setOnClickListener(null);
            addFavoriteButton.setOnClickListener(null);
        }
    }
    
    private ItemHandler exportHandler;
    String mSavePath;

    // Offers the exported public key file to other apps
    void sharePublicKey() {
        if (mSavePath == null) {
            Toast.makeText(context, getResources().getString(R.string.ed_export_contact_error), Toast.LENGTH_SHORT).show();
        } else {
            File file = new File(mSavePath);
            if (!file.exists()) {
                Toast.makeText(context, getResources().getString(R.string.ed_export_contact_error), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_name)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Lights the row only if the touch is still active, then queues an un-press after the
     * pressed-state duration. If the view is detached, its handler is null and the row is
     * un-pressed at once.
     */
    private final class CheckForTap implements Runnable {
        public void run() {
        	if(pressState <0){
        		return;
        	}
            setPressed(true);
            pressState = MotionEvent.ACTION_DOWN;
            final Handler handler = PGPKeyListItem.this.getHandler();
            if (handler != null) {
                handler.postDelayed(new UnsetPressedState(), ViewConfiguration.getPressedStateDuration());
            } else {
                PGPKeyListItem.this.setPressed(false);
            }
        }
    }
    
    private class UnsetPressedState implements Runnable {
        public void run() {
            setPressed(false);
        }
    }
    
    /**
     * Checks longPressTriggered again at run time, since the flag can change between the post and
     * the run.
     */
    private final class PerformClick implements Runnable {
    	public void run() {
    		if (!longPressTriggered) {
                onItemClick();
            }
        }
    }
    
    /**
     * Left margins applied in bind: editLeftMargin for the key type that shows the click area,
     * normalLeftMargin for all others. Both stay 0 until setViewMarginLeft is called.
     */
    private int editLeftMargin = 0;
    private int normalLeftMargin = 0;
    
    
    
    public void setViewMarginLeft(int editLeft,int noramlLeft){
        this.editLeftMargin = editLeft;
        this.normalLeftMargin = noramlLeft;
    }
    
    /**
     * Rows without a link line get three quarters of the given height. For example, 120 becomes
     * 90, which is truncated by the int cast. INVISIBLE leaves the height unchanged, and the
     * caller must request a layout for the new height to apply.
     */
    public void setContentViewHeight(int height) {        
        if (this.getLinkLineVisibility() == View.GONE) {
            (keyItemContent.getLayoutParams()).height = (int) (0.75f * height);
        } else if (this.getLinkLineVisibility() == View.VISIBLE) {
            (keyItemContent.getLayoutParams()).height = height;
        }
    }
}
