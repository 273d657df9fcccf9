/*
 * Listener that resizes the More page list to fit its rows whenever the adapter reports changed
 * data.
 */
package org.ralvoto.messages.activity;

final class MorePageCallback implements AppHubListener {

    final MorePage page;

    MorePageCallback(MorePage ctx) {
        this.page = ctx;
    }

    @Override
    public final void onDataChanged() {
        page.fitListHeight(page.listView);
    }

}
