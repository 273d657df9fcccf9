/*
 * Dispatches messages for a cloud-file row to that row through a handler that holds it only
 * weakly, so messages still queued after the row is released do nothing.
 */
package org.ralvoto.messages.adapter;

import android.os.Message;

final class CloudActionHandler extends CloudWeakHandler {
  final MyCloudFilesListView view;

  CloudActionHandler(MyCloudFilesListView view, MyCloudFilesListView themeListItemView) {
    super(themeListItemView);
    this.view = view;
  }

  @Override
  public final void handleMessage(Message msg) {

    MyCloudFilesListView listItemView = ((MyCloudFilesListView)getObject());
    if(listItemView != null) {
      // What 0 runs the first action and what 1 runs the second; any other code is ignored.
      switch(msg.what) {
      case 0:
        listItemView.doHandlerOneAction();
        break;
      case 1:
        listItemView.doHandlerTwoAction();
        break;

      }
    }
  }
}
