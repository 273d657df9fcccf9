/*
 * On callback, switches the owning control bar into secret mode and then calls its
 * afterClickHideSelf.
 */
package org.ralvoto.messages.widget;

import org.ralvoto.messages.ui.SimpleCallback;

final class ControlBarActionListener implements SimpleCallback {

	final MsgControlBarLayout owner;
	
	ControlBarActionListener(MsgControlBarLayout layout) {
		owner = layout;
	}
	
	public void onCallback() {
		// Enable secret mode
		owner.enableSecretMode();

		owner.afterClickHideSelf();
	}

}
