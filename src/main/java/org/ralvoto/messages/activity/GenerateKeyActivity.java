/*
 * Settings screen whose a() is empty, so it adds no sections.
 */
package org.ralvoto.messages.activity;

import cn.belrotor.ioslikeui.AbsSettingsActivity;

public class GenerateKeyActivity extends AbsSettingsActivity {

    @Override
    protected final void a() {
    }

}
