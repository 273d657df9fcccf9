package org.ralvoto.messages.acc.view;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import org.ralvoto.messages.acc.model.OfflineFileRowItem;
import org.ralvoto.messages.util.MessageUtils;

/**
 * Loads a file drawable in the background and caches it under the id of the message it was
 * started for.
 */
final class AvatarLoadTask extends AsyncTask {

	@Override
	protected Object doInBackground(Object... params) {

		 Drawable drawable = MessageUtils.loadFileDrawable(owner.hostContext, record.msgId, 1);
         if(drawable != null)
             owner.addItemDrawableToCache(record.msgId, drawable);
         return drawable;
	}

	@Override
	protected void onPostExecute(Object result) {
		Drawable drawable = (Drawable)result;
		// Skip the result if the view was rebound to another message meanwhile
		if(record.msgId == owner.messageItem.msgId)
             owner.setImage(null,drawable);
	}
	final EucMessageListItem owner;

    private final OfflineFileRowItem record;
    public AvatarLoadTask(EucMessageListItem item, OfflineFileRowItem record)
    {
       super();
        owner = item;
        this.record = record;
    }
}
