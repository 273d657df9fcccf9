/*
 * Caches the child views of one emoji row so that EmojiListAdapter.getView can rebind a recycled
 * row without calling findViewById again.
 */
package org.ralvoto.messages.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class EmojiViewHolder
{
  final EmojiListAdapter adapter;

  public ImageView checkbox;
  public TextView nameView;
  public LinearLayout contentLayout;
  public TextView longLine;
  public TextView shortLine;
  public TextView topLine;
  
  public EmojiViewHolder(EmojiListAdapter adapter) {
    this.adapter = adapter;
  }
}
