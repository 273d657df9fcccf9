/*
 * Callback run after entries of one category are removed. It lowers the activity's count for that
 * category by the number of removed entries and tells the scan manager to drop them. paramArray[1]
 * holds the removed entries, and paramArray[0] is read only for images, as the group description.
 */
package org.ralvoto.messages.activity;

import java.util.List;

final class MyLocalFilesUpdateListener implements UpdateViewStatus {
    final MyLocalFilesActivity activity;

    MyLocalFilesUpdateListener(MyLocalFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void updateStatus(int type, Object[] paramArray) {
        // The list is cast before the switch, so even an unknown type needs at least two array
        // elements.
        List fileList = (List) paramArray[1];

        // Type maps to category: 0 music, 1 documents, 2 compressed, 3 images, 4 video and 5
        // temporary; any other type changes nothing. For example, type 4 with a three-entry list
        // lowers videoCount by 3.
        switch (type) {
            case 0:// music
                activity.musicCount -= fileList.size();
                activity.scanManager.removeEntries(
                        "music", null,
                        fileList);
                break;
            case 1:// document
                activity.documentCount -= fileList.size();
                activity.scanManager
                        .removeEntries("doc",
                                null, fileList);
                break;
            case 2:// compressed
                activity.compressedCount -= fileList.size();
                activity.scanManager
                        .removeEntries("compreessed",
                                null, fileList);
                break;
            case 3:// image
                String description = (String) paramArray[0];
                activity.pictureCount -= fileList.size();
                activity.scanManager.removeEntries(
                        "pic", description,
                        fileList);
                break;
            case 4:// video
                activity.videoCount -= fileList.size();
                activity.scanManager.removeEntries(
                        "vedio", null,
                        fileList);
                break;
            case 5:// temporary
                activity.temporaryCount -= fileList.size();
                activity.scanManager.removeEntries(
                        "temporary",
                        null, fileList);
                break;
            default:
                break;
        }
    }
}
