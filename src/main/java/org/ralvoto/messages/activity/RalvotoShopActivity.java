/*
 * Shows the gift shop as a grid and reports on close whether a gift was presented. Setup fills the
 * grid from a ShopAdapter, adds an edit button only for admin accounts and stores three occupant
 * extras. It then posts a ShopLoadRunnable half a second later through the shared ShopHandler. A
 * result for the EDIT request reloads the entries with a loading dialog shown, and presentGiftOk
 * sets the flag that finish() reports as need_refresh.
 */
package org.ralvoto.messages.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.NewRotationLoadDialog;

import org.ralvoto.messages.contact.MessageTasks;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

public class RalvotoShopActivity extends AbsSettingsActivity {
	final static public int EDIT = 0;
	
	LayoutInflater inflater;
	private GridView gridView = null;
	final Handler handler = new ShopHandler(this);
	ShopAdapter adapter = null;
	NewRotationLoadDialog loadingDialog = null;
	/**
	 * Index 0 holds acc_name, 1 holds my_occupant_id and 2 holds other_occupant_id; each is null
	 * when its extra is missing.
	 */
	final String[] occupantInfo = new String[3];
	private boolean giftPresented = false;

	@Override
	final protected void a() {
		inflater = LayoutInflater.from(this);
        setTitle(getResources().getString(R.string.em_gift_shop));

        // The edit button appears only when MessageTasks.isAdmin accepts the account's email.
        if (MessageTasks.isAdmin(MessageUtils2.getEmail(this))) {
            enableRightButton(true, getResources().getString(R.string.em_edit),
                    new ShopManageOpenClickListener(this));
        }

		RelativeLayout rootView =
			(RelativeLayout) inflater.inflate(R.layout.activity_ralvoto_shop, null);

        // Created before initViews, which hands it to the grid.
        adapter = new ShopAdapter(this);

		// findViews must run first: initViews uses gridView, and onActivityResult uses the loading
		// dialog that findViews creates.
		findViews(rootView);
		initViews();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT;
        addLinearView(rootView, params);

        Intent intent = getIntent();
		// Filled before the delayed load is posted.
		occupantInfo[0] = intent.getStringExtra("acc_name");
		occupantInfo[1] = intent.getStringExtra("my_occupant_id");
		occupantInfo[2] = intent.getStringExtra("other_occupant_id");

        // Start loading the shop entries after a short delay.
        handler.postDelayed(new ShopLoadRunnable(this), 500);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void findViews(final View rootView) {
		gridView = (GridView) rootView.findViewById(R.id.grid);
		loadingDialog = new NewRotationLoadDialog(this); 
	}

	public void initViews() {
		gridView.setAdapter(adapter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		// Reloads for this request code whatever the result code is, including a cancel.
		case EDIT:
            loadingDialog.show(getResources().getString(R.string.em_loading_wait));
			MessageTasks.loadEntries(handler, RalvotoShopActivity.this);
			break;
		}
    }

	public void presentGiftOk() {
		this.giftPresented = true;
	}

	@Override
	public void finish() {
		// Every call reports RESULT_OK, with need_refresh true only after presentGiftOk; a back
		// press, which closes through finish(), reports the same way.
		Intent intent = new Intent();
		intent.putExtra("need_refresh", giftPresented);
		this.setResult(Activity.RESULT_OK, intent);
		super.finish();
	}
}
