/*
 * Click handler for the create-local-community dialog that starts CreateGroupTask on a new thread,
 * keeping the network call off the click thread.
 */
package org.ralvoto.messages.activity;

import android.view.View;

final class CreateGroupClickListener
  implements View.OnClickListener
{
  final XmppResultReceiver receiver;

  CreateGroupClickListener(final XmppResultReceiver xmppReceiver)
  {
    this.receiver = xmppReceiver;
  }

  @Override
  public final void onClick(View paramView)
  {
    new Thread(new CreateGroupTask(this)).start();
  }
}
