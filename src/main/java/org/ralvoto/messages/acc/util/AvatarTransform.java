/*
 * Bitmap processor used by AvatarLoader that crops each bitmap to a circle through MessageUtils
 * and passes null through unchanged.
 */
package org.ralvoto.messages.acc.util;

import android.graphics.Bitmap;

import org.ralvoto.image.BitmapProcessor;
import org.ralvoto.messages.util.MessageUtils;

final class AvatarTransform implements BitmapProcessor {
	final AvatarLoader owner;
	AvatarTransform(AvatarLoader man) {
		this.owner = man;
	}
	@Override
	public Bitmap process(Bitmap bm) {
		return bm != null ? MessageUtils.toCircleBitmap(bm) : null;
	}
}
