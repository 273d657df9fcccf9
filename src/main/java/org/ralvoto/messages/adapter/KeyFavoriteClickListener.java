/*
 * Makes the clicked key the default master key and then tells the adapter's handler with what
 * 10005.
 */
package org.ralvoto.messages.adapter;

import android.os.Message;
import android.view.View;

import org.ralvoto.messages.contact.ThreadSummary;
import org.ralvoto.messages.util.MessageUtils2;

final class KeyFavoriteClickListener implements View.OnClickListener {
  final PgpKeyAdapter adapter;
  final ThreadSummary key;

  KeyFavoriteClickListener(PgpKeyAdapter adapter, ThreadSummary key) {
    this.adapter = adapter;
    this.key = key;
  }

  @Override
  public final void onClick(View v) {
    long defaultKeyId = MessageUtils2.getDefaultMasterKeyId(adapter.context);
    long clickedKeyId = key.timestamp;
    // A stored 0 counts as no default, so the id is written even when it is itself 0, and clicking
    // the current default does nothing. adapter.handler must be set before any click.
    if(defaultKeyId == 0 || defaultKeyId != clickedKeyId) {
      MessageUtils2.setDefaultMasterKeyId(adapter.context, clickedKeyId);
      // notify the handler that the default master key changed
      Message msg = new Message();
      msg.what = 10005;
      adapter.handler.sendMessage(msg);
    }
  }
}
