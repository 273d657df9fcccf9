/*
 * Base handler that holds a file-list row through WeakHandler.
 */
package org.ralvoto.messages.adapter;

import cn.belrotor.ioslikeui.display.WeakHandler;

class FilesItemHandler extends WeakHandler {

  FilesItemHandler(MyFilesListItemView myFilesListItemView) {

    super(myFilesListItemView);
  }
}
