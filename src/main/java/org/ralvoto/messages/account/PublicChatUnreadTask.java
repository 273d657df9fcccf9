package org.ralvoto.messages.account;

/**
 * Same scroll-back to the start of the tab strip as RevelationUnreadTask, for a second
 * posting point.
 */
final class PublicChatUnreadTask implements Runnable {

    final AccActivity.EucStatusReceiver receiver;

    PublicChatUnreadTask(AccActivity.EucStatusReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        receiver.activity.tabScrollView.smoothScrollTo(receiver.activity.tabWidth * -2, 0);
    }
}
