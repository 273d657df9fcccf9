/*
 * Builds the private-messages settings screen as six stacked grouped lists. Each list is filled
 * from a settings array through SettingsController and captioned with a description string. a()
 * overrides the base-class method and builds every group, calling SettingsController.reload()
 * before getInstance(). Four groups (silent, secret message, PGP, OTR) route taps to onItemClick,
 * which opens a dedicated settings screen chosen by the tapped item's id. The first group and the
 * burn-after-reading group get no listener here. setTitle is overridden to style the title view
 * and copy the text into titleAlpha.
 */
package org.ralvoto.messages.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingInfo;
import cn.belrotor.ioslikeui.SettingsController;

import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages7.R;

public class PrivateMessagesSettingActivity extends AbsSettingsActivity implements AdapterView.OnItemClickListener {

	/**
	 * Obtained in a() from the shared controller and used only there to fetch the item lists for
	 * each group.
	 */
	private SettingsController settingsController;
	@Override
	protected final void a() {
		setTitle(getResources().getString(R.string.em_setting_private_message));
		
		// reload() runs before getInstance(), matching the order used by the main settings screen.
		SettingsController.reload();
		// The same top and end arrays are passed as in SettingActivity.
		settingsController = SettingsController.getInstance(this, R.array.settings_main_top, R.array.settings_end);
		IosLikeListContainer privateMessagesSettingContainer = new IosLikeListContainer(this);
		privateMessagesSettingContainer.genListView(settingsController
				.getSettingInfoList(R.array.settings_private_messages_open));
		// Groups are added in the order they appear on screen, so the addView order sets their
		// vertical position.
		privateMessagesSettingContainer.setDescription(getResources().getString(R.string.em_setting_emessage_only_descrip));
		addView(privateMessagesSettingContainer);

		IosLikeListContainer generalOptionsContainer = new IosLikeListContainer(
				this);
		generalOptionsContainer.genListView(settingsController
				.getSettingInfoList(R.array.settings_private_messages_silent_option));
		generalOptionsContainer.setDescription(getResources().getString(R.string.em_setting_emessage_silent_descrip));
		// Its item id "private_messages_silent" leads onItemClick to SettingSilentMessageActivity.
		generalOptionsContainer.getListView().setOnItemClickListener(this);
		addView(generalOptionsContainer);
		
		IosLikeListContainer burnAfterReadingContainer = new IosLikeListContainer(this);
		// No click listener is set on this group, so its rows never reach onItemClick.
		burnAfterReadingContainer.genListView(settingsController.getSettingInfoList(R.array.settings_private_messages_bunAfterReading_option));
		burnAfterReadingContainer.setDescription(getResources().getString(R.string.em_setting_emessage_burnAfterReading_descrip));
		addView(burnAfterReadingContainer);
		
		IosLikeListContainer secretMessageContainer = new IosLikeListContainer(this);
		secretMessageContainer.genListView(settingsController.getSettingInfoList(R.array.settings_private_messages_secret_message_option));
		secretMessageContainer.setDescription(getResources().getString(R.string.em_setting_emessage_secret_message_descrip));
		secretMessageContainer.getListView().setOnItemClickListener(this);
		addView(secretMessageContainer);
		
		IosLikeListContainer pgpEncryptedMessageContainer = new IosLikeListContainer(this);
		pgpEncryptedMessageContainer.genListView(settingsController.getSettingInfoList(R.array.settings_private_messages_PGPEncryptedMessage_option));
		pgpEncryptedMessageContainer.setDescription(getResources().getString(R.string.em_setting_emessage_PGPEncryptedMessage_descrip));
		pgpEncryptedMessageContainer.getListView().setOnItemClickListener(this);
		addView(pgpEncryptedMessageContainer);
		
		IosLikeListContainer otrEncryptedProconversationContainer = new IosLikeListContainer(this);
		otrEncryptedProconversationContainer.genListView(settingsController.getSettingInfoList(R.array.settings_private_messages_OTREncryptedConversation_option));
		otrEncryptedProconversationContainer.setDescription(getResources().getString(R.string.em_setting_emessage_OTREncryptedConversation_descrip));
		otrEncryptedProconversationContainer.getListView().setOnItemClickListener(this);
		addView(otrEncryptedProconversationContainer);

	}
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Items are SettingInfo objects from the controller. Comparing each constant against the
		// key means a null id falls through every branch without an exception.
		SettingInfo item = (SettingInfo) parent.getItemAtPosition(position);
		String key = item.getId();
		// Only four ids open a screen; any other id from the listened groups does nothing.
		if ("private_messages_secret_message".equals(key)) {
			Intent intent = new Intent(this,
					SettingScretMessageActivity.class);
			startActivity(intent);
		}else if("private_messages_PGPEncryptedMessage".equals(key)){
			Intent intent = new Intent(this,
					SettingPGPMessageActivity.class);
			startActivity(intent);
		}else if("private_messages_OTREncryptedConversation".equals(key)){
			Intent intent = new Intent(this,
					SettingOTRMessageActivity.class);
			startActivity(intent);
		}else if("private_messages_silent".equals(key)){
			Intent intent = new Intent(this,
					SettingSilentMessageActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void setTitle(CharSequence title) {
		TextView titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText(title);
		// setTextSize(float) interprets its argument as sp, so the dimension, which getDimension
		// returns in pixels, is converted with pxToSp first.
		titleTextView.setTextSize(MessageUtils
				.pxToSp(this, getResources().getDimension(
						R.dimen.ios_activity_title_size)));
		titleTextView.setTextColor(getResources().getColor(
				R.color.ios_navigation_bar_title_color));
		// The titleAlpha view is given the same text as the visible title.
		TextView titleAlphaTextView = (TextView) findViewById(R.id.titleAlpha);
		titleAlphaTextView.setText(title);
	}
}
