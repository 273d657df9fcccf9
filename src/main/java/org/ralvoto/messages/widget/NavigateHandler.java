/*
 * Runs title bar animation steps posted as messages. Codes 100 to 104 start the alpha, left
 * button, left arrow and right button animations or clear the animating state, and 106 only logs.
 */
package org.ralvoto.messages.widget;

import android.os.Message;
import android.util.Log;

final class NavigateHandler extends WeakHandler {
	final NavigateTitleBar7 bar;

	NavigateHandler(NavigateTitleBar7 titleBar, NavigateTitleBar7 target) {
		super(target);
		this.bar = titleBar;
	}

	@Override
	public void handleMessage(Message msg) {
		NavigateTitleBar7 titleBar = (NavigateTitleBar7)this.getObject();
		// When getObject() gives null, the message is ignored; codes not listed are ignored too.
		if(titleBar != null) {
			switch(msg.what) {
				case 100: {
					titleBar.startAlphaAnims();
					break;
				}
				case 101: {
					titleBar.showLeftButtonAnim();
					break;
				}
				case 102: {
					titleBar.showLeftArrowAnim();
					break;
				}
				case 103: {
					titleBar.showRightButtonAnim();
					break;
				}
				case 104: {
					titleBar.clearAnimating();
					break;
				}
				case 106: {
					Log.d("fff", "mHandler...handleMessage() what=106");
					break;
				}
			}

			return;
		}
	}
}
