/*
 * Main settings screen with four grouped lists: private messages, general options, full version
 * and other. a() builds them from SettingsController arrays and routes all of them to one
 * onItemClick that dispatches on the item id. Taps open sub-screens, the website, a share popup or
 * the password generator. The generator's result returns through onActivityResult and is shown in
 * a dialog. Whether the full-version group is visible follows ConnectionSettings.checkAccess() at
 * build time; showFullVersionItem and hideFullVersionItem toggle it and record the state through
 * MessageUtils2.setFullVersion. adStateListener is registered with ConnectionSettings at the end
 * of a().
 */
package org.ralvoto.messages.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeBottomPopupMenu;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingInfo;
import cn.belrotor.ioslikeui.SettingsController;

import java.util.List;

import mobi.ralvoto.dialog.DialogUtil;
import org.ralvoto.messages.util.ConnectionSettings;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.util.StateListener;
import org.ralvoto.messages7.R;

/**
 * 设置页
 *
 */
public class SettingActivity extends AbsSettingsActivity implements AdapterView.OnItemClickListener {
	
    public final static String REFRES_SEARCH_KEYBOARD_ACTION = "org.ralvoto.REFRES_SEARCH_KEYBOARD_ACTION";
    
    /**
     * Request code used when launching the password generator and matched again in
     * onActivityResult.
     */
    public static final int PASSWORD_CIPHER_RESULT = 100;
	
	/**
	 * The four keys are set in the constructor and compared with item ids in onItemClick.
	 */
	private final String ralvotoHomeKey;
    private final String aboutKey;
    private final String recommendKey;
    private final String removeAdKey;
    
    /**
     * Entries passed as-is to the bottom popup opened for the recommend row.
     */
    private final long[] recommendMenuIds;
    private IosLikeListContainer generalOptionsContainer, fullVersionContainer, otherContainer, privateMessagesContainer;
    private List generalOptionsInfoList,fullVersionInfoList,otherInfoList;
    private SettingsController settingsController;
    private RefreshUiReceiver configReceiver;
    
    private final DialogInterface.OnClickListener recommendMenuListener;

    private final StateListener adStateListener;


    /**
     * Initialises the final fields. The two listeners receive this activity before onCreate runs,
     * so they must not touch views on construction.
     */
    public SettingActivity() {
    	ralvotoHomeKey = "ralvoto_home";
        aboutKey = "about";
        recommendKey = "ralvoto_recommend";
        removeAdKey = "remove_admod";
        recommendMenuIds = (new long[] {
            2131165198L, 2131166386L, 2131166387L, 2131165199L, 2131166142L
        });
        recommendMenuListener = new SettingMenuClickListener(this);

        adStateListener = new SettingActivityCallback(this);
    }

    // 通过系统分享发送推荐信息
    static void shareRecommendation(SettingActivity activity) {
        // Builds a text/plain share intent whose subject joins two strings and whose body is the
        // tell message followed by the link, then shows a system chooser. Any exception, for
        // example from the link lookup or from starting the chooser, is only logged.
        try {
            String link = MessageUtils.getRecommendLink(activity);
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.SUBJECT",
                    activity.getString(R.string.em_menu_about) + activity.getString(R.string.em_app_name));
            intent.putExtra("android.intent.extra.TEXT", activity.getResources().getString(R.string.em_tell_msg) + link);
            activity.startActivity(Intent.createChooser(intent,
                    activity.getResources().getString(R.string.em_recommend)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	@Override
	public void setTitle(CharSequence title) {
		TextView titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText(title);
		titleTextView.setTextSize(MessageUtils.pxToSp(this, getResources().getDimension(
			R.dimen.ios_activity_title_size)));
		titleTextView.setTextColor(getResources().getColor(R.color.ios_navigation_bar_title_color));
		TextView titleAlphaTextView = (TextView) findViewById(R.id.titleAlpha);
		titleAlphaTextView.setText(title);
    }

	@Override
	protected final void a() {
		setTitle(getResources().getString(R.string.menu_settings));
		enableReturnButton(true);//启用返回按钮，显示左边的按钮
		// reload() runs before getInstance(), the same order as in the private-messages screen.
		SettingsController.reload();
		settingsController = SettingsController.getInstance(this, R.array.settings_main_top, R.array.settings_end);
		/*起用私密短信设置*/
		privateMessagesContainer = new IosLikeListContainer(this);
		privateMessagesContainer.genListView(settingsController.getSettingInfoList(R.array.settings_private_messages_setting));
		privateMessagesContainer.getListView().setOnItemClickListener(this);
		addView(privateMessagesContainer);
		
		generalOptionsContainer = new IosLikeListContainer(this);
		generalOptionsInfoList = settingsController
				.getSettingInfoList(R.array.settings_ralvoto_general_options);
		generalOptionsContainer.genListView(generalOptionsInfoList);
		generalOptionsContainer.getListView().setOnItemClickListener(this);
		addView(generalOptionsContainer);
		
		fullVersionContainer = new IosLikeListContainer(this);
		fullVersionInfoList = settingsController
				.getSettingInfoList(R.array.settings_sms_full_version);
		fullVersionContainer.genListView(fullVersionInfoList);
		fullVersionContainer.setDescription(getResources().getString(R.string.em_full_version_descrip));
		fullVersionContainer.getListView().setOnItemClickListener(this);
		addView(fullVersionContainer);
		
		otherContainer = new IosLikeListContainer(this);
		otherInfoList = settingsController
				.getSettingInfoList(R.array.settings_other);
		otherContainer.genListView(otherInfoList);
		otherContainer.getListView().setOnItemClickListener(this);
		addView(otherContainer);
		
		// Called before the static checkAccess, so ConnectionSettings is initialised
		// first.
		ConnectionSettings.getInstance(getApplicationContext());
        // Without access the full-version group is shown and the flag is set to false; with access
        // it is hidden and set to true.
        if(!ConnectionSettings.checkAccess())
            showFullVersionItem();
        else
            hideFullVersionItem();
		
		// adStateListener is registered only after the containers exist, so fullVersionContainer
		// is already built for any later show or hide call.
		ConnectionSettings.getInstance(getApplicationContext()).addStateListener(adStateListener);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		SettingInfo info = (SettingInfo) parent.getItemAtPosition(position);
		String key = info.getId();
		if (removeAdKey.equals(key)) {
			// The remove-ad row calls setLicensed(false) and opens nothing.
			ConnectionSettings.getInstance(this).setLicensed(false);
		} else if (aboutKey.equals(key)) {
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
		} else if (ralvotoHomeKey.equals(key)) {
            MessageUtils.openWebsite(this);
		} else if (recommendKey.equals(key)) {
            (new IosLikeBottomPopupMenu(this, recommendMenuIds, recommendMenuListener)).show();
		} else if ("general_options".equals(key)) {
			Intent intent = new Intent(this, GeneralOptionsSettingActivity.class);
			startActivity(intent);
		} else if ("enhanced_password_generator".equals(key)) {
			Intent intent = new Intent(this,
					EnhancedPasswordCipherActivity.class);
			// The "usage" extra of 1 is sent to the generator, and its result comes back under
			// PASSWORD_CIPHER_RESULT.
			intent.putExtra("usage", 1);
			startActivityForResult(intent, PASSWORD_CIPHER_RESULT);
		}else if ("private_messages".equals(key)) {
			Intent intent = new Intent(this,
					PrivateMessagesSettingActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only RESULT_OK is handled, so a cancelled generator shows nothing. The returned password
		// is shown on its own line below the prompt text.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PASSWORD_CIPHER_RESULT:
				String password = intent
						.getStringExtra("password");
				DialogUtil.showDialog(
						this,
						getString(R.string.em_prompt),
						getString(R.string.em_your_enhanced_password_is)
								+ "\n" + password);
				break;
			}
		}
	}

	/*显示完整版设置项*/
	final void showFullVersionItem() {
        // Showing the group records false through setFullVersion; hiding it records true.
        MessageUtils2.setFullVersion(getApplicationContext(), false);
        fullVersionContainer.setVisibility(View.VISIBLE);
    }

	final void hideFullVersionItem() {
        MessageUtils2.setFullVersion(getApplicationContext(), true);
        fullVersionContainer.setVisibility(View.GONE);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check keeps unregisterReceiver from running when no receiver instance is held.
		if (configReceiver != null) {
			unregisterReceiver(configReceiver);
		}
	}
	
}
