/*
 * Lets the user write a note and send a friend request to another room occupant. a() builds the
 * screen and reads "mucJid", "md5MyOccupantId" and "md5OtherOccupantId" from the intent. If any of
 * them is empty, it shows a toast listing them and finishes at once. Otherwise it attaches a
 * FriendRequestTextWatcher to the note field. Tapping the right button starts an AddFriendRunnable
 * on a new thread with the trimmed note, while the FriendRequestHandler field is built with this
 * activity when the activity is constructed.
 */
package org.ralvoto.messages.account;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeConstant;

import org.ralvoto.messages7.R;

/**
 * 发送好友请求 界面
 */
public class SendFriendRequestActivity extends AbsSettingsActivity implements View.OnClickListener{

	Context context;

	final Handler handler = new FriendRequestHandler(this);

	/**留言设置*/
	EditText postscriptInput;

	String mucJid;
	String md5MyOccupantId;
	String md5OtherOccupantId;

	@Override
	protected final void a() {
		context = this;
		setTitle(context.getResources().getString(R.string.em_title_send_friend_request));
		enableReturnButton(true);

		// Passes this activity as the right button's listener, so taps arrive in onClick.
		enableRightButton(true, context.getResources().getString(R.string.em_send), this);

		LayoutInflater mInflater = LayoutInflater.from(this);
		View layout = mInflater.inflate(R.layout.acc_send_friend_request_activity, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		lp.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT;
		addLinearView(layout, lp);

		context = this;
		postscriptInput = (EditText) findViewById(R.id.et_postscript);

		Intent intent = getIntent();
		mucJid = intent.getStringExtra("mucJid");
		md5MyOccupantId = intent.getStringExtra("md5MyOccupantId");
		md5OtherOccupantId = intent.getStringExtra("md5OtherOccupantId");

		if (TextUtils.isEmpty(mucJid) || TextUtils.isEmpty(md5MyOccupantId) || TextUtils.isEmpty(md5OtherOccupantId)) {
			Toast.makeText(this, "mMucJid=" + mucJid + " md5MyOccupantId=" + md5MyOccupantId + " md5OtherOccupantId=" + md5OtherOccupantId + " return", Toast.LENGTH_SHORT).show();
			finish();
		} else {

			postscriptInput.addTextChangedListener(new FriendRequestTextWatcher(this));
		}

	}

	@Override
	public void onClick(View v) {

		super.onClick(v);

		switch (v.getId()) {

			case R.id.buttonRight:
				// The note is trimmed and may be empty; the request thread starts either way.
				final String content = postscriptInput.getText().toString().trim();

				Toast.makeText(context, context.getResources().getString(R.string.em_processing), Toast.LENGTH_SHORT).show();

				new Thread(new AddFriendRunnable(this, content)).start();

				break;

			default:
				break;
		}
	}
}
