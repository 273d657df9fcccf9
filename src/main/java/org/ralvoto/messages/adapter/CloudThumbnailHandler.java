/*
 * Forwards every message, whatever its what code, to the row's local-thumbnail step, and reaches
 * the row through a weak reference.
 */
package org.ralvoto.messages.adapter;

import android.os.Message;

final class CloudThumbnailHandler extends CloudWeakHandler {
  final MyCloudFilesListView view;

  CloudThumbnailHandler(MyCloudFilesListView view, MyCloudFilesListView themeListItemView) {
    super(themeListItemView);
    this.view = view;
  }

  @Override
  public final void handleMessage(Message msg) {
    super.handleMessage(msg);

    MyCloudFilesListView listItemView = ((MyCloudFilesListView)getObject());
    // A null row means the row has been released, and the message is dropped.
    if(listItemView != null)
      listItemView.doLocalFileThumbnail(msg);
  }
}
