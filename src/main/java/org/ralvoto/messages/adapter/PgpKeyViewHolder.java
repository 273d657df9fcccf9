/*
 * Caches the child views of one key row so that PgpKeyAdapter.getView can rebind a recycled view
 * without looking them up again.
 */
package org.ralvoto.messages.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class PgpKeyViewHolder
{
  final PgpKeyAdapter adapter;

  TextView nameView;
  TextView emailView;
  TextView linkView;
  ImageView detailButton;
  ImageView masterKeyIcon;
  View linkIconView;
  LinearLayout clickArea;

  public PgpKeyViewHolder(PgpKeyAdapter adapter) {
    this.adapter = adapter;
  }
}
