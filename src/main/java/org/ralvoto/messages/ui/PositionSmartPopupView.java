/*
 * Base view for a positioning popup. It stores the arrow direction and x position and derives a
 * height from the font metrics of the regular typeface at a fixed text size. On a touch release it
 * calls its click listener. Because setTriPos is what recomputes the height, popupHeight stays 0
 * until setTriPos or getDrawTextInfo has run, and onMeasure and getViewHeight report that value.
 */
package org.ralvoto.messages.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import cn.belrotor.ioslikeui.display.DisplayUtil;

/**
 * 为快速定位而设计的 “Popup”
 */
public class PositionSmartPopupView extends View {
    
    public final static int UP = 0;
    public final static int DOWN = 1;
    
    // 三角的方向
    private int triPos = DOWN;

    // 点击监听
    private final View.OnClickListener clickListener;
    
    // 显示弹出层容器的最小宽度
    private final int minWidth;

    // 高度
    private int popupHeight = 0;
    
    // 圆角半径
    private final int cornerRadius = 10;
    
    // 三角位置
    private int triX = 0;

    // 竖直上边距
    private final int marginTop;
    
    // 竖直下边距
    private final int marginBottom;
    
    // 边距
    private final int horizontalPadding = 36;
    
    // 文字大小
    private final int textSize = 28;

    
    public PositionSmartPopupView(Context context) {
        super(context);
        
        minWidth = 0;
        popupHeight = 0;
        marginTop = 0;
        marginBottom = 0;
        // The listener is null and final, so a touch on an instance of this class never reports a
        // click.
        clickListener = null;
    }
    
    public void setTriPos(int pos) {        
        this.triPos = pos;
        
        // The height depends only on font metrics and padding, not on the direction. Recomputing
        // it here keeps popupHeight current for the next measure.
        getDrawTextInfo();
    }
    
    public int getTriPos() {
        return this.triPos;
    }
    
    /**
     * 设置三角的位置
     */
    public void setTriX(int x) {
        this.triX = x;
        
        // boundry check
        if (this.triX < cornerRadius) {
            this.triX = cornerRadius; 
        }
        
        if (this.triX > -cornerRadius) {
            this.triX = -cornerRadius;
        }
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);        
    }
    
    /**
     * 从字体库中获得正在绘制相关的信息（高度相关）
     */
    public void getDrawTextInfo() {
        
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(DisplayUtil.getRegularTypeface(getContext()));
        paint.setTextSize(textSize);
        
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The text height spans font top to bottom. For example, top −30 and bottom 8 give 38,
        // plus 2 × 36 padding for a popupHeight of 110.
        int textHeight = (int) (fm.bottom - fm.top);
        popupHeight = textHeight + horizontalPadding * 2;
    }
    
    
    /**
     * 计算文字的宽度
     */
    public float getStringWidth(String str, float size) {

        // A fresh Paint is used, so the width depends only on the typeface and the size passed in,
        // not on any drawing state.
        Paint p = new Paint();
        p.setTypeface(DisplayUtil.getRegularTypeface(getContext()));
        p.setTextSize(size);
        return p.measureText(str);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        
        // Redraws on every touch event, not only on release.
        invalidate();

        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (clickListener != null) {
                clickListener.onClick(this);
            }
        }

        // Consuming the event, including ACTION_DOWN, keeps the rest of the gesture coming to this
        // view so ACTION_UP can be seen.
        return true; 
    }
    

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
        // Ignores the parent's measure specs entirely.
        setMeasuredDimension(0, popupHeight + 0); 
    }
    
    public int getViewWidth() {
        return 0; 
    }
    
    public int getViewHeight() {
        return popupHeight + 0; 
    }
}
