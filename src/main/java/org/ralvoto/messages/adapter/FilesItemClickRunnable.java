/*
 * Clears the file row's pressed state, then runs its item click as a posted task.
 */
package org.ralvoto.messages.adapter;

final class FilesItemClickRunnable implements Runnable {
  final MyFilesListItemView view;

  FilesItemClickRunnable(MyFilesListItemView view) {
    this.view = view;
  }

  @Override
  public final void run() {
    this.view.setPressed(false);
    this.view.onItemClick();
  }
}
