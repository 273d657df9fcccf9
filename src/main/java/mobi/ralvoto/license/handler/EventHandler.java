package mobi.ralvoto.license.handler;

import android.content.Context;

import mobi.ralvoto.license.data.PromptInfo;

/**
 * One licence prompt policy. EventBus creates it, attaches it, runs check at start and passes it
 * the user's answers.
 */
public interface EventHandler {
    void attach(Context ctx);

    /** The stored state no longer fits the clock. */
    void reset();

    void check(PromptInfo pi);

    void onConfirm(PromptInfo pi);

    void onNegative(PromptInfo pi);

    void onDismiss(PromptInfo pi);
}
