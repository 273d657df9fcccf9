package org.ralvoto.messages.adapter;

import android.os.Handler;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Handler of a list row's slide animation; it holds the row only weakly, so a pending message
 * does nothing once the row is gone.
 */
class TargetViewHandler extends Handler {
	final WeakReference mTarget;

	TargetViewHandler(View target) {
		this.mTarget = new WeakReference(target);
	}
}
