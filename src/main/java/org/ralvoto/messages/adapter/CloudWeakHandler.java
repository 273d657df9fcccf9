/*
 * Base handler that ties a WeakHandler to a cloud-file row.
 */
package org.ralvoto.messages.adapter;

import cn.belrotor.ioslikeui.display.WeakHandler;

class CloudWeakHandler extends WeakHandler {

  CloudWeakHandler(MyCloudFilesListView view) {

    super(view);
  }
}
