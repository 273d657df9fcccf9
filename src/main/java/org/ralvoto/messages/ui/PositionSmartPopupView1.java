/*
 * Draws a dark rounded box with a triangular arrow and one line of white text, and reports a click
 * when a touch ends on it. The constructor scales sizes to the screen and sets the arrow to UP,
 * which computes the box height and text baseline. It then measures the text for the width and
 * centres the arrow. onDraw builds the outline Path once on first draw, then fills it, dimmed
 * while pressed. The measured and reported size is the box plus the arrow height. These fields
 * hide the base class's fields of the same purpose, and every method reads only these.
 */
package org.ralvoto.messages.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import cn.belrotor.ioslikeui.display.DisplayUtil;

/**
 * 为快速定位而设计的 “Popup”
 * 
 * 由于 popup 的三角 可以支持上指或下指，所以要两套样式的 path。
 */
public class PositionSmartPopupView1 extends PositionSmartPopupView {
    
    /**
     * Same values as the base class constants, which these hide.
     */
    public final static int UP = 0;
    public final static int DOWN = 1;
    
    // 三角的方向
    private int triPos = DOWN;

    // popup 的 path
    private Path path = null;
    
    // popup 的宽高
    private int popupWidth = 0;
    private int popupHeight2 = 0;
    
    // 圆角半径
    private int cornerRadius2 = 10;
    
    // 三角位置
    private int triX2 = 0;
    
    // 三角宽度
    private int triWidth = 0;
    
    // 三角高度
    private int triHeight = 0;
    
    // 水平边距
    private int horizontalPadding2 = 22;
    
    // 上下边距
    private int verticalPadding = 36;
    
    // 显示的文字
    private final String text;
    
    // 文字大小
    private int textSize2 = 28;
    
    // 文字起始位置
    private int textBaseline = 0;
    
    // paint
    private final Paint paint;
    
    // 按下状态
    private boolean pressed = false;
    
    // 这个属性用来响应点击事件
    private View.OnClickListener clickListener2 = null;
    
    public PositionSmartPopupView1(Context context, String text, View.OnClickListener clickListener) {
        super(context);
        
        textSize2 = DisplayUtil.scaleToScreen(getContext(), textSize2);
        triWidth = DisplayUtil.scaleToScreen(getContext(), 30); 
        // Height of an equilateral triangle with side triWidth, triWidth × sin 60°. For example, a
        // width of 30 gives 25.98, truncated to 25.
        triHeight = (int) (triWidth * Math.sin(Math.PI / 3));
        // The scaled values replace the field initialisers. Vertical padding becomes 22 and
        // horizontal padding 36, each before scaling.
        verticalPadding = DisplayUtil.scaleToScreen(getContext(), 22);
        horizontalPadding2 = DisplayUtil.scaleToScreen(getContext(), 36);
        cornerRadius2 = DisplayUtil.scaleToScreen(getContext(), cornerRadius2);

        this.text = text;
        this.clickListener2 = clickListener;
        
        // Must follow the scaling above, because getDrawTextInfo reads textSize2, verticalPadding
        // and triHeight to set popupHeight2 and textBaseline.
        setTriPos(UP);
        
        // Text width plus padding on both sides. For example, 100 px of text with 36 px padding
        // gives 172.
        popupWidth = (int)(getStringWidth(this.text, textSize2) + horizontalPadding2 * 2);
        // Must come after popupWidth is set, since setTriX clamps against it. A width of 172
        // centres the arrow at 86.
        setTriX(popupWidth / 2);
        
        paint = new Paint();
    }
    
    @Override
    public void setTriPos(int pos) {        
        this.triPos = pos;
        
        getDrawTextInfo();
    }
    
    @Override
    public int getTriPos() {
        return this.triPos;
    }
    
    /**
     * 设置三角的位置
     */
    @Override
    public void setTriX(int x) {
        this.triX2 = x;
        
        // boundry check
        if (this.triX2 < (cornerRadius2 + triWidth / 2)) {
            this.triX2 = cornerRadius2 + triWidth / 2; 
        }
        
        if (this.triX2 > (popupWidth - cornerRadius2 - triWidth / 2)) {
            this.triX2 = popupWidth - cornerRadius2 - triWidth / 2;
        }
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
     
        paint.setAntiAlias(true);
        
        paint.setTypeface(DisplayUtil.getRegularTypeface(getContext()));
        paint.setTextSize(textSize2);
        
        // The outline is built once and cached. Later changes to triPos or triX2 do not reshape
        // it.
        if (path == null) {
            path = new Path();   
 
            // Arrow points down: the box occupies y 0 to popupHeight2, and the tip hangs below it.
            if (triPos == DOWN) {
                // 顶边，从右 再画到 左
                path.moveTo(cornerRadius2, 0);                
                RectF oval = new RectF(0, 0, cornerRadius2 * 2, cornerRadius2 * 2);
                // Angles run clockwise from the x axis. Starting at −90 (top) and sweeping −90
                // traces the top-left corner back to the left edge.
                path.arcTo(oval, -90, -90);
                
                // 左边，从上 再画到 下
                path.lineTo(0, popupHeight2 - cornerRadius2);
                oval = new RectF(0, popupHeight2 - cornerRadius2 * 2, cornerRadius2 * 2, popupHeight2);
                path.arcTo(oval, -180, -90);
                
                // 底边，从左 再画到 右
                path.lineTo(triX2 - triWidth / 2, popupHeight2);
                // The tip uses the unrounded triangle height, so it can sit up to a pixel below
                // popupHeight2 + triHeight.
                path.lineTo(triX2, (float) (popupHeight2 + triWidth * Math.sin(Math.PI / 3)));
                path.lineTo(triX2 + triWidth / 2, popupHeight2);
                path.lineTo(popupWidth - cornerRadius2, popupHeight2);
                oval = new RectF(popupWidth - cornerRadius2 * 2, popupHeight2 - cornerRadius2 * 2, popupWidth, popupHeight2);
                path.arcTo(oval, 90, -90);
                
                // 右边, 从下 再画到 上
                path.lineTo(popupWidth, cornerRadius2);
                oval = new RectF(popupWidth - cornerRadius2 * 2, 0, popupWidth, cornerRadius2 * 2);
                path.arcTo(oval, 0, -90);
                path.close();
                
            } else if (triPos == UP) {
                // 顶边，从右 再画到 左
                path.moveTo(cornerRadius2, triHeight);   // 先确定左上角的位置              
                RectF oval = new RectF(0, triHeight, cornerRadius2 * 2, triHeight + cornerRadius2 * 2);
                path.arcTo(oval, -90, -90);
                
                // 左边，从上 再画到 下
                path.lineTo(0, triHeight + popupHeight2 - cornerRadius2);
                oval = new RectF(0, triHeight + popupHeight2 - cornerRadius2 * 2, cornerRadius2 * 2, triHeight + popupHeight2);
                path.arcTo(oval, -180, -90);
                
                // 底边，从左 再画到 右
                path.lineTo(popupWidth - cornerRadius2, triHeight + popupHeight2);
                oval = new RectF(popupWidth - cornerRadius2 * 2, triHeight + popupHeight2 - cornerRadius2 * 2, popupWidth, triHeight + popupHeight2);
                path.arcTo(oval, 90, -90);
                
                // 右边, 从下 再画到 上
                path.lineTo(popupWidth, triHeight + cornerRadius2);
                oval = new RectF(popupWidth - cornerRadius2 * 2, triHeight, popupWidth, triHeight + cornerRadius2 * 2);
                path.arcTo(oval, 0, -90);
                
                // 顶边，从右 再画到 左
                path.lineTo(triX2 + triWidth / 2, triHeight);
                path.lineTo(triX2, 0);
                path.lineTo(triX2 - triWidth / 2, triHeight);
                path.close();
            }
        }
        
        // An alpha of 0x99 is about 60% opacity, used as press feedback.
        int color = pressed ? 0x99050505 : 0xFF050505; // 按下时使用半透明颜色
        paint.setColor(color);
        
        // 填充背景色
        canvas.drawPath(path, paint);
        
        paint.setColor(0xFFFFFFFF);
        // The y value is the baseline, not the top of the text. It already includes the triHeight
        // offset when the arrow is on top.
        canvas.drawText(text, 0, text.length(), horizontalPadding2, textBaseline, paint);
    }
    
    /**
     * 从字体库中获得正在绘制相关的信息（高度相关）
     */
    @Override
    public void getDrawTextInfo() {
        
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(DisplayUtil.getRegularTypeface(getContext()));
        paint.setTextSize(textSize2);
        
        Paint.FontMetrics fm = paint.getFontMetrics();
        int textHeight = (int) (fm.bottom - fm.top);
        // Box height excludes the arrow, which onMeasure and getViewHeight add separately.
        popupHeight2 = textHeight + verticalPadding * 2;
        
        // 我们需要的就是对齐时候的 baseline 之间的距离
        float baselineMargin = verticalPadding - fm.ascent;
        // Ascent is negative, so padding − ascent is the distance from the box top to the
        // baseline. For example, padding 22 and ascent −26 give 48, plus triHeight when the arrow
        // is UP.
        textBaseline = (int)(baselineMargin + (triPos == UP ? triHeight : 0));
    }
    
    
    /**
     * 计算文字的宽度
     */
    @Override
    public float getStringWidth(String str, float size) {

        Paint p = new Paint();
        p.setTypeface(DisplayUtil.getRegularTypeface(getContext()));
        p.setTextSize(size);
        return p.measureText(str);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        
        // The pressed state only changes the fill alpha. ACTION_CANCEL clears it as ACTION_UP does.
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                pressed = true;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                pressed = false;
                break;
            }
            default:
                break;
        }
        
        invalidate();

        // The click fires only on ACTION_UP, after pressed has been cleared and a redraw
        // requested, so the box shows undimmed. ACTION_CANCEL clears the state without clicking.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (clickListener2 != null) {
                clickListener2.onClick(this);
            }
        }

        return true; 
    }
    

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
        // Parent specs are ignored. The size is the text box plus the arrow.
        setMeasuredDimension(popupWidth, popupHeight2 + triHeight); 
    }
    
    @Override
    public int getViewWidth() {
        // Matches the measured width, so callers can position the popup before layout.
        return popupWidth; 
    }
    
    @Override
    public int getViewHeight() {
        // Matches the measured height: box plus arrow.
        return popupHeight2 + triHeight; 
    }
}
