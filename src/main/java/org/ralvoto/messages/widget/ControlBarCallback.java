package org.ralvoto.messages.widget;

/**
 * Control bar Callback.
 */
public interface ControlBarCallback {

    /**
     * Called when a control bar action is taken.
     */
    public void onAction();

}
