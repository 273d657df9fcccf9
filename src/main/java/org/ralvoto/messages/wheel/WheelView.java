package org.ralvoto.messages.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: the items of its adapter drawn one above the other, the current one in the
 * middle between two lines. Dragging turns the wheel; when it comes to rest on an item the
 * changing listeners are told the item's index.
 */
public class WheelView extends View {

	/** Text size of the items in pixels, shared by every wheel. */
	public static int TEXT_SIZE = 24;

	private static final int ITEM_PADDING = 16;
	private static final int SNAP_DURATION = 250;

	private WheelAdapter adapter;
	private int visibleItems = 5;
	private boolean cyclic = false;
	private int currentItem = 0;

	/** Offset of the drawing in pixels while dragged, relative to currentItem. */
	private int scrollOffset = 0;
	private float lastTouchY;
	private boolean dragging = false;
	private final Scroller scroller;
	private int lastScrollerY;

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();

	private final List changingListeners = new ArrayList();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		initPaints();
	}

	private void initPaints() {
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint.setColor(Color.BLACK);
		currentPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.LTGRAY);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		scrollOffset = 0;
		if (index != currentItem) {
			currentItem = index;
			notifyChanged();
		}
		invalidate();
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int itemHeight() {
		return TEXT_SIZE + ITEM_PADDING * 2;
	}

	private void notifyChanged() {
		for (int i = 0; i < changingListeners.size(); i++) {
			((OnWheelChangedListener) changingListeners.get(i)).onValueChanged(currentItem);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = itemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = itemsCount();
		int itemHeight = itemHeight();
		int centerY = getHeight() / 2;
		int centerX = getWidth() / 2;
		itemPaint.setTextSize(TEXT_SIZE);
		currentPaint.setTextSize(TEXT_SIZE);

		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
		if (count == 0) {
			return;
		}
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollOffset + TEXT_SIZE / 3f;
			canvas.drawText(text, centerX, y, i == 0 && scrollOffset == 0 ? currentPaint : itemPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (itemsCount() == 0 || !isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				scroller.forceFinished(true);
				lastTouchY = event.getY();
				dragging = true;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragging) {
					scrollBy((int) (event.getY() - lastTouchY));
					lastTouchY = event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				snap();
				break;
		}
		return true;
	}

	/** Moves the drawing by dy pixels; whole items moved change the current item. */
	private void scrollBy(int dy) {
		int count = itemsCount();
		int itemHeight = itemHeight();
		scrollOffset += dy;
		int target = currentItem - scrollOffset / itemHeight;
		if (cyclic) {
			scrollOffset -= (currentItem - target) * itemHeight;
			target = ((target % count) + count) % count;
		} else {
			target = Math.max(0, Math.min(count - 1, target));
			scrollOffset -= (currentItem - target) * itemHeight;
			// At either end the wheel gives at most half an item.
			if (target == 0) {
				scrollOffset = Math.min(scrollOffset, itemHeight / 2);
			}
			if (target == count - 1) {
				scrollOffset = Math.max(scrollOffset, -itemHeight / 2);
			}
		}
		currentItem = target;
		invalidate();
	}

	private void snap() {
		int itemHeight = itemHeight();
		int distance = -scrollOffset;
		if (Math.abs(scrollOffset) > itemHeight / 2) {
			distance = scrollOffset > 0 ? itemHeight - scrollOffset : -itemHeight - scrollOffset;
		}
		lastScrollerY = 0;
		scroller.startScroll(0, 0, 0, distance, SNAP_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			scrollBy(y - lastScrollerY);
			lastScrollerY = y;
			if (scroller.isFinished()) {
				scrollOffset = 0;
				notifyChanged();
			}
			invalidate();
		}
	}
}
