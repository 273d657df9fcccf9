/*
 * An OTR authentication dialog with an answer field and cancel and confirm views. It shows either
 * a list from OtrSendDialogAdapter or a received text with its sender. The layout is chosen in
 * onCreate from sendMode and built on the first show(), so both show methods call show() before
 * touching views. getAnswer returns the answer lowercased.
 */
package org.ralvoto.messages.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import org.ralvoto.messages.ui.OtrSendDialogAdapter;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

public final class OtrAuthDialog extends Dialog {
	private final Context context;
	private LinearLayout rootLayout;
	/**
	 * Chosen at construction and read once in onCreate to pick the send or receive layout.
	 */
	private Boolean sendMode;
	private boolean dismissable;
	private ListView listView;
	private EditText answerEdit;
	private TextView titleView;
	/**
	 * Package-private so OtrAnswerWatcher can enable it and recolor it as the answer changes.
	 */
	TextView sureView;
	private TextView decTextView;
	private TextView fromView;
	private TextView recTextView;

	public OtrAuthDialog(Context context, Boolean sendMode) {
		super(context, R.style.rotation_load_dialog);
		this.sendMode = true;
		this.dismissable = true;
		this.context = context;
		this.sendMode = sendMode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(this.sendMode) {
			this.setContentView(R.layout.otr_send_auth_dialog);
		}
		else {
			this.setContentView(R.layout.otr_rec_auth_dialog);
			// These two views exist only in the receive layout, so showRecAuth needs a dialog
			// built with sendMode false.
			this.recTextView = (TextView)this.findViewById(R.id.otr_tv_rec);
			this.fromView = (TextView)this.findViewById(R.id.tv_otr_from);
		}

		this.getWindow().getAttributes().gravity = 17;
		this.getWindow().getAttributes().width = MessageUtils2.getScreenWidth(this.getContext()) - 100;
		this.rootLayout = (LinearLayout)this.findViewById(R.id.otr_ll);
		LinearLayout layout = this.rootLayout;
		this.titleView = (TextView)this.findViewById(R.id.tv_cancel);
		this.sureView = (TextView)this.findViewById(R.id.tv_sure);
		this.rootLayout.setBackgroundResource(R.drawable.white_delete_rounded_loading);
		this.setCancelable(false);
		this.answerEdit = (EditText)this.findViewById(R.id.otr_et_answer);
		this.listView = (ListView)this.findViewById(R.id.otr_listview);
		this.decTextView = (TextView)this.findViewById(R.id.otr_tv_dec);
		this.answerEdit.addTextChangedListener(new OtrAnswerWatcher(this));
	}

	public void showAuthList(OtrSendDialogAdapter adapter, View.OnClickListener positiveListener, View.OnClickListener negativeListener, AdapterView.OnItemClickListener itemListener) {
		this.show();
		this.titleView.setOnClickListener(negativeListener);
		this.sureView.setOnClickListener(positiveListener);
		// The list is made visible and sized after the adapter is set, because setListHeight
		// measures rows from that adapter.
		this.listView.setAdapter(adapter);
		this.listView.setVisibility(0);
		this.listView.setOnItemClickListener(itemListener);
		OtrAuthDialog.setListHeight(this.listView);
	}

	public void showRecAuth(String from, String content, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
		this.show();
		this.titleView.setOnClickListener(negativeListener);
		this.sureView.setOnClickListener(positiveListener);
		// Visibility 8 hides the list and 0 shows the received text in its place.
		this.listView.setVisibility(8);
		this.recTextView.setVisibility(0);
		this.recTextView.setText(content);
		this.decTextView.setText(R.string.em_otr_authenticate_rec_tips);
		OtrAuthDialog.setListHeight(this.listView);
		this.fromView.setText(this.context.getResources().getString(R.string.em_otr_rec_from) + from);
	}

	public String getAnswer() {
		// Lowercased with Locale.US so the result does not depend on the device locale, e.g.
		// "Blue" becomes "blue".
		return this.answerEdit.getText().toString().toLowerCase(Locale.US);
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

	// sizes the list to show its first three rows
	private static void setListHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if(adapter == null) {
			return;
		}

		int totalHeight = 0;
		int position = 0;
		for(; position < 3; ++position) {
			// Each of positions 0, 1 and 2 is built fresh and measured with zero specs, which are
			// unspecified, so its natural height counts.
			View item = adapter.getView(position, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}

		ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
		// Adds twice the divider height, e.g. three 48 px rows with 1 px dividers give 144 + 2 =
		// 146.
		layoutParams.height = totalHeight + (listView.getDividerHeight() << 1);
		listView.setLayoutParams(layoutParams);
	}
}
