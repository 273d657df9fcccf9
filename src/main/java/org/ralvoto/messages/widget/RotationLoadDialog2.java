/*
 * A non-cancelable loading dialog with an animated image and a message, shown either alone or with
 * a cancel row whose listener the caller supplies. The layout is built in onCreate, which Dialog
 * runs on the first show(), so both show methods call show() before changing views. The message
 * defaults to the deleting text.
 */
package org.ralvoto.messages.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

public final class RotationLoadDialog2 extends Dialog {
	private TextView messageView;
	private LinearLayout cancelView;
	private ImageView imageView;
	private final Context context;
	private LinearLayout layout;
	private boolean dismissable;

	public RotationLoadDialog2(Context context) {
		super(context, R.style.rotation_load_dialog);
		this.dismissable = true;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.otr_rotation_load_dialog);
		// Gravity 17 centers the window; below, its width is set to the screen width minus 80.
		this.getWindow().getAttributes().gravity = 17;
		this.layout = (LinearLayout)this.findViewById(R.id.otr_load_progress_ll);
		LinearLayout progressLayout = this.layout;
		this.getWindow().getAttributes().width = MessageUtils2.getScreenWidth(this.getContext()) - 80;
		this.messageView = (TextView)this.findViewById(R.id.otr_load_progress_textview);
		this.imageView = (ImageView)this.findViewById(R.id.otr_load_progress_imageview);
		this.cancelView = (LinearLayout)this.findViewById(R.id.tv_cancel);
		this.layout.setBackgroundResource(R.drawable.white_delete_rounded_loading);
		this.messageView.setTextColor(-16777216);
		this.messageView.setText(this.context.getString(R.string.dialog_deleting));
		this.setCancelable(false);
	}

	@Override
	public void show() {
		super.show();
		((AnimationDrawable)this.imageView.getBackground()).start();
	}

	public void showMessage(String message) {
		this.show();
		// An empty or null message hides the text view (8 is GONE) rather than showing an empty
		// line.
		if(TextUtils.isEmpty(message)) {
			this.messageView.setVisibility(8);
		}
		else {
			this.messageView.setText(message);
		}

		// Without an action, the cancel row is hidden.
		this.cancelView.setVisibility(8);
	}

	public void showMessageWithAction(String message, View.OnClickListener cancelListener) {
		this.show();
		if(TextUtils.isEmpty(message)) {
			this.messageView.setVisibility(8);
		}
		else {
			this.messageView.setText(message);
		}

		this.messageView.setTextColor(-16777216);
		this.cancelView.setOnClickListener(cancelListener);
		// 0 is VISIBLE, so the cancel row appears with the caller's listener.
		this.cancelView.setVisibility(0);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if((keyCode == 4 && event.getRepeatCount() == 0 && !this.dismissable)) {
			super.dismiss();
		}

		return super.onKeyUp(keyCode, event);
	}
}
