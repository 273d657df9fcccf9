/*
 * Binds a WeakHandler to the general options settings activity; GeneralOptionsHandler builds on
 * it.
 */
package org.ralvoto.messages.activity;

import cn.belrotor.ioslikeui.display.WeakHandler;

class ActivityHandler2 extends WeakHandler {
    ActivityHandler2(GeneralOptionsSettingActivity obj) {
        super(obj);
    }
}
