/*
 * Click handler for one grid cell that passes the ImageEntry at its stored position in the
 * adapter's list to OnlineAvatarChooseActivity.returnAvatar.
 */
package org.ralvoto.messages.activity;

import android.view.View;

import org.ralvoto.messages.xmpp.ImageEntry;

final class AvatarItemClickListener implements View.OnClickListener {
	final AvatarGridAdapter adapter;
	final int position;

	AvatarItemClickListener(AvatarGridAdapter adapter2, int i) {
		this.adapter = adapter2;
		this.position = i;
	}

	public final void onClick(View v) {
		OnlineAvatarChooseActivity.returnAvatar(this.adapter.activity,
				(ImageEntry) this.adapter.items.get(this.position));
	}
}
