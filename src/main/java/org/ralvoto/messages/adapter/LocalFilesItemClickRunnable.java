/*
 * Clears the local-file row's pressed state, then runs its item click as a posted task.
 */
package org.ralvoto.messages.adapter;

final class LocalFilesItemClickRunnable implements Runnable {
  final MyLocalFilesListItemView view;

  LocalFilesItemClickRunnable(MyLocalFilesListItemView view) {
    this.view = view;
  }

  @Override
  public final void run() {
    this.view.setPressed(false);
    this.view.onItemClick();
  }
}
