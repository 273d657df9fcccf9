/*
 * Custom View that draws a filled chevron as a closed six-point polygon. It points left by default
 * and right after setToRightDirect(true). updateGeometry derives the size, colour and corner
 * points from the direction and from the left and top padding stored by setArrowPadding. onMeasure
 * sizes the view to the arrow plus its padding, and onDraw traces the points. Each geometry setter
 * calls updateGeometry, so the points are current before the next draw.
 */
package cn.belrotor.ioslikeui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import cn.belrotor.ioslikeui.R;
import cn.belrotor.ioslikeui.display.DisplayUtil;

public class Ios7Arrow
  extends View
{
  private final Paint paint = new Paint();
  private final Path arrowPath = new Path();
  private final PointF centerPoint = new PointF();
  /**
   * Inner vertex on the concave side of the chevron, lying on the horizontal centre line.
   */
  private final PointF notchPoint = new PointF();
  private final PointF startPoint = new PointF();
  private final PointF upperPoint = new PointF();
  private final PointF bottomPoint = new PointF();
  private final PointF tipPoint = new PointF();
  private int arrowWidth = 0;
  private int arrowHeight = 0;
  /**
   * Thickness of the chevron's arms, a quarter of arrowWidth truncated to an int.
   */
  private int inset = 0;
  /**
   * paddingTop and paddingLeft are set only by setArrowPadding. Plain setPadding changes the
   * measured size but not where the points sit.
   */
  private int paddingTop;
  private int paddingLeft;
  private boolean toRightDirect;
  private int color;
  private Context context;
  /**
   * Flags 1 and 2 are ANTI_ALIAS_FLAG and FILTER_BITMAP_FLAG, which are added to every draw on the
   * canvas.
   */
  private static final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, 3);
  
  public Ios7Arrow(Context paramContext)
  {
    this(paramContext, null);
  }
  
  public Ios7Arrow(Context paramContext, AttributeSet paramAttributeSet)
  {
    this(paramContext, paramAttributeSet, 0);
  }
  
  public Ios7Arrow(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    this.context = paramContext;
    this.paint.setStyle(Paint.Style.STROKE);
    this.paint.setStrokeCap(Paint.Cap.ROUND);
    this.paint.setAntiAlias(true);
    // The later FILL style is the one in effect, so the path is filled rather than stroked.
    this.paint.setStyle(Paint.Style.FILL);
    this.paint.setStrokeWidth(1.0F);
    // Runs with toRightDirect false and zero padding, so a new view holds a left-pointing arrow.
    updateGeometry();
  }
  
  private void updateGeometry()
  {
    if (this.toRightDirect)
    {
      this.arrowWidth = DisplayUtil.scaleToScreen(this.context, 15);
      // For a scaled width of 15, inset is (int)3.75 = 3.
      this.inset = ((int)(this.arrowWidth * 0.25F));
      this.color = getContext().getResources().getColor(R.color.ui7_setting_title_dec_text_color);
      this.paint.setColor(this.color);
    }
    else
    {
      this.arrowWidth = DisplayUtil.scaleToScreen(this.context, 20);
      this.inset = ((int)(this.arrowWidth * 0.25F));
      this.color = getContext().getResources().getColor(R.color.ios_navigation_bar_text_color);
      this.paint.setColor(this.color);
    }
    // f is inset divided by √2, the horizontal and vertical step of a 45° cut of length inset. For
    // inset 5, f ≈ 3.54.
    float f = (float)Math.sqrt(this.inset * this.inset / 2.0F);
    // For width 20 and inset 5, the height is (int)((20 − 3.54) × 2) = 32, with the tip at
    // mid-height 16.
    this.arrowHeight = ((int)((this.arrowWidth - f) * 2.0F));
    int i = this.paddingTop;
    int j = this.paddingLeft;
    if (this.toRightDirect)
    {
      this.startPoint.set(j + f, i + 0);
      this.upperPoint.set(j + 0, i + f);
      this.centerPoint.set(j + this.arrowWidth, i + this.arrowHeight / 2.0F);
      // The notch sits √2 × inset behind the tip along the centre line. For width 15 and inset 3,
      // it is at x = 15 − 4.24 ≈ 10.76.
      this.notchPoint.set(j + this.arrowWidth - (float)Math.sqrt(2 * this.inset * this.inset), i + this.arrowHeight / 2.0F);
      this.bottomPoint.set(j + f, i + this.arrowHeight);
      this.tipPoint.set(j + 0, i + this.arrowHeight - f);
    }
    else
    {
      // The left-pointing case mirrors the right one, with each x replaced by arrowWidth − x.
      this.startPoint.set(j + this.arrowWidth - f, i + 0);
      this.upperPoint.set(j + this.arrowWidth, i + f);
      this.centerPoint.set(j + 0, i + this.arrowHeight / 2.0F);
      this.notchPoint.set(j + (float)Math.sqrt(2 * this.inset * this.inset), i + this.arrowHeight / 2.0F);
      this.bottomPoint.set(j + this.arrowWidth - f, i + this.arrowHeight);
      this.tipPoint.set(j + this.arrowWidth, i + this.arrowHeight - f);
    }
  }
  
  public void setArrowPadding(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    this.paddingTop = paramInt2;
    this.paddingLeft = paramInt1;
    updateGeometry();
    // Left and top padding are stored first because updateGeometry reads them; right and bottom
    // padding only affect onMeasure.
    super.setPadding(paramInt1, paramInt2, paramInt3, paramInt4);
  }
  
  public void setToRightDirect(boolean b)
  {
    this.toRightDirect = b;
    // updateGeometry also resets the colour to the direction's default, so a colour from setColor
    // is lost here.
    updateGeometry();
    invalidate();
  }
  
  @Override
  protected void onMeasure(int paramInt1, int paramInt2)
  {
    super.onMeasure(paramInt1, paramInt2);
    // The result of super.onMeasure is overridden: the view always takes exactly the arrow size
    // plus padding, whatever the measure specs ask.
    setMeasuredDimension(this.arrowWidth + getPaddingLeft() + getPaddingRight(), this.arrowHeight + getPaddingTop() + getPaddingBottom());
  }
  
  @Override
  protected void onDraw(Canvas canvas)
  {
    canvas.setDrawFilter(drawFilter);
    this.arrowPath.reset();
    // The outline goes top outer corner, tip, bottom outer corner, bottom inner corner, notch, top
    // inner corner, then back to the start.
    this.arrowPath.moveTo(this.startPoint.x, this.startPoint.y);
    this.arrowPath.lineTo(this.centerPoint.x, this.centerPoint.y);
    this.arrowPath.lineTo(this.bottomPoint.x, this.bottomPoint.y);
    this.arrowPath.lineTo(this.tipPoint.x, this.tipPoint.y);
    this.arrowPath.lineTo(this.notchPoint.x, this.notchPoint.y);
    this.arrowPath.lineTo(this.upperPoint.x, this.upperPoint.y);
    this.arrowPath.lineTo(this.startPoint.x, this.startPoint.y);
    this.arrowPath.close();
    canvas.drawPath(this.arrowPath, this.paint);
  }
  
  public int getColor()
  {
    return this.color;
  }
  
  public void setColor(int paramInt)
  {
    // This colour lasts only until the next setArrowPadding or setToRightDirect call, which
    // recomputes it.
    this.color = paramInt;
    this.paint.setColor(this.color);
    invalidate();
  }
}
