/*
 * Language selection handler that passes each message to the base handling and keeps its own
 * reference to an activity, apart from the one given to the WeakHandler base.
 */
package org.ralvoto.messages.activity;

import android.os.Message;

final class LanguageSelHandler extends BaseLanguageSelHandler {
    final LanguageSelActivity activity;

    LanguageSelHandler(LanguageSelActivity languageSelActivity, LanguageSelActivity languageSelActivity1) {
        super(languageSelActivity1);
        activity = languageSelActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        if ((LanguageSelActivity) getObject() == null) {
        }
    }
}
