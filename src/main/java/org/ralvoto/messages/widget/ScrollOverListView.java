/*
 * A ListView that reports edge drags to a pluggable ScrollOverListener. onTouchEvent keeps the raw
 * Y of the previous event in lastY and computes the finger delta on each move. It then checks, in
 * order, the generic move hook, top-and-pulled-down, top-and-pushed-up, and bottom-and-pushed-up.
 * The first callback that returns true consumes the event; otherwise the ListView handles it.
 * topPosition and bottomPosition shift what counts as the top and the bottom. The static
 * mHasItemMoveX flag, while set, stops the list from intercepting its children's touches.
 */
package org.ralvoto.messages.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.ralvoto.messages.RalvotoMessage;
import org.ralvoto.messages.adapter.ConversationCursorAdapter;
import org.ralvoto.messages.util.TransferState;

/**
 * 扩展ListView这样当ListView滚动到边界时，会通知{@link ScrollOverListener}<br>
 */
public class ScrollOverListView extends ListView {
    /* lastY代表手指最后一次Event的Y坐标 */
    private int lastY;
    
    // 判断是否触发pullUp事件
    private boolean pullUpTriggered = false;

    /* listview中显示的第一个item的位置 */
    private int topPosition;
    
    /* listview中显示的最后一个item的位置 */
    private int bottomPosition;

    /* listview adapter */
    private BaseAdapter adapter;

    /* 监听listview的scrollover事件 */
    private ScrollOverListener scrollOverListener = new NoOpScrollOverListener(this);
    
	/**
	 * Static, so it is shared by all instances. While it is true, onInterceptTouchEvent returns
	 * false, so children keep their horizontal item drags.
	 */
	public static boolean mHasItemMoveX = false;

    public ScrollOverListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPositions();
    }

    public ScrollOverListView(Context context) {
        super(context);
        initPositions();
    }

    public ScrollOverListView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initPositions();
    }

    private void initPositions(){
        topPosition = 0;
        bottomPosition = 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = false;
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // Records the touch-down Y here too, so the first move delta is correct even when a
            // child receives the events.
            lastY = (int) event.getRawY();
        }
        if (!mHasItemMoveX) {
            try {
                // An exception from the framework's interception is dropped, and the event counts
                // as not intercepted.
                intercepted = super.onInterceptTouchEvent(event);
            } catch (Exception e) {
            }
        }
        return intercepted;
    }
   
    /**
     * {@inheritDoc}
     * <br/>
     * 扩展{@link ListView#onTouchEvent(MotionEvent)}<br>
     * 通知监听者，ListView的scroll状态<br>
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean sle = false;

        int action = event.getAction();
        // Uses raw screen Y, so the delta is not affected by the list's own scrolling.
        int y = (int) event.getRawY();

        switch(action) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                sle = scrollOverListener.onMotionDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                final int childCount = getChildCount();
                // With no children there are no edges to test, so the event goes straight to the
                // ListView.
                if(childCount == 0)break;

                // Item count minus bottomPosition. For example, 30 items with bottomPosition 2
                // give 28, so the bottom case needs the visible children plus the first visible
                // index to reach 28.
                final int listPadding = getAdapter().getCount()-bottomPosition;
                // Positive when the finger moved down since the previous event, negative when it
                // moved up.
                final int dl = y-lastY;
                final int firstTop = getChildAt(0).getTop();
                final int listTop = getListPaddingTop();
                final int lastBottom = getChildAt(childCount-1).getBottom();
                final int listBottom = getHeight()-getPaddingBottom();
                final int firstPosition = getFirstVisiblePosition();

                sle = scrollOverListener.onMotionMove(event,dl);
                if(sle)break;
                // Top pull-down requires all of these: the first visible item is at or before
                // topPosition, its top is not above the list's top padding, and the finger moves
                // down. It is skipped once a pull-up has begun in this gesture.
                if(firstPosition <= topPosition
                        && firstTop >= listTop
                        && dl > 0
                		&& !pullUpTriggered){
                    sle = scrollOverListener.onListViewTopAndPullDown(event, dl);
                    if(sle)break;
                }

                // Once the finger moves up or stays still at the top, pullUpTriggered stays true
                // until up or cancel. Every later move in the gesture then goes to
                // onListViewTopAndPullUp, even after leaving the top.
                if((firstPosition == topPosition && dl <= 0) || pullUpTriggered){
                	pullUpTriggered = true;
                    sle = scrollOverListener.onListViewTopAndPullUp(event, dl);
                    if(sle)break;
                }

                // Bottom push-up requires the last child's bottom to be inside the bottom padding
                // and the finger to be moving up.
                if((childCount + firstPosition >= listPadding)
                        && lastBottom <= listBottom
                        && dl < 0){
                    sle = scrollOverListener.onListViewBottomAndPullUp(event, dl);
                    if(sle)break;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            	// Reset so the next gesture can trigger a pull-down again.
            	pullUpTriggered = false;
                sle = scrollOverListener.onMotionUp(event);
                break;
        }
        // Updated after every event, so each move delta spans only one event.
        lastY = y;
        if (sle) {
            return true;
        } else {
            try {
                return super.onTouchEvent(event);
            } catch (Exception e) {
            	// If the ListView throws while handling the event, the event is reported as
            	// consumed.
            	return true;
            }
        }
    }

    /**
     * listview中显示的第一个item的位置
     */
    public void setTopPosition(int topPosition) {
        // Zero is accepted; only negative values throw.
        if(topPosition < 0) {
            throw new IllegalArgumentException("Top position must > 0");
        }
        this.topPosition = topPosition;
    }

    /**
     * listview中显示的最后一个item的位置
     */
    public void setBottomPosition(int bottomPosition) {
        if(bottomPosition < 0) {
            throw new IllegalArgumentException("Bottom position must > 0");
        }

        this.bottomPosition = bottomPosition;
    }

    public void setOnScrollOverListener(ScrollOverListener scrollOverListener) {
        this.scrollOverListener = scrollOverListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The cast throws ClassCastException for any adapter that is not a BaseAdapter. The stored
        // reference is what notifyDataSetChanged uses.
        this.adapter = (BaseAdapter)adapter;
        super.setAdapter(adapter);
    }

    public void notifyDataSetChanged(){
        // Throws NullPointerException if setAdapter has not been called.
        adapter.notifyDataSetChanged();
    }
    
	// 删除item
	public void onItemDelete(TransferState ts) {
		// Clears the checked mark for this item's id, passes the state's time and the shared query
		// handler to RalvotoMessage.confirmDeleteThread, then resets the transfer state.
		ConversationCursorAdapter.checkedPositions.put(ts.getId(), false);
		RalvotoMessage.confirmDeleteThread(ts.getTime(), RalvotoMessage.mQueryHandler);
		ts.reset();
	}
	
}
