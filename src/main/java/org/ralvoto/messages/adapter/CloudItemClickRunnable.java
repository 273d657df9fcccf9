/*
 * Clears the row's pressed state and then fires its item click, as a task that is posted to run
 * later.
 */
package org.ralvoto.messages.adapter;

final class CloudItemClickRunnable implements Runnable {
  final MyCloudFilesListView view;

  CloudItemClickRunnable(MyCloudFilesListView view) {
    this.view = view;
  }

  @Override
  public final void run() {
    this.view.setPressed(false);
    this.view.onItemClick();
  }
}
