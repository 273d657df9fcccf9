/*
 * A RelativeLayout whose content scrolls vertically under an Android Scroller. smoothScrollTo and
 * smoothScrollBy start an animation and request a redraw. On each frame the framework calls
 * computeScroll, which moves the view to the scroller's current Y and posts another redraw until
 * the animation ends. Only the Y offset is applied to the view, so X values change the scroller
 * but not the view.
 */
package org.ralvoto.messages.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class ScrollLayout extends RelativeLayout {
	// Scroller
	private Scroller scroller;
	
    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scroller = new Scroller(context); 
    }

    public ScrollLayout(Context context) {
        super(context);
        this.scroller = new Scroller(context);
    }
    
    public void setScroller(Scroller scroller) {
    	this.scroller = scroller;
    }
    
    public void computeScroll() {
    	super.computeScroll();
        if (scroller.computeScrollOffset()) {  
            scrollTo(0, scroller.getCurrY());  
            postInvalidate();  
        }
    }

    public void smoothScrollTo(int x, int y) {
        // Deltas are measured from the scroller's final position, not the current scroll. For
        // example, a final Y of 100 and a target of 40 give dy = -60.
        smoothScrollBy(x - scroller.getFinalX(), y - scroller.getFinalY());  
    }

    public void smoothScrollBy(int x, int y) {
        scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), x, y);
        invalidate();
    }
    
    public void smoothScrollTo(int x, int y, int duration) {
        int dx = x - scroller.getFinalX();
        int dy = y - scroller.getFinalY();
        // Same as the two-argument form, but with an explicit duration in milliseconds.
        scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), dx, dy, duration);
        invalidate();
    }
    
}
