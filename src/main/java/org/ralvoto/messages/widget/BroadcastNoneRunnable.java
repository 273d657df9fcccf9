/*
 * When run, sends the NONE_ACTION broadcast through the layout's application context. setPackage
 * limits delivery to receivers in this app's own package.
 */
package org.ralvoto.messages.widget;

import android.content.Intent;

final class BroadcastNoneRunnable implements Runnable {
	final MyRelativeLayout layout;

	BroadcastNoneRunnable(MyRelativeLayout relativeLayout) {
		super();
		this.layout = relativeLayout;
	}

	@Override
	public void run() {
		Intent intent = new Intent("org.ralvoto.messages.NONE_ACTION");

		intent.setPackage(this.layout.getContext().getApplicationContext().getPackageName());
		this.layout.getContext().getApplicationContext().sendBroadcast(intent);
	}
}
