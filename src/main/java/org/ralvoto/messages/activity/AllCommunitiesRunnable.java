/*
 * Wraps an AllCommunitiesActivity so that running this hands that activity to the static
 * startAccountTask call; it keeps no other state.
 */
package org.ralvoto.messages.activity;

final class AllCommunitiesRunnable implements Runnable {

    final AllCommunitiesActivity activity;

    AllCommunitiesRunnable(
            AllCommunitiesActivity allCommunitiesActivity) {
        this.activity = allCommunitiesActivity;
    }

    public final void run() {
        AllCommunitiesActivity.startAccountTask(activity);
    }
}
