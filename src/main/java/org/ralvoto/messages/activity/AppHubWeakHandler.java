/*
 * WeakHandler typed for AppHubAdapter that adds nothing beyond the superclass constructor.
 */
package org.ralvoto.messages.activity;

final class AppHubWeakHandler extends
        cn.belrotor.ioslikeui.display.WeakHandler<AppHubAdapter> {

    AppHubWeakHandler(AppHubAdapter adapter) {
        super(adapter);
    }
}
