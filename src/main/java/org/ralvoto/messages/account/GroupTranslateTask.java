package org.ralvoto.messages.account;

import android.os.Bundle;

/**
 * Translates outgoing group text like ChatTranslateTask, then sends it as a group message.
 */
final class GroupTranslateTask extends ChatTranslateTask {

    GroupTranslateTask(AccSenderService service, String text, String recipient, String token,
            Bundle extras, int sendType) {
        super(service, text, recipient, token, extras, sendType);
    }

    @Override
    final void send(String translated) {
        service.sendTranslatedGroupText(extras, sendType, translated);
    }
}
