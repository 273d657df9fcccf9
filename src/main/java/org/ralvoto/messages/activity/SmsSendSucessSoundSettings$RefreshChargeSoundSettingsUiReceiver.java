/*
 * Brings the charge-sound settings list back in line with the stored switches when a broadcast
 * arrives. It fetches the rows anew from the activity's settingsController, then adds or removes
 * row groups in listContainer. It reads and replaces SmsSendSucessSoundSettings fields directly.
 */
package org.ralvoto.messages.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

public class SmsSendSucessSoundSettings$RefreshChargeSoundSettingsUiReceiver
  extends BroadcastReceiver
{
  final SmsSendSucessSoundSettings settings;

  public SmsSendSucessSoundSettings$RefreshChargeSoundSettingsUiReceiver(SmsSendSucessSoundSettings paramSmsSendSucessSoundSettings)
  {
    super();
    this.settings = paramSmsSendSucessSoundSettings;
  }
  
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    this.settings.settingInfoList = this.settings.settingsController.getSettingInfoList(R.array.chargesoundsettings);
    if (!MessageUtils2.isChargeSoundsOpen(this.settings.getApplicationContext())) {
      if (this.settings.settingInfoList.size() > 2)
      {
        // Index 2 is removed before index 1 so the second removal still hits the intended row. For
        // example, with three rows and sounds off, only the first row remains and both extra rows
        // leave the view.
        this.settings.settingInfoList.remove(2);
        this.settings.settingInfoList.remove(1);
        this.settings.listContainer.removeFromListView(this.settings.allSettingItems);
      }
      else if (this.settings.settingInfoList.size() > 1)
      {
        this.settings.settingInfoList.remove(1);
        this.settings.listContainer.removeFromListView(this.settings.itemOneList);
      }
    }
    else {
      // With custom sounds on, a list of one row gets both extra rows and a list of two rows gets
      // the second one. Any other size returns unchanged.
      if (MessageUtils2.isCustomChargeSoundsOpen(this.settings.getApplicationContext())) {
        if (this.settings.settingInfoList.size() == 1)
        {
          this.settings.listContainer.addToListView(this.settings.allSettingItems);
        }
        else
        {
          if (this.settings.settingInfoList.size() != 2) {
            return;
          }
          this.settings.listContainer.addToListView(this.settings.itemTwoList);
        }
      }
      else
      {
        // With custom sounds off, a third row is dropped. A list holding only the first row gets
        // the first extra row back instead.
        if (this.settings.settingInfoList.size() > 2)
        {
          this.settings.settingInfoList.remove(2);
          this.settings.listContainer.removeFromListView(this.settings.itemTwoList);
        }
        if (this.settings.settingInfoList.size() == 1) {
          this.settings.listContainer.addToListView(this.settings.itemOneList);
        }
      }
    }
  }
}
