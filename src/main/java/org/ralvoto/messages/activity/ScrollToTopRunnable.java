/*
 * Task that scrolls the language selection activity back to position 0, 0 when it runs.
 */
package org.ralvoto.messages.activity;

final class ScrollToTopRunnable implements Runnable {
    final LanguageSelActivity activity;

    ScrollToTopRunnable(LanguageSelActivity languageSelActivity) {
        activity = languageSelActivity;
    }

    @Override
    public final void run() {
        activity.scrollToTop(0, 0);
    }
}
