/*
 * RelativeLayout navigation bar with a left arrow, a left button, a title and a right button, each
 * paired with an "Alpha" twin found in onFinishInflate. onFinishInflate sizes and styles all eight
 * children. onTouch hides the visible view under a press and shows its twin. On release it swaps
 * them back and may call the button's performClick itself. touchedView carries the view that
 * received the down event through to the up. onScrollTouchEvent lets another view forward its
 * events so the same swapping runs.
 */
package cn.belrotor.ioslikeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.R;
import cn.belrotor.ioslikeui.display.DisplayUtil;

public class NavigateBar7
  extends RelativeLayout
  implements View.OnTouchListener
{
  /**
   * The application context is kept for pixel scaling and typefaces.
   */
  private Context appContext = null;
  private int titleBarHeight = 0;
  
  public NavigateBar7(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    setFocusable(true);
    setClickable(true);
    this.appContext = paramContext.getApplicationContext();
    // This height is applied to the bar's layout params in onFinishInflate.
    this.titleBarHeight = IosLikeConstant.TITLE_BAR_HEIGHT;
    this.titleTextSize = DisplayUtil.scaleToScreen(paramContext, 34);
    this.buttonTextSize = DisplayUtil.scaleToScreen(paramContext, 32);
  }
  
  public NavigateBar7(Context paramContext)
  {
    this(paramContext, null);
  }
  
  /**
   * Java runs these initializers before the constructor body, so the sizes assigned in the
   * constructor are not overwritten despite the textual order.
   */
  private float titleTextSize = 0.0F;
  private float buttonTextSize = 0.0F;
  private Ios7Arrow leftArrow = null;
  private Button leftButton = null;
  private TextView title = null;
  private Button rightButton = null;
  private Ios7Arrow leftAlphaArrow = null;
  private Button leftAlphaButton = null;
  private TextView titleAlpha = null;
  private Button rightAlphaButton = null;
  
  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    // All eight ids must be present among the inflated children; they are used below without null
    // checks.
    this.leftArrow = ((Ios7Arrow)findViewById(R.id.arrowLeft));
    this.leftButton = ((Button)findViewById(R.id.buttonLeft));
    this.title = ((TextView)findViewById(R.id.title));
    this.rightButton = ((Button)findViewById(R.id.buttonRight));
    this.leftAlphaArrow = ((Ios7Arrow)findViewById(R.id.arrowLeftAlpha));
    this.leftAlphaButton = ((Button)findViewById(R.id.buttonLeftAlpha));
    this.titleAlpha = ((TextView)findViewById(R.id.titleAlpha));
    this.rightAlphaButton = ((Button)findViewById(R.id.buttonRightAlpha));
    
    getLayoutParams().height = this.titleBarHeight;
    int i = DisplayUtil.scaleToScreen(this.appContext, 15);
    this.leftArrow.setArrowPadding(i, 0, i, 0);
    this.leftAlphaArrow.setArrowPadding(i, 0, i, 0);
    this.rightButton.setPadding(0, 0, i, 0);
    this.rightAlphaButton.setPadding(0, 0, i, 0);
    // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the already scaled sizes are applied as raw pixels.
    this.title.setTextSize(0, this.titleTextSize);
    this.leftButton.setTextSize(0, this.buttonTextSize);
    this.rightButton.setTextSize(0, this.buttonTextSize);
    this.titleAlpha.setTextSize(0, this.titleTextSize);
    this.leftAlphaButton.setTextSize(0, this.buttonTextSize);
    this.rightAlphaButton.setTextSize(0, this.buttonTextSize);
    this.title.setTypeface(DisplayUtil.getRegularTypeface(this.appContext));
    this.leftButton.setTypeface(DisplayUtil.getRegularTypeface(this.appContext));
    this.rightButton.setTypeface(DisplayUtil.getRegularTypeface(this.appContext));
    this.titleAlpha.setTypeface(DisplayUtil.getRegularTypeface(this.appContext));
    this.leftAlphaButton.setTypeface(DisplayUtil.getRegularTypeface(this.appContext));
    this.rightAlphaButton.setTypeface(DisplayUtil.getRegularTypeface(this.appContext));
    // Before the first layout these widths are zero, so k == 0 selects a title width of scaled
    // 385. Otherwise the side widths are subtracted from scaled 620: if they total 200, the title
    // gets scaled 620 minus 200.
    int j = this.leftArrow.getWidth() + this.leftButton.getWidth();
    int k = j + this.rightButton.getWidth();
    k = DisplayUtil.scaleToScreen(this.appContext, k == 0 ? 385 : 620) - k;
    this.title.setWidth(k);
    this.titleAlpha.setWidth(k);
    
    // The same listener serves the bar and both buttons, so touchedView can tell which of them got
    // the down event.
    setOnTouchListener(this);
    this.leftButton.setOnTouchListener(this);
    this.rightButton.setOnTouchListener(this);
  }
  
  /**
   * Set on down and cleared on up or cancel. It is null for events forwarded through
   * onScrollTouchEvent.
   */
  private View touchedView;
  
  @Override
  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    boolean bool1;
    boolean bool2;
    switch (paramMotionEvent.getAction())
    {
    // Actions 1 and 3 are ACTION_UP and ACTION_CANCEL, which are handled alike.
    case 1: 
    case 3: 
    {
      int[] location = new int[2];
      getLocationOnScreen(location);
      float f2 = paramMotionEvent.getRawY();
      // For a bar at top 100 with height 50, bool1 covers raw y 100–200, the bar plus one
      // bar-height below it. bool2 covers only the band 150–200.
      bool1 = (f2 > location[1]) && (f2 <  location[1] + getHeight() * 2);
      bool2 = (f2 > location[1] + getHeight()) && (f2 <  location[1] + getHeight() * 2);
      if (this.leftAlphaArrow.getVisibility() == 0)
      {
        this.leftArrow.setVisibility(0);
        this.leftAlphaArrow.setVisibility(4);
      }
      if (this.leftAlphaButton.getVisibility() == 0)
      {
        this.leftButton.setVisibility(0);
        this.leftAlphaButton.setVisibility(4);
        // A release in the bool1 band clicks the button. If that button itself received the down,
        // only a release in the band below the bar clicks it. Because onTouch returns false, the
        // button's own touch handling still runs for that event.
        if ((bool1) && ((this.touchedView != this.leftButton) || ((this.touchedView == this.leftButton) && (bool2 == true)))) {
          this.leftButton.performClick();
        }
      }
      if (this.rightAlphaButton.getVisibility() == 0)
      {
        this.rightButton.setVisibility(0);
        this.rightAlphaButton.setVisibility(4);
        if ((bool1) && ((this.touchedView != this.rightButton) || ((this.touchedView == this.rightButton) && (bool2 == true)))) {
          this.rightButton.performClick();
        }
      }
      this.touchedView = null;
      break;
    }
    // Action 0 is ACTION_DOWN. The swap happens only when the raw point lies inside the bar's
    // on-screen bounds.
    case 0: 
    {
      this.touchedView = paramView;
      int[] location = new int[2];
      getLocationOnScreen(location);
      float f1 = paramMotionEvent.getRawX();
      float f2 = paramMotionEvent.getRawY();
      bool1 = (f2 > location[1]) && (f2 <  location[1] + getHeight());
      bool2 = (f1 > location[0]) && (f1 <  location[0] + getWidth());
      if ((bool1) && (bool2))
      {
        // The left third swaps the arrow and the left button, the right third swaps the right
        // button, and the middle third changes nothing.
        if (f1 < location[0] + getWidth() / 3.0F)
        {
          if (this.leftArrow.getVisibility() == 0)
          {
            this.leftArrow.setVisibility(4);
            this.leftAlphaArrow.setVisibility(0);
          }
          if (this.leftButton.getVisibility() == 0)
          {
            this.leftButton.setVisibility(4);
            this.leftAlphaButton.setVisibility(0);
          }
        }
        else if ((f1 > location[0] + getWidth() - getWidth() / 3.0F) && 
          (this.rightButton.getVisibility() == 0))
        {
          this.rightButton.setVisibility(4);
          this.rightAlphaButton.setVisibility(0);
        }
      }
      break;
    }
    }
    // Returning false leaves each event to the view's own handling and any other listeners.
    return false;
  }
  
  /**
   * Returns true only when the event lies inside the bar, after running onTouch with a null view.
   * Outside the bar, an up or cancel is still passed on so that swapped twins are restored, and
   * false is returned.
   */
  public boolean onScrollTouchEvent(MotionEvent paramMotionEvent)
  {
    int[] location = new int[2];
    getLocationOnScreen(location);
    float f1 = paramMotionEvent.getRawX();
    float f2 = paramMotionEvent.getRawY();
    boolean bool1 = (f2 > location[1]) && (f2 <  location[1] + getHeight());
    boolean bool2 = (f1 > location[0]) && (f1 <  location[0] + getWidth());
    if ((bool2) && (bool1))
    {
      onTouch(null, paramMotionEvent);
    }
    else
    {
      if ((paramMotionEvent.getAction() == 3) || (paramMotionEvent.getAction() == 1)) {
        onTouch(null, paramMotionEvent);
      }
      return false;
    }
    return true;
  }
}
