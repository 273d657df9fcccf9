package org.ralvoto.messages.account;

import android.os.Bundle;
import android.text.TextUtils;

import org.ralvoto.messages.xmpp.TranslatorService;

/**
 * Translates outgoing chat text and sends it, keeping a leading command header untranslated.
 */
class ChatTranslateTask implements Runnable {

    @Override
    public final void run() {

        TranslatorService translator = TranslatorService.getInstance();

        String translatedText = "";
        String originalText = text;
        String cmdHeader = "";
        // for commands
        int index = text.indexOf(" \ufde2");
        // A command starts with "@" and has the marker after at least one more character; the
        // header includes the space and marker.
        if (text.startsWith("@") && (index > 1)) {
            cmdHeader = text.substring(0, index + 2);
            originalText = text.substring(index + 2);
        }

        // Nothing is persisted when the text, or what follows a command header, is empty.
        if (!TextUtils.isEmpty(originalText)) {
            translatedText = translator.translateText(originalText, recipient, token);
            originalText = cmdHeader + translatedText;

            send(originalText);
        }
    }

    final AccSenderService service;
    final String text;
    final String recipient;
    final String token;
    final Bundle extras;
    final int sendType;

    ChatTranslateTask(AccSenderService service, String text, String recipient, String token,
            Bundle extras, int sendType) {
        this.service = service;
        this.text = text;
        this.recipient = recipient;
        this.token = token;
        this.extras = extras;
        this.sendType = sendType;
    }

    // updates the saved chat message with the translated text and sends it
    void send(String translated) {
        service.sendTranslatedChatText(extras, sendType, translated);
    }
}
