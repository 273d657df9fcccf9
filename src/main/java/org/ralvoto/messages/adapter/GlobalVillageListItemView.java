/*
 * Implements a list row whose foreground layout can be dragged left to reveal a delete button, and
 * reports taps, deletions and row resets to a Handler as messages carrying a "position" bundle
 * entry. onTouchEvent follows a gesture from down to up or cancel. During the drag it moves
 * leftLayout directly; on release it has resetLeftView either settle with the button showing or
 * slide fully back through the swipe handler. Which row shows its button is kept in static fields
 * of CloudSettingActivity and in MyCloudFilesAdapter.checkedPositions, shared by every instance,
 * so touching one row can collapse another. A handler and position must be set before touches
 * arrive.
 */
package org.ralvoto.messages.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import org.ralvoto.messages.RalvotoMessage;
import org.ralvoto.messages.activity.CloudSettingActivity;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

public class GlobalVillageListItemView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Every constructor builds the swipe handler and reads the button width; child views are
	 * looked up later, in onFinishInflate.
	 */
	public GlobalVillageListItemView(Context context) {
		super(context);
		slideHandler = new GlobalVillageSwipeHandler(this, this);
		this.context = context;
		loadDelBtnWidth();
	}

	public GlobalVillageListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		slideHandler = new GlobalVillageSwipeHandler(this, this);
		this.context = context;
		loadDelBtnWidth();
	}

	public GlobalVillageListItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		slideHandler = new GlobalVillageSwipeHandler(this, this);
		this.context = context;
		loadDelBtnWidth();
	}

	private static final int START_SLIDE = 0;
	private static final int CANCEL_SLIDE = 1;
	private final int touchSlop = 10;
	private float downX;
	private float downY;
	private boolean isMoving;
	private int position;
	RelativeLayout leftLayout;
	/**
	 * Receives what 3 for an item tap, 4 to reset the row at the bundled position, and 5 to delete
	 * it; it must be set before any of these can be sent.
	 */
	private Handler handler;
	private Button delButton;
	int delBtnWidth = 0;
	/**
	 * Set on down when the touch only served to collapse another row's button, so that gesture's
	 * later move, up and cancel events return false.
	 */
	private boolean ignoreTouch = false;

	private boolean touchEnabled = true;
	private int slideDistance = 0;

	int slideOffset = 0;

	private Runnable pressedRunnable;
	private Runnable tapRunnable;

	/**
	 * -1 when idle, START_SLIDE after a down, 2 once the finger has moved far enough to count as a
	 * drag.
	 */
	int touchState = -1;

	private final GlobalVillageItemHandler slideHandler;


	boolean longPressed = false;
	final Context context;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_del:
			// The row is slid closed before the delete request is posted.
			resetLeftView(false);
			Integer position = this.position;
			Message msg = handler.obtainMessage(5);
			Bundle b = new Bundle();
			b.putInt("position", position);
			msg.setData(b);
			handler.sendMessage(msg);
			break;
		}
	}

	/**
	 * leftLayout and delButton stay null until this runs, so touch handling needs the view
	 * inflated from a layout with both ids.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();
		leftLayout = (RelativeLayout) findViewById(R.id.layout_left);
		delButton = (Button) findViewById(R.id.btn_del);
	}

	private void loadDelBtnWidth() {
		this.delBtnWidth = getResources().getDimensionPixelSize(
				R.dimen.conversation_item_del_btn_width);
	}

	public int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) (context.getSystemService(context.WINDOW_SERVICE));
		return wm.getDefaultDisplay().getWidth();
	}

	/**
	 * The listener is attached only while the button is visible, so a hidden button cannot fire
	 * onClick.
	 */
	void setDelButtonVisible(boolean visible) {
		if (visible) {
			delButton.setVisibility(View.VISIBLE);
			delButton.setOnClickListener(this);
		} else {
			delButton.setVisibility(View.GONE);
			delButton.setOnClickListener(null);
		}
	}

	public void bindView(Handler hd, ChatMessage mSms) {
		this.handler = hd;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// A disabled row still takes touches while any row shows its button, so a tap on it can
		// dismiss that button.
		if (!touchEnabled && !CloudSettingActivity.hasDelButShow) {
			return false;
		}

		
		switch (event.getAction()) {
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			longPressed = false;
			touchState = -1;
			if (ignoreTouch) {
				isMoving = false;
				return false;
			}
			// With a screen 1080 px wide and a 180 px button, the threshold is 1020: a right edge
			// at 1050 means the drag was too short, so the row snaps back instead of revealing the
			// button.
			boolean isClickDel = leftLayout.getRight() > MessageUtils2
					.getScreenWidth(context)
					- getResources().getDimensionPixelSize(
							R.dimen.conversation_item_del_btn_width) / 3;
			// Released after dragging: keep this row's button open, or close all open rows, or
			// open this row.
			if (isMoving) {
				if (CloudSettingActivity.hasDelButShow) {
					if (CloudSettingActivity.positionOfViewDelBut == position
							&& !isClickDel) {
						resetLeftView(true);
					} else {
						resetOtherItems(true);
						CloudSettingActivity.hasDelButShow = false;
					}
				} else {
					if (isClickDel) {
						this.resetLeftView(false);
					} else {
						showOnlyDelDetailBtn();
						CloudSettingActivity.hasDelButShow = true;
						CloudSettingActivity.positionOfViewDelBut = position;
					}
				}
				isMoving = false;

			} else {
				this.resetLeftView(false);
			}
			org.ralvoto.messages.widget.ScrollOverListView.mHasItemMoveX = false;
			break;
		case MotionEvent.ACTION_UP:
			touchState = -1;
			setPressed(false);

			if (ignoreTouch) {

				isMoving = false;
				return false;
			}
			isClickDel = leftLayout.getRight() > MessageUtils2
					.getScreenWidth(context)
					- getResources().getDimensionPixelSize(
							R.dimen.conversation_item_del_btn_width) / 3;

			if (isMoving) {
				if (CloudSettingActivity.hasDelButShow) {
					if (CloudSettingActivity.positionOfViewDelBut == position
							&& !isClickDel) {
						this.resetLeftView(true);
					} else {
						resetOtherItems(true);
						CloudSettingActivity.hasDelButShow = false;
					}
				} else {
					if (isClickDel) {
						this.resetLeftView(false);
					} else {
						showOnlyDelDetailBtn();
						CloudSettingActivity.hasDelButShow = true;
						CloudSettingActivity.positionOfViewDelBut = position;
					}
				}
				isMoving = false;

			} else {

				// No Moving
				if (CloudSettingActivity.hasDelButShow) {
					resetOtherItems(true);
					CloudSettingActivity.hasDelButShow = false;
				} else {
					if (!longPressed) {
						// taps within the leftmost 30dp do not trigger the pressed state
						if (!(downX < MessageUtils2.dpToPx(context, 30.0F))) {
							setPressed(true);
							if (this.pressedRunnable != null) {
								removeCallbacks(pressedRunnable);
							}
							// Any pending click task was removed first, so only one is ever queued
							// for this row.
							this.pressedRunnable = new GlobalVillageClickTask(this);
							// The pressed highlight stays visible for at least 85 ms before the
							// click task runs.
							int longPressTimeout = ViewConfiguration
									.getPressedStateDuration();
							if (longPressTimeout < 85) {
								longPressTimeout = 85;
							}
							postDelayed(pressedRunnable, longPressTimeout);
						}

					} else {
						this.onItemLongClick();

					}
				}
				org.ralvoto.messages.widget.ScrollOverListView.mHasItemMoveX = false;
				longPressed = false;
				return false;

			}
			org.ralvoto.messages.widget.ScrollOverListView.mHasItemMoveX = false;
			longPressed = false;

			break;
		case MotionEvent.ACTION_DOWN:

			touchState = START_SLIDE;
			if (this.tapRunnable == null) {
				this.tapRunnable = new GlobalVillagePressTask(this);
			}
			
			// The press task runs no sooner than 180 ms after the finger goes down.
			int longPressTimeout = ViewConfiguration.getTapTimeout();
			if (longPressTimeout < 180) {
				longPressTimeout = 180;
			}
			postDelayed(tapRunnable, longPressTimeout);

			// When a different row has its button open, this touch only closes it; the rest of the
			// gesture is ignored.
			if (CloudSettingActivity.positionOfViewDelBut != position
					&& CloudSettingActivity.hasDelButShow) {

				touchState = -1;
				resetOtherItems(true);
				CloudSettingActivity.hasDelButShow = false;
				ignoreTouch = true;
				return true;
			}
			ignoreTouch = false;
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (ignoreTouch) {
				return false;
			}
			float x = event.getX();
			float y = event.getY();
			// downX is reset after each horizontal step, so offsetX is the change since the
			// previous move event rather than since the down event.
			int offsetX = (int) (x - downX);

			int absXMove = (int) Math.abs(x - downX);
			int absYMove = (int) Math.abs(y - downY);
			// Starting a drag needs more than 20 px, which filters jitter; once dragging, any
			// movement over 1 px counts.
			boolean isXMoving = absXMove > (isMoving ? 1 : 20);
			boolean isYMoving = absYMove > (isMoving ? 1 : 20);
			if (isXMoving) {
				touchState = 2;
				setPressed(false);
				// The layout moves only while its right edge stays left of the screen edge, and
				// only if no other row has its button open.
				if (leftLayout.getRight() + offsetX < MessageUtils2
						.getScreenWidth(context)
						&& (!CloudSettingActivity.hasDelButShow || CloudSettingActivity.positionOfViewDelBut == position)) {
					setDelButtonVisible(true);
					leftLayout.layout(leftLayout.getLeft() + offsetX,
							leftLayout.getTop(), offsetX + leftLayout.getRight(),
							leftLayout.getBottom());
				}
				downX = x;
				downY = y;
				if (!isMoving) {
					isMoving = true;
				}
				org.ralvoto.messages.widget.ScrollOverListView.mHasItemMoveX = true;
			} else {
				// A vertical move before any horizontal drag just clears the pressed state,
				// leaving the list to scroll.
				if (isYMoving && !isMoving) {
					touchState = 2;
					setPressed(false);
					org.ralvoto.messages.widget.ScrollOverListView.mHasItemMoveX = false;
				}
			}

			break;
		// Any other action resets the gesture and slides the row closed.
		default:
			touchState = -1;
			longPressed = false;

			if (ignoreTouch) {

				isMoving = false;
				return false;
			}

			this.resetLeftView(false);
			org.ralvoto.messages.widget.ScrollOverListView.mHasItemMoveX = false;
			break;
		}

		return true;
	}

	/**
	 * The target is the screen edge, or the edge minus the button width. Screen 1080, button 180,
	 * right edge 1000 with showDel gives distance -100 and offset -20. The opposite pending
	 * message is removed, so only one slide direction is queued.
	 */
	public void resetLeftView(boolean showDel) {
		if (showDel) {
			// with del btn
			RalvotoMessage.hasDelButShow = true;
			slideDistance = MessageUtils2.getScreenWidth(context)
					- this.delBtnWidth - leftLayout.getRight();
			slideOffset = dampenOffset(slideDistance);
			this.slideHandler.removeMessages(START_SLIDE);
			this.slideHandler.sendEmptyMessage(CANCEL_SLIDE);

		} else {
			slideDistance = MessageUtils2.getScreenWidth(context)
					- leftLayout.getRight();
			slideOffset = dampenOffset(slideDistance);
			this.slideHandler.removeMessages(CANCEL_SLIDE);
			this.slideHandler.sendEmptyMessage(START_SLIDE);
		}
	}

	/**
	 * Large distances are cut to a fifth, mid-size ones to 10 px. For example 200 becomes 40, 25
	 * becomes 10, 5 stays 5, -20 becomes -10, and -100 becomes -20.
	 */
	private static int dampenOffset(int offset) {
		if (offset > 40) {
			offset = offset / 5;
		} else if (offset > 10) {
			offset = 10;
		} else if (offset <= -10) {
			if (offset > -40) {
				offset = -10;
			} else {
				offset = offset / 5;
			}
		}
		return offset;
	}

	/**
	 * With enhance true this row's own entry is reset too. Each entry is set false before its
	 * message 4 is sent, so a later call does not send it again.
	 */
	private void resetOtherItems(boolean enhance) {
		Integer position = this.position;

		for (int i = 0; i < MyCloudFilesAdapter.checkedPositions.size(); ++i) {
			int p = MyCloudFilesAdapter.checkedPositions.keyAt(i);
			if (MyCloudFilesAdapter.checkedPositions.valueAt(i)
					&& (p != position || enhance)) {
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("position", p);
				msg.setData(b);
				MyCloudFilesAdapter.checkedPositions.put(p, false);
				msg.what = 4;
				handler.sendMessage(msg);
			}

		}
	}

	/**
	 * This row is marked before the other rows are reset with enhance false, so its own entry
	 * survives the reset.
	 */
	public void showOnlyDelDetailBtn() {
		Integer position = this.position;
		this.resetLeftView(true);
		MyCloudFilesAdapter.checkedPositions.put(position, true);
		resetOtherItems(false);
	}

	/**
	 * Reports a tap on this row as message 3 with its position.
	 */
	public void onItemClick() {

		Integer position = this.position;
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putInt("position", position);
		msg.what = 3;
		msg.setData(b);

		handler.sendMessage(msg);
	}

    public void onItemLongClick() {
    }

	public void setTounchEnable(boolean bool) {
		this.touchEnabled = bool;
	}

	public int getmPosition() {
		return position;
	}

	public void setmPosition(int position) {
		this.position = position;
	}

}
