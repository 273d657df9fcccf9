/*
 * A list row for a file list that shows a name, size, time, icon and check image, and lets the
 * user drag the row's left layout sideways to uncover a property button. bindView must run before
 * touch input, because taps and resets are reported as Messages on the Handler it supplies: what 1
 * is an item click, 2 toggles the check image and 3 resets another row. The view tag must hold the
 * row's Integer position. Rows coordinate through shared static state:
 * MyFilesActivity.hasDelButShow and positionOfViewDelBut, MyCloudFilesAdapter.checkedPositions and
 * ScrollOverListView.mHasItemMoveX.
 */
package org.ralvoto.messages.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IosLikeConstant;

import org.ralvoto.messages.RalvotoMessage;
import org.ralvoto.messages.activity.FilePropertyActivity;
import org.ralvoto.messages.contact.AttachmentInfo;
import org.ralvoto.messages.ui.MyFilesActivity;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.widget.ScrollOverListView;
import org.ralvoto.messages7.R;

public class MyFilesListItemView extends RelativeLayout implements View.OnClickListener {
    private final boolean editable = true;
	private final String logTag = "MyCloudFilesListView";
	/**
	 * Drives the slide animation; resetLeftView queues message 1 to stop with the button uncovered
	 * and message 0 to slide fully back.
	 */
	private final FilesItemHandler animHandler;
	private final int dragThreshold = 10;
	
	/**
	 * Pixel width of the uncovered button area, read from a dimension resource in each
	 * constructor.
	 */
	int delButtonWidth = 0;
	/**
	 * Last touch coordinates; updated on every accepted horizontal move, so each move's offset is
	 * relative to the previous move rather than to the down event.
	 */
	private float downX;
	private float downY;
	/**
	 * Set when the down event only closed another row's open button; later events of that gesture
	 * then return early without moving or clicking.
	 */
	private boolean interceptedTouch = false;
	private boolean moved;
	private boolean touchEnabled = true;
	
	private int moveDistance = 0;
	int moveStep = 0;
	
	
	RelativeLayout leftLayout;
	private Button propertyButton;
		
	private TextView nameText;
	private TextView sziseText;
	private TextView timeText;
    private ImageView editImage;
    private ImageView iconImage;
	
	private Handler handler;
	private AttachmentInfo itemData;
	
	private Runnable tapRunnable;
	private Runnable pressRunnable;
	final Context context;
	/**
	 * -1 when idle, otherwise the last gesture phase (ACTION_DOWN or ACTION_MOVE).
	 */
	int touchState = -1;
	/**
	 * Cleared at the end of every gesture; when true on a move-free up, the long-click path runs
	 * instead of a tap.
	 */
	boolean longPressed = false;
	
    public MyFilesListItemView(Context context) {
    	super(context);
		this.animHandler = new FilesSwipeHandler(this, this);
		this.context = context;
		initDelButtonWidth();
	}
    
	public MyFilesListItemView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		this.animHandler = new FilesSwipeHandler(this, this);
		this.context = ctx;
		initDelButtonWidth();
	}
	
    public MyFilesListItemView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
		this.animHandler = new FilesSwipeHandler(this, this);
		this.context = context;
		initDelButtonWidth();
	}
    
    /**
     * 处理属性按钮和编辑图标的单击
     */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		case R.id.btn_property:
			resetLeftView(false);
			Intent intent = new Intent(this.context, FilePropertyActivity.class);
			// The cast assumes the hosting context is a MyFilesActivity; the activity is started
			// for result with request code 111.
			intent.putExtra("intentFromKey", ((MyFilesActivity)this.context).getFromIntent());
			intent.putExtra ("filename", itemData.getTitle());
			intent.putExtra ("path", itemData.getText());
			// The isfolder extra carries isDirty(), the same flag bindView uses to hide size, time
			// and check image.
			intent.putExtra ("isfolder", itemData.isDirty());
			intent.putExtra ("size", itemData.getSize());
			intent.putExtra ("modifiedtime", itemData.getTimestamp());
			((MyFilesActivity)this.context).startActivityForResult(intent,111);
			break;
		case R.id.edit_image:
			sendEditMessage();
			break;
		}
	}
	
	private void sendEditMessage(){
		// Unboxing throws if the tag is not an Integer, and handler is null until bindView has
		// been called.
		Integer pos = (Integer) this.getTag();
        Message message = new Message();
        Bundle data = new Bundle();
        data.putInt("position", pos);
        message.what = 2;
        message.setData(data);
        handler.sendMessage(message);
	}
	
	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        leftLayout = (RelativeLayout) findViewById(R.id.layout_left);
        propertyButton = (Button) findViewById(R.id.btn_property);
       
        nameText = (TextView) findViewById(R.id.name);
        // The size is applied in raw pixels, so the constant is not scaled by screen density.
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                IosLikeConstant.ITEM_TEXT_SIZE);
        sziseText = (TextView) findViewById(R.id.size);
        iconImage = (ImageView) findViewById(R.id.img);
        timeText = (TextView) findViewById(R.id.lastmodifiedtime);
        
        editImage = (ImageView) findViewById(R.id.edit_image);
        // Only the check image gets its listener here; the property button's listener is attached
        // by setDelButtonVisible.
        editImage.setOnClickListener(this);
        editImage.requestFocus();
	}
	
	 /**
     * 删除按钮宽度的初始化
     */
    private void initDelButtonWidth() {
        delButtonWidth = getResources().getDimensionPixelSize(R.dimen.conversation_item_del_btn_width);
    }
    
	public int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context
		.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		return width;
	}
    
    /**
     * 设置属性按钮的可见性以及监听事件
     */
    void  setDelButtonVisible(boolean visible){
    	// The listener is attached only while the button is visible, so a hidden button cannot
    	// report clicks.
    	if (visible) {
    	    propertyButton.setVisibility(View.VISIBLE);
            propertyButton.setOnClickListener(this);
        } else {
            propertyButton.setVisibility(View.GONE);
            propertyButton.setOnClickListener(null);
        }
    }
	
	
	/**
     * 根据数据来更新UI
     */
    public void bindView(Handler handler, AttachmentInfo obj) {
        this.handler = handler;
        this.itemData = obj;
        if (itemData != null) {
        	this.nameText.setText(itemData.getTitle());
            // When isDirty() is true, size, time and check image are all hidden; otherwise they
            // are shown, with the check image reflecting getSelected().
            if(!itemData.isDirty()){
            	sziseText.setVisibility(VISIBLE);
            	sziseText.setText(org.ralvoto.messages.util.MessageUtils.formatFileSize(this.itemData.getSize()) + "");
            	
            	if (editable) {
            		int checkIcon = itemData.getSelected()? R.drawable.checked: R.drawable.unchecked;
            		editImage.setBackgroundResource(checkIcon);
            		editImage.setVisibility(VISIBLE);
            		
            		timeText.setVisibility(VISIBLE);
            		timeText.setText(MessageUtils2.formatTimeOfDay(context, itemData.getTimestamp()));
            	}
            }else{
            	editImage.setVisibility(GONE);
            	sziseText.setVisibility(GONE);
            	timeText.setVisibility(GONE);
            }
            
            // getPosition() is used as the drawable resource id for the icon.
            iconImage.setImageResource(itemData.getPosition());
        }
    }	
    
    /**
     * 重载事件监听函数
     */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;
		if (touchEnabled) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				touchState = MotionEvent.ACTION_DOWN;

				// Setup to detect long press
				if (tapRunnable == null) {
					tapRunnable = new FilesLongPressRunnable(this);
				}

				// The long-press check is posted after the tap timeout, but never sooner than 180
				// ms.
				int longPressTimeout = ViewConfiguration.getTapTimeout();
				if (longPressTimeout < 180) {
					longPressTimeout = 180;
				}
				postDelayed(tapRunnable, longPressTimeout);

				// 当前有一个删除按钮开启，且当前点击的可删除按钮的Item不是正显示删除按钮的Item
				if (MyFilesActivity.positionOfViewDelBut != ((Integer) getTag())
						&& MyFilesActivity.hasDelButShow) {
					resetOtherDelButtons(true);
					MyFilesActivity.hasDelButShow = false;
					Log.i(logTag, "--------------reset interceptevetn");
					interceptedTouch = true;
					return true;
				}

				interceptedTouch = false;

				Log.i(logTag, "-------item down");

				downX = event.getX();
				downY = event.getY();

			}
			
        break;
    case MotionEvent.ACTION_UP:
            touchState = -1;
            setPressed(false);
            if (interceptedTouch) {
                moved = false;
                return consumed;
            }
       
            Log.i(logTag, "-------item up");
            boolean removeFlag = false;
    		// removeFlag is true when the row slid less than a third of the button width; e.g.
    		// screen 1080 and button 240 give a limit of 1000, so a right edge of 1050 snaps back.
    		if (leftLayout.getRight() > MessageUtils2
    				.getScreenWidth(context)
    				- getResources()
    						.getDimensionPixelSize(
    								R.dimen.conversation_item_del_btn_width) / 3)
    			removeFlag = true;
            
            if (moved) {
                // 有滑动的操作
            	Integer position = (Integer) getTag();
    			if (MyFilesActivity.hasDelButShow) {
    				// After a swipe: the open row stays open unless dragged back past the limit;
    				// any other open row is reset; with nothing open, a short drag springs back
    				// and a long one opens this row.
    				if ((MyFilesActivity.positionOfViewDelBut == position)
    						&& !removeFlag) {
    					resetLeftView(true);
    				} else {
    					resetOtherDelButtons(true);
    					MyFilesActivity.hasDelButShow = false;
    				}
    			} else {
    				if (removeFlag) {
    					resetLeftView(false);
    				} else {
    					showOnlyDelDetailBtn();
    					MyFilesActivity.hasDelButShow = true;
    					MyFilesActivity.positionOfViewDelBut = (Integer) getTag();
    				}
    			}
                moved = false;
                ScrollOverListView.mHasItemMoveX = false;
                longPressed = false;
                break;
            }
            // 没有滑动的操作
            if (MyFilesActivity.hasDelButShow) {
                resetOtherDelButtons(true);
                MyFilesActivity.hasDelButShow = false;
            } else if (!longPressed) {     				
            	// A tap within 30 dp of the left edge while the check image is visible counts as a
            	// check toggle rather than an item click.
            	if (editImage.getVisibility() == VISIBLE && downX < MessageUtils2.dpToPx(context, 30.0F)) {
            		// 是多选编辑按钮的项，且点击X坐标在30dp之内,认为是点选择按钮
                    sendEditMessage();
                } else {
                    setPressed(true);
                    if (pressRunnable != null){
                        removeCallbacks(pressRunnable);
                    }
                    pressRunnable = new FilesItemClickRunnable(this);
                    // The click is delayed at least 85 ms so the pressed highlight is visible
                    // before onItemClick runs.
                    int tapTimeout = ViewConfiguration.getPressedStateDuration();
                    if (tapTimeout < 85) {
                        tapTimeout = 85;
                    }
                    postDelayed(pressRunnable, tapTimeout);
                }
            } else {
                // long click
            	onItemLongClick();
            }
            ScrollOverListView.mHasItemMoveX = false;
            longPressed = false;
            // A move-free up returns false here, while the swipe path breaks out and reaches
            // consumed = true.
            return consumed;
    case MotionEvent.ACTION_MOVE:
    	if (interceptedTouch) {
    		return consumed;
    	}
        Log.i(logTag, "-------item moving");
        float curX = event.getX();
        float curY = event.getY();
        int offsetEventX = (int) (curX - downX);
		int absOffsetEventX = (int) Math.abs(curX - downX);
		int absOffsetEventY = (int) Math.abs(curY - downY);
		// Movement must exceed 20 px before a drag starts; once moved is set, any change over 1 px
		// counts.
		boolean offsetX = absOffsetEventX > (moved ? 1 : 20);
		boolean offsetY = absOffsetEventY > (moved ? 1 : 20);
		
		if (offsetX) {
			// 滑动View
			touchState = MotionEvent.ACTION_MOVE;
            setPressed(false);
			int curRight = leftLayout.getRight() + offsetEventX;
			// The layout shifts only while its right edge stays left of the screen width, and only
			// if no row is open or this row is the open one.
			if (curRight < MessageUtils2.getScreenWidth(context)) {
				if (!MyFilesActivity.hasDelButShow
						|| MyFilesActivity.positionOfViewDelBut == ((Integer) getTag())) {
					setDelButtonVisible(true);
					leftLayout.layout(leftLayout.getLeft() + offsetEventX,
							leftLayout.getTop(), offsetEventX
									+ leftLayout.getRight(), leftLayout
									.getBottom());
				}
			}
			downX = curX;
			downY = curY;
			if (!moved) {
				moved = true;
			}

			ScrollOverListView.mHasItemMoveX = true;

		} else if (offsetY && !moved) {
			touchState = MotionEvent.ACTION_MOVE;
            // Cancel after scrolling.
            setPressed(false);
			ScrollOverListView.mHasItemMoveX = false;
		}

		break;
	case MotionEvent.ACTION_CANCEL:
            setPressed(false);
            longPressed = false;
            touchState = -1;
            if (interceptedTouch) {
                moved = false;
                return consumed;
            }
            boolean cancelMove = false;
    		if (leftLayout.getRight() > MessageUtils2
    				.getScreenWidth(context)
    				- getResources()
    						.getDimensionPixelSize(
    								R.dimen.conversation_item_del_btn_width) / 3)
    			cancelMove = true;
            // Same snap decision as on up; a cancel without a drag slides the row fully back.
            if (moved) {
                Integer position = (Integer) getTag();
    			if (MyFilesActivity.hasDelButShow) {
    				if ((MyFilesActivity.positionOfViewDelBut == position)
    						&& !cancelMove) {
    					resetLeftView(true);
    				} else {
    					resetOtherDelButtons(true);
    					MyFilesActivity.hasDelButShow = false;
    				}
    			} else {
    				if (cancelMove) {
    					resetLeftView(false);
    				} else {
    					showOnlyDelDetailBtn();
    					MyFilesActivity.hasDelButShow = true;
    					MyFilesActivity.positionOfViewDelBut = (Integer) getTag();
    				}
    			}
                moved = false;
            } else {
            	resetLeftView(false);
            }
            ScrollOverListView.mHasItemMoveX = false;
            Log.i(logTag, "-------item cancel");
		break;
	default:
            longPressed = false;
            touchState = -1;
            if (interceptedTouch) {
                moved = false;
                return consumed;
            }
		resetLeftView(false);
		ScrollOverListView.mHasItemMoveX = false;
		break;
		}
			// Reached only by paths that break out of the switch; early returns keep consumed
			// false.
			consumed = true;
        }

		return consumed;

	}
    
    /**
     * 还原左边布局
     * @param showIt 为true时停在露出按钮的位置
     */
	public void resetLeftView(boolean showIt) {
		Log.i(logTag, "-------leftview.getright:" + leftLayout.getRight());
		if (showIt) {
			RalvotoMessage.hasDelButShow = true;
			// Distance left to travel: to screen width minus the button width when showing, or to
			// screen width when closing. Pending messages of the opposite direction are removed
			// first, so only one slide direction stays queued.
			moveDistance = MessageUtils2.getScreenWidth(context)
					- delButtonWidth - leftLayout.getRight();
			moveStep = clampStep(moveDistance);
			animHandler.removeMessages(0);
			animHandler.sendEmptyMessage(1);
		} else {
			moveDistance = MessageUtils2.getScreenWidth(context)
					- leftLayout.getRight();
			moveStep = clampStep(moveDistance);
			animHandler.removeMessages(1);
			animHandler.sendEmptyMessage(0);

		}
		Log.i(logTag, "----------------step:" + moveStep);
	}
    
	/**
	 * Turns a distance into a step size: 200 gives 40, 45 gives 9, 25 gives 10, 5 stays 5, -25
	 * gives -10, -200 gives -40, and -5 stays -5.
	 */
	private static int clampStep(int step) {
		if (step > 40) {
			step /= 5;
		} else if (step > 10) {
			step = 10;
		} else if (step <= -10) {
			if (step > -40) {
				step = -10;
			} else {
				step /= 5;
			}
		}
		return step;
	}
	
	private void resetOtherDelButtons(boolean resetCurrent) {
		Integer position = (Integer) getTag();
		// Every entry marked true is set to false and reported with a what 3 message; this row's
		// entry is kept unless resetCurrent is true. Only existing keys are rewritten, so the size
		// does not change during the loop.
		for (int i = 0; i < MyCloudFilesAdapter.checkedPositions.size(); i++) {
			Integer key = MyCloudFilesAdapter.checkedPositions
					.keyAt(i);
			boolean selected = MyCloudFilesAdapter.checkedPositions
					.valueAt(i);
			if (selected) {
				if (!key.equals(position) || resetCurrent) {
					Message message = new Message();
					Bundle data = new Bundle();
					data.putInt("position", key);
					message.setData(data);
					MyCloudFilesAdapter.checkedPositions.put(key, false);
					message.what = 3;
					handler.sendMessage(message);
				}
			}
		}
	}
    
    /**
     * 只显示当前项的按钮，并还原其他项
     */
    public void showOnlyDelDetailBtn() {
        Integer position = (Integer) getTag();
        // Slides this row open, marks its position true, then resets every other open row.
        resetLeftView(true);
        MyCloudFilesAdapter.checkedPositions.put(position, true);
        resetOtherDelButtons(false);
    }
	
	public void onItemClick() {
		Integer position = (Integer) getTag();
		Message message = new Message();
		Bundle data = new Bundle();
		data.putInt("position", position);
		// Reports a plain tap on the row; posted by the click runnable after the pressed delay.
		message.what = 1;
		message.setData(data);
		handler.sendMessage(message);
	}
	
	/**
	 * Called on a move-free up after a long press; it does nothing.
	 */
	public void onItemLongClick() {
		
	}
	
	public void setEditButtonVisibility(int visibility) {
		editImage.setVisibility(visibility);
	}
	
	public void setTounchEnable(boolean on) {
		touchEnabled = on;
	}
}
