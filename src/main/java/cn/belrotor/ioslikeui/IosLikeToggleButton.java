package cn.belrotor.ioslikeui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.belrotor.ioslikeui.display.DisplayUtil;

/**
 * iOS style on/off switch: a rounded track, green when on, with a white knob on the side of the
 * state. A tap flips it; the listener hears of each change after the view has redrawn.
 */
public class IosLikeToggleButton extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(IosLikeToggleButton button, boolean checked);
    }

    boolean checked;
    OnCheckedChangeListener checkedChangeListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int trackWidth;
    private final int trackHeight;

    public IosLikeToggleButton(Context context) {
        this(context, null);
    }

    public IosLikeToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackWidth = DisplayUtil.scaleToScreen(context, 102);
        trackHeight = DisplayUtil.scaleToScreen(context, 62);
        setClickable(true);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean value) {
        if (checked != value) {
            checked = value;
            invalidate();
            post(new CheckedChangeNotifier(this));
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (isEnabled()) {
            setChecked(!checked);
        }
        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(trackWidth, widthMeasureSpec),
                resolveSize(trackHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float radius = h / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(checked ? Color.rgb(0x4c, 0xd9, 0x64) : Color.rgb(0xe5, 0xe5, 0xe5));
        if (!isEnabled()) {
            paint.setAlpha(0x80);
        }
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (!checked) {
            paint.setColor(Color.WHITE);
            rect.set(2, 2, w - 2, h - 2);
            canvas.drawRoundRect(rect, radius - 2, radius - 2, paint);
        }
        float knob = radius - 2;
        float cx = checked ? w - radius : radius;
        paint.setColor(Color.rgb(0xd0, 0xd0, 0xd0));
        canvas.drawCircle(cx, radius + 1, knob, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, radius, knob - 1, paint);
    }
}
