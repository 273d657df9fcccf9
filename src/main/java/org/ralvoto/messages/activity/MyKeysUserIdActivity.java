/*
 * Screen where the user enters the name, e-mail and phone that form a new key's user id, then
 * drives key generation and saving through PgpIntentService. a() builds the layout, prefills the
 * fields from the local "me" contact, account and phone number, and enables the Next button when
 * all three fields hold text. When the request with PASSWORD_CIPHER_RESULT comes back,
 * onActivityResult stores the chosen passphrase and requests default RSA key generation, with
 * replies going to generateHandler. startSaveService later sends the shared lists keys, keyUsages,
 * keyExpiryDates and userIds, together with that passphrase, as a SAVE_KEYRING request whose
 * replies go to saveHandler.
 */
package org.ralvoto.messages.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.display.DisplayUtil;

import java.util.ArrayList;

import org.ralvoto.messages.openpgp.pgp.Key;
import org.ralvoto.messages.openpgp.service.PgpIntentService;
import org.ralvoto.messages.util.ContactHelper;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.widget.RotationLoadDialog2;
import org.ralvoto.messages7.R;

public class MyKeysUserIdActivity extends AbsSettingsActivity {
    
    TextView nameView = null;
    TextView emailView = null;
    private TextView phoneView = null;
    String newPassphrase = null;
    /**
     * keys, keyUsages and keyExpiryDates are sent side by side; the first key's id is used as the
     * master key id.
     */
    final ArrayList<Key> keys = new ArrayList<Key>();
    final ArrayList keyUsages = new ArrayList();
    final ArrayList keyExpiryDates = new ArrayList();
    final ArrayList userIds = new ArrayList();
    RotationLoadDialog2 generateDialog = null;
    RotationLoadDialog2 saveDialog = null;
    Context context = null;
    final View.OnClickListener nextClickListener = new UserIdNewCodeClickListener(this);
    private final TextWatcher nameWatcher = new UserIdTextWatcher(this);
	private final TextWatcher emailWatcher = new EmailTextWatcher(this);
	private final OperationCallback generateHandler = new GenerateKeyHandler(this, this);
	final OperationCallback saveHandler = new SaveKeyHandler(this, this); 
	private int textSize;
    /**
     * Request code that onActivityResult matches to read the chosen password.
     */
    public final static int PASSWORD_CIPHER_RESULT = 100;

    static void startSaveService(MyKeysUserIdActivity activity) {
        Bundle bundle = new Bundle();
        // The current passphrase is sent as empty, while newPassphrase is the one set in
        // onActivityResult.
        bundle.putString("current_passphrase", "");
        bundle.putString("new_passphrase", activity.newPassphrase);
        bundle.putStringArrayList("user_ids", activity.userIds);
        bundle.putSerializable("keys", activity.keys);
        bundle.putIntegerArrayList("keys_usages", activity.keyUsages);
        bundle.putSerializable("keys_expiry_dates", activity.keyExpiryDates);
        // keys must hold at least one key here, otherwise get(0) throws.
        bundle.putLong("master_key_id", ((Key) activity.keys.get(0)).getKeyId());
        bundle.putBoolean("can_sign", true);
        Messenger messenger = new Messenger(activity.saveHandler);
        Intent intent = new Intent(activity, PgpIntentService.class);
        intent.setAction("org.ralvoto.messages.openpgp.intent.SAVE_KEYRING");
        intent.putExtra("data", bundle);
        intent.putExtra("messenger", messenger);
        // The saving dialog opens before the service starts, so replies to saveHandler find it
        // already open.
        activity.showSaveDialog(intent);
        activity.startService(intent);
    }
    
    @Override
    protected final void a() {
        context = this;
        View view = (LayoutInflater.from(this)).inflate(R.layout.activity_my_keys_user_id, null);
        // -1, -1 is MATCH_PARENT for both width and height; the top margin keeps the form below
        // the title bar.
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(-1,-1);
        layoutparams.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT + IosLikeConstant.ITEM_TOP_MARGIN;
        addLinearView(view, layoutparams);
        setTitle(getResources().getString(R.string.em_new_key));
        generateDialog = new RotationLoadDialog2(context);
        saveDialog = new RotationLoadDialog2(context);
        
        nameView = (TextView) findViewById(R.id.name);
		emailView = (TextView) findViewById(R.id.email);
		phoneView = (TextView) findViewById(R.id.phone_num);
		this.textSize = DisplayUtil.scaleToScreen(this, 32);
		nameView.addTextChangedListener(nameWatcher);
		emailView.addTextChangedListener(emailWatcher);
		phoneView.setText(MessageUtils2.getMyNumber(this));
		long meId = MessageUtils2.getSmsMeId(this);
		// With no "me" contact id (-1), name and e-mail stay empty and only the phone number is
		// prefilled.
		if (meId != -1) {
			String displayName = ContactHelper
					.loadLocalContact(this, String.valueOf(meId)).name;
			if (displayName != null) {
				nameView.setText(displayName);
			}
			String me[] = MessageUtils2.getAccountCredentials(this);
			// The first account credential is used as the e-mail; a null result leaves the field
			// empty.
			String em = me != null ? me[0] : "";
			emailView.setText(em);
		}
		// Next is enabled here only if prefilling filled all three fields.
		if ((nameView.getText().length() > 0) 
				&& (emailView.getText().length() > 0)
				&& (phoneView.getText().length() > 0)) {
			enableRightButton(true, getResources().getString(R.string.em_next),
	                nextClickListener);
		}
		// All three fields use one pixel size scaled to the screen from 32.
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		emailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		phoneView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

    }
    
	@Override
	public void setTitle(CharSequence ti) {
		TextView titleTx = (TextView) findViewById(R.id.title);
		titleTx.setText(ti);
		titleTx.setTextSize(MessageUtils.pxToSp(this, getResources()
				.getDimension(R.dimen.ios_activity_title_size)));
		titleTx.setTextColor(getResources()
				.getColor(R.color.ios_navigation_bar_title_color));
		TextView alphaTx = (TextView) findViewById(R.id.titleAlpha);
		alphaTx.setText(ti);
	}
	  
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled result is ignored, so no generation starts without a password.
		if (resultCode != Activity.RESULT_CANCELED){
		switch(requestCode) {
	      case PASSWORD_CIPHER_RESULT:
	    	// Kept for startSaveService; key generation itself is sent an empty passphrase.
	    	newPassphrase = intent.getStringExtra("password");
	    	Bundle bundle = new Bundle();
	    	bundle.putString("passphrase", "");
	    	
			Messenger messenger = new Messenger(this.generateHandler);
			Intent msg = new Intent(this, PgpIntentService.class);
			msg.setAction("org.ralvoto.messages.openpgp.intent.GENERATE_DEFAULT_RSA_KEYS");
			msg.putExtra("data", bundle);
			msg.putExtra("messenger", messenger);
			
			showGenDialog(msg);
			startService(msg);
	        break;
	      default:
	        break;
	      }
		}
	}
	public void showGenDialog(Intent msg) {
    	generateDialog.showMessageWithAction(context.getString(R.string.em_generate_key_prompt), new UserIdCancelClickListener(this,msg));
    		
	  }
	
	   public void showSaveDialog(Intent msg) {
    	saveDialog.showMessage(context.getString(R.string.em_saving_keyring));
        } 
	   
	   /**
	    * Builds "name (phone) <email>" from the trimmed fields, leaving out empty parts; for
	    * example, name N, phone P and e-mail E give "N (normalized P) <E>".
	    */
	   public String makeUserId() {
			String name = "" + nameView.getText();
			name = name.trim();
			String email = "" + emailView.getText();
			email = email.trim();
			String phone = "" + phoneView.getText();
			phone = phone.trim();
			String userId = name;
			if (phone.length() > 0) {
				userId = userId
						+ " ("
						+ MessageUtils.normalizePhoneNumber(context, phone)
						+ ")";
			}
			if (email.length() > 0) {
				
					userId = userId + " <" + email + ">";
				}
            if (userId.equals("")) {
            
        	}
			return userId;
		}
	   
	
}
