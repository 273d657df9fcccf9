package org.ralvoto.messages;

/**
 * Told of each contact read from an imported vCard file.
 */
public interface VCardCallback {
    void onVCardParsed(com.android.a.f vcard);
}
