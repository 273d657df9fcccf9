/*
 * Holds the views of one contacts list row. ContactListAdapter.getView fills it in and stores it
 * in the row's tag for reuse.
 */
package org.ralvoto.messages.widget;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

final class ContactViewHolder {
  
  final ContactListAdapter adapter;

  ContactViewHolder(ContactListAdapter adapter) {
    this.adapter = adapter;
  }

  TextView nameOrNumberView;
  ImageButton callButton;
  View videoButton;
  View detailButton;
}
