/*
 * WeakHandler subclass bound to a FilesDownloadActivity, which FilesDownloadHandler extends; it
 * adds nothing beyond the constructor.
 */
package org.ralvoto.messages.activity;

import cn.belrotor.ioslikeui.display.WeakHandler;

class FilesDownloadHandlerBase extends WeakHandler{
  FilesDownloadHandlerBase(FilesDownloadActivity filesdownloadactivity) {
	super(filesdownloadactivity);
}
}
