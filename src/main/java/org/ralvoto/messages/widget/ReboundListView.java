/*
 * Lets the list content be dragged past its top or bottom edge and then eases it back. On
 * ACTION_DOWN it records the start Y. On ACTION_MOVE, when the list sits at an edge, it scrolls
 * the view itself by half the drag. On ACTION_UP or ACTION_CANCEL it posts this Runnable, which
 * steps the offset back toward zero every 10 ms with a step that grows each time. lastDownY,
 * moveStartY and distance are shared by the touch handlers and run(); zero in all of them means
 * idle, and a new down position is recorded only while idle.
 */
package org.ralvoto.messages.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import org.ralvoto.messages.util.DebugLog;

public class ReboundListView extends ListView implements Runnable {

	public ReboundListView(Context context) {
		super(context);
	}

	public ReboundListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReboundListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private float lastDownY = 0;
	/**
	 * This is the offset passed to scrollTo, in pixels. It is computed as down Y minus current Y,
	 * so dragging the finger up gives a positive value at the bottom edge.
	 */
	private int distance = 0;
	/**
	 * The step grows by one per animation frame; it is reset to 1 on release.
	 */
	private int step = 10;

	private float moveStartY = 0;

	/**
	 * The sign of the offset at release; run() stops as soon as the offset reaches or crosses zero
	 * from this side.
	 */
	private boolean positive = false;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (DebugLog.DEBUG) {
			String message = ">>>>event.getAction()>>>>>>> " + ev.getAction();
		}
		boolean result = false;
		// An empty list gets plain ListView handling with no rebound tracking.
		if (getCount() <= 0) {
			result = super.onInterceptTouchEvent(ev);
		} else {
			if (ev.getAction() == MotionEvent.ACTION_DOWN && lastDownY == 0
					&& distance == 0) {
				lastDownY = ev.getY();
				if (DebugLog.DEBUG) {
					String message = "mLastDownY= " + lastDownY + " mDistance="
							+ distance;
				}
			}
			result = super.onInterceptTouchEvent(ev);
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (DebugLog.DEBUG) {
			String message = ">>>>event.getAction()>>>>>>> " + ev.getAction();
		}
		boolean result = false;
		if (getCount() <= 0) {
			result = super.onTouchEvent(ev);
		} else {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// A down that arrives while a rebound is still running is passed to super instead
				// of restarting tracking.
				if (lastDownY == 0 && distance == 0) {
					lastDownY = ev.getY();
					if (DebugLog.DEBUG) {
						String message = "mLastDownY= " + lastDownY + " mDistance="
								+ distance;
					}
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				if (DebugLog.DEBUG) {
					String message = "ACTION_UP mDistance= " + distance
							+ " mPositive=" + positive;
				}

				// A non-zero offset starts the animated return and consumes the event; otherwise
				// all tracking state is cleared before normal handling.
				if (distance != 0) {
					step = 1;
					positive = (distance >= 0);
					post(this);
					return true;
				}
				moveStartY = 0;
				lastDownY = 0;
				distance = 0;
				break;
			}

			case MotionEvent.ACTION_MOVE:
				if (DebugLog.DEBUG) {
					String message = "ACTION_MOVE mLastDownY= " + lastDownY;
				}
				if (lastDownY != 0) {
					distance = (int) (lastDownY - ev.getY());
					if (DebugLog.DEBUG) {
						String message = "ACTION_MOVE mDistance= " + distance;
					}
					try {
						boolean upp = false;
						// upp means a downward drag with the first row flush at the top, and upp1
						// means an upward drag with the last row flush at the bottom. upp2 means
						// an upward drag when every row is visible from the top, even if the last
						// row ends above the bottom. Any exception here, including a missing child
						// view, resets the offset and all tracking.
						if (distance < 0 && getFirstVisiblePosition() == 0
								&& getChildAt(0).getTop() == 0) {
							upp = true;
						}

						boolean upp1 = false;
						if (distance > 0
								&& getLastVisiblePosition() == getCount() - 1
								&& getChildAt(getChildCount() - 1).getBottom() == getMeasuredHeight()) {
							upp1 = true;
						}

						boolean upp2 = false;
						if (distance > 0
								&& getLastVisiblePosition() == getCount() - 1
								&& getFirstVisiblePosition() == 0
								&& getChildAt(0).getTop() == 0) {
							upp2 = true;
						}

						if (DebugLog.DEBUG) {
							String message = "MOVE up1=" + upp1 + " up2=" + upp2
									+ " up=" + upp;
						}
						if (upp || upp1 || upp2) {
							// The first move at an edge only records moveStartY, so the offset is
							// measured from where the edge was reached, not from the down point.
							if (moveStartY == 0) {
								moveStartY = ev.getY();
								if (DebugLog.DEBUG) {
									String message = "MOVE moveY=" + moveStartY;
								}
								return true;
							}

							// Half of the finger travel: for moveStartY 400 and current Y 480,
							// distance is -40 and the view is scrolled to -40.
							distance = (int) ((moveStartY - ev.getY()) / 2);
							scrollTo(0, distance);
							return true;
						}
					} catch (Exception e) {
						scrollTo(0, 0);
						distance = 0;
						moveStartY = 0;
						lastDownY = 0;
						if (DebugLog.DEBUG) {
							String message = "MOVE exception=" + e.getMessage();
						}
						e.printStackTrace();
					}
				}

				// 未到达边缘，重置回弹状态
				moveStartY = 0;
				distance = 0;
				// The move then goes to ordinary ListView scrolling below.
				break;
			}

			result = super.onTouchEvent(ev);
		}
		return result;
	}

	@Override
	public void run() {
		if (DebugLog.DEBUG) {
			String message = "mDistance= " + distance + " mStep=" + step;
		}
		// Trace from distance 25 with step 1: 24, 22, 19, 15, 10, 4, then -3; positive is true and
		// the value is no longer above zero, so the view snaps to 0 and tracking resets.
		distance = distance
				+ ((distance > 0) ? -step : step);
		scrollTo(0, distance);
		if ((positive && distance <= 0) || (!positive && distance >= 0)) {
			if (DebugLog.DEBUG) {
				String message = "mPositive= " + positive + " mDistance="
						+ distance + "  scrollTo(0, 0) return ";
			}
			scrollTo(0, 0);
			distance = 0;
			moveStartY = 0;
			lastDownY = 0;
		} else {
			step++;
			// Each frame reposts itself 10 ms later until the stop test passes.
			postDelayed(this, 10);
		}
	}
}
