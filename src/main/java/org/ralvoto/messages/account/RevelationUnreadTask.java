package org.ralvoto.messages.account;

/**
 * Scrolls the tab strip back to its start; the negative offset clamps to 0.
 */
final class RevelationUnreadTask implements Runnable {

    final AccActivity.EucStatusReceiver receiver;

    RevelationUnreadTask(AccActivity.EucStatusReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        receiver.activity.tabScrollView.smoothScrollTo(receiver.activity.tabWidth * -2, 0);
    }
}
