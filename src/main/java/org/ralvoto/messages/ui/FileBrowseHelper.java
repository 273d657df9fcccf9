package org.ralvoto.messages.ui;

import android.os.Message;

import cn.belrotor.ioslikeui.display.WeakHandler;

/**
 * Handler of the file browser: a tapped row opens its folder or file (what 1), a row's check image
 * toggles its selection (what 2, "position" in the data), and a finished delete (what 4) reloads
 * the folder with nothing selected.
 */
class FileBrowseHelper extends WeakHandler {

    FileBrowseHelper(MyFilesActivity activity) {
        super(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        MyFilesActivity activity = (MyFilesActivity) getObject();
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case MyFilesActivity.LISTVIEW_ITEAM_CLICKED:
                activity.onItemClick(activity.listView, null, msg.getData().getInt("position"), 0);
                break;
            case MyFilesActivity.LIST_ITEM_VIEW_SELECT_IMG_CLICKED:
                MyFilesActivity.toggleItemSelection(activity, msg.getData().getInt("position"));
                activity.selectAllToggle.setChecked(MyFilesActivity.isAllFilesSelected(activity));
                break;
            case MyFilesActivity.DELETE_FILE_COMPLETE:
                activity.selectedPaths.clear();
                activity.selectedItems.clear();
                MyFilesActivity.resetSelectedSize(activity);
                activity.fileItems = activity.loadFileList();
                activity.updateSelectionUi();
                activity.adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }
}
