/*
 * Runs UI updates for MyLocalMusicFilesActivity in response to numbered messages. Message 1, sent
 * by MusicFilesLoader after a scan, re-sorts the list, updates the selection UI and hides the
 * loading layout. Message 2 replays a row click, and 4 resets the left view of the row at a given
 * position. Message 5 refreshes the count and adapter, clears the selection and dismisses the
 * loading dialog.
 */
package org.ralvoto.messages.activity;

import android.os.Message;

import org.ralvoto.messages.adapter.MyLocalFilesListItemView;

final class MusicFilesHandler extends BaseActivityHandler {
    final MyLocalMusicFilesActivity activity;

    /**
     * Only the second activity goes to the superclass, and handleMessage works on the instance
     * that getObject() returns; the first activity is only kept in the field.
     */
    MusicFilesHandler(MyLocalMusicFilesActivity myLocalMusicFilesActivity, MyLocalMusicFilesActivity myLocalMusicFilesActivity2) {
        super(myLocalMusicFilesActivity2);
        this.activity = myLocalMusicFilesActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        MyLocalMusicFilesActivity myLocalMusicFilesActivity = (MyLocalMusicFilesActivity) getObject();
        // A message is dropped when getObject() returns null.
        if (myLocalMusicFilesActivity != null) {
            int i;
            switch (message.what) {
                case 1:
                    myLocalMusicFilesActivity.sortAndRefresh();
                    myLocalMusicFilesActivity.updateSelectionUi();
                    // 8 is View.GONE.
                    myLocalMusicFilesActivity.loadingLayout.setVisibility(8);
                    myLocalMusicFilesActivity.setCountFile();
                    return;
                case 2:
                    // The position is read from the message bundle under "position" and replayed
                    // as a click with a null view and an id of 0.
                    i = message.getData().getInt("position");
                    myLocalMusicFilesActivity.onItemClick(myLocalMusicFilesActivity.listView, null, i, 0L);
                    return;
                case 4:
                    i = message.getData().getInt("position");
                    // Only the list's current child views are scanned. A row matches when its
                    // Integer tag, set in MusicFilesAdapter, equals the position. A cast or tag
                    // failure on one child is swallowed, so the loop goes on to the next child.
                    for (int i2 = 0; i2 < myLocalMusicFilesActivity.listView.getChildCount(); i2++) {
                        try {
                            MyLocalFilesListItemView myLocalFilesListItemView = (MyLocalFilesListItemView) myLocalMusicFilesActivity.listView.getChildAt(i2);
                            if (myLocalFilesListItemView != null && ((Integer) myLocalFilesListItemView.getTag()).intValue() == i) {
                                myLocalFilesListItemView.resetLeftView(false);
                            }
                        } catch (Exception e) {
                        }
                    }
                    return;
                case 5:
                    myLocalMusicFilesActivity.notifyStatusChanged();
                    if (myLocalMusicFilesActivity.fileList != null && myLocalMusicFilesActivity.fileList.size() == 0) {
                        myLocalMusicFilesActivity.selectAllToggle.setChecked(false);
                    }
                    myLocalMusicFilesActivity.setCountFile();
                    myLocalMusicFilesActivity.adapter.notifyDataSetChanged();
                    myLocalMusicFilesActivity.selectedPaths.clear();
                    myLocalMusicFilesActivity.selectedInfo.setText("");
                    myLocalMusicFilesActivity.sortAndRefresh();
                    myLocalMusicFilesActivity.loadingDialog.dismiss();
                    myLocalMusicFilesActivity.selectedInfo.setClickable(false);
                    myLocalMusicFilesActivity.updateSelectionUi();
                    return;
                default:
                    return;
            }
        }
    }
}
