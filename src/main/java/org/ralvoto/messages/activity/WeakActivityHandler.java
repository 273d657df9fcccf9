/*
 * WeakHandler bound to MePageSettingActivity and used as the base of MePageSettingHandler; it adds
 * only the constructor.
 */
package org.ralvoto.messages.activity;

class WeakActivityHandler extends
        cn.belrotor.ioslikeui.display.WeakHandler<MePageSettingActivity> {

    WeakActivityHandler(MePageSettingActivity activity) {
        super(activity);
    }

}
