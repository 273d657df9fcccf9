package cn.belrotor.ioslikeui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.display.DisplayUtil;
import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;
import cn.belrotor.ioslikeui.widget.Ios7Arrow;

/**
 * Base of the iOS-like screens: a navigation bar (return button with arrow, title and
 * sub title, right button; each with an "Alpha" twin) over a scrolling column of settings
 * containers (addView) and a plain column for full-screen content (addLinearView). Both
 * columns start under the bar, so content adds TITLE_BAR_HEIGHT to its top margin.
 * Subclasses build their content in a(), which onCreate calls once the frame exists.
 */
public abstract class AbsSettingsActivity extends MultiLanguageBaseActivity implements View.OnClickListener {

    private RelativeLayout mainLayout;
    private IosLikeScrollView scrollView;
    private LinearLayout mainContainer;
    private LinearLayout linearContainer;

    private Ios7Arrow arrowLeft;
    private Ios7Arrow arrowLeftAlpha;
    private Button buttonLeft;
    private Button buttonLeftAlpha;
    private TextView title;
    private TextView titleAlpha;
    private TextView subTitle;
    private TextView subTitleAlpha;
    private Button buttonRight;
    private Button buttonRightAlpha;

    /**
     * Builds the screen's own content.
     */
    protected abstract void a();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(buildFrame());
        enableReturnButton(true);
        enableRightButton(false, null);
        a();
    }

    private View buildFrame() {
        mainLayout = new RelativeLayout(this);
        mainLayout.setId(R.id.ioslikeui_settings_main);
        mainLayout.setBackgroundColor(Color.rgb(0xef, 0xef, 0xf4));

        scrollView = new IosLikeScrollView(this);
        scrollView.setVerticalScrollBarEnabled(false);
        mainContainer = new LinearLayout(this);
        mainContainer.setOrientation(LinearLayout.VERTICAL);
        mainContainer.setPadding(0, 0, 0, IosLikeConstant.ITEM_TOP_MARGIN);
        scrollView.addView(mainContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainLayout.addView(scrollView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        linearContainer = new LinearLayout(this);
        linearContainer.setOrientation(LinearLayout.VERTICAL);
        mainLayout.addView(linearContainer, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout head = new LinearLayout(this);
        head.setOrientation(LinearLayout.VERTICAL);
        FrameLayout statusBar = new FrameLayout(this);
        ((NewStatusBarActivity) this).statusBarContainer = statusBar;
        head.addView(statusBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        head.addView(buildNavigationBar(), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, IosLikeConstant.TITLE_BAR_HEIGHT));
        RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mainLayout.addView(head, headParams);
        return mainLayout;
    }

    private View buildNavigationBar() {
        RelativeLayout bar = new RelativeLayout(this);
        bar.setBackgroundColor(Color.argb(0xf0, 0xf8, 0xf8, 0xf8));
        int padding = DisplayUtil.scaleToScreen(this, 15);
        float titleSize = DisplayUtil.scaleToScreen(this, 34);
        float buttonSize = DisplayUtil.scaleToScreen(this, 32);

        View divider = new View(this);
        divider.setBackgroundColor(Color.rgb(0xb2, 0xb2, 0xb2));
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bar.addView(divider, dividerParams);

        arrowLeft = newArrow(bar, R.id.arrowLeft, padding);
        arrowLeftAlpha = newArrow(bar, R.id.arrowLeftAlpha, padding);
        buttonLeft = newButton(bar, R.id.buttonLeft, buttonSize, RelativeLayout.RIGHT_OF, R.id.arrowLeft);
        buttonLeftAlpha = newButton(bar, R.id.buttonLeftAlpha, buttonSize, RelativeLayout.RIGHT_OF, R.id.arrowLeftAlpha);
        buttonRight = newButton(bar, R.id.buttonRight, buttonSize, RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        buttonRightAlpha = newButton(bar, R.id.buttonRightAlpha, buttonSize, RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        buttonRight.setPadding(0, 0, padding, 0);
        buttonRightAlpha.setPadding(0, 0, padding, 0);

        LinearLayout titles = new LinearLayout(this);
        titles.setOrientation(LinearLayout.VERTICAL);
        titles.setGravity(Gravity.CENTER);
        title = newTitle(titles, R.id.title, titleSize);
        titleAlpha = newTitle(titles, R.id.titleAlpha, titleSize);
        titleAlpha.setVisibility(View.GONE);
        subTitle = newTitle(titles, 0, IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);
        subTitleAlpha = newTitle(titles, 0, IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);
        subTitle.setVisibility(View.GONE);
        subTitleAlpha.setVisibility(View.GONE);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bar.addView(titles, titleParams);

        arrowLeftAlpha.setVisibility(View.INVISIBLE);
        buttonLeftAlpha.setVisibility(View.INVISIBLE);
        buttonRightAlpha.setVisibility(View.INVISIBLE);
        return bar;
    }

    private Ios7Arrow newArrow(RelativeLayout bar, int id, int padding) {
        Ios7Arrow arrow = new Ios7Arrow(this);
        arrow.setId(id);
        arrow.setArrowPadding(padding, 0, padding, 0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        bar.addView(arrow, params);
        return arrow;
    }

    private Button newButton(RelativeLayout bar, int id, float textSize, int rule, int anchor) {
        Button button = new Button(this);
        button.setId(id);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        button.setTextColor(getResources().getColor(R.color.ios_navigation_bar_text_color));
        button.setAllCaps(false);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (anchor != 0) {
            params.addRule(rule, anchor);
        } else {
            params.addRule(rule);
        }
        bar.addView(button, params);
        return button;
    }

    private TextView newTitle(LinearLayout titles, int id, float textSize) {
        TextView view = new TextView(this);
        if (id != 0) {
            view.setId(id);
        }
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setTextColor(getResources().getColor(R.color.ios_navigation_bar_title_color));
        view.setMaxWidth(DisplayUtil.scaleToScreen(this, 385));
        titles.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
        titleAlpha.setText(text);
    }

    public void setTitleSize(int px) {
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        titleAlpha.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    /**
     * Shows text in a second, smaller line under the title; an empty text hides the line.
     */
    public void setSubTitle(String text) {
        int visibility = TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE;
        subTitle.setText(text);
        subTitleAlpha.setText(text);
        subTitle.setVisibility(visibility);
    }

    /**
     * Adds a settings container to the scrolling column. The first one is put under the bar.
     */
    public void addView(View view) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = mainContainer.getChildCount() == 0
                ? IosLikeConstant.TITLE_BAR_HEIGHT + IosLikeConstant.ITEM_TOP_MARGIN
                : IosLikeConstant.ITEM_TOP_MARGIN;
        mainContainer.addView(view, params);
    }

    public void addView(View view, ViewGroup.LayoutParams params) {
        mainContainer.addView(view, params);
    }

    /**
     * Adds a view filling the screen under the bar.
     */
    public void addLinearView(View view) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT;
        linearContainer.addView(view, params);
    }

    public void addLinearView(View view, ViewGroup.LayoutParams params) {
        linearContainer.addView(view, params);
    }

    /**
     * Scrolls the settings column back to the given position.
     */
    public void scrollToTop(int x, int y) {
        scrollView.stopAutoScroll();
        scrollView.scrollTo(x, y);
    }

    /**
     * Shows or hides the return button, which closes the screen through onClick.
     */
    public void enableReturnButton(boolean enable) {
        enableLeftButton(enable, getResources().getString(R.string.return_button), this);
    }

    public void enableLeftButton(boolean enable, View.OnClickListener listener) {
        enableLeftButton(enable, null, listener);
    }

    public void enableLeftButton(boolean enable, String label, View.OnClickListener listener) {
        if (enable) {
            buttonLeft.setVisibility(View.VISIBLE);
            arrowLeft.setVisibility(View.VISIBLE);
            if (label != null) {
                setLeftButtonText(label);
            }
            buttonLeft.setOnClickListener(listener);
        } else {
            buttonLeft.setVisibility(View.INVISIBLE);
            arrowLeft.setVisibility(View.INVISIBLE);
        }
        buttonLeftAlpha.setVisibility(View.INVISIBLE);
        arrowLeftAlpha.setVisibility(View.INVISIBLE);
    }

    public void setLeftButtonText(String text) {
        buttonLeft.setText(text);
        buttonLeftAlpha.setText(text);
    }

    public void setRightButtonText(String text) {
        buttonRight.setText(text);
        buttonRightAlpha.setText(text);
    }

    public void enableRightButton(boolean enable, View.OnClickListener listener) {
        enableRightButton(enable, null, listener);
    }

    public void enableRightButton(boolean enable, String label, View.OnClickListener listener) {
        if (label != null) {
            buttonRight.setText(label);
            buttonRightAlpha.setText(label);
        }
        buttonRight.setOnClickListener(listener);
        buttonRight.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        buttonRightAlpha.setVisibility(View.INVISIBLE);
    }

    /**
     * Right button showing a picture instead of a text.
     */
    public void enableRightDrawableButton(boolean enable, Drawable drawable, View.OnClickListener listener) {
        buttonRight.setText(null);
        buttonRightAlpha.setText(null);
        buttonRight.setBackgroundDrawable(drawable);
        buttonRightAlpha.setBackgroundDrawable(drawable);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttonRight.getLayoutParams();
        if (drawable != null) {
            params.width = drawable.getIntrinsicWidth();
            params.height = drawable.getIntrinsicHeight();
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.rightMargin = IosLikeConstant.ITEM_LEFT_MARGIN;
            buttonRight.setLayoutParams(params);
        }
        enableRightButton(enable, listener);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonLeft) {
            finish();
        }
    }
}
