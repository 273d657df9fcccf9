/*
 * Click handler for a picture message. While the message has only a thumbnail, it starts a
 * download; otherwise it opens ShowBurnPicActivity on the local file path, with burn_pic set to
 * false.
 */
package org.ralvoto.messages.acc.view;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import mobi.ralvoto.guide.net.RalvotoApi;
import org.ralvoto.messages.activity.ShowBurnPicActivity;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages7.R;

final class PrivateBurnPicClickListener implements View.OnClickListener {
	final AccPrivateMessageListItem item;

    PrivateBurnPicClickListener(AccPrivateMessageListItem item)
    {
        super();
        this.item = item;
    }

    @Override
	public final void onClick(View view) {
        if (item.getMessageItem().hasThumb)
        {
            // With no network a toast is shown, and the download service is still started with
            // argument 0.
            if (!RalvotoApi.isNetworkAvailable(item.getContext()))
                Toast.makeText(item.getContext(), item.getContext().getResources().getString(R.string.em_guide_network_Error), 0).show();
            item.startDownloadService(item.getContext(), 0);
        } else
        {
            Intent intent = new Intent(item.getContext(), ShowBurnPicActivity.class);
            String thePath = item.mediaTask.getFilePath();
            if(DebugLog.DEBUG) Log.e("AccPrivateMessageListItem", "view pic attchmentPath--->"+thePath);
            // When the media task has no file path, the click does nothing.
            if(null != thePath){
            	intent.putExtra("path", thePath);
            	intent.putExtra("burn_pic", false);
            	item.getContext().startActivity(intent);
            }
        }
    }
}
