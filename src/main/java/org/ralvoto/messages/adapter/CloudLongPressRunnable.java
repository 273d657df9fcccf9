/*
 * Marks a cloud-file row as long-pressed when the posted task runs.
 */
package org.ralvoto.messages.adapter;

final class CloudLongPressRunnable implements Runnable {
  final MyCloudFilesListView view;

  CloudLongPressRunnable(MyCloudFilesListView view) {

    this.view = view;
  }

  @Override
  public final void run() {
    // Acts only while touchState is still 0; setting it to 1 turns any later run into a no-op
    // until something resets it.
    if(this.view.touchState == 0) {

      this.view.touchState = 1;

      this.view.setPressed(true);

      this.view.refreshDrawableState();
    }
  }
}
