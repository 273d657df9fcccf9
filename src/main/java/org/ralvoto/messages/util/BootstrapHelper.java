package org.ralvoto.messages.util;

import android.content.Context;

import mobi.ralvoto.emoji.EmojiManager;
import mobi.ralvoto.emoji.EmojiThemeManager;

/**
 * Loads the emoji parser and themes once at app start, so message text can show emoji at once.
 */
public final class BootstrapHelper {

	private BootstrapHelper() {
	}

	public static void init(Context context) {
		if (EmojiManager.getInstance() == null) {
			EmojiManager.init(context.getApplicationContext());
		}
		EmojiThemeManager.init(context.getApplicationContext());
	}
}
