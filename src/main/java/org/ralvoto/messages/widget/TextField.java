/*
 * A TextView that draws some text itself: text longer than 12 characters that begins with the
 * offline hint string and holds no ImageSpan. That text is wrapped by measuring it one character
 * at a time against the view width minus a right padding, and each line is drawn at x = 0 in the
 * current text color. All other text uses normal TextView drawing. setText keeps the last text so
 * onDraw can test it. The hint, padding and baseline offset are loaded on the first custom draw.
 */
package org.ralvoto.messages.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.belrotor.ioslikeui.display.DisplayUtil;
import org.ralvoto.messages7.R;

public class TextField extends TextView {
	
	private String offlineHint;
	
	private CharSequence text;
	
	private int rightPadding = 0;

	private int baselineOffset = 0;

    public TextField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
	/**
	 * Intercepts the two-argument setText that the other TextView setText overloads call, so
	 * onDraw sees the current text.
	 */
	public void setText(CharSequence text, BufferType type) {
		this.text = text;
		super.setText(text, type);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (text == null || text.length() <=12 ) {
			super.onDraw(canvas);
			return;
		}
		
		if (offlineHint == null) {
			offlineHint = getContext().getResources().getString(R.string.em_item_emessage_type_offline).trim();
		}
		
		if(rightPadding == 0){
			rightPadding = DisplayUtil.scaleToScreen(getContext(), 25);
		}
		if(baselineOffset ==0){
			baselineOffset = DisplayUtil.scaleToScreen(getContext(), 2);
		}
		
		// Only text that starts with the hint, at index 0, is drawn custom; a hint found later in
		// the text falls back to default drawing.
		if (text.toString().indexOf(offlineHint) != 0) {
			super.onDraw(canvas);
			return;
		}
		
		if (this.text instanceof Spannable) {
			Spannable s = (Spannable) this.text;
			ImageSpan[] im = s.getSpans(0, this.text.length(), ImageSpan.class);
			if (im != null && im.length > 0) {
				super.onDraw(canvas);
				return;
			}
		}
		
		Paint.FontMetrics f = getPaint().getFontMetrics();
		
		float lineHeight = f.descent - f.ascent;
		// The first baseline sits one line height down, raised by baselineOffset pixels.
		float yPos = lineHeight - baselineOffset;
		
		String str = text.toString();
		
		Paint p = getPaint();
		float width = getWidth() - rightPadding;
		String[] drawStr = null;
		int len = str.length();
		float strWidth = p.measureText(str);

		if(strWidth <= width) {
			drawStr = new String[]{str};
		}else{ //分行

			int m = 0;
			int n = 1;
			
			// The line count is estimated from the total width. For example, 250 px of text in 100
			// px gives 3 slots.
			drawStr = new String[(int) Math.ceil((strWidth/width))];
			int div = 0;
			
			// Extends the end index n one character at a time. When str[m, n) exceeds the width,
			// that segment, including the character that crossed the width, becomes a line, and
			// the next line starts at n.
			while(n <= len){
				float subWidth = p.measureText(str, m,n);
				if(subWidth > width){
					drawStr[div] = (String) str.subSequence(m, n);
					m = n;
					div++;
				}
				// Whatever remains from m to the end becomes the last line.
				if(n == len){
					drawStr[div] = (String) str.subSequence(m, n);
					break;
				}
				n++;
			}
		}
		
		// Uses the color for the current drawable state, such as pressed, falling back to 0.
		int color = getTextColors().getColorForState(getDrawableState(), 0);
		getPaint().setColor(color);

		for (String mStr : drawStr) {
			try {
				// A line that fails to draw is skipped without advancing yPos. Each drawn line
				// moves down by leading plus line height.
				canvas.drawText(mStr, 0, yPos, getPaint());
	            yPos += f.leading + lineHeight;
            } catch (Exception e) {
            }
        }
		
	}

}
