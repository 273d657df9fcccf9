/*
 * Shows toasts for MePageActivity: a message whose what is 1 shows its obj as text in a short
 * toast, and other codes are ignored.
 */
package org.ralvoto.messages.activity;

import android.os.Message;
import android.widget.Toast;

final class MePageHandler extends BaseMePageHandler {
    final MePageActivity activity;

    MePageHandler(MePageActivity mePageActivity, MePageActivity mePageActivity1) {
        super(mePageActivity1);
        activity = mePageActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        MePageActivity mepageactivity = (MePageActivity) getObject();
        // With no activity from getObject nothing is shown, because there is no context for the
        // toast.
        if (mepageactivity == null)
            return;
        switch (message.what) {
            default:
                return;

            case 1:
                // obj must not be null, since toString is called on it.
                Toast.makeText(mepageactivity, message.obj.toString(), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
