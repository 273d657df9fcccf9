/*
 * Draws a three-part popup bubble with a triangular pointer and sends a tap on each part to that
 * part's click listener. The constructor scales sizes to the screen and sets the pointer side. It
 * then takes the total width and two divider x values from the measured labels, with the pointer
 * centred and clamped. onDraw builds the left, middle and right paths in that order, because each
 * later path starts or ends on divider y values recorded by the one before. Touches are split at
 * the two dividers on ACTION_DOWN and the marked part's listener fires on ACTION_UP.
 */
package org.ralvoto.messages.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import cn.belrotor.ioslikeui.display.DisplayUtil;

public class PositionSmartPopupView3 extends PositionSmartPopupView{
	public static final int UP = 0;
	public static final int DOWN = 1;
	/**
	 * UP or DOWN; decides whether the triangle sits above or below the body and whether body and
	 * baseline move down by triHeight.
	 */
	private int triPos = DOWN;
	
	/**
	 * Each path is built on the first draw and kept; later setTriPos or setTriX calls do not
	 * change an existing path.
	 */
	private Path leftBubblePath = null;
	private Path middleBubblePath = null;
	private Path rightBubblePath = null;
	
	private final String leftText ;
	private final String middleText ;
	private final String rightText ;
	
	private int viewWidth = 0;
	private int bodyHeight = 0;
	
	private int cornerRadius4 = 10;
	
	private int triX4 = 0;			 // 三角形顶点的x坐标
	private int triWidth = 0;        // 三角形底边宽度
	private int triHeight = 0;       // 三角形高
	private int leftSplitX = 0;			 // 第一条分隔线x坐标
	private int rightSplitX = 0;         //  第二条分隔线x坐标
	/**
	 * line1 values are written by the left path and read by the middle path; line2 values are
	 * written by the middle path and read by the right path and the second divider line.
	 */
	private int line1Top;			 // 第一条分隔线顶端y坐标
	private int line1Bottom;		 // 第一条分隔线底端y坐标
	private int line2Top;			 // 第二条分隔线顶端y坐标
	private int line2Bottom;		 // 第二条分隔线底端y坐标
	/**
	 * Defaults only; the constructor replaces these, the corner radius and the text size with
	 * screen-scaled values.
	 */
	private int textPadding = 36;
	private int verticalPadding = 22;
	private int textSize4 = 28;
	private int textBaseline = 0;
	
	/**
	 * ACTION_DOWN sets one flag by x; UP and CANCEL clear all three.
	 */
	private boolean leftPressed=false, middlePressed = false, rightPressed=false;
	
	private OnClickListener leftListener = null;
	private OnClickListener middleListener = null;
	private OnClickListener rightListener = null;
	private final Paint paint;
	
	
	public PositionSmartPopupView3(Context context, String leftstring, String middlestring,
			String rightstring, OnClickListener left, OnClickListener middle, OnClickListener right) {
		super(context);
        setClickable(true);
        
        textSize4 = DisplayUtil.scaleToScreen(getContext(), 28);
        
		triWidth = DisplayUtil.scaleToScreen(getContext(), 30);
		// Equilateral triangle height, truncated: triWidth 30 gives 25.98, stored as 25.
		triHeight = (int) (triWidth*Math.sin(Math.PI*60/180));
		
        verticalPadding = DisplayUtil.scaleToScreen(getContext(), 22);
 		textPadding = DisplayUtil.scaleToScreen(getContext(), 36);
 		cornerRadius4 = DisplayUtil.scaleToScreen(getContext(), 10);
		
		
		leftText = leftstring;
		middleText = middlestring;
		rightText = rightstring;
		leftListener = left;
		middleListener = middle;
		rightListener = right;
		
		// Must follow the scaling above; getDrawTextInfo reads textSize4, verticalPadding and
		// triHeight.
		setTriPos(UP);
		// Three labels, each padded on both sides: widths 100, 80 and 90 with padding 36 give 270
		// + 216 = 486.
		viewWidth = (int) (getStringWidth(leftText, textSize4 ) 
				+ getStringWidth(middleText, textSize4) 
				+ getStringWidth(rightText, textSize4)
				+ 3*(textPadding+textPadding));
		
		// First divider after the left label and its two paddings: 172 in the example above.
		leftSplitX = (int) (getStringWidth(leftText, textSize4) + 2*textPadding);
		// Second divider after the middle label and its paddings: 100 + 80 + 144 = 324.
		rightSplitX = (int) (getStringWidth(leftText, textSize4) + getStringWidth(middleText, textSize4) + 4*textPadding);
		// Runs after viewWidth is set because the clamp reads it; in the example the centre 243
		// falls inside the middle part.
		setTriX(viewWidth/2);
		paint = new Paint();
	}
	
	@Override
	public void setTriPos(int pos) {
		triPos = pos;
		// Recomputes metrics because the baseline moves down by triHeight when the pointer is on
		// top.
		getDrawTextInfo();
	}

	@Override
	public int getTriPos() {
		return triPos;
	}

	@Override
	public void setTriX(int x) {
		// Keeps the triangle base clear of the rounded corners: with viewWidth 486, radius 10 and
		// triWidth 30 the apex x is held to 25..461.
		triX4 = x;
		if(triX4 < cornerRadius4 + triWidth/2) triX4 = cornerRadius4+triWidth/2;
		if(triX4 > viewWidth-cornerRadius4-triWidth/2) triX4 = viewWidth-cornerRadius4-triWidth/2;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);//Flag 画笔标志 
		paint.setTypeface(DisplayUtil.getRegularTypeface(getContext()));
		paint.setTextSize(textSize4);
		
		// 左侧气泡
		if(leftBubblePath==null)  // 只创建一次
		{
			 leftBubblePath = new Path();
			 // Pointer below: the body spans 0..bodyHeight; the path runs from the top of the
			 // first divider round the left corners and back along the bottom.
			 if(triPos == DOWN)   //三角形朝下
			 {
			   	leftBubblePath.moveTo(leftSplitX-1, 0);
			   	line1Top = 0;
			    leftBubblePath.lineTo(cornerRadius4,  0);
			    RectF rectF = new RectF(0, 0, cornerRadius4*2, cornerRadius4*2);  //左上角圆弧
			    leftBubblePath.arcTo(rectF , -90, -90);
			    leftBubblePath.lineTo(0,  bodyHeight-cornerRadius4);
			    RectF rectF2 = new RectF(0, bodyHeight-cornerRadius4*2, cornerRadius4*2, bodyHeight); //左下角圆弧
			    leftBubblePath.arcTo(rectF2 , -180, -90);
			    // Cases by where leftSplitX falls against triX ± triWidth/2. Past the right
			    // corner, the whole triangle belongs here. Between apex and right corner, this
			    // part keeps the left corner and apex. Between left corner and apex, it keeps only
			    // the left corner. Otherwise it gets none. In the partial cases line1Bottom lands
			    // on the triangle edge.
			    if(leftSplitX> triX4 + triWidth/2)
		    	{
			    	leftBubblePath.lineTo(triX4-triWidth/2,  bodyHeight);
			    	leftBubblePath.lineTo(triX4,	(float) (bodyHeight+triWidth*Math.sin(Math.PI*60/180)));
				    leftBubblePath.lineTo(triX4+triWidth/2,  bodyHeight);
				    line1Bottom = bodyHeight;
		    	}
		    	else if(leftSplitX> triX4)
		    	{
		    		leftBubblePath.lineTo(triX4-triWidth/2,  bodyHeight);
			    	leftBubblePath.lineTo(triX4,	  (float) (bodyHeight+triWidth*Math.sin(Math.PI*60/180)));
			    	// Right edge, slope tan60: triX 100, triWidth 30, leftSplitX 105 give
			    	// bodyHeight + 1.732*10, about bodyHeight + 17.
			    	line1Bottom = (int) (bodyHeight+Math.tan(Math.PI*60/180)*(triX4+triWidth/2 - leftSplitX));
		    	}
		    	else if(leftSplitX> triX4-triWidth/2)
		    	{
		    		leftBubblePath.lineTo(triX4-triWidth/2,  bodyHeight);
		    		// Left edge, measured from the left corner: leftSplitX 90 gives bodyHeight +
		    		// 1.732*5, about bodyHeight + 8.
		    		line1Bottom = (int) (bodyHeight+Math.tan(Math.PI*60/180)*(leftSplitX - triX4 + triWidth/2));
		    	}
		    	else
		    	{
		    		line1Bottom = bodyHeight;
		    	}
			  
			    // Closes 1px left of the divider so the white line shows between parts.
			    leftBubblePath.lineTo(leftSplitX-1, line1Bottom);
			    leftBubblePath.close();
			 }
			else if(triPos==UP)   //三角形朝上
			{
				if(leftSplitX> triX4 + triWidth/2)
		    	{
					line1Top = triHeight;
					leftBubblePath.moveTo(leftSplitX-1, line1Top);
				    leftBubblePath.lineTo(triX4+triWidth/2, triHeight);
				    leftBubblePath.lineTo(triX4,  0);
					leftBubblePath.lineTo(triX4-triWidth/2, triHeight);
		    	}
		    	else if(leftSplitX> triX4)
		    	{
		    		// On the right edge y = tan60*(x - triX): leftSplitX 105 with triX 100 gives
		    		// 8.
		    		line1Top = (int) (Math.tan(Math.PI*60/180)*(leftSplitX - triX4));
		    		leftBubblePath.moveTo(leftSplitX-1, line1Top);
				    leftBubblePath.lineTo(triX4,  0);
				    leftBubblePath.lineTo(triX4-triWidth/2, triHeight);
		    	}
		    	else if(leftSplitX> triX4-triWidth/2)
		    	{
		    		line1Top = (int) (Math.tan(Math.PI*60/180)*(triX4 - leftSplitX));
		    		leftBubblePath.moveTo(leftSplitX-1, line1Top);
		    		leftBubblePath.lineTo(triX4-triWidth/2,  triHeight);
		    	}
		    	else
		    	{
		    		line1Top = triHeight;
		    		leftBubblePath.moveTo(leftSplitX-1, line1Top);
		    	}
			    leftBubblePath.lineTo(cornerRadius4,  triHeight);
			    RectF rectF = new RectF(0, triHeight, cornerRadius4*2, triHeight+cornerRadius4*2);
			    leftBubblePath.arcTo(rectF, -90, -90);
			    leftBubblePath.lineTo(0,  triHeight+bodyHeight-cornerRadius4);
			    RectF rectF2 = new RectF(0, triHeight+bodyHeight-cornerRadius4*2, cornerRadius4*2, triHeight+bodyHeight);
			    leftBubblePath.arcTo(rectF2, -180, -90);
			    leftBubblePath.lineTo(leftSplitX-1, triHeight+bodyHeight);
			    line1Bottom = triHeight+bodyHeight;
			    leftBubblePath.close();
			}
		 }
		 paint.setColor(leftPressed? 0x99050505:0xff050505);
		 canvas.drawPath(leftBubblePath, paint);
		 paint.setColor(0xffffffff);
		 canvas.drawText(leftText, 0, leftText.length(), textPadding, textBaseline, paint);
		 
		 paint.setColor(0xffffffff);
		 paint.setStrokeWidth(2);
		 // Spans line1Top..line1Bottom, so it runs into the pointer where the divider crosses the
		 // triangle.
		 canvas.drawLine(leftSplitX, line1Top, leftSplitX, line1Bottom, paint);
		 
		 // Colour is set before the path block, which does not touch the paint.
		 paint.setColor(middlePressed? 0x99050505:0xff050505);
		 // 中间气泡
		 if(middleBubblePath == null)
		 {

			 middleBubblePath = new Path();
			 // Top edge from just right of the first divider to just left of the second, then down
			 // the second divider.
			 if(triPos==DOWN)
			 {
				 line2Top = 0;
				 middleBubblePath.moveTo(leftSplitX+1, 0);
				 middleBubblePath.lineTo( rightSplitX -1, 0);
				 // Where the second divider meets the bottom outline. Left of the triangle, it
				 // stops at bodyHeight. Between the left corner and the apex, it stops on the left
				 // edge and adds the left corner. Between the apex and the right corner, it stops
				 // on the right edge and adds the apex and left corner. Past the triangle, it
				 // stops at bodyHeight.
				 if(rightSplitX < triX4 - triWidth/2)
				 {
					 line2Bottom = bodyHeight;
					 middleBubblePath.lineTo(rightSplitX - 1,  line2Bottom);
				 } 
				 else if(rightSplitX < triX4)
				 {
					 // Distance from the left base corner times tan60: triX 243, triWidth 30 and
					 // rightSplitX 235 give bodyHeight + 1.732*7, about bodyHeight + 12.
					 line2Bottom = (int) (bodyHeight +Math.tan(Math.PI*60/180)*(triWidth/2-triX4+rightSplitX));
					 middleBubblePath.lineTo(rightSplitX - 1,  line2Bottom);
					 middleBubblePath.lineTo(triX4-triWidth/2,  bodyHeight);
				 }
				 else if(rightSplitX < triX4 + triWidth/2 )
				 {
					 // Distance to the right base corner: rightSplitX 250 gives bodyHeight +
					 // 1.732*8, about bodyHeight + 13.
					 line2Bottom = (int) (bodyHeight +Math.tan(Math.PI*60/180)*(triX4+triWidth/2-rightSplitX));
					 middleBubblePath.lineTo(rightSplitX - 1,  line2Bottom);
					 middleBubblePath.lineTo(triX4,  (float) (bodyHeight+triWidth*Math.sin(Math.PI*60/180)));
					 middleBubblePath.lineTo(triX4-triWidth/2,  bodyHeight);
				 }
				 else
				 {
					 line2Bottom = bodyHeight;
					 middleBubblePath.lineTo(rightSplitX - 1,  line2Bottom);
				 }
				 // Walking left along the bottom, tests on leftSplitX choose how many triangle
				 // vertices to add, right corner first, in the same pattern as the right path uses
				 // against its divider.
				 if(leftSplitX < triX4 - triWidth/2)
				 {
		    		middleBubblePath.lineTo(triX4+triWidth/2,  bodyHeight);
				    middleBubblePath.lineTo(triX4,  (float) (bodyHeight+triWidth*Math.sin(Math.PI*60/180)));
					middleBubblePath.lineTo(triX4-triWidth/2,  bodyHeight);
		    	}
		    	else if(leftSplitX < triX4)
		    	{
		    		middleBubblePath.lineTo(triX4+triWidth/2,  bodyHeight);
			    	middleBubblePath.lineTo(triX4,  (float) (bodyHeight+triWidth*Math.sin(Math.PI*60/180)));
		    	}
		    	else if(leftSplitX < triX4+triWidth/2)
		    	{
		    		middleBubblePath.lineTo(triX4+triWidth/2,  bodyHeight);
		    	}
			    // Closes on the first divider at the y the left path recorded, 1px right of
			    // leftSplitX.
			    middleBubblePath.lineTo(leftSplitX + 1, line1Bottom);
			    middleBubblePath.close();
			 }
			 else if(triPos==UP)   //三角形朝上
			 {
				// Starts on the first divider at line1Top and walks right along the top, adding
				// triangle vertices that lie right of leftSplitX.
				middleBubblePath.moveTo(leftSplitX+1, line1Top);
				if(leftSplitX < triX4 - triWidth/2)
			  	{
					middleBubblePath.lineTo(triX4-triWidth/2, triHeight);
					middleBubblePath.lineTo(triX4,  0);
					middleBubblePath.lineTo(triX4+triWidth/2, triHeight);
			  	}
			  	else if(leftSplitX < triX4)
			  	{
			  		middleBubblePath.lineTo(triX4,  0);
					middleBubblePath.lineTo(triX4 +triWidth/2, triHeight);
			  	}
			  	else if(leftSplitX < triX4+triWidth/2)
			  	{
			  		middleBubblePath.lineTo(triX4+triWidth/2,  triHeight);
			  	}
				// Then finds where the second divider meets the top outline and stores it in
				// line2Top for the right path.
				if(rightSplitX < triX4 - triWidth/2)
				{
					line2Top = triHeight;
					middleBubblePath.lineTo(rightSplitX - 1, line2Top);
				}
				else if(rightSplitX < triX4)
				{
					middleBubblePath.lineTo(triX4-triWidth/2, triHeight);
					// Left edge y = tan60*(triX - x): triX 243 and rightSplitX 235 give 13.
					line2Top = (int) ((triX4 - rightSplitX)*Math.tan(Math.PI*60/180));
					middleBubblePath.lineTo(rightSplitX - 1, line2Top);
				}
				else if(rightSplitX < triX4+triWidth/2)
				{
					middleBubblePath.lineTo(triX4-triWidth/2, triHeight);
					middleBubblePath.lineTo(triX4, 0);
					// Right edge y = tan60*(x - triX): rightSplitX 250 gives 12.
					line2Top = (int) ((rightSplitX-triX4)*Math.tan(Math.PI*60/180));
					middleBubblePath.lineTo(rightSplitX-1, line2Top);
				}
				else
				{
					line2Top = triHeight;
					middleBubblePath.lineTo(rightSplitX - 1, line2Top);
				}
				// Down the second divider and back along the bottom; this part has square corners.
				middleBubblePath.lineTo(rightSplitX - 1, triHeight + bodyHeight);
				middleBubblePath.lineTo(leftSplitX + 1, triHeight + bodyHeight);
				line2Bottom = triHeight + bodyHeight;
				middleBubblePath.close();
			 }
		 }
		 canvas.drawPath(middleBubblePath, paint);
		 paint.setColor(0xffffffff);
		 canvas.drawText(middleText, 0, middleText.length(), leftSplitX + textPadding, textBaseline, paint);
		 
		 paint.setColor(0xffffffff);
		 paint.setStrokeWidth(2);
		 // Spans line2Top..line2Bottom, matching where the middle path met the second divider.
		 canvas.drawLine(rightSplitX, line2Top, rightSplitX, line2Bottom, paint);
		 
		 paint.setColor(rightPressed? 0x99050505:0xff050505);
		 //右侧气泡
		 if(rightBubblePath==null)  
		 {
			 rightBubblePath = new Path();
			 if(triPos == DOWN)   
			 {
			   	rightBubblePath.moveTo(rightSplitX+1, 0);
			   	rightBubblePath.lineTo(viewWidth-cornerRadius4,  0);
			    RectF rectF = new RectF(viewWidth-cornerRadius4*2, 0, viewWidth, cornerRadius4*2);
			    rightBubblePath.arcTo(rectF, -90, 90);
				rightBubblePath.lineTo(viewWidth,  bodyHeight-cornerRadius4);	
			    RectF rectF3 = new RectF(viewWidth-cornerRadius4*2, bodyHeight-cornerRadius4*2, viewWidth, bodyHeight);
			    rightBubblePath.arcTo(rectF3, 0, 90);
			    // Mirror of the left path against rightSplitX: vertices right of the divider are
			    // added right corner first while walking back along the bottom.
			    if(rightSplitX< triX4 - triWidth/2)
		    	{
	    			rightBubblePath.lineTo(triX4+triWidth/2,  bodyHeight);
			    	rightBubblePath.lineTo(triX4,  (float) (bodyHeight+triWidth*Math.sin(Math.PI*60/180)));
				    rightBubblePath.lineTo(triX4-triWidth/2,  bodyHeight);
		    	}
		    	else if(rightSplitX< triX4)
		    	{
		    		rightBubblePath.lineTo(triX4+triWidth/2,  bodyHeight);
			    	rightBubblePath.lineTo(triX4,  (float) (bodyHeight+triWidth*Math.sin(Math.PI*60/180)));
		    	}
		    	else if(rightSplitX< triX4+triWidth/2)
		    	{
		    		rightBubblePath.lineTo(triX4+triWidth/2,  bodyHeight);
		    	}
			  
			    rightBubblePath.lineTo(rightSplitX+1, line2Bottom);
			    rightBubblePath.close();
			 	
			 }
			else if(triPos==UP)   
			{
			  	// Starts at line2Top so it meets the middle part on the second divider.
			  	rightBubblePath.moveTo(rightSplitX+1, line2Top);
			  	
			  	if(rightSplitX< triX4 - triWidth/2)
		    	{
			  		rightBubblePath.lineTo(triX4-triWidth/2, triHeight);
			  		rightBubblePath.lineTo(triX4,  0);
					rightBubblePath.lineTo(triX4+triWidth/2, triHeight);
		    	}
		    	else if(rightSplitX< triX4)
		    	{
		    		rightBubblePath.lineTo(triX4,  0);
				    rightBubblePath.lineTo(triX4 +triWidth/2, triHeight);
		    	}
		    	else if(rightSplitX< triX4+triWidth/2)
		    	{
		    		rightBubblePath.lineTo(triX4+triWidth/2,  triHeight);
		    	}
			  	
			  	rightBubblePath.lineTo(viewWidth-cornerRadius4,  triHeight);
			    RectF rectF = new RectF(viewWidth-cornerRadius4*2, triHeight, viewWidth, triHeight+cornerRadius4*2);
			    rightBubblePath.arcTo(rectF, -90, 90);
			    rightBubblePath.lineTo(viewWidth, triHeight+bodyHeight-cornerRadius4);
			    RectF rectF3 = new RectF(viewWidth-cornerRadius4*2, triHeight+bodyHeight-cornerRadius4*2, viewWidth, triHeight+bodyHeight);
			    rightBubblePath.arcTo(rectF3, 0, 90);
			    rightBubblePath.lineTo(rightSplitX+1, triHeight+bodyHeight);
			    
			    rightBubblePath.close();
			}
		 }
		 canvas.drawPath(rightBubblePath, paint);
		 paint.setColor(0xffffffff);
		 canvas.drawText(rightText, 0, rightText.length(), rightSplitX+textPadding, textBaseline, paint);
		 
	}
	
	@Override
	public void getDrawTextInfo() {
		// bodyHeight is the font box plus verticalPadding above and below; the baseline is ascent
		// below the top padding, plus triHeight when the pointer is on top.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(DisplayUtil.getRegularTypeface(getContext()));
		paint.setTextSize(textSize4);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		bodyHeight =   (int) (metrics.bottom - metrics.top) + verticalPadding+verticalPadding;   //气泡高度
		
		textBaseline = (int) (verticalPadding-metrics.ascent + (triPos==UP?triHeight:0));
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
   	
        int x = (int)event.getX();
        switch (event.getAction()) 
        {
        case MotionEvent.ACTION_DOWN:
        {
        	// Only x is tested; x below leftSplitX is left and x above rightSplitX is right, while
        	// everything between, including both divider x values, is middle.
        	if(x<leftSplitX)
        		leftPressed = true;
        	else if(x>rightSplitX)
        		rightPressed = true;
        	else 
        		middlePressed = true;
          break;
        }
        		
        case MotionEvent.ACTION_UP:
        {			
        	// Later checks override earlier ones, so right beats middle beats left if several
        	// flags are set; there is no position check on UP.
        	if(leftPressed ) finalListener = leftListener; 
        	if(middlePressed ) finalListener = middleListener;
        	if(rightPressed ) finalListener = rightListener;
        	leftPressed = false;
        	rightPressed = false;
        	middlePressed = false;
        	break;
        }
        case MotionEvent.ACTION_CANCEL:
        {
        	leftPressed = false;
        	rightPressed = false;
        	middlePressed = false;
        	break;
        }
        default:
            break;
        }
        // Redraws with the updated pressed colours before the listener runs.
        invalidate();
        if(event.getAction()==MotionEvent.ACTION_UP &&  finalListener != null)
        	finalListener.onClick(this);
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
