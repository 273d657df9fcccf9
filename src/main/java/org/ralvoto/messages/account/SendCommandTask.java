package org.ralvoto.messages.account;

import android.os.Bundle;

import org.ralvoto.messages.xmpp.TranslatorService;

/**
 * Translates the whole command text and persists it; unlike SendMessageTask it never splits off a
 * header.
 */
final class SendCommandTask implements Runnable {

    @Override
    public final void run() {
        TranslatorService translator = TranslatorService.getInstance();
        String translatedText = translator.translateText(text, recipient, token);
        service.sendTranslatedChatText(extras, sendType, translatedText);
    }

    final AccSenderService service;
    final String text;
    final String recipient;
    final String token;
    final Bundle extras;
    final int sendType;

    SendCommandTask(AccSenderService service, String text, String recipient, String token,
            Bundle extras, int sendType) {
        this.service = service;
        this.text = text;
        this.recipient = recipient;
        this.token = token;
        this.extras = extras;
        this.sendType = sendType;

    }
}
