/*
 * Shows the app-recommendation share screen with a running frame animation, an editable SMS text,
 * Cancel and Skip/Send buttons, and a contact list. onCreate attaches ShareContactAdapter first,
 * then starts ContactLoaderTask on a new thread, so the loading work runs off the UI thread. The
 * helper listener, handler, adapter and loader classes all receive this activity, which is why
 * items, shareItems, smsText, type and adapter are package-visible. getShareLink builds the link
 * text for the message. Back either finishes or, when the screen was opened with type "mynumber",
 * reopens MyNumberActivity before finishing.
 */
package org.ralvoto.messages.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.client.ClientInfo;
import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages7.R;

public class GuideShareAppActivity extends MultiLanguageBaseActivity{
	
	LinearLayout animLayout;
	private ImageView progressImage;
	private ListView listView;
	EditText smsText;
	String type;
	List<mobi.ralvoto.guide.apps.AppStatus> items = new ArrayList<mobi.ralvoto.guide.apps.AppStatus>();
	/**
	 * The reference never changes, so every helper holding it sees the same list; onDestroy
	 * empties it.
	 */
	final List<String> shareItems = new ArrayList<String>();
	/**
	 * Built while the object is constructed, before onCreate, so its constructor runs before any
	 * view exists.
	 */
	final ShareAppHandlerBase listener = new ShareAppHandler( this, this );
	
    private TextView leftButton;
    TextView rightButton = null;
    private TextView titleView = null;
	ShareContactAdapter adapter;
	
	// Builds the bracketed download link for the current distribution channel
	static String getShareLink(GuideShareAppActivity activity) {
		StringBuilder builder = new StringBuilder();
		builder.append('[');
		builder.append(' ');
		String channel = ClientInfo.getChannel(activity);
		if (channel != null) {
			if ("em7-google".equals(channel)) {
				builder.append("http://share.example/g");
			} else if ("em7-sumsung".equals(channel)) {
				builder.append("http://share.example/s");
			} else if ("em7-amazon".equals(channel)) {
				builder.append("http://share.example/a");
			} else {
				builder.append("http://share.example/d");
			}
		} else {
			builder.append("http://share.example/d");
		}
		return builder.append(' ').append(']').toString();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shareapp);
		
		// Registering with MmsApp lets MmsApp.finishActivities, which the thanks screen calls,
		// close this screen as well.
		MmsApp.getInstance().addActivity(this);
		
		Intent intent = getIntent();
		// type stays null when there is no intent or no "type" extra, and a null type makes Back
		// simply finish.
		if(intent != null){
			type = intent.getStringExtra("type");
		}
		
		animLayout = (LinearLayout) findViewById(R.id.ll_rotaAnimi);
		progressImage = (ImageView)findViewById(R.id.detail_load_progress_imageview);
		
		// The cast requires the image's background in the layout to be an AnimationDrawable.
		// Nothing in this class stops the animation.
		AnimationDrawable progressRocketAnim = (AnimationDrawable) progressImage.getBackground();
		progressRocketAnim.start();
	
		
        titleView = (TextView)findViewById(R.id.title_textview);
        titleView.setText(this.getResources().getString(R.string.em_recommend));
        titleView.setTextSize(MessageUtils.pxToSp(
                this,
                this.getResources().getDimension(
                        R.dimen.ios_activity_title_size)));      
        
        leftButton = (TextView)findViewById(R.id.tv_left);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setText(this.getResources().getString(R.string.em_cancel));
        leftButton.setOnClickListener(new ShareAppExitListener(this));    
 
        smsText = (EditText)findViewById(R.id.et_send_sms_text);
        // Puts the cursor after any text the layout prefills, so typing appends to it.
        smsText.setSelection(smsText.getText().toString().length());
        
        rightButton = (TextView)findViewById(R.id.tv_right);
        rightButton.setText(this.getResources().getString(R.string.guided_follower_skip));
        rightButton.setOnClickListener(new ShareSendClickListener(this));
	
        listView = (ListView) findViewById(R.id.listView);
            
        //activate the list
        listView.setFocusable(true);
        listView.setClickable(true);
        listView.setOnItemClickListener(new ShareItemClickListener( this ));
    	adapter = new ShareContactAdapter(this,this);
        listView.setAdapter(adapter);
        // The adapter is already attached to the list when this background task starts.
        new Thread(new ContactLoaderTask(this)).start();
	}
	
    protected void onDestroy() 
    { 
    	super.onDestroy();
        // The list is emptied when the screen is destroyed, so the shared list does not keep its
        // entries.
        shareItems.clear();
    } 
    
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Any type other than "mynumber", null included, only finishes. "mynumber" first opens
			// MyNumberActivity with type "guide".
			if (!"mynumber".equals(type)) {
				finish();
			} else {
				Intent intent = new Intent(this, MyNumberActivity.class);
				intent.putExtra("type", "guide");
				startActivity(intent);
				finish();
			}

			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
	
}
