/*
 * Handler that first lets the base handler process each message. On what 1 it builds an image
 * group adapter from the activity's groups and titles, attaches it to the list and hides the
 * loading layout.
 */
package org.ralvoto.messages.activity;

import android.os.Message;
import android.view.View;

final class ImageGroupHandler extends ImageGroupHandlerBase {

	ImageGroupHandler(MyLocalImageGroupFilesActivity activity, MyLocalImageGroupFilesActivity callbackObject) {
		super(callbackObject);
		this.activity = activity;

	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		MyLocalImageGroupFilesActivity obj = (MyLocalImageGroupFilesActivity) this.getObject();
		if (obj == null)
			return;

		switch (msg.what) {

		case 1:
			obj.imageAdapter = new ImageGroupAdapter(activity, obj.imageGroups, obj.groupKeys);
			obj.listView.setAdapter(obj.imageAdapter);

			obj.loadingLayout.setVisibility(View.GONE);
			break;
		}

	}
	
	final MyLocalImageGroupFilesActivity activity;

}
