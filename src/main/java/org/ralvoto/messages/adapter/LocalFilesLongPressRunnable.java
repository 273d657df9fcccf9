/*
 * Marks a local-file row as long-pressed.
 */
package org.ralvoto.messages.adapter;

final class LocalFilesLongPressRunnable implements Runnable {
  final MyLocalFilesListItemView view;

  LocalFilesLongPressRunnable(MyLocalFilesListItemView view) {
    this.view = view;
  }

  @Override
  public final void run() {
    // Acts only while touchState is 0; setting it to 1 makes repeated runs do nothing.
    if(this.view.touchState == 0) {
      this.view.touchState = 1;
      this.view.setPressed(true);
      view.refreshDrawableState();
    }
  }
}
