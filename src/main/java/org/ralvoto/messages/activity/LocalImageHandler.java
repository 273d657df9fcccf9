/*
 * Handles worker results for the local media picker; nothing happens if getObject returns null.
 * Message 1 follows a scan: it clears select-all, hides the loading animation and sorts the files.
 * Message 2 follows an action on the selection: it reports the title and selected paths to the
 * static updateViewStatus listener, then resets selection, counts and buttons and dismisses the
 * loading dialog.
 */
package org.ralvoto.messages.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;

final class LocalImageHandler extends LocalImageBaseHandler {
	final ShowLocalImageFlieActivity activity;
	
	LocalImageHandler(ShowLocalImageFlieActivity activity, ShowLocalImageFlieActivity owner) {
		super(owner);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		ShowLocalImageFlieActivity activity = (ShowLocalImageFlieActivity) getObject();
		if (activity == null) {
			return;
		}
		switch (msg.what) {
		case 1:
			activity.setListSelectAll(false);
			activity.animLayout.setVisibility(View.GONE);
			activity.sortFiles();
			break;
		case 2:
			// With no listener registered, reporting and the result intent are skipped, but the
			// reset below still runs.
			if(ShowLocalImageFlieActivity.updateViewStatus != null){
				Object[] mArgs = new Object[2];
				mArgs[0] = activity.title;
				mArgs[1] = activity.selectedPaths;
				// Videos report status 4; other items report 3 and also set result code 100
				// carrying the title and the selected count.
				if(activity.sortType == 1){
					ShowLocalImageFlieActivity.updateViewStatus
					.updateStatus(4, mArgs);
				}else{
					ShowLocalImageFlieActivity.updateViewStatus
					.updateStatus(3, mArgs);
					Intent intent = new Intent();
					intent.putExtra("key",activity.title);
					intent.putExtra("count",activity.selectedPaths.size());
					activity.setResult(100,intent);
				}
			}
			if (activity.items.size() == 0) {
				activity.selectAllToggle.setChecked(false);
			}
			activity.setMapValue();
			activity.setCountFile(0);
			activity.adapter.notifyDataSetChanged();
			activity.selectedPaths.clear();
			activity.selectedUris.clear();
			activity.countText.setText("");
			activity.sortFiles();
			activity.countText.setClickable(false);
			activity.updateButtons();
			activity.loadDialog.dismiss();
			break;
		default:
			break;
		}
	}

}
