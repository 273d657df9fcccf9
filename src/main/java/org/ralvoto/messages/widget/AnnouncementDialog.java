/*
 * Shows a centred, non-cancelable dialog in one of two layouts, chosen by the constructor: a
 * one-button announcement (mode 0) or a two-button confirm (mode 1). onCreate inflates the layout
 * and looks up the views. It runs on the first show(), so showMessage and showConfirm call show()
 * before they touch any view. showMessage turns links in the text into LinkClickSpans bound to
 * this dialog. showConfirm also sets a title and a cancel handler.
 */
package org.ralvoto.messages.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.ralvoto.messages.util.LinkClickSpan;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

public final class AnnouncementDialog extends Dialog {

	/** Display Mode. Default mode show the message. **/
	private int mode = 0;
	
    private TextView contentText;
    private LinearLayout annoLayout;
    private TextView okButton;
    private TextView cancelButton;
    private TextView titleText;
    /**
     * Kept from the constructor and handed to each LinkClickSpan, together with the dialog itself.
     */
    private Context ownerContext = null;
    
    /** If block the back key. **/
	private boolean blockBackKey = true;

	public AnnouncementDialog(Context context) {       
		super(context, R.style.rotation_load_dialog);

		ownerContext = context;
	}
	
	public AnnouncementDialog(Context context, byte isConfirmMode) {       
		super(context, R.style.rotation_load_dialog);

		ownerContext = context;
		// Any call to this constructor selects the two-button layout, whatever byte is passed.
		// showConfirm needs this mode, because only mode 1 looks up cancelButton.
		mode = 1;           
	}
	   
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mode == 0) {
            setContentView(R.layout.announcement_dialog);
        }else if (mode == 1) {
        	setContentView(R.layout.tip_2btn_dialog);
        }
        
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // The width is 40 less than the value MessageUtils2.getScreenWidth returns; for example,
        // 1080 gives 1040.
        getWindow().getAttributes().width = MessageUtils2.getScreenWidth(this.getContext()) - 40;
        
        annoLayout = (LinearLayout) findViewById(R.id.anno);
        okButton = (TextView) findViewById(R.id.anno_ok);
        contentText = (TextView) findViewById(R.id.anno_content);
        titleText = (TextView) findViewById(R.id.title);
        
        if (mode == 1) {
        	cancelButton = (TextView) findViewById(R.id.anno_cancel);
        }
        
        annoLayout.setBackgroundResource(R.drawable.white_delete_rounded_loading);
        setCancelable(false);
    }

	public final void showMessage(String content, final View.OnClickListener listener) {
		show();
		contentText.setText(content);

		// replace the URL spans with clickable link spans
		CharSequence text = contentText.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) text;
			URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
			// The copy keeps the characters, but clearSpans drops every span, so only the link
			// spans added below survive. Each one covers the same range as the URLSpan it
			// replaces: a URLSpan over 6–18 becomes a LinkClickSpan over 6–18.
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();
	        for (URLSpan urlSpan : urlSpans) {
	        	LinkClickSpan linkClickSpan = new LinkClickSpan(ownerContext, urlSpan.getURL(), this);
	        	style.setSpan(linkClickSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        }
			contentText.setText(style);
		}

		okButton.setOnClickListener(listener);
	}
	
	public final void showConfirm(String title, String confirmmsg, 
			final View.OnClickListener cancellistener, final View.OnClickListener listener) {
		show();
		contentText.setText(confirmmsg);

		okButton.setOnClickListener(listener);
		cancelButton.setOnClickListener(cancellistener);
		titleText.setText(title);
	}

    @Override
	public final void dismiss() {
		super.dismiss();
	}
	
	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0 && !blockBackKey) {
			// Dismisses only on a first back-key release (repeat count 0) and only while
			// blockBackKey is false. The event still goes on to Dialog's own handling.
			super.dismiss();
		}
		return super.onKeyUp(keyCode, event);
	}
}
