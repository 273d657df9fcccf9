/*
 * Shows the welcome step of the guide. It wires a title, a left button to WelcomeRegisterListener,
 * a Start button to WelcomeNextListener, and a tappable bottom area to EulaClickListener2. An HTML
 * introduction is shown with its links redrawn through URLSpanNoUnderline. Back does not leave the
 * screen; it opens the cancel-activation dialog from MessageUtils with
 * CancelRegisterClickListener2.
 */
package org.ralvoto.messages.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages7.R;

public class GuideWelcomeActivity extends MultiLanguageBaseActivity {
	
    private TextView startButton = null;
    private TextView leftButton = null;
    private TextView titleView = null;
    private TextView introText = null;
    
    private RelativeLayout bottomLayout = null;
    
	 protected void onCreate(Bundle savedInstanceState) {        
	        super.onCreate(savedInstanceState);       
	        setContentView(R.layout.activity_welcome);
	                
	        // Registering lets MmsApp.finishActivities close this screen together with the rest of
	        // the guide.
	        MmsApp.getInstance().addActivity(this);
	        
	        titleView = (TextView)findViewById(R.id.title_textview);
	        titleView.setText(this.getResources().getString(R.string.em_welcome));
	        titleView.setTextSize(MessageUtils.pxToSp(
	                this,
	                this.getResources().getDimension(
	                        R.dimen.ios_activity_title_size)));        
	        
	        leftButton = (TextView)findViewById(R.id.tv_left);
	        leftButton.setOnClickListener(new WelcomeRegisterListener(this));
	                          
	        startButton = (TextView)findViewById(R.id.tv_right);
	        startButton.setText(this.getResources().getString(R.string.em_start));
	        startButton.setOnClickListener(new WelcomeNextListener(this));
	        
			bottomLayout = (RelativeLayout)findViewById(R.id.bottom);
			bottomLayout.setOnClickListener(new EulaClickListener2(this));
	        
	        introText = (TextView)findViewById(R.id.introduce_txt);
	        
	        Spanned text = Html.fromHtml(this.getResources().getString(R.string.em_introduce));
	        introText.setText(text);
	        introText.setMovementMethod(LinkMovementMethod.getInstance());        
	        
	        // The cast relies on the movement method set just above, which makes the TextView hold
	        // its text as a Spannable.
	        Spannable s = (Spannable)introText.getText();
	        URLSpan[] spans = s.getSpans(0,s.length(), URLSpan.class);
	        
	        // Each link is swapped in place: the old span is removed and a URLSpanNoUnderline with
	        // the same URL is put back on the same start and end. Only the color and underline
	        // change.
	        for(URLSpan span: spans)
	        {
	            int start = s.getSpanStart(span);
	            int end = s.getSpanEnd(span);
	            s.removeSpan(span);
	            span = new URLSpanNoUnderline(this, span.getURL(), this);
	            s.setSpan(span, start, end, 0);
	        }
	        // Sets the edited text again so the view takes up the replaced spans.
	        introText.setText(s);                      
	 			
	    }   
	   
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	// Back only opens the confirmation dialog. The back press is not passed to the
	    	// superclass, so the screen stays open.
	    	MessageUtils.showCancelActivateDialog(this, new CancelRegisterClickListener2(this) );
	    	return false;
	    }
	    
	    return super.onKeyDown(keyCode, event); 
	}  
	
	protected void onDestroy(){
		super.onDestroy();
	}
}
