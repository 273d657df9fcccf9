package org.ralvoto.messages.transaction;

import android.os.Handler;

/**
 * Handler of a receiver: delayed messages carry the received intents.
 */
public abstract class ReceiverHandler extends Handler {
}
