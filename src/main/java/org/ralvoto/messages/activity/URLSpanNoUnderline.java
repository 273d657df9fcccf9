/*
 * Keeps the link target of a URLSpan but draws it in the mms_text_download color with no
 * underline; GuideWelcomeActivity uses it for its introduction links.
 */
package org.ralvoto.messages.activity;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.URLSpan;

import org.ralvoto.messages7.R;

class URLSpanNoUnderline extends URLSpan {
	final GuideWelcomeActivity activity;
        public URLSpanNoUnderline(GuideWelcomeActivity activity,String url,Context cxt) { super(url); 
        	this.activity = activity;
        	this.context = cxt;
        }
       
        Context context;
        @Override
        public void updateDrawState(TextPaint ds) {
            // The superclass sets the link style first, and the two calls below then override its
            // color and underline.
            super.updateDrawState(ds);
            ds.setColor(context.getResources().getColor(R.color.mms_text_download));
            ds.setUnderlineText(false); 
            
        }
    }
