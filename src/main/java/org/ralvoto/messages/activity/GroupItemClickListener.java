package org.ralvoto.messages.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the tapped image group; the group key is passed as the title.
 */
final class GroupItemClickListener implements AdapterView.OnItemClickListener {

	GroupItemClickListener(MyLocalImageGroupFilesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		Intent intent = new Intent(activity.context, ShowLocalImageFlieActivity.class);
		intent.putExtra("title", (String) activity.groupKeys.get(position));
		intent.putExtra("intentFromKey", activity.intentFrom);
		
		// Result code 100 identifies the return from the image viewer.
		activity.startActivityForResult(intent, 100);
		// Registers the update callback after the viewer has been started.
		ShowLocalImageFlieActivity.setUpdateViewStatusInter(MyLocalImageGroupFilesActivity.updateViewStatusInter);
	}

	final MyLocalImageGroupFilesActivity activity;

}
