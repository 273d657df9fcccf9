/*
 * Click listener that does nothing; it keeps the DeleteAccountClickListener2 passed to it but
 * never reads it.
 */
package org.ralvoto.messages.activity;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
    final DeleteAccountClickListener2 owner;
    
    NoOpClickListener(DeleteAccountClickListener2 host) {
        owner = host;
    }
    
    public final void onClick(View v) {
    }
}
