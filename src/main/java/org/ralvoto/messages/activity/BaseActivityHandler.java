/*
 * Binds a WeakHandler to the local music files screen, so that MusicFilesHandler can extend it.
 */
package org.ralvoto.messages.activity;

import cn.belrotor.ioslikeui.display.WeakHandler;

class BaseActivityHandler extends WeakHandler {
    BaseActivityHandler(MyLocalMusicFilesActivity myLocalMusicFilesActivity) {
        super(myLocalMusicFilesActivity);
    }
}
