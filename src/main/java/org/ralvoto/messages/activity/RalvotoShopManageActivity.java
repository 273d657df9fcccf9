/*
 * Lets a user edit the gift shop. It shows a list of existing items from a ShopManageAdapter, plus
 * a new-gift row turned into an input form with an emoji icon, a price field, and confirm and
 * clear buttons. Emoji entered on the EmojiKeyboard go into a hidden EditText, whose watcher
 * receives this activity. The icon, clear, confirm and price handlers are built the same way.
 * Loading starts half a second after setup through a ShopManageLoadRunnable on the shared handler.
 */
package org.ralvoto.messages.activity;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeConstant;
import cn.belrotor.ioslikeui.NewRotationLoadDialog;

import mobi.ralvoto.emoji.EmojiManager;
import mobi.ralvoto.emoji.widget.EmojiKeyboard;

import org.ralvoto.messages.adapter.RalvotoShopManageItem;
import org.ralvoto.messages7.R;

public class RalvotoShopManageActivity extends AbsSettingsActivity {
	static public final int START_LOADING_PROGRESS = 100;
	static public final int REQUEST_CODE_SEL_IMAGE = 0;
	LayoutInflater inflater;
	/**
	 * Created with this activity at field initialisation, so it is ready before setup posts the
	 * load runnable on it.
	 */
	final Handler handler = new ShopManageHandler(this);
	ShopManageAdapter itemAdapter = null;
	Context context = null;
	NewRotationLoadDialog loadingDialog = null;
	private RalvotoShopManageItem newGiftItem = null;
	TextView iconText = null;
	private Button clearButton = null;
	private Button deleteButton = null;
	EditText priceInput = null;
	private ListView listView = null;
	EmojiKeyboard keyboard = null;
	EditText hideEdit = null;
	
	@Override
	final protected void a() {
		inflater = LayoutInflater.from(this);
		context = this;
        setTitle(getResources().getString(R.string.em_gift_shop) + getResources().getString(R.string.em_edit));

        RelativeLayout shopManageView =
			(RelativeLayout) inflater.inflate(R.layout.activity_ralvoto_manage_shop, null);

        itemAdapter = new ShopManageAdapter(this);

		// findViews must run before initViews, which configures the views it finds and binds the
		// keyboard.
		findViews(shopManageView);
		initViews();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT;
        addLinearView(shopManageView, params);

        handler.postDelayed(new ShopManageLoadRunnable(this), 500);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back hides a visible emoji keyboard and consumes the event; otherwise it falls
			// through to the default so the key is handled as usual.
			if (keyboard.getVisibility() == View.VISIBLE) {
				keyboard.setVisibility(View.GONE);
				result = true;
				break;
			}
			//fall through and by default
		default:
			result = super.onKeyUp(keyCode, event);
			break;
		}

		return result;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void findViews(final View rootView) {
		listView = (ListView) rootView.findViewById(R.id.list);
		newGiftItem = (RalvotoShopManageItem) rootView.findViewById(R.id.new_gift);
		// The new-gift row's children are looked up inside that row, so these ids resolve to its
		// own widgets and not to a list item's.
		iconText = (TextView) newGiftItem.findViewById(R.id.icon);
		deleteButton = (Button) newGiftItem.findViewById(R.id.del);
		clearButton = (Button) newGiftItem.findViewById(R.id.clear);
		priceInput = (EditText) newGiftItem.findViewById(R.id.price_input);
		keyboard = (EmojiKeyboard) rootView.findViewById(R.id.keyboard);
		hideEdit = (EditText) rootView.findViewById(R.id.hide_edit);
		loadingDialog = new NewRotationLoadDialog(this); 
	}

	public void initViews() {
		listView.setAdapter(itemAdapter);
		// Reshapes the row from display into input: clear is shown, delete is relabelled as
		// confirm, and the price text is hidden with the price input shown in its place.
		clearButton.setVisibility(View.VISIBLE);
		deleteButton.setText(getResources().getString(R.string.em_confirm));
		newGiftItem.findViewById(R.id.price).setVisibility(View.GONE);
		priceInput.setVisibility(View.VISIBLE);
		priceInput.setTextSize(
            TypedValue.COMPLEX_UNIT_PX, IosLikeConstant.ITEM_TITLE_DESC_TEXT_SIZE);
		// The keyboard writes into hideEdit rather than a visible field; the watcher added below
		// reacts to those changes.
		keyboard.bindEditText(hideEdit);

    	// Sets the default icon before any emoji is picked, then hands the view to
    	// EmojiManager.insertEmojiSpans.
    	iconText.setText("\ud83c\udf81");
    	EmojiManager.getInstance().insertEmojiSpans(iconText);

    	hideEdit.addTextChangedListener(new GiftEmojiTextWatcher(this));
		iconText.setOnClickListener(new EmojiPickerClickListener(this));
    	clearButton.setOnClickListener(new GiftEmojiClickListener(this));
    	deleteButton.setOnClickListener(new GiftAddClickListener(this));
    	// Touches on the price input go to a listener built with this activity, which gives it
    	// access to the keyboard and hideEdit.
    	priceInput.setOnTouchListener(new ShopManageTouchListener(this));
	}

}
