/*
 * Links a StateListener to the general options activity: onShow turns its sound toggle on, and
 * onHide turns it off.
 */
package org.ralvoto.messages.activity;

import org.ralvoto.messages.util.StateListener;

final class GeneralOptionsCallback implements StateListener {
    final GeneralOptionsSettingActivity activity;
    
    GeneralOptionsCallback(GeneralOptionsSettingActivity mSetAct) {
        activity = mSetAct;
    }
    
    public final void onShow() {
        activity.setSoundToggleOn();
    }
    
    public final void onHide() {
        activity.setSoundToggleOff();
    }
}
