package org.ralvoto.messages;

import android.text.TextUtils;

import org.ralvoto.messages.openpgp.pgp.PgpHelper;
import org.ralvoto.messages.provider.ProviderSettingsSource;
import org.ralvoto.messages.util.ContactHelper;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

import mobi.ralvoto.emoji.EmojiManager;

/**
 * Gives the provider layer access to app strings, encryption and emoji checks.
 */
final class MmsProviderBridge implements ProviderSettingsSource {
	final MmsApp app;

	MmsProviderBridge(final MmsApp app0) {
		app = app0;
	}

	@Override
	public final String translate(final String text) {
		return MessageUtils.removeEmojiSpreadLinkLoose(text);
	}

	@Override
	public final String secretTitle() {
		return MmsApp.getInstance().getString(R.string.em_encrypted_scret_text);
	}

	@Override
	public final String timeoutTitle() {
		return MmsApp.getInstance().getString(R.string.em_encrypted_burn_text);
	}

	@Override
	public final String decodingTitle() {
		return MmsApp.getInstance().getString(R.string.em_pgp_dec);
	}

	@Override
	public final boolean isPgpPublicKey(final String message) {
		return PgpHelper.PGP_PUBLIC_KEY.matcher(message).find();
	}

	@Override
	public final boolean isContactByPhone(final String phoneNumber) {
		return ContactHelper.isContactOfTypeByPhone(app, phoneNumber, 1);
	}

	@Override
	public final String decrypt(final String source) {
		return XmppUtils.decryptWithDefaultKey(source);
	}

	@Override
	public final String encrypt(final String source) {
		return XmppUtils.encryptWithDefaultKey(source);
	}

	/**
	 * Returns null when either the Ralvoto id or the session key is missing, so callers must check
	 * for null.
	 */
	@Override
	public final String encryptSecretMessage(final String message) {
		final String ralvotoId = MmsApp.getSecretKey();
		String result = null;
		final String sessionKey = MmsApp.getPublicKey();
		if (sessionKey != null && ralvotoId != null) result = XmppUtils.encryptSecretMessage(ralvotoId, message, sessionKey);
		return result;
	}

	/**
	 * False for empty input or when no EmojiManager instance is available.
	 */
	@Override
	public final boolean containsEmoji(final String s) {
		boolean result = false;
		if (!TextUtils.isEmpty(s)) {
			final EmojiManager emojiManager = EmojiManager.getInstance();
			if (emojiManager != null) result = emojiManager.containsEmoji(s);
		}
		return result;
	}
}
