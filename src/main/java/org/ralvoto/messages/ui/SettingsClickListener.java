/*
 * Click handler that opens either the settings page or the ID guide page, chosen by the flag fixed
 * at construction.
 */
package org.ralvoto.messages.ui;

import android.content.Intent;
import android.view.View;

import org.ralvoto.messages.activity.GuideRalvotoIdActivity;
import org.ralvoto.messages.activity.MePageSettingActivity;

final class SettingsClickListener
    implements android.view.View.OnClickListener
{

    SettingsClickListener(ComposeMessageActivity composemessageactivity, boolean flag)
    {
        activity = composemessageactivity;
        showGuide = flag;
    }

    @Override
    public final void onClick(View view)
    {
        Intent intent;
        // With showGuide set, the guide page opens with a "type" extra of "setting"; otherwise the
        // settings page opens with no extras.
        if (!showGuide)
        {
            intent = new Intent(activity.appContext, MePageSettingActivity.class);
        } else
        {
            intent = new Intent(activity.appContext, GuideRalvotoIdActivity.class);
            intent.putExtra("type", "setting");
        }
        activity.startActivity(intent);
    }

    final ComposeMessageActivity activity;
    final boolean showGuide;
}
