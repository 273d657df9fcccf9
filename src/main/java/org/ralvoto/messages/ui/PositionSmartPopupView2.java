/*
 * Draws a two-part popup bubble with a triangular pointer and sends a tap on either half to that
 * half's click listener. The constructor scales sizes to the screen and sets the pointer side,
 * which computes body height and text baseline. It then derives the total width and the divider x
 * from the measured label widths and centres the pointer. onDraw builds the left outline first and
 * records where the divider meets it; the right outline reuses those y values so the halves meet
 * at the divider. onTouchEvent marks the half hit on ACTION_DOWN and fires its listener on
 * ACTION_UP.
 */
package org.ralvoto.messages.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import cn.belrotor.ioslikeui.display.DisplayUtil;

public class PositionSmartPopupView2 extends PositionSmartPopupView{
	public static final int UP = 0;
	public static final int DOWN = 1;
	/**
	 * UP or DOWN; decides whether the triangle sits above or below the body and whether the body
	 * and baseline are shifted down by triHeight.
	 */
	private int triPos = DOWN;
	
	/**
	 * Built on the first draw and kept; later setTriPos or setTriX calls do not change a path that
	 * already exists.
	 */
	private Path leftBubblePath = null;
	private Path rightBubblePath = null;
	
	private final String leftText ;
	private final String rightText ;
	
	private int viewWidth = 0;
	private int bodyHeight = 0;
	
	private int cornerRadius3 = 10;
	
	
	private int triX3 = 0;			 // 三角形顶点的x坐标
	private int triWidth = 0;        // 三角形底边宽度
	private int triHeight = 0;       // 三角形高
	private int splitX = 0;			 // 分隔线x坐标
	/**
	 * Both divider y values are written while the left path is built, then read by the divider
	 * line and the right path.
	 */
	private int lineTopY;			 // 分隔线顶端y坐标
	private int lineBottomY;		 // 分隔线底端y坐标
	/**
	 * Defaults only; the constructor replaces these, the corner radius and the text size with
	 * screen-scaled values.
	 */
	private int textPadding = 36;
	private int verticalPadding = 22;
	private int textSize3 = 28;
	private int textBaseline = 0;
	
	/**
	 * Set on ACTION_DOWN by which side of splitX was hit and cleared on UP or CANCEL; a set flag
	 * gives that half the translucent fill.
	 */
	private boolean leftPressed=false, rightPressed=false;
	
	private OnClickListener leftListener = null;
	private OnClickListener rightListener = null;
	private final Paint paint;
	
	
	public PositionSmartPopupView2(Context context, String leftstring,
			String rightstring, OnClickListener left, OnClickListener right) {
		super(context);
        setClickable(true);
        
        textSize3 = DisplayUtil.scaleToScreen(getContext(), 28);
        
		triWidth = DisplayUtil.scaleToScreen(getContext(), 30);
		// Height of an equilateral triangle, truncated: triWidth 30 gives 30*sin60 = 25.98, stored
		// as 25.
		triHeight = (int) (triWidth*Math.sin(Math.PI*60/180));
		
        verticalPadding = DisplayUtil.scaleToScreen(getContext(), 22);
 		textPadding = DisplayUtil.scaleToScreen(getContext(), 36);
 		cornerRadius3 = DisplayUtil.scaleToScreen(getContext(), 10);
		
		
		leftText = leftstring;
		rightText = rightstring;
		leftListener = left;
		rightListener = right;
		
		// Must follow the scaling above, because getDrawTextInfo reads textSize3, verticalPadding
		// and triHeight to set bodyHeight and textBaseline.
		setTriPos(UP);
		// Each label has textPadding on both sides: labels 100 and 80 wide with padding 36 give
		// 100 + 80 + 144 = 324.
		viewWidth = (int) (getStringWidth(leftText, textSize3 ) + getStringWidth(rightText, textSize3)+ 2*(textPadding+textPadding));
		// Divider after the left label and its two paddings: 100 + 72 = 172 in the example above.
		splitX = (int) (getStringWidth(leftText, textSize3) + 2*textPadding);
		// Runs after viewWidth is set because the clamp in setTriX reads it.
		setTriX(viewWidth/2);
		paint = new Paint();
	}
	
	@Override
	public void setTriPos(int pos) {
		triPos = pos;
		getDrawTextInfo();
	}

	@Override
	public int getTriPos() {
		return triPos;
	}

	@Override
	public void setTriX(int x) {
		// Keeps the triangle base clear of the rounded corners: viewWidth 400, cornerRadius 10 and
		// triWidth 30 clamp the apex x to 25..375.
		triX3 = x;
		if( triX3 < cornerRadius3 + triWidth/2) triX3 = cornerRadius3+triWidth/2;
		if(triX3 > viewWidth-cornerRadius3-triWidth/2) triX3 = viewWidth-cornerRadius3-triWidth/2;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);//Flag 画笔标志 
		paint.setTypeface(DisplayUtil.getRegularTypeface(getContext()));
		paint.setTextSize(textSize3);
		
		
		// 左侧气泡
		if(leftBubblePath==null)  //只创建一次
		{
			 leftBubblePath = new Path();
			 // Pointer below: the body spans y 0..bodyHeight and the apex hangs at bodyHeight +
			 // triWidth*sin60; the path runs from the top of the divider round the left corners
			 // and back along the bottom.
			 if(triPos == DOWN)   //三角形朝下
			 {
			   	leftBubblePath.moveTo(splitX-1, 0);
			   	lineTopY = 0;
			    leftBubblePath.lineTo(cornerRadius3,  0);
			    RectF rectF = new RectF(0, 0, cornerRadius3*2, cornerRadius3*2);  //左上角圆弧
			    leftBubblePath.arcTo(rectF , -90, -90);
			    leftBubblePath.lineTo(0,  bodyHeight-cornerRadius3);
			    RectF rectF2 = new RectF(0, bodyHeight-cornerRadius3*2, cornerRadius3*2, bodyHeight); //左下角圆弧
			    leftBubblePath.arcTo(rectF2 , -180, -90);
			    // Cases by where splitX falls against the base triX ± triWidth/2. Past the right
			    // corner, the whole triangle belongs to this half. Between apex and right corner,
			    // this half keeps the left corner and apex and ends on the right edge. Between
			    // left corner and apex, it keeps only the left corner and ends on the left edge.
			    // Otherwise it gets no triangle.
			    if(splitX> triX3 + triWidth/2)
		    	{
			    	leftBubblePath.lineTo(triX3-triWidth/2,  bodyHeight);
			    	leftBubblePath.lineTo(triX3,	(float) (bodyHeight+triWidth*Math.sin(Math.PI*60/180)));
				    leftBubblePath.lineTo(triX3+triWidth/2,  bodyHeight);
				    lineBottomY = bodyHeight;
		    	}
		    	else if(splitX> triX3)
		    	{
		    		leftBubblePath.lineTo(triX3-triWidth/2,  bodyHeight);
			    	leftBubblePath.lineTo(triX3,	  (float) (bodyHeight+triWidth*Math.sin(Math.PI*60/180)));
			    	// Edges have slope tan60, so the divider stops on the right edge: triX 100,
			    	// triWidth 30, splitX 105 give bodyHeight + 1.732*(115-105), about bodyHeight
			    	// + 17.
			    	lineBottomY = (int) (bodyHeight+Math.tan(Math.PI*60/180)*(triX3+triWidth/2 - splitX));
		    	}
		    	else if(splitX> triX3-triWidth/2)
		    	{
		    		leftBubblePath.lineTo(triX3-triWidth/2,  bodyHeight);
		    		// Same slope measured from the left corner: splitX 90 gives bodyHeight +
		    		// 1.732*(90-85), about bodyHeight + 8.
		    		lineBottomY = (int) (bodyHeight+Math.tan(Math.PI*60/180)*(splitX - triX3 + triWidth/2));
		    	}
		    	else
		    	{
		    		lineBottomY = bodyHeight;
		    	}
			  
			    // Closes 1px left of splitX, leaving a gap for the white divider line.
			    leftBubblePath.lineTo(splitX-1, lineBottomY);
			    leftBubblePath.close();
			 }
			else if(triPos==UP)   //三角形朝上
			{
				if(splitX> triX3 + triWidth/2)
		    	{
					lineTopY = triHeight;
					leftBubblePath.moveTo(splitX-1, lineTopY);
				    leftBubblePath.lineTo(triX3+triWidth/2, triHeight);
				    leftBubblePath.lineTo(triX3,  0);
					leftBubblePath.lineTo(triX3-triWidth/2, triHeight);
		    	}
		    	else if(splitX> triX3)
		    	{
		    		// On the right edge y = tan60*(x - triX): splitX 105 with triX 100 gives 8.
		    		lineTopY = (int) (Math.tan(Math.PI*60/180)*(splitX - triX3));
		    		leftBubblePath.moveTo(splitX-1, lineTopY);
				    leftBubblePath.lineTo(triX3,  0);
				    leftBubblePath.lineTo(triX3-triWidth/2, triHeight);
		    	}
		    	else if(splitX> triX3-triWidth/2)
		    	{
		    		lineTopY = (int) (Math.tan(Math.PI*60/180)*(triX3 - splitX));
		    		leftBubblePath.moveTo(splitX-1, lineTopY);
		    		leftBubblePath.lineTo(triX3-triWidth/2,  triHeight);
		    	}
		    	else
		    	{
		    		lineTopY = triHeight;
		    		leftBubblePath.moveTo(splitX-1, lineTopY);
		    	}
			    leftBubblePath.lineTo(cornerRadius3,  triHeight);
			    RectF rectF = new RectF(0, triHeight, cornerRadius3*2, triHeight+cornerRadius3*2);
			    leftBubblePath.arcTo(rectF, -90, -90);
			    leftBubblePath.lineTo(0,  triHeight+bodyHeight-cornerRadius3);
			    RectF rectF2 = new RectF(0, triHeight+bodyHeight-cornerRadius3*2, cornerRadius3*2, triHeight+bodyHeight);
			    leftBubblePath.arcTo(rectF2, -180, -90);
			    leftBubblePath.lineTo(splitX-1, triHeight+bodyHeight);
			    lineBottomY = triHeight+bodyHeight;
			    leftBubblePath.close();
			}
		 }
		 paint.setColor(leftPressed? 0x99050505:0xff050505);
		 canvas.drawPath(leftBubblePath, paint);
		 paint.setColor(0xffffffff);
		 canvas.drawText(leftText, 0, leftText.length(), textPadding, textBaseline, paint);
		 
		 paint.setColor(0xffffffff);
		 paint.setStrokeWidth(2);
		 // Spans lineTopY..lineBottomY, so where the divider crosses the triangle the line runs
		 // into the pointer.
		 canvas.drawLine(splitX, lineTopY, splitX, lineBottomY, paint);
		 
		 paint.setColor(rightPressed? 0x99050505:0xff050505);
		 //右侧气泡
		 if(rightBubblePath==null)  //只创建一次
		 {
			 rightBubblePath = new Path();
			 if(triPos == DOWN)   //三角形朝下
			 {
			   	rightBubblePath.moveTo(splitX+1, 0);
			   	rightBubblePath.lineTo(viewWidth-cornerRadius3,  0);
			    RectF rectF = new RectF(viewWidth-cornerRadius3*2, 0, viewWidth, cornerRadius3*2);
			    rightBubblePath.arcTo(rectF, -90, 90);
				rightBubblePath.lineTo(viewWidth,  bodyHeight-cornerRadius3);	
			    RectF rectF3 = new RectF(viewWidth-cornerRadius3*2, bodyHeight-cornerRadius3*2, viewWidth, bodyHeight);
			    rightBubblePath.arcTo(rectF3, 0, 90);
			    // Mirror of the left half: triangle vertices right of splitX are added right
			    // corner first while walking back along the bottom.
			    if(splitX< triX3 - triWidth/2)
		    	{
	    			rightBubblePath.lineTo(triX3+triWidth/2,  bodyHeight);
			    	rightBubblePath.lineTo(triX3,  (float) (bodyHeight+triWidth*Math.sin(Math.PI*60/180)));
				    rightBubblePath.lineTo(triX3-triWidth/2,  bodyHeight);
		    	}
		    	else if(splitX< triX3)
		    	{
		    		rightBubblePath.lineTo(triX3+triWidth/2,  bodyHeight);
			    	rightBubblePath.lineTo(triX3,  (float) (bodyHeight+triWidth*Math.sin(Math.PI*60/180)));
		    	}
		    	else if(splitX< triX3+triWidth/2)
		    	{
		    		rightBubblePath.lineTo(triX3+triWidth/2,  bodyHeight);
		    	}
			  
			    rightBubblePath.lineTo(splitX+1, lineBottomY);
			    rightBubblePath.close();
			 	
			 }
			else if(triPos==UP)   //三角形朝上
			{
			  	// Starts at the lineTopY the left path recorded, so both halves meet on the
			  	// divider.
			  	rightBubblePath.moveTo(splitX+1, lineTopY);
			  	
			  	if(splitX< triX3 - triWidth/2)
		    	{
			  		rightBubblePath.lineTo(triX3-triWidth/2, triHeight);
			  		rightBubblePath.lineTo(triX3,  0);
					rightBubblePath.lineTo(triX3+triWidth/2, triHeight);
		    	}
		    	else if(splitX< triX3)
		    	{
		    		rightBubblePath.lineTo(triX3,  0);
				    rightBubblePath.lineTo(triX3 +triWidth/2, triHeight);
		    	}
		    	else if(splitX< triX3+triWidth/2)
		    	{
		    		rightBubblePath.lineTo(triX3+triWidth/2,  triHeight);
		    	}
			  	
			  	rightBubblePath.lineTo(viewWidth-cornerRadius3,  triHeight);
			    RectF rectF = new RectF(viewWidth-cornerRadius3*2, triHeight, viewWidth, triHeight+cornerRadius3*2);
			    rightBubblePath.arcTo(rectF, -90, 90);
			    rightBubblePath.lineTo(viewWidth, triHeight+bodyHeight-cornerRadius3);
			    RectF rectF3 = new RectF(viewWidth-cornerRadius3*2, triHeight+bodyHeight-cornerRadius3*2, viewWidth, triHeight+bodyHeight);
			    rightBubblePath.arcTo(rectF3, 0, 90);
			    rightBubblePath.lineTo(splitX+1, triHeight+bodyHeight);
			    
			    rightBubblePath.close();
			}
		 }
		 canvas.drawPath(rightBubblePath, paint);
		 paint.setColor(0xffffffff);
		 canvas.drawText(rightText, 0, rightText.length(), splitX+textPadding, textBaseline, paint);
		 
	}
	
	@Override
	public void getDrawTextInfo() {
		// bodyHeight is the font box (bottom - top) plus verticalPadding above and below. The
		// baseline sits ascent below the top padding, plus triHeight when the pointer is on top.
		// For top -30, bottom 8, ascent -26 and padding 22, this gives bodyHeight 82 and baseline
		// 48, or 73 with triHeight 25.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(DisplayUtil.getRegularTypeface(getContext()));
		paint.setTextSize(textSize3);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		bodyHeight =   (int) (metrics.bottom - metrics.top) + verticalPadding+verticalPadding;   //气泡高度
		
		textBaseline  = (int) (verticalPadding-metrics.ascent + (triPos==UP?triHeight:0));
	}
	
	@Override
	public float getStringWidth(String text, float textSize) {
    	// Same typeface and size as onDraw, so the layout widths match the drawn text.
    	Paint p = new Paint();
    	p.setTypeface(DisplayUtil.getRegularTypeface(getContext()));
    	p.setTextSize(textSize);
    	return p.measureText(text);
    }
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{  	
        OnClickListener finalListener = null;
   	
        // Only x is tested; a touch exactly on splitX marks neither half.
        int x = (int)event.getX();
        switch (event.getAction()) 
        {
        case MotionEvent.ACTION_DOWN:
        {
        	if(x<splitX)
        		leftPressed = true;
        	else if(x>splitX)
        		rightPressed = true;

        }
        		break;
        case MotionEvent.ACTION_UP:
        {			
        	// No position check on UP: the half marked on DOWN is clicked wherever the pointer is
        	// lifted, and if both flags are set the right listener wins.
        	if(leftPressed ) finalListener = leftListener; 
        	if(rightPressed ) finalListener = rightListener;
        	leftPressed = false;
        	rightPressed = false;
        	break;
        }
        case MotionEvent.ACTION_CANCEL:
        	leftPressed = false;
        	rightPressed = false;
        	break;
        default:
            break;
        }
        // Redraws with the updated pressed colours before the listener runs.
        invalidate();	//redraw
        if(event.getAction()==MotionEvent.ACTION_UP &&  finalListener != null)
        	finalListener.onClick(this);
       
        // Returning true on ACTION_DOWN keeps the rest of the gesture coming to this view.
        return true;
	}
	
	 @Override
	 protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		 // Ignores the parent's specs; the height always includes triHeight, whichever side the
		 // pointer is on.
		 setMeasuredDimension(viewWidth, bodyHeight+triHeight);
	 }
	 
	 @Override
	 public int getViewWidth()
	 {
		 return viewWidth;
	 }
	 
	 @Override
	 public int getViewHeight()
	 {
		 return bodyHeight+ triHeight;
	 }
}
