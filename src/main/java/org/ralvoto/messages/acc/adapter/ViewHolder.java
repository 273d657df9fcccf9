/*
 * Holds the text and image views of one list row so they can be reached directly.
 */
package org.ralvoto.messages.acc.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder
{
  TextView body;
  TextView date;
  ImageView avatar;
  ImageView thumbnail;
  TextView title;
  TextView sender;
  TextView status;
}
