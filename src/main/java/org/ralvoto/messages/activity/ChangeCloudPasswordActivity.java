/*
 * Settings screen that shows a cloud item's current access password and accepts a new one of up to
 * four characters, with the system soft keyboard kept hidden. a(), overridden from
 * AbsSettingsActivity, inflates the view and wires the OK button to PasswordChangeClickListener.
 * It also constructs a KeypadListener on this activity and reads the cloud type, position and
 * DavFileInfo item from the extras. The handler and loading dialog are package-visible fields, and
 * the dialog is dismissed and dropped in onDestroy.
 */
package org.ralvoto.messages.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.NewRotationLoadDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.ralvoto.messages.xmpp.DavFileInfo;
import org.ralvoto.messages7.R;

public class ChangeCloudPasswordActivity extends AbsSettingsActivity{

    EditText et_new;
    private TextView et_old;
	DavFileInfo item;
	public String cloudType;

	/**
	 * Stays -1 only when the intent has no extras; with extras but no "currCloudPos" key,
	 * Bundle.getInt gives 0.
	 */
	public int cloudPos = -1;

    final Handler handler = new ChangePasswordHandler(ChangeCloudPasswordActivity.this);
    
	NewRotationLoadDialog loadingDialog;

	String deleteId;
	
	Context context;

	final ArrayList arrayList = new ArrayList<Integer>();

	@Override
	protected final void a() {
		context = this;
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View contentView = inflater.inflate(R.layout.change_cloud_password_activity, null);

		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lparams.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT
				+ IosLikeConstant.ITEM_TOP_MARGIN;
		addLinearView(contentView);

		et_old = (TextView) findViewById(R.id.et_old_password);
		et_new = (EditText) findViewById(R.id.et_new_password);

		setTitle(getResources().getString(R.string.em_change_password));
		enableRightButton(true, getResources().getString(R.string.ok),
				new PasswordChangeClickListener(this));
		
		// Caps the new password at four characters; longer input is cut by the filter.
		et_new.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });

		new KeypadListener(this, (byte) 0);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			cloudType = bundle.getString("cloudType");
			cloudPos = bundle.getInt("currCloudPos");
			item = (DavFileInfo) bundle.getSerializable("cloud_key");
			// Extras, when present, must carry a DavFileInfo under "cloud_key", since its
			// accessPasswd is read at once.
			et_old.setText(item.accessPasswd);
		}
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// Up to API level 10 the field takes no keyboard input type; later levels hide the soft
		// keyboard through the window and reflection.
		if (currentapiVersion <= 10) {
			et_new.setInputType(InputType.TYPE_NULL);
		} else {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			// keep the system keyboard hidden when the field gets focus
			try {
				Method setShowSoftInputOnFocus = EditText.class.getMethod(
						"setSoftInputShownOnFocus", boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(et_new, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Each method name is tried in its own try block, so a missing one only logs a stack
			// trace and the other attempt still runs.
			try {
				Method setShowSoftInputOnFocus2 = EditText.class.getMethod(
						"setShowSoftInputOnFocus", boolean.class);
				setShowSoftInputOnFocus2.setAccessible(true);
				setShowSoftInputOnFocus2.invoke(et_new, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

        loadingDialog = new NewRotationLoadDialog(context);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}
}
