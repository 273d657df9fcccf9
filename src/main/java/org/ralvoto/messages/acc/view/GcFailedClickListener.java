/*
 * Tap handler on a private-chat item that shows a short failure toast. The item's msgListHandler
 * only gates the toast and is sent nothing.
 */
package org.ralvoto.messages.acc.view;

import android.view.View;
import android.widget.Toast;

import org.ralvoto.messages7.R;

final class GcFailedClickListener
    implements View.OnClickListener
{

    GcFailedClickListener(AccPrivateMessageListItem item)
    {
        owner = item;
    }

    public final void onClick(View view)
    {
        // With no handler attached to the item, the tap is ignored.
        if(owner.msgListHandler != null)
            Toast.makeText(owner.context, owner.context.getResources().getString(R.string.em_toast_gc_failed_private_chat), Toast.LENGTH_SHORT).show();
    }

    final AccPrivateMessageListItem owner;
}
