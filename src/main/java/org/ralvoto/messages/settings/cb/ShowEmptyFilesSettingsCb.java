package org.ralvoto.messages.settings.cb;

import android.content.Context;

import cn.belrotor.ioslikeui.CommonSettingInfo;
import cn.belrotor.ioslikeui.cb.SwitchSettingCb;

import org.ralvoto.messages.util.MessageUtils2;

/**
 * Switch callback that reads and saves the show empty files option through MessageUtils2.
 */
public class ShowEmptyFilesSettingsCb extends SwitchSettingCb {
  @Override
  protected final void onSwitchChanged(Context context, CommonSettingInfo info, Boolean value) {
    MessageUtils2.setShowEmptyFiles(context, value);
  }

  @Override
  protected final boolean isSwitchOn(Context context) {
    return MessageUtils2.isShowEmptyFiles(context);
  }
}
