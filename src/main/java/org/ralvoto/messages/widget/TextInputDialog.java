/*
 * A centered, non-cancelable dialog with a title, an input field, and cancel and confirm buttons,
 * using the plain layout for type 0 or the price layout for type 1. The views are found in
 * onCreate, which runs on the first show. For this reason setButtonListeners shows the dialog
 * before attaching listeners, and getInputText needs the dialog to have been shown.
 */
package org.ralvoto.messages.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

public final class TextInputDialog extends Dialog {
    private LinearLayout wrapperLayout;
    private TextView 
    cancelButton,
    sureButton,
    titleView;
    private EditText
    inputView;
    /**
     * Stays true, since no method in this class changes it, so onKeyUp never dismisses the dialog
     * on the back key.
     */
    private boolean keepOpenOnBack = true;
    private int dialogType = 0; // 0 -- normal; 1 -- input price
    private String hintText = null;
    private String titleText = null;

    public TextInputDialog(final Context context, int type,String title,String hint) {
        super(context, R.style.rotation_load_dialog);
        this.dialogType = type;
        this.titleText = title;
        this.hintText = hint;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(dialogType==0){
            setContentView(R.layout.text_input_dialog);
        }else if(dialogType==1){
            setContentView(R.layout.text_input_dialog_for_price);
        }
		getWindow().getAttributes().gravity = Gravity.CENTER;
		// The width is the screen width from MessageUtils2 minus 40, so a width of 1080 gives
		// 1040.
		getWindow().getAttributes().width = (MessageUtils2.getScreenWidth(getContext())-40);		
        wrapperLayout = (LinearLayout) findViewById(R.id.wrapper);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        sureButton = (TextView) findViewById(R.id.tv_sure);
        inputView = (EditText) findViewById(R.id.input);
        titleView = (TextView) findViewById(R.id.title);
        wrapperLayout.setBackgroundResource(R.drawable.no_border_rounded_dlg_bg);
        // A null hint or title leaves the layout's own text in place.
        if (hintText != null) {
        	inputView.setHint(hintText);
        }
        if (titleText != null) {
        	titleView.setText(titleText);
        }
        // Back key and outside touches do not cancel the dialog, so closing it is left to the
        // button listeners or to callers of dismiss.
        this.setCancelable(false);
    }
    
    public void setButtonListeners(android.view.View.OnClickListener sureListener,android.view.View.OnClickListener cancelListener){
        show();
        cancelButton.setOnClickListener(cancelListener);
        sureButton.setOnClickListener(sureListener);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // Only the first back key event is examined; repeated events from a held key are not.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!keepOpenOnBack)
                super.dismiss();
        }
        return super.onKeyUp(keyCode, event);
    }
    
    public String getInputText(){
    	return inputView.getText().toString();
    }
}
