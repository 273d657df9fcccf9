/*
 * Base handler that keeps a local-file row through WeakHandler.
 */
package org.ralvoto.messages.adapter;

import cn.belrotor.ioslikeui.display.WeakHandler;

class LocalFilesItemHandler extends WeakHandler {

  public LocalFilesItemHandler(MyLocalFilesListItemView view) {
    super(view);
  }

}
