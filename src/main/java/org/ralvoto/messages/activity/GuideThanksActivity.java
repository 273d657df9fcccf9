/*
 * Shows the closing congratulation screen of the guide flow. onCreate sets the title and a Close
 * button, hides the right button, and renders an HTML tip whose links are replaced by
 * ThanksLinkSpan instances. It also hooks a pre-draw listener on the bottom image. startGuide
 * opens Guide_Activity and then closes the activities registered with MmsApp. Back reopens
 * GuideShareAppActivity with type "mynumber" and sets backToShare, so onDestroy leaves the
 * registered activities open.
 */
package org.ralvoto.messages.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;

import mobi.ralvoto.guide.Guide_Activity;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages7.R;

public class GuideThanksActivity extends MultiLanguageBaseActivity{
	
    private TextView closeButton = null;
    private TextView rightButton = null;
    private TextView titleView = null;
    private TextView congText = null;
	ImageView bottomImage = null;
	/**
	 * Set only by Back, just before finish(), and read in onDestroy to tell that exit apart from
	 * Close or other finishes.
	 */
	private boolean backToShare = false;
	
	static void startGuide(GuideThanksActivity activity) {
		// Guide_Activity is started first, and only afterwards are the registered activities
		// finished.
		activity.startActivity(new Intent(activity, Guide_Activity.class));
		MmsApp.getInstance().finishActivities();
	}
	
	protected void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);       
        setContentView(R.layout.activity_thanks);
         
        
        MmsApp.getInstance().addActivity(this);
        titleView = (TextView)findViewById(R.id.title_textview);
        titleView.setText(this.getResources().getString(R.string.em_congratulations));
        titleView.setTextSize(MessageUtils.pxToSp(
                this,
                this.getResources().getDimension(
                        R.dimen.ios_activity_title_size)));   

        closeButton = (TextView)findViewById(R.id.tv_left);
        closeButton.setText(this.getResources().getString(R.string.em_close));
        closeButton.setOnClickListener(new ThanksExitListener(this));
        
        rightButton = (TextView)findViewById(R.id.tv_right);
        // Only the Close button stays in the title bar.
        rightButton.setVisibility(View.GONE);
        
        congText = (TextView)findViewById(R.id.tv_cong);
        
        Spanned text = Html.fromHtml(this.getResources().getString(R.string.em_tip_thanks));
        congText.setText(text);
        // Without a movement method, the link spans would draw but would not respond to taps.
        congText.setMovementMethod(LinkMovementMethod.getInstance());               
        
        CharSequence ccText = congText.getText();
        // The rewrite below runs only when the TextView holds its text as a Spannable; otherwise
        // the text from Html.fromHtml is left as set.
        if(ccText instanceof Spannable)
        {
            int end = ccText.length();
            Spannable sp = (Spannable)congText.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            // clearSpans on the copy removes every span, formatting included. As a result only
            // ThanksLinkSpan instances remain, at the ranges of the original links. Example: a tip
            // with two links ends up with two ThanksLinkSpans and no other styling.
            SpannableStringBuilder style = new SpannableStringBuilder(ccText);
            style.clearSpans();
            for(URLSpan url : urls)
            {
                // The span gets the activity but not the link's URL, so each link gets the same
                // span with no href passed.
                ThanksLinkSpan myURLSpan = new ThanksLinkSpan(this, this);

                // Set links span
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            congText.setText(style);
        }      
        
		bottomImage = (ImageView)findViewById(R.id.bottom);
		// The listener runs before each draw of the bottom image.
		bottomImage.getViewTreeObserver().addOnPreDrawListener(new ThanksLayoutListener(this));		
    }
	
 	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	   if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	// Back opens the share screen as if it had been entered from "mynumber", which sends
	    	// the user back to its Back path.
	    	Intent intent = new Intent(this, GuideShareAppActivity.class);
	    	intent.putExtra("type", "mynumber");
	    	startActivity(intent);
	    	backToShare = true;
	    	finish();
	    	return false;
	    }
	    
	    return super.onKeyDown(keyCode, event); 

	}   
	
	protected void onDestroy(){
		super.onDestroy();
        // A destroy that closes the screen closes all activities registered with MmsApp, except
        // one from the Back path (the share screen it opened stays) or from a recreation.
        if (isFinishing() && !backToShare) {
            MmsApp.getInstance().finishActivities();
        }
	}

}
