package org.ralvoto.messages.account;

import android.os.Message;

/**
 * Posts message 109 with the given argument to the UI handler.
 */
final class TabSwitchTask implements Runnable {

    final AccActivity activity;
    final int arg;

    TabSwitchTask(AccActivity las, int j) {
        activity = las;
        arg = j;
    }

    @Override
    public final void run() {
        Message message = new Message();
        message.arg1 = arg;
        message.what = 109;
        activity.uiHandler.sendMessage(message);
    }
}
