package org.ralvoto.messages.provider;

/**
 * What the provider layer needs from the app while mirroring messages: texts for snippets,
 * the default-key and secret encryption, and the emoji and private-contact checks.
 */
public interface ProviderSettingsSource {
    String translate(String text);

    String secretTitle();

    String timeoutTitle();

    String decodingTitle();

    boolean isPgpPublicKey(String message);

    boolean isContactByPhone(String phoneNumber);

    String decrypt(String source);

    String encrypt(String source);

    String encryptSecretMessage(String message);

    boolean containsEmoji(String s);
}
