/*
 * Animates a file row's leftLayout sideways in fixed steps to show or hide its delete button. Each
 * message moves the layout by moveStep and, until the target edge is reached, posts itself again
 * 10 ms later. The final step snaps the layout exactly into place and sets the button's
 * visibility. The row is reached through the weak reference, so a released row ends the animation.
 */
package org.ralvoto.messages.adapter;

import android.os.Message;

import org.ralvoto.messages.util.MessageUtils2;

final class FilesSwipeHandler extends FilesItemHandler {
  final MyFilesListItemView view;

  FilesSwipeHandler(MyFilesListItemView myFilesListItemView, MyFilesListItemView themeListItemView) {
    super(themeListItemView);
    this.view = myFilesListItemView;
  }

  @Override
  public final void handleMessage(Message msg) {

    MyFilesListItemView listItemView = ((MyFilesListItemView)getObject());
    if(listItemView != null) {
      switch(msg.what) {
      // What 0 slides back until the right edge meets the screen width. For example, with width
      // 1080, right edge 1000 and step 40, 1040 is below 1080 so the layout moves. Next, 1080 is
      // not below 1080, so it snaps to 0..1080 and hides the button.
      case 0:

        // move right
        if (listItemView.leftLayout.getRight() + listItemView.moveStep < MessageUtils2.getScreenWidth(listItemView.context)) {
          listItemView.leftLayout.layout(listItemView.leftLayout.getLeft() + listItemView.moveStep, listItemView.leftLayout.getTop(),
              listItemView.leftLayout.getRight() + listItemView.moveStep, listItemView.leftLayout.getBottom());
          sendEmptyMessageDelayed(0, 10);
        } else {
          listItemView.leftLayout.layout(0, listItemView.leftLayout.getTop(),
              MessageUtils2.getScreenWidth(listItemView.context), listItemView.leftLayout.getBottom());
          listItemView.setDelButtonVisible(false);
        }

        break;

        case 1:
          // move left
          if (listItemView.moveStep > 1) {
            if (listItemView.leftLayout.getRight() + listItemView.moveStep < MessageUtils2.getScreenWidth(listItemView.context) - listItemView.delButtonWidth) {
              listItemView.leftLayout.layout(listItemView.leftLayout.getLeft() + listItemView.moveStep, listItemView.leftLayout.getTop(),
                  listItemView.leftLayout.getRight() + listItemView.moveStep, listItemView.leftLayout.getBottom());
              sendEmptyMessageDelayed(1, 10);
            } else {
              listItemView.setDelButtonVisible(true);
              listItemView.leftLayout.layout(-listItemView.delButtonWidth, listItemView.leftLayout.getTop(),
                  MessageUtils2.getScreenWidth(listItemView.context) - listItemView.delButtonWidth, listItemView.leftLayout.getBottom());
            }
          } else {
            // For example, with width 1080, button 200 and step -100, a right edge of 1080 gives
            // 980, which is above 880, so the layout moves. The next value, 880, is not above it,
            // so the layout snaps to -200..880 and shows the button.
            if (listItemView.leftLayout.getRight() + listItemView.moveStep > MessageUtils2.getScreenWidth(listItemView.context) - listItemView.delButtonWidth) {
              listItemView.leftLayout.layout(listItemView.leftLayout.getLeft() + view.moveStep, view.leftLayout.getTop(),
                  listItemView.leftLayout.getRight() + listItemView.moveStep, listItemView.leftLayout.getBottom());
              sendEmptyMessageDelayed(1, 10);
            } else {
              listItemView.setDelButtonVisible(true);
              listItemView.leftLayout.layout(-listItemView.delButtonWidth, listItemView.leftLayout.getTop(),
                  MessageUtils2.getScreenWidth(listItemView.context) - listItemView.delButtonWidth, listItemView.leftLayout.getBottom());
            }
          }

          break;

      }
    }
  }
}
