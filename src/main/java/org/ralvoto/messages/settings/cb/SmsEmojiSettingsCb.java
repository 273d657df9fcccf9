package org.ralvoto.messages.settings.cb;

import android.content.Context;

import cn.belrotor.ioslikeui.CommonSettingInfo;
import cn.belrotor.ioslikeui.cb.SwitchSettingCb;

import org.ralvoto.messages.util.MessageUtils2;

/**
 * Switch callback that reads and saves the SMS emoji option through MessageUtils2.
 */
public class SmsEmojiSettingsCb extends SwitchSettingCb {
  @Override
  protected final void onSwitchChanged(Context context, CommonSettingInfo info, Boolean value) {
    MessageUtils2.setSmsEmoji(context, value.booleanValue());
  }

  @Override
  protected final boolean isSwitchOn(Context context) {
    return MessageUtils2.isSmsEmoji(context);
  }
}
