/*
 * Draws a section header that stays pinned over the top of the list rows. The header view is never
 * added as a child. onMeasure sizes it, and onLayout places it at the top. configureHeaderView
 * then hides it, pins it or pushes it up, according to the state the adapter reports for a
 * position. dispatchDraw paints it after the rows so it appears above them.
 */
package org.ralvoto.messages.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.ralvoto.messages.adapter.KeyListStateHelper;
import org.ralvoto.messages.adapter.SectionListAdapter;

public class PinnedHeaderListView extends ListView {
	
	private SectionListCallback adapter;
	
	private View pinnedHeaderView;
	private int headerWidth;
	private int headerHeight;
	private boolean headerVisible;
	

    public PinnedHeaderListView(Context pContext) {
    	super(pContext);
    }
    
    public PinnedHeaderListView(Context pContext, AttributeSet pAttributeSet) {
    	super(pContext, pAttributeSet);
    }

    public PinnedHeaderListView(Context pContext, AttributeSet pAttributeSet, int pDefaultStyle) {
    	super(pContext, pAttributeSet, pDefaultStyle);
    }
    

	public void setPinnedHeaderView(View pPinnedHeaderView) {
		pinnedHeaderView = pPinnedHeaderView;
		if (pinnedHeaderView != null) {
			// Removes the edge fade at the top of the list while a header is set, since the header
			// is drawn over that area.
			setFadingEdgeLength(0);
		}
		requestLayout();
	}
	@Override
	public void setAdapter(ListAdapter pAdapter) {
		super.setAdapter(pAdapter);
		// The cast throws ClassCastException unless the adapter implements SectionListCallback;
		// configureHeaderView reads header state and binds header content only through this field.
		adapter = (SectionListCallback) pAdapter;
	}

	@Override
	protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
		super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);
		if (pinnedHeaderView != null) {
			// The header is measured with the list's own specs; the resulting width and height are
			// stored and reused by every later layout of the header.
			measureChild(pinnedHeaderView, pWidthMeasureSpec, pHeightMeasureSpec);
			headerWidth = pinnedHeaderView.getMeasuredWidth();
			headerHeight = pinnedHeaderView.getMeasuredHeight();
		}
	}
	@Override
	protected void onLayout(boolean pChanged, int pLeft, int pTop, int pRight, int pBottom) {
		super.onLayout(pChanged, pLeft, pTop, pRight, pBottom);
		if (pinnedHeaderView != null) {
			// Each layout pass first resets the header to the top edge, and configureHeaderView
			// may then move it.
			pinnedHeaderView.layout(0, 0, headerWidth, headerHeight);
			if (adapter instanceof SectionListAdapter) {
				SectionListAdapter sectionListAdapter = (SectionListAdapter)adapter;
				// The header is configured only when the wrapped adapter's items list is
				// non-empty; otherwise headerVisible keeps whatever value it last had.
				if (sectionListAdapter.getWrappedAdapter().items.size() > 0)
				{
					configureHeaderView(getFirstVisiblePosition());		
				}
			} else if (adapter instanceof KeyListStateHelper) {
				KeyListStateHelper keyListStateHelper = (KeyListStateHelper) adapter;
				if(keyListStateHelper.getWrappedAdapter().items.size() > 0)
				{
					configureHeaderView(getFirstVisiblePosition());	
				}
			}
		}
	}
	public void configureHeaderView(int position) {
		if (pinnedHeaderView == null) {
			return;
		}
		
		// getPositionOffset supplies the state 0, 1 or 2; any other value leaves the header
		// position and visibility unchanged.
		int state = adapter.getPositionOffset(position);		
		switch (state) {
			// header hidden
			case 0: {
				headerVisible = false;
				break;
			}
			// header pinned at the top
			case 1: {
				adapter.bindSectionView(pinnedHeaderView, position);
				// The header is laid out again only if an earlier push moved it away from the top.
				if (pinnedHeaderView.getTop() != 0) {
					pinnedHeaderView.layout(0, 0, headerWidth, headerHeight);
				}
				headerVisible = true;
				break;
			}
			// header pushed up by the next section
			case 2: {
				View firstView = getChildAt(0);
				// With no laid-out rows there is nothing to align against, so the header is left
				// as it was.
				if (firstView == null) {
					break;
				}
				int bottom = firstView.getBottom();				
				int pinnedHeight = pinnedHeaderView.getHeight();
				int y;
				// Example: first row bottom 30, header height 50 gives y = -20, so the header
				// spans -20 to 30 and its bottom follows the first row's bottom as that row
				// scrolls away.
				if (bottom < pinnedHeight) {
					y = (bottom - pinnedHeight);
				}
				else {
					y = 0;
				}
				headerVisible = false;
				adapter.bindSectionView(pinnedHeaderView, position);
				if (pinnedHeaderView.getTop() != y) {
					pinnedHeaderView.layout(0, y, headerWidth, headerHeight + y);
				}
				headerVisible = true;
				break;
			}
			default:
				break;
		}
	}
	@Override
	protected void dispatchDraw(Canvas pCanvas) {
		super.dispatchDraw(pCanvas);
		// Drawing after super.dispatchDraw puts the header on top of the rows, and only while a
		// state 1 or 2 call has made it visible.
		if (headerVisible && pinnedHeaderView != null) {
			drawChild(pCanvas, pinnedHeaderView, getDrawingTime());
		}
	}
}
