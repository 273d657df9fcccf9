/*
 * Slides a local-file row's leftLayout in steps of scrollOffset, reposting itself every 10 ms, to
 * reveal or hide its delete button. The last step snaps the layout to its end position and sets
 * the button's visibility. It works on the view field rather than on the weak reference.
 */
package org.ralvoto.messages.adapter;

import android.os.Message;

import org.ralvoto.messages.util.MessageUtils2;

final class LocalFilesSwipeHandler extends LocalFilesItemHandler {
  final MyLocalFilesListItemView view;

  LocalFilesSwipeHandler(MyLocalFilesListItemView myLocalFilesListItemView, MyLocalFilesListItemView themeListItemView) {
    super(themeListItemView);
    this.view = myLocalFilesListItemView;
  }

  @Override
  public final void handleMessage(Message msg) {
    switch(msg.what) {
    case 0:

      // move right
      if (view.leftLayout.getRight() + view.scrollOffset < MessageUtils2.getScreenWidth(view.context)) {
        view.leftLayout.layout(view.leftLayout.getLeft() + view.scrollOffset, view.leftLayout.getTop(),
            view.leftLayout.getRight() + view.scrollOffset, view.leftLayout.getBottom());
        sendEmptyMessageDelayed(0, 10);
      } else {
        view.leftLayout.layout(0, view.leftLayout.getTop(),
            MessageUtils2.getScreenWidth(view.context), view.leftLayout.getBottom());
        view.setDelButVisible(false);
      }

      break;

      case 1:
        // move left
        if (view.scrollOffset > 1) {
          if (view.leftLayout.getRight() + view.scrollOffset < MessageUtils2.getScreenWidth(view.context) - view.delBtnWidth) {
            view.leftLayout.layout(view.leftLayout.getLeft() + view.scrollOffset, view.leftLayout.getTop(),
                view.leftLayout.getRight() + view.scrollOffset, view.leftLayout.getBottom());
            sendEmptyMessageDelayed(1, 10);
          } else {
            view.setDelButVisible(true);
            view.leftLayout.layout(-view.delBtnWidth, view.leftLayout.getTop(),
                MessageUtils2.getScreenWidth(view.context) - view.delBtnWidth, view.leftLayout.getBottom());
          }
        } else {
          if (view.leftLayout.getRight() + view.scrollOffset > MessageUtils2.getScreenWidth(view.context) - view.delBtnWidth) {
            view.leftLayout.layout(view.leftLayout.getLeft() + view.scrollOffset, view.leftLayout.getTop(),
                view.leftLayout.getRight() + view.scrollOffset, view.leftLayout.getBottom());
            sendEmptyMessageDelayed(1, 10);
          } else {
            view.setDelButVisible(true);
            view.leftLayout.layout(-view.delBtnWidth, view.leftLayout.getTop(),
                MessageUtils2.getScreenWidth(view.context) - view.delBtnWidth, view.leftLayout.getBottom());
          }
        }

        break;

    }
  }
}
