package mobi.ralvoto.emoji.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout that draws its own dividers, using the {@code divider},
 * {@code showDividers} and {@code dividerPadding} attributes.
 */
final class LinearLayoutWithDividers extends LinearLayout {

  /**
   * The attrs that we need to retrieve.
   */
  private static final int[] ATTRS = {
      android.R.attr.divider,
      android.R.attr.showDividers,
      android.R.attr.dividerPadding,
  };

  /**
   * The divider.
   */
  private Drawable divider;

  /**
   * The divider padding.
   */
  private final int dividerPadding;

  /**
   * The show dividers.
   */
  private final int showDividers;

  /**
   * The divider width.
   */
  private int dividerWidth;

  /**
   * The divider height.
   */
  private int dividerHeight;

  /**
   * Instantiates a new linear layout with dividers.
   *
   * @param context the context
   */
  public LinearLayoutWithDividers(Context context) {
    // Reads the three divider attributes from the theme only, since no AttributeSet is passed;
    // indices follow the order of ATTRS.
    super(context);
    TypedArray a = context.obtainStyledAttributes(null, ATTRS, 0, 0);
    setDividerDrawable(a.getDrawable(0));
    dividerPadding = a.getDimensionPixelSize(2, 0);
    showDividers = a.getInteger(1, 0);
    a.recycle();
  }

  /**
   * Sets the divider.
   *
   * @param d the new divider drawable
   */
  @Override public final void setDividerDrawable(final Drawable d) {
    // Setting the same drawable again is a no-op, so no extra layout pass is requested.
    if (d != divider) {
      divider = d;
      if (d != null) {
        dividerWidth = d.getIntrinsicWidth();
        dividerHeight = d.getIntrinsicHeight();
      } else {
        dividerWidth = 0;
        dividerHeight = 0;
      }
      // With no divider the view skips onDraw entirely; with one, drawing is enabled so the
      // dividers get painted.
      setWillNotDraw(d == null);
      // Divider size feeds into child margins, so a new drawable needs a fresh measure.
      requestLayout();
    }
  }

  /**
   * Measure child with margins, reserving room for the dividers.
   *
   * @param child the child
   * @param parentWidthMeasureSpec the parent width measure spec
   * @param widthUsed the width used
   * @param parentHeightMeasureSpec the parent height measure spec
   * @param heightUsed the height used
   */
  @Override protected final void measureChildWithMargins(final View child,
                            final int parentWidthMeasureSpec, final int widthUsed,
                            final int parentHeightMeasureSpec, final int heightUsed) {
    final int index = indexOfChild(child);
    final int orientation = getOrientation();
    final LinearLayout.LayoutParams params =  (LinearLayout.LayoutParams)
    child.getLayoutParams();
    // The divider's thickness is written into the child's own margin, so the normal LinearLayout
    // measure and layout leave room for it. The margin is overwritten each pass, and any margin
    // set on that side in XML is lost.
    if (hasDividerBeforeChild(index)) {
      if (orientation == VERTICAL) {
        params.topMargin = dividerHeight;
      } else {
        params.leftMargin = dividerWidth;
      }
    }
    final int count = getChildCount();
    // Only the last child reserves space for a trailing divider; hasDividerBeforeChild(count) is
    // always false here, so this branch never fires.
    if (index == count - 1) {
      if (hasDividerBeforeChild(count)) {
        if (orientation == VERTICAL) {
          params.bottomMargin = dividerHeight;
        } else {
          params.rightMargin = dividerWidth;
        }
      }
    }
    super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed,
                                  parentHeightMeasureSpec, heightUsed);
  }

  /**
   * Draws the dividers, then lets the superclass draw.
   *
   * @param c the canvas to draw on
   */
  @Override protected final void onDraw(final Canvas c) {
    // Draw the dividers if possible
    if (divider != null) {
      if (getOrientation() == VERTICAL) {
        final int count = getChildCount();
        // Start with the top divider
        for (int i = 0; i < count; i++) {
          final View child = getChildAt(i);
          if (child != null && child.getVisibility() != GONE) {
            if (hasDividerBeforeChild(i)) {
              final LayoutParams lp = (LayoutParams) child.getLayoutParams();
              // The divider sits in the top margin reserved during measure, just above the child.
              drawHorizontalDivider(c, child.getTop() - lp.topMargin);
            }
          }
        }

        // Draw bottom if we want
        if (hasDividerBeforeChild(count)) {
          // With no children, getChildAt returns null and the divider is placed against the bottom
          // padding.
          final View child = getChildAt(count - 1);
          int bottom = 0;
          if (child == null) {
            bottom = getHeight() - getPaddingBottom() - dividerHeight;
          } else {
            bottom = child.getBottom();
          }
          drawHorizontalDivider(c, bottom);
        }
      } else {
        final int count = getChildCount();
        // Start with the left divider
        for (int i = 0; i < count; i++) {
          final View child = getChildAt(i);
          if (child != null && child.getVisibility() != GONE) {
            if (hasDividerBeforeChild(i)) {
              final LayoutParams lp =
                (LayoutParams) child.getLayoutParams();
              // The divider sits in the left margin reserved during measure, just left of the
              // child.
              drawVerticalDivider(c, child.getLeft() - lp.leftMargin);
            }
          }
        }

        // Draw right divider
        if (hasDividerBeforeChild(count)) {
          final View child = getChildAt(count - 1);
          int right = 0;
          if (child == null) {
            right = getWidth() - getPaddingRight() - dividerWidth;
          } else {
            right = child.getRight();
          }
          drawVerticalDivider(c, right);
        }
      }
    }

    // Dividers are painted before the superclass draws, so they end up under anything it draws.
    super.onDraw(c);
  }

  /**
   * Draw horizontal divider.
   *
   * @param canvas the canvas
   * @param bottom the bottom
   */
  private void drawHorizontalDivider(final Canvas canvas, final int bottom) {
    // Spans the full width inside the padding, inset by dividerPadding on both ends; it is
    // dividerHeight tall, starting at bottom.
    divider.setBounds(getPaddingLeft() + dividerPadding,
        bottom,
      getWidth() - getPaddingRight() - dividerPadding,
      bottom + dividerHeight);
    divider.draw(canvas);
  }

  /**
   * Draw vertical divider.
   *
   * @param canvas the canvas
   * @param left the left
   */
  private void drawVerticalDivider(final Canvas canvas, final int left) {
    // Spans the full height inside the padding, inset by dividerPadding on both ends; it is
    // dividerWidth wide, starting at left.
    divider.setBounds(left,
        getPaddingTop() + dividerPadding,
        left + dividerWidth,
      getHeight() - getPaddingBottom() - dividerPadding);
    divider.draw(canvas);
  }

  /**
   * Checks for divider before child.
   *
   * @param childIndex the child index
   * @return true, if successful
   */
  private boolean hasDividerBeforeChild(final int childIndex) {
    // Leading (index 0) and trailing (index == count) dividers are never reported, even if
    // showDividers asks for them. Only SHOW_DIVIDER_MIDDLE is honoured.
    if ((childIndex != 0)
            && (childIndex != getChildCount())
            && ((showDividers & SHOW_DIVIDER_MIDDLE) != 0)) {
      // Only when some earlier child is visible
      for (int i = childIndex - 1; i >= 0; i--) {
        // A middle divider appears only if some earlier child is not GONE. This keeps a divider
        // off the top when every preceding child is hidden.
        if (getChildAt(i).getVisibility() != GONE) {
          return true;
        }
      }
      return false;
    }
    return false;
  }

}
