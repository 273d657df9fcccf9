/*
 * AsyncTask that loads a file's drawable in the background with MessageUtils.loadFileDrawable
 * (argument 2) and caches a non-null result on the item under the file's msgId. Back on the UI
 * thread, it sets the image only if the item still shows that msgId.
 */
package org.ralvoto.messages.acc.view;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import org.ralvoto.messages.acc.model.OfflineFileItem;
import org.ralvoto.messages.util.MessageUtils;

final class ImageLoadTask extends AsyncTask {

    private final OfflineFileItem transfer;
    final AccPrivateMessageListItem item;

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        Drawable drawable = MessageUtils.loadFileDrawable(item.context, transfer.msgId, 2);
        if(drawable!=null)
            item.addItemDrawableToCache(transfer.msgId, drawable);
        return drawable;
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Drawable drawable = (Drawable)obj;
        // The id check stops a late result from landing on a row that now shows another message;
        // when the ids match, a null drawable is still passed to setImage.
        if(transfer.msgId == item.messageItem.msgId)
            item.setImage(null, drawable);
    }

    public ImageLoadTask(AccPrivateMessageListItem accprivatemessagelistitem, OfflineFileItem offlinefileitem)
    {
        super();
        this.item = accprivatemessagelistitem;
        transfer = offlinefileitem;
    }
}
