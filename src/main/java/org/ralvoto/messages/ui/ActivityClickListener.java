/*
 * Click handler that forwards every click on its view to the compose activity's
 * confirmSendWithoutFileCheck, whatever view was clicked.
 */
package org.ralvoto.messages.ui;

import android.view.View;

final class ActivityClickListener
    implements android.view.View.OnClickListener
{

    ActivityClickListener(ComposeMessageActivity composemessageactivity)
    {
        activity = composemessageactivity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.confirmSendWithoutFileCheck();
    }

    final ComposeMessageActivity activity;
}
