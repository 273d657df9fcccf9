/*
 * Click handler that closes the cloud settings screen's loading indicator, reaching the activity
 * through the receiver it was built with.
 */
package org.ralvoto.messages.activity;

import android.view.View;

final class CancelClickListener
  implements View.OnClickListener
{
  final XmppResultReceiver receiver;

  CancelClickListener(final XmppResultReceiver xmppReceiver)
  {
    this.receiver = xmppReceiver;
  }

  @Override
  public final void onClick(View paramView)
  {
    receiver.activity.dismissNewLoading();
  }
}
