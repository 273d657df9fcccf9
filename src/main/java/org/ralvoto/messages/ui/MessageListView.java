/*
 * A message list with two drag effects. Pulling down at the top grows a header row to half the
 * drag distance and may start a refresh. Dragging past either end scrolls the whole view by half
 * the drag, and the view settles back on release. onInterceptTouchEvent records where each gesture
 * starts. dispatchTouchEvent resizes the header while moving and rewrites some events.
 * onTouchEvent acts on release: it posts header messages to handler or posts settleRunnable. While
 * a refresh runs, touches are not dispatched to the list, so completeRefreshing must end it.
 */
package org.ralvoto.messages.ui;

import android.content.Context;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

import org.ralvoto.messages.widget.ScrollOverListView;
import org.ralvoto.messages7.R;

public class MessageListView extends ScrollOverListView {

    private View headerView = null;
    private View progressView = null;
    private float downY = 0f;
    private float lastY = 0f;
    private int headerTop = 0;
    /**
     * Header height at the moment of the last down. Header size during a drag is this plus half
     * the distance dragged.
     */
    private int headerOffset = 0;
    /**
     * Guards the one-time conversion of a move into a down while pushing the header back up. It is
     * cleared on release.
     */
    private boolean actionSent = false;
    /**
     * True while the header is taller than refreshThreshold. A release in that state starts a
     * refresh.
     */
    private boolean headerReady = false;
    private boolean refreshing = false;
    /**
     * 62 dp in pixels, set in initHeaderView.
     */
    int refreshThreshold = 0;
    private ActionListener refreshListener = null;
    private boolean refreshEnabled = true;
    private final MessageListViewHandler handler = new HeaderHeightHandler(this, this);
    /**
     * Item count when the refresh began, used to restore the scroll position afterwards.
     */
    private int countAtRefresh;

    public MessageListView(Context context) {
        super(context);
        initHeaderView();
    }

    public MessageListView(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
        initHeaderView();
    }

    public MessageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeaderView();
    }

    public void setOnRefreshListener(ActionListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void completeRefreshing() {
        // Sends message 1 with the threshold as arg1.
        Message msg = handler.obtainMessage(1, refreshThreshold, 0);
        handler.sendMessage(msg);
        refreshing = false;
        invalidateViews();
        // The position is measured from the count at refresh. 20 items before and 30 after gives
        // position 11, placed refreshThreshold pixels from the top.
        setSelectionFromTop(getCount() - countAtRefresh + 1, refreshThreshold);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent) {
        if (refreshEnabled && paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Drops any header messages still queued from the previous release before this gesture
            // starts.
            handler.removeMessages(0);
            handler.removeMessages(1);
            downY = paramMotionEvent.getY();
            lastY = downY;
            if (headerView.getLayoutParams() != null) {
                // Keeps the header's current height, so a new drag continues from it rather than
                // from 0.
                headerOffset = headerView.getLayoutParams().height;
            }
        }

        // An empty list gets neither the overscroll start nor any other extra handling.
        if (getCount() <= 0) {
            return super.onInterceptTouchEvent(paramMotionEvent);
        }

        if (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Recorded only when no bounce is in progress.
            if (startY == 0 && overscroll == 0) {
                startY = paramMotionEvent.getY();
            }
        }

        return super.onInterceptTouchEvent(paramMotionEvent);
    };

    /**
     * Overscroll start point. 0 means "not started".
     */
    float startY = 0;
    /**
     * Current bounce offset, passed to scrollTo. Positive means content is pushed up past the
     * bottom.
     */
    int overscroll = 0;
    /**
     * 2 is set on a release that needs settling, and onSettleComplete sets 1 again.
     */
    int scrollState = 1;
    /**
     * Finger y where the list first hit an end. Bounce distance is measured from here.
     */
    float overscrollStartY = 0;

    /** Steps of the settle animation start again from 1 for the next release. */
    final void onSettleComplete() {
        scrollState = 1;
    }

    final void resetOverscroll() {
        // Clears all overscroll tracking, so the next down can start a new one.
        overscroll = 0;
        overscrollStartY = 0;
        startY = 0;
    }

    /** Redraws the rows once the list is back in place. */
    final void notifySettled() {
        invalidateViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent paramMotionEvent) {
        if (refreshEnabled) {
            switch (paramMotionEvent.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (!refreshing) {
                        if (headerReady) {
                            // Marks the refresh as started before the listener runs. From then on,
                            // dispatchTouchEvent stops dispatching events.
                            refreshing = true;
                            // Saved for the scroll position restored in completeRefreshing.
                            countAtRefresh = getCount();
                            // 刷新
                            if (refreshListener != null) {
                                refreshListener.onAction();
                            }

                            // Current header height. Down at 100, up at 340, with headerOffset 0
                            // gives 120.
                            int offset = (int) (paramMotionEvent.getY() - downY) / 2 + headerOffset;
                            Message stopMsg = handler.obtainMessage(0, offset, 0);
                            handler.sendMessage(stopMsg);
                        } else {
                            // 下拉中途取消(回退掉)
                            if (getChildAt(0).getTop() == 0) {
                                // A pull released below the threshold sends message 1 with the
                                // current height, but only while the first child is flush with the
                                // top.
                                int offset = (int) (paramMotionEvent.getY() - downY) / 2 + headerOffset;
                                Message stopMsg = handler.obtainMessage(1, offset, 0);
                                handler.sendMessage(stopMsg);
                            }
                        }
                    } else {
                        // Releasing during a refresh sends message 0 with the current header
                        // height.
                        int offset = (int) (paramMotionEvent.getY() - downY) / 2 + headerOffset;
                        Message stopMsg = handler.obtainMessage(0, offset, 0);
                        handler.sendMessage(stopMsg);
                    }
                    actionSent = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Remembers the first child's top on every move.
                    headerTop = getChildAt(0).getTop();
                    break;
            }
        }

        // With no items, the overscroll handling below is skipped.
        if (getCount() <= 0) {
            return super.onTouchEvent(paramMotionEvent);
        }

        switch (paramMotionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down is consumed here without reaching ListView, but only when no bounce is
                // in progress.
                if (startY == 0 && overscroll == 0) {
                    startY = paramMotionEvent.getY();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (overscroll != 0) {
                    // A release away from the rest position starts the settle. settleDown records
                    // the side, true for a push past the bottom.
                    scrollState = 2;
                    settleDown = overscroll >= 0;
                    // The runnable runs later on the UI thread. The release is consumed so
                    // ListView does not also fling.
                    post(settleRunnable);
                    return true;
                } else {
                    // Nothing to settle, so the tracking is cleared.
                    overscrollStartY = 0;
                    startY = 0;
                    overscroll = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (startY != 0) {
                    // Raw distance from the start. It is negative when the finger moves down.
                    overscroll  = (int) (startY - paramMotionEvent.getY());
                    try {
                        // Pulling down with the first row flush at the top.
                        boolean isTopOverscroll = overscroll < 0 && getFirstVisiblePosition() == 0
                                && getChildAt(0).getTop() == 0;

                        // Pulling down from the top when the last row's bottom is also at the
                        // view's bottom edge.
                        boolean isDownOverscrollFromTop = overscroll < 0 && getFirstVisiblePosition() == 0
                                && getChildAt(getChildCount() - 1).getBottom() == getMeasuredHeight()
                                && getChildAt(0).getTop() >= 0;

                        // Pushing up with the last row visible and its bottom on the view's bottom
                        // edge.
                        boolean isDownOverscrollFromBottom = overscroll > 0
                                && getChildAt(getChildCount() - 1).getBottom() == getMeasuredHeight()
                                && getLastVisiblePosition() == getCount() - 1;

                        if (isTopOverscroll || isDownOverscrollFromTop || isDownOverscrollFromBottom) {
                            // The first move at an end only records the start point. Later moves
                            // scroll by half the distance from it.
                            if (overscrollStartY == 0) {
                                overscrollStartY = paramMotionEvent.getY();
                            } else {
                                // Start at 500 and finger at 560 gives -30, shifting the content
                                // down 30 pixels.
                                overscroll = (int) ((overscrollStartY - paramMotionEvent.getY()) / 2);
                                scrollTo(0, overscroll);
                            }
                            return true;
                        } else {
                            // Leaving the end drops the bounce, and the move goes to normal list
                            // scrolling.
                            overscrollStartY = 0;
                            overscroll = 0;
                        }
                    } catch (Exception e) {
                        // Any exception while reading child positions resets the bounce and scroll
                        // position.
                        scrollTo(0, 0);
                        overscroll = 0;
                        overscrollStartY = 0;
                        startY = 0;
                        e.printStackTrace();
                    }

                } else {
                    // No start point means no bounce can be measured on this move.
                    overscrollStartY = 0;
                    overscroll = 0;
                }
                break;

        }
        return super.onTouchEvent(paramMotionEvent);
    };

    boolean settleDown = false;
    /**
     * Posted on release when overscroll is non-zero.
     */
    private final Runnable settleRunnable = new ScrollRunnable(this);

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Stays false when dispatch is skipped during a refresh or when super throws.
        boolean result = false;

        if (refreshEnabled) {
            if (!refreshing) {
                // Header resizing happens only while the first list position is showing and no
                // refresh is running.
                if (event.getAction() == MotionEvent.ACTION_MOVE && getFirstVisiblePosition() == 0) {
                    float offset = event.getY() - lastY;
                    // Same rule as on release: half the drag from down plus the height at down,
                    // clamped to 0 when dragging up past the start.
                    int headerOffset = (int) (event.getY() - downY) / 2 + this.headerOffset;
                    if (headerOffset < 0) {
                        headerOffset = 0;
                    }

                    ViewConfiguration config = ViewConfiguration.get(getContext());
                    int touchSlop = config.getScaledTouchSlop();
                    // Moves within the system touch slop of the down point leave the header alone.
                    if (Math.abs(downY - event.getY()) > touchSlop) {
                        if (offset > 0) { // headerTop没到达0时不取消掉Touch,整个事件交给本身
                            View child = getChildAt(0);
                            if (child != null && child.getTop() == 0) {
                                int oldTop = headerTop;
                                // 列表项只有一个时，不允许继续下拉
                                if (getAdapter() != null && getAdapter().getCount() <= 1) {
                                    // With the adapter reporting at most one item, the move is
                                    // consumed and never dispatched.
                                    return true;
                                }
                                // Growing the header, the move becomes a cancel so ListView does
                                // not also scroll.
                                setHeaderHeight(headerOffset);
                                // 将Touch事件取消，整个事件交给本层处理
                                event.setAction(MotionEvent.ACTION_CANCEL);
                                // Cleared here, so shrinking the header later in the same gesture
                                // can send one down again.
                                actionSent = false;
                            }
                        } else if (offset < 0) {
                            if (getChildAt(0) != null && getChildAt(0).getTop() == 0) {
                                // 列表项只有一个时不允许拖动
                                if (getAdapter() != null && getAdapter().getCount() <= 1) {
                                    return true;
                                }
                                setHeaderHeight(headerOffset);
                                // Shrinking the header, once the second child reaches the top, the
                                // move is turned into a single down. ListView can then start a
                                // fresh scroll from there. actionSent blocks repeats.
                                if (getChildAt(1) != null && getChildAt(1).getTop() <= 1 && !actionSent) {
                                    // 避免连续多次Down操作，无法滚动
                                    event.setAction(MotionEvent.ACTION_DOWN);
                                    actionSent = true;
                                }
                            }
                        }
                    }
                    lastY = event.getY();
                }
                try {
                    // Exceptions from dispatch are dropped, and the result stays false.
                    result = super.dispatchTouchEvent(event);
                } catch (Exception e) {
                    // ignore
                }
            }
        } else {
            // With refresh disabled, events pass through untouched.
            result = super.dispatchTouchEvent(event);
        }
        return result;
    }

    @Override
    public boolean performItemClick(View paramView, int paramInt, long paramLong) {

        // Position 0 is the header row added in initHeaderView. Taps on it are consumed.
        if (paramInt == 0) {
            /** 如果是第一条记录直接表明已经点击了 */
            return true;
        }

        // Other positions are reported one lower, so position 3 reaches super as 2.
        return super.performItemClick(paramView, paramInt - 1, paramLong);
    }

    private void initHeaderView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(R.layout.messagelist_head, null);
        progressView = headerView.findViewById(R.id.compose_load_progress_imageview);
        addHeaderView(headerView);
        // A density of 2 gives a 124-pixel threshold.
        refreshThreshold = (int) (getContext().getResources().getDisplayMetrics().density * 62);
        // Starts collapsed, which also hides the progress view.
        setHeaderHeight(0);
    }

    final void setHeaderHeight(int paramInt) {
        // A height of 0 or 1 counts as collapsed, so the progress view is hidden.
        if (paramInt <= 1) {
            progressView.setVisibility(GONE);
        } else {
            progressView.setVisibility(VISIBLE);
        }
        AbsListView.LayoutParams localLayoutParams = (AbsListView.LayoutParams) headerView.getLayoutParams();
        // Creates params on first use, when the inflated header has none yet.
        if (localLayoutParams == null) {
            localLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        localLayoutParams.height = paramInt;
        headerView.setLayoutParams(localLayoutParams);
        // While refreshing, headerReady stays as it is, whatever the height.
        if (!refreshing) {
            // With a threshold of 124, a height of 130 sets ready and 120 clears it. Exactly 124
            // keeps the previous state.
            if (paramInt > refreshThreshold && !headerReady) { // 由未拉到超过临界点
                                                               // -> 拉到超过临界点
                headerReady = true;
            } else if (paramInt < refreshThreshold && headerReady) { // 由拉倒超过临界点
                                                                     // ->
                                                                     // 收回未超过临界点
                headerReady = false;
            }
        }
    }

    public void setRefreshStatus(boolean status) {
        // When false, touches pass straight through in dispatchTouchEvent, skipping all refresh
        // handling.
        refreshEnabled = status;
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_C: { // Ctrl/Cmd+C: copy message text to
                                       // clipboard
                final View selected = getSelectedView();
                // Only a selected MessageListItem holding an SMS copies its body.
                final MessageListItem mli = selected instanceof MessageListItem ? (MessageListItem) selected : null;
                if (mli != null) {
                    final MessageItem msgItem = mli.getMessageItem();
                    if (msgItem != null && msgItem.isSms()) {
                        ClipboardManager clipboard =
                                (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(msgItem.body);
                        handled = true;
                        // Ends here only after copying. In every other case, control falls through
                        // to default, and the superclass handles the shortcut.
                        break;
                    }
                }
            }
            default:
                handled = super.onKeyShortcut(keyCode, event);
                break;
        }
        return handled;
    }
}
