/*
 * Dialog click handler that reads the chosen item's id from the dialog list. The cancel id only
 * dismisses the dialog, while the delete id shows the loading dialog, starts the deletion on a new
 * thread and dismisses without waiting for it.
 */
package org.ralvoto.messages.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import org.ralvoto.messages7.R;

final class MusicDeleteDialogListener implements
		DialogInterface.OnClickListener {
	MusicDeleteDialogListener(MyLocalMusicFilesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AlertDialog alertDialog = ((AlertDialog) dialog);
		ListView listView = alertDialog.getListView();

		// get the item which you selected.
		long itemId = listView.getItemIdAtPosition(which);
		if (itemId == R.id.m_cancel) {
			dialog.dismiss();
		} else if (itemId == R.id.m_delete) {
			activity.loadingDialog.show();// show the loading Dialog

			new Thread(new DeleteSelectedFilesRunnable(this)).start();
			
			dialog.dismiss();
		}
	}	

	final MyLocalMusicFilesActivity activity;
}
