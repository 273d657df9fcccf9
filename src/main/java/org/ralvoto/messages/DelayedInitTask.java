package org.ralvoto.messages;

/**
 * Runs a second after the home screen is created: marks the screen initialized and records the
 * tab it opened on.
 */
final class DelayedInitTask implements Runnable {
    private final MessageActivity activity;

    DelayedInitTask(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.tabHost == null) {
            return;
        }
        MessageActivity.initialized = true;
        MessageActivity.currentTabIndex = activity.tabHost.getCurrentTab();
    }
}
