/*
 * Listens on the update dialog's negative button; its onClick does nothing.
 */
package org.ralvoto.about;

import android.view.View;

final class DismissClickListener implements View.OnClickListener
{
  final AboutUs owner;

  DismissClickListener(AboutUs owner)
  {
    this.owner = owner;
  }

  public final void onClick(View view)
  {
  }
}
