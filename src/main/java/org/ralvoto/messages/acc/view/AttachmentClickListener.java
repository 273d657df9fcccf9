/*
 * Handles a tap on a message attachment. When the message item has hasThumb set, it starts the
 * owner's download service; otherwise it opens ShowBurnPicActivity on the attachment's local file.
 * Every value it uses is read from the owning EucMessageListItem at click time, so it reflects
 * whatever message the item currently shows.
 */
package org.ralvoto.messages.acc.view;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import mobi.ralvoto.guide.net.RalvotoApi;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages7.R;

final class AttachmentClickListener implements View.OnClickListener
{

    AttachmentClickListener(final EucMessageListItem owner)
    {
        this.owner = owner;
    }

    public void onClick(View view)
    {
        if(this.owner.getMessageItem().hasThumb)
        {
        	// The network check only adds a short toast; control then continues to the download
        	// service call in both cases.
        	if (!RalvotoApi.isNetworkAvailable(owner.getContext())){
    			Toast.makeText(owner.getContext(), owner.getContext().getResources().getString(R.string.em_guide_network_Error), Toast.LENGTH_SHORT).show();
    		}
            owner.startDownloadService(owner.getContext(), 0);
        } else
        {
            Intent intent = new Intent(owner.getContext(), org.ralvoto.messages.activity.ShowBurnPicActivity.class);
            String attchmentPath = owner.attachment.getFilePath();
            if(DebugLog.enabled)
                Log.e("EucMessageListItem","view pic attchmentPath--->" + attchmentPath);
            // Without a path there is no local file to open, so the tap does nothing.
            if(attchmentPath != null)
            {
                intent.putExtra("path", attchmentPath);
                intent.putExtra("burn_pic", false);
                owner.getContext().startActivity(intent);
            }
        }
    }

    final EucMessageListItem owner;

	
}
