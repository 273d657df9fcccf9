/*
 * Empties the EditText passed at construction, setting its text to an empty string, whenever the
 * view this listener is attached to is clicked.
 */
package org.ralvoto.messages.widget;

import android.view.View;
import android.widget.EditText;

final class ClearTextClickListener2 implements View.OnClickListener {
  final ContactDetailItemView detailView;
  final EditText editText;

  ClearTextClickListener2(ContactDetailItemView detailView, EditText editText) {
    this.detailView = detailView;
    this.editText = editText;
  }

  @Override public final void onClick(final View v) {
    editText.setText("");
  }
}
