/*
 * Title bar of the compose screen, showing either a single line with the contact's name or number
 * and call, video and detail buttons, or a multi-line list. Child views are bound in
 * onFinishInflate, so the setters work only on a bar inflated from XML. setActivity should come
 * before setNameNumberText, which passes the activity to MessageUtils2.getDisplayName. All three
 * buttons share one ContactsBarClickListener.
 */
package org.ralvoto.messages.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.display.DisplayUtil;

import org.ralvoto.messages.ui.ComposeMessageActivity;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.voice.Contact;
import org.ralvoto.messages7.R;

public class NaviTitleContactsBar7 extends LinearLayout {

	Context context = null;
	private int titleHeight = 0;
	private TextView nameOrNumberText = null;
	ImageButton callButton = null;
	private View videoButton = null;
	View detailButton = null;
	ComposeMessageActivity activity;
	Contact contact;

	private View singleLineView, multiLineView;
	private ListView listView;

	public void setActivity(ComposeMessageActivity activity) {
		this.activity = activity;
	}

	public NaviTitleContactsBar7(Context context) {
		this(context, null);
	}

	public NaviTitleContactsBar7(Context context,AttributeSet attrs) {
		super(context,attrs);

		setFocusable(true);
		setClickable(true);

		// Only the application context is kept, and it serves the typeface and display-metrics
		// lookups; the title height below is scaled with the passed context.
		this.context = context.getApplicationContext();

		// Scales 88 to the current screen with DisplayUtil; the single line and
		// setHeightForMultiLine both compare against this height.
		titleHeight = DisplayUtil.scaleToScreen(context, 88);
	}

	private final OnClickListener clickListener = new ContactsBarClickListener(this);

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
			singleLineView = findViewById(R.id.single_line);
			nameOrNumberText = (TextView)singleLineView.findViewById(R.id.name_or_number);
			callButton = (ImageButton)singleLineView.findViewById(R.id.call);
			videoButton = singleLineView.findViewById(R.id.video);
			detailButton = singleLineView.findViewById(R.id.detail);

			// The single line is forced to the scaled title height regardless of the XML value.
			singleLineView.getLayoutParams().height = titleHeight;

			callButton.setOnClickListener(clickListener);
			videoButton.setOnClickListener(clickListener);
			detailButton.setOnClickListener(clickListener);

			nameOrNumberText.setTypeface(DisplayUtil.getRegularTypeface(this.context));

			multiLineView = findViewById(R.id.multi_line);

			listView = (ListView)findViewById(R.id.listView);
	}

	/**
	 * When taller than the title, the list is made one density-scaled pixel shorter than the bar,
	 * e.g. height 400 at density 2 gives 398; otherwise it takes the full height. Needs layout
	 * params, so the bar must already sit in a layout.
	 */
	public void setHeightForMultiLine(int height){
		getLayoutParams().height = height;
		if(height>titleHeight){
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			listView.getLayoutParams().height = (int) (height - dm.density * 1);
		}else{
			listView.getLayoutParams().height = height;
		}
	}

	public ListView getListView(){
		return listView;
	}

	public void setNameNumberText(Contact contact) {
		this.contact = contact;
		String name = contact.getDisplayName();
		// Falls back to the number when the contact has no display name.
		if(name == null){
			name = contact.getNumber();
		}

		String displayName = MessageUtils2.getDisplayName(activity, name);
		nameOrNumberText.setText(displayName);

		// Email-address contacts get a disabled call button with a disabled-phone icon.
		if(MessageUtils.isEmailAddress(contact.getNumber())){
			callButton.setImageResource(R.drawable.phone_disabled);
			callButton.setEnabled(false);
		}

	}

	/**
	 * Exactly one of the two views is visible after each call.
	 */
	public void showContacts(boolean showSingle){
		if(showSingle){
			multiLineView.setVisibility(View.GONE);
			singleLineView.setVisibility(View.VISIBLE);
		}else{
			multiLineView.setVisibility(View.VISIBLE);
			singleLineView.setVisibility(View.GONE);
		}
	}
}
