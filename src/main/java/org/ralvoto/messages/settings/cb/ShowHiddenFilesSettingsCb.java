package org.ralvoto.messages.settings.cb;

import android.content.Context;

import cn.belrotor.ioslikeui.CommonSettingInfo;
import cn.belrotor.ioslikeui.cb.SwitchSettingCb;

import org.ralvoto.messages.util.MessageUtils2;

/**
 * Switch callback that reads and saves the show hidden files option through MessageUtils2.
 */
public class ShowHiddenFilesSettingsCb extends SwitchSettingCb {
  @Override
  protected final void onSwitchChanged(Context context, CommonSettingInfo info, Boolean value) {
    MessageUtils2.setShowHiddenFiles(context, value);
  }

  @Override
  protected final boolean isSwitchOn(Context context) {
    return MessageUtils2.isShowHiddenFiles(context);
  }
}
