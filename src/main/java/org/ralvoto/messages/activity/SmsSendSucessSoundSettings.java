/*
 * Runs a settings screen for a notification sound whose rows follow two stored switches: sounds on
 * or off, and custom sound on or off. a() builds the list and hides rows the switches exclude. A
 * receiver registered in onCreate adjusts the list when the switches change. The custom-sound row
 * opens the system ringtone picker, and onActivityResult stores the result. The text "null" marks
 * an unset custom sound in both the stored path and the stored Uri.
 */
package org.ralvoto.messages.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingInfo;
import cn.belrotor.ioslikeui.SettingsController;

import java.util.ArrayList;
import java.util.List;

import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

public class SmsSendSucessSoundSettings extends AbsSettingsActivity implements AdapterView.OnItemClickListener  {
	/**
	 * Request code for the ringtone picker; onActivityResult acts only when it comes back with
	 * this code. Kept within 16 bits, as FragmentActivity requires.
	 */
	public static final int CHOOSE_CHARGE_SOUND = 10002;
	
	SettingsController settingsController;
	
	IosLikeListContainer listContainer;
	
	/**
	 * Rows shown by the list; the refresh receiver replaces and trims this list. Index 0 stays in
	 * every case, and 1 and 2 are the optional rows.
	 */
	List settingInfoList;
	
	private final String chargeSoundKey = "custom_charge_sound_choose_key";
	
	private Uri pickedRingtoneUri;
	
	private String chargeSoundName;
	
	private SmsSendSucessSoundSettings$RefreshChargeSoundSettingsUiReceiver refreshReceiver;
	/**
	 * Row groups passed to the container when adding or removing: both optional rows, row 1 alone,
	 * and row 2 alone. They are filled in a().
	 */
	final List allSettingItems = new ArrayList();
	final List itemOneList = new ArrayList();
	final List itemTwoList = new ArrayList();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("mobil.ralvoto.message.CHARGE_SOUND_SETTINGS");
		
		refreshReceiver = new SmsSendSucessSoundSettings$RefreshChargeSoundSettingsUiReceiver(this);
		registerReceiver(refreshReceiver, intentFilter);
	}
	  
	protected void onDestroy() {
		super.onDestroy();
		
		if(refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}
       
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		String filePath = null;
		
		if(resultCode != RESULT_OK){
			// A cancelled pick with no custom sound stored turns custom sounds off and broadcasts
			// to this app's own receiver, which then drops the custom row.
			if(requestCode == CHOOSE_CHARGE_SOUND && TextUtils.equals("null", MessageUtils2.getChargeSoundPath(getApplicationContext()))) {
				MessageUtils2.setCustomChargeSoundsOpen(getApplicationContext(), false);
				
				Intent intent = new Intent("mobil.ralvoto.message.CHARGE_SOUND_SETTINGS");
				intent.setPackage(this.getPackageName());
				getApplicationContext().sendBroadcast(intent);
			}
	    } else {
	    	// A picked Uri yields its title and, from its DATA column, a file path. When the query
	    	// returns no cursor or no row, filePath stays null.
	    	pickedRingtoneUri = (Uri)data.getParcelableExtra("android.intent.extra.ringtone.PICKED_URI");
	    	
	    	if(pickedRingtoneUri != null) {
	    		chargeSoundName = MessageUtils.getTitleFromUri(this, pickedRingtoneUri);
	    		
	    		// Get file path from uri
	    		Cursor alertCursor = getContentResolver().query(
	    	            pickedRingtoneUri,
	    	            new String[] {MediaStore.Audio.Media.DATA},
	    	            null,
	    	            null,
	    	            null);
	    
	    		if (alertCursor != null) {
	    			if (alertCursor.moveToNext()) {
	    				filePath = alertCursor.getString(alertCursor.getColumnIndexOrThrow("_data"));
	    			}
	            	alertCursor.close();
	            }
	    		
	    	} else {
	    		// No Uri means no sound: the name is blank and the path is the "null" marker.
	    		chargeSoundName = "";
	    		filePath = "null";
	    	}
	    	
	    	if(requestCode == CHOOSE_CHARGE_SOUND) {
				// String.valueOf below turns a missing Uri into "null" too, so both stored values
				// carry the marker checked in a() and onItemClick. Index 2 is the row whose foot
				// shows the sound name, as in a().
				MessageUtils2.setChargeSoundPath(this, filePath);
				
				// Save the uri
				MessageUtils2.setChargeSoundUri(getApplicationContext(), String.valueOf(pickedRingtoneUri));
				
				// Refresh setting ui
				((SettingInfo)this.settingInfoList.get(2)).setFoot(chargeSoundName);
			}
	    	
	    	// Notify that the charge sound has changed
			Intent intent = new Intent("mobil.ralvoto.message.REFRESH_CHARGE_SOUND");
			// Sent for every successful result, and limited to this package by setPackage.
			intent.setPackage(this.getPackageName());
			this.sendBroadcast(intent);
	     } 
	}

	@Override
	protected final void a() {
		setTitle(R.string.em_setting_sucess_ring);
		enableReturnButton(true);
		
		// Fresh rows: other screens trim the shared charge-sound list.
		SettingsController.reload();
		settingsController = SettingsController.getInstance(this, R.array.settings_main_top,R.array.settings_end);
		listContainer = new IosLikeListContainer(this);
		
		// The row groups are filled from this full list before any removal, so indices 1 and 2
		// still refer to the two optional rows.
		settingInfoList = settingsController.getSettingInfoList(R.array.chargesoundsettings);
		boolean isChargeSoundsOpen = MessageUtils2.isChargeSoundsOpen(getApplicationContext());
		
		//All setting item
		allSettingItems.add(settingInfoList.get(1));
		allSettingItems.add(settingInfoList.get(2));
		itemOneList.add(settingInfoList.get(1));
		itemTwoList.add(settingInfoList.get(2));

		Uri customChargeSoundUri = Uri.parse(MessageUtils2.getChargeSoundUri(getApplicationContext()));
		
		// A stored "null" marker parses to a Uri whose text is "null", so no title is fetched.
		if(customChargeSoundUri != null && !"null".equals(customChargeSoundUri.toString())) {
			chargeSoundName = MessageUtils.getTitleFromUri(this, customChargeSoundUri);
			((SettingInfo)this.settingInfoList.get(2)).setFoot(chargeSoundName);
		}
		
		if(!isChargeSoundsOpen) {//charge sound closed, remove "change charge sound item" and "set charge sounds with change charge sound" item
			// Counting down from the end removes every row except index 0 without shifting rows
			// still to be removed.
			for(int i = settingInfoList.size() - 1 ; i > 0; i--) {
				settingInfoList.remove(i);
			}
		} else {//charge sound opened, remove "change charge sound item" if custom real charge sound is not set 
			// A "null" path with sounds on forces the custom switch off, so the stored state
			// matches the hidden row.
			if(TextUtils.equals("null", MessageUtils2.getChargeSoundPath(getApplicationContext()))) {
				MessageUtils2.setCustomChargeSoundsOpen(getApplicationContext(), false);
				settingInfoList.remove(2);
			} else if(!MessageUtils2.isCustomChargeSoundsOpen(getApplicationContext())) {
				settingInfoList.remove(2);
			}
		}
		
		listContainer.genListView(settingInfoList);
		listContainer.getListView().setOnItemClickListener(this);
		addView(listContainer);
	}


	@Override
	public void onItemClick(AdapterView<?> listView, View arg1, int index,
			long arg3) {
		SettingInfo settingInfo =(SettingInfo)listView.getItemAtPosition(index);
		// Only the row with the custom-sound key reacts. Silent and default entries are hidden,
		// and the stored Uri is preselected unless it is the "null" marker. The result returns
		// under CHOOSE_CHARGE_SOUND.
		if(chargeSoundKey.equals(settingInfo.getId())) {
			final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		    
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
		    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
		    
		    String customChargeSoundUri = MessageUtils2.getChargeSoundUri(getApplicationContext());
		    
		    if(!TextUtils.equals("null", customChargeSoundUri)) {
		    	intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(customChargeSoundUri));
		    }
		    
		    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources().getString(R.string.em_setting_choose_ring));
		    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
  
		    startActivityForResult(intent, CHOOSE_CHARGE_SOUND);
		}
	}
}
