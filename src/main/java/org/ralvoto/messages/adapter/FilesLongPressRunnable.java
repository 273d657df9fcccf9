/*
 * Marks a file row as long-pressed.
 */
package org.ralvoto.messages.adapter;

final class FilesLongPressRunnable implements Runnable {
  final MyFilesListItemView view;

  FilesLongPressRunnable(MyFilesListItemView myFilesListItemView) {
    this.view = myFilesListItemView;
  }

  @Override
  public final void run() {
    // Runs only while touchState is 0; switching it to 1 keeps a repeated run from pressing the
    // row again.
    if(this.view.touchState == 0) {

      this.view.touchState = 1;

      this.view.setPressed(true);

      this.view.refreshDrawableState();
    }
  }
}
